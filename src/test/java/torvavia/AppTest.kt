/*
 * Runs the app's Java wrappers under Robolectric (two activities, the messaging service, two
 * renderers and the chrome client) and checks the strings that `Runtime.calls` collects as their
 * calls arrive. Activities go through Robolectric lifecycles, the service gets a message and a
 * token, and the renderers and client are built and called directly. Some tests compare whole
 * lists and some only check that one entry is there. The last test reads each wrapper's `refList`
 * field by reflection.
 */
package torvavia

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import androidx.lifecycle.Lifecycle
import org.robolectric.RuntimeEnvironment
import bratevio.CustomEntryRenderer
import bratevio.CustomWebViewRenderer
import bratevio.FullScreenWebChromeClient
import com.google.firebase.messaging.RemoteMessage
import galmevex.FcmMessagingService
import mono.android.IGCUserPeer
import mono.android.Runtime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's wrappers, created by Robolectric from the manifest, reach the Mono runtime stand-in.
 * The launcher's and MainActivity's tests, in that order, are README's start of the app: they print
 * each call that arrives.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppTest {
    /**
     * The Robolectric application, used to look up the launch intent and to build views and
     * renderers.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * `Runtime.calls` is static and shared by every test. Without this clear, the exact list
     * comparisons below would also see calls made by earlier tests.
     */
    @Before
    fun clearCalls() = Runtime.calls.clear()

    @Test
    fun launcherIsSplashActivityAndItsResumeReachesTheRuntime() {
        // The launcher is resolved from the manifest rather than named, so this checks the
        // manifest as well. If no launcher is declared, the `!!` fails the test with a
        // `NullPointerException`.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // `setup()` takes the activity through create, start and resume. The cast fails with
        // `ClassCastException` if the launcher is not `SplashActivity`.
        val splash = Robolectric.buildActivity(type, intent).setup().get() as SplashActivity

        // This checks only that the entry is present, not exact order, so other recorded calls do
        // not break it.
        assertTrue(Runtime.calls.contains("panelapp.Droid.SplashActivity.onResume()"))
        assertEquals(Lifecycle.State.RESUMED, splash.lifecycle.currentState)
    }

    @Test
    fun mainActivityCallbacksReachTheRuntimeWithTheirArguments() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Request code 7 with result 0 for the one permission. The expected text further down
        // shows both arrays printed element by element.
        activity.onRequestPermissionsResult(7, arrayOf("android.permission.ACCESS_FINE_LOCATION"), intArrayOf(0))
        // With nothing on the back stack, this finishes the activity, which the next line asserts.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()

        // The expected list has no `onPause` or `onStop`, so it also asserts that these are never
        // forwarded. `onCreate` gets null because no state was saved, and the no-argument
        // constructor activates with an empty signature and empty arguments.
        assertEquals(
            listOf(
                "Activate panelapp.Droid.MainActivity [] []",
                "panelapp.Droid.MainActivity.onCreate(null)",
                "panelapp.Droid.MainActivity.onResume()",
                "panelapp.Droid.MainActivity.onRequestPermissionsResult(7, [android.permission.ACCESS_FINE_LOCATION], [0])",
                "panelapp.Droid.MainActivity.onBackPressed()",
                "panelapp.Droid.MainActivity.onDestroy()"
            ),
            Runtime.calls
        )
        assertEquals(Lifecycle.State.DESTROYED, activity.lifecycle.currentState)
    }

    @Test
    fun pushMessageAndNewTokenReachTheRuntime() {
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        // The expected strings below embed `message` through its `toString()`, so the exact text
        // of that is not fixed here.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "hello").build()
        service.onMessageReceived(message)
        service.onNewToken("token-1")

        assertTrue(Runtime.calls.contains("panelapp.Droid.Services.FcmMessagingService.onMessageReceived($message)"))
        assertTrue(Runtime.calls.contains("panelapp.Droid.Services.FcmMessagingService.onNewToken(token-1)"))
    }

    @Test
    fun renderersActivateWithTheSignatureOfTheirConstructorAndChromeClientForwards() {
        val attrs = Robolectric.buildAttributeSet().build()
        CustomEntryRenderer(context)
        CustomWebViewRenderer(context, attrs)
        CustomEntryRenderer(context, attrs, 3)
        // Only the text up to the signature is kept, because the argument part prints object
        // identities that change between runs. For example, "Activate T [A:B] [x, y]" becomes
        // "Activate T [A:B]". Each managed parameter type in a signature is separated by a colon.
        val activations = Runtime.calls.map { it.substringBefore("] ") + "]" }
        assertEquals(
            listOf(
                "Activate panelapp.Droid.Renderers.CustomEntryRenderer [Android.Content.Context, Mono.Android]",
                "Activate panelapp.Droid.Renderers.CustomWebViewRenderer [Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android]",
                "Activate panelapp.Droid.Renderers.CustomEntryRenderer [Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib]"
            ),
            activations
        )

        // Cleared again so that the client's list starts with its own `Activate` entry.
        Runtime.calls.clear()
        val client = FullScreenWebChromeClient()
        val view = View(context)
        val callback = WebChromeClient.CustomViewCallback { }
        client.onShowCustomView(view, callback)
        client.onHideCustomView()
        assertEquals(
            listOf(
                "Activate panelapp.Droid.Renderers.FullScreenWebChromeClient [] []",
                "panelapp.Droid.Renderers.FullScreenWebChromeClient.onShowCustomView($view, $callback)",
                "panelapp.Droid.Renderers.FullScreenWebChromeClient.onHideCustomView()"
            ),
            Runtime.calls
        )
    }

    @Test
    fun everyWrapperKeepsAddedReferencesUntilCleared() {
        // `get()` without `setup()` only constructs each peer; no lifecycle callbacks run.
        val peers: List<IGCUserPeer> = listOf(
            Robolectric.buildActivity(SplashActivity::class.java).get(),
            Robolectric.buildActivity(MainActivity::class.java).get(),
            Robolectric.buildService(FcmMessagingService::class.java).get(),
            CustomEntryRenderer(context), CustomWebViewRenderer(context), FullScreenWebChromeClient()
        )
        for (peer in peers) {
            // `getDeclaredField` does not search superclasses, so every wrapper must declare its
            // own `refList`.
            val refList = peer.javaClass.getDeclaredField("refList").apply { isAccessible = true }
            val kept = Any()
            // Clearing first removes anything added earlier, so the list afterwards holds exactly
            // the one added object.
            peer.monodroidClearReferences()
            peer.monodroidAddReference(kept)
            assertEquals(listOf(kept), refList.get(peer))
            peer.monodroidClearReferences()
            // The field must hold an empty list after a clear, not null, or this comparison fails.
            assertEquals(emptyList<Any>(), refList.get(peer))
        }
    }
}
