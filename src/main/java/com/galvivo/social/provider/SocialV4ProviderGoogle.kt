/*
 * Adapts the Google social implementation to the SocialV4 provider interface. Connection, profile
 * and authorization calls go to SocialGoogleImpl.getInstance(), and the results come back
 * converted into SocialV4 profile objects and non-null strings. The handle…Scheme methods answer
 * web-scheme requests: each builds a JSONObject holding the service name and request type, fills
 * in the request-specific fields, and passes it to the SocialSchemeListener. Logout disconnects
 * only when isConnected() reports true.
 */
package com.galvivo.social.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialGoogle
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialGoogleImpl

import org.json.JSONArray
import org.json.JSONObject

/**
 * The type Social mode Google.
 */
object SocialV4ProviderGoogle : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE) {

    /**
     * Registration runs in the object's initializer, so providerMap only holds this provider once
     * something has referenced SocialV4ProviderGoogle.
     */
    init {
        providerMap[providerType] = this
    }

    /**
     * This value fills the "service" field of every scheme response built below.
     */
    override val serviceName: String
        get() = "googleplus"

    override fun disconnect() {
        SocialGoogleImpl.getInstance().disconnect()
    }

    /**
     * Returns the Int from SocialGoogleImpl.getFriends directly, and the listener is answered
     * later from its callback. Each ProfileGoogle is copied field by field into a new
     * SocialV4GoogleProfile, so a null profile list reaches the listener as an empty list, never
     * null.
     */
    override fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        return SocialGoogleImpl.getInstance().getFriends(object : SocialGoogleImpl.SocialProfileGoogleListener {
            override fun onProfile(result: ResultAPI, profile: ArrayList<SocialGoogle.ProfileGoogle>?) {
                val list = ArrayList<SocialV4GoogleProfile>()
                profile?.forEach {
                    val socialProfile = SocialV4GoogleProfile()
                    socialProfile.userId = it.userId
                    socialProfile.email = it.email
                    socialProfile.displayName = it.displayName
                    socialProfile.profileImageUrl = it.profileImageUrl
                    list.add(socialProfile)
                }
                // The result is forwarded unchanged, even on failure, together with the possibly
                // empty list.
                listener.onProfile(result, list)
            }
        })
    }

    /**
     * Uses the same field-by-field conversion as getGoogleFriends, but the source is getMyProfile.
     */
    override fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        return SocialGoogleImpl.getInstance().getMyProfile(object : SocialGoogleImpl.SocialProfileGoogleListener {
            override fun onProfile(result: ResultAPI, profile: ArrayList<SocialGoogle.ProfileGoogle>?) {
                val list = ArrayList<SocialV4GoogleProfile>()
                profile?.forEach {
                    val socialProfile = SocialV4GoogleProfile()
                    socialProfile.userId = it.userId
                    socialProfile.email = it.email
                    socialProfile.displayName = it.displayName
                    socialProfile.profileImageUrl = it.profileImageUrl
                    list.add(socialProfile)
                }
                listener.onProfile(result, list)
            }
        })
    }

    /**
     * Read from SocialGoogleImpl on every access and never cached here.
     */
    override val playerName: String
        get() = SocialGoogleImpl.getInstance().getPlayerName()

    /**
     * error_code is always HUB_E_SUCCESS, and the authorization state goes into is_authorized as 1
     * or 0. If a put throws, the exception is logged and the partly filled object is still
     * delivered.
     */
    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        val json = JSONObject().apply {
            try {
                put("service", serviceName)
                put("type", "social/is_authorized")
                put("error_code", HUB_E_SUCCESS)
                put("is_authorized", if (isConnected()) 1 else 0)
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
            }
        }
        listener.onResult(json)
    }

    /**
     * result 1 means a connected session was disconnected, and 0 means nothing was connected.
     */
    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val json = JSONObject().apply {
            try {
                put("service", serviceName)
                put("type", "social/logout")
                put("error_code", HUB_E_SUCCESS)
                if (isConnected()) {
                    disconnect()
                    put("result", 1)
                } else {
                    put("result", 0)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
            }
        }
        listener.onResult(json)
    }

    /**
     * Always answers with an empty friends array and no error_code field, without asking
     * SocialGoogleImpl.
     */
    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        val json = JSONObject().apply {
            try {
                put("service", serviceName)
                put("type", "social/request_friends")
                put("friends", JSONArray())
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
            }
        }
        listener.onResult(json)
    }

    /**
     * The listener is answered asynchronously from inside the getMyProfile callback. Profile
     * fields are written only when the call succeeds and exactly one profile comes back. For
     * example, an empty list or two profiles yields HUB_E_SOCIAL_NOTSUP with no uid or email
     * fields.
     */
    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        SocialGoogleImpl.getInstance().getMyProfile { result, profile ->
            val json = JSONObject().apply {
                try {
                    put("service", serviceName)
                    put("type", "social/request_user_profile")
                    if (result.isSuccess) {
                        if (profile?.isNotEmpty() == true && profile.size == 1) {
                            profile[0].also {
                                put("uid", it.userId)
                                put("email", it.email)
                                put("username", it.displayName)
                                put("picture", it.profileImageUrl)
                            }
                            put("error_code", HUB_E_SUCCESS)
                        } else {
                            put("error_code", HUB_E_SOCIAL_NOTSUP)
                        }
                    } else {
                        put("error_code", HUB_E_SOCIAL_NOTSUP)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("handleSocialRequestUserProfileScheme e:${e.message}")
                }
            }
            listener.onResult(json)
        }
    }

    /**
     * A null or empty response is normalized to "", so the listener always receives a non-null
     * string.
     */
    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        return SocialGoogleImpl.getInstance().isAuthorized(object : SocialGoogle.SocialRequestListener {
            override fun onComplete(result: ResultAPI, responseData: String?) {
                if (responseData.isNullOrEmpty()) listener.onComplete(result, "")
                else listener.onComplete(result, responseData)
            }
        })
    }

    override fun isConnected(): Boolean {
        return SocialGoogleImpl.getInstance().isConnected()
    }

    /**
     * Applies the same "" normalization as isAuthorized to the connect response.
     */
    override fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        return SocialGoogleImpl.getInstance().requestSocialConnect(object : SocialGoogle.SocialRequestListener {
            override fun onComplete(result: ResultAPI, responseData: String?) {
                if (responseData.isNullOrEmpty()) listener.onComplete(result, "")
                else listener.onComplete(result, responseData)
            }
        })
    }
}
