package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * 성인 인증 콜백 결과
 * API 호출 메시지에 성인 인증 페이지 종료 메시지 같이 처리한다
 */
class AdultConfirmResultListener(
    private val fApiName: String, 
    private val listener: Auth.AuthAdultConfirmListener?, 
    private val activity: Activity
) : Auth.AuthAdultConfirmListener {
    
    override fun onAuthAdultConfirm(result: ResultAPI) {
        // Auth V4 API callback 로그 출력
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // The caller's listener is told first; finishing the hosting activity afterwards also ends
        // the confirmation page.
        listener?.onAuthAdultConfirm(result)
        activity.finish()
    }
}
