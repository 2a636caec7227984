package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * 권한 고지 데이터 결과 코드를 AuthV4 코드로 바꿔 전달하는 리스너
 *
 * @property fApiName String
 * @property listener PermissionViewDataListener
 */
class PermissionViewDataCallback(
    private val fApiName: String,
    private val listener: Permission.PermissionViewDataListener,
) : Permission.PermissionViewDataListener {
    /**
     * 권한 고지 데이터 결과 처리
     *
     * @param result ResultAPI
     * @param data PermissionViewData?
     */
    override fun onPermissionViewData(
        result: ResultAPI,
        data: Permission.PermissionViewData?,
    ) {
        // Old and new codes both map to the AuthV4 code, and skip or in-progress is reported as a
        // success.
        val resultApi =
            when (result.code) {
                ResultAPI.Code.AuthSkipPermissionView,
                ResultAPI.Code.AuthV4SkipPermissionView,
                -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4SkipPermissionView)

                ResultAPI.Code.AuthInProgressRequestPermissionViewData,
                ResultAPI.Code.AuthV4InProgress,
                -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4InProgress)

                else -> result
            }

        // An absent data object adds nothing to the log text.
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi${data ?: ""}")
        // The listener receives the remapped result along with the original data.
        listener.onPermissionViewData(resultApi, data)
    }
}
