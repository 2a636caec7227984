/*
 * Bridges a permission-check callback into a suspended coroutine. When the callback fires, it
 * marks the check as done if a permission view was requested or is turned on in configuration. It
 * then records a funnel event and resumes the waiting continuation with true.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl
import kotlinx.coroutines.CancellableContinuation

internal class AuthV4CheckPermissionListener(
    private val cont: CancellableContinuation<Boolean>
) : CheckPermission.OnAuthCheckPermissionListener {
    override fun onAuthCheckPermissionListener() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4] onAuthCheckPermissionListener")
        if (PermissionImpl.hasCalledRequestPermissionViewData() || ConfigurationImpl.hivePermissionViewOn)
            CheckPermission.checked()
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PERMISSION_POPUP)
        // The isActive guard stops a cancelled or already completed wait from being resumed a
        // second time.
        if (cont.isActive) {
            cont.resumeWith(Result.success(true))
        }
    }
}
