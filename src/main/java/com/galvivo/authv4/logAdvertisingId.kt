/*
 * Builds a debug block with the advertising ID and runs remote logging validation for the most
 * recent activity. It then turns on storage permission requests when the SDWRITE setting is true,
 * and logs the setup call together with its listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import com.galvivo.permission.CheckPermission

internal fun logAdvertisingId(setupListener: AuthV4.AuthV4SetupListener?) {
    val advertisingId = Android.advertisingId

    var logMessage = "\n"

    logMessage += "=== Advertising ID in setup ===\n"
    // A null ID logs a fixed fallback sentence instead of the text null.
    logMessage += if (advertisingId != null) {
        "$advertisingId"
    } else {
        "It could not obtained Advertising Id from com.galvivo.base.Android.advertisingId"
    }
    logMessage += "\n=== Advertising ID ===\n\n"

    LoggerImpl.d(logMessage)
    RemoteLoggerV2.remoteLoggingValidation(HiveActivity.getRecentActivity())

    // SDWRITE 설정값을 여기서 체크한다.
    val useSDWrite = Configuration.permissions[Configuration.HIVEPermissionType.SDWRITE] as? Boolean
    // The safe cast gives null for a missing or non-Boolean entry, which skips the call.
    if (useSDWrite != null && useSDWrite) {
        CheckPermission.setEnableRequestStoragePermission()
    }

    LoggerImpl.i(AuthV4.TAG, String.format("[API_CALL] ===  %s ===\nlistener = %s", "AuthV4.setup()", setupListener))
}
