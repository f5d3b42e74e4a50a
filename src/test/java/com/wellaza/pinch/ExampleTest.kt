/*
 * Runs the SDK example end to end: initialise against a backend, fetch the remote config, post a
 * custom event carrying the installation ID, then read the same endpoint back and check the event
 * arrived.
 */
package com.wellaza.pinch

import backend.BackendStub
import com.wellaza.pinch.common.logging.LogLevel
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.api2.Endpoint
import com.wellaza.pinch.core.api2.readHttpResponse
import com.wellaza.pinch.core.api2.sendText
import com.wellaza.pinch.core.reporting.RemoteConfig
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * README's SDK example, against the backend that -Dpinch.backend names (README's command 3), or
 * against a stand-in of its own.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleTest {
    @Test
    fun readmeExampleFetchesTheConfigAndHasItsEventStored() {
        // Without the pinch.backend system property, a BackendStub is started in the test process
        // and its URL is used.
        val backendUrl = System.getProperty("pinch.backend") ?: BackendStub(0).url()
        val context = RuntimeEnvironment.getApplication()

        // README example
        val api = PinchApi.init(context, "YOUR_API_KEY", LogLevel.INFO, backendUrl)
        RemoteConfig.get().fetch()
        api.url(Endpoint.CUSTOM_EVENT)!!.sendText("""{"event":"app_open","id":"${api.installationId}"}""")

        // Only the key's length is printed, not the key.
        println("Config: public key of ${RemoteConfig.instance.config.privacyConfig.publicEncryptionKey.length} characters")
        // Reading the same endpoint returns what the backend stored for it, so the installation ID
        // in the body shows the post got through.
        val stored = api.url(Endpoint.CUSTOM_EVENT)!!.readHttpResponse().body!!
        println("Events stored at ${api.url(Endpoint.CUSTOM_EVENT)}: $stored")
        assertTrue(stored.contains(api.installationId))
    }
}
