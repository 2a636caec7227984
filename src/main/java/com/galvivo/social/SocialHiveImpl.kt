/*
 * Provides one shared entry point for social features: each public method either checks
 * AuthImpl.isInitialize and reports NEED_INITIALIZE through the caller's listener, or forwards the
 * request to HiveGraph wrapped in a callback class that later calls that listener. The
 * Int-returning variants return -9 when they reject a request synchronously and 0 once the
 * asynchronous work is started, so a 0 never means the request succeeded. Dialog flows launch
 * HiveUiActivity on the most recent activity with an OnActivityLifecycle that builds and shows the
 * dialog once the hosting activity is created. Profile and message methods turn vids into uids
 * through HiveUserCache and then LoginCenter.getUid on worker threads, ask HiveGraph for the
 * profiles, and add a bare entry for every vid or uid that could not be resolved. asyncRequest
 * maps a string subpath onto these methods, and the object keeps mutable state
 * (isAuthHubInProgress, isClear, uidToVid) that is shared by all callers.
 */
package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hiveprotocol.logincenter.GetUid
import com.prilerex.hiveprotocol.logincenter.GetVid
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthNetwork
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton whose fields are shared by every caller and by the worker threads it starts, so the
 * flags and the uidToVid map below are process-wide.
 */
object SocialHiveImpl {
    /**
     * Only passed through by authHub to AuthHubActivityLifecycle; nothing else in this object
     * branches on it.
     */
    enum class AuthLoginWebviewType {
        HIVE, PGS
    }

    /**
     * Number of uids sent per profileGetUser / profileGetUserEx call. For example, 650 uids are
     * split by getPagedUidList into pages of 300, 300 and 50.
     */
    internal const val profileListPageSize = 300
    /**
     * Guards the hub dialogs. guestAcquireUid, guestBind, logoutHub and authHub each set it to
     * true before launching their UI, and they return -8 without launching anything while it is
     * still true. Nothing in this object sets it back to false.
     */
    internal var isAuthHubInProgress = false
    /**
     * Set once by setAuthDialogClear. While it is true, authHub launches without putting the
     * hive_ui_clear_background extra at all, instead of deriving that value from the login state.
     */
    internal var isClear = false
    /**
     * Filled only by sendMessageWithParam from login-center answers, skipping empty and "0"
     * entries, and read by getVidFromUidWithMap. Entries are never removed, and later lookups
     * overwrite earlier ones for the same uid.
     */
    private val uidToVid: HashMap<String, String> = hashMapOf()

    /**
     * Only the appId is stored; gameIndex and serverType are accepted but not read here.
     */
    fun peppermintInitialize(appId: String, gameIndex: String?, serverType: Int) {
        ConfigurationImpl.peppermintInitAppId = appId
    }

    fun peppermintUnInitialize() {
    }

    /**
     * Flow: check initialization, check the session for MYINQUIRY, then on a new thread resolve
     * the target URL and launch the transparent HiveUiActivity. The SocialDialog is created in
     * that activity's onCreate, and the result reaches the caller through
     * ShowHiveDialogDataListenerAdapter.
     */
    fun showHiveDialog(hiveDialogType: SocialHive.HiveDialogType, vid: String, additionalInfo: String?, listener: SocialHive.ShowHiveDialogDataListener) {
        if (!AuthImpl.isInitialize) {
            LoggerImpl.d("[SocialHiveImpl] Need Auth initialize first.")
            listener.onShowHiveDialogWithData(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        // Only MYINQUIRY requires a non-blank PEPPERMINT property. The other dialog types open
        // even when that value is blank.
        if(hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY && Property.INSTANCE.getValue(
                SocialKeys.PEPPERMINT).isNullOrBlank()) {
            LoggerImpl.d("[SocialHiveImpl] Need account log in first.")
            listener.onShowHiveDialogWithData(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.SocialHIVEInvalidSession), null)
            return
        }

        // A worker thread is needed because findShowHiveDialogUrl may call LoginCenter.getUid
        // synchronously for MESSAGE and USER. HiveUiActivity.launch is therefore also called from
        // that thread.
        Thread {
            val targetUrl = findShowHiveDialogUrl(hiveDialogType, vid)
            val param = Intent()
            // Requests a clear background for the hosting activity so that only the dialog is
            // visible over the game.
            param.putExtra("hive_ui_clear_background", true)
            HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(),
                    param,
                    object : OnActivityLifecycle() {
                        // Assigned only in onCreate. If onDestroy ran before onCreate, reading it
                        // would throw UninitializedPropertyAccessException.
                        lateinit var dialog: SocialDialog
                        override fun onCreate(activity: Activity, bundle: Bundle?) {
                            super.onCreate(activity, bundle)
                            // The adapter receives the hosting activity together with the caller's
                            // listener, so the dialog result can be delivered along with that
                            // activity.
                            val innerListener = ShowHiveDialogDataListenerAdapter(listener, activity)
                            // The constructor is chosen in this order: a non-null additionalInfo
                            // wins for every type, then CHATBOT with an empty string, then
                            // MYINQUIRY by type (targetUrl is not passed), then the plain URL
                            // form. Example: CHATBOT with additionalInfo "x" uses "x", and CHATBOT
                            // with null uses "".
                            dialog = if (additionalInfo != null) {
                                SocialDialog(activity, targetUrl, additionalInfo, true, innerListener)
                            } else if (hiveDialogType == SocialHive.HiveDialogType.CHATBOT) {
                                SocialDialog(activity, targetUrl, "", true, innerListener)
                            } else if (hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY){
                                SocialDialog(activity, hiveDialogType, true, innerListener)
                            } else {
                                SocialDialog(activity, targetUrl, true, innerListener)
                            }
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            // The dialog is dismissed here only when isCalledFinish is false, and
                            // this happens before the superclass teardown runs.
                            if (!isCalledFinish) {
                                dialog.dismiss()
                            }
                            super.onDestroy(activity)
                        }
                    })
        }.start()
    }

