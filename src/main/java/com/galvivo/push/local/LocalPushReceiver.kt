/*
 * Handles a fired local-push alarm, then posts the notification on a worker thread while goAsync
 * keeps the broadcast alive. The stored PushResource is removed first, so even a push that is then
 * dropped or suppressed is not armed again.
 */
package com.galvivo.push.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushConfig

/**
 * The alarm of a local push (LocalMessaging): shows its notification, sends its broadcastAction,
 * and forgets the push so it is not armed again.
 */
class LocalPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!HiveCoreInitProvider.isInitContextInitialized()) {
            HiveCoreInitProvider.initContext = context.applicationContext
        }
        val noticeID = intent.getIntExtra("noticeID", 0)
        LoggerImpl.i(PushConfig.TAG, "[LocalPushReceiver] noticeID : $noticeID")
        // Removal uses the noticeID as text; a missing extra reads as 0 and removes "0".
        PushResourceHandler.remove(context, noticeID.toString())

        intent.putExtra("isRemotePush", false)
        val retIntent = PushConfig.setReceiveData(context, PushConfig.setReceiveDataNew(context, intent)) ?: return
        // The default true matches the remote path. False means the app is in the foreground with
        // local display off.
        if (!retIntent.getBooleanExtra("isLocalPushOperation", true)) return

        // The notification may fetch its picture from the network: off the main thread.
        val pending: PendingResult? = goAsync()
        Thread {
            try {
                PushConfig.setPushType(context, retIntent)
                retIntent.getStringExtra("broadcastAction")?.takeIf { it.isNotBlank() }?.let {
                    context.sendBroadcast(Intent(it).putExtras(retIntent))
                }
            } catch (e: Exception) {
                LoggerImpl.w(PushConfig.TAG, "[LocalPushReceiver] $e")
            } finally {
                // Calling finish in finally releases the broadcast even when setPushType throws.
                pending?.finish()
            }
        }.start()
    }
}
