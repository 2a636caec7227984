/*
 * Maps the Facebook SDK wrapper onto the provider interface. Login fetches the user's own profile,
 * stores its uid as the provider user id and caches the profile for later getProfile calls. The
 * login flag and the token are re-read from the SocialFacebookImpl session on every access, so the
 * cached profile and providerUserId are the only state this object really holds. Facebook error
 * codes are translated into AuthV4 codes before results are delivered on the main thread.
 */
package com.galvivo.authv4.provider

import android.text.TextUtils
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialFacebookImpl

internal object AuthV4ProviderFacebook : AuthV4ProviderAdapter(AuthV4.ProviderType.FACEBOOK) {
    private var profileFacebook: SocialFacebook.ProfileFacebook? = null

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Login")
        SocialFacebookImpl.getInstance().getMyProfile { resultAPI, facebook ->
            var resultApi = resultAPI
            LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Login$resultApi")
            if (resultApi.isSuccess && facebook != null) {
                // Only a response with exactly one profile fills in the user id and the cached
                // profile. A list of zero or two profiles leaves both untouched.
                if (facebook.isNotEmpty() && facebook.size == 1) {
                    myProviderInfo.providerUserId = facebook[0].uid
                    isLogIn = true
                    profileFacebook = facebook[0]
                }
                //user id 없어도 패스하지 않도록 처리
                if (TextUtils.isEmpty(myProviderInfo.providerUserId)) {
                    // An SDK success is turned into RESPONSE_FAIL whenever no user id is stored,
                    // so a caller is never told a login succeeded without an id.
                    resultApi = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthV4FacebookInvalidResponseData, "facebook profile uid is empty."
                    )
                }
            } else {
                //세부 오류 처리
                when (resultApi.code) {
                    // Cancel and response-failure codes are rewritten into AuthV4 Facebook codes,
                    // and the response-failure case keeps the SDK's message. Any other failure
                    // code is passed on unchanged.
                    ResultAPI.Code.SocialFacebookCancelGetProfile -> resultApi = ResultAPI(
                        ResultAPI.CANCELED,
                        ResultAPI.Code.AuthV4FacebookCancel, "Login is canceled!"
                    )
                    ResultAPI.Code.SocialFacebookResponseFailGetProfile -> resultApi = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthV4FacebookResponseError, resultApi.getMessage()
                    )
                    else -> {}
                }
            }

            LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] providerInfo: $myProviderInfo")
            toMainThread(resultApi, listener)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Logout")
        SocialFacebookImpl.getInstance().disconnect()
        myProviderInfo.providerUserId = ""
        isLogIn = false
        toMainThread(ResultAPI(), listener)
    }

    override var userToken: String? = null
        // The cached token is always refreshed from the Facebook session, so a value set through
        // the setter is overwritten on read.
        get() {
            field = SocialFacebookImpl.getInstance().accessToken
            return field
        }

    override var isLogIn: Boolean = false
        // Same for the login flag: the Facebook connection state wins over the setter.
        get() {
            field = SocialFacebookImpl.getInstance().isConnected
            return field
        }

    /**
     * When the flag is true, only the Facebook session is disconnected. Otherwise the full logout
     * runs, which also clears the user id and reports to the listener.
     */
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        if (bRemoveProviderAlso) {
            SocialFacebookImpl.getInstance().disconnect()
        } else {
            logout(listener)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider " + idpType + "] getProfile.")
        // Both values come from the profile cached at login, so they are set to null if no
        // single-profile login has succeeded yet. The adapter's getProfile then takes over with
        // the same listener.
        userProfileImage = profileFacebook?.profileImageUrl
        userName = profileFacebook?.username
        super.getProfile(listener)
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] getFriends")
        SocialFacebookImpl.getInstance().getFriends { resultAPI, facebookList ->
            var r = resultAPI
            // This stays null on failure. On success it is a list, which is empty when the user
            // has no friends.
            var friendList: ArrayList<String>? = null
            if (r.isSuccess) {
                friendList = ArrayList()
                if (facebookList != null && facebookList.isNotEmpty() && facebookList.size > 0) {
                    for (i in facebookList.indices) {
                        // For example, two friends with uids a and b give the list [a, b] and a
                        // plain default ResultAPI.
                        friendList.add(facebookList.get(i).uid)
                    }
                    r = ResultAPI()
                } else {
                    LoggerImpl.w(AuthV4.TAG, "[Provider Facebook] getFriends Friend : 0.")
                    // Having no friends still counts as SUCCESS, only with an explanatory message
                    // and an empty list.
                    r = ResultAPI(
                        ResultAPI.SUCCESS,
                        ResultAPI.Code.Success, "[Provider Facebook] getFriends Friend : 0."
                    )
                }
            } else {
                LoggerImpl.w(AuthV4.TAG, "[Provider Facebook] getFriends Fail.")
                // Every SDK failure is reported under one Facebook friends code, so the SDK's own
                // code and message are dropped.
                r = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4FacebookResponseFailGetFriends, "[Provider Facebook] getFriends Fail."
                )
            }

            // The listener is called on the main thread, whichever thread the SDK callback ran on.
            mainThreadHandler.post { listener.onProviderFriendsListener(r, friendList) }
        }
    }

    override fun isProvisionalKey(): Boolean {
        return true
    }
}
