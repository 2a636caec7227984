/*
 * Connects and disconnects the QQ social service through the AuthV4 QQ provider and reports every
 * outcome through a SocialQQListener. connect looks up the provider, then launches a UI activity
 * from the most recent activity. That activity's onCreate runs the provider login, and its
 * onActivityResult forwards results to the provider. On login completion, a token JSON or null is
 * reported and the activity is finished. disconnect calls the provider's logout and passes the
 * result on with no data. isConnected reads login state from the AuthV4ProviderQQ type itself, not
 * from an adapter instance.
 */
package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderQQ
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

internal object SocialQQImpl {
    internal val LOG_TAG = "[SocialQQImpl]"
    const val SERVICE_NAME = "qq"

    internal interface SocialQQListener{
        fun onComplete(result : ResultAPI, responseJsonData : JSONObject?)
    }

    fun connect(listener : SocialQQListener){
        LoggerImpl.d(LOG_TAG, "connect")
        try {
            val provider = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.QQ)
            // The lambda is invoked immediately when the lookup is null or not an
            // AuthV4ProviderQQ: it reports INVALID_PARAM and yields null, so the trailing ?:
            // return leaves connect.
            val qq = provider as? AuthV4ProviderQQ ?: {
                LoggerImpl.d(LOG_TAG, "connect, provider is null")
                listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, ""), null)
                null
            }() ?: return

            // 팝업창 띄우기 코드
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                // Passes every requestCode, resultCode and Intent received by the hosting activity
                // to the QQ provider unchanged.
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    super.onActivityResult(activity, requestCode, resultCode, data)
                    // 로그인 결과를 QQ provider로 전달
                    qq.onResult(requestCode, resultCode, data)
                }

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    // 실질적 로그인
                    val provider = qq
                    // The callback reports in both branches and then finishes the hosting
                    // activity, so this UI activity lives only for one login attempt.
                    provider.login(activity, object : AuthV4ProviderAdapter.ProviderLoginListener {
                        override fun onProviderLoginListener(result: ResultAPI) {
                            if (result.isSuccess) {
                                LoggerImpl.d(LOG_TAG, "connect, login onProviderLoginListener success")
                                val data = JSONObject()
                                try {
                                    data.put("type", "social/request_user_token")
                                    data.put("service", SERVICE_NAME)
                                    // Holds the boolean isSuccess, which is always true in this
                                    // branch.
                                    data.put("error_code", result.isSuccess)
                                    data.put("token", provider.userToken)
                                    data.put("openId", provider.userId)
                                }
                                catch (e : Exception ){
                                    e.printStackTrace()
                                }
                                listener.onComplete(result, data)
                            }else{
                                LoggerImpl.d(LOG_TAG, "connect, login onProviderLoginListener fail")
                                listener.onComplete(result, null)
                            }
                            activity.finish()
                        }
                    })
                }

                override fun onDestroy(activity: Activity) {
                    super.onDestroy(activity)
                }
            })
        }
        catch (e : Exception ){
            LoggerImpl.d(LOG_TAG, "connect, Exception")
            e.printStackTrace()
        }
    }

    fun disconnect(listener : SocialQQListener) {
        LoggerImpl.d(LOG_TAG, "disconnect")

        // A null provider reports INVALID_PARAM and returns before logout; no cast is needed here
        // because only logout on the adapter is used.
        val provider = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.QQ)?: let{
            LoggerImpl.d(LOG_TAG, "connect, provider is null")
            listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, ""), null)
            return
        }

        // 실질적 로그아웃
        provider.logout(object : AuthV4ProviderAdapter.ProviderLogoutListener {
            override fun onProviderLogoutListener(result : ResultAPI){
                if(result.isSuccess) {
                    LoggerImpl.d(LOG_TAG, "connect, login onProviderLogoutListener success")
                    listener.onComplete(result, null)
                }else{
                    LoggerImpl.d(LOG_TAG, "connect, login onProviderLogoutListener logout")
                    listener.onComplete(result, null)
                }
            }
        })
    }

    fun isConnected() : Boolean {
        // True only when the login flag is set and a user token exists; a login flag with a null
        // token still counts as disconnected.
        val isConnected = (AuthV4ProviderQQ.isLogIn && AuthV4ProviderQQ.userToken != null)
        LoggerImpl.d(LOG_TAG, "isConnected, $isConnected")
        return isConnected
    }
}
