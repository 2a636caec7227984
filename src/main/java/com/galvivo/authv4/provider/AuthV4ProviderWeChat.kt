/*
 * Drives WeChat OAuth sign-in for the auth provider layer. login sends a SendAuth request through
 * the OpenSDK, and the WeChat app answers through an activity intent that onActivityCreated or
 * onActivityNewIntent passes to the event handler. A successful auth code is then exchanged for an
 * access token on a background thread. The token holder, the profile holder and the pending login
 * and logout listeners are shared singleton state, so only one login and one logout can be pending
 * at a time. getProfile verifies or refreshes the token before fetching user info, then copies
 * nickname and avatar into the base provider fields.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.widget.Toast

import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Manages Weixin(WeChat) login, and information of the user who has logged in.
 */
internal object AuthV4ProviderWeChat : AuthV4ProviderAdapter(AuthV4.ProviderType.WECHAT) {
    private const val KEY_id = "@id"
    private const val KEY_secret = "@secret"

    /**
     * Read once on first access, and also copied into myProviderInfo.providerAppId as a side
     * effect. The app id is therefore set as soon as anything touches WECHAT_ID, including
     * isProvisionalKey during object initialization.
     */
    val WECHAT_ID: String by lazy { providerJsonObject.optString(KEY_id, "").also{ myProviderInfo.providerAppId = it } }
    /**
     * A non-blank secret from the core Configuration wins. Only when that value is blank or
     * whitespace does the provider JSON value under KEY_secret apply, defaulting to an empty
     * string.
     */
    private val WECHAT_SECRET: String by lazy {
        com.prilerex.hivecore.Configuration.wechatSecret.takeIf{ it.isNotBlank() } ?: providerJsonObject.optString(KEY_secret, "")
    }

    /**
     * Computed once when the object is initialized. It is false when the id or secret is blank or
     * the OpenSDK classes cannot be loaded, and login, getProfile and both intent hooks check it
     * before touching iwxApi.
     */
    private val isWeChatInitialized: Boolean = try{
        if(!isProvisionalKey()){
            throw (Exception("WeChat ID is empty."))
        }

        // Referencing the class makes a missing OpenSDK on the classpath surface here as a
        // caught error, so the flag becomes false instead of crashing later at the first API call.
        IWXAPI::class.java
        true
    }catch(e: Exception){
        LoggerImpl.w("WeChatImpl", e.toString())
        false
    }catch(e: NoClassDefFoundError){
        LoggerImpl.w("WeChatImpl", e.toString())
        false
    }

