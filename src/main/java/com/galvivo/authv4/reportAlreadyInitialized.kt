/*
 * Logs an error and, when a listener is given, reports a NOT_SUPPORTED result with code
 * AuthV4OnRunningV1.
 */
package com.galvivo.authv4

import android.util.Log

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal fun reportAlreadyInitialized(listener: AuthV4.AuthV4SetupListener?) {
    Log.e("Hive", "Auth is already initialized. Please use Auth class.")
    // Auto sign-in is false, and the ID and provider list are null.
    listener?.onAuthV4Setup(
        ResultAPI(
            ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4OnRunningV1,
            "Auth is already initialized." + " Please use Auth class."
        ), false, null, null
    )
}
