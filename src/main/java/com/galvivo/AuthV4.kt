package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.helper.AuthV4HelperImpl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import java.io.Serializable
import org.json.JSONObject

object AuthV4 {

    /**
     * The simple name is "AuthV4" and tags every log line from this object. Helper uses its own
     * tag.
     */
    val TAG = AuthV4::class.java.simpleName

    /**
     * Enumeration that describes the type of authorization provider supported by AuthV4
     */
    enum class ProviderType(val value: String):  java.io.Serializable {
        GUEST("GUEST"), HIVE("HIVE"), FACEBOOK("FACEBOOK"), GOOGLE("GOOGLE"), QQ("QQ"),
        WEIBO("WEIBO"), VK("VK"), WECHAT("WECHAT"), APPLE("APPLE"), SIGNIN_APPLE("SIGNIN_APPLE"),
        LINE("LINE"), TWITTER("TWITTER"), WEVERSE("WEVERSE"), CUSTOM("CUSTOM"), AUTO("AUTO");

        companion object {
            private val map = hashMapOf<String, ProviderType>()

            init {
                // The map is filled once, when the companion is initialised, and is keyed by each
                // constant's value string. Because value equals the name for every constant,
                // either spelling resolves.
                values().forEach { map[it.value] = it }
            }

            /**
             * This returns null for any key not among the value strings, including different case
             * and the empty string.
             */
            fun getProviderType(key: String): ProviderType? {
                return map[key]
            }
        }
    }

