/*
 * verifier works on a new thread. It checks the stored did and app version, requests download if
 * needed and stores the answer, then starts a session and calls onFinish on that same thread. The
 * session's start time lives only in memory in sessionStart, where 0 means none is running. The
 * collected sessions and the server's limits are stored in Property as strings. onActivityStarted
 * and onActivityStoped bracket the foreground time, and the stop side appends the session and may
 * send session_log.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import org.json.JSONArray
import org.json.JSONObject

/**
 * Device registration and session log of auth v1. verifier sends the download request when the
 * device has no did yet or the app version changed since the last one, keeps the did and the
 * session limits it answers, then goes on. Sessions (start and stop times) are collected while the
 * app is in the foreground and sent with session_log once the server's limit of sessions is
 * reached.
 */
internal object AuthVerifier {
    /**
     * Epoch milliseconds of the running session's start, or 0 when none is running; it is kept
     * only in memory and never written to Property.
     */
    private var sessionStart = 0L

    fun verifier(onFinish: () -> Unit) {
        Thread {
            val did = Property.INSTANCE.getValue(AuthKeys.DID)
            val version = Android.appVersion
            // For example, an app update from 1.0 to 1.1 triggers a new download even though a did
            // is already stored.
            if (did.isNullOrBlank() || Property.INSTANCE.getValue(AuthKeys.DOWNLOAD_CHECK_APP_VERSION) != version) {
                val download = AuthNetwork.ActiveUser.download().request()
                // On failure nothing is stored, not even the version, so the next verifier call
                // requests again.
                if (download.response.isSuccess) {
                    // A blank did in a successful answer leaves the stored one in place.
                    if (download.response.did.isNotBlank()) {
                        Property.INSTANCE.setValue(AuthKeys.DID, download.response.did)
                    }
                    Property.INSTANCE.setValue(AuthKeys.DOWNLOAD_CHECK_APP_VERSION, version)
                    Property.INSTANCE.setValue(AuthKeys.SESSION_LIMIT_NUM, download.response.session_max_num.toString())
                    Property.INSTANCE.setValue(AuthKeys.SESSION_LIMIT_TIME, download.response.session_max_time.toString())
                    Property.INSTANCE.writeProperties()
                } else {
                    LoggerImpl.w(Auth.TAG, "[AuthVerifier] download failed : ${download.response.result}")
                }
            }
            // Runs whether or not the download succeeded; onFinish then runs on this worker
            // thread, not the main thread.
            startSession(false)
            onFinish()
        }.start()
    }

    /**
     * Starts counting a session from now, unless one is already running.
     */
    fun startSession(isV4: Boolean) {
        LoggerImpl.d(Auth.TAG, "[AuthVerifier] startSession (v4: $isV4)")
        // A second start while a session is running keeps the earlier start time.
        if (sessionStart == 0L) sessionStart = System.currentTimeMillis()
    }

    fun onActivityStarted() {
        // A session is counted only once the device is registered.
        if (!Property.INSTANCE.getValue(AuthKeys.DID).isNullOrBlank()) startSession(false)
    }

    fun onActivityStoped() {
        // A stop without a matching start records nothing.
        if (sessionStart == 0L) return
        val now = System.currentTimeMillis()
        val sessions = try {
            // A stored value that isn't valid JSON is replaced by a fresh list, and the unreadable
            // sessions are dropped.
            JSONArray(Property.INSTANCE.getValue(AuthKeys.SESSION_DATA, "[]"))
        } catch (e: Exception) {
            JSONArray()
        }
        // Times are kept in whole seconds, e.g. a start at 61500 ms is stored as 61.
        sessions.put(JSONObject().put("start", sessionStart / 1000).put("end", now / 1000))
        // Cleared before the list is written, so a second stop without a new start adds nothing.
        sessionStart = 0L
        Property.INSTANCE.setValue(AuthKeys.SESSION_DATA, sessions.toString())
        Property.INSTANCE.setValue(AuthKeys.SESSION_LAST_STOP_TIME, (now / 1000).toString())
        Property.INSTANCE.writeProperties()

        // A missing or non-numeric limit counts as 1, so every stop then sends the log.
        val limit = Property.INSTANCE.getValue(AuthKeys.SESSION_LIMIT_NUM, "1").toIntOrNull() ?: 1
        // With a limit of 3, the third collected session triggers the request. While requests
        // fail, the list keeps growing and each later stop tries again.
        if (sessions.length() >= limit) {
            AuthNetwork.ActiveUser.sessionLog().request { sessionLog ->
                if (sessionLog.response.isSuccess) {
                    // Only a successful send empties the list and takes the server's new session
                    // limit.
                    Property.INSTANCE.setValue(AuthKeys.SESSION_DATA, "[]")
                    Property.INSTANCE.setValue(AuthKeys.SESSION_LAST_SEND_TIME, (System.currentTimeMillis() / 1000).toString())
                    Property.INSTANCE.setValue(AuthKeys.SESSION_LIMIT_NUM, sessionLog.response.session_max_num.toString())
                    Property.INSTANCE.writeProperties()
                }
            }
        }
    }
}
