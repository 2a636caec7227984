/*
 * Sends the social-service requests for user profiles, friends, messages, save data, guest
 * accounts and device checks, and turns each server reply into a ResultAPI for the caller. Most
 * requests carry a cookies parameter built by getDefaultData, which merges the caller-supplied
 * additionalDefaultData map with device, app and account values and with time-keyed encodeHashAES
 * outputs. Replies arrive by one of two paths: a callback-style request whose SUCCESS branch maps
 * the server result and whose FAIL branch becomes NETWORK/NetFAIL, or a plain request() whose
 * response is read as soon as it returns. The private toResultAPI does the code mapping for all
 * three API families, and toProfileHive turns friend and user JSON into ProfileHive objects.
 */
package com.galvivo.social

import android.os.Build
import android.text.TextUtils

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Result
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesService
import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesServiceSet
import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs
import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import com.prilerex.hiveprotocol.socialapi.GuestKey
import com.prilerex.hiveprotocol.socialapi.GuestLogin
import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser
import com.prilerex.hiveprotocol.socialapi.SocialApi
import com.prilerex.hiveprotocol.socialapi.SocialConnect
import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import com.prilerex.hiveprotocol.socialapi.UserEx
import com.prilerex.hiveprotocol.socialapi.UserMe
import com.prilerex.hiveprotocol.socialapi.UserMeEx
import com.prilerex.hiveprotocol.socialapi.UserMeNotification
import com.prilerex.hiveprotocol.socialapi.UserModify
import com.prilerex.hiveprotocol.socialapi.Users
import com.prilerex.hiveprotocol.socialapi.UsersInfo
import com.prilerex.hiveprotocol.socialapi.WallWrite
import com.prilerex.hiveprotocol.socialfriendapi.FriendsAll
import com.prilerex.hiveprotocol.socialfriendapi.FriendsAllEx
import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInGame
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInGameEx
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInvite
import com.prilerex.hiveprotocol.socialfriendapi.FriendsOutGame
import com.prilerex.hiveprotocol.socialfriendapi.FriendsOutGameEx
import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite
import com.prilerex.hiveprotocol.socialfriendapi.SocialFriendApi
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload
import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import com.prilerex.hiveprotocol.socialotherapi.SocialOtherApi
import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialHive.ProfileHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Android
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.appendQueryParameters

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, so the only mutable state, additionalDefaultData, is shared by every caller and
 * thread. The three methods that touch that map synchronize on this object's monitor.
 */
object HiveGraph {

    /**
     * Fixed once, when the object is first used. On SDK_INT 10 or lower the domain has no leading
     * dot; on any later level it starts with a dot.
     */
    val PEPPERMINT_QPYOU_COOKIE_URL = if (Build.VERSION.SDK_INT <= 10) "qpyou.cn" else ".qpyou.cn"

    /**
     * Extra key/value pairs copied into every cookies map that getDefaultData builds. They are
     * copied first, so a built-in key of the same name wins. For example, adding "platform" -> "x"
     * still sends "android". addDefaultData and removeDefaultData change this map under the same
     * lock that getDefaultData holds while copying it.
     */
    var additionalDefaultData: HashMap<String, String> = HashMap()

