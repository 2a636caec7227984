/*
 * Opens a fullscreen web view through HiveUi and follows it into the HiveUiNonClearActivity it
 * starts. The test checks that the page URL gets a hive_theme query, then calls the view's
 * WebViewClient directly. onPageStarted shows the spinner, a host-lookup error swaps in the
 * packaged error page with a lang query, and onPageFinished hides the spinner. Backing out of the
 * screen must fire the closed listener exactly once.
 */
package com.galvivo.ui

import android.os.Looper
import android.view.View
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.galvivo.ui.common.HiveUi
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.prilerex.StubServerRule
import com.prilerex.hivecore.HiveCoreInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HiveWebViewTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun fullscreenViewLoadsThePageShowsItsSpinnerAndTheErrorPage() {
        HiveCoreInitProvider.initContext = RuntimeEnvironment.getApplication()
        val url = stub.server.url("Page") + "/community"
        // Counts calls rather than flagging them, so a second onClosed would fail the final check.
        var closed = 0
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        HiveUi(host, HiveFullscreenViewData(url, "", null, null))
            .addOnClosedListener(object : OnClosedListener { override fun onClosed() { closed++ } })
            .show()
        // show() starts the screen through the main looper, so it is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(HiveUiNonClearActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(HiveUiNonClearActivity::class.java, intent).setup().get()
        val webView = screen.findViewById<HiveWebView>(R.id.hive_authv4_webview)
        val spinner = screen.findViewById<ProgressBar>(R.id.hive_authv4_webview_spinner)
        // The loaded URL is the given one plus a hive_theme query parameter.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("$url?hive_theme="))

        // Robolectric does not load pages, so the test calls the client's callbacks itself in the
        // order a failed load would.
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, url, null)
        assertEquals(View.VISIBLE, spinner.visibility)
        // Uses the four-argument onReceivedError with ERROR_HOST_LOOKUP as the error code.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url)
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("file:///android_res/raw/hive_error_embed.html?lang="))
        client.onPageFinished(webView, url)
        assertEquals(View.GONE, spinner.visibility)

        screen.onBackPressed()
        assertEquals(1, closed)
    }
}
