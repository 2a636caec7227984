/*
 * Helpers shared by the auth tests for acting as the system and as the web pages under
 * Robolectric. Each step idles the main looper first, so callbacks posted there have run before
 * the test checks or acts.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the tests do as the system and as the web pages: wait, start the screen asked for, navigate a dialog's page. */
object Drive {
    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper each round, and returns the
     * first non-null value. On timeout, check throws an IllegalStateException that fails the test.
     */
    fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Starts the activity the code asked for last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun openScreen(): Activity {
        val intent = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Searches the view tree depth-first and returns the first WebView, or null if there is none.
     */
    private fun webView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** The page in the dialog on top goes to url, as its script would (c2shub:// answers). */
    fun page(url: String) {
        val view = await { ShadowDialog.getLatestDialog()?.window?.decorView?.let(::webView) }
        // Calls the page's WebViewClient directly, as if the page had navigated, then idles so the
        // code's answer to the URL runs before the test goes on.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, url)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