    /**
     * Mirrors the data-listener overload, except that the result is reported through
     * onShowHiveDialog without a JSON payload. Keep the two constructor chains identical so that
     * both overloads open the same dialog for the same input.
     */
    fun showHiveDialog(hiveDialogType: SocialHive.HiveDialogType, vid: String, additionalInfo: String?, listener: SocialHive.ShowHiveDialogListener) {
        if (!AuthImpl.isInitialize) {
            LoggerImpl.d("[SocialHiveImpl] Need Auth initialize first.")
            listener.onShowHiveDialog(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }

        if(hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY && Property.INSTANCE.getValue(
                SocialKeys.PEPPERMINT).isNullOrBlank()) {
            LoggerImpl.d("[SocialHiveImpl] Need account log in first.")
            listener.onShowHiveDialog(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.SocialHIVEInvalidSession))
            return
        }

        Thread {
            val targetUrl = findShowHiveDialogUrl(hiveDialogType, vid)
            val param = Intent()
            param.putExtra("hive_ui_clear_background", true)
            HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(),
                    param,
                    object : OnActivityLifecycle() {
                        lateinit var dialog: SocialDialog
                        override fun onCreate(activity: Activity, bundle: Bundle?) {
                            super.onCreate(activity, bundle)
                            // The adapter here wraps the listener that has no payload; otherwise
                            // the dialog is built exactly as in the other overload.
                            val innerListener = ShowHiveDialogListenerAdapter(listener, activity)

                            dialog = if (additionalInfo != null)
                                SocialDialog(activity, targetUrl, additionalInfo, true, innerListener)
                            else if (hiveDialogType == SocialHive.HiveDialogType.CHATBOT)
                                SocialDialog(activity, targetUrl, "", true, innerListener)
                            else if (hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY)
                                SocialDialog(activity, hiveDialogType, true, innerListener)
                            else
                                SocialDialog(activity, targetUrl, true, innerListener)
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            if (!isCalledFinish) {
                                dialog.dismiss()
                            }
                            super.onDestroy(activity)
                        }
                    })
        }.start()
    }

    /**
     * Unlike the typed overloads, this one checks no session, resolves no URL and runs no worker
     * thread: the launch happens on the caller's thread. It returns -9 when uninitialized and
     * otherwise 0 before the dialog is shown.
     */
    fun showHiveDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onShowHiveDialogWithData(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        LoggerImpl.i("showHiveDialog subpath : $subpath")

        showHiveSocialDialog(subpath, listener)

        return 0
    }

    /**
     * Writes into dialogJson itself when it is given, so the caller's object is changed. Only
     * SUCCESS→0, UNKNOWN→1100 and CANCELED→2001 set error_code; any other code leaves error_code
     * absent, or keeps a value already present in dialogJson. An exception from put is printed and
     * the partly filled object is still returned.
     */
    internal fun getSocialDialogResultJson(resultAPI: ResultAPI, dialogJson: JSONObject?): JSONObject {
        val resultJson: JSONObject = dialogJson ?: JSONObject()

        try {
            when (resultAPI.errorCode) {
                ResultAPI.SUCCESS-> resultJson.put("error_code", 0)
                ResultAPI.UNKNOWN-> resultJson.put("error_code", 1100)
                ResultAPI.CANCELED-> resultJson.put("error_code", 2001)
                else -> {}
            }

            resultJson.put("error_msg", resultAPI.getErrorMessage())

        }catch (e: Exception){
            e.printStackTrace()
        }
        return resultJson
    }

    /**
     * Only the exact subpath "message" gets its own URL. Every other subpath is appended to the
     * undefinedRequest base with no separator added, so "a/b" becomes base + "a/b".
     */
    internal fun getUrlWithSubpath(subpath: String): String {
        if (subpath == "message") {
            return UrlManager.SocialFriendWeb.message
        } else {
            return UrlManager.SocialWeb.undefinedRequest + subpath
        }
    }

    /**
     * Called on the caller's thread. SocialDialogLifecycle receives the raw subpath and the
     * listener, and builds the dialog once the activity exists.
     */
    private fun showHiveSocialDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener) {
        val param = Intent()
        param.putExtra("hive_ui_clear_background", true)

        HiveUiActivity.launch(
                HiveActivity.getRecentActivity(),
                param,
                SocialDialogLifecycle(subpath, listener))
    }

    /**
     * Tests only that the key showGuestLogin exists; its value, even false, does not matter.
     * Example: {"showGuestLogin": false} still returns true.
     */
    private fun showTransparentView(jsonData: JSONObject?): Boolean {
        return if (jsonData != null && jsonData.has("showGuestLogin")) {
            true
        } else {
            false
        }
    }

    /**
     * Routes by exact string match on subPath. Branches that need a param object return -9 when
     * jsonData is null or when toDataModel throws, and in those cases the listener is never
     * called, so the return value is the only signal. All other branches return whatever the
     * called method returns.
     */
    fun asyncRequest(subPath: String, jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        var retCode: Int
        when (subPath) {
            "user/modify_info" -> {
                try {
                    // The "comment" key must be present. A blank comment still reaches
                    // setMyProfileEx, which reports INVALID_PARAM through the listener but returns
                    // 0.
                    retCode = if (jsonData != null && jsonData.has("comment") && jsonData.optString("comment") != null) {
                        setMyProfileEx(jsonData.optString("comment"), UserCommentProfileListener( subPath, jsonData, listener))
                    } else {
                        -9
                    }
                } catch (e: Exception) {
                    retCode = -9
                    e.printStackTrace()
                }

            }

            "message/noticount" -> retCode = requestMessageNotiCount(listener)

            "user/me/notifications" -> retCode = requestUserMeNotification(listener)

            "users" -> {
                try {
                    // getJSONArray throws when uid_list is not an array, and the catch below turns
                    // that into -9. Each element is read with optString into an array of the same
                    // length.
                    retCode = if (jsonData != null && jsonData.has("uid_list")) {
                        val uidArray = jsonData.getJSONArray("uid_list")
                        val uidLists = Array(uidArray.length()) { "" }
                        for (i in uidLists.indices) {
                            uidLists[i] = uidArray.optString(i)
                        }
                        requestUsersInfoWithUidList(uidLists, UserProfileListener(subPath, listener))
                    } else {
                        -9
                    }
                } catch (e: Exception) {
                    retCode = -9
                    e.printStackTrace()
                }

            }

            "user/me" -> retCode = getMyProfileEx(UserProfileListener(subPath, listener))

            "friends/reject_request" -> {
                if (jsonData != null) {
                    val friendsRejectRequestParam = SocialHive.FriendsRejectRequestParam()
                    try {
                        // toDataModel throws on malformed input. The same parse-then-call pattern
                        // repeats in each branch below, with the exception mapped to -9.
                        friendsRejectRequestParam.toDataModel(jsonData)
                        retCode = requestFriendsReject(friendsRejectRequestParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "upload/image_with_json" -> {
                if (jsonData != null) {
                    val uploadImageParam = SocialHive.UploadImageParam()
                    try {
                        uploadImageParam.toDataModel(jsonData)
                        retCode = requestUploadImage(uploadImageParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "device/registered" -> retCode = getDeviceRegistered(listener)

            "aca_login_play_games_service" ->
                retCode = requestAcaLoginPlayGamesService(jsonData, listener)

            "aca_login_play_games_service_set" ->
                retCode = requestAcaLoginPlayGamesServiceSet(jsonData, listener)

            "message/write" -> {
                if (jsonData != null) {
                    val messageContent = SocialHive.MessageContent()
                    try {
                        messageContent.toDataModel(jsonData)
                        retCode = sendMessageEx(messageContent, SendMessageResultListener(subPath, listener))
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "savedata/upload" -> {
                if (jsonData != null) {
                    val uploadSaveDataParam = SocialHive.UploadSaveDataParam()
                    try {
                        uploadSaveDataParam.toDataModel(jsonData)
                        retCode = requestUploadSaveData(uploadSaveDataParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "savedata/download" -> retCode = requestDownloadSaveData(listener)

            "savedata/delete" -> retCode = requestDeleteSaveData(listener)

            "wall/write" -> {
                if (jsonData != null) {
                    val wallWriteParam = SocialHive.WallWriteParam()
                    try {
                        wallWriteParam.toDataModel(jsonData)
                        retCode = requestWallWrite(wallWriteParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "friends" -> retCode = getFriendsEx(SocialHive.FriendType.ALL_GAME, null, FriendProfileListener(subPath, listener))

            "friends/other" -> retCode = getFriendsEx(SocialHive.FriendType.OUT_GAME, null, FriendProfileListener(subPath, listener))

            "friends/game" -> retCode = getFriendsEx(SocialHive.FriendType.IN_GAME, null, FriendProfileListener(subPath, listener))

            "friends/request" -> {
                if (jsonData != null) {
                    val friendsRequestParam = SocialHive.FriendsRequestParam()
                    try {
                        friendsRequestParam.toDataModel(jsonData)
                        retCode = requestFriends(friendsRequestParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "friends/receive_list" -> {
                if (jsonData != null) {
                    val friendsReceiveListParam = SocialHive.FriendsReceiveListParam()
                    try {
                        friendsReceiveListParam.toDataModel(jsonData)
                        retCode = requestFriendsReceiveList(friendsReceiveListParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "friends/facebook" -> {
                if (jsonData != null) {
                    val friendsFacebookRequestParam = SocialHive.FriendsFacebookRequestParam()
                    try {
                        friendsFacebookRequestParam.toDataModel(jsonData)
                        retCode = requestFriendsFacebook(friendsFacebookRequestParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "social/connect" -> retCode = requestSocialConnect(jsonData, listener)

            "guest/create" -> retCode = requestGuestCreate(listener)

            "guest/auth" -> {
                if (jsonData != null) {
                    val guestAuthParam = SocialHive.GuestAuthParam()
                    try {
                        guestAuthParam.toDataModel(jsonData)
                        retCode = requestGuestAuth(guestAuthParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "guest/status_savedata" -> {
                if (jsonData != null) {
                    val guestStatusSaveDataParam = SocialHive.GuestStatusSaveDataParam()
                    try {
                        guestStatusSaveDataParam.toDataModel(jsonData)
                        retCode = requestGuestStatusSaveData(guestStatusSaveDataParam, listener)
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            "message/get_invitations" -> {
                if (jsonData != null) {
                    val getFriendsParam = SocialHive.GetFriendsParam()
                    try {
                        getFriendsParam.toDataModel(jsonData)
                        // A GetFriendsParam is reused as the invitation query;
                        // MessagesResultListener converts the result for the async listener.
                        retCode = getInvitations(getFriendsParam, MessagesResultListener(subPath, listener))
                    } catch (e: Exception) {
                        retCode = -9
                        e.printStackTrace()
                    }

                } else {
                    retCode = -9
                }
            }

            else ->
                retCode = if(isUserHubUidApi(subPath)) {
                    getUserProfile( subPath, jsonData, UserProfileListener( subPath, listener))
                } else {
                    requestUndefinedRequest(subPath, listener)
                }
        }
        return retCode
    }

    /**
     * Returns true when the path has at least two slash-separated parts, the first is "user" and
     * the second parses as an Int. Examples: "user/42/extra" → true, "user/-5" → true,
     * "user/9999999999" → false (outside Int range), "user" → false.
     */
    private fun isUserHubUidApi(subPath: String) : Boolean{
        LoggerImpl.i("isUserHubUidApi")
        val parsedSubPath = subPath.split("/")
        return if( parsedSubPath.size < 2 || parsedSubPath[0] != "user" || parsedSubPath[1].toIntOrNull() == null ) {
            false
        } else
            true
    }

    /**
     * The only launcher that passes false for hive_ui_clear_background. It is used by
     * guestAcquireUid and guestBind, and runs on the caller's thread.
     */
    private fun showGuestApiDialog(url: String, listener: SocialHive.ShowHiveDialogDataListener) {
        val param = Intent()
        param.putExtra("hive_ui_clear_background", false)

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            param,
            ShowGuestApiDialogLifecycle(url, listener))
    }

    fun getMyProfile(listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        // GetMyProfileCallback delivers the outcome; this method itself returns nothing and makes
        // no other checks.
        HiveGraph.userMe(GetMyProfileCallback(listener))
    }

    /**
     * Resolves each vid to a uid, first through HiveUserCache and then through the login center,
     * fetches the profiles with HiveGraph.users, and restores the vid on each profile. The
     * listener is nullable, so every failure is silent when it is null. All of the work after
     * validation runs on a new thread.
     */
    fun getProfiles(vidLists: Array<String>?, listener: SocialHive.ProfileListener?) {
        if (!AuthImpl.isInitialize) {
            listener?.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        if (vidLists.isNullOrEmpty()) {
            listener?.onProfile(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                            "Request vidLists is null or empty"), null)
            return
        }

        Thread {
            // Holds the vids that are still unresolved. It shrinks on each cache hit and on each
            // returned profile, and whatever remains at the end is reported as a bare profile.
            val vidTempList: MutableList<String> = vidLists.toMutableList()
            val uidMap: ArrayMap<String, String> = ArrayMap()

            // Find UID in Cache
            for (vid in vidLists) {
                val profile = HiveUserCache.getProfileByVID(vid)
                if (profile == null)
                    continue

                vidTempList.remove(vid)
                uidMap[profile.uid] = vid
            }

            // Request to Login center to find UID
            if (vidTempList.isNotEmpty()) {
                // A blocking network call; this is why the whole method body runs on its own
                // thread.
                val response = AuthNetwork.LoginCenter.getUid(vidTempList).request() as GetUid
                val getUidResp = response.response

                if (!getUidResp.isSuccess) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                                    getUidResp.error), null)
                    return@Thread
                }

                // The uids are paired with vids by index, so the response must contain exactly one
                // entry per requested vid. Any other count fails the whole request.
                if (vidTempList.size != getUidResp.uidList.size) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                                    "Request vidLists has not vaild vid"), null)
                    return@Thread
                }

                // Add UID map
                for (index in getUidResp.uidList.indices) {
                    val uid = getUidResp.uidList[index]
                    val vid = vidTempList[index]

                    // A blank or "0" uid means the vid is unknown. It is not added to uidMap, so
                    // it stays in vidTempList and ends up as a bare profile.
                    if (!uid.isBlank() && uid != "0") {
                        uidMap.put(uid, vid)
                    }
                }
            }

            HiveGraph.users(uidMap.keys) { apiResult, data, profileList ->
                if (apiResult.isFailure) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                                    data?.response?.errorMsg), null)
                    return@users
                }

                // The server must return one profile per key in uidMap. A null list also fails
                // here, because null never equals an Int.
                if (profileList?.size != uidMap.size) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                                    "Response profile does not match vid count"),
                            null)
                    return@users
                }

                val resultList = ArrayList<SocialHive.ProfileHive>()
                for (profile in profileList.orEmpty()) {
                    // The vid is looked up from uidMap by the returned uid. Removing it from
                    // vidTempList marks it as answered.
                    profile.vid = uidMap[profile.uid]
                    resultList.add(profile)
                    vidTempList.remove(profile.vid)
                }

                // Only real profiles are cached; the bare entries are added to the list after this
                // call.
                HiveUserCache.addProfiles(resultList)

                // Example: vids [a, b, c] where b maps to "0" give [profile(a), profile(c),
                // {vid=b, uid=null}]. Real profiles come first, then the unresolved vids in their
                // original order.
                if (vidTempList.isNotEmpty()) {
                    for (vid in vidTempList) {
                        val profile = SocialHive.ProfileHive()
                        profile.vid = vid
                        profile.uid = null
                        resultList.add(profile)
                    }
                }

                listener?.onProfile(ResultAPI(), resultList)
            }
        }.start()
    }

    /**
     * The Ex variants return a status code and use their own callback class. The result still
     * arrives through the listener.
     */
    fun getMyProfileEx(listener: SocialHive.ProfileListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            HiveGraph.userMeEx(GetMyProfileExCallback(listener))
            ret = 0
        }
        return ret
    }


    /**
     * Equivalent to calling the three-argument form with no GetFriendsParam.
     */
    fun getFriends(friendType: SocialHive.FriendType, listener: SocialHive.ProfileListener) {
        getFriends(friendType, null, listener)
    }

    fun getFriendsEx(friendType: SocialHive.FriendType, listener: SocialHive.ProfileListener): Int {
        return getFriendsEx(friendType, null, listener)
    }

    fun getFriends(friendType: SocialHive.FriendType, getFriendsParam: SocialHive.GetFriendsParam?, listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        // The leading flag is false here and true in getFriendsEx. Each form pairs the flag with
        // its own callback class.
        HiveGraph.getFriends(false, friendType, getFriendsParam, GetFriendsCallback(listener))
    }

    fun getFriendsEx(friendsType: SocialHive.FriendType, getFriendsParam: SocialHive.GetFriendsParam?, listener: SocialHive.ProfileListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            HiveGraph.getFriends(true, friendsType, getFriendsParam, GetFriendsExCallback(listener))
            ret = 0
        }
        return ret
    }

    fun getInvitations(getFriendsParam: SocialHive.GetFriendsParam?, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            // GetInvitationsCallback adapts the invitation response for the async listener.
            HiveGraph.getInvitations(getFriendsParam, GetInvitationsCallback(listener))
            ret = 0
        }
        return ret
    }

    fun setMyProfile(displayName: String?, listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        // A null, empty or whitespace-only name is rejected before any network call.
        if (displayName.isNullOrBlank()) {
            listener.onProfile(
                    ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, ""),
                    null)
            return
        }

        HiveGraph.userModify(displayName, SetMyProfileCallback(listener))
    }

    /**
     * Returns -9 only when uninitialized. A blank name is reported through the listener as
     * INVALID_PARAM, but the method still returns 0.
     */
    fun setMyProfileEx(displayName: String?, listener: SocialHive.ProfileListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            if (displayName.isNullOrBlank()) {
                listener.onProfile(
                        ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, ""),
                        null)
                ret = 0
            } else {
                HiveGraph.userModify(displayName, SetMyProfileExCallback(listener))
                ret = 0
            }
        }
        return ret
    }

    /**
     * When uid is blank, the comma-separated vid is resolved to uids (cache first, then the login
     * center) and written back into messageContent.uid before the message is sent. All of this
     * happens on a new thread, so the listener is called from a worker thread.
     */
    fun sendMessage(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListener) {
        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }

        Thread {
            if (messageContent.uid.isBlank()) {
                if (messageContent.vid.isBlank()) {
                    listener.onSendMessage(
                            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid or vid must input."))
                    return@Thread
                }

                // The split does no trimming: "a, b" yields "a" and " b", and the second one is
                // looked up with its leading space.
                val vidTempList: MutableList<String> = messageContent.vid.split(",").toMutableList()
                val uidList: ArrayList<String> = arrayListOf()

                // The loop runs over a copy because it removes entries from vidTempList while
                // iterating.
                for (vid in vidTempList.toList()) {
                    val profile = HiveUserCache.getProfileByVID(vid)
                    if (profile == null) {
                        continue
                    }

                    vidTempList.remove(vid)
                    // A cached profile whose uid is null still adds an empty string to uidList.
                    uidList.add(profile.uid ?: "")
                }

                if (vidTempList.isNotEmpty()) {
                    val getUidResp = (AuthNetwork.LoginCenter.getUid(vidTempList).request() as GetUid).response

                    if (!getUidResp.isSuccess) {
                        listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, ""))
                        return@Thread
                    }

                    // Server uids are appended only when the counts match; otherwise those vids
                    // are dropped and only the cached uids are sent. Cached uids come first, so
                    // the final order can differ from the vid order.
                    if (vidTempList.size == getUidResp.uidList.size) {
                        for (vid in getUidResp.uidList) {
                            uidList.add(vid)
                        }
                    }
                }

                // This overwrites the caller's MessageContent object, not a copy of it.
                messageContent.uid = uidList.joinToString(",")
            }

            // This also catches lists that joined to nothing. For example, a single cached profile
            // with a null uid produces "".
            if (messageContent.uid.isBlank()) {
                listener.onSendMessage(
                        ResultAPI(
                                ResultAPI.INVALID_PARAM,
                                ResultAPI.Code.SocialHIVEInvalidParamSendMessage,
                                "uid can not found in cache or at server. you may correct value"))
                return@Thread
            }

            // Any failure is replaced by a generic network-error result, so the original apiResult
            // is not passed on.
            HiveGraph.messageWrite(messageContent, false) { apiResult, _ ->
                if (apiResult.isSuccess) {
                    listener.onSendMessage(apiResult)
                } else {
                    listener.onSendMessage(
                            ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendMessage, ""))
                }
            }
        }.start()
    }

    /**
     * Invitations require uids directly: there is no vid resolution and no worker thread, and the
     * request is written with the invitation flag set to true.
     */
    fun sendInvitationMessage(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListener) {
        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }

        if (messageContent.uid.isBlank()) {
            listener.onSendMessage(
                    ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEInvalidParamSendInvitationMessage, "You must input uid value."))
            return
        }

        HiveGraph.messageWrite(messageContent, true, SendInvitationMessageCallback(listener))
    }

    fun sendMessageEx(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            // Requires at least one of uid and vid; sendMessageWithParam then decides which of
            // them is used.
            if (messageContent.uid.isBlank() && messageContent.vid.isBlank()) {
                listener.onSendMessage(
                        ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid or vid must input."),
                        null)
                ret = -9
            } else {
                sendMessageWithParam(messageContent, listener)
                ret = 0
            }
        }
        return ret
    }

    /**
     * When both fields are set, vid wins and uid is overwritten. This path does not read
     * HiveUserCache, but it records every valid pair in uidToVid for getVidFromUidWithMap.
     */
    private fun sendMessageWithParam(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx) {
        Thread(Runnable {
            val uidList = ArrayList<String>()

            if (!messageContent.vid.isBlank()) {
                val vidLists = ArrayList(messageContent.vid.split(","))

                val resp: GetUid = AuthNetwork.LoginCenter.getUid(vidLists).request() as GetUid

                if (!resp.response.isSuccess) {
                    listener.onSendMessage(
                            ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, ""), null)
                    return@Runnable
                }

                // Uids are taken only when the counts match. Empty and "0" uids are still sent and
                // are only kept out of uidToVid. Example: vids "v1,v2" → uids ["11","0"] gives uid
                // "11,0" and stores only 11→v1.
                if (resp.response.uidList.size > 0 && resp.response.uidList.size == vidLists.size) {
                    for (index in 0 until resp.response.uidList.size) {
                        uidList.add(resp.response.uidList[index])
                        if (!TextUtils.isEmpty(resp.response.uidList[index]) && resp.response.uidList[index] != "0") {
                            uidToVid[resp.response.uidList[index]] = vidLists[index]
                        }
                    }
                }
            } else if (!messageContent.uid.isBlank()) {
                val uidLists = ArrayList(messageContent.uid.split(","))

                val resp: GetVid = AuthNetwork.LoginCenter.getVid(uidLists).request() as GetVid

                if (!resp.response.isSuccess) {
                    listener.onSendMessage(
                            ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, ""), null)
                    return@Runnable
                }

                // When the counts match, only uids with a valid vid are kept; when they do not
                // match, every uid is kept unfiltered. Example: "5,6" → ["x","0"] gives "5", while
                // a one-element reply gives "5,6".
                if (resp.response.vidList.size > 0 && resp.response.vidList.size == uidLists.size) {
                    for (index in 0 until resp.response.vidList.size) {
                        if (!TextUtils.isEmpty(resp.response.vidList[index]) && resp.response.vidList[index] != "0") {
                            uidToVid[uidLists[index]] = resp.response.vidList[index]
                            uidList.add(uidLists[index])
                        }
                    }
                } else {
                    for (uid in uidLists) {
                        uidList.add(uid)
                    }
                }
            }

            try {
                messageContent.uid = uidList.joinToString(",")
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onSendMessage(
                        ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, "invalid uid list"), null)
                return@Runnable
            }

            // Reached when every entry was filtered out or the vid lookup count did not match.
            if (messageContent.uid.isBlank()) {
                listener.onSendMessage(
                        ResultAPI(
                                ResultAPI.INVALID_PARAM,
                                ResultAPI.Code.SocialHIVEInvalidParamSendMessage,
                                "uid can not found in cache or at server. you may correct value"),
                        null)
                return@Runnable
            }

            HiveGraph.messageWrite(messageContent, false) { apiResult, response ->
                if (apiResult.isSuccess) {
                    // On success the response's contentJSONObject is passed on; otherwise null is
                    // passed with a network-error code.
                    listener.onSendMessage(apiResult, response?.response?.contentJSONObject)
                } else {
                    listener.onSendMessage(
                            ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendMessage, ""), null)
                }
            }
        }).start()
    }

    /**
     * Sends uidList to LoginCenter.getVid and returns the vids in response order. There is no
     * initialization check. An unsuccessful response is reported as INVALID_PARAM, and a count
     * mismatch is reported as RESPONSE_FAIL.
     */
    fun getUidFromVid(uidList: ArrayList<String>, listener: SocialHive.GetVidListener) {
        Thread {
            val vidList: ArrayList<String> = arrayListOf<String>()
            val resp: GetVid = AuthNetwork.LoginCenter.getVid(uidList).request() as GetVid

            if (!resp.response.isSuccess) {
                listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFail,"getVid response fail"), null)
                return@Thread
            }

            if (uidList.size != resp.response.vidList.size) {
                listener.onComplete(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFail,"invalid vid included"), null)
                return@Thread
            }

            val vidListResp = resp.response
            for (vid in vidListResp.vidList) {
                vidList.add(vid)
            }

            listener.onComplete(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success), vidList)
        }.start()
    }

    fun getUserProfile(subPath: String, jsonData: JSONObject?, listener: SocialHive.ProfileListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            // The full subPath, such as "user/123", and the optional jsonData are forwarded to
            // userEx unchanged.
            HiveGraph.userEx(subPath, jsonData, GetUserProfileCallback(listener))
            ret = 0
        }
        return ret
    }

    fun requestFriends(friendsRequestParam: SocialHive.FriendsRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            // FriendsListener wraps the async listener for the friends-request response. The other
            // request* methods below follow the same check-then-forward pattern, each with its own
            // wrapper.
            HiveGraph.friendsRequest(friendsRequestParam, FriendsListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestFriendsReceiveList(friendsReceiveListParam: SocialHive.FriendsReceiveListParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.friendsReceiveList(friendsReceiveListParam, FriendsReceiveListListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestFriendsFacebook(friendsFacebookRequestParam: SocialHive.FriendsFacebookRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.friendsFacebookRequest(friendsFacebookRequestParam, FriendsFacebookListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestFriendsReject(friendsRejectRequestParam: SocialHive.FriendsRejectRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.rejectRequest(friendsRejectRequestParam, FriendsRejectListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestSocialConnect(jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            HiveGraph.requestSocialConnect(jsonData, SocialConnectCallback(listener))
            ret = 0
        }
        return ret
    }

    fun requestGuestLogin(guestLoginParam: SocialHive.GuestLoginParam, listener: SocialHive.AsyncRequestListener) {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        HiveGraph.requestGuestLogin(guestLoginParam, GuestLoginCallback(listener, guestLoginParam))
    }

    fun requestGuestGenerate(guestGenerateParam: SocialHive.GuestGenerateParam, listener: SocialHive.AsyncRequestListener) {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        HiveGraph.requestGuestGenerate(guestGenerateParam, GuestGenerateListener(listener))
    }

    /**
     * A non-empty guestUid first fetches a guest key. GuestAuthListener holds the original param
     * so that it can continue the authentication from that key. An empty guestUid is rejected with
     * a network-error code, not INVALID_PARAM.
     */
    fun requestGuestAuth(guestAuthParam: SocialHive.GuestAuthParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            if (!TextUtils.isEmpty(guestAuthParam.guestUid)) {
                ret = requestGuestKey(guestAuthParam.guestUid, GuestAuthListener(guestAuthParam, listener))
            } else {
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
                ret = -9
            }
        }
        return ret
    }

    fun requestGuestStatusSaveData(guestStatusSaveDataParam: SocialHive.GuestStatusSaveDataParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.guestStatusSaveData(guestStatusSaveDataParam, GuestStatusSaveDataCallback(listener))
            ret = 0
        }
        return ret
    }

    /**
     * This method checks no initialization; the only guard is isAuthHubInProgress, which stays
     * true after this call.
     */
    fun guestAcquireUid(listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("guestAcquireUid is already process")
            return -8
        }

        isAuthHubInProgress = true
        showGuestApiDialog(UrlManager.SocialWeb.guestAcquire, GuestAcquireUidListener(listener))

        LoggerImpl.i("logoutHub return HUB_E_SUCCESS")
        return 0
    }

    fun guestBind(guestUid: String, candidateUid: String, listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("guestBind is already process")
            return -8
        }

        isAuthHubInProgress = true
        // The target is built as guestBind + "/" + guestUid + "/" + candidateUid, with both values
        // inserted as given.
        showGuestApiDialog(UrlManager.SocialWeb.guestBind + "/" + guestUid + "/" + candidateUid, GuestBindListener(listener))

        LoggerImpl.i("guestBind return HUB_E_SUCCESS")
        return 0
    }

    fun requestDownloadSaveData(listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.downloadSaveData(DownloadSaveDataListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestUploadSaveData(uploadSaveData: SocialHive.UploadSaveDataParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.uploadSaveData(uploadSaveData, UploadSaveDataCallback(listener))
            ret = 0
        }
        return ret
    }

    fun requestDeleteSaveData(listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.deleteSaveData(DeleteSaveDataListener(listener))
            ret = 0
        }

        return ret
    }

    fun logoutHub(listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("logoutHub is already process")
            return -8
        }

        isAuthHubInProgress = true

        val param = Intent()
        // The background is cleared only when there is no PEPPERMINT value, that is, when no
        // account session is stored.
        param.putExtra("hive_ui_clear_background",
                TextUtils.isEmpty(Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)))

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), param, SocialHiveLogoutHubLifecycle(listener))

        LoggerImpl.i("logoutHub return HUB_E_SUCCESS")
        return 0
    }

    fun authHub(loginType: AuthLoginWebviewType, jsonData: JSONObject?, listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("authHub is already process")
            return -8
        }

        isAuthHubInProgress = true

        // Same rule as logoutHub: an empty PEPPERMINT value means a clear background. The value is
        // ignored once setAuthDialogClear has been called.
        val isLoginClear = TextUtils.isEmpty(Property.INSTANCE.getValue(SocialKeys.PEPPERMINT))

        val param = Intent()
        if (!isClear) {
            param.putExtra("hive_ui_clear_background", isLoginClear)
        }
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), param, AuthHubActivityLifecycle(loginType, jsonData, listener))

        LoggerImpl.i("authHub return HUB_E_SUCCESS")
        return 0
    }

    /**
     * There is no way to reset this flag in this object.
     */
    fun setAuthDialogClear() {
        isClear = true
    }

    fun requestGuestCreate(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        // An empty guestUid passed to requestGuestKey means "create". Initialization is checked
        // both here and in requestGuestKey.
        return requestGuestKey("", GuestCreateListener(listener))
    }

    fun requestGuestKey(guestUid: String, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            ret = -9
        } else {
            HiveGraph.requestGuestKey(guestUid, GuestKeyListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestWallWrite(wallWriteParam: SocialHive.WallWriteParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.wallWrite(wallWriteParam, WallWriteCallback(listener))
            ret = 0
        }
        return ret
    }

    fun requestAcaLoginPlayGamesService(jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.requestAcaLoginPlayGamesService(jsonData, AcaLoginPlayGamesServiceListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestAcaLoginPlayGamesServiceSet(jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.requestAcaLoginPlayGamesServiceSet(jsonData, AcaLoginPlayGamesServiceSetListener(listener))
            ret = 0
        }
        return ret
    }

    fun requestUploadImage(uploadImageParam: SocialHive.UploadImageParam, listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.uploadImage(uploadImageParam, UploadImageCallback(listener))
            ret = 0
        }
        return ret
    }

    /**
     * There is no initialization check, and the method always returns 0.
     */
    fun getDeviceRegistered(listener: SocialHive.AsyncRequestListener): Int {
        HiveGraph.requestDeviceRegistered(DeviceRegisteredLambda(listener))
        return 0
    }

    fun requestMessageNotiCount(listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.messageNotiCount(MessageNotiCountCallback(listener))
            ret = 0
        }
        return ret
    }

    fun requestUserMeNotification(listener: SocialHive.AsyncRequestListener): Int {
        val ret: Int

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized), null)
            ret = -9
        } else {
            HiveGraph.userMeNotification(UserMeNotificationCallback(listener))
            ret = 0
        }
        return ret
    }

    /**
     * There is no initialization check and it always returns 0. asyncRequest uses it for every
     * path it does not recognize.
     */
    fun requestUndefinedRequest(subPath: String, listener: SocialHive.AsyncRequestListener): Int {
        HiveGraph.requestUndefinedRequest(subPath, UndefinedRequestCallback(listener))
        return 0
    }

    /**
     * Works like getProfiles, but returns a status code and uses usersInfo. It then fills in
     * picture, profileImageUrl and userName through paged profileGetUser calls, and only profiles
     * matched by those calls are returned as real entries.
     */
    fun requestUsersInfo(vidLists: Array<String>?, listener: SocialHive.ProfileListener?): Int {
        if (!AuthImpl.isInitialize) {
            listener?.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if (vidLists.isNullOrEmpty()) {
            listener?.onProfile(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                            "Request vidLists is null or empty"), null)
            return -9
        }

        Thread {
            val vidTempList: MutableList<String> = vidLists.toMutableList()
            val uidMap: ArrayMap<String, String> = ArrayMap()

            // Find UID in Cache
            for (vid in vidLists) {
                // The elvis operator with continue skips vids that are not cached. Hits are
                // removed from the pending list and mapped uid→vid.
                val profile = HiveUserCache.getProfileByVID(vid) ?: continue

                vidTempList.remove(vid)
                uidMap[profile.uid] = vid
            }

            // Request to Login center to find UID
            if (vidTempList.isNotEmpty()) {
                val response = AuthNetwork.LoginCenter.getUid(vidTempList).request() as GetUid
                val getUidResp = response.response

                if (!getUidResp.isSuccess) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                                    getUidResp.error), null)
                    return@Thread
                }

                if (vidTempList.size != getUidResp.uidList.size) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                                    "Request vidLists has not vaild vid"), null)
                    return@Thread
                }

                // Add UID map
                for (index in getUidResp.uidList.indices) {
                    val uid = getUidResp.uidList[index]
                    val vid = vidTempList[index]

                    if (!uid.isBlank() && uid != "0") {
                        uidMap.put(uid, vid)
                    }
                }
            }

            HiveGraph.usersInfo(uidMap.keys) { apiResult, data, profileList ->
                if (apiResult.isFailure) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                                    data?.response?.errorMsg), null)
                    return@usersInfo
                }

                if (profileList?.size != uidMap.size) {
                    listener?.onProfile(
                            ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                                    "Response profile does not match vid count"),
                            null)
                    return@usersInfo
                }

                val resultList = ArrayList<SocialHive.ProfileHive>()
                // Computes the number of pages, rounding up. Examples: 650 → 650/300 = 2 with
                // remainder 50, so 3 pages; 600 → 2; 120 → 1; an empty map → 0, which skips the
                // loop.
                val totalPageCnt = if (uidMap.size > 0) {
                    if (uidMap.size > profileListPageSize) {
                        if (uidMap.size % profileListPageSize == 0) {
                            uidMap.size / profileListPageSize
                        } else {
                            uidMap.size / profileListPageSize + 1
                        }
                    } else
                        1
                } else
                    0

                // A further thread runs the paging. addProfiles and onProfile run after the loop,
                // so they see only the entries that the profileGetUser callbacks added to
                // resultList by that point.
                Thread {
                    if (totalPageCnt > 0) {
                        for (pageCnt in 0 until totalPageCnt) {
                            val targetUidList =
                                getPagedUidList( uidMap.keys.toTypedArray(), pageCnt, profileListPageSize)
                            HiveGraph.profileGetUser(targetUidList) { _, profileGetUser, users ->
                                if (profileGetUser.response.resultCode != 0)
                                    return@profileGetUser

                                // Each user is matched against every profile by uid. A profile is
                                // added once for each user entry that carries its uid, and it is
                                // enriched and given its vid in place.
                                for (user in users) {
                                    for (profile in profileList.orEmpty()) {
                                        if (profile.uid.equals(user.userId)) {
                                            profile.picture = user.profileImg
                                            profile.profileImageUrl = user.profileImg
                                            profile.userName = user.profileName
                                            profile.vid = uidMap[profile.uid]

                                            resultList.add(profile)
                                            vidTempList.remove(profile.vid)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    HiveUserCache.addProfiles(resultList)

                    if (vidTempList.isNotEmpty()) {
                        for (vid in vidTempList) {
                            val profile = SocialHive.ProfileHive()
                            profile.vid = vid
                            profile.uid = null
                            resultList.add(profile)
                        }
                    }

                    listener?.onProfile(ResultAPI(), resultList)
                }.start()
            }
        }.start()

        return 0
    }

    /**
     * Takes uids directly, with no vid resolution, so the values in uidMap are all "". Profiles
     * are enriched through profileGetUserEx, and uids without a match come back as entries that
     * carry only the uid.
     */
    fun requestUsersInfoWithUidList(uidLists: Array<String>?, listener: SocialHive.ProfileListener?): Int {
        LoggerImpl.i("requestUsersInfoWithUidList")

        if (!AuthImpl.isInitialize) {
            listener?.onProfile(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if (uidLists.isNullOrEmpty()) {
            listener?.onProfile(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                            "Request uidLists is null or empty"), null)
            return -9
        }

        // Duplicate uids collapse in this map, so the profile count check below is made against
        // the number of distinct uids.
        val uidMap: ArrayMap<String, String> = ArrayMap()

        Thread {
            val uidTempList: MutableList<String> = uidLists.toMutableList()

            // Register every uid with an empty vid
            for (uid in uidLists) {
                uidMap[uid] = ""
            }

            HiveGraph.usersInfo(uidMap.keys) { apiResult, data, profileList ->
                if (apiResult.isFailure) {
                    listener?.onProfile(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                            data?.response?.errorMsg), null)
                    return@usersInfo
                }

                if (profileList?.size != uidMap.size) {
                    listener?.onProfile(
                        ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                            "Response profile does not match vid count"),
                        null)
                    return@usersInfo
                }

                val resultList = ArrayList<SocialHive.ProfileHive>()
                // Above 300 uids this is size/300 + 1, otherwise 1. Examples: 650 → 3, 300 → 1, 1
                // → 1.
                val totalPageCnt = if (uidMap.size > profileListPageSize) (uidMap.size / profileListPageSize) + 1 else 1

                LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidToVidMap.size : ${uidMap.size}")
                LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidListPages : $totalPageCnt")

                Thread {
                    if (totalPageCnt > 0) {
                        for (pageCnt in 0 until totalPageCnt) {
                            LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, pageCnt : $pageCnt")
                            val uidToVidSet = uidMap.keys
                            val targetUidList = getPagedUidList( uidToVidSet.toTypedArray(), pageCnt, profileListPageSize )
                            LoggerImpl.dL("[SocialHiveImpl] requestUsersInfoWithUidList, targetUidList.size : ${targetUidList.size}")

                            // Here the first callback argument is the result code itself, unlike
                            // profileGetUser above, which reads it from the response object.
                            HiveGraph.profileGetUserEx(targetUidList) { resultCode, _, users ->
                                if (resultCode != 0)
                                    return@profileGetUserEx

                                for (user in users) {
                                    for (profile in profileList.orEmpty()) {
                                        if (profile.uid.equals(user.userId)) {
                                            profile.picture = user.profileImg
                                            profile.profileImageUrl = user.profileImg
                                            profile.userName = user.profileName
                                            resultList.add(profile)
                                            // Removing the uid marks it as answered. The uids left
                                            // over become entries with only uid set, appended
                                            // after the matched profiles.
                                            uidTempList.remove(profile.uid)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    HiveUserCache.addProfiles(resultList)

                    if (uidTempList.isNotEmpty()) {
                        for (uid in uidTempList) {
                            val profile = SocialHive.ProfileHive()
                            profile.uid = uid
                            resultList.add(profile)
                        }
                    }

                    listener?.onProfile(ResultAPI(), resultList)
                }.start()
            }
        }.start()

        return 0
    }

    /**
     * Returns the slice [page*size, min((page+1)*size, n)). Example: n=650, page 2, size 300 gives
     * indices 600..649, which is 50 uids. When page*size is at least n, the range is empty and the
     * list is empty. Each index is logged.
     */
    internal fun getPagedUidList( uidSet: Array<String>, pageCnt: Int, pageMaxDisplayCnt: Int ) : ArrayList<String>{
        LoggerImpl.i("[SocialHiveImpl] getPageUidList, fullUidList.size : ${uidSet.size}")
        val minIndex = pageCnt * pageMaxDisplayCnt
        var maxIndex = (pageCnt + 1) * pageMaxDisplayCnt
        if(maxIndex > uidSet.size )
            maxIndex = uidSet.size

        val pagedUidList = ArrayList<String>()

        for(cnt in minIndex until maxIndex){
            pagedUidList.add(uidSet[cnt])
            LoggerImpl.i("[SocialHiveImpl] getPageUidList, cnt : $cnt")
        }
        LoggerImpl.i("[SocialHiveImpl] getPageUidList, pagedUidList.size : ${pagedUidList.size}")
        return pagedUidList
    }

    /**
     * May block on the login center for MESSAGE and USER, so it must not run on the main thread.
     * Types not listed here return an empty string.
     */
    private fun findShowHiveDialogUrl(hiveDialogType: SocialHive.HiveDialogType, vid: String): String {
        var retUrl = ""
        when (hiveDialogType) {
            SocialHive.HiveDialogType.INQUIRY, SocialHive.HiveDialogType.CHATBOT -> {
                retUrl = UrlManager.CustomerCenter.inquiry
            }

            SocialHive.HiveDialogType.GAME -> {
                retUrl = UrlManager.SocialWeb.game
            }

            SocialHive.HiveDialogType.MESSAGE -> {
                retUrl = UrlManager.SocialFriendWeb.message
                // A blank vid keeps the base message URL. Otherwise the uid comes from the cache
                // or from a one-vid login-center lookup, and "/view/<uid>" is appended. If no uid
                // is found, the base URL is kept.
                if (!vid.isBlank()) {
                    val profile = HiveUserCache.getProfileByVID(vid)
                    var uid = ""

                    if (profile == null) {
                        val response = AuthNetwork.LoginCenter.getUid(listOf(vid)).request() as GetUid
                        if (response.response.isSuccess) {
                            // A uid is used only when exactly one entry comes back.
                            if (response.response.uidList.size == 1)
                                uid = response.response.uidList[0]
                        }
                    } else {
                        uid = profile.uid ?: ""
                    }

                    if (!uid.isBlank())
                        retUrl = retUrl + "/view" + "/" + uid
                    LoggerImpl.i("SOCIAL_URL_TEST", retUrl)
                }
            }

            SocialHive.HiveDialogType.USER -> {
                retUrl = UrlManager.SocialWeb.profile

                // Resolves the uid the same way as MESSAGE, but appends only "/<uid>" to the
                // profile URL.
                if (!vid.isBlank()) {
                    var uid = ""
                    val profile = HiveUserCache.getProfileByVID(vid)

                    if (profile == null) {
                        val response = AuthNetwork.LoginCenter.getUid(listOf(vid)).request() as GetUid
                        if (response.response.isSuccess)
                            if (response.response.uidList.size == 1)
                                uid = response.response.uidList[0]
                    } else {
                        uid = profile.uid ?: ""
                    }

                    if (!uid.isBlank())
                        retUrl = retUrl + "/" + uid
                }
            }

            SocialHive.HiveDialogType.HOME -> {
                retUrl = UrlManager.SocialWeb.home
            }

            else -> {}
        }
        LoggerImpl.i("SOCIAL_URL_TEST", retUrl)
        return retUrl
    }

    /**
     * Has no initialization check. BadgeInfoLambda turns the message notification count into badge
     * info for the listener.
     */
    fun getBadgeInfo(listener: SocialHive.SocialBadgeListener) {
        HiveGraph.messageNotiCount(BadgeInfoLambda(listener))
    }

    /**
     * Returns "0" for any uid that sendMessageWithParam has not recorded.
     */
    fun getVidFromUidWithMap(uid: String): String? {
        return if (uidToVid.containsKey(uid))
            uidToVid[uid]
        else
            "0"
    }

    /**
     * Fills jsonData in place and returns it; a null jsonData is returned as null with nothing
     * written. A list of size 0 or 1, when type is not "friend", is written as flat fields from
     * the first element. An empty list therefore throws on index 0, the exception is caught and
     * printed, and jsonData comes back unchanged.
     */
    fun getJSONFromProfileHive(type: String, jsonData: JSONObject?, profileList: ArrayList<SocialHive.ProfileHive>?): JSONObject? {
        LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive")
        if(profileList != null) {
            try {
                if (profileList.size <= 1 && type != "friend") {
                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, profileList size is 1")
                    jsonData?.put("uid", profileList[0].uid)
                    jsonData?.put("id", profileList[0].identifier)
                    jsonData?.put("name", profileList[0].userName)
                    jsonData?.put("fbid", profileList[0].facebookId)
                    jsonData?.put("googleplus_id", profileList[0].googleplusId)
                    // In org.json, put with a null value removes the key, so sinaweibo_id never
                    // appears, and the same happens to any field whose value is null.
                    jsonData?.put("sinaweibo_id", null)
                    jsonData?.put("email", profileList[0].email)
                    jsonData?.put("picture", profileList[0].profileImageUrl)
                    jsonData?.put("country", profileList[0].country)
                    jsonData?.put("birthday", profileList[0].birthday)
                    jsonData?.put("gender", profileList[0].gender)
                    jsonData?.put("cached", profileList[0].cached)
                    jsonData?.put("is_test_account", profileList[0].testAccount)
                    jsonData?.put("comment", profileList[0].comment)

                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, jsonData set")

                } else {
                    // Reached for "friend" of any size, and for any other type with two or more
                    // profiles. The profiles are written as an array of objects.
                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, profileList size : ${profileList.size}")
                    val userListJson = JSONArray()
                    val listSize = profileList.size

                    if(listSize > 0) {
                        for (i in 0 until listSize) {
                            val eachUserJson = JSONObject()
                            // Friend entries carry a smaller field set plus game_friend; they have
                            // no email, birthday, gender or comment.
                            if (type == "friend") {
                                eachUserJson.put("uid", profileList[i].uid)
                                eachUserJson.put("id", profileList[i].identifier)
                                eachUserJson.put("name", profileList[i].userName)
                                eachUserJson.put("fbid", profileList[i].facebookId)
                                eachUserJson.put("picture", profileList[i].profileImageUrl)
                                eachUserJson.put("country", profileList[i].country)
                                eachUserJson.put("game_friend", profileList[i].gameFriend)
                                eachUserJson.put("is_test_account", profileList[i].testAccount)
                            } else {
                                eachUserJson.put("uid", profileList[i].uid)
                                eachUserJson.put("id", profileList[i].identifier)
                                eachUserJson.put("name", profileList[i].userName)
                                eachUserJson.put("fbid", profileList[i].facebookId)
                                eachUserJson.put("googleplus_id", profileList[i].googleplusId)
                                eachUserJson.put("sinaweibo_id", null)
                                eachUserJson.put("email", profileList[i].email)
                                eachUserJson.put("picture", profileList[i].profileImageUrl)
                                eachUserJson.put("country", profileList[i].country)
                                eachUserJson.put("birthday", profileList[i].birthday)
                                eachUserJson.put("gender", profileList[i].gender)
                                eachUserJson.put("cached", profileList[i].cached)
                                eachUserJson.put("is_test_account", profileList[i].testAccount)
                                eachUserJson.put("comment", profileList[i].comment)
                            }
                            userListJson.put(eachUserJson)
                        }
                    }

                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, jsonArr set")
                    // JSONObject.put returns the object itself, so putResult is null only when
                    // jsonData is null, which is the only case that calls the fallback.
                    val putResult = if (type == "friend") {
                        jsonData?.put("friend_list", userListJson)
                    } else {
                        jsonData?.put("user_list", userListJson)
                    }
                    if (putResult == null) {
                        getJSONFromProfileHiveFallback()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return jsonData
    }

    private fun getJSONFromProfileHiveFallback() {
    }
}
