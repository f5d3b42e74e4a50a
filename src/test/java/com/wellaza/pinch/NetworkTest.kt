/*
 * Runs the networking layer against BackendStub, or against small HttpServer instances on the
 * loopback address where a test needs answers the stub doesn't give. Each test starts a fresh
 * stub, points PinchApi at it and fetches the remote config, which must succeed before anything
 * else; the stub is stopped afterwards. Covered are endpoint URL resolution, the served config,
 * sendText's register-and-resend path on 511, failure callbacks, and RSA encryption with the
 * fetched public key.
 */
package com.wellaza.pinch

import backend.BackendStub
import com.sun.net.httpserver.HttpServer
import com.wellaza.pinch.common.logging.LogLevel
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.api2.Endpoint
import com.wellaza.pinch.core.api2.ResultStatus
import com.wellaza.pinch.core.api2.readHttpResponse
import com.wellaza.pinch.core.api2.sendText
import com.wellaza.pinch.core.reporting.RemoteConfig
import com.wellaza.pinch.core.util.RsaEncryptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL

/** S3 to S7: the SDK against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var backend: BackendStub
    private lateinit var api: PinchApi

    @Before
    fun start() {
        backend = BackendStub(0)
        api = PinchApi.init(RuntimeEnvironment.getApplication(), "key", LogLevel.INFO, backend.url())
        // A failed fetch stops every test here at setup.
        assertTrue(RemoteConfig.get().fetch())
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun endpointResolvesItsOwnUrlACustomPathOrACustomAbsoluteUrl() {
        // Endpoint.resolve: null gives the endpoint's default URL, a path starting with / goes
        // after the default base's api/v1, and a blank override leaves LOCATION_AGGREGATION at its
        // own default on another host. api.url builds on the backend URL given to init instead.
        assertEquals("https://backend.example/api/v1/config", Endpoint.CONFIG.resolve(null).toString())
        assertEquals("https://backend.example/api/v1/events/x", Endpoint.CONFIG.resolve("/events/x").toString())
        assertEquals("https://storage.example/geo/nogk", Endpoint.LOCATION_AGGREGATION.resolve(" ").toString())
        assertEquals("${backend.url()}/config", api.url(Endpoint.CONFIG).toString())
    }

    @Test
    fun configFetchedFromTheBackendIsWhatTheSdkReads() {
        val config = RemoteConfig.instance.config
        // These are the values the stub serves, read from RemoteConfig after the fetch in setup.
        assertEquals(4000, config.beacon.scanPeriodMillis)
        assertEquals(16000, config.beacon.scanBetweenPeriodMillis)
        assertEquals(2000, config.beacon.priorityScanPeriodMillis)
        assertEquals(1000, config.beacon.priorityScanBetweenPeriodMillis)
        assertEquals(30000, config.beacon.default.duplicatePeriodMillis)
        assertEquals(false, config.privacyConfig.includeDeviceId)
    }

    @Test
    fun firstPostRegistersOn511AndIsSentAgainThenSignedPostsAreStored() {
        val url = api.url(Endpoint.CUSTOM_EVENT)!!
        val codes = mutableListOf<Int>()
        var succeeded = 0

        // Trace: the first post gets 511 and onFailure sees it once; the SDK registers, so the
        // stub records privacyId as the token for installationId; the resend succeeds, so the
        // status is SUCCESS and onSuccess runs once.
        val response = url.sendText("""{"n":1}""", onFailure = { _, code, _ -> codes += code }) { succeeded++ }
        assertEquals(listOf(511), codes)
        assertEquals(api.privacyId, backend.token(api.installationId))
        assertEquals(ResultStatus.SUCCESS, response.status)
        assertEquals(1, succeeded)

        url.sendText("""{"n":2}""", useGzip = false)
        // The stub keeps each event once, in order, gzipped or not, and a GET on the same URL
        // returns them as one JSON array.
        assertEquals(listOf("""{"n":1}""", """{"n":2}"""), backend.events("/events/custom"))
        assertEquals("""[{"n":1},{"n":2}]""", url.readHttpResponse().body)
    }

    @Test
    fun anEventStill511AfterRegisteringIsSentAgainOnceOnly() {
        val posts = mutableListOf<String>()
        // Port 0 lets the system pick a free port, read back through server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/v1/events/") {
            posts += it.requestURI.path.substringAfterLast('/')
            // Registration succeeds; events get 511 for their first ten posts, so that a loop ends.
            it.sendResponseHeaders(if (posts.last() == "installations" || posts.size > 10) 200 else 511, -1)
            it.close()
        }
        server.start()
        try {
            // Registration is also posted under /api/v1/events/, so the handler records it as
            // installations.
            PinchApi.init(RuntimeEnvironment.getApplication(), "key", LogLevel.INFO, "http://127.0.0.1:${server.address.port}/api/v1")
            val response = PinchApi.instance.url(Endpoint.CUSTOM_EVENT)!!.sendText("""{"n":1}""")
            // Order: the event gets 511, registration gets 200, the resend gets 511 again and
            // sendText stops there, returning that 511; the handler's ten-post limit is never
            // reached.
            assertEquals(listOf("custom", "installations", "custom"), posts)
            assertEquals(511, response.code)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failuresReachOnFailure() {
        val sent = mutableListOf<Pair<ResultStatus, Int>>()
        // The stub answers a bad privacy token with 500, which onFailure receives as FAIL.
        api.url(Endpoint.INSTALLATION_INFO)!!.sendText("""{"privacyToken":"bad"}""", onFailure = { status, code, _ ->
            sent += status to code
        })
        assertEquals(Pair(ResultStatus.FAIL, 500), sent.last())

        // The socket is closed as soon as its port is read, so nothing listens there and the
        // connection fails.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val read = mutableListOf<Pair<ResultStatus, Int>>()
        val response = URL("http://127.0.0.1:$port/api/v1/config").readHttpResponse { status, code, _ -> read += status to code }
        // With no response, the callback gets FAIL with 999 and the body is null.
        assertEquals(listOf(Pair(ResultStatus.FAIL, 999)), read)
        assertNull(response.body)
    }

    @Test
    fun encryptsWithTheFetchedKeyAndGivesNullForBlankTextOrABadKey() {
        // Round trip: the stub's decrypt must give back the plain text. Blank text gives null.
        assertEquals("secret", backend.decrypt(RsaEncryptor.INSTANCE.encrypt("secret")))
        assertNull(RsaEncryptor.INSTANCE.encrypt(" "))

        // A server whose config carries a key that encryption cannot use; the fetch itself still
        // succeeds, and only encrypt gives null.
        val badKey = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        badKey.createContext("/api/v1/config") {
            val body = """{"privacyConfig":{"publicEncryptionKey":"bm90IGEga2V5"}}""".toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        badKey.start()
        try {
            PinchApi.init(RuntimeEnvironment.getApplication(), "key", LogLevel.INFO, "http://127.0.0.1:${badKey.address.port}/api/v1")
            assertTrue(RemoteConfig.get().fetch())
            assertNull(RsaEncryptor.INSTANCE.encrypt("secret"))
        } finally {
            badKey.stop(0)
        }
    }
}