    /**@function setup
     * AuthV4를 사용하기위하여 Init과정이다.
     *
     * The setup result, the auto sign-in flag, the did and the provider list are passed to the listener.
     */
    fun setup(listener: AuthV4SetupListener?) {
        AuthV4Impl.setup(listener)
        // Only the return is logged here; no call log is written before setup.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** @class  AuthV4SetupListener
     * Callback to receive setup result.
     *
     */
    interface AuthV4SetupListener {
        // Called when setup finished.
        fun onAuthV4Setup(result: ResultAPI,
                          isAutoSignIn: Boolean,
                          did: String?,
                          providerTypeList: ArrayList<ProviderType>?)
    }

    /** @API  getHiveTalkPlusLoginToken
     * Request a HiveTalk Plus login token; the result is passed to the listener.
     */
    fun getHiveTalkPlusLoginToken(listener : AuthV4GetHiveTalkPlusLoginTokenListener){
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.getHiveTalkPlusLoginToken(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** @API  getPlayerInfo
     * Request player info to AuthV4
     * @return PlayerInfo
     */
    fun getPlayerInfo(): PlayerInfo? {
        LoggerImpl.apiCalledLog(TAG, "")
        val playerInfo = AuthV4Impl.playerInfo
        // Only the playerId and playerName are written to the log here; the playerToken is kept
        // out of it, and the return log shows only the playerId.
        LoggerImpl.iL(TAG, "PlayerInfo : playerId = ${playerInfo?.playerId}, playerName = ${playerInfo?.playerName}")
        // playerId is read through a safe call, so a null PlayerInfo logs "null" instead of
        // throwing.
        LoggerImpl.apiReturnLog(TAG, "getPlayerInfo : ${playerInfo?.playerId}")
        return playerInfo
    }

    /** @API  isAutoSignIn
     * Returns the auto sign-in state.
     */
    fun isAutoSignIn(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        val isAutoSignIn = AuthV4Impl.isAutoSignIn
        LoggerImpl.apiReturnLog(TAG, "isAutoSignIn : ${isAutoSignIn}")
        return isAutoSignIn
    }

    /**
     * Auth type of the third party supported by authV4
     *
     * @return Auth type list of the third party supported by authV4
     */
    fun getIdpList(): List<ProviderType> {
        LoggerImpl.apiCalledLog(TAG, "")
        val idpList = AuthV4Impl.idpList
        LoggerImpl.apiReturnLog(TAG, "getIDPList")
        return idpList

    }

    /**
     * Request player's profile for the playerIdList
     *
     * @param playerIdList : playerIds to query (Long)
     * @param listener:  Callback to receive profile information request result/response.

     */
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4GetProfileListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.getProfile(playerIdList, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Callback to receive profile information request result/response.
     */
    interface AuthV4GetProfileListener {
        // Called when profile information request result/response.
        fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?)
    }

    /** @param providerType 연동 할수 있는 providerType
     * @param listener Callback to receive the provider information of the device.
     */
    fun checkProvider(providerType: ProviderType?, listener: AuthV4CheckProviderListener?) {
        var message = String.format("ProviderType = $providerType, listener = $listener")
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.checkProvider(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4CheckProviderListener {
        fun onDeviceProviderInfo(result: ResultAPI, providerInfo: ProviderInfo?)
    }

    /**
     * Registers the listener that receives provider changes.
     */
    fun setProviderChangedListener(listener: AuthV4CheckProviderListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.setProviderChangedListener(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * This method connects external accounts with player.
     * @param providerType 연동 할수 있는 providerType
     * @param listener 로그인 관련 동작을 전달 받을 수 있는 리스너
     */
    fun connect(providerType: ProviderType?, listener: AuthV4ConnectListener?) {
        var message = String.format("ProviderType = $providerType, listener = $listener")
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.connect(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Callback to receive result of connect provider.
     * 연동 콜백
     */
    interface AuthV4ConnectListener {
        fun onAuthV4Connect(result: ResultAPI, conflictPlayer: PlayerInfo?)
    }

    /**
     * This method disconnect external provider linked on account
     *
     * @param providerType 연동 할수 있는 providerType
     * @param listener Callback object to receive the result.
     */
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        var message = String.format("ProviderType = $providerType, listener = $listener")
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.disconnect(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Callback to receive result of disconnect provider.
     * 연동해제 콜백
     */
    interface AuthV4DisconnectListener {

        fun onAuthV4Disconnect(result: ResultAPI)
    }

    /** Login popup view showing
     * Show login popup view.
     *
     * 로그인 showView(popup)
     *
     * @param listener Callback object to receive the result.
     */
    fun showSignIn(listener: AuthV4SignInListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showSignIn(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Callback to receive result of login(player login)
     * 로그인 콜백
     */
    interface AuthV4SignInListener {
        fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?)
    }

    /**
     * Progress login with the given provider.
     *
     * @param providerType 연동 할수 있는 providerType
     * @param listener Callback object to receive the result.
     */
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) {
        // providerType is non-null here, so its value is logged directly.
        var message = "ProviderType = ${providerType.value}, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.signIn(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Player log-in with auth key
     * This method allows player to login using auth key.
     *
     * @param authKey
     * @param listener Callback object to receive the result.
     */
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        // the auth key itself is kept out of the log
        var message = "authKey = ${if (authKey.isNullOrEmpty()) authKey else "****"}, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.signInWithAuthKey(authKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** Select Conflict login
     * This method can be called after conflict event occurs.
     * The player select conflict with one of the selected players (select their own or conflicting players).
     *
     * 계정 충돌 콜백
     *
     * @param selectedPlayerId
     * @param listener Callback object to receive the result.
     */
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4SignInListener?) {

        // Only the selected id is logged, not a PlayerInfo, despite the label.
        var message = "PlayerInfo = $selectedPlayerId, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.selectConflict(selectedPlayerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * This method call to setting permission between to facebook.
     *
     * @param permission Permission to be granted at facebook login
     */
    fun setFacebookPermission(permission: List<String>) {
        LoggerImpl.apiCalledLog(TAG, "")
        AuthV4Impl.setFacebookPermission(permission)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * This method shows conflict players.
     * This method can be called the conflict event occurs.
     *
     * @param currentPlayerData
     * @param conflictPlayerData
     * @param listener Callback object to receive the result.
     */
    fun showConflictSelection(currentPlayerData: Map<String, Any>?,
                              conflictPlayerData: Map<String, Any>?,
                              listener: AuthV4SignInListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showConflictSelection(currentPlayerData, conflictPlayerData, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * This method call when player want to resolve a conflict.
     *
     * @param listener Callback object to receive the result.
     */
    fun resolveConflict(listener: AuthV4ResolveConflictListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.resolveConflict(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Callback to receive the result of resolving a conflict.
     */
    interface AuthV4ResolveConflictListener {
        fun onAuthV4ResolveConflict(result: ResultAPI)
    }

    /**
     * This method call when player log out.
     */
    fun signOut(listener: AuthV4SignOutListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.signOut(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Callback to receive sign-out message.
     */
    interface AuthV4SignOutListener {
        fun onAuthV4SignOut(result: ResultAPI)
    }

    /**
     * Show player profile popup view.
     *
     * @param playerId : player whose profile is shown
     * @param listener : Callback to receive the result
     */
    fun showProfile(playerId: Long, listener: AuthV4ShowProfileListener?) {
        var message = "playerId = $playerId, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showProfile(playerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     *  Callback to receive player data.
     */
    interface AuthV4ShowProfileListener {
        fun onAuthV4ShowProfile(result: ResultAPI)
    }

    /**
     *     Show inquiry view.
     */
    fun showInquiry(listener: AuthV4ShowInquiryListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showInquiry(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4ShowInquiryListener {
        fun onAuthV4ShowInquiry(result: ResultAPI)
    }

    /**
     *     Show my inquiry view.
     */
    fun showMyInquiry(listener: AuthV4ShowMyInquiryListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showMyInquiry(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4ShowMyInquiryListener {
        fun onAuthV4ShowMyInquiry(result: ResultAPI)
    }

    /**
     *      Show chatbot view.
     */
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4ShowChatbotInquiryListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showChatbotInquiry(additionalInfo, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4ShowChatbotInquiryListener {
        fun onAuthV4ShowChatbotInquiry(result: ResultAPI)
    }

    /**
     * This method shows terms window.
     * @param listener Callback object to receive the result.
     */
    fun showTerms(listener: AuthV4ShowTermsListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showTerms(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4ShowTermsListener {
        fun onAuthV4ShowTerms(result: ResultAPI)
    }

    /**
     * Requests the data for the permission view.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.requestPermissionViewData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Resets AuthV4.
     */
    fun reset() {
        LoggerImpl.apiCalledLog(TAG, "")
        AuthV4Impl.reset()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * This method call age gate u13
     */
    fun getAgeGateU13(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        // Unlike the other calls, this reads from Configuration rather than AuthV4Impl.
        val ageGateU13 = Configuration.ageGateU13
        LoggerImpl.apiReturnLog(TAG, "getAgeGateU13 : ${ageGateU13}")
        return ageGateU13
    }

    /**
     * This method shows adult confirmation window for age gate.
     * @param listener Callback object to pass adult confrim message.
     */
    fun showAdultConfirm(listener: AuthV4AdultConfirmListener?) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showAdultConfirm(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4AdultConfirmListener {
        fun onAuthV4AdultConfirm(result: ResultAPI)
    }

    /**
     * This method check game maintenance.
     *
     * @param isShow
     * @param listener Callback object to receive the result.
     */
    fun checkMaintenance(isShow: Boolean, listener: AuthV4MaintenanceListener?) {
        var message = "isShow = $isShow, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.checkMaintenance(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * This method check game blacklist.
     *
     * @param isShow
     * @param listener
     */
    fun checkBlacklist(isShow: Boolean, listener: AuthV4MaintenanceListener?) {
        var message = "isShow = $isShow, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.checkBlacklist(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    class AuthV4MaintenanceExtraButton(
        var action: AuthV4MaintenanceActionType,
        var url: String,
        var button: String
    )

    /**
     *     Callback to receive maintenance.
     */
    interface AuthV4MaintenanceListener {
        fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?)
    }

    /**
     * This enum type describes an action that you can send.
     * @see AuthV4MaintenanceInfo
     */
    enum class AuthV4MaintenanceActionType(val value: Int) {
        /**
         * The numbers are the wire codes that findValue maps back. Changing them changes how
         * received actions are decoded.
         */
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        /**
         * This returns the numeric code as text; for example, OPEN_URL gives "1" and UNDEFINED
         * gives "-1".
         */
        fun getStringValue(): String {
            return value.toString()
        }

        companion object {
            /**
             * UNDEFINED is never returned here, so -1 yields null, the same as any other unknown
             * number. Callers must supply their own fallback.
             */
            fun findValue(value: Int): AuthV4MaintenanceActionType? {
                return when (value) {
                    0 -> TIMEOVER
                    1 -> OPEN_URL
                    2 -> EXIT
                    3 -> DONE
                    else -> null
                }
            }
        }
    }

    /**
     * An object that defines maintenance information.
     */
    open class AuthV4MaintenanceInfo : DataModel {
        var title: String
        var message: String
        var button: String
        var action: AuthV4MaintenanceActionType
        var url: String
        /**
         * This is the value supplied by the caller; the class never counts it down.
         */
        var remainingTime: Int = 0
        var startDate: String
        var endDate: String
        /**
         * Only the constructor that takes customer fields sets these. The others leave them empty.
         */
        var customerButton: String = ""
        var customerLink: String = ""
        /**
         * This stays null unless the constructor that takes extra buttons is used.
         */
        var exButtons: List<AuthV4MaintenanceExtraButton>? = null

        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String
        ) : super() {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
        }

        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String,
            exButtons: List<AuthV4MaintenanceExtraButton>
        ) : super() {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
            this.exButtons = exButtons
        }

        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String,
            customerButton: String,
            customerLink: String
        ) : super() {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
            this.customerButton = customerButton
            this.customerLink = customerLink
        }

        override fun toString(): String {
            return "AuthV4MaintenanceInfo: " +
                    "\n    title: $title" +
                    "\n    message: $message" +
                    "\n    button: $button" +
                    "\n    action: $action" +
                    "\n    url: $url" +
                    "\n    remainingTime: $remainingTime" +
                    "\n    startDate: $startDate" +
                    "\n    endDate: $endDate" +
                    "\n    customerButton: $customerButton" +
                    "\n    customerLink: $customerLink" +
                    "\n\n"
        }


    }

    /**
     * A class that represent Platform information defined by player.
     */
    class ProviderInfo : DataModel, Serializable {
        var providerName: String = ""
        var providerType: ProviderType
        var providerUserId: String = ""
        var providerAppId: String? = null

        /**
         * This delegates with an empty providerUserId and, through the next constructor, a null
         * providerAppId.
         */
        constructor(providerType: ProviderType) : this(providerType, "")

        constructor(providerType: ProviderType, providerUserId: String) : this(
            providerType,
            providerUserId,
            null
        )

        constructor(providerType: ProviderType, providerUserId: String, providerAppId: String?) {
            // When built from an enum, providerName always equals the enum's value string.
            this.providerName = providerType.value
            this.providerType = providerType
            this.providerUserId = providerUserId
            this.providerAppId = providerAppId
        }

        constructor(providerName: String, providerUserId: String) : this(
            providerName,
            providerUserId,
            null
        )

        constructor(providerName: String, providerUserId: String, providerAppId: String?) {
            this.providerName = providerName
            // The lookup matches the exact enum value string, so case must match. Any name it
            // doesn't know, such as "MyIdp", becomes CUSTOM, while providerName keeps the original
            // text. "GOOGLE" maps to GOOGLE.
            providerType = ProviderType.getProviderType(providerName) ?: ProviderType.CUSTOM
            this.providerUserId = providerUserId
            this.providerAppId = providerAppId
        }

        /**
         * serial for Receiving data inside serial
         */
        companion object {
            /**
             * Changing this id makes stored serialized ProviderInfo data unreadable by Java
             * serialization.
             */
            private const val serialVersionUID = 9834592837492
        }

        override fun toString(): String {
            return "\n" +
                    "      providerName: $providerName\n" +
                    "      providerType: $providerType\n" +
                    "      providerUserId: $providerUserId\n" +
                    "      providerAppId: $providerAppId\n"
        }
    }

    /**
     *  A class that represent player information defined by player.
     */
    open class ProfileInfo : DataModel, Serializable {
        var playerId: Long = 0
        var playerName: String = ""
        var playerImageUrl: String = ""

        /**
         * Constructor creates ProfileInfo.
         *
         */
        constructor() : super() {}
        constructor(playerId: Long, playerName: String, playerImageUrl: String) : super() {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
        }

        override fun toString(): String {
            return "${javaClass.simpleName} =\n" +
                    "    playerId: $playerId\n" +
                    "    playerName: $playerName\n" +
                    "    playerImageUrl: $playerImageUrl\n\n"
        }

        companion object {
            /**
             * ProfileInfo is the serializable superclass of PlayerInfo, so changing this id also
             * affects reading stored PlayerInfo data.
             */
            private const val serialVersionUID = 4839752348329
        }
    }

    /**
     *  A class that represent PlayerInfo information defined by player.
     */
    class PlayerInfo : ProfileInfo, Serializable {

        var playerToken: String = ""
        var did: String = ""
        /**
         * Built-in providers are keyed by enum. Custom providers are kept separately by name,
         * because they all share ProviderType.CUSTOM and would overwrite each other in one
         * enum-keyed map.
         */
        var providerInfoData =
            hashMapOf<ProviderType, ProviderInfo>()
        var customProviderInfoData =
            hashMapOf<String, ProviderInfo>()

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append(PlayerInfo::class.java.simpleName).append(" =\n")
            sb.append("    playerId : ").append(playerId).append("\n")
            sb.append("    playerName : ").append(playerName).append("\n")
            sb.append("    playerImageUrl : ").append(playerImageUrl).append("\n")
            sb.append("    playerToken : ").append(playerToken).append("\n")
            sb.append("    did : ").append(did).append("\n")
            sb.append("    providerInfoData : ").append("\n\n")
            for (key in providerInfoData.keys) {
                sb.append("    ")
                sb.append("$key : ")
                sb.append(providerInfoData[key])
                sb.append("\n")
            }
            sb.append("    customProviderInfoData : ").append("\n\n")
            for (key in customProviderInfoData.keys) {
                sb.append("    ")
                sb.append("$key : ")
                sb.append(customProviderInfoData[key])
                sb.append("\n")
            }
            return sb.toString()
        }

        constructor() : super() {}

        /**
         * Constructor creates PlayerInfo
         */
        constructor(
            playerId: Long, playerName: String, playerImageUrl: String,
            playerToken: String, did: String, providerInfoData: HashMap<ProviderType, ProviderInfo>
        ) : super() {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
            this.playerToken = playerToken
            this.did = did
            // The caller's map is assigned directly, so later changes to it show up in this
            // player.
            this.providerInfoData = providerInfoData
        }

        /**
         * Constructor creates PlayerInfo
         */
        constructor(
            playerId: Long, playerName: String, playerImageUrl: String,
            playerToken: String, did: String, providerInfoData: HashMap<ProviderType, ProviderInfo>,
            customProviderInfoData: HashMap<String, ProviderInfo>
        ) : super() {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
            this.playerToken = playerToken
            this.did = did
            this.providerInfoData = providerInfoData
            this.customProviderInfoData = customProviderInfoData
        }

        /**
         * A player counts as a guest only when no provider is linked in either map. A single
         * custom provider makes isGuest false.
         */
        fun isGuest(): Boolean {
            return providerInfoData.isEmpty() && customProviderInfoData.isEmpty()
        }

        /**
         * The result is the text form produced by Android.serialize and is meant to be passed back
         * to deserialize.
         */
        fun serialize(): String? {
            return Android.serialize(this)
        }


        companion object {
            /**
             * Java serialization compares this id on reading. Changing it makes previously
             * serialized PlayerInfo strings fail to deserialize, which then yields null.
             */
            private const val serialVersionUID = 3738492374234

            /**
             * This returns null for a null or blank string, for an object that is not a
             * PlayerInfo, and for any exception during decoding. Callers cannot tell these cases
             * apart.
             */
            fun deserialize(hexString: String?): PlayerInfo? {
                return if (hexString.isNullOrBlank()) {
                    null
                } else try {
                    val obj = Android.deserialize(hexString)
                    if (obj is PlayerInfo) {
                        obj
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /**
     *  Callback to receive the provider friends list.
     */
    interface AuthV4ProviderFriendsListener {
        fun onGetProviderFriendsList(
            result: ResultAPI,
            providerType: ProviderType,
            providerUserIdList: Map<String, Long>?
        )
    }

    /**
     * Provider friend list request
     * @param [providerType] requested providerType.
     * @param [listener] Callback to receive friend list information request result/response.
     */
    fun getProviderFriendsList(
        providerType: ProviderType,
        listener: AuthV4ProviderFriendsListener?
    ) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.getProviderFriendsList(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     *     Show device management view.
     */
    fun showDeviceManagement(listener: AuthV4ShowDeviceManagementListener) {
        var message = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, message)
        AuthV4Impl.showDeviceManagement(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthV4GetHiveTalkPlusLoginTokenListener {
         fun onAuthV4GetHiveTalkPlusLoginToken(resultApi: ResultAPI, loginToken: String)
    }

    interface AuthV4ShowDeviceManagementListener {
        fun onAuthV4ShowDeviceManagement(result: ResultAPI)
    }


    /**
     * Each method logs the call, delegates to AuthV4HelperImpl and logs the return. Results come
     * only through the listener.
     */
    object Helper {
        interface AuthV4HelperListener {
            // Called when login result/response..
            fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?)
        }

        /**
         * This shadows the outer TAG, so Helper's calls are logged under "Helper".
         */
        val TAG = Helper::class.java.simpleName

        /**
         * Game sign-in
         */
        fun signIn(listener: AuthV4HelperListener?) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.signIn(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun signOut(listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.signOut(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Game sync account
         */
        fun syncAccount(providerType: ProviderType, listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.syncAccount(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Resolves an account conflict.
         */
        fun resolveConflict(listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.resolveConflict(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Game switch account
         */
        fun switchAccount(listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.switchAccount(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun connect(providerType: ProviderType, listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.connect(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun disconnect(providerType: ProviderType, listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.disconnect(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun showAchievements(listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.showAchievements(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun achievementsReveal(achievementId: String) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            // The overload without a listener forwards null, so no result is delivered to the
            // caller.
            AuthV4HelperImpl.achievementsReveal(achievementId, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun achievementsReveal(achievementId: String, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            AuthV4HelperImpl.achievementsReveal(achievementId, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }


        fun achievementsUnlock(achievementId: String) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            // Same as the reveal overload: null is forwarded as the listener, so the result is not
            // reported.
            AuthV4HelperImpl.achievementsUnlock(achievementId, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun achievementsUnlock(achievementId: String, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            AuthV4HelperImpl.achievementsUnlock(achievementId, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Unlock achievements incrementally.
         */
        fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
            LoggerImpl.apiCalledLog(TAG, "$incrementalAchievementId, $value")
            // null is forwarded, so the caller receives no result for the increment.
            AuthV4HelperImpl.achievementsIncrement(incrementalAchievementId, value, null)
            LoggerImpl.apiReturnLog(TAG, "")

        }

        /**
         * Unlock achievements incrementally.
         */
        fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, "$incrementalAchievementId, $value")
            AuthV4HelperImpl.achievementsIncrement(incrementalAchievementId, value, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun showLeaderboard(listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.showLeaderboard(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }


        /**
         * Submit score data to leaderboard
         *
         */
        fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
            // Only the leaderboard id is logged; the score is not.
            LoggerImpl.apiCalledLog(TAG, leaderboardId)
            // null is forwarded as the listener, so the submit result is not reported.
            AuthV4HelperImpl.leaderboardsSubmitScore(leaderboardId, score, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Submit score data to leaderboard
         *
         */
        fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, leaderboardId)
            AuthV4HelperImpl.leaderboardsSubmitScore(leaderboardId, score, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        class ConflictSingleViewInfo(val playerId: Long) {
            private var playerData = mutableMapOf< String,Any >()
            private var gameData = mutableMapOf< String,Any>()

            /**
             * Any exception while building the JSON is swallowed. The object is returned with
             * whatever was put before the failure, which can be only "playerId".
             */
            fun ToJSONObject(): JSONObject {
                val json = JSONObject()
                try {
                    json.put("playerId", playerId)
                    val viewJson = JSONObject()
                    val gameDataKeyIter = playerData.keys.iterator()
                    // Only playerData entries are copied into the "conflictSingleViewInfo" object.
                    // Entries set through setValue reach it only nested under "game_data".
                    gameDataKeyIter?.forEach { key ->
                        viewJson.put(key, playerData[key])
                    }
                    json.put("conflictSingleViewInfo", viewJson)
                } catch (e: Exception) {

                }
                return json
            }

            /**
             * Each call stores the current gameData map under "game_data" in playerData and
             * returns the live playerData map, not a copy. ToJSONObject only sees "game_data"
             * after this has been called at least once.
             */
            fun getPlayerData() : MutableMap<String, Any> {
                playerData.put("game_data",gameData)
                return playerData
            }

            /**
             * The given map is kept by reference, so later setValue calls write into the caller's
             * map.
             */
            fun setGameData(gameData: MutableMap<String, Any>) {
                this.gameData = gameData
            }
            /**
             * Every value is stored as a String in gameData, not in playerData.
             */
            fun setValue(key: String, value: String) {
                this.gameData[key] = value
            }

            /**
             * The Int is stored as its decimal text; for example, 3 becomes "3".
             */
            fun setValue(key: String, value: Int) {
                setValue(key, value.toString())
            }

            /**
             * The Double is stored using Kotlin's toString; for example, 1.5 becomes "1.5".
             */
            fun setValue(key: String, value: Double) {
                setValue(key, value.toString())
            }
        }

        fun showConflict(listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.showConflict(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun showConflict(conflictData: ConflictSingleViewInfo, listener: AuthV4HelperListener) {
            var message = "listener = $listener"
            LoggerImpl.apiCalledLog(TAG, message)
            AuthV4HelperImpl.showConflict(conflictData, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun getIdpList(): ArrayList<ProviderType> {
            LoggerImpl.apiCalledLog(TAG, "")
            val idpList = AuthV4HelperImpl.getIdpList()
            LoggerImpl.apiReturnLog(TAG, "getIDPList")
            return idpList
        }
    }
}
