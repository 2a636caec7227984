/*
 * Finishes showProfile once the profile fetch returns. The fetch result and the profile list are
 * only logged or ignored, and the caller always receives a success result carrying logMsg.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

class ProfileGetListener(private val logMsg : String, private val apiName : String, private val listener: AuthV4.AuthV4ShowProfileListener) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(
        result: ResultAPI,
        profileInfoList: ArrayList<AuthV4.ProfileInfo>?
    ) {
        LoggerImpl.d(AuthV4.TAG, "[showProfile] getProfile me: $result")
        val apiResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg)
        // Posted through mainLooperHandler, so the callback log and listener run on that handler's
        // thread after this method returns.
        AuthV4Impl.mainLooperHandler.post{
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, apiResult.toString())
            listener.onAuthV4ShowProfile(apiResult)
        }
    }
}
