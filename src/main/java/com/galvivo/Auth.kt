/*
 * Provides an authentication facade that forwards each call to AuthImpl, along with the listener
 * interfaces, data holders and enums those calls use. Most methods write a LoggerImpl called log
 * first and a return log last. Init, login, logout, terms, adult confirm and maintenance outcomes
 * come back through listener callbacks. getLoginType, getAccount and the emergency-mode setters
 * return their value directly. showTerms and showAdultConfirm post their AuthImpl call to the main
 * thread, so their return log can be written before that work runs.
 */
package com.galvivo

import com.prilerex.hivecore.Configuration
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.standalone.HiveLifecycle

object Auth {
    /**
     * The tag is the simple class name, "Auth", and every log call in this object uses it.
     */
    val TAG: String = Auth::class.java.simpleName

    fun initializeV1(
        zone: Configuration.ZoneType, listener: AuthInitializeListener, isSDKv1: Boolean
    ) {
        // Passes zone and listener to AuthImpl.initializeV1 with a null third argument. This
        // method writes no called log, only the return log.
        AuthImpl.initializeV1(zone, listener, null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 통합 init
     */
    fun initialize(listener: AuthInitializeListener) {
        // Forwards only the listener to AuthImpl.initializeV4, with a null second argument. No
        // zone is passed from here.
        AuthImpl.initializeV4(listener, null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun showTerms(listener: AuthShowTermsListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // AuthImpl.showTerms runs later on the main thread, so the return log below is written on
        // the calling thread and may come before the terms UI appears.
        Android.runOnMainThread {
            AuthImpl.showTerms(listener)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun bindLogin(selectedVid: String, listener: AuthLoginListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // selectedVid is forwarded unchanged, but only the listener appears in the called log.
        AuthImpl.bindLogin(selectedVid, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun checkMaintenance(isShow: Boolean, listener: AuthMaintenanceListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // isShow is passed through as given.
        AuthImpl.checkMaintenance(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun setEmergencyMode(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        // The Boolean comes straight from AuthImpl and is logged before it is returned.
        val result: Boolean = AuthImpl.setEmergencyMode()
        LoggerImpl.apiReturnLog(TAG, "result = $result")
        return result
    }

    /**
     * @param uid
     */
    fun setEmergencyModeWithUid(uid: String?): Boolean {
        // uid may be null. The string template then logs the text "null" instead of failing.
        LoggerImpl.apiCalledLog(TAG, "uid = $uid")
        val result: Boolean = AuthImpl.setEmergencyModeWithUid(uid)
        LoggerImpl.apiReturnLog(TAG, "result = " + result);
        return result;
    }

    /**
     * 퍼미션 정보를 요청한다.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener));
        AuthImpl.requestPermissionViewData(listener);
        LoggerImpl.apiReturnLog(TAG, "");
    }

    /**
     * Facebook 로그인 시 추가적으로 필요한 권한 설정하는  API
     */
    fun setFacebookPermission(permission: List<String>) {
        // This method writes no called or return logs. The permission list is handed to AuthImpl
        // as given.
        AuthImpl.setFacebookPermission(permission);
    }

    interface AuthInitializeListener {
        /**
         * authInitResult is nullable, so an implementation must handle a null value.
         */
        fun onAuthInitialize(result: ResultAPI, authInitResult: AuthInitResult?);
    }

    interface AuthShowTermsListener {
        fun onAuthShowTerms(result: ResultAPI);
    }

    interface AuthLoginListener {
        /**
         * loginType, currentAccount and usedAccount are all nullable and need null handling in the
         * callback.
         */
        fun onAuthLogin(result: ResultAPI, loginType: LoginType?, currentAccount: Account?, usedAccount: Account?);
    }

    interface AuthLogoutListener {
        fun onAuthLogout(result: ResultAPI);
    }

    interface AuthAdultConfirmListener {
        fun onAuthAdultConfirm(result: ResultAPI);
    }

    interface AuthMaintenanceListener {
        fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: AuthMaintenanceInfo?);
    }

    /**
     * All properties override HiveAccount members, are mutable and nullable, and stay null when
     * the no-argument constructor is used.
     */
    open class Account() : HiveLifecycle.HiveAccount() {
        override var accessToken: String? = null
        override var did: String? = null
        override var uid: String? = null
        override var uidSession: String? = null
        override var vid: String? = null

        /**
         * This constructor leaves uidSession null. The five-argument form below also sets it.
         */
        constructor(vid: String?, uid: String?, did: String?, accessToken: String?) : this() {
            this.vid = vid
            this.uid = uid
            this.did = did
            this.accessToken = accessToken
        }

        constructor(vid: String?, uid: String?, did: String?, accessToken: String?, uidSession: String?) : this() {
            this.vid = vid
            this.uid = uid
            this.did = did
            this.accessToken = accessToken
            this.uidSession = uidSession
        }
    }

    /**
     * If a constructor does not take a field, that field keeps its default: empty strings, a null
     * action, remainingTime 0 and null exButtons. originResponse starts as an empty string even
     * though its type is nullable.
     */
    open class AuthMaintenanceInfo : DataModel {
        var title: String = ""
        var message: String = ""
        var button: String = ""
        var url: String = ""
        var customerButton: String = ""
        var customerLink: String = ""
        var action: AuthMaintenanceActionType? = null
        var remainingTime: Int = 0
        var exButtons: List<AuthMaintenanceExtraButton>? = null
        var originResponse: String? = ""

        constructor()

        /**
         * This six-argument form leaves customerButton and customerLink as "", exButtons null and
         * originResponse "".
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
        }

        /**
         * This form adds the customer button fields, but exButtons stays null and originResponse
         * stays "".
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int,
            customerButton: String,
            customerLink: String
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.customerButton = customerButton
            this.customerLink = customerLink
        }

        /**
         * This form adds exButtons, while customerButton and customerLink stay "" and
         * originResponse stays "".
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int,
            exButtons: List<AuthMaintenanceExtraButton>
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
        }

        /**
         * This form sets originResponse as well as exButtons, but customerButton and customerLink
         * are still left as "".
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int,
            exButtons: List<AuthMaintenanceExtraButton>,
            originResponse: String
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
            this.originResponse = originResponse
        }
    }

    class AuthMaintenanceExtraButton {
        var url: String = ""
        var button: String = ""
        var action: AuthMaintenanceActionType? = null

        constructor()

        /**
         * The argument order is action, url, button, which differs from the field declaration
         * order. With the no-argument constructor, url and button are "" and action is null.
         */
        constructor(action: AuthMaintenanceActionType, url: String, button: String) {
            this.action = action
            this.url = url
            this.button = button
        }

    }

    /**
     * Defaults are isAuthorized false, loginType GUEST, isPGSLogin false, and null did, playerName
     * and playerId. The did-only constructor keeps all the other defaults.
     */
    class AuthInitResult : DataModel {
        var isAuthorized = false
        var loginType = LoginType.GUEST
        var did: String? = null
        var isPGSLogin = false

        var playerName: String? = null
        var playerId: String? = null

        constructor()

        constructor(did: String?) {
            this.did = did
        }

        constructor(
            isAuthorized: Boolean,
            loginType: LoginType,
            did: String?,
            isPGSLogin: Boolean,
            playerName: String?,
            playerId: String?
        ) {
            this.isAuthorized = isAuthorized
            this.loginType = loginType
            this.did = did
            this.isPGSLogin = isPGSLogin
            this.playerName = playerName
            this.playerId = playerId
        }
    }

    enum class LoginType(val value: String) {
        GUEST("guest"),
        ACCOUNT("account"),
        SELECT("select"),
        AUTO("auto");

        companion object {
            /**
             * The companion init block fills this map once from values(), keyed by each value
             * string. It is therefore populated before getLoginType can read it.
             */
            private val map = HashMap<String, LoginType>()

            init {
                for (loginType in values()) {
                    map[loginType.value] = loginType
                }
            }

            /**
             * The lookup is exact and case-sensitive. For example, "guest" returns GUEST, but
             * "Guest" or an unknown key returns null.
             */
            fun getLoginType(key: String): LoginType? {
                return map[key]
            }
        }
    }

    enum class AuthMaintenanceActionType(val value: Int) {
        UNDEFINED(-1), TIMEOVER(0), OPEN_URL(1), EXIT(2), DONE(3);

        /**
         * Returns the numeric code as text. For example, OPEN_URL gives "1" and UNDEFINED gives
         * "-1".
         */
        fun getStringValue(): String {
            return value.toString()
        }

        companion object {
            /**
             * Only codes 0 to 3 map to a constant. Any other value, including -1, returns null
             * rather than UNDEFINED. For example, findValue(2) gives EXIT and findValue(-1) gives
             * null.
             */
            fun findValue(value: Int): AuthMaintenanceActionType? {
                when (value) {
                    0 -> {
                        return TIMEOVER
                    }
                    1 -> {
                        return OPEN_URL
                    }
                    2 -> {
                        return EXIT
                    }
                    3 -> {
                        return DONE
                    }
                }
                return null
            }
        }
    }

    fun getLoginType(): LoginType? {
        LoggerImpl.apiCalledLog(TAG, "")
        // The value comes from AuthImpl and may be null. It is logged before being returned.
        val loginType = AuthImpl.getLoginType()
        LoggerImpl.apiReturnLog(TAG, "LoginType : $loginType")
        return loginType
    }

    fun getAccount(): Account? {
        LoggerImpl.apiCalledLog(TAG, "")
        // The account is logged through its string form, which prints "null" when there is no
        // account.
        val account = AuthImpl.getAccount()
        LoggerImpl.apiReturnLog(TAG, "Account : $account")
        return account
    }

    /**
     * @param loginType 로그인 유형
     * @param listener 결과를 전달 받을 리스너
     */
    fun login(loginType: LoginType, listener: AuthLoginListener) {
        // The log labels the login type "authType" and prints its string code, for example "auto"
        // for AUTO.
        LoggerImpl.apiCalledLog(
            TAG, String.format(
                "authType = %s, listener = %s", loginType.value, listener
            )
        )
        AuthImpl.login(loginType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param currentVidData
     * @param usedVidData
     * @param listener       결과를 전달 받을 리스너
     */
    fun showLoginSelection(
        currentVidData: Map<String, Any>, usedVidData: Map<String, Any>, listener: AuthLoginListener
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Both maps are passed to AuthImpl unchanged, and only the listener is logged.
        AuthImpl.showLoginSelection(currentVidData, usedVidData, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param listener
     */
    fun logout(listener: AuthLogoutListener) {
        // java.lang.String.format produces the same text as the Kotlin String.format used
        // elsewhere in this object.
        LoggerImpl.apiCalledLog(TAG, java.lang.String.format("listener = %s", listener))
        AuthImpl.logout(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param listener 결과를 전달 받을 리스너
     */
    fun showAdultConfirm(listener: AuthAdultConfirmListener) {
        LoggerImpl.apiCalledLog(TAG, java.lang.String.format("listener = %s", listener))
        // As with showTerms, the dialog call is posted to the main thread, so the return log can
        // come first.
        Android.runOnMainThread {
            AuthImpl.showAdultConfirm(listener)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Reset
     */
    fun reset() {
        LoggerImpl.apiCalledLog(TAG, "")
        // Forwards to AuthImpl.reset with no arguments, logging before and after the call.
        AuthImpl.reset()
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
