/*
 * Handles incoming FCM messages by copying the data payload into an Intent, adjusting a few fields
 * and passing it through PushConfig, which may drop it, mark it handled or return an Intent to
 * rebroadcast. Messages carrying the af-uinstall-tracking key are ignored entirely. When the
 * shared init context is not set yet, the service's own context is used and its application
 * context is stored in HiveCoreInitProvider for later use. A notification payload is only logged.
 */
package com.galvivo.push.fcm

import android.content.Intent
import com.prilerex.hivecore.HiveCoreInitProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushConfig

class MessagingService : FirebaseMessagingService() {

    private val TAG = "FirebaseMsgService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.containsKey("af-uinstall-tracking")) {
            return
        }

        // When this service starts before the shared context was set, its base context serves this
        // message and the application context is stored for later callers.
        val context = if(HiveCoreInitProvider.isInitContextInitialized()) HiveCoreInitProvider.initContext else baseContext.also {
            HiveCoreInitProvider.initContext = it.applicationContext
        }

        LoggerImpl.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        remoteMessage.data.takeIf{it.isNotEmpty()}?.let {
            LoggerImpl.d(TAG, "Message data payload: $it")

            val intent = Intent()
            it.keys.forEach {key ->
                LoggerImpl.i(TAG, "$key = ${it[key] }")
                intent.putExtra(key, it[key])
            }

            // buckettype and bucketsize are replaced by Int extras; a non-numeric buckettype
            // throws before bucketsize is converted, so bucketsize stays a string.
            try {
                intent.getStringExtra("buckettype")?.let {
                    intent.putExtra("buckettype", it.toInt()) }
                intent.getStringExtra("bucketsize")?.let {
                    intent.putExtra("bucketsize", it.toInt()) }
            } catch (e: Exception) { }
            intent.putExtra("isRemotePush", true)
            // The default is 1100001; a numeric noticeID of "5" becomes 1000005, while a missing
            // or non-numeric value keeps the default.
            var noticeID = 1100001
            try { intent.getStringExtra("noticeID")!!.toInt()
                .let { noticeID = it + 1000000 } } catch (e: Exception) {}
            intent.putExtra("noticeID", noticeID)
            // A null result from PushConfig ends handling with no push type set and no broadcast.
            val retIntent = PushConfig.setReceiveData(context, PushConfig.setReceiveDataNew(context, intent)) ?: return
            // A missing extra reads as true, so handling stops only when PushConfig sets it to
            // false.
            if(!retIntent.getBooleanExtra("isRemotePushOperation", true)) return
            LoggerImpl.i(TAG, "setPushType")
            PushConfig.setPushType(context, retIntent)

            // The data's broadcastAction names the action of a new broadcast that carries every
            // extra of the returned Intent.
            retIntent.getStringExtra("broadcastAction")?.let {
                if(!it.isBlank()) {
                    LoggerImpl.i(TAG, "start broadcasting : $it")
                    val broadcastIntent = Intent(it)
                    broadcastIntent.putExtras(retIntent)
                    LoggerImpl.i(TAG, "context.getPackageName() : ${context.packageName}")
                    context.sendBroadcast(broadcastIntent)
                }
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            LoggerImpl.d(TAG, "Message Notification Body: ${it.body}")
        }
    }
}
