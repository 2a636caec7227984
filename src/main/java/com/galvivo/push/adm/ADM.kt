/*
 * Connects the Amazon Device Messaging SDK to the shared remote-push base class. Construction
 * records whether the SDK is usable, initialize registers the device when it has no registration
 * id, and onDestroy unregisters it. The isInitializedPush flag gates every lifecycle hook, so
 * pause, resume and destroy do nothing until initialize succeeds. Pause and resume toggle
 * ADMMessageHandler's shared inBackground flag, and resume dismisses a notification when messages
 * were missed.
 */
package com.galvivo.push.adm

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.standalone.HiveLifecycle

class ADM(context: Context, remotePushType: PushImpl.RemotePushType) : BaseRemotePush(context, remotePushType) {
    init {
        isEnablePush = checkForAvailability("com.amazon.device.messaging.ADM")
        packageName = "com.amazon.device.messaging.ADM"
    }

    public override fun initialize(userSenderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(userSenderIDs, cachedAccount)

        if (isEnablePush) {
            try {
                LoggerImpl.d(Push.TAG, "AmazonPush initialize;")
                val adm = com.amazon.device.messaging.ADM(context)
                if (adm.isSupported) {
                    if (adm.registrationId == null) {
                        LoggerImpl.d(Push.TAG, "AmazonPush adm startRegister")
                        adm.startRegister()
                    }
                    // Marked initialized whether registration starts here or the device is
                    // already registered, so pause, resume and destroy do their work.
                    isInitializedPush = true
                }
            } catch (e: Exception) {
                // Any SDK failure disables push and clears the flag, so later lifecycle hooks make
                // no ADM calls.
                isEnablePush = false
                isInitializedPush = false
                LoggerImpl.d(Push.TAG, "AmazonPush initialize exception : $e")
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (isInitializedPush) {
            LoggerImpl.d(Push.TAG, "AmazonPush disablePush;")
            // Clearing the flag before unregistering means a second onDestroy skips
            // startUnregister.
            isInitializedPush = false
            com.amazon.device.messaging.ADM(context).startUnregister()
        }
    }

    public override fun onPause(activity: Activity) {
        if (isInitializedPush) {
            LoggerImpl.d(Push.TAG, "AmazonPush onPause;")
            ADMMessageHandler.Companion.inBackground = true
        }
        super.onPause(activity)
    }

    public override fun onResume(activity: Activity) {
        super.onResume(activity)
        if (isInitializedPush) {
            LoggerImpl.d(Push.TAG, "AmazonPush onResume;")
            // The count is read here but never reset, so every later resume cancels again while it
            // stays above zero.
            val missedCount = ADMMessageHandler.Companion.numberOfMissedMessages
            ADMMessageHandler.Companion.inBackground = false
            if (missedCount > 0) {
                val savedMsg = ADMMessageHandler.Companion.mostRecentMissedMessage
                LoggerImpl.i(Push.TAG, "savedMsg : $savedMsg")
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val resourceId = context.resources.getIdentifier("ic_c2s_notification_small_icon", "drawable", context.packageName)
                // The notification id is the drawable's resource id; getIdentifier returns 0 when
                // no such drawable exists, and cancel then targets id 0.
                notificationManager.cancel(resourceId)
            }
        }
    }
}
