/*
 * Receives WeChat callback launches and hands them straight to AuthV4ProviderWeChat, finishing
 * after each onCreate and onNewIntent so no screen stays shown. Its base context is wrapped by
 * HiveActivity.attachBaseContext.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl

/**
 * wechat social communication
 */
class WXEntryActivity : Activity() {

    override fun attachBaseContext(newBase: Context?) {
        LoggerImpl.d("MainActivity", "WXEntryActivity::attachBaseContext")
        // When newBase is null, super.attachBaseContext is never called.
        newBase?.let {
            super.attachBaseContext(HiveActivity.attachBaseContext(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerImpl.d("MainActivity", "WXEntryActivity::onCreate")
        AuthV4ProviderWeChat.onActivityCreated(this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LoggerImpl.d("MainActivity", "WXEntryActivity::onNewIntent")
        AuthV4ProviderWeChat.onActivityNewIntent(intent)
        finish()
    }
}
