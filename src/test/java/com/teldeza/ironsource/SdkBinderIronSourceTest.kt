/*
 * Checks the IronSource offerwall through MainActivity's SdkBinderIronSource: unavailable before
 * initialize, available once the main looper has run its queued work, and showing it reports open
 * then close to the show callback. The looper is idled after each call so that the posted answers
 * are delivered before the checks.
 */
package com.teldeza.ironsource

import android.os.Looper
import com.teldeza.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkBinderIronSourceTest {
    @Test
    fun offerwallOpensAndClosesForItsCaller() {
        val events = mutableListOf<String>()
        val binder = Robolectric.buildActivity(MainActivity::class.java).setup().get().sdkBinderIronSource
        assertFalse(binder.isOfferwallAvailable)

        binder.initialize({ status, _ -> events.add("init $status") }, "", "player-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(binder.isOfferwallAvailable)
        binder.showOfferwall({ status, _ -> events.add(status) }, "", "{\"level\":3}")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("init success", "open", "close"), events)
    }
}
