/*
 * Fetches an image through HiveResourceLoader from a route the StubServerRule server registers,
 * then asks HiveWebViewClient to intercept the same URL. The loader reports through a listener,
 * and the test waits for it while idling the main looper. It then checks the bytes, checks that
 * the server got exactly one request, and expects the intercepted response to carry the same bytes
 * and MIME type.
 */
package com.galvivo.ui

import android.os.Looper
import android.webkit.WebView
import com.galvivo.ui.cache.HiveResourceLoader
import com.galvivo.ui.cache.HiveResourceLoadingListener
import com.prilerex.StubServerRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HiveResourceLoaderTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun imageFetchedFromTheServerIsServedToTheWebViewFromTheCache() {
        val image = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        // The route returns the byte array with an image/png content type, which the intercepted
        // response must echo.
        stub.server.on("Banner", "/event.png") { StubServer.Reply().apply { body = image; contentType = "image/png" } }
        val url = stub.server.url("Banner") + "/event.png"
        var loaded: ByteArray? = null
        HiveResourceLoader.loadResource(url, object : HiveResourceLoadingListener {
            override fun onLoadingComplete(url: String, data: ByteArray?) { loaded = data }
            // Any failure ends the test at once with the loader's message.
            override fun onLoadingFailed(url: String, message: String?) { throw AssertionError(message) }
        })
        val end = System.currentTimeMillis() + 10_000
        // Sleeps 20 ms and idles the main looper each turn so a callback posted to the main thread
        // can run; after 10 seconds it gives up and leaves loaded null.
        while (loaded == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertArrayEquals(image, loaded)
        // Exactly one request reached the route during the load.
        assertEquals(1, stub.server.calls("Banner", "/event.png").size)

        val response = HiveWebViewClient().shouldInterceptRequest(WebView(RuntimeEnvironment.getApplication()), url)
        assertEquals("image/png", response!!.mimeType)
        assertArrayEquals(image, response.data.readBytes())
    }
}
