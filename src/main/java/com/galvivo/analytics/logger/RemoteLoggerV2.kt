/*
 * Buffers log records as JSON and sends them through AnalyticsLogTransfer once remote logging is
 * enabled. A URI with host "hive" and path "/debug/remoteloging" stores a token.
 * remoteLoggingValidation then shows an OK/Cancel dialog, and accepting asks the server to verify
 * the token, which sets the enable flag and an expiry counted from when the token was caught.
 * log() queues records while the logger is active, and a daemon thread polls every 10 ms to drain
 * the queue. Rejection, a verification that leaves logging disabled, or passing the expiry clears
 * the queue and turns logging off.
 */
package com.galvivo.analytics.logger

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.provision.VerifyRemoteLogging
import com.galvivo.analytics.AnalyticsLogTransfer
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

object RemoteLoggerV2 {

    /**
     * Session length in minutes, used when the server's remainMinutes is at or below
     * kSESSION_TIME_INVALIDED.
     */
    internal const val kSESSION_DEFAULT_MINUTES = 10;
    internal const val kSESSION_TIME_INVALIDED = 0

    private const val kMessage = "baseData"
    private const val kTag = "logTag"
    private const val kLevel = "logLevel"
    private const val kTime = "logTime"
    private const val kOrder = "logOrder"
    private const val kLaunchOrder = "launchOrder"
    private const val kIsSDKLog = "isSDKLog"
    private const val kLaunchOrder_StoreKey = "RemoteLogger_launchOrder"

    private var tokenCatchTime: Date? = null
    /**
     * Starts true, so records are queued from launch before any verification; discardStackedLog
     * clears it and saveTokenFromURI sets it again.
     */
    private var isTemporaryAllowRemoteLogging = true
    /**
     * Pending records: pushStackedLog appends and sendStackedLog drains, both synchronized on this
     * object.
     */
    private val logDeque: MutableList<JSONObject> = mutableListOf()
    /**
     * IDs of threads whose log() calls are ignored, managed by beginRemoteLoggerProcess and
     * endRemoteLoggerProcess.
     */
    private val logBlockThreadsID: MutableList<Long> = mutableListOf()
    private var logOrder: Long = 0L
    private var launchOrder: Long = 0L
    private var token: String? = null
    private const val preferenceName = "hiveLogging"
    internal fun getTokenCatchTime(): Date {
        // If no token was ever caught, the current time is stored and used as the base for the
        // expiry.
        return tokenCatchTime ?:
            Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time.also {
                tokenCatchTime = it
            }
    }
    internal var expiredDate: Date? = null

    internal fun isEnableRemoteLogging() : Boolean {
        return Logger.remoteLogEnable
    }

    private fun isThreadLock(): Boolean {
        return logBlockThreadsID.contains(Thread.currentThread().id)
    }

    private fun makeRemoteLog(level: String, tag: String, message: String, isSDKLog: Boolean): JSONObject {
        // Messages are cut to their first 4096 characters.
        val message = if (message.length > 4096) message.substring(0, 4096) else message
        val milliSecFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val gmTime = milliSecFormatter.format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)
        val jsonObj = JSONObject()

        try {
            jsonObj.put("category", "hive_client_remote_logging_log")
            jsonObj.put(kMessage, message)
            jsonObj.put(kTag, tag)
            jsonObj.put(kLevel, level)
            jsonObj.put(kTime, gmTime)
            jsonObj.put(kIsSDKLog, if (isSDKLog) 1 else 0)
            jsonObj.put(kOrder, logOrder)
            jsonObj.put(kLaunchOrder, launchOrder)

            // The counter advances only after every put succeeds. For example, the first record of
            // the third launch carries logOrder 0 and launchOrder 2.
            logOrder += 1
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObj
    }

    @Synchronized private fun pushStackedLog(jsonObj: JSONObject) {
        logDeque.add(jsonObj)
    }

    private fun remoteLoggingAgreementAccept() {
        // A null or blank token logs an error and returns without contacting the server.
        val token = token?.takeUnless { it.isBlank() } ?: run {
            LoggerImpl.e("remoteLoggingValidation token is not exist!")
            return
        }

        val targetAccount = HiveLifecycle.getRecentHiveAccount() ?: HiveLifecycle.account

        verifyRemoteLogging(targetAccount, token) { res ->  
            if (res.response.isSuccess) {
                try {
                    setEnableRemoteLogging(res.response.verify)

                    // A zero or negative remainMinutes becomes 10. The expiry is catch time plus
                    // minutes, so a token caught at 12:00 with 30 minutes expires at 12:30.
                    val remainMinutes = res.response.remainMinutes.run {
                        if (this <= kSESSION_TIME_INVALIDED) null else this
                    } ?: kSESSION_DEFAULT_MINUTES

                    val targetCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
                    targetCal.time = getTokenCatchTime()
                    targetCal.add(Calendar.MINUTE, remainMinutes)
                    expiredDate = targetCal.time
                } catch (e: Exception) {
                    LoggerImpl.e("remoteLoggingValidation parsing boolean exception is occurred!")
                }
            }

            // This runs whether or not the request succeeded, so an unverified token drops the
            // queue and revokes the temporary allowance.
            if (!isEnableRemoteLogging()) {
                discardStackedLog()
            }
        }
    }

    private fun remoteLoggingAgreementReject() {
        discardStackedLog()
    }

    private fun runLogProcess() {
        Executors.newSingleThreadScheduledExecutor { r -> Thread(r).apply { isDaemon = true } }
                .scheduleAtFixedRate({
                    if (!logDeque.isEmpty()) {
                        sendStackedLog()
                    }
                }, 10, 10, TimeUnit.MILLISECONDS)
    }

