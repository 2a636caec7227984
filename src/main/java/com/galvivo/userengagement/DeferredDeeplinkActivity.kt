/*
 * Saves the incoming link URI in private preferences, starts the app's launch activity with the
 * same data, then finishes itself. The companion lets code without an activity read and delete the
 * stored value by key.
 */
package com.galvivo.userengagement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.prilerex.hivecore.HiveCoreInitProvider

/**
 * Opened by a deep link before the game runs: keeps the link as "deferred_deeplink_info" (sent
 * with the CPI download info, then removed) and starts the game's launcher activity.
 */
class DeferredDeeplinkActivity : Activity() {
    companion object {
        private const val PREFERENCES_NAME = "hive_deferred_deeplink"
        const val KEY_DEFERRED_DEEPLINK_INFO = "deferred_deeplink_info"

        /**
         * Without an explicit context it uses HiveCoreInitProvider.initContext, so the static
         * getters work outside any activity.
         */
        private fun preferences(context: Context = HiveCoreInitProvider.initContext) =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun getSharedPreferencesData(key: String): String? = preferences().getString(key, null)

        @JvmStatic
        fun removeSharedPreferencesData(key: String) {
            preferences().edit().remove(key).apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An intent without data leaves any earlier stored link in place.
        intent?.data?.let { uri ->
            preferences(applicationContext).edit().putString(KEY_DEFERRED_DEEPLINK_INFO, uri.toString()).apply()
        }

        // When the package has no launch intent, nothing is started, but the activity still
        // finishes.
        packageManager.getLaunchIntentForPackage(packageName)?.let { launch ->
            launch.data = intent?.data
            startActivity(launch)
        }
        finish()
    }
}
