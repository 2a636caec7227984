/*
 * Facade that forwards runtime-permission requests and share requests to PlatformHelperImpl,
 * writing a called log entry before each call and a return log entry after it. Results come back
 * only through the two listener interfaces.
 */
package com.galvivo

import android.annotation.TargetApi
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.platformhelper.PlatformShare

object PlatformHelper {

    val TAG = PlatformHelper::class.java.simpleName

    interface PlatformHelperListener {
        /**
         * isSuccess is nullable, so a share can end with no definite outcome.
         */
        fun onShare(isSuccess: Boolean?)
    }
    interface RequestUserPermissionsListener {
        /**
         * Splits the requested permission names into granted and denied lists alongside the
         * overall result.
         */
        fun onRequestUserPermissions(
            result: ResultAPI,
            granted: List<String>,
            denied: List<String>
        )
    }

    /**
     * TargetApi only silences lint for API 23 calls and adds no runtime version check.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    fun requestUserPermissions(requests: List<String>, listener: RequestUserPermissionsListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.requestUserPermissions(requests, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun share(platformShare: PlatformShare, listener: PlatformHelperListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.share(platformShare, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
