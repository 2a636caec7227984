/*
 * A short-lived activity that hands its launch, or any new intent, to LebiOnWXPay and then closes
 * itself at once, so it never stays on screen.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl

internal class WXPayEntryActivity : Activity() {

    override fun attachBaseContext(newBase: Context?) {
        LoggerImpl.d("MainActivity", "WXPayEntryActivity::attachBaseContext")
        // With a null context the super call is skipped entirely. Otherwise the context is wrapped
        // by HiveActivity first.
        newBase?.let {
            super.attachBaseContext(HiveActivity.attachBaseContext(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LoggerImpl.d("MainActivity", "WXPayEntryActivity::onCreate")

        LebiOnWXPay.onActivityCreated(this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        LoggerImpl.d("MainActivity", "WXPayEntryActivity::onNewIntent")

        LebiOnWXPay.onActivityNewIntent(intent)
        finish()
    }

    companion object {

        /**
         * Shared across all instances, and each setOrderId call replaces the previous id.
         */
        private var mOrderId: String? = null
        fun setOrderId(orderId: String) {
            mOrderId = orderId
        }
    }
}
