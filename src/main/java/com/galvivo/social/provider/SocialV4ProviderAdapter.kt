/*
 * Holds the shared base for social login providers, keyed by SocialV4.ProviderType, with open
 * members that return fixed codes or do nothing so a subclass overrides only what it supports. The
 * companion keeps two static maps. Adapters in providerMap receive the Activity lifecycle and
 * result callbacks that the companion's onActivity methods fan out. The private
 * externalProviderMap is filled through setExternalSocialV4Provider and read by getInstance and
 * getAddedChinaProvider, so a provider stored there must be registered before it is looked up or
 * the lookup yields null. Nested data models and listener interfaces carry ResultAPI outcomes back
 * to callers.
 */
package com.galvivo.social.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.base.DataModel

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

@Suppress("UNUSED_PARAMETER", "MemberVisibilityCanBePrivate")
abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {
    // 자식 클래스에서 활용하기 위한 결과 코드 상수들
    var HUB_E_SUCCESS = 0
        /**
         * Success code 0 is what most open defaults return; the private setter means only this
         * class can change it.
         */
        private set
    val HUB_E_INVALID = -9
    /**
     * Returned by the default isAuthorized, so a provider that does not override it reports the
     * check as unsupported.
     */
    val HUB_E_SOCIAL_NOTSUP = -101
    // (2003)SocialV4 요청시 응답메시지가 fail 일때 반환
    val HUB_E_SOCIAL_REQUEST_FAIL = 2003

    /**
     * Every concrete provider must supply a connection state, a service name and disconnect, as
     * these have no default.
     */
    abstract fun isConnected(): Boolean
    abstract val serviceName: String

    /**
     * Defaults report no logged-in session and an empty player name.
     */
    open val isLogin: Boolean
        get() = false

    open val playerName: String
        get() = ""

    /**
     * The default reports success without calling the listener, so an override must invoke
     * listener.onComplete itself if callers wait on it.
     */
    open fun requestConnect(listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    open fun isAuthorized(listener: SocialV4RequestListener): Int {
        return HUB_E_SOCIAL_NOTSUP
    }

    abstract fun disconnect()

    open fun logout(listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    /**
     * Unit-returning defaults are no-ops that never call their listener.
     */
    open fun requestPlayerId(listener: SocialV4RequestListener) {}

    open fun requestUserTokenWithResponseCallback(listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    open fun requestInvitationList(listener: SocialV4RequestListener) {}

    open fun setFacebookPermissions(jsonObject: JSONObject?, listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    open fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        return HUB_E_SUCCESS
    }

    open fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        return HUB_E_SUCCESS
    }

    open fun getFacebookFriends(listener: SocialV4FacebookProfileListener) {}

    open fun getMyFacebookProfile(listener: SocialV4FacebookProfileListener) {}

    open fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) {}

    open fun sendBusinessModel(listener: SocialV4RequestListener) {}

    open fun sendMessageFacebook(messageContents: SocialV4FacebookMessage, listener: SendMessageFacebookListener) {}

    open fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) {}

    open fun queryWithParams(params: JSONObject?, listener: SocialV4RequestListener) {}

    open fun sharePhoto(listener: SharePhotoListener) {}

    /**
     * Capability checks default to false until a provider overrides them.
     */
    open fun isGooglePlayServicesAvailable(): Boolean {
        return false
    }

    open fun isRunningInCloud(): Boolean {
        return false
    }

    open fun requestReceivedInvite(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    open fun isGamesV2(): Boolean {
        return false
    }

    open fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    open fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return HUB_E_SUCCESS
    }

    open fun showCommunity(viewType: SocialV4.ViewType, listener: ShowCommunityListener) {}

    open fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {}

    open fun handleSocialLogoutScheme(listener: SocialSchemeListener) {}

    open fun handleSocialRequestAppExitScheme(listener: SocialSchemeListener) {}

    open fun handleSocialRequestCheckRealName(optionJsonObject: JSONObject ,listener: SocialSchemeListener) {}

    open fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {}

    open fun handleSocialRequestUserAgree() { }

    open fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {}

    open fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {}

    /**
     * Receives the activity results fanned out by onActivityResult; the default ignores them.
     */
    open fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {}

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onNewIntent(intent: Intent?) {}

    open fun onResume() {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onDestroy() {}

    open fun onSaveInstanceState(outState: Bundle?) {}

    /**
     * Plain holders built on DataModel; the no-argument constructor leaves every field as an empty
     * string.
     */
    class SocialV4GoogleProfile : DataModel {
        var userId: String = ""
        var email: String = ""
        var displayName: String = ""
        var profileImageUrl: String = ""

        constructor() : super()

        constructor(userId: String, email: String, displayName: String, profileImageUrl: String) : super() {
            this.userId = userId
            this.email = email
            this.displayName = displayName
            this.profileImageUrl = profileImageUrl
        }
    }

    class SocialV4FacebookMessage : DataModel {
        /**
         * Only recipients may be null; the other fields default to empty strings.
         */
        var recipients: Array<String>? = null
        var dialogTitle: String = ""
        var message: String = ""
        var data: String = ""

        constructor() : super()

        constructor(recipients: Array<String>?, dialogTitle: String, message: String, data: String) : super() {
            this.recipients = recipients
            this.dialogTitle = dialogTitle
            this.message = message
            this.data = data
        }
    }

    class SocialV4FacebookProfile : DataModel {
        var uid: String = ""
        var email: String = ""
        var username: String = ""
        var profileImageUrl: String = ""

        constructor() : super()

        constructor(uid: String, email: String, username: String, profileImageUrl: String) : super() {
            this.uid = uid
            this.email = email
            this.username = username
            this.profileImageUrl = profileImageUrl
        }
    }

    /**
     * Each listener returns a ResultAPI; profile and invitation lists are nullable, so receivers
     * must handle null alongside the result code.
     */
    interface SocialV4RequestListener {
        fun onComplete(resultAPI: ResultAPI, responseData: String)
    }

    interface SocialV4FacebookProfileListener {
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4FacebookProfile>?)
    }

    interface SocialV4GoogleProfileListener {
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?)
    }

    interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(resultAPI: ResultAPI, invitedUserList: List<String>?)
    }

    interface SendMessageFacebookListener {
        fun onSendMessageFacebook(resultAPI: ResultAPI)
    }

    interface PostFacebookListener {
        fun onPostFacebook(resultAPI: ResultAPI)
    }

    interface SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    interface ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }

    /**
     * Scheme handlers deliver their outcome as a raw JSONObject rather than a ResultAPI.
     */
    interface SocialSchemeListener {
        fun onResult(jsonObject: JSONObject)
    }

    companion object {
        /**
         * Public and mutable; its values are the adapters that the companion lifecycle methods
         * notify. HashMap gives no defined iteration order, so adapters are called in no fixed
         * sequence.
         */
        val providerMap = HashMap<SocialV4.ProviderType, SocialV4ProviderAdapter>()
        /**
         * Set only through setExternalSocialV4Provider and read by getInstance and
         * getAddedChinaProvider.
         */
        private val externalProviderMap = HashMap<SocialV4.ProviderType, SocialV4ProviderAdapter>()

        // 등록된 중국 프로바이더 중 첫 번째 (HUAWEI, OPPO, VIVO, XIAOMI 순)
        fun getAddedChinaProvider(): SocialV4ProviderAdapter? {
            // The when takes the first non-null branch, so if OPPO and XIAOMI are both registered,
            // OPPO is returned. With none of the four registered, provider stays null.
            var provider: SocialV4ProviderAdapter? = null
            when {
                externalProviderMap[SocialV4.ProviderType.HUAWEI] != null -> {
                    provider = externalProviderMap[SocialV4.ProviderType.HUAWEI]
                }

                externalProviderMap[SocialV4.ProviderType.OPPO] != null -> {
                    provider = externalProviderMap[SocialV4.ProviderType.OPPO]
                }

                externalProviderMap[SocialV4.ProviderType.VIVO] != null -> {
                    provider = externalProviderMap[SocialV4.ProviderType.VIVO]
                }

                externalProviderMap[SocialV4.ProviderType.XIAOMI] != null -> {
                    provider = externalProviderMap[SocialV4.ProviderType.XIAOMI]
                }
            }
            return provider
        }

        /**
         * Putting a second adapter for the same type replaces the first, so the last registration
         * wins.
         */
        fun setExternalSocialV4Provider(providerType: SocialV4.ProviderType, provider: SocialV4ProviderAdapter) {
            externalProviderMap[providerType] = provider
        }

        /**
         * HIVE and QQ resolve to SocialV4ProviderHive and SocialV4ProviderQQ. HUAWEI, OPPO, VIVO,
         * XIAOMI, GOOGLE and FACEBOOK are read from externalProviderMap, and every other type gets
         * null.
         */
        fun getInstance(providerType: SocialV4.ProviderType): SocialV4ProviderAdapter? {
            when (providerType) {
                SocialV4.ProviderType.HIVE -> {
                    return SocialV4ProviderHive
                }
                // Returns null for any of these types that has not been registered.
                SocialV4.ProviderType.HUAWEI, SocialV4.ProviderType.OPPO, SocialV4.ProviderType.VIVO, SocialV4.ProviderType.XIAOMI -> {
                    return externalProviderMap[providerType]
                }
                SocialV4.ProviderType.QQ -> {
                    return SocialV4ProviderQQ
                }
                // These are looked up the same way as the four types above, so a GOOGLE request
                // returns null until a Google adapter is registered.
                SocialV4.ProviderType.GOOGLE, SocialV4.ProviderType.FACEBOOK -> {
                    return externalProviderMap[providerType]
                }
                else -> {}
            }

            // Reached only through the else branch, for types with no mapping here.
            return null
        }

        /**
         * Only savedInstanceState reaches the adapters; the Activity argument is not passed on.
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            providerMap.values.forEach { adapter ->
                adapter.onCreate(savedInstanceState)
            }
        }

        /**
         * Hands the same Intent, possibly null, to every adapter in providerMap.
         */
        fun onActivityNewIntent(intent: Intent?) {
            providerMap.values.forEach { adapter ->
                adapter.onNewIntent(intent)
            }
        }

        /**
         * Every adapter sees every result, so each must check requestCode to pick out its own
         * requests and ignore the rest.
         */
        fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
            providerMap.values.forEach { adapter ->
                adapter.onResult(requestCode, responseCode, intent)
            }
        }

        /**
         * Start, stop, resume and destroy each call the matching open hook on every adapter in
         * providerMap.
         */
        fun onActivityStarted() {
            providerMap.values.forEach { adapter -> adapter.onStart() }
        }

        fun onActivityStopped() {
            providerMap.values.forEach { adapter ->
                adapter.onStop()
            }
        }

        /**
         * The Activity argument is not forwarded; adapters get only onResume.
         */
        fun onActivityResumed(activity: Activity) {
            providerMap.values.forEach { adapter -> adapter.onResume() }
        }

        fun onActivityDestroyed() {
            providerMap.values.forEach { adapter -> adapter.onDestroy() }
        }

        /**
         * The same outState Bundle, possibly null, goes to every adapter, so each should write
         * under keys the others will not overwrite.
         */
        fun onActivitySaveInstanceState(outState: Bundle?) {
            providerMap.values.forEach { adapter -> adapter.onSaveInstanceState(outState) }
        }
    }
}
