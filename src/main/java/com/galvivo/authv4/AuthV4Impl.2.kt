package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.galvivo.AuthV4
import com.galvivo.AuthV4.TAG
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.AuthV4InvalidSavedPlayerInfo
import com.galvivo.ResultAPI.Code.AuthV4JsonException
import com.galvivo.ResultAPI.Companion.INVALID_PARAM
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Android.HW_IDS_ADVERTISING_ID
import com.galvivo.base.Android.HW_IDS_ANDROID_ID
import com.galvivo.base.Android.HW_IDS_DEVICE_MODEL
import com.galvivo.base.Android.HW_IDS_DEVICE_TOKEN
import com.galvivo.base.Android.HW_IDS_IMEI
import com.galvivo.base.Android.HW_IDS_IS_LIMIT_AD_TRACKING
import com.galvivo.base.Android.HW_IDS_MCC
import com.galvivo.base.Android.HW_IDS_MDN
import com.galvivo.base.Android.HW_IDS_MNC
import com.galvivo.base.Android.HW_IDS_VENDOR_ID
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.push.PushImpl
import com.galvivo.social.HiveGraph
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Util
import java.util.ArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONArray
import org.json.JSONObject

/**
 * AuthV4 module Impl Class.
 *
 * @suppress Internal Hive
 */
internal class AuthV4Impl {

    /**
     * Shared by every instance because it lives in the companion object, and it has no value until
     * it is assigned.
     */
    companion object {
        // Common Main Thread Handler
        private lateinit var mainLooperHandler: Handler
    }