    /**
     * Built and registered with WECHAT_ID on first use. Every shown call site checks
     * isWeChatInitialized before reaching it, so it is only created once the SDK is known to be
     * loadable.
     */
    private val iwxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(Configuration.context, WECHAT_ID, false).also { iwxapi ->
            iwxapi.registerApp(WECHAT_ID)
        }
    }

    /**
     * Holds the caller of the login in flight. While it is non-null, further login calls are
     * rejected with IN_PROGRESS, so every completion path must clear it.
     */
    private var providerLoginListener: ProviderLoginListener? = null

    private var providerLogoutListener: ProviderLogoutListener? = null

    private val mWeChatAccessToken: WeChatAccessToken by lazy{
        WeChatAccessToken()
    }

    private val myInfo: UserInfo by lazy{
        UserInfo()
    }

    /**
     * Receives the result of exchanging the auth code. It runs on the token-exchange
     * HandlerThread, so delivery to the caller goes through toMainThread.
     */
    private val getAccessTokenListener: AccessTokenListener by lazy {
        object : AccessTokenListener{

            override fun onGetAccessToken(resultApi: ResultAPI) {
                if(providerLoginListener != null){
                    // On success the openid becomes the provider user id and the provider is
                    // marked logged in before the caller is notified.
                    if(resultApi.isSuccess){
                        myProviderInfo.providerUserId = mWeChatAccessToken.mOpenId ?: ""
                        myProviderInfo.providerAppId = WECHAT_ID

                        isLogIn = true

                        toMainThread(ResultAPI(), providerLoginListener!!)
                    }else{
                        toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, ""), providerLoginListener!!)
                    }

                    // Cleared after either outcome so that a new login can start.
                    setProviderLoginListener(null)
                }
            }

            /**
             * Left empty because refresh results are consumed by the listener that
             * UserInfo.getUserInfo supplies.
             */
            override fun onRefreshAccessToken(resultApi: ResultAPI) {

            }
        }
    }

    /**
     * Receives the response that handleIntent extracts from the intent the WeChat app returns to
     * the activity.
     */
    private val mIWXAPILoginHandler: IWXAPIEventHandler by lazy {
        object : IWXAPIEventHandler {

            override fun onReq(baseReq: BaseReq) {
            }

            override fun onResp(baseResp: BaseResp) {
                if (baseResp is SendAuth.Resp) {
                    val code = baseResp.code
                    val state = baseResp.state
                    when (baseResp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            // The state must echo the "login" value set in login(). Any other
                            // value is treated as a failed login rather than exchanged for a
                            // token.
                            if (state != null && state == "login") {
                                // The token exchange continues asynchronously, so the listener
                                // stays set here and is cleared later in getAccessTokenListener.
                                mWeChatAccessToken.getAccessToken(code!!, getAccessTokenListener)
                            }else{
                                if (providerLoginListener != null) {
                                    toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, "Response's state error"), providerLoginListener!!)
                                    setProviderLoginListener(null)
                                }
                            }
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            if (providerLoginListener != null) {
                                toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, "User Canceled"), providerLoginListener!!)
                                setProviderLoginListener(null)
                            }
                        }
                        else -> if (providerLoginListener != null) {
                            toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, "Error Code (" + baseResp.errCode + ")"), providerLoginListener!!)
                            setProviderLoginListener(null)
                        }
                    }
                } else {
                    // Responses of any type other than SendAuth.Resp fail the pending login as an
                    // unsupported request.
                    if(providerLoginListener != null) {
                        toMainThread(ResultAPI(ResultAPI.Code.AuthV4WechatNotSupportedRequest, "Response is Not a member of SendAuth."), providerLoginListener!!)
                        setProviderLoginListener(null)
                    }
                }
            }
        }
    }

    /**
     * Callbacks for the code exchange and the verify-or-refresh step. Each implementation here
     * uses only one of the two methods and leaves the other empty.
     */
    internal interface AccessTokenListener{
        fun onGetAccessToken(resultApi: ResultAPI)
        fun onRefreshAccessToken(resultApi: ResultAPI)
    }

    /**
     * Checks run in order: pending login, missing id or secret, then failed SDK initialization.
     * Each early return clears the listener except the first, which must leave the other caller's
     * pending listener in place.
     */
    override fun login(listener: ProviderLoginListener) {
        if(!setProviderLoginListener(listener)){
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4WechatInProgress, ""), listener)
            return
        }

        if (!isProvisionalKey()){
            val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist")
            toMainThread(resultApi, listener)
            setProviderLoginListener(null)
            return
        }

        if (!isWeChatInitialized) {
            toMainThread(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4WechatResponseError, "need WX initialize"), listener)
            setProviderLoginListener(null)
            return
        }

        // The "login" state is checked again in onResp to match the response to this request.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"

        // sendReq only hands the request to the WeChat app, and the real outcome arrives later
        // through onResp. A false return is diagnosed by checking installation first, then
        // comparing the app's supported API level against a fixed threshold.
        val sendReq = iwxApi.sendReq(req)
        if (!sendReq) {
            if (!iwxApi.isWXAppInstalled()) {
                toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4WechatNotSupportedRequest, "WX App is not installed"), listener)
            } else if (iwxApi.wxAppSupportAPI < 570425345) {
                toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4WechatNotSupportedRequest, "Request is not supported by this version of WX App"), listener)
            } else {
                toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4WechatResponseError, "not supported (Unknown reason)"), listener)
            }

            // Only the failure branch clears the listener. After a successful send it stays set
            // until onResp or the token callback finishes.
            setProviderLoginListener(null)
        }

        // With logging enabled, the sendReq outcome is also shown as a toast on the most recent
        // activity.
        if (Configuration.useLog) {
            Toast.makeText(HiveActivity.getRecentActivity(), "sendReq(req) result = $sendReq", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passes no listener, so the only effect is updating userName and userProfileImage once the
     * fetch succeeds.
     */
    override fun getProfile() {
        getProfile(null)
    }

    /**
     * Friends lists are never fetched: the listener always gets NOT_SUPPORTED with a null list,
     * posted to the main thread.
     */
    override fun getFriends(listener: ProviderFriendsListener){
        LoggerImpl.w(AuthV4.TAG, "[getFriends] WeChat is not supported provider.")

        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getFriends] WeChat is not supported provider."), null)
        }
    }

    /**
     * Uses the same precondition checks as login but has no pending-listener guard, so concurrent
     * calls each run their own token check and user info request.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        if (!isProvisionalKey()){
            mainThreadHandler.post {
                val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist")
                listener?.onProviderGetProfileListener(resultApi)
            }
            return
        }

        if (!isWeChatInitialized) {
            mainThreadHandler.post{
                listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4WechatResponseError, "need WX initialize"))
            }
            return
        }

        // getUserInfo first verifies the stored token and refreshes it if the server rejects it,
        // then fetches the profile. This callback runs on a background HandlerThread.
        myInfo.getUserInfo(mWeChatAccessToken, object : UserInfoListener{
            override fun onGetUserInfo(resultApi: ResultAPI) {
                // A failure is reported to the listener directly on that background thread, not
                // through mainThreadHandler.
                if (resultApi.isFailure){
                    if(listener != null)
                        listener.onProviderGetProfileListener(ResultAPI(ResultAPI.Code.AuthV4WechatResponseFailLogin, ""))
                    return
                }

                // Missing fields become empty strings before the base class's getProfile reports
                // to the listener.
                userProfileImage = myInfo.mHeadimgurl ?: ""
                userName         = myInfo.mNickname ?:  ""

                super@AuthV4ProviderWeChat.getProfile(listener)
            }
        })
    }

    /**
     * The getter returns the current WeChat access token, or an empty string when there is none.
     * The setter writes only the base property, which this getter never reads.
     */
    override var userToken: String?
        get() = mWeChatAccessToken.mAccessToken ?: ""
        set(value) { super.userToken = value }

    /**
     * Both the app id and the secret must be non-blank. isWeChatInitialized calls this during
     * object initialization, which forces both lazy values.
     */
    override fun isProvisionalKey(): Boolean {
        return WECHAT_ID.isNotBlank() && WECHAT_SECRET.isNotBlank()
    }

    /**
     * Logout only clears local state by resetting the provider ids and all token fields. No WeChat
     * server call is made, and the listener is notified on the main thread.
     */
    override fun logout(listener: ProviderLogoutListener) {
        if(!setProviderLogoutListener(listener)){
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4WechatInProgress, ""), listener)
            return
        }

        LoggerImpl.w(AuthV4.TAG, "[Logout] WeChat is not supported provider.")

        myProviderInfo.providerUserId = ""
        myProviderInfo.providerAppId = null
        mWeChatAccessToken.resetAllMembers()
        // providerLogoutListener is the listener registered just above.
        toMainThread(ResultAPI(), providerLogoutListener)

        setProviderLogoutListener(null)
    }

    /**
     * The remove-provider flag is ignored, so both overloads behave the same.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }


    /**
     * Call this from the activity that receives WeChat's callback intent, so that the pending
     * response reaches mIWXAPILoginHandler. handleIntent's boolean result is only logged.
     */
    fun onActivityCreated(activity: Activity){
        LoggerImpl.i("WeChat", "WeChatImpl : onActivityCreated")
        if(!isWeChatInitialized)
            return

        LoggerImpl.i("WeChat", "iwxApi.handleIntent : ${iwxApi.handleIntent(activity.intent, mIWXAPILoginHandler)}")
    }

    /**
     * Does the same as onActivityCreated for intents delivered to an activity that is already
     * running.
     */
    fun onActivityNewIntent(intent: Intent){
        LoggerImpl.i("WeChat", "WeChatImpl : onActivityNewIntent")
        if(!isWeChatInitialized)
            return

        LoggerImpl.i("WeChat", "iwxApi.handleIntent : ${iwxApi.handleIntent(intent, mIWXAPILoginHandler)}")
    }

    /**
     * Returns false only when a listener is being set while another is pending. Passing null
     * always succeeds and frees the slot.
     */
    private fun setProviderLoginListener(listener: ProviderLoginListener?): Boolean{
        if(listener != null && providerLoginListener != null){
            return false
        }

        providerLoginListener = listener

        return true
    }

    private fun setProviderLogoutListener(listener: ProviderLogoutListener?): Boolean{
        if(listener != null && providerLogoutListener != null){
            return false
        }

        providerLogoutListener = listener

        return true
    }

    /**
     * Holds the token state returned by the OAuth endpoints. updateMembers replaces all fields
     * together, and they are reset on logout or on a parse failure.
     */
    private class WeChatAccessToken : DataModel(){
        var mAccessToken: String? = null
        var mExpiresIn = 0
        var mRefreshToken: String? = null
        var mOpenId: String? = null
        var mScope: String? = null
        var mUnionId: String? = null
        var mValidity = false

        /**
         * Runs the code exchange on a fresh HandlerThread that quits itself after the callback, so
         * the listener is always invoked off the main thread.
         */
        fun getAccessToken(code: String, listener: AccessTokenListener) {
            val thread = HandlerThread("WeChatGetAccessToken")
            thread.start()

            val handler = Handler(thread.looper)
            handler.post {
                val request = Request("https://api.weixin.qq.com/sns/oauth2/access_token", Request.MethodType.GET, contentType = Request.ContentType.URL_ENCODING)
                request.addUrlParam("appid", WECHAT_ID)
                request.addUrlParam("secret", WECHAT_SECRET)
                request.addUrlParam("code", code)
                request.addUrlParam("grant_type", "authorization_code")

                val response = Network.sync(request)

                var resultApi: ResultAPI? = null
                // A network error, an empty body, malformed JSON or a missing required field all
                // fall through to the same UNKNOWN failure result.
                if (response.isSuccess && response.content != null) {
                    try {
                        if (updateMembers(JSONObject(response.content!!.toString(Charsets.UTF_8)))){
                            resultApi = ResultAPI()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                listener.onGetAccessToken(resultApi ?: ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, ""))

                thread.quit()
            }
        }

        /**
         * The check and any refresh run synchronously on one new HandlerThread. When the server
         * accepts the current token, the listener gets success without a refresh.
         */
        fun refreshAccessTokenIfRequired(listener: AccessTokenListener) {
            val thread = HandlerThread("WeChatRefreshAccessTokenIfRequired")
            thread.start()

            val handler = Handler(thread.looper)
            handler.post {
                if (!verifyAccessToken()) {
                    refreshAccessToken(listener)
                } else {
                    listener.onRefreshAccessToken(ResultAPI(ResultAPI.Code.Success, "You don't need to update access_token"))
                }

                thread.quit()
            }
        }

        fun resetAllMembers() {
            mAccessToken = null
            mExpiresIn = 0
            mRefreshToken = null
            mOpenId = null
            mScope = null
            mUnionId = null
            mValidity = false
        }

        /**
         * Resets first so a partial parse cannot leave old and new values mixed. access_token,
         * expires_in, refresh_token, openid and scope are required, and a missing one throws and
         * resets again. unionid is optional and becomes an empty string when absent.
         */
        fun updateMembers(jsonObject: JSONObject): Boolean {
            resetAllMembers()

            try {
                mAccessToken = jsonObject.getString("access_token")
                mExpiresIn = jsonObject.getInt("expires_in")
                mRefreshToken = jsonObject.getString("refresh_token")
                mOpenId = jsonObject.getString("openid")
                mScope = jsonObject.getString("scope")
                mUnionId = jsonObject.optString("unionid")

                return true
            } catch (e: JSONException) {
                e.printStackTrace()

                resetAllMembers()
            }

            return false
        }

        /**
         * Runs on the caller's thread and is only called from the HandlerThread in
         * refreshAccessTokenIfRequired. On success it replaces every token field with the
         * refreshed values, and without a stored refresh token it sends an empty one.
         */
        private fun refreshAccessToken(listener: AccessTokenListener) {
            val request = Request("https://api.weixin.qq.com/sns/oauth2/refresh_token", Request.MethodType.GET, contentType = Request.ContentType.URL_ENCODING)
            request.addUrlParam("appid", WECHAT_ID)
            request.addUrlParam("grant_type", "refresh_token")
            request.addUrlParam("refresh_token", mRefreshToken ?: "")

            val response = Network.sync(request)

            var resultApi: ResultAPI? = null
            if (response.isSuccess && response.content != null) {
                try {
                    if (updateMembers(JSONObject(response.content!!.toString(Charsets.UTF_8)))){
                        resultApi = ResultAPI()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            listener.onRefreshAccessToken(resultApi ?: ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailUserInfo, ""))
        }

        /**
         * Returns true only when the body parses with errcode 0 and errmsg exactly "ok". A network
         * failure, a missing field, or errcode 0 with any other message returns false and triggers
         * a refresh.
         */
        private fun verifyAccessToken(): Boolean {
            val request = Request("https://api.weixin.qq.com/sns/auth", Request.MethodType.GET, contentType = Request.ContentType.URL_ENCODING)
            request.addUrlParam("access_token", mAccessToken ?: "")
            request.addUrlParam("openid", mOpenId ?: "")

            val response = Network.sync(request)

            if (response.isSuccess && response.content != null) {
                try {
                    val jsonObject = JSONObject((response.content!!).toString(Charsets.UTF_8))
                    val errcode = jsonObject.getInt("errcode")
                    val errmsg = jsonObject.getString("errmsg")

                    return (errcode == 0 && errmsg != null && errmsg == "ok")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return false
        }
    }

    /**
     * Holds profile fields from the userinfo endpoint. Only mNickname and mHeadimgurl are read
     * outside this class.
     */
    private class UserInfo : DataModel(){
        var mOpenID: String? = null
        internal var mNickname: String? = null
        internal var mSex = 0
        internal var mProvince: String? = null
        internal var mCity: String? = null
        internal var mCountry: String? = null
        internal var mHeadimgurl: String? = null
        internal var mPrivileges: JSONArray? = null
        var mUnionID: String? = null

        /**
         * Chains two background threads. refreshAccessTokenIfRequired's thread does the check or
         * refresh, and on success a second HandlerThread fetches the profile using the possibly
         * refreshed token. Either failure reports AuthV4WechatResponseFailUserInfo.
         */
        fun getUserInfo(accessToken: WeChatAccessToken, listener: UserInfoListener) {
            accessToken.refreshAccessTokenIfRequired(object : AccessTokenListener{
                override fun onRefreshAccessToken(resultApi: ResultAPI) {
                    if (resultApi.isSuccess){
                        val thread = HandlerThread("WeChatGetUserInfo")
                        thread.start()

                        val handler = Handler(thread.looper)
                        handler.post {
                            val request = Request("https://api.weixin.qq.com/sns/userinfo", Request.MethodType.GET, contentType = Request.ContentType.URL_ENCODING)
                            request.addUrlParam("access_token", accessToken.mAccessToken ?: "")
                            request.addUrlParam("openid", accessToken.mOpenId ?: "")

                            val response = Network.sync(request)

                            var resultApi: ResultAPI? = null
                            if (response.isSuccess && response.content != null) {
                                try {
                                    if (updateUserInfo(JSONObject(response.content!!.toString(Charsets.UTF_8)))){
                                        resultApi = ResultAPI()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            listener.onGetUserInfo(resultApi ?: ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailUserInfo, ""))

                            thread.quit()
                        }
                    }else{
                        listener.onGetUserInfo(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailUserInfo, ""))
                    }
                }

                override fun onGetAccessToken(resultApi: ResultAPI) {

                }
            })
        }

        private fun resetAllMembers() {
            mOpenID = null
            mNickname = null
            mSex = 0
            mProvince = null
            mCity = null
            mCountry = null
            mHeadimgurl = null
            mPrivileges = null
            mUnionID = null
        }

        /**
         * Unlike the token parse, every field is required, including unionid and the privilege
         * array. Any missing key clears all fields and returns false, which makes getProfile fail.
         */
        fun updateUserInfo(jsonObject: JSONObject): Boolean {
            try {
                resetAllMembers()

                mOpenID = jsonObject.getString("openid")
                mNickname = jsonObject.getString("nickname")
                mSex = jsonObject.getInt("sex")
                mProvince = jsonObject.getString("province")
                mCity = jsonObject.getString("city")
                mCountry = jsonObject.getString("country")
                mHeadimgurl = jsonObject.getString("headimgurl")
                mPrivileges = jsonObject.getJSONArray("privilege")
                mUnionID = jsonObject.getString("unionid")

                return true
            } catch (e: JSONException) {
                e.printStackTrace()

                resetAllMembers()
            }

            return false
        }
    }

    /**
     * The single callback for getUserInfo, which is invoked on a background thread.
     */
    internal interface UserInfoListener{
        fun onGetUserInfo(resultApi: ResultAPI)
    }
}
