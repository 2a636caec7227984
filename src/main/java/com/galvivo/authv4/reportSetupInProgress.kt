/*
 * Logs an error and, when a listener is given, answers it with an IN_PROGRESS result.
 */
package com.galvivo.authv4

import android.util.Log

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal fun reportSetupInProgress(listener: AuthV4.AuthV4SetupListener?) {
    Log.e("Hive", "AuthV4 Setup is already in progress!")

    // No ID or provider list comes with this result.
    listener?.onAuthV4Setup(
        ResultAPI(
            ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress,
            "AuthV4 Setup is already in progress!"
        ), false, null, null
    )
}