    internal fun internalShowChatbotInquiry(
        fApiName: String,
        additionalInfo: String?,
        listener: AuthV4.AuthV4ShowChatbotInquiryListener
    ) {
        // The member session, if stored, is added as default "peppermint" data before the UI
        // launches. With no session nothing is added, and any value set earlier is left as it was.
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.let { memberSession ->
            HiveGraph.addDefaultData("peppermint", memberSession)
        }
        // The UI is launched on whatever activity is most recent, not on one passed by the caller.
        val chatbotIntent = Intent()
        chatbotIntent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            chatbotIntent,
            ShowChatbotInquiryCallback(additionalInfo, fApiName, listener)
        )
    }

    internal fun internalShowInquiry(fApiName: String, listener: AuthV4.AuthV4ShowInquiryListener) {
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.let { memberSession ->
            HiveGraph.addDefaultData("peppermint", memberSession)
        }
        val inquiryIntent = Intent()
        inquiryIntent.putExtra("hive_ui_clear_background", true)

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), inquiryIntent, ShowInquiryCallback(fApiName, listener))
    }

    internal fun internalShowMyInquiry(fApiName: String, listener: AuthV4.AuthV4ShowMyInquiryListener) {
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.let { memberSession ->
            HiveGraph.addDefaultData("peppermint", memberSession)
        }
        val myInquiryIntent = Intent()
        myInquiryIntent.putExtra("hive_ui_clear_background", true)

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), myInquiryIntent, ShowMyInquiryCallback(fApiName, listener))
    }

    internal fun internalShowProfile(
        fApiName: String,
        activity: Activity,
        playerInfo: AuthV4.PlayerInfo,
        targetPlayerId: Long,
        listener: AuthV4.AuthV4ShowProfileListener
    ) {
        // The device id, HIVE user id and session key may be null; each is passed to put as is.
        val deviceId = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // Null when the player has no HIVE provider entry or that entry has no user id.
        val userId: String? = (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE] as AuthV4.ProviderInfo?)?.providerUserId
        val sessionKey = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)

        val postParameter = JSONObject()

        // Any exception while building the post data is reported as
        // INVALID_PARAM/AuthV4JsonException, and the profile UI is not opened.
        try {
            put(
                postParameter,
                HiveKeys.KEY_appid,
                ConfigurationImpl.getAppId()
            )
            put(postParameter, HiveKeys.KEY_did, deviceId)
            put(postParameter, HiveKeys.KEY_sdk_version, "4.16.0.5")
            put(postParameter, HiveKeys.KEY_os_version, Android.getOSVersion())
            put(postParameter, HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            put(postParameter, HiveKeys.KEY_os, Platform.getPlatform())
            put(postParameter, HiveKeys.KEY_device_model, Android.deviceModel)
            put(postParameter, HiveKeys.KEY_country, Android.country)
            put(postParameter, HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            put(postParameter, HiveKeys.KEY_player_id, playerInfo.playerId)
            put(postParameter, HiveKeys.KEY_authorization, playerInfo.playerToken)
            put(postParameter, HiveKeys.KEY_user_id, userId)
            put(postParameter, HiveKeys.KEY_session_key, sessionKey)
            put(postParameter, HiveKeys.KEY_is_ingame, "Y")
        } catch (e: Exception) {
            val message = "[showProfile] invalid post data. $e"
            LoggerImpl.w(
                TAG,
                message
            )
            val apiResult =
                ResultAPI(INVALID_PARAM, AuthV4JsonException, message)
            // The failure callback is posted to the main looper and is not delivered on the
            // calling thread. mainLooperHandler is lateinit, so it must be assigned before this
            // path runs or the access throws.
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(
                    TAG,
                    fApiName,
                    apiResult.toString()
                )
                listener.onAuthV4ShowProfile(apiResult)
            }
            return
        }

        val data = postParameter.toString()
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(
            activity,
            intent,
            ShowProfileCallback(targetPlayerId, data, playerInfo, fApiName, listener)
        )
    }

    internal fun internalSignInGuest(fApiName: String, recaptchaToken: String?, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(
            TAG,
            "internalSignInGuest"
        )
        AuthV4Network.signIn(
            recaptchaToken,
            SignInGuestCallback(fApiName, listener)
        )
    }

    private fun internalSignInPlayer(fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(
            TAG,
            "internalSignInPlayer"
        )
        val playerInfo =
            AuthV4.PlayerInfo.Companion.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (playerInfo == null) {
            // Saved player info that cannot be deserialized is blanked and written out, so the
            // next player sign-in fails the same way instead of retrying with bad data.
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
            val apiResult =
                ResultAPI(
                    INVALID_PARAM,
                    AuthV4InvalidSavedPlayerInfo,
                    "invalid param (not exist saved player info."
                )
            // The failure is reported through the normal sign-in finish path, with no player info
            // and no network call.
            onSignInFinish(
                apiResult,
                null,
                fApiName,
                listener
            )
            return
        }
        AuthV4Network.signInPlayer(
            playerInfo,
            SignInPlayerCallback(playerInfo, fApiName, listener)
        )
    }

    internal fun internalSignInProvider(
        provider: AuthV4ProviderAdapter,
        idpUserToken: String?,
        player: String?,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener
    ) {
        LoggerImpl.i(
            TAG,
            "internalSignInProvider"
        )
        AuthV4Network.signInIdp(
            provider,
            idpUserToken,
            player,
            SignInProviderCallback(fApiName, listener, provider)
        )
    }

    /**
     * Ends setup at the agreement step and passes the same result on as the setup failure.
     */
    internal fun onAgreementFail(resultAPI: ResultAPI) {
        LoggerImpl.i(TAG, "[Setup 6. Agreement Fail, Skip all processes remained]")
        onSetupFail(resultAPI)
    }

    /**
     * Applies the saved or newly built agreement list, then resumes the setup coroutine. Only the
     * first "terms" entry whose country equals the current Hive country is used; any failure while
     * reading its scheme is logged and setup still continues.
     */
    private fun onAgreementFinish(agreementJsonArray: JSONArray, cont: CancellableContinuation<Boolean>) {
        LoggerImpl.i(
            TAG,
            "[Setup. save privacy list (age_gate_u13) & initialize 3rd party tracker]"
        )
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)
        val hiveCountry = ConfigurationImpl.getHiveCountry()
        var termsSchemeStringValue: String? = null

        val length = agreementJsonArray.length()
        if (length > 0) {
            var i = 0
            // Runs at least once when length is positive and stops at the first match or after the
            // last index, so a later entry for the same country is ignored.
            while (true) {
                val tempAgreementJsonObject = agreementJsonArray.optJSONObject(i++)
                if (tempAgreementJsonObject != null && tempAgreementJsonObject.optString(
                        "type"
                    ) == "terms" && tempAgreementJsonObject.optString("country") == hiveCountry
                ) {
                    termsSchemeStringValue =
                        tempAgreementJsonObject.optString("scheme")
                    break
                }
                if (i >= length) {
                    break
                }
            }
        }

        if (termsSchemeStringValue != null && !termsSchemeStringValue.isBlank()) {
            try {
                val uri: Uri = Uri.parse(termsSchemeStringValue)
                val queryAgreementString: String? = uri.getQueryParameter("agreement")
                var queryAgreementEncodedString: String? = null
                if (queryAgreementString != null) {
                    val queryAgreementByte: ByteArray = queryAgreementString.toByteArray()

                    // This call passes an extra flag that the call in onAgreementUiResult does
                    // not, so the two decodes are not interchangeable.
                    val queryAgreementDecodedByte: ByteArray? = StringUtil.toBase64Decode(
                        queryAgreementByte,
                        4
                    )

                    queryAgreementEncodedString = queryAgreementDecodedByte?.let { String(it) }
                }

                // A missing parameter and a failed decode both end here, and the catch below only
                // logs it, so the age gate and privacy list keep their earlier values.
                if (queryAgreementEncodedString == null) {
                    throw Exception("onAgreementFinish, Query Parameter 'agreement' is empty.")
                }

                val tempAgreementScheme =
                    JSONObject(queryAgreementEncodedString)

                LoggerImpl.dL(
                    TAG,
                    "[Setup. Agreement Scheme ($hiveCountry) ] : \n" + tempAgreementScheme.toString(
                        4
                    ) + "\n"
                )
                LoggerImpl.dR(
                    TAG,
                    "[Setup. Agreement Scheme ($hiveCountry) ]"
                )

                val tempAgreementSchemeItem = tempAgreementScheme.optJSONObject("item")
                val ageGatePopUpValue: Int? =
                    tempAgreementSchemeItem?.optInt("age_gate_u13")

                // Only ever turns the age gate on. A value of 0 or a missing key leaves any
                // earlier setting in place.
                if (ageGatePopUpValue != null && ageGatePopUpValue == 1) {
                    ConfigurationImpl.setAgeGateU13(true)
                }

                if (tempAgreementSchemeItem != null) {
                    val hwIdsTrackingPartnerJsonObject: JSONObject? =
                        tempAgreementSchemeItem.optJSONObject("privacy_list")
                    // Each id below is written on every run, and a key missing from privacy_list
                    // is stored as false. The whole map is therefore replaced, not merged.
                    if (hwIdsTrackingPartnerJsonObject != null) {
                        val hwIdsObject: Android = Android

                        hwIdsObject.hwIds.put(
                            HW_IDS_ANDROID_ID,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_ANDROID_ID,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_IMEI,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_IMEI,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_ADVERTISING_ID,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_ADVERTISING_ID,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_IS_LIMIT_AD_TRACKING,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_IS_LIMIT_AD_TRACKING,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_VENDOR_ID,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_VENDOR_ID,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_DEVICE_TOKEN,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_DEVICE_TOKEN,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_DEVICE_MODEL,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_DEVICE_MODEL,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_MDN,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_MDN,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_MCC,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_MCC,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_MNC,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_MNC,
                                false
                            )
                        )
                        LoggerImpl.dL(
                            TAG,
                            "Setup. save privacy list : \n" + hwIdsObject.hwIds
                        )
                        LoggerImpl.dR(
                            TAG,
                            "Setup. save privacy list"
                        )
                    }
                }
            } catch (e2: Exception) {
                LoggerImpl.w(
                    TAG,
                    """[Setup. onAgreementFinish exception]
    Target Scheme : $termsSchemeStringValue
    $e2
"""
                )
            }
        }

        var isSystemUiListenerSet = false
        // Reads the most recent activity twice. The listener is registered later on the UI thread,
        // while the flag below is set right away, so it records that the post was made, not that
        // it ran.
        val activityWindow = HiveActivity.getRecentActivity().window
        if (activityWindow != null) {
            val decorView = activityWindow.decorView
            if (decorView != null) {
                HiveActivity.getRecentActivity().runOnUiThread {
                    Util.setOnSystemUiVisibilityChangeListener(
                        decorView
                    )
                }
                isSystemUiListenerSet = true
            }
        }

        if (!isSystemUiListenerSet) {
            LoggerImpl.i(
                TAG,
                "setSystemUiVisibility is not call."
            )
        }

        // The continuation may already be cancelled or resumed, and resuming it a second time
        // would throw, so it is guarded.
        if (cont.isActive) {
            cont.resume(true)
        }
    }

    /**
     * Used when the agreement UI is not shown. Blank or malformed saved data becomes an empty
     * array, so only the tracker and UI steps run.
     */
    private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>) {
        val savedAgreementJsonArrayValueString: String? =
            Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        var dataAgreementJsonArray: JSONArray

        if (savedAgreementJsonArrayValueString == null || savedAgreementJsonArrayValueString.isBlank()) {
            dataAgreementJsonArray = JSONArray()
        } else {
            dataAgreementJsonArray = try {
                JSONArray(savedAgreementJsonArrayValueString)
            } catch (e: Exception) {
                JSONArray()
            }
        }

        onAgreementFinish(dataAgreementJsonArray, cont)
    }

    /**
     * Merges the UI result into the saved agreement list, persists it, and then always finishes
     * setup, even when agreementList is null or merging throws.
     */
    internal fun onAgreementUiResult(agreementList: ArrayList<Agreement>?, cont: CancellableContinuation<Boolean>) {
        LoggerImpl.d(
            TAG,
            "[Setup. on agreement result & finish}"
        )
        val savedAgreementJsonArrayValueString: String? =
            Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)

        val dataAgreementJsonArray: JSONArray =
            if (savedAgreementJsonArrayValueString.isNullOrBlank()) {
                JSONArray()
            } else {
                try {
                    JSONArray(savedAgreementJsonArrayValueString)
                } catch (e: Exception) {
                    JSONArray()
                }
            }

        if (agreementList != null) {
            try {
                var need_update = false
                agreementList.forEach {
                    LoggerImpl.d(TAG, "[onAgreementResult] $it")
                    // Entries whose type and scheme are both blank are skipped and do not mark the
                    // list for saving.
                    if (!it.type.isNullOrBlank() || !it.scheme.isNullOrBlank()) {
                        val item = JSONObject()
                        put(item, HiveKeys.KEY_type, it.type)
                        put(item, HiveKeys.KEY_scheme, it.scheme)
                        put(item, HiveKeys.KEY_app_version, Android.appVersion)
                        put(item, HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                        put(item, HiveKeys.KEY_country, it.country)
                        put(item, HiveKeys.KEY_language, Android.language)
                        put(item, HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())

                        // Replace-or-append rule. A "terms" entry replaces the saved one with the
                        // same type and country, and any other type replaces the saved one with
                        // the same type. For example, saved [terms/KR, privacy] plus new terms/US
                        // gives [terms/KR, privacy, terms/US], while a new privacy entry
                        // overwrites index 1.
                        var isUpdate = false
                        val size = dataAgreementJsonArray.length()
                        if (size > 0) {
                            var idx = 0
                            while (true) {
                                // idx is already incremented here, so idx - 1 below is the index
                                // of the object being checked.
                                val agreementJsonObject = dataAgreementJsonArray.optJSONObject(idx++)
                                if (agreementJsonObject != null && agreementJsonObject.optString(
                                        "type"
                                    ) == it.type
                                ) {
                                    isUpdate = if ("terms" == it.type) {
                                        if (agreementJsonObject.optString("country") == it.country) {
                                            // 기존 동의사항 업데이트.
                                            dataAgreementJsonArray.put(idx - 1, item)
                                            true
                                        } else {
                                            false
                                        }
                                    } else {
                                        dataAgreementJsonArray.put(idx - 1, item)
                                        true
                                    }
                                }

                                // Only the first matching saved entry is replaced. Duplicates
                                // further on stay unchanged.
                                if (isUpdate) {
                                    break
                                } else {
                                    if (idx >= size) {
                                        break
                                    }
                                }
                            }
                        }
                        if (!isUpdate) {
                            dataAgreementJsonArray.put(item)
                        }

                        // A scheme that fails to parse is only logged. The entry is still saved
                        // and need_update is still set.
                        try {
                            val uri: Uri = Uri.parse(it.scheme)
                            val queryAgreementString: String? = uri.getQueryParameter("agreement")

                            var tempAgreementScheme: JSONObject? = null
                            val queryAgreementByte: ByteArray? = queryAgreementString?.toByteArray()
                            if (queryAgreementByte != null) {
                                val queryAgreementDecodedByte: ByteArray? =
                                    StringUtil.toBase64Decode(queryAgreementByte)
                                if (queryAgreementDecodedByte != null) {
                                    tempAgreementScheme = JSONObject(String(queryAgreementDecodedByte))
                                }
                            }
                            if (tempAgreementScheme != null) {
                                val tempAgreementSchemeItem = tempAgreementScheme.optJSONObject("item")

                                // 약관동의창의 체크된 광고성 정보 수신동의 설정값을 수신하여 state 관리 하단(@autopush)
                                if (tempAgreementSchemeItem != null && tempAgreementSchemeItem.has(
                                        "push"
                                    )
                                ) {
                                    PushImpl.onAgreement(
                                        it.show,
                                        Push.RemotePush(
                                            tempAgreementSchemeItem.optBoolean(
                                                "push",
                                                false
                                            ),
                                            tempAgreementSchemeItem.optBoolean(
                                                "night_push",
                                                false
                                            )
                                        )
                                    )
                                }
                            }
                        } catch (e1: Exception) {
                            LoggerImpl.i(
                                TAG,
                                "AUTHV4_AGREEMENT_REQUEST scheme parsing failed. - $e1"
                            )
                        }
                        need_update = true
                    }
                }
                // Clearing the sent-player list and both sent flags makes the updated agreements
                // eligible to be sent again. This happens only when at least one entry was added
                // or replaced.
                if (dataAgreementJsonArray.length() > 0 && need_update) {
                    Property.INSTANCE.setValue(
                        AuthV4Keys.AGREEMENT_AGREED_DATA,
                        dataAgreementJsonArray.toString()
                    )
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, "")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "false")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false")
                    Property.INSTANCE.writeProperties()
                    LoggerImpl.d(
                        TAG,
                        "AUTHV4_AGREEMENT_REQUEST added."
                    )
                } else {
                    LoggerImpl.w(
                        TAG,
                        "AUTHV4_AGREEMENT_REQUEST in onAgreementResult, agreement JsonArray length is ZERO"
                    )
                }
            } catch (e3: Exception) {
                LoggerImpl.w(
                    TAG,
                    "AUTHV4_AGREEMENT_REQUEST exception in onAgreementResult: $e3"
                )
            }
        }
        // Set whether or not the list changed or merging failed, so an attempt that saved nothing
        // still counts as agreed.
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_EVER, "true")
        Property.INSTANCE.writeProperties()
        onAgreementFinish(dataAgreementJsonArray, cont)
    }

    internal fun onCheckProviderFinish(
        result: ResultAPI,
        providerInfo: AuthV4.ProviderInfo?,
        fApiName: String,
        listener: AuthV4.AuthV4CheckProviderListener?
    ) {
        LoggerImpl.i(
            TAG,
            "onConnectFinish - \nresult: $result\nproviderInfo: $providerInfo"
        )

        // The result is always logged on the main thread. When listener is null, the log is the
        // only effect.
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(
                TAG,
                fApiName,
                result.toString()
            )

            if (listener != null) {
                listener.onDeviceProviderInfo(result, providerInfo)
            }
        }
    }

}
