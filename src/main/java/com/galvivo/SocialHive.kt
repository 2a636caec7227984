/*
 * Gives callers one entry object for social features. Nearly every public function follows the
 * same steps: it logs the call, hands the work and the caller's listener to SocialHiveImpl, logs
 * the return, and hands back any Int that call produced. Nested DataModel subclasses carry request
 * parameters; most have a filled constructor, an empty constructor and a toDataModel that reads
 * the fields back from JSON keys. socialRequest is the exception: it skips SocialHiveImpl, chooses
 * a handler by service name, and each handler maps an apiName to a call on a provider from
 * SocialV4ProviderAdapter. The only state kept is the constant TAG.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import com.galvivo.social.SocialHiveImpl
import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

object SocialHive {
    /**
     * Holds the simple class name of the object, "SocialHive", and every log call in this object
     * uses it as its tag, including the LoggerImpl.d and LoggerImpl.i calls in the China handler.
     */
    val TAG: String = SocialHive::class.java.simpleName

    /**
     * Generic pass-through for any sub path. The sub path, the whole JSON body and the listener
     * are logged first, then SocialHiveImpl.asyncRequest runs, then the return log is written. The
     * Int from that call is returned unchanged; the listener is only forwarded, so SocialHiveImpl
     * decides how and when it is called.
     */
    fun asyncRequest(subPath: String, jsonData: JSONObject?, listener: AsyncRequestListener): Int {
        // The safe call with string templating turns a null body into the text "null" in the
        // message instead of throwing, so a request with no body can still be logged.
        val message = "subPath: $subPath, jsonData: ${jsonData?.toString()}, listener: $listener"
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.asyncRequest(subPath, jsonData, listener)

        // The return log always has an empty message, so the code in ret never appears in the log;
        // only the fact that the call came back does.
        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Profile record that ProfileListener.onProfile delivers in a list. Every field is nullable
     * with a null default, so a value the response lacks stays null rather than turning into empty
     * text or false. relationRoute uses the HiveRelationRoute enum declared below.
     */
    class ProfileHive : DataModel() {
        var vid: String? = null
        var uid: String? = null
        var identifier: String? = null
        var userName: String? = null
        var email: String? = null
        var facebookId: String? = null
        var googleplusId: String? = null
        var profileImageUrl: String? = null
        var gameFriend: Boolean? = null
        var assnet: String? = null
        var comment: String? = null
        var relationRoute: HiveRelationRoute? = null
        var birthday: String? = null
        var cached: Boolean? = null
        var country: String? = null
        var gender: String? = null
        var picture: String? = null
        var testAccount: Boolean? = null
    }

    /**
     * A second profile shape whose twelve fields are all nullable Strings, including the date,
     * status and index fields, so any number or date parsing has to happen wherever these values
     * are used.
     */
    class ProfileGetUser : DataModel() {
        var defaultImg: String? = null
        var idpIndex: String? = null
        var moddate: String? = null
        var status: String? = null
        var adddate: String? = null
        var profileName: String? = null
        var userId: String? = null
        var idpId: String? = null
        var imageType: String? = null
        var profileImg: String? = null
        var playerId: String? = null
        var publisherId: String? = null
    }

    /**
     * Message payload taken by sendMessage, sendMessageEx and sendInvitationMessage. Unlike the
     * profile models, its fields are non-null with empty-string or false defaults, so an instance
     * made with the no-argument constructor already holds valid values before toDataModel fills
     * it.
     */
    class MessageContent : DataModel {
        var vid: String = ""
        var uid: String = ""
        var message: String = ""
        var imageUrl: String = ""
        var thumbnailUrl: String = ""
        var usePush: Boolean = false
        var invite: Boolean = false

        /**
         * Six-argument form, which leaves invite at its default of false.
         */
        constructor(
            vid: String,
            uid: String,
            message: String,
            imageUrl: String,
            thumbnailUrl: String,
            usePush: Boolean
        ) {
            this.vid = vid
            this.uid = uid
            this.message = message
            this.imageUrl = imageUrl
            this.thumbnailUrl = thumbnailUrl
            this.usePush = usePush
        }

        /**
         * Seven-argument form; it differs from the one above only in also setting invite.
         */
        constructor(
            vid: String,
            uid: String,
            message: String,
            imageUrl: String,
            thumbnailUrl: String,
            usePush: Boolean,
            invite: Boolean
        ) {
            this.vid = vid
            this.uid = uid
            this.message = message
            this.imageUrl = imageUrl
            this.thumbnailUrl = thumbnailUrl
            this.usePush = usePush
            this.invite = invite
        }

        /**
         * Empty instance meant to be filled by toDataModel; until then every field keeps its empty
         * string or false.
         */
        constructor(): super() {
        }

        /**
         * Overwrites fields from the JSON keys uid, text, picture, thumbnail, push and invite, and
         * never touches vid, so vid keeps whatever it held before. A key that is absent resets its
         * field rather than keeping the old value. For example, {"uid":"a"} yields uid "a",
         * message "", imageUrl "", usePush false and invite false.
         */
        fun toDataModel(jsonData: JSONObject) {
            this.uid = jsonData.optString("uid")
            // The message body is read from the key text, not from a key named message.
            this.message = jsonData.optString("text")
            this.imageUrl = if(jsonData.has("picture")) jsonData.optString("picture"); else ""
            this.thumbnailUrl = if(jsonData.has("thumbnail")) jsonData.optString("thumbnail"); else ""
            // optBoolean accepts a JSON true or the string "true" in any letter case; any other
            // value, such as the number 1, reads as false.
            this.usePush = if(jsonData.has("push")) jsonData.optBoolean("push"); else false
            this.invite = if(jsonData.has("invite")) jsonData.optBoolean("invite"); else false
        }
    }

    /**
     * Carries only a limit. getFriendsEx and getInvitations both accept null in place of this
     * object.
     */
    class GetFriendsParam : DataModel {
        var limit: Int = 0

        constructor(limit: Int): super() {
            this.limit = limit
        }

        constructor(): super() {
        }

        fun toDataModel(jsonData: JSONObject) {
            // A missing or non-numeric limit becomes 0. optInt also truncates a double, so 10.7
            // becomes 10, and it parses numeric strings, so "10" becomes 10.
            this.limit = jsonData.optInt("limit")
        }
    }

    /**
     * Wall post payload for wallWrite. toDataModel reads the JSON key video_link into videoLink,
     * while text and picture match their field names.
     */
    class WallWriteParam : DataModel {
        var text: String = ""
        var picture: String = ""
        var videoLink: String = ""

        constructor(text: String,
                    picture: String,
                    videoLink: String): super() {
            this.text = text
            this.picture = picture
            this.videoLink = videoLink
        }

        constructor(): super() {
        }

        fun toDataModel(jsonData: JSONObject) {
            this.text = jsonData.optString("text")
            this.picture = jsonData.optString("picture")
            this.videoLink = jsonData.optString("video_link")
        }
    }

    /**
     * The image is held as a plain String and passed to uploadImage as it is; no format is checked
     * here.
     */
    class UploadImageParam : DataModel {
        var image: String = ""

        constructor(image: String): super() {
            this.image = image
        }

        constructor(): super() {
        }

        fun toDataModel(jsonData: JSONObject) {
            this.image = jsonData.optString("image")
        }
    }

    /**
     * data and hash travel together to uploadSaveData; nothing in this class computes the hash or
     * checks it against data.
     */
    class UploadSaveDataParam : DataModel {
        var data: String = ""
        var hash: String = ""

        constructor(data: String, hash: String): super() {
            this.data = data
            this.hash = hash
        }

        constructor(): super() {
        }

        fun toDataModel(jsonData: JSONObject) {
            this.data = jsonData.optString("data")
            this.hash = jsonData.optString("hash")
        }
    }

    /**
     * Single-field parameter for guestAuth; toDataModel reads the JSON key guest_uid into
     * guestUid.
     */
    class GuestAuthParam : DataModel {
        var guestUid: String = ""

        constructor(guestUid: String) : super() {
            this.guestUid = guestUid
        }

        constructor() : super() {
        }

        fun toDataModel(jsonData: JSONObject) {
            this.guestUid = jsonData.optString("guest_uid")
        }
    }

    /**
     * Has no toDataModel, unlike most models here, so it can only be filled through the
     * three-argument constructor or by setting its fields directly.
     */
    class GuestLoginParam : DataModel {
        var guestUid: String = ""
        var signature: String = ""
        var publicKey: String = ""

        constructor(guestUid: String,
                    signature: String,
                    publicKey: String) : super() {
            this.guestUid = guestUid
            this.signature = signature
            this.publicKey = publicKey
        }

        constructor() : super() {
        }
    }

    /**
     * Like GuestLoginParam, it has no toDataModel; guestGenerate passes it on to
     * SocialHiveImpl.requestGuestGenerate.
     */
    class GuestGenerateParam : DataModel {
        var signature: String = ""
        var publicKey: String = ""

        constructor(signature: String,
                    publicKey: String) : super() {
            this.signature = signature
            this.publicKey = publicKey
        }

        constructor() : super() {
        }
    }


    /**
     * Has only the four-argument constructor, so an instance must be built with real or
     * placeholder values before toDataModel can update it.
     */
    class SocialConnectParam : DataModel {
        var uid: String = ""
        var email: String = ""
        var screenName: String = ""
        var picture: String = ""

        constructor(uid: String,
                    email: String,
                    screenName: String,
                    picture: String) : super() {
            this.uid = uid
            this.email = email
            this.screenName = screenName
            this.picture = picture
        }
        /**
         * Each key is guarded by has, so a key missing from the JSON leaves the current value
         * alone instead of clearing it. Starting from uid "u1" and reading {"email":"e"} keeps uid
         * "u1" and sets email "e". The JSON key screen_name maps to screenName.
         */
        fun toDataModel(jsonData: JSONObject) {
            // Any exception is printed and swallowed; fields already assigned before it keep their
            // new values, and the rest keep their old ones.
            try {
                if (jsonData.has("uid")) {
                    this.uid = jsonData.optString("uid")
                }
                if (jsonData.has("email")) {
                    this.email = jsonData.optString("email")
                }
                if (jsonData.has("screen_name")) {
                    this.screenName = jsonData.optString("screen_name")
                }
                if (jsonData.has("picture")) {
                    this.picture = jsonData.optString("picture")
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The JSON key appid fills facebookAppId; token, service and type are read from keys that
     * match their field names.
     */
    class FriendsFacebookRequestParam : DataModel {
        var token: String = ""
        var facebookAppId: String = ""
        var service: String = ""
        var type: String = ""

        constructor(token: String,
                    facebookAppId: String,
                    service: String,
                    type: String) : super() {
            this.token = token
            this.facebookAppId = facebookAppId
            this.service = service
            this.type = type
        }
        constructor() : super() {
        }
        fun toDataModel(jsonData: JSONObject) {
            this.token = jsonData.optString("token")
            this.facebookAppId = jsonData.optString("appid")
            this.service = jsonData.optString("service")
            this.type = jsonData.optString("type")
        }
    }

    class FriendsRequestParam : DataModel {
        var friendUid: String = ""
        /**
         * Starts as true on a fresh instance, but toDataModel sets it to false whenever
         * show_status is absent, because optBoolean defaults to false.
         */
        var showStatus: Boolean = true

        constructor(friendUid: String,
                    showStatus: Boolean) : super() {
            this.friendUid = friendUid
            this.showStatus = showStatus
        }
        constructor() : super() {
        }
        fun toDataModel(jsonData: JSONObject) {
            this.friendUid = jsonData.optString("friend_uid")
            this.showStatus = jsonData.optBoolean("show_status")
        }
    }

    class FriendsReceiveListParam : DataModel {
        /**
         * A fresh instance starts with 5, but toDataModel replaces it with 0 when the key count is
         * missing, so an object filled from JSON does not keep the 5.
         */
        var count: Int = 5

        constructor(count: Int) : super() {
            this.count = count
        }
        constructor() : super() {
        }
        fun toDataModel(jsonData: JSONObject) {
            this.count = jsonData.optInt("count")
        }
    }

    /**
     * Names the user by uid for friendsRejectRequest; toDataModel clears uid to empty when the key
     * is absent.
     */
    class FriendsRejectRequestParam : DataModel {
        var uid: String = ""

        constructor(uid: String) : super() {
            this.uid = uid
        }
        constructor() : super() {
        }
        fun toDataModel(jsonData: JSONObject) {
            this.uid = jsonData.optString("uid")
        }
    }

    /**
     * Names the user by uid for guestStatusSaveData; an absent uid key sets the field to an empty
     * string.
     */
    class GuestStatusSaveDataParam : DataModel {
        var uid: String = ""

        constructor(uid: String) : super() {
            this.uid = uid
        }
        constructor() : super() {
        }
        fun toDataModel(jsonData: JSONObject) {
            this.uid = jsonData.optString("uid")
        }
    }

    /**
     * Result type given to SocialBadgeListener; messageCount stays 0 until it is set.
     */
    class SocialBadge : DataModel() {
        var messageCount: Int = 0
    }

    /**
     * value is the lowercase string form of each type. getFriends and getFriendsEx log this value
     * rather than the enum name.
     */
    enum class FriendType(val value: String) {
        IN_GAME("ingame"),
        OUT_GAME("outgame"),
        INVITED("invited"),
        ALL_GAME("allgame")
    }

    /**
     * Several values are slash-separated paths, such as edit/profile/picture. showHiveDialog
     * passes the enum itself on, and its log message leaves the dialog type out.
     */
    enum class HiveDialogType(val value: String) {
        HOME("home"),
        GAME("game"),
        USER("user"),
        INQUIRY("inquiry"),
        MESSAGE("message"),
        CHATBOT("chatbot"),
        EDIT_PROFILE_PICTURE("edit/profile/picture"),
        EDIT_FACEBOOK("edit/facebook"),
        MYINQUIRY("myinquiry")
    }

    /**
     * Type of ProfileHive.relationRoute; each constant pairs with a lowercase string value.
     */
    enum class HiveRelationRoute(val value: String) {
        DEFAULT("default"),
        HIVE("hive"),
        FACEBOOK("facebook"),
        GAME("game"),
        CONTACT("contact")
    }

    /**
     * Callback used by most Int-returning functions here. responseJsonData is nullable, so a
     * handler has to accept a result with no body.
     */
    interface AsyncRequestListener {
        fun onComplete(result: ResultAPI, responseJsonData: JSONObject?)
    }

    interface SendMessageListener {
        fun onSendMessage(result: ResultAPI)
    }

    /**
     * Same as SendMessageListener except that it also receives the response JSON; sendMessageEx
     * takes this type.
     */
    interface SendMessageListenerEx {
        fun onSendMessage(result: ResultAPI, responseJsonData: JSONObject?)
    }

    interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<ProfileHive>?)
    }

    interface SocialBadgeListener {
        fun onSocialBadge(result: ResultAPI, badge: SocialBadge?)
    }

    interface GetVidListener {
        fun onComplete(result: ResultAPI, vidList: ArrayList<String>?)
    }

    interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can implement it directly; the other
     * listeners in this object are plain interfaces and need an object expression.
     */
    fun interface ShowHiveDialogDataListener {
        fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?)
    }

    /**
     * Receives the results of socialRequest and its three service handlers. The handlers either
     * call it directly or wrap it in a listener object built for one service and one API.
     */
    interface SocialRequestListener {
        fun onComplete(result: ResultAPI, responseJsonData: JSONObject?)
    }

    interface ShowPeppermintDialogListener {
        fun onPeppermintDialog(result: ResultAPI, responseJsonData: JSONObject?)
    }

    /**
     * Follows the same order as asyncRequest: log the call, delegate, log the return, then return
     * SocialHiveImpl's Int. Only the listener is logged.
     */
    fun deleteSaveData(listener: AsyncRequestListener): Int {
        // %s prints the listener's toString, which for a class that does not override it is the
        // class name plus a hash.
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestDeleteSaveData(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun deviceRegistered(listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.getDeviceRegistered(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun downloadSaveData(listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestDownloadSaveData(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * The parameter object is forwarded but not logged; only the listener appears in the message.
     */
    fun friendFacebookRequest(friendsFacebookRequestParam: FriendsFacebookRequestParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestFriendsFacebook(friendsFacebookRequestParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun friendsReceiveList(friendsReceiveListParam: FriendsReceiveListParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestFriendsReceiveList(friendsReceiveListParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }
    fun friendsRejectRequest(friendsRejectRequestParam: FriendsRejectRequestParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestFriendsReject(friendsRejectRequestParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun friendsRequest(friendsRequestParam: FriendsRequestParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestFriends(friendsRequestParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }
    /**
     * Returns Unit, unlike the Int-returning functions, so the caller gets no return code here and
     * the badge data is left to the listener that is passed on.
     */
    fun getBadgeInfo(listener: SocialBadgeListener) {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.getBadgeInfo(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Logs friendType.value, such as "ingame", rather than the enum name IN_GAME.
     */
    fun getFriends(friendType: FriendType, listener: ProfileListener) {
        val message = String.format("friendType = %s, listener = %s", friendType.value, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.getFriends(friendType, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * getFriendsParam may be null and is forwarded as it is; it is not part of the log message.
     */
    fun getFriendsEx(friendType: FriendType, getFriendsParam: GetFriendsParam?, listener: ProfileListener): Int {
        val message = String.format("friendType = %s, listener = %s", friendType.value, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.getFriendsEx(friendType,getFriendsParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Forwards the nullable GetFriendsParam together with an AsyncRequestListener instead of a
     * ProfileListener.
     */
    fun getInvitations(getFriendsParam: GetFriendsParam?,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.getInvitations(getFriendsParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }


    fun getMyProfile( listener: ProfileListener) {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.getMyProfile(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }


    /**
     * Differs from getMyProfile only in returning SocialHiveImpl's Int to the caller.
     */
    fun getMyProfileEx( listener: ProfileListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.getMyProfileEx(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }



    fun getProfiles(vidList: Array<String>? , listener: ProfileListener){
        val message = String.format("vidList = %s, listener = %s", vidList, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.getProfiles(vidList, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }



    /**
     * Guest functions take parameter objects, except guestKey and guestCreate; each returns
     * SocialHiveImpl's Int except guestGenerate and guestLogin.
     */
    fun guestAuth(guestAuthParam: GuestAuthParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestGuestAuth(guestAuthParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun guestCreate(listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestGuestCreate(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Returns Unit, so the caller receives no code from requestGuestGenerate.
     */
    fun guestGenerate(guestGenereateParam: GuestGenerateParam,listener: AsyncRequestListener){
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.requestGuestGenerate(guestGenereateParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Takes the guest uid as a raw String rather than a parameter object; the uid is not logged.
     */
    fun guestKey(guestUid: String, listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestGuestKey(guestUid,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }


    fun guestLogin(guestLoginParam: GuestLoginParam,listener: AsyncRequestListener){
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)


        LoggerImpl.apiReturnLog(TAG, "")
        return
    }

    /**
     * Same log, delegate, log, return pattern, with the uid wrapped in GuestStatusSaveDataParam.
     */
    fun guestStatusSaveData(guestStatusSaveDataParam: GuestStatusSaveDataParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestGuestStatusSaveData(guestStatusSaveDataParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun messageNotiCount(listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestMessageNotiCount(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * MessageContent declares no toString, so the logged text comes from DataModel or from Any.
     */
    fun sendInvitationMessage(messageContent: MessageContent, listener: SendMessageListener) {
        val message = String.format("messageContent = %s, listener = %s", messageContent.toString(), listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.sendInvitationMessage(messageContent, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Returns Unit; sendMessageEx below is the variant that returns an Int and whose listener also
     * gets the response JSON.
     */
    fun sendMessage(messageContent: MessageContent, listener: SendMessageListener) {
        val message = String.format("messageContent = %s, listener = %s", messageContent.toString(), listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.sendMessage(messageContent, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun sendMessageEx(messageContent: MessageContent, listener: SendMessageListenerEx): Int {
        val message = String.format("messageContent = %s, listener = %s", messageContent.toString(), listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.sendMessageEx(messageContent, listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * displayName is forwarded but left out of the log message.
     */
    fun setMyProfile(displayName: String, listener: ProfileListener) {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.setMyProfile(displayName, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Same as setMyProfile except that SocialHiveImpl's Int is returned.
     */
    fun setMyProfileEx(displayName: String, listener: ProfileListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.setMyProfileEx(displayName,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Takes raw JSON rather than SocialConnectParam and forwards it unchanged, null included.
     */
    fun socialConnect(jsonData: JSONObject?,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestSocialConnect(jsonData, listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Routes by exact, case-sensitive service name. huawei, xiaomi, oppo and vivo share
     * socialRequestChina; facebook and googleplus each have their own handler. Any other name
     * returns -16 without calling the listener; for example, "Facebook" gets -16 because the match
     * is case-sensitive. Unlike the other public functions, it writes no apiCalledLog or
     * apiReturnLog of its own.
     */
    fun  socialRequest(
        service: String,
        apiName: String,
        jsonData: JSONObject?,
        listener: SocialRequestListener
    ): Int {
        val r = when (service) {
            "huawei" -> socialRequestChina(service, apiName, jsonData, listener)
            "xiaomi" -> socialRequestChina(service, apiName, jsonData, listener)
            "oppo" -> socialRequestChina(service, apiName, jsonData, listener)
            "vivo" -> socialRequestChina(service, apiName, jsonData, listener)
            "facebook" -> socialRequestFacebook(service, apiName, jsonData, listener)
            "googleplus" -> socialRequestGoogle(service, apiName, jsonData, listener)

            else -> -16
        }
        return r
    }

    /**
     * The provider is looked up without reading service or jsonData, so a huawei request and a
     * vivo request reach the same added provider.
     */
    fun socialRequestChina(
        service: String,
        apiName: String,
        jsonData: JSONObject?,
        listener: SocialRequestListener
    ): Int {

        val provider = SocialV4ProviderAdapter.getAddedChinaProvider()
        // With no provider, the listener gets INVALID_PARAM with SocialInvalidParam and a null
        // body, and -9 is also returned, so the caller sees both a callback and a nonzero code.
        if (provider == null) {
            LoggerImpl.d(TAG, "Provider is null")

            // A bare null here has type Nothing?, which fits the JSONObject? parameter of
            // onComplete.
            val jResponse = null

            listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam), jResponse)
            return -9
        }

        // Only social/appexit is handled. The caller's listener is wrapped in
        // ChinaSocialRequestListener, and 0 is returned as soon as the provider call is made. Any
        // other apiName falls through to -16 without a callback.
        if (apiName == "social/appexit") {
            LoggerImpl.i(TAG, "social/appexit handleSocialRequestAppExitScheme")
            provider.handleSocialRequestAppExitScheme(ChinaSocialRequestListener(listener))
            return 0
        }
        return -16
    }

    /**
     * A missing Facebook provider is reported to the listener as INVALID_PARAM with
     * AuthV4FacebookResponseError and an empty message, and -9 is returned. Each branch then
     * fetches the instance again and wraps the caller's listener in an object built for that API.
     * Some branches return the provider call's own Int; others return 0 once the call is made.
     */
    fun socialRequestFacebook(
        service: String,
        apiName: String,
        jsonData: JSONObject?,
        listener: SocialRequestListener
    ): Int {

        val provider = SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)
        if (provider == null) {
            listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4FacebookResponseError, ""), null)
            return -9
        }

        when (apiName) {
            "social/is_authorized" -> {
                // Returns whatever isAuthorized returns; the null check above is what the !!
                // relies on.
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.isAuthorized(FacebookJsonRequestListener(listener))
            }

            "social/connect" -> {
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.requestConnect(FacebookCodeRequestListener(apiName, listener))
            }
            "social/request_user_profile" -> {
                // Uses a safe call and then returns 0 without reading any result of
                // getMyFacebookProfile; the wrapped listener carries the outcome onward.
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)?.getMyFacebookProfile(FacebookProfileRequestListener(apiName, listener))
                return 0
            }
            "social/request_friends" -> {
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)?.getFacebookFriends(FacebookFriendsRequestListener(apiName, listener))
                return 0
            }
            "social/request_user_token" -> {
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.requestUserTokenWithResponseCallback(FacebookPlainJsonRequestListener(listener))
            }
            "social/share_app_activity" -> {
                // A missing body or missing link key returns -9 without calling the listener,
                // unlike the missing-provider case, which calls it.
                if (jsonData == null || jsonData.has("link") == false) {
                    return -9
                }

                val link = jsonData.optString("link")
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.postFacebookWithContentURL(link, FacebookPostRequestListener(apiName, listener))
                return 0
            }
            "social/user_profile_image" -> {
                if (jsonData == null) {
                    return 0
                }
                // Needs user_id, but the whole jsonData object, not only user_id, is passed to
                // requestUserProfileImage.
                if (jsonData.has("user_id") == false) {
                    return -9
                }

                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.requestUserProfileImage(jsonData, FacebookUrlRequestListener(listener))
            }
            "social/set_permission" -> {
                // jsonData is passed through even when it is null.
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.setFacebookPermissions(jsonData, FacebookEchoRequestListener(listener))
            }
            "social/invite_dialog" -> {
                // A null body skips the block entirely and reaches the final return 0.
                if (jsonData != null) {
                    val fbMessage: SocialV4ProviderAdapter.SocialV4FacebookMessage

                    try {
                        // Starts empty and is handed to the invitation wrapper together with
                        // apiName and the caller's listener.
                        val jResponse = JSONObject()
                        // A body without message returns -9 with no callback; this return runs
                        // inside the try but never reaches the catch.
                        if (jsonData.has("message") == false) {
                            return -9
                        }

                        val message = jsonData.optString("message")
                        fbMessage = SocialV4ProviderAdapter.SocialV4FacebookMessage()
                        fbMessage.message = message

                        val provider2 = SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK) ?: return 0

                        provider2.showInvitationDialog(fbMessage, FacebookInvitationRequestListener(jResponse, apiName, listener))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return -9
                    }
                }
                return 0
            }
            "social/received_invite" -> {
                // Forwards jsonData unchanged, null included, and returns requestReceivedInvite's
                // Int.
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)!!.requestReceivedInvite(jsonData, FacebookResponseRequestListener(listener))
            }
            // "social/logout" is not handled for Facebook either
            else ->
                return -16
        }
    }

    /**
     * Same shape as the Facebook handler but with fewer APIs. A missing Google provider reports
     * INVALID_PARAM with AuthV4GoogleNotSupported and returns -9. social/connect calls
     * requestSocialConnect here, where Facebook calls requestConnect.
     */
    fun socialRequestGoogle(
        service: String,
        apiName: String,
        jsonData: JSONObject?,
        listener: SocialRequestListener
    ): Int {
        val provider = SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.GOOGLE)
        if (provider == null) {
            listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4GoogleNotSupported, ""), null)
            return -9
        }

        when (apiName) {
            "social/is_authorized" -> {
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.GOOGLE)!!.isAuthorized(GoogleJsonRequestListener(listener))
            }
            "social/connect" -> {
                return SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.GOOGLE)!!.requestSocialConnect(GoogleCodeRequestListener(apiName, listener))
            }
            "social/request_user_profile" -> {
                // Uses !! where the Facebook profile branch uses a safe call, and returns 0 no
                // matter what the profile call does.
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.GOOGLE)!!.getMyGoogleProfile(GoogleProfileRequestListener(apiName, listener))
                return 0
            }
            "social/share_app_activity" -> {
                // Answered locally: a body with service "googleplus", type set to apiName,
                // error_code -101 and error_msg is sent with NOT_SUPPORTED, and then -16 is
                // returned. This makes it the only Google case that both calls the listener and
                // returns -16.
                val jResp = JSONObject()
                // JSONObject.put declares JSONException; if one is thrown, it is printed, and the
                // listener still receives whatever keys were set before it.
                try {
                    jResp.put("service", "googleplus")
                    jResp.put("type", apiName)
                    jResp.put("error_code", -101)
                    jResp.put("error_msg", "not supported")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener.onComplete(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialGoogleCancelConnect), jResp)
                return -16
            }

            // logout, friends, invitations and profile images are not supported for Google
            else -> return -16
        }
    }

    /**
     * subPath is forwarded but not logged; only the listener appears in the message.
     */
    fun undefinedRequest(subPath: String, listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestUndefinedRequest(subPath, listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun uploadImage(uploadImageParam: UploadImageParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestUploadImage(uploadImageParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * data and hash go to SocialHiveImpl inside the parameter object and are left out of the log.
     */
    fun uploadSaveData(uploadSaveDataParam: UploadSaveDataParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestUploadSaveData(uploadSaveDataParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    fun userMeNotification(listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestUserMeNotification(listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }


    /**
     * Logs the array's identity string rather than the ids, as getProfiles does; vidList is
     * non-null here, while getProfiles accepts null.
     */
    fun usersInfo(vidList: Array<String>, listener: ProfileListener): Int {
        val message = String.format("vidList = %s, listener = %s", vidList, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestUsersInfo(vidList,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Looks users up by uid instead of vid and otherwise matches usersInfo, including returning
     * SocialHiveImpl's Int.
     */
    fun usersInfoWithUidList(uidList: Array<String>, listener: ProfileListener): Int {
        val message = String.format("vidList = %s, listener = %s", uidList, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestUsersInfoWithUidList(uidList,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }


    /**
     * The post text, picture and video link travel inside wallWriteParam and are not logged.
     */
    fun wallWrite(wallWriteParam: WallWriteParam,listener: AsyncRequestListener): Int {
        val message = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, message)

        val ret = SocialHiveImpl.requestWallWrite(wallWriteParam,listener)

        LoggerImpl.apiReturnLog(TAG, "")
        return ret
    }

    /**
     * Short overload: passes null as additionalInfo to the same SocialHiveImpl.showHiveDialog that
     * the longer overload calls. Neither overload logs hiveDialogType or additionalInfo, and
     * neither returns a code.
     */
    fun showHiveDialog(hiveDialogType: HiveDialogType, vid: String, listener: ShowHiveDialogListener) {
        val message = String.format("vid = %s, listener = %s", vid, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.showHiveDialog(hiveDialogType, vid, null, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * additionalInfo is forwarded as given, null included, so calling this with null behaves the
     * same as the short overload.
     */
    fun showHiveDialog(hiveDialogType: HiveDialogType, vid: String, additionalInfo: String?, listener: ShowHiveDialogListener) {
        val message = String.format("vid = %s, listener = %s", vid, listener)
        LoggerImpl.apiCalledLog(TAG, message)

        SocialHiveImpl.showHiveDialog(hiveDialogType, vid, additionalInfo, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }
}
