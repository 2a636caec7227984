/*
 * Bridges ADM callbacks into the push pipeline. Registration stores the id in Property and has
 * every ADM-type remote push entry send it. Messages are copied into a new intent, converted to
 * the extra types PushConfig reads, and passed through setReceiveDataNew, setReceiveData and
 * setPushType. Each callback that touches Property first sets the core context if it is not yet
 * set.
 */
package com.galvivo.push.adm

import android.content.Intent
import com.amazon.device.messaging.ADMMessageHandlerBase
import com.amazon.device.messaging.ADMMessageReceiver
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.push.PushConfig
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys

/**
 * ADM's results for this app: the registration id (stored and sent as the "amazon" token) and
 * messages, shown like FCM's (MessagingService).
 */
class ADMMessageHandler : ADMMessageHandlerBase(ADMMessageHandler::class.java.name) {

    /** The receiver the manifest names for ADM's broadcasts. */
    class Receiver : ADMMessageReceiver(ADMMessageHandler::class.java)

    override fun onRegistered(registrationId: String) {
        LoggerImpl.i(Push.TAG, "[ADMMessageHandler] onRegistered : $registrationId")
        initContext()
        Property.INSTANCE.setValue(PushKeys.REGID_AMAZON, registrationId)
        Property.INSTANCE.writeProperties()
        /**
         * Only entries of type ADM are told to send the token, each with a null listener and
         * "initialize".
         */
        PushImpl.remotePushList.filter { it.remotePushType == PushImpl.RemotePushType.ADM }.forEach {
            it.registerToken(null, "initialize")
        }
    }

    override fun onUnregistered(registrationId: String) {
        LoggerImpl.i(Push.TAG, "[ADMMessageHandler] onUnregistered : $registrationId")
        initContext()
        // Only the stored id is removed; nothing is sent to a server here.
        Property.INSTANCE.removeValue(PushKeys.REGID_AMAZON)
        Property.INSTANCE.writeProperties()
    }

    override fun onRegistrationError(errorId: String) {
        LoggerImpl.w(Push.TAG, "[ADMMessageHandler] onRegistrationError : $errorId")
    }

    override fun onMessage(intent: Intent) {
        initContext()
        val extras = intent.extras ?: return
        // A new intent with the extras copied, so the conversions below leave ADM's intent
        // untouched.
        val data = Intent().putExtras(extras)
        try {
            // ADM delivers its values as strings, but setPushType reads buckettype and bucketsize
            // with getIntExtra. A non-numeric buckettype stops both conversions, and getIntExtra
            // then reads the remaining strings as its default.
            data.getStringExtra("buckettype")?.let { data.putExtra("buckettype", it.toInt()) }
            data.getStringExtra("bucketsize")?.let { data.putExtra("bucketsize", it.toInt()) }
        } catch (e: Exception) { }
        data.putExtra("isRemotePush", true)
        var noticeID = 1100001
        // noticeID "5" becomes 1000005; a missing or non-numeric value keeps 1100001.
        try { data.getStringExtra("noticeID")!!.toInt().let { noticeID = it + 1000000 } } catch (e: Exception) {}
        data.putExtra("noticeID", noticeID)

        // Counted before any filtering, so pushes dropped below are counted as missed too.
        if (inBackground) {
            numberOfMissedMessages++
            mostRecentMissedMessage = data.getStringExtra("msg")
        }

        val retIntent = PushConfig.setReceiveData(this, PushConfig.setReceiveDataNew(this, data)) ?: return
        // The default is true, so an intent without the flag still shows. False here means the app
        // is in the foreground with remote display off.
        if (!retIntent.getBooleanExtra("isRemotePushOperation", true)) return
        PushConfig.setPushType(this, retIntent)
        retIntent.getStringExtra("broadcastAction")?.takeIf { it.isNotBlank() }?.let {
            sendBroadcast(Intent(it).putExtras(retIntent))
        }
    }

    private fun initContext() {
        if (!HiveCoreInitProvider.isInitContextInitialized()) HiveCoreInitProvider.initContext = applicationContext
    }

    companion object {
        /** Set while the app is paused (ADM.onPause), so messages arriving then count as missed. */
        var inBackground = false
        var numberOfMissedMessages = 0
        var mostRecentMissedMessage: String? = null
    }
}
