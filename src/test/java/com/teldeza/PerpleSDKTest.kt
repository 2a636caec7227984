package com.teldeza

import android.os.Looper
import com.gaa.sdk.iap.OneStoreStandIn
import com.twitter.sdk.android.core.identity.TwitterStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The engine's calls into PerpleSDK, answered through callSDKResult. */
@RunWith(RobolectricTestRunner::class)
class PerpleSDKTest {
    private val results = mutableMapOf<Int, Pair<String, String>>()

    @Before
    fun start() {
        PerpleSDK.setEngineListener { _, callbackId, status, info -> results[callbackId] = status to info }
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun run(call: () -> Unit) {
        call()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firebaseSignInAndLinkRefuseACredentialInUse() {
        run { TwitterStandIn.signInAs("alice"); PerpleSDK.signInTwitter(1, 1) }
        run { TwitterStandIn.signInAs("bob"); PerpleSDK.signInTwitter(1, 2) }
        run { TwitterStandIn.signInAs("alice"); PerpleSDK.linkTwitter(1, 3) }
        run { PerpleSDK.linkTwitter(1, 4) }

        assertEquals("success", results[1]!!.first)
        assertEquals("success", results[2]!!.first)
        assertNotEquals(PerpleSDK.getItemFromInfo(results[1]!!.second, "uid"), PerpleSDK.getItemFromInfo(results[2]!!.second, "uid"))
        val (status, info) = results[3]!!
        assertEquals("already_in_use", status)
        assertEquals("ERROR_CREDENTIAL_ALREADY_IN_USE", PerpleSDK.getItemFromInfo(info, "subcode"))
        assertNotEquals("", PerpleSDK.getItemFromInfo(PerpleSDK.getItemFromInfo(info, "twitter"), "token"))
        assertEquals("cancel" to "", results[4])
    }

    @Test
    fun onestoreBuyIsCancelUnlessPaid() {
        OneStoreStandIn.reset()
        OneStoreStandIn.addProduct("gem100", "inapp", "100 gems", 1_100_000_000L, "KRW")
        run { PerpleSDK.onestoreBuyProduct("gem100", "order-1", 2, 1) }
        OneStoreStandIn.payNextPurchase()
        run { PerpleSDK.onestoreBuyProduct("gem100", "order-2", 2, 2) }

        assertEquals("cancel", results[1]!!.first)
        val (status, info) = results[2]!!
        assertEquals("success", status)
        assertEquals("order-2", PerpleSDK.getItemFromInfo(PerpleSDK.getItemFromInfo(info, "purchaseData"), "developerPayload"))
    }
}