    /**
     * Runs one friend query and reports it through the callback exactly once, on the calling
     * thread. friendType and isV2Request pick one of seven Protocol types. The blocking request()
     * result is read straight away, and each JSON object in friendJsonArray becomes a ProfileHive.
     * getFriends is the public entry, and it moves this work onto a new thread.
     */
    private fun fetchFriends(
        friendType: SocialHive.FriendType,
        isV2Request: Boolean,
        getFriendsParam: SocialHive.GetFriendsParam?,
        callback: (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit
    ) {
        // Stays empty when the server sends no friend array, so the callback then gets an empty
        // list rather than null.
        val friends = ArrayList<SocialHive.ProfileHive>()
        // Because this when is used as an expression, Kotlin requires it to cover every
        // FriendType. A new enum value therefore needs its own branch here before the code
        // compiles.
        val response = when (friendType) {
            SocialHive.FriendType.ALL_GAME -> {
                // isV2Request chooses the Ex protocol variants. Apart from that choice, the paired
                // branches set the same vid_type and cookies parameters.
                if (isV2Request) {
                    Protocol(::FriendsAllEx).apply {
                        setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            // If building the cookies object throws a JSONException, the trace is
                            // only printed and the request is still sent without cookies.
                            setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }.request().let {
                        // The pair holds the mapped ResultAPI first and the friend array second.
                        // The array may be null, which the code after the when expects.
                        it.response.let { res ->
                            Pair(res.toResultAPI(), res.friendJsonArray)
                        }
                    }
                } else {
                    Protocol(::FriendsAll).apply {
                        setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }.request().let {
                        it.response.let { res ->
                            Pair(res.toResultAPI(), res.friendJsonArray)
                        }
                    }
                }
            }

            // Only this friend type later marks profiles as game friends when the server leaves
            // game_friend out.
            SocialHive.FriendType.IN_GAME -> {
                if (isV2Request) {
                    Protocol(::FriendsInGameEx).apply {
                        setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }.request().let {
                        it.response.let { res ->
                            Pair(res.toResultAPI(), res.friendJsonArray)
                        }
                    }
                } else {
                    Protocol(::FriendsInGame).apply {
                        setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }.request().let {
                        it.response.let { res ->
                            Pair(res.toResultAPI(), res.friendJsonArray)
                        }
                    }
                }
            }

            // Unlike IN_GAME, profiles from this branch fall back to gameFriend = false when the
            // server sends no game_friend key.
            SocialHive.FriendType.OUT_GAME -> {
                if (isV2Request) {
                    Protocol(::FriendsOutGameEx).apply {
                        setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }.request().let {
                        it.response.let { res ->
                            Pair(res.toResultAPI(), res.friendJsonArray)
                        }
                    }
                } else {
                    Protocol(::FriendsOutGame).apply {
                        setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }.request().let {
                        it.response.let { res ->
                            Pair(res.toResultAPI(), res.friendJsonArray)
                        }
                    }
                }
            }

            // This is the only branch that ignores isV2Request and the only one that reads
            // getFriendsParam.
            SocialHive.FriendType.INVITED -> {
                Protocol(::FriendsInvite).apply {
                    // A null getFriendsParam sends no limit at all, and the server's default
                    // applies.
                    getFriendsParam?.let {
                        // A negative limit is replaced by 50, while zero and positive limits are
                        // sent as given. For example, limit -1 sends 50, limit 0 sends 0, and
                        // limit 20 sends 20.
                        if (it.limit < 0) {
                            setParam("limit", 50)
                        } else setParam("limit", it.limit)
                    }
                    setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                    try {
                        setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }.request().let {
                    it.response.let { res ->
                        Pair(res.toResultAPI(), res.friendJsonArray)
                    }
                }
            }
        }
        // Entries that are not JSON objects are skipped, because optJSONObject returns null for
        // them. The list can therefore be shorter than the array.
        response.second?.let { json ->
            for (i in 0 until json.length()) {
                json.optJSONObject(i)?.let {
                    // This is true only when the IN_GAME list was requested. It is used as the
                    // fallback value for gameFriend.
                    val isInGamePerson = friendType == SocialHive.FriendType.IN_GAME
                    friends.add(it.toProfileHive().apply {
                        // toProfileHive sets gameFriend only when the JSON has a game_friend key.
                        // A value sent by the server is therefore kept, and only a gameFriend
                        // still null here takes the list-type fallback.
                        if (gameFriend == null) {
                            gameFriend = isInGamePerson
                        }
                    })
                }
            }
        }
        // The callback runs even when the request failed, with the mapped failure and whatever
        // friends were parsed, usually none.
        callback.invoke(response.first, friends)
    }

    /**
     * Uses the same FriendsInvite request as the INVITED friend type, but hands back the raw
     * content JSON instead of profiles and sends no vid_type. Its limit rule also differs: only a
     * positive limit is sent. For example, limit 0 or -1 sends no limit here, whereas fetchFriends
     * would send 0 or 50.
     */
    private fun fetchInvitations(
        getFriendsParam: SocialHive.GetFriendsParam?,
        callback: (ResultAPI, JSONObject?) -> Unit
    ) {
        val json = JSONObject()
        val response = Protocol(::FriendsInvite).apply {
            getFriendsParam?.let {
                if (it.limit > 0) {
                    setParam("limit", it.limit)
                }
            }
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request().response
        // contentJSONObject is passed through unparsed and may be null; interpreting it is left to
        // the callback.
        callback.invoke(response.toResultAPI(), response.contentJSONObject)
    }

    /**
     * Adds or replaces one extra cookies entry. A null key is ignored, and a repeated key
     * overwrites its earlier value. The change shows up in the next getDefaultData call, not in
     * maps already built.
     */
    @Synchronized
    fun addDefaultData(key: String?, value: String) {
        key?.let {
            additionalDefaultData[it] = value
        }
    }

    /**
     * Asks the server to delete the save data, sending only the cookies. On SUCCESS the server's
     * result and error code go through toResultAPI, and the typed response object is passed along.
     * On FAIL the caller gets NETWORK/NetFAIL with the transport message and a null object. Most
     * callback-style methods below follow this same SUCCESS/FAIL shape.
     */
    fun deleteSaveData(callback: (ResultAPI, SaveDataDelete?) -> Unit) {
        Protocol(::SaveDataDelete).apply {
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<SaveDataDelete> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Asks whether the device uses the play games service. It sends vid_type, the app id, the
     * stored retry count and the cookies. Besides the ResultAPI and the response, the callback
     * gets the core result's success flag and the server error code.
     */
    fun deviceUsePgs(
        callback: (ResultAPI, DeviceUsePgs?, Boolean, Int) -> Unit
    ) {
        Protocol(::DeviceUsePgs).apply {
            // A missing RETRY_PGS property reads as "0" and sends 0, while a stored "2" sends 2. A
            // non-numeric stored value makes toInt throw NumberFormatException before any request
            // is built.
            val retryPgs = Property.INSTANCE.getValue(SocialKeys.RETRY_PGS, "0").toInt()
            setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_retrypgs, retryPgs)
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<DeviceUsePgs> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    // The flag comes from the core transport result, not from the server error
                    // code. A reply with a non-zero errorCode can therefore still arrive here with
                    // the flag true.
                    callback.invoke(
                        it.data.response.toResultAPI(),
                        it.data,
                        it.data.response.result.isSuccess,
                        it.data.response.errorCode
                    )
                }

                is Protocol.Response.FAIL -> {
                    // A transport failure reports the flag as true and the code as 0. Only the
                    // NETWORK/NetFAIL ResultAPI and the null response tell it apart from a clean
                    // success.
                    callback.invoke(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.NetFAIL,
                            it.result.message
                        ),
                        null,
                        true,
                        0
                    )
                }
            }
        }
    }

    /**
     * Fetches the stored save data, sending only the cookies. The callback shape matches
     * deleteSaveData.
     */
    fun downloadSaveData(callback: (ResultAPI, SaveDataDownload?) -> Unit) {
        Protocol(::SaveDataDownload).apply {
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<SaveDataDownload> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    // MD5 of the key and of the text, followed by the AES-encrypted text when available
    @Throws(Exception::class)
    fun encodeHashAES(enKey: String, plainText: String): String {
        // The hashes and the cipher text are appended in a fixed order, so the output is the key
        // hash, then the text hash, then the cipher text when there is one.
        var returnValue = ""
        // Both strings are turned into bytes with Kotlin's default UTF-8 before hashing. Any
        // exception from Crypto propagates to the caller, as the @Throws declares.
        val temp = Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.MD5, enKey.toByteArray())
        returnValue += temp
        val tempPlainText =
            Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.MD5, plainText.toByteArray())
        returnValue += tempPlainText
        // The key and the UTF-8 text bytes go to encryptAES with the MD5 hash type and the
        // argument 2. If it returns null, the result holds only the two hashes.
        plainText.toByteArray().let {
            Crypto.encryptAES(com.prilerex.hivecore.Crypto.HashType.MD5, enKey, it, 2)
        }?.let { it2 ->
            returnValue += String(it2)
        }
        return returnValue
    }

    /**
     * Sends the token, the Facebook app id, the service and the type from the parameter object,
     * then the cookies. All of them sit in one try, so an exception on an early setParam skips the
     * parameters after it, but the request is still sent.
     */
    fun friendsFacebookRequest(
        friendsFacebookRequestParam: SocialHive.FriendsFacebookRequestParam,
        callback: (ResultAPI, FriendsFacebookRequest?) -> Unit
    ) {
        Protocol(::FriendsFacebookRequest).apply {
            try {
                setParam("token", friendsFacebookRequestParam.token)
                setParam("appid", friendsFacebookRequestParam.facebookAppId)
                setParam("service", friendsFacebookRequestParam.service)
                setParam("type", friendsFacebookRequestParam.type)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<FriendsFacebookRequest> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }


    /**
     * Requests the list of received friend requests, sending the count from the parameter object
     * as given, plus the cookies.
     */
    fun friendsReceiveList(
        friendsReceiveListParam: SocialHive.FriendsReceiveListParam,
        callback: (ResultAPI, FriendsReceiveList?) -> Unit
    ) {
        Protocol(::FriendsReceiveList).apply {
            try {
                setParam("count", friendsReceiveListParam.count)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<FriendsReceiveList> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Sends a friend request to friend_uid with the given show_status, plus the cookies. Results
     * come back in the usual SUCCESS/FAIL shape.
     */
    fun friendsRequest(
        friendsRequestParam: SocialHive.FriendsRequestParam,
        callback: (ResultAPI, FriendsRequest?) -> Unit
    ) {
        Protocol(::FriendsRequest).apply {
            try {
                setParam("friend_uid", friendsRequestParam.friendUid)
                setParam("show_status", friendsRequestParam.showStatus)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<FriendsRequest> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Builds a new cookies map on every call; nothing is cached. The extra entries are copied
     * first, then the fixed app and device keys are written over them. Optional peppermint and
     * account values are added only when present, and the time-keyed encodeHashAES values last.
     * Holding the object's monitor keeps additionalDefaultData from changing during the copy.
     */
    @Synchronized
    fun getDefaultData(): Map<String, String> {
        // Taking a copy means the puts below never change additionalDefaultData itself.
        val defaultData = HashMap<String, String>(additionalDefaultData)
        defaultData.put("peppermint_version", ConfigurationImpl.peppermintNativeVersion)
        defaultData.put("appid", Configuration.appId)
        // A null device model is sent as an empty string, so the key is always present.
        defaultData.put("device", Android.deviceModel ?: "")
        defaultData.put("platform", "android")
        defaultData.put("os_version", Build.VERSION.RELEASE)
        // The AuthKeys DID is preferred, and the AuthV4Keys DID is the fallback. For example, no
        // auth DID and an AuthV4 DID of "abc" sends "abc", and neither stored sends "".
        val did = Property.INSTANCE.getValue(AuthKeys.DID) ?: Property.INSTANCE.getValue(AuthV4Keys.DID, "")
        defaultData.put("did", did)
        defaultData.put("enable_cookie", "no")

        // A missing or blank value leaves the key out. Any "peppermint" entry copied from
        // additionalDefaultData then stays as it was.
        Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)?.let {
            if (!it.isBlank()) {
                defaultData.put("peppermint", it)
            }
        }

        // Follows the same rule as peppermint: only a non-blank stored value overrides or adds
        // peppermint_guest.
        Property.INSTANCE.getValue(SocialKeys.PEPPERMINT_GUEST)?.let {
            if (!it.isBlank()) {
                defaultData["peppermint_guest"] = it
            }
        }

        // The current time in milliseconds, as decimal text, is the key for the encodings below.
        // Two calls a millisecond or more apart therefore give different hub_ck and android_id
        // values for the same device.
        val hub_ck = System.currentTimeMillis().toString()
        // A missing ID becomes the literal text "null", so encodeHashAES always gets a non-null
        // string.
        val androidId = Android.androidId ?: "null"
        val gaid = Android.advertisingId ?: "null"
        // Both values are computed before either is stored. If the second encoding throws, neither
        // hub_ck3 nor hub_ck4 is added.
        try {
            val hubCk3 = encodeHashAES(hub_ck, androidId)
            val hubCk4 = encodeHashAES(hub_ck, gaid)
            defaultData["hub_ck3"] = hubCk3
            defaultData["hub_ck4"] = hubCk4
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A separate try, so android_id is still attempted, and can still be stored, when the
        // hub_ck encodings failed.
        try {
            val androidIdEnc = encodeHashAES(hub_ck, androidId)
            defaultData["android_id"] = androidIdEnc
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // vid_type and vid are written only when the current account has them. Otherwise any
        // entries with those names from additionalDefaultData are kept.
        HiveLifecycle.account.apply {
            vidType?.let {
                defaultData["vid_type"] = it
            }
            vid?.let {
                defaultData["vid"] = it
            }
        }


        LoggerImpl.dL("androidId=" + androidId)
        return defaultData
    }


    /**
     * Starts a new thread for every call and runs fetchFriends on it. The callback therefore runs
     * on that worker thread, not the caller's. An exception thrown inside ends that thread without
     * calling back.
     */
    fun getFriends(
        isV2Request: Boolean,
        friendType: SocialHive.FriendType,
        getFriendsParam: SocialHive.GetFriendsParam?,
        callback: (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit
    ) {
        Thread {
            fetchFriends(friendType, isV2Request, getFriendsParam) { r, j ->
                callback.invoke(r, j)
            }
        }.start()
    }

    /**
     * Same threading as getFriends: fetchInvitations runs on a fresh thread, and the callback is
     * invoked from it.
     */
    fun getInvitations(
        getFriendsParam: SocialHive.GetFriendsParam?,
        callback: (ResultAPI, JSONObject?) -> Unit
    ) {
        Thread {
            fetchInvitations(getFriendsParam) { r, j ->
                callback.invoke(r, j)
            }
        }.start()
    }

    /**
     * Asks for the save-data status of a guest, sending the uid from the parameter object and the
     * cookies.
     */
    fun guestStatusSaveData(
        guestStatusSaveDataParam: SocialHive.GuestStatusSaveDataParam,
        callback: (ResultAPI, GuestStatusSaveData?) -> Unit
    ) {
        Protocol(::GuestStatusSaveData).apply {
            try {
                setParam("uid", guestStatusSaveDataParam.uid)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<GuestStatusSaveData> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Requests the unread message count. On SUCCESS it also builds a SocialBadge carrying the
     * response's messageCount. On FAIL both the response and the badge are null.
     */
    fun messageNotiCount(
        callback: (
            ResultAPI,
            MessageNotiCount?, SocialHive.SocialBadge?
        ) -> Unit
    ) {
        Protocol(::MessageNotiCount).apply {
            setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<MessageNotiCount> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data, SocialHive.SocialBadge().apply { messageCount = it.data.response.messageCount })
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null, null
                    )
                }
            }
        }
    }

    /**
     * Posts a message or, when isInvite is true, an invite to messageContent.uid. The text,
     * picture and thumbnail URLs, and the push flag, are set before the cookies.
     */
    fun messageWrite(
        messageContent: SocialHive.MessageContent,
        isInvite: Boolean,
        callback: (ResultAPI, MessageWrite?) -> Unit
    ) {
        Protocol(::MessageWrite).apply {
            // These setParam calls sit outside the try, so an exception here leaves the method
            // before any request is sent.
            setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            setParam(HiveKeys.KEY_uid, messageContent.uid)
            setParam(HiveKeys.KEY_text, messageContent.message)
            setParam(HiveKeys.KEY_picture, messageContent.imageUrl)
            setParam(HiveKeys.KEY_thumbnail, messageContent.thumbnailUrl)
            setParam(HiveKeys.KEY_push, messageContent.usePush)
            setParam(HiveKeys.KEY_invite, isInvite)
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Runs as the last step before sending, after every other parameter has been set, and
            // works on this same Protocol object.
            appendQueryParameters(this)
        }.request { it: Protocol.Response<MessageWrite> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Maps twelve snake_case keys to camelCase fields. A missing key gives null, because each
     * optString is called with a null fallback.
     */
    private fun toProfileGetUser(
        json: JSONObject
    ): SocialHive.ProfileGetUser {
        return SocialHive.ProfileGetUser().also {
            it.playerId = json.optString("player_id", null)
            it.userId = json.optString("user_id", null)
            it.publisherId = json.optString("publisher_id", null)
            it.idpIndex = json.optString("idp_index", null)
            it.profileName = json.optString("profile_name", null)
            it.defaultImg = json.optString("default_img", null)
            it.profileImg = json.optString("profile_img", null)
            it.imageType = json.optString("image_type", null)
            it.status = json.optString("status", null)
            it.adddate = json.optString("adddate", null)
            it.moddate = json.optString("moddate", null)
            it.idpId = json.optString("idp_id", null)
        }
    }

    /**
     * Looks up profiles for uidList, always sending user_id as a JSON array, even for a single
     * uid. The plain request() response is read on the calling thread. The callback gets the
     * mapped result, the raw protocol object and the parsed list, which is empty when the server
     * sends no data list.
     */
    fun profileGetUser(
        uidList: Collection<String>,
        callback: (
            ResultAPI, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>
        ) -> Unit
    ) {
        Protocol(::ProfileGetUser).apply {
            try {
                // A new JSONArray is built from the collection, so changes to uidList after this
                // point do not reach the request.
                setParam("user_id", JSONArray(uidList))

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request().let {
            val list = arrayListOf<SocialHive.ProfileGetUser>()
            // Non-object entries are skipped, so the list can be shorter than the data array.
            val json = it.response.dataListJsonArray
            json?.let {
                for (i in 0 until json.length()) {
                    json.optJSONObject(i)?.let {
                        list.add(toProfileGetUser(it))
                    }
                }
            }
            // The second argument is the protocol object of the socialapi ProfileGetUser type, not
            // the SocialHive.ProfileGetUser entries that fill the list.
            callback.invoke(it.response.toResultAPI(), it, list)
        }
    }

    /**
     * Works like profileGetUser, with two differences. A one-element uidList is sent as a single
     * value instead of an array. The callback receives the raw server resultCode as an Int instead
     * of a ResultAPI.
     */
    fun profileGetUserEx(
        uidList: Collection<String?>,
        callback: (
            Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>
        ) -> Unit
    ) {
        Protocol(::ProfileGetUser).apply {
            try {
                // For example, ["u1"] sends user_id = "u1", while ["u1","u2"] and an empty list
                // both send an array.
                if (uidList.size == 1) {
                    setParam("user_id", JSONArray(uidList).get(0))
                } else {
                    setParam("user_id", JSONArray(uidList))
                }

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request().let {
            val list = arrayListOf<SocialHive.ProfileGetUser>()
            val json = it.response.dataListJsonArray
            json?.let {
                for (i in 0 until json.length()) {
                    json.optJSONObject(i)?.let {
                        list.add(toProfileGetUser(it))
                    }
                }
            }
            callback.invoke(it.response.resultCode, it, list)
        }
    }

    /**
     * Rejects the friend request from the given uid, sending only that uid and the cookies.
     */
    fun rejectRequest(
        friendsRejectRequestParam: SocialHive.FriendsRejectRequestParam,
        callback: (ResultAPI, FriendsRejectRequest?) -> Unit
    ) {
        Protocol(::FriendsRejectRequest).apply {
            try {
                setParam("uid", friendsRejectRequestParam.uid)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<FriendsRejectRequest> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Removes one extra cookies entry. A null key or an absent key leaves the map unchanged.
     */
    @Synchronized
    fun removeDefaultData(key: String?) {
        key?.let {
            additionalDefaultData.remove(it)
        }
    }

    /**
     * Copies every top-level key of jsonData into a request parameter, keeping nested values as
     * they are. No cookies and no vid_type are added. A null jsonData sends no parameters.
     */
    fun requestAcaLoginPlayGamesService(
        jsonData: JSONObject?,
        callback: (ResultAPI, AcaLoginPlayGamesService?) -> Unit
    ) {
        Protocol(::AcaLoginPlayGamesService).apply {
            jsonData?.let {
                it.keys().forEach { key ->
                    setParam(key, it.opt(key))
                }
            }
        }.request { it: Protocol.Response<AcaLoginPlayGamesService> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Same key-by-key copying as requestAcaLoginPlayGamesService, for the Set request type. No
     * cookies are added.
     */
    fun requestAcaLoginPlayGamesServiceSet(
        jsonData: JSONObject?,
        callback: (ResultAPI, AcaLoginPlayGamesServiceSet?) -> Unit
    ) {
        Protocol(::AcaLoginPlayGamesServiceSet).apply {
            jsonData?.let {
                it.keys().forEach { key ->
                    setParam(key, it.opt(key))
                }
            }
        }.request { it: Protocol.Response<AcaLoginPlayGamesServiceSet> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Asks whether this device is registered, sending only the cookies.
     */
    fun requestDeviceRegistered(
        callback: (ResultAPI, DeviceRegistered?) -> Unit
    ) {
        Protocol(::DeviceRegistered).apply {
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<DeviceRegistered> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Creates a guest account. It sends no cookies; instead it marks the underlying request with
     * requestType 1, an empty subPath and the caller's public key, then sends the signature and
     * init-time app values.
     */
    fun requestGuestGenerate(
        guestGenerateParam: SocialHive.GuestGenerateParam,
        callback: (ResultAPI, GuestGenerate?) -> Unit
    ) {
        Protocol(::GuestGenerate).apply {

            // The cast relies on getProtocol returning the object that ::GuestGenerate constructed
            // for this Protocol.
            this.getProtocol().also {
                (it as GuestGenerate).requestType = 1
                it.subPath = ""
                it.publicKey = guestGenerateParam.publicKey
            }

            setParam("signature", guestGenerateParam.signature)
            setParam("appid", ConfigurationImpl.peppermintInitAppId)
            // The DID comes from AuthImpl.getDID, not from the property lookup that getDefaultData
            // uses.
            setParam("did", AuthImpl.getDID())
            setParam("native_version", ConfigurationImpl.peppermintNativeVersion)
            setParam("hive_country", ConfigurationImpl.hiveCountry)
            // The current time in whole seconds, as text. For example, 12345678 ms sends "12345".
            setParam(
                "expire_time",
                (System.currentTimeMillis() / 1000).toString()
            )
        }.request { it: Protocol.Response<GuestGenerate> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Requests a guest key. The guest_uid parameter is set only for a non-empty uid, so "" sends
     * no parameters at all.
     */
    fun requestGuestKey(
        guestUid: String,
        callback: (ResultAPI, GuestKey?) -> Unit
    ) {
        Protocol(::GuestKey).apply {
            if (!TextUtils.isEmpty(guestUid)) {
                setParam("guest_uid", guestUid)
            }
        }.request { it: Protocol.Response<GuestKey> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Logs in as a guest, building the request as requestGuestGenerate does and adding guest_uid.
     */
    fun requestGuestLogin(
        guestLoginParam: SocialHive.GuestLoginParam,
        callback: (ResultAPI, GuestLogin?) -> Unit
    ) {
        Protocol(::GuestLogin).apply {
            this.getProtocol().also {
                (it as GuestLogin).requestType = 1
                it.subPath = ""
                it.publicKey = guestLoginParam.publicKey
            }
            setParam("signature", guestLoginParam.signature)
            setParam("appid", ConfigurationImpl.peppermintInitAppId)
            setParam("did", AuthImpl.getDID())
            setParam("native_version", ConfigurationImpl.peppermintNativeVersion)
            setParam("hive_country", ConfigurationImpl.hiveCountry)
            setParam(
                "expire_time",
                (System.currentTimeMillis() / 1000).toString()
            )
            setParam("guest_uid", guestLoginParam.guestUid)
            // The current peppermint uid is set while the request is still being built. It stays
            // set even if the request later fails or the server rejects the login.
            AuthImpl.setPeppermintCurrentUid(guestLoginParam.guestUid)
        }.request { it: Protocol.Response<GuestLogin> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Copies the keys of jsonData into parameters, as the AcaLogin requests do, with no cookies
     * added.
     */
    fun requestSocialConnect(
        jsonData: JSONObject?,
        callback: (ResultAPI, SocialConnect?) -> Unit
    ) {
        Protocol(::SocialConnect).apply {
            jsonData?.let {
                it.keys().forEach { key ->
                    setParam(key, it.opt(key))
                }
            }
        }.request { it: Protocol.Response<SocialConnect> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Sends a bare request with requestType 2 to the caller's subPath, carrying no parameters and
     * no cookies.
     */
    fun requestUndefinedRequest(
        subPath: String,
        callback: (ResultAPI, UndefinedRequest?) -> Unit
    ) {
        Protocol(::UndefinedRequest).apply {
            this.getProtocol().also {
                (it as UndefinedRequest).requestType = 2
                it.subPath = subPath
            }
        }.request { it: Protocol.Response<UndefinedRequest> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Lets SocialApi responses reuse the shared mapping. The overloads further down do the same
     * for the other two API families.
     */
    fun SocialApi.SocialApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(result, errorCode, errorMsg)
    }

    /**
     * Uploads the image from the parameter object as given, plus the cookies.
     */
    fun uploadImage(
        uploadImageParam: SocialHive.UploadImageParam,
        callback: (ResultAPI, UploadImage?) -> Unit
    ) {
        Protocol(::UploadImage).apply {
            try {
                setParam("image", uploadImageParam.image)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UploadImage> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Uploads save data with the caller's data and hash. The hash is passed through and is neither
     * computed nor checked here.
     */
    fun uploadSaveData(
        uploadSaveDataParam: SocialHive.UploadSaveDataParam,
        callback: (ResultAPI, SaveDataUpload?) -> Unit
    ) {
        Protocol(::SaveDataUpload).apply {
            try {
                setParam("data", uploadSaveDataParam.data)
                setParam("hash", uploadSaveDataParam.hash)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<SaveDataUpload> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Maps a friend or user JSON object to a ProfileHive. uid, identifier and assnet use optString
     * without a fallback, so a missing key gives "". The other strings become null when missing.
     */
    internal fun JSONObject.toProfileHive(): ProfileHive {
        return SocialHive.ProfileHive().also {
            it.uid = optString("uid")
            it.identifier = optString("id")
            it.userName = optString("name", null)
            it.email = optString("email", null)
            it.facebookId = optString("fbid", null)
            it.profileImageUrl = optString("picture", null)
            it.country = optString("country", null)
            it.birthday = optString("birthday", null)
            it.gender = optString("gender", null)
            it.comment = optString("comment", null)
            // A missing is_test_account reads as 0, so testAccount is false. Any non-zero number
            // makes it true.
            it.testAccount = optInt("is_test_account") != 0
            it.cached = optBoolean("cached")
            it.assnet = optString("assnet")
            // gameFriend is left untouched when the key is absent. fetchFriends uses that to fill
            // in its own value.
            if (has("game_friend")) it.gameFriend = optBoolean("game_friend")
            // The first true flag wins, in the order hive, facebook, game, contact. For example,
            // both is_facebook and is_game true gives FACEBOOK, and none true gives DEFAULT.
            it.relationRoute =
                if (optBoolean("is_hive")) {
                    SocialHive.HiveRelationRoute.HIVE
                } else if (optBoolean("is_facebook")) {
                    SocialHive.HiveRelationRoute.FACEBOOK
                } else if (optBoolean("is_game")) {
                    SocialHive.HiveRelationRoute.GAME
                } else if (optBoolean("is_contact")) {
                    SocialHive.HiveRelationRoute.CONTACT
                } else {
                    SocialHive.HiveRelationRoute.DEFAULT
                }
        }
    }

    /**
     * Sends a user request to the caller's subPath. guest_uid and did come from jsonData. On
     * SUCCESS the content JSON is also parsed into a ProfileHive.
     */
    fun userEx(
        subPath: String,
        jsonData: JSONObject?,
        callback: (ResultAPI, UserEx?, ProfileHive?) -> Unit
    ) {
        Protocol(::UserEx).apply {
            this.getProtocol().also {
                (it as UserEx).subPath = subPath
            }
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
                jsonData?.let {
                    // With a non-null jsonData that lacks these keys, optString gives "", so both
                    // parameters are sent empty. A null jsonData sends neither.
                    setParam(HiveKeys.KEY_guest_uid, it.optString("guest_uid"))
                    setParam(HiveKeys.KEY_did, it.optString("did"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UserEx> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(
                        it.data.response.toResultAPI(),
                        it.data,
                        it.data.response.contentJSONObject.toProfileHive()
                    )
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null, null
                    )
                }
            }
        }
    }

    /**
     * Fetches the current user with vid_type and the cookies. On SUCCESS the content becomes a
     * ProfileHive, and on FAIL both the response and the profile are null.
     */
    fun userMe(
        callback: (
            ResultAPI, UserMe?, ProfileHive?
        ) -> Unit
    ) {
        Protocol(::UserMe).apply {
            setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UserMe> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(
                        it.data.response.toResultAPI(),
                        it.data,
                        it.data.response.contentJSONObject.toProfileHive()
                    )
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null, null
                    )
                }
            }
        }
    }

    /**
     * Like userMe, but sends only the cookies, without vid_type.
     */
    fun userMeEx(
        callback: (ResultAPI, UserMeEx?, ProfileHive?) -> Unit
    ) {
        Protocol(::UserMeEx).apply {
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UserMeEx> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(
                        it.data.response.toResultAPI(),
                        it.data,
                        it.data.response.contentJSONObject.toProfileHive()
                    )
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null, null
                    )
                }
            }
        }
    }


    /**
     * Fetches the current user's notification data, sending only the cookies.
     */
    fun userMeNotification(callback: (ResultAPI, UserMeNotification?) -> Unit) {
        Protocol(::UserMeNotification).apply {
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UserMeNotification> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }


    /**
     * Updates the current user's comment, sending vid_type, the comment and the cookies.
     */
    fun userModify(
        comment: String,
        callback: (ResultAPI, UserModify?) -> Unit
    ) {
        Protocol(::UserModify).apply {
            setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            setParam(HiveKeys.KEY_comment, comment)
            try {
                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UserModify> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }


    /**
     * Looks up several users by uid, with vid_type and the uid list as a JSON array. The profile
     * list is null when the response has no uid list array.
     */
    fun users(
        uidList: Collection<String>,
        callback: (ResultAPI, Users?, ArrayList<ProfileHive>?) -> Unit
    ) {
        Protocol(::Users).apply {
            try {
                setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<Users> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(
                        it.data.response.toResultAPI(),
                        it.data,
                        it.data.response.uidListJsonArray?.toProfileHiveArrayList()
                    )
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null, null
                    )
                }
            }
        }
    }


    /**
     * Like users, but without vid_type. On SUCCESS the profiles are parsed the same way.
     */
    fun usersInfo(
        uidList: Collection<String>,
        callback: (ResultAPI, UsersInfo?, ArrayList<ProfileHive>?) -> Unit
    ) {
        Protocol(::UsersInfo).apply {
            try {
                setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<UsersInfo> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(
                        it.data.response.toResultAPI(),
                        it.data,
                        it.data.response.uidListJsonArray?.toProfileHiveArrayList()
                    )
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null, null
                    )
                }
            }
        }
    }


    /**
     * Always returns a list, never null, despite the nullable type. Entries that are not JSON
     * objects are skipped.
     */
    private fun JSONArray.toProfileHiveArrayList(): ArrayList<ProfileHive>? {
        return ArrayList<ProfileHive>().also { list ->
            for (i in 0 until length()) {
                optJSONObject(i)?.let {
                    list.add(it.toProfileHive())
                }
            }
        }
    }

    /**
     * Posts to the wall with the text, picture and video link from the parameter object, plus the
     * cookies.
     */
    fun wallWrite(
        wallWriteParam: SocialHive.WallWriteParam,
        callback: (ResultAPI, WallWrite?) -> Unit
    ) {
        Protocol(::WallWrite).apply {
            try {
                setParam("text", wallWriteParam.text)
                setParam("picture", wallWriteParam.picture)
                setParam("video_link", wallWriteParam.videoLink)

                setParam(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.request { it: Protocol.Response<WallWrite> ->
            when (it) {
                is Protocol.Response.SUCCESS -> {
                    callback.invoke(it.data.response.toResultAPI(), it.data)
                }

                is Protocol.Response.FAIL -> {
                    callback.invoke(
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.NetFAIL, it.result.message),
                        null
                    )
                }
            }
        }
    }

    /**
     * Maps a core result and server code to a ResultAPI. A failed core result gives NETWORK with
     * the core message whatever the code is. Otherwise code 0 and 2300 count as SUCCESS, and every
     * other code is RESPONSE_FAIL. For example, core success with code 1300 gives RESPONSE_FAIL
     * with "hive-Authorization Failed".
     */
    private fun toResultAPI(
        coreResult: Result,
        responseCode: Int,
        responseMsg: String
    ): ResultAPI {
        return if (coreResult.isFailure) ResultAPI(
            ResultAPI.NETWORK,
            ResultAPI.Code.SocialHIVEResponseFail,
            coreResult.message
        ) else {
            // Code 0 is checked before the when, so it never reaches the fixed-message cases.
            if (responseCode == 0) ResultAPI(
                ResultAPI.SUCCESS,
                ResultAPI.Code.Success,
                responseMsg
            )
            else when (responseCode) {
                // 2300 counts as success but carries the RefundUser code. Callers that check only
                // for SUCCESS treat it like 0.
                2300 -> ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.RefundUser,
                    responseMsg
                )
                // For 1201, 1101 and 1300 a fixed message replaces the server's responseMsg.
                1201 -> ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.SocialHIVEResponseFail,
                    "hive-Server ERROR failed"
                )
                1101 -> ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.SocialHIVEResponseFail,
                    "hive-DB ERROR Failed"
                )
                1300 -> ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.SocialHIVEResponseFail,
                    "hive-Authorization Failed"
                )
                else -> ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.SocialHIVEResponseFail,
                    responseMsg
                )
            }
        }
    }

    /**
     * Same delegation as the SocialApi overload, for SocialOtherApi responses such as save data
     * and image upload.
     */
    fun SocialOtherApi.SocialOtherApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(result, errorCode, errorMsg)
    }

    /**
     * Same delegation for SocialFriendApi responses, used by the friend and message requests.
     */
    fun SocialFriendApi.SocialFriendApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(result, errorCode, errorMsg)
    }
}