    @Synchronized private fun sendStackedLog() {
        // While only the temporary allowance holds, records stay queued rather than sent.
        if (!isEnableRemoteLogging()) {
            return;
        }
        
        while (logDeque.isNotEmpty()) {
            // logs written by this thread while sending are not queued again
            beginRemoteLoggerProcess()
            // The newest record is sent first, so delivery runs in reverse of logging; each record
            // carries logOrder and launchOrder.
            AnalyticsLogTransfer.sendDebugLog(logDeque.last())
            logDeque.remove(logDeque.last())

            endRemoteLoggerProcess()
        }
    }

    internal fun setEnableRemoteLogging(value: Boolean) {
        Logger.remoteLogEnable = value
    }

    private fun showRemoteLogginAgreementAlert(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder
            .setTitle(Resource.getString("hive_remotelogging_validation_title"))
            .setMessage(Resource.getString("hive_remotelogging_validation_content"))
        // OK starts server verification; Cancel drops the queue.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            remoteLoggingAgreementAccept()
        }
        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            remoteLoggingAgreementReject()
        }

        // The dialog is built on the calling thread but shown on the UI thread.
        activity.runOnUiThread {
            builder.create().show()
        }
    }

    fun beginRemoteLoggerProcess() {
        logBlockThreadsID.add(Thread.currentThread().id)
    }

    @Synchronized fun discardStackedLog() {
        // With both flags cleared, isActivate returns false until a new token is caught.
        isTemporaryAllowRemoteLogging = false
        setEnableRemoteLogging(false)
        logDeque.clear()
    }

    fun endRemoteLoggerProcess() {
        logBlockThreadsID.remove(Thread.currentThread().id)
    }

    fun isActivate(): Boolean {
        // The expiry is checked only when one of the two flags is set; with no expiry set, the
        // result is just that flag check.
        var active = isEnableRemoteLogging() || isTemporaryAllowRemoteLogging

        if (!active) return active

        expiredDate?.let {
            if (it.before(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)) {
                // Past the expiry, the queue is dropped and both flags are cleared, so later calls
                // return false at once.
                discardStackedLog()
                active = false
            }
        }

        return active
    }

    fun log(level: String, tag: String, msg: String, isSDKLog: Boolean) {
        // Calls made from inside the send loop return here, so sending a record never queues new
        // ones.
        if (isThreadLock()) return

        if (isActivate()) {
            pushStackedLog(makeRemoteLog(level, tag, msg, isSDKLog))
        }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        // The "action" extra holds the URI string to parse.
        val action: String = intent?.getStringExtra("action") ?: return

        // Unlike onResume, which only stores the token, this path shows the agreement dialog right
        // away.
        if (saveTokenFromURI(action)) {
            remoteLoggingValidation(activity)
            // The extra is removed so the same link is not handled again.
            intent.removeExtra("action")
        }
    }

    fun onResume(activity: Activity) {
        val action: String = activity.intent?.getStringExtra("action") ?: return

        if (saveTokenFromURI(action)) {
            activity.intent?.removeExtra("action")
        }
    }

    fun remoteLoggingValidation(activity: Activity) {
        // A non-blank token shows the dialog; otherwise queued records are dropped and logging is
        // disabled.
        token.takeUnless { it.isNullOrBlank() }?.also {
            showRemoteLogginAgreementAlert(activity)
        } ?: run {
            discardStackedLog()
            LoggerImpl.w("HiveRemoteLoggerV2's token is empty.")
        }
    }

    fun saveTokenFromURI(strUri: String): Boolean {
        val uri = Uri.parse(strUri)
        val host = uri.host
        val path = uri.path
        val params = uri.queryParameterNames

        if (host == "hive" && path == "/debug/remoteloging") {
            // Each query name maps to its value, and "token" is picked, so a query of token=abc
            // stores "abc". A missing parameter stores null, which later makes validation discard.
            token = params.associate {
                it to uri.getQueryParameter(it)
            }["token"]

            // Catching a token re-enables temporary queuing and resets the base time for the
            // expiry.
            isTemporaryAllowRemoteLogging = true
            tokenCatchTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
            return true
        }

        return false
    }

     fun verifyRemoteLogging(
         account: HiveLifecycle.HiveAccount,
         token: String,
         callback: (VerifyRemoteLogging) -> Unit) {
        val protocol = Protocol<VerifyRemoteLogging>()
        // With no DID on the account, the stored "authv4.did" property is used.
        val did = account.did ?: Property.INSTANCE.getValue("authv4.did")

        try {
            protocol.setParam(HiveKeys.KEY_appid, Configuration.appId ?: "")
            protocol.setParam(HiveKeys.KEY_token, token)
            protocol.setParam(HiveKeys.KEY_did, did)

            // The player id and the Authorization header are added only when both vid and access
            // token are present.
            if (account.vid != null && account.accessToken != null) {
                protocol.setParam(HiveKeys.KEY_player_id, account.vid)
                protocol.setHeader(HiveKeys.KEY_Authorization, account.accessToken!!)
            }

            protocol.setParam(HiveKeys.KEY_hive_certification_key, Configuration.hiveCertificationKey)
        } catch (e: Exception) {
            // After an exception here, the request is still sent with whatever parameters were
            // already set.
            LoggerImpl.w("[AuthV4Network] connect Exception: $e")
        }

        protocol.request { callback(it) }
    }

    init {
        val preference = HiveCoreInitProvider.initContext
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        // The stored launch counter is read and then written back plus one, so the first launch
        // gets 0 and the next gets 1.
        launchOrder = preference.getLong(kLaunchOrder_StoreKey, 0)

        with(preference.edit()) {
            putLong(kLaunchOrder_StoreKey, launchOrder + 1)
            apply()
        }

        // The polling thread starts once, when this object is first initialized.
        runLogProcess()
    }
}
