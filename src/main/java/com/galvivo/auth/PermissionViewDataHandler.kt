/*
 * Wraps a permission-view-data listener so that skip and in-progress codes, including their AuthV4
 * variants, reach the caller as success results with one code each. It then logs the callback
 * under the given API name before forwarding it.
 */
package com.galvivo.auth

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 *  requestPermissionViewData 응답 이후 액션을 처리하는 핸들러.
 *  콜백 ResultAPI 가 skip / inprogress 가 있는 경우, 재정의 한다.
 *
 */
class PermissionViewDataHandler(private val fApiName: String,
                                private val listener: Permission.PermissionViewDataListener)
    : Permission.PermissionViewDataListener {
    override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) {
        var newResult = result
        when (result.code) {
            // Both skip codes become SUCCESS with AuthSkipPermissionView, and any other code
            // passes through unchanged.
            ResultAPI.Code.AuthSkipPermissionView, ResultAPI.Code.AuthV4SkipPermissionView ->
                newResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthSkipPermissionView)

            ResultAPI.Code.AuthInProgressRequestPermissionViewData,
            ResultAPI.Code.AuthV4InProgress ->
                newResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthInProgressRequestPermissionViewData)

            else -> {}
        }

        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$newResult${data?.toString()
                ?: ""}")
        listener.onPermissionViewData(newResult, data)
    }
}
