package com.teldeza

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import com.facebook.FacebookActivity
import com.gaa.sdk.iap.OneStoreStandIn
import com.galvivo.auth.Drive
import com.galvivo.auth.Drive.await
import com.galvivo.authv4.AuthV4Drive
import com.twitter.sdk.android.core.identity.TwitterStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import fbgraph.GraphServer

/** The engine's calls into PerpleSDK, answered through callSDKResult. */
@RunWith(RobolectricTestRunner::class)
class PerpleSDKTest {
    /**
     * A later result for the same callback id replaces the earlier one, so each call in a test
     * uses a distinct id.
     */
    private val results = mutableMapOf<Int, Pair<String, String>>()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The first listener argument is ignored; only the status and info are kept.
        PerpleSDK.setEngineListener { _, callbackId, status, info -> results[callbackId] = status to info }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun run(call: () -> Unit) {
        call()
        // The SDK's work and its listener calls are posted to the main looper, so idling makes
        // them finish before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firebaseSignInAndLinkRefuseACredentialInUse() {
        // The last argument is the callback id under which the result is stored.
        run { TwitterStandIn.signInAs("alice"); PerpleSDK.signInTwitter(1, 1) }
        run { TwitterStandIn.signInAs("bob"); PerpleSDK.signInTwitter(1, 2) }
        // While bob is signed in, linking alice's Twitter credential, which already belongs to
        // alice's account, must be refused.
        run { TwitterStandIn.signInAs("alice"); PerpleSDK.linkTwitter(1, 3) }
        // With no new signInAs before it, this link is expected to end as a cancel with empty
        // info.
        run { PerpleSDK.linkTwitter(1, 4) }

        assertEquals("success", results[1]!!.first)
        assertEquals("success", results[2]!!.first)
        assertNotEquals(PerpleSDK.getItemFromInfo(results[1]!!.second, "uid"), PerpleSDK.getItemFromInfo(results[2]!!.second, "uid"))
        val (status, info) = results[3]!!
        assertEquals("already_in_use", status)
        assertEquals("ERROR_CREDENTIAL_ALREADY_IN_USE", PerpleSDK.getItemFromInfo(info, "subcode"))
        // The refused link still returns the Twitter token inside the info, under the "twitter"
        // entry.
        assertNotEquals("", PerpleSDK.getItemFromInfo(PerpleSDK.getItemFromInfo(info, "twitter"), "token"))
        assertEquals("cancel" to "", results[4])
    }

    /** Facebook's screen, asked for by the login, answered as user id would on its page, or backed out of (id null). */
    private fun facebookLogin(graph: GraphServer, id: String?) {
        // Waits for the activity the SDK starts for the login; asked is its intent, and it is
        // reused to deliver the result back to main.
        val asked = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // A null id means the user backs out, so main gets RESULT_CANCELED without the login
        // screen being run.
        if (id == null) return run { shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null) }
        // The calling activity is set to main so that FacebookActivity returns its result there,
        // as it would on a device.
        val login = Robolectric.buildActivity(FacebookActivity::class.java, asked).apply { shadowOf(get()).setCallingActivity(main.componentName) }.setup().get()
        // Polls until a dialog is showing that contains a WebView, which holds the login page.
        val page = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { AuthV4Drive.find(it) { v -> v is WebView } } as WebView? }
        // GraphServer answers the page's last loaded URL as user id, and Drive.page completes the
        // login with that answer.
        Drive.page(graph.accept(shadowOf(page).lastLoadedUrl, id))
        // Passes FacebookActivity's own result code and intent to main, the same way Android would
        // return them.
        run { shadowOf(main).receiveResult(asked, shadowOf(login).resultCode, shadowOf(login).resultIntent) }
    }

    @Test
    fun facebookSignInAndLinkAnswerTheFirebaseUid() {
        // Android creates the manifest's providers first; Robolectric leaves that to us.
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS lists the manifest's providers, and each one is created with its own
        // ProviderInfo.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        val graph = GraphServer.start()
        // The login goes over the network through GraphServer, so the permission must be granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        run { PerpleSDK.signInFacebook(3, 1) }
        facebookLogin(graph, "fb1")
        run { TwitterStandIn.signInAs("carol"); PerpleSDK.signInTwitter(3, 2) }
        // carol is signed in through Twitter, so fb1 is linked to her account, and the link must
        // answer with carol's uid.
        run { PerpleSDK.linkFacebook(3, 3) }
        facebookLogin(graph, "fb1")
        run { PerpleSDK.signInFacebook(3, 4) }
        // Backing out of the second Facebook sign-in must give a cancel with empty info.
        facebookLogin(graph, null)
        graph.stop()

        assertEquals("success", results[1]!!.first)
        assertNotEquals("", PerpleSDK.getItemFromInfo(results[1]!!.second, "uid"))
        assertEquals("success", results[3]!!.first)
        assertEquals(PerpleSDK.getItemFromInfo(results[2]!!.second, "uid"), PerpleSDK.getItemFromInfo(results[3]!!.second, "uid"))
        assertEquals("cancel" to "", results[4])
    }

    @Test
    fun onestoreBuyIsCancelUnlessPaid() {
        OneStoreStandIn.reset()
        OneStoreStandIn.addProduct("gem100", "inapp", "100 gems", 1_100_000_000L, "KRW")
        // No payment is queued, so this first purchase is expected to end as a cancel.
        run { PerpleSDK.onestoreBuyProduct("gem100", "order-1", 2, 1) }
        // Marks only the next purchase as paid, so the second buy succeeds.
        OneStoreStandIn.payNextPurchase()
        run { PerpleSDK.onestoreBuyProduct("gem100", "order-2", 2, 2) }

        assertEquals("cancel", results[1]!!.first)
        val (status, info) = results[2]!!
        assertEquals("success", status)
        // developerPayload carries back the order id passed in with the paid purchase.
        assertEquals("order-2", PerpleSDK.getItemFromInfo(PerpleSDK.getItemFromInfo(info, "purchaseData"), "developerPayload"))
    }
}
