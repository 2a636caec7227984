/*
 * Activity opened from a push notification that shows no UI of its own. It reports the open,
 * stores the push, and clears shown notifications, the badge and stored messages. It then launches
 * a target and finishes. The target is a URL to view when the active extra starts with web;
 * otherwise it is an exported activity named by the packageName and className extras.
 */
package com.galvivo.push

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.startActivityCatching
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl

class NotificationMessage : Activity() {

    private val TAG = "NotificationMessage"

    override fun attachBaseContext(newBase: Context?) {

        newBase?.let {
            super.attachBaseContext(HiveActivity.attachBaseContext(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become an empty bundle, so each lookup below gives null instead of
        // failing.
        val bundle = intent.extras ?: Bundle()

        // Sets Configuration.context when the core init context is not yet set, before PushNetwork
        // and PushConfig are used.
        if (!HiveCoreInitProvider.isInitContextInitialized()) {
            Configuration.context = applicationContext
        }

        val opens = bundle.getString("open")
        // The open report is sent only for a non-blank open value; a failed response is only
        // logged.
        if (opens?.isNotBlank() == true) {
            PushNetwork.opens(bundle) { opens ->
                if (opens.response.isFailure) {
                    LoggerImpl.w(Push.TAG, "[NotificationMessage::onCreate] <PushNetwork.opens> failed ${opens.response}")
                }
            }
        }

        PushConfig.saveReceivedPush(this, bundle)

        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.cancelAll()

        PushConfig.clearBadge(this)
        MsgsOfNoticeID.clearAllMsgs(this)

        val active = bundle.getString("active")
        // The length check keeps both substring calls in range; substring(4) drops the three
        // letters and one separator, so active "web:page" gives uriStr "page".
        if (active?.isNotBlank() == true && active.length > 3 && active.subSequence(0, 3) == "web") {
            val uriStr = active.substring(4)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            startActivityCatching(intent) { exception ->
                exception.printStackTrace()
            }
        } else {
            // Without a packageName extra the target is looked up in this app.
            var packageName = bundle.getString("packageName")
            if (packageName == null) {
                packageName = application.packageName
            }
            val activityName = bundle.getString("className")

            // Without className nothing is launched and the activity just finishes.
            if (packageName != null && activityName != null) {
                val componentName = ComponentName(packageName, activityName)
                // A target that is not exported, or not installed, is not launched.
                if (!isExportedActivity(componentName)) {
                    LoggerImpl.w(Push.TAG, "[NotificationMessage::onCreate] target activity is not exported: $componentName")
                    finish()
                    return
                }
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.component = componentName
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // All notification extras are handed on to the target activity.
                intent.putExtras(bundle)

                startActivityCatching(intent)
            }
        }
        finish()
    }

    private fun isExportedActivity(componentName: ComponentName): Boolean {
        return try {
            packageManager.getActivityInfo(componentName, 0).exported
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
