/*
 * Builds and sends the requests of the sign-in flow: provisioning, identity providers, profiles
 * and membership sessions. It also turns each server reply into a ResultAPI. Every method follows
 * one path: create a typed Protocol, read app, device and stored agreement values, set parameters
 * inside a try that only logs, then send. A method either returns the Protocol unsent, awaits it
 * in a suspend call, or hands the reply to a lambda or handler class. Suspend provisioning calls
 * also parse maintenance notices with getMaintenanceInfoList, and every reply passes through the
 * private toResultAPI, which maps numeric server codes to result kinds. State shared with other
 * code lives in Property values such as the device id and agreement data, and in the
 * GetIdpUidCountDown latch.
 */
package com.galvivo.authv4

import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Base64

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.authv4.AuthV4.AuthV4Response
import com.prilerex.hiveprotocol.authv4.Blacklist
import com.prilerex.hiveprotocol.authv4.Connect
import com.prilerex.hiveprotocol.authv4.CustomAuthSignInIdp
import com.prilerex.hiveprotocol.authv4.Disconnect
import com.prilerex.hiveprotocol.authv4.AuthIdp
import com.prilerex.hiveprotocol.authv4.AuthIdpToken
import com.prilerex.hiveprotocol.authv4.TalkPlusGetToken
import com.prilerex.hiveprotocol.authv4.GetIdpUid
import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.prilerex.hiveprotocol.authv4.Idp
import com.prilerex.hiveprotocol.authv4.IsGamerId
import com.prilerex.hiveprotocol.authv4.SelectIdp
import com.prilerex.hiveprotocol.authv4.SignIn
import com.prilerex.hiveprotocol.authv4.SignInIdp
import com.prilerex.hiveprotocol.authv4.SignInPlayer
import com.prilerex.hiveprotocol.membership.GetSession
import com.prilerex.hiveprotocol.membership.Membership.MembershipResponse
import com.prilerex.hiveprotocol.profileapi.GetPlayer
import com.prilerex.hiveprotocol.profileapi.ProfileApi.ProfileApiResponse
import com.prilerex.hiveprotocol.profileapi.Upload
import com.prilerex.hiveprotocol.profileapi.UploadFile
import com.prilerex.hiveprotocol.provision.AddDownload
import com.prilerex.hiveprotocol.provision.AddSetInfo
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.prilerex.hiveprotocol.provision.GetBlockedCountry
import com.prilerex.hiveprotocol.provision.GetMaintenance
import com.prilerex.hiveprotocol.provision.GetWhitelistDomain
import com.prilerex.hiveprotocol.provision.Integration
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.prilerex.hiveprotocol.provision.Provision.ProvisionResponse
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Util

import java.util.TimeZone
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Apart from the latch holder, this object keeps no request state of its own. Each method reads
 * configuration and Property values at the moment it is called, so a change to those values
 * affects the next request built, not one already sent.
 */
object AuthV4Network {

    /**
     * Dispatcher used by the callback form of getMetadataInitInteraction. That is the only place
     * in this object that starts a coroutine itself.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Process-wide holder for one nullable CountDownLatch, which starts as null. Any thread can
     * read or replace it, so code that sets it must coordinate with other users on its own.
     */
    object GetIdpUidCountDown {
        var loopLatch: CountDownLatch? = null
    }

    /**
     * Provisioning requests, sent before or around login. The suspend variants return a Triple of
     * converted result, raw reply and parsed maintenance notices. The callback variants pass the
     * same pieces to the caller once the reply arrives.
     */
    object Provision {

        /**
         * Builds the download report request but does not send it; the caller owns the returned
         * Protocol and must start the request. If any setParam throws, the remaining parameters
         * are skipped and the partly filled Protocol is still returned, so the return value alone
         * does not show that fields are missing.
         */
        fun addDownload() : Protocol<AddDownload> {
            val protocol = Protocol<AddDownload>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
            val referrer = AnalyticsReferrerSender.getReferrer()

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
                protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                protocol.setParam(HiveKeys.KEY_language, Android.language)
                protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                protocol.setParam(HiveKeys.KEY_referrer, referrer)

                // Module versions are sent as one nested JSON object under a single key, not as
                // flat parameters. The same three entries are built again in addSetInfo and
                // integration, so a change here has to be repeated there.
                val jsonModuleVersion = JSONObject()
                jsonModuleVersion.put(HiveKeys.KEY_hivev4, "4.16.0.5KS")
                jsonModuleVersion.put("core", "1.0.0")
                jsonModuleVersion.put(HiveKeys.KEY_interface_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_module_version, jsonModuleVersion)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] addDownload Exception: $e")
            }

            return protocol
        }

        /**
         * Sends the whitelist domain request without waiting. The callback receives both the
         * converted result and the raw reply, so a caller can still read reply fields when the
         * result is a failure.
         */
        fun getWhitelistDomain(callback: ((ResultAPI, GetWhitelistDomain) -> Unit)) {

            val protocol = Protocol<GetWhitelistDomain>()

            val now = System.currentTimeMillis()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // The timestamp is local wall-clock time in milliseconds: UTC millis plus the zone's
            // current offset, daylight saving included. On a device at UTC+9 the offset is
            // 32400000, so the timestamp runs nine hours ahead of UTC.
            val timestamp = now + offset
            val intOsVersionCode = Android.OSVersionCode

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                // An API level of 0 is sent as JSON null rather than the number zero. Most other
                // requests here send OSVersionCode unchanged.
                protocol.setParam(HiveKeys.KEY_os_api_level, if (intOsVersionCode == 0) JSONObject.NULL else intOsVersionCode)
                // Integer division truncates both values to whole seconds. For example, an offset
                // of 32400000 ms is sent as 32400.
                protocol.setParam(HiveKeys.KEY_timestamp, timestamp / 1000)
                protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getWhitelistDomain Exception: $e")
            }

            protocol.request { getWhitelistDomainResponse: GetWhitelistDomain ->
                callback(getWhitelistDomainResponse.response.toResultAPI(), getWhitelistDomainResponse)
            }
        }

        /**
         * Suspends until the agreement reply arrives, then returns the result, the raw reply and
         * any maintenance notices. The stored agreed data goes back to the server as a JSON array,
         * or as JSON null when nothing is stored or the stored text fails to parse.
         */
        suspend fun getAgreement() : Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {

            val protocol = Protocol<GetAgreement>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
            val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)

            // A stored value that is not a valid JSON array is logged and treated as absent. A
            // corrupt entry therefore never stops the request from being sent.
            val jsonagreedData = try {
                when {
                    !agreedData.isNullOrBlank() -> JSONArray(agreedData)
                    else -> null
                }
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                null
            }

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                // is_exist_mdn is true only when the internal number lookup returns a non-blank
                // string; null or blank gives false. The mdn field itself is read from the
                // separate mobileDeviceNumber property.
                protocol.setParam(HiveKeys.KEY_is_exist_mdn, Android.internalGetMobileDeviceNumber()?.isNotBlank() == true)
                protocol.setParam(HiveKeys.KEY_mdn,  Android.mobileDeviceNumber)
                protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                protocol.setParam(HiveKeys.KEY_hive_theme, com.galvivo.ui.Configuration.hiveTheme.lowerCaseValue)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAgreement Exception: $e")
            }

            // The cast expects request() to yield the same type the Protocol was created with. Any
            // other type would throw ClassCastException out of this suspend function.
            val getAgreementResponse = protocol.request() as GetAgreement

            var agreementResult = getAgreementResponse.response.toResultAPI()
            var maintenanceInfoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

            // Maintenance notices are parsed only from a successful reply. If parsing throws, the
            // result becomes an invalid-response-data failure and the list stays empty, because
            // the list is assigned only after getMaintenanceInfoList returns.
            if(agreementResult.isSuccess){
                try {
                    getAgreementResponse.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getAgreementResponse.response.getMaintenanceInfoList(it)
                    }
                } catch (e: Exception) {
                    val errorMessage = "[AuthV4Network] getAgreement response Exception: $e, \n${getAgreementResponse.response}"
                    LoggerImpl.w(errorMessage)

                    val errorCode = ResultAPI.Code.AuthV4InvalidResponseData
                    agreementResult = ResultAPI(ResultAPI.RESPONSE_FAIL, errorCode, "invaild GetAgreement data: $errorMessage")
                }
            }

            return Triple(agreementResult, getAgreementResponse, maintenanceInfoList)
        }

        /**
         * Callback form of the suspend call below. It runs in a new coroutine on the IO
         * dispatcher, so the callback is invoked on an IO thread, not the caller's thread. Only
         * the result and the raw reply are passed on; the maintenance list in the Triple's third
         * element is dropped.
         */
        fun getMetadataInitInteraction(callback: ((ResultAPI, MetadataInitInteraction) -> Unit)) {
            CoroutineScope(ioDispatcher).launch {
                val resultTriple = getMetadataInitInteraction()
                callback(resultTriple.first, resultTriple.second)
            }
        }

        /**
         * Sends app and device details with a local timestamp, then parses maintenance notices the
         * same way getAgreement does. Game language comes from the core Configuration here, not
         * from ConfigurationImpl.hiveLanguage, which most other requests use.
         */
        suspend fun getMetadataInitInteraction() : Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {

            val protocol = Protocol<MetadataInitInteraction>()

            val now = System.currentTimeMillis()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp = now + offset

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                // country and device_country are both filled from Android.country, so the two
                // fields always carry the same value.
                protocol.setParam(HiveKeys.KEY_device_country, Android.country)
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                protocol.setParam(HiveKeys.KEY_timestamp, timestamp / 1000)
                protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                protocol.setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getMetadataInitInteraction Exception: $e")
            }

            val getMetadataInitInteractionResponse = protocol.request() as MetadataInitInteraction

            var metadataInitInteractionResult = getMetadataInitInteractionResponse.response.toResultAPI()

            var maintenanceInfoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

            if(metadataInitInteractionResult.isSuccess) {
                try {
                    getMetadataInitInteractionResponse.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getMetadataInitInteractionResponse.response.getMaintenanceInfoList(it)
                    }
                } catch (e: Exception) {
                    val errorMessage =  "ResponseProvisionGetMetaData maintenance Exception: $e, \n${getMetadataInitInteractionResponse.response}"
                    LoggerImpl.w(errorMessage)

                    val errorCode = ResultAPI.Code.AuthV4InvalidResponseData
                    metadataInitInteractionResult = ResultAPI(ResultAPI.RESPONSE_FAIL, errorCode, "invaild GetMetaData data: $errorMessage")
                }
            }

            return Triple(metadataInitInteractionResult, getMetadataInitInteractionResponse, maintenanceInfoList)
        }

        /**
         * Sends the device, download and agreement data still pending for this install. Before
         * login (isFinishLogined false) the device and download blocks may be included. After
         * login both are sent as JSON null and the player id is added. The callback gets the
         * converted result and the raw reply.
         */
        fun addSetInfo(playerInfo: AuthV4.PlayerInfo?, isFinishLogined : Boolean, callback: ((ResultAPI, AddSetInfo) -> Unit)) {

            val protocol = Protocol<AddSetInfo>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
            // Both checks run before the request is built, whichever branch later uses them.
            // checkDownload is always called with false here, even when isFinishLogined is true.
            val isNeedDeviceSet = AuthV4Verifier.checkDeviceChanged()
            val needDownload = AuthV4Verifier.checkDownload(false)
            // The agreement is needed when the matching sent-flag is not the text "true". After
            // login the flag defaults to "false", so a missing value means the agreement is sent.
            // Before login it defaults to "true", so a missing value means it is not sent. With no
            // flags stored at all, a logged-in call sends the agreement and a pre-login call does
            // not.
            var needAgreement = !( when(isFinishLogined){
                true -> Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_IS_SENT, "false").toBoolean()
                false -> Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true").toBoolean()
            } )
            // Device and download blocks are only ever sent before login, and only when the
            // verifier asked for them.
            val isNeedDevice = (isNeedDeviceSet && !isFinishLogined)
            val isNeedDownload = (needDownload && !isFinishLogined)
            val agreedPlayerList : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
            // The sent-player list is a JSON object keyed by player id as text. A blank or
            // unparseable value becomes an empty object, which leaves needAgreement as computed
            // above.
            val jsonPlayerList = try {
                when {
                    !agreedPlayerList.isNullOrBlank() -> JSONObject(agreedPlayerList)
                    else -> JSONObject()
                }
            } catch (e: Exception) {
                JSONObject()
            }

            // If this player's id is already a key, the agreement is skipped even when the flag
            // says it is needed. For example, playerId 123 with a stored list {"123": …} clears
            // needAgreement. Keys are compared as strings, so the id's toString form must match
            // the stored key exactly.
            playerInfo?.let {
                jsonPlayerList.keys().forEach { playerId ->
                    if(playerId == it.playerId.toString()){
                        needAgreement = false
                    }
                }
            }

            // A null API level from the verifier becomes 0, which the device and download blocks
            // then send as JSON null.
            val osApiLevel = AuthV4Verifier.getOsApiLevel()?.toInt() ?: 0
            val referrer = AnalyticsReferrerSender.getReferrer()

            val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
            val jsonagreedData = try {
                if(!agreedData.isNullOrBlank()) JSONArray(agreedData) else null
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                null
            }

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)

                // player_id is always present in the request. It carries the player's id only
                // after login with a known player, and JSON null otherwise.
                if (isFinishLogined && playerInfo != null)
                    protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                else
                    protocol.setParam(HiveKeys.KEY_player_id, JSONObject.NULL)

                // The device block takes every value from AuthV4Verifier, not from Android. It is
                // sent only when the verifier reports a device change and login has not finished.
                if (isNeedDevice) {
                    val jsonDevice = JSONObject()
                    jsonDevice.put(HiveKeys.KEY_app_version, AuthV4Verifier.getCurVersion())
                    jsonDevice.put(HiveKeys.KEY_country, AuthV4Verifier.getCountry())
                    jsonDevice.put(HiveKeys.KEY_language, AuthV4Verifier.getLanguage())
                    jsonDevice.put(HiveKeys.KEY_game_language, AuthV4Verifier.getGameLanguage())
                    jsonDevice.put(HiveKeys.KEY_device_model, AuthV4Verifier.getDeviceModel())
                    jsonDevice.put(HiveKeys.KEY_os_version, AuthV4Verifier.getOsVersion())
                    jsonDevice.put(HiveKeys.KEY_os_api_level, if (osApiLevel == 0) JSONObject.NULL else osApiLevel)
                    jsonDevice.put(HiveKeys.KEY_is_hack, AuthV4Verifier.isRooting())
                    jsonDevice.put(HiveKeys.KEY_emulator, AuthV4Verifier.getEmulator())
                    jsonDevice.put(HiveKeys.KEY_advertising_id, AuthV4Verifier.getAdvertisingId())
                    jsonDevice.put(HiveKeys.KEY_android_id, AuthV4Verifier.getAndroidId())
                    jsonDevice.put(HiveKeys.KEY_mdn, AuthV4Verifier.getMdn())
                    jsonDevice.put(HiveKeys.KEY_zone, AuthV4Verifier.getZone())
                    jsonDevice.put(HiveKeys.KEY_did, AuthV4Verifier.getDid())
                    protocol.setParam(HiveKeys.KEY_device, jsonDevice)
                } else
                    protocol.setParam(HiveKeys.KEY_device, JSONObject.NULL)

                // The download block repeats many device fields and adds platform, referrer and
                // module versions. It is sent only when checkDownload reported a pending download
                // and login has not finished.
                if (isNeedDownload) {
                    val jsonDownload = JSONObject()
                    jsonDownload.put(HiveKeys.KEY_app_version, AuthV4Verifier.getCurVersion())
                    jsonDownload.put(HiveKeys.KEY_os, Platform.platform)
                    jsonDownload.put(HiveKeys.KEY_os_version, AuthV4Verifier.getOsVersion())
                    jsonDownload.put(HiveKeys.KEY_os_api_level, if (osApiLevel == 0) JSONObject.NULL else osApiLevel)
                    jsonDownload.put(HiveKeys.KEY_device_model, AuthV4Verifier.getDeviceModel())
                    jsonDownload.put(HiveKeys.KEY_country, AuthV4Verifier.getCountry())
                    jsonDownload.put(HiveKeys.KEY_device_country, AuthV4Verifier.getCountry())
                    jsonDownload.put(HiveKeys.KEY_language, AuthV4Verifier.getLanguage())
                    jsonDownload.put(HiveKeys.KEY_game_language, AuthV4Verifier.getGameLanguage())
                    jsonDownload.put(HiveKeys.KEY_referrer, referrer)
                    jsonDownload.put(HiveKeys.KEY_advertising_id, AuthV4Verifier.getAdvertisingId())
                    jsonDownload.put(HiveKeys.KEY_android_id, AuthV4Verifier.getAndroidId())
                    jsonDownload.put(HiveKeys.KEY_mdn, AuthV4Verifier.getMdn())
                    // vendor_id and device_token are always JSON null in this block.
                    jsonDownload.put(HiveKeys.KEY_vendor_id, JSONObject.NULL)
                    jsonDownload.put(HiveKeys.KEY_device_token, JSONObject.NULL)
                    jsonDownload.put(HiveKeys.KEY_is_hack, AuthV4Verifier.isRooting())
                    jsonDownload.put(HiveKeys.KEY_emulator, AuthV4Verifier.getEmulator())

                    val jsonModuleVersion = JSONObject()
                    jsonModuleVersion.put(HiveKeys.KEY_hivev4, "4.16.0.5KS")
                    jsonModuleVersion.put("core", "1.0.0")
                    jsonModuleVersion.put(HiveKeys.KEY_interface_version, "4.16.0.5")
                    jsonDownload.put(HiveKeys.KEY_module_version, jsonModuleVersion)
                    protocol.setParam(HiveKeys.KEY_download, jsonDownload)
                } else
                    protocol.setParam(HiveKeys.KEY_download, JSONObject.NULL)

                // Unlike most other requests here, which send JSON null, this request leaves the
                // agreement key out entirely when it is not needed or there is no parseable stored
                // data.
                if (needAgreement && jsonagreedData != null)
                    protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData)

                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                protocol.setParam(HiveKeys.KEY_hive_theme, com.galvivo.ui.Configuration.hiveTheme.lowerCaseValue)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] addSetInfo Exception: $e")
            }

            protocol.request { addSetInfoResponse: AddSetInfo ->
                callback(addSetInfoResponse.response.toResultAPI(), addSetInfoResponse)
            }
        }

        /**
         * Suspends on the combined integration call, which carries device identifiers, agreement
         * and download data in one request. It returns the result, the raw reply and maintenance
         * notices, with the same success-only parsing and failure downgrade as getAgreement.
         */
        suspend fun integration() : Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {

            val protocol = Protocol<Integration>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val osApiLevel = Android.OSVersionCode
            // The stored agreement is included only when it was not already sent before login. A
            // missing flag defaults to "false", so by default the agreement is included.
            val isAgreementSentBeforeLogin = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false").toBoolean()
            // Always false, so the download check below always receives false.
            val isFinishLogined = false

            val jsonagreedData = when(isAgreementSentBeforeLogin) {
                true -> null
                false -> {
                    val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
                    try {
                        if (!agreedData.isNullOrBlank())
                            JSONArray(agreedData)
                        else
                            null
                    } catch (e: Exception) {
                        LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                        null
                    }
                }
            }

            // jsonDownload is assigned only after every field has been put. An exception partway
            // through leaves it null, so the request carries JSON null rather than a half-filled
            // download block.
            var jsonDownload: JSONObject? = null
            val referrer = AnalyticsReferrerSender.getReferrer()
            val downloadData = JSONObject()
            if (AuthV4Verifier.checkDownload(isFinishLogined)) {
                try {
                    downloadData.put(HiveKeys.KEY_referrer, referrer)
                    downloadData.put(HiveKeys.KEY_is_hack, AuthV4Verifier.isRooting())
                    downloadData.put(HiveKeys.KEY_emulator, AuthV4Verifier.getEmulator())

                    val jsonModuleVersion = JSONObject()
                    jsonModuleVersion.put(HiveKeys.KEY_hivev4, "4.16.0.5KS")
                    jsonModuleVersion.put("core", "1.0.0")
                    jsonModuleVersion.put(HiveKeys.KEY_interface_version, "4.16.0.5")

                    downloadData.put(HiveKeys.KEY_module_version, jsonModuleVersion)
                    jsonDownload = downloadData
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                // An API level of 0 becomes JSON null, as in getWhitelistDomain.
                protocol.setParam(HiveKeys.KEY_os_api_level, if (osApiLevel == 0) JSONObject.NULL else osApiLevel)
                protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                protocol.setParam(HiveKeys.KEY_android_id, Android.androidId)
                protocol.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)
                protocol.setParam(HiveKeys.KEY_download, jsonDownload ?: JSONObject.NULL)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                protocol.setParam(HiveKeys.KEY_hive_theme, com.galvivo.ui.Configuration.hiveTheme.lowerCaseValue)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] integration Exception: $e")
            }

            val getIntegrationResponse = protocol.request() as Integration

            var integrationResult = getIntegrationResponse.response.toResultAPI()
            var maintenanceInfoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

            if(integrationResult.isSuccess){
                try {
                    getIntegrationResponse.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getIntegrationResponse.response.getMaintenanceInfoList(it)
                    }
                } catch (e: Exception) {
                    val errorMessage =  "[AuthV4Network] integration response Exception: $e, \n${getIntegrationResponse.response}"
                    LoggerImpl.w(errorMessage)

                    val errorCode = ResultAPI.Code.AuthV4InvalidResponseData
                    integrationResult = ResultAPI(ResultAPI.RESPONSE_FAIL, errorCode, "invaild integration data: $errorMessage")
                }
            }

            return Triple(integrationResult, getIntegrationResponse, maintenanceInfoList)
        }

        /**
         * Callback form that parses maintenance notices inside the reply handler. The callback
         * receives the result, the raw reply and the list, which is empty on failure.
         */
        fun getMaintenance(callback: ((ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit)) {

            val protocol = Protocol<GetMaintenance>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

            val now = System.currentTimeMillis()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp = now + offset

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                protocol.setParam(HiveKeys.KEY_language, Android.language)
                protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                protocol.setParam(HiveKeys.KEY_timestamp, timestamp / 1000)
                protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getMaintenance Exception: $e")
            }

            // Parsing runs inside the reply lambda, so a parse failure changes the result handed
            // to the callback. The callback is invoked once per reply, even when the list is
            // empty.
            protocol.request { getMaintenanceResponse: GetMaintenance ->
                var resultCode = getMaintenanceResponse.response.toResultAPI()
                var maintenanceInfoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()
                if(resultCode.isSuccess){
                    try {
                        getMaintenanceResponse.response.maintenanceInfoJSONArray?.let {
                            maintenanceInfoList = getMaintenanceResponse.response.getMaintenanceInfoList(it)
                        }
                    } catch (e: Exception) {
                        val errorMessage = "ResponseProvisionGetMaintenance maintenance Exception: $e, \n${getMaintenanceResponse.response}"
                        LoggerImpl.w(errorMessage)

                        val errorCode = ResultAPI.Code.AuthV4InvalidResponseData
                        resultCode = ResultAPI(ResultAPI.RESPONSE_FAIL, errorCode, "invaild GetAgreement data: $errorMessage")
                    }
                }
                callback(resultCode, getMaintenanceResponse, maintenanceInfoList)
            }
        }

        /**
         * Sends only the app id, local timestamp, zone offset and certification key. It then
         * parses maintenance notices from a successful reply like the other suspend provisioning
         * calls.
         */
        suspend fun getBlockedCountry() : Triple<ResultAPI, GetBlockedCountry, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {

            val protocol = Protocol<GetBlockedCountry>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

            val now = System.currentTimeMillis()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp = now + offset

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_timestamp, timestamp / 1000)
                protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getMaintenance Exception: $e")
            }

            val getBlockedCountryResponse = protocol.request() as GetBlockedCountry

            var blockedCountryResult = getBlockedCountryResponse.response.toResultAPI()
            var maintenanceInfoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

            if(blockedCountryResult.isSuccess){
                try {
                    getBlockedCountryResponse.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getBlockedCountryResponse.response.getMaintenanceInfoList(it)
                    }
                } catch (e: Exception) {
                    val errorMessage = "ResponseProvisionGetBlockedCountry Exception: $e, \n${getBlockedCountryResponse.response}"
                    LoggerImpl.w(errorMessage)

                    val errorCode = ResultAPI.Code.AuthV4InvalidResponseData
                    blockedCountryResult = ResultAPI(ResultAPI.RESPONSE_FAIL, errorCode, "invaild GetBlockedCountry data: $errorMessage")
                }
            }

            return Triple(blockedCountryResult, getBlockedCountryResponse, maintenanceInfoList)
        }
    }

    /**
     * Profile requests for players. Uploads are authorized with the player token in the
     * Authorization header.
     */
    object ProfileApi {
        /**
         * Puts every id into one JSON array under player_id; an empty list sends an empty array.
         * The reply is handed to GetPlayerCallback together with the caller's callback.
         */
        fun getPlayer(playerIdList : ArrayList<Long>, callback: ((ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit)) {

            val protocol = Protocol<GetPlayer>()

            val jsonPlayerId = JSONArray()
            try{
                playerIdList.forEach { playerId ->
                    jsonPlayerId.put(playerId)
                }
            } catch (ex : Exception){
                ex.printStackTrace()
            }

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                protocol.setParam(HiveKeys.KEY_player_id, jsonPlayerId)
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[ProfileNetwork] getPlayer Exception: $e")
            }

            protocol.request(GetPlayerCallback(callback))
        }

        /**
         * Sends a profile image URL and a profile name for the provider given by name. The player
         * id identifies whose profile is changed.
         */
        fun upload(playerInfo: AuthV4.PlayerInfo, providerName : String,
                              profileImageUrl : String, profileName : String,
                              callback: ((ResultAPI, Upload) -> Unit)) {

            val protocol = Protocol<Upload>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                protocol.setParam(HiveKeys.KEY_idp_id, providerName)
                protocol.setParam(HiveKeys.KEY_profile_img, profileImageUrl)
                protocol.setParam(HiveKeys.KEY_profile_name, profileName)
                protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[ProfileNetwork] upload Exception: $e")
            }

            protocol.request { uploadResponse: Upload ->
                callback(uploadResponse.response.toResultAPI(), uploadResponse)
            }
        }

        fun uploadFile(playerInfo: AuthV4.PlayerInfo, providerType : AuthV4.ProviderType,
                                  profileImageData : ByteArray, profileName : String,
                                  callback: ((ResultAPI, UploadFile) -> Unit)) {

            val protocol = Protocol<UploadFile>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

            // Base64.CRLF without NO_WRAP makes Android's encoder break the output into lines of
            // 76 characters ending in CR LF, so the sent image string contains line breaks. The
            // encoding runs outside the try, so a failure there propagates to the caller.
            val base64ProfileImage = Base64.encodeToString(profileImageData, Base64.CRLF)

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                // Here the provider is given as the type's value, while upload takes a provider
                // name string directly.
                protocol.setParam(HiveKeys.KEY_idp_id, providerType.value)
                protocol.setParam(HiveKeys.KEY_image_data, base64ProfileImage)
                protocol.setParam(HiveKeys.KEY_profile_name, profileName)
                protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[ProfileNetwork] uploadFile Exception: $e")
            }

            protocol.request { uploadFileResponse: UploadFile ->
                callback(uploadFileResponse.response.toResultAPI(), uploadFileResponse)
            }
        }
    }

    object Membership {
        /**
         * Requests a membership session for the player. The player token is sent twice, as the
         * player_token parameter and as the Authorization header. GetSessionCallback turns the
         * reply into the result, the raw reply and two strings for the callback.
         */
        fun getSession(playerInfo: AuthV4.PlayerInfo, callback: ((ResultAPI, GetSession, String, String) -> Unit)) {

            val protocol = Protocol<GetSession>()

            val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                protocol.setParam(HiveKeys.KEY_player_token, playerInfo.playerToken)
                protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[ProfileNetwork] getSession Exception: $e")
            }

            protocol.request(GetSessionCallback(callback))
        }
    }

    /**
     * Shared body of both public overloads. A null or blank id or key is left out rather than sent
     * as null, so each overload sends either the idp pair or the custom auth key, never both.
     */
    private fun isGamerId(idpId : String?, idpUserId : String?, customAuthKey: String?,
                  callback: ((ResultAPI, Boolean, String, String) -> Unit)) {

        val protocol = Protocol<IsGamerId>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)

            if (!idpId.isNullOrBlank()) {
                protocol.setParam(HiveKeys.KEY_idp_id, idpId)
            }

            if (!idpUserId.isNullOrBlank()) {
                protocol.setParam(HiveKeys.KEY_idp_user_id, idpUserId)
            }

            if (!customAuthKey.isNullOrBlank()) {
                protocol.setParam(HiveKeys.KEY_custom_auth_key, customAuthKey)
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] isGamerId Exception: $e")
        }

        protocol.request(IsGamerIdCallback(callback))
    }

    /**
     * Asks whether the provider's user is already known, using the provider's type value and user
     * id.
     */
    fun isGamerId(provider: AuthV4ProviderAdapter,
                     callback: ((ResultAPI, Boolean, String, String) -> Unit)) {

        isGamerId(provider.idpType.value, provider.userId, null, callback)
    }

    /**
     * Same query keyed by a custom auth key instead of provider identifiers.
     */
    fun isGamerId(authKey : String,
                  callback: ((ResultAPI, Boolean, String, String) -> Unit)) {

        isGamerId(null, null, authKey, callback)
    }

    /**
     * Links a provider account to the signed-in player, sending the provider's user id, token and
     * app id with the player's Authorization header. ConnectHandler passes the result, the raw
     * reply and an optional PlayerInfo to the callback.
     */
    internal fun connect(
        playerInfo: AuthV4.PlayerInfo,
        provider: AuthV4ProviderAdapter,
        callback: ((ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit)
    ) {

        val protocol = Protocol<Connect>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

            // Google Play Games on PC 처리
            if (provider.idpType == AuthV4.ProviderType.GOOGLE &&
                ConfigurationImpl.androidOnPc &&
                ConfigurationImpl.canAccessGoogleGamesV2()
            ) {
                // The PC-specific player id and server access code are added only when all three
                // conditions hold. In every other case these two keys are absent from the request.
                protocol.setParam(
                    HiveKeys.KEY_pgs_player_id,
                    provider.pgsPlayerIdWithGoogleV2
                )
                protocol.setParam(
                    HiveKeys.KEY_pgs_code,
                    provider.pgsServerAccessCodeWithGoogleV2
                )
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] connect Exception: $e")
        }

        protocol.request(ConnectHandler(callback))
    }

    /**
     * Unlinks a provider from the player. It reads user id and app id from the stored ProviderInfo
     * and, unlike connect, sends no provider token.
     */
    internal fun disconnect(
        playerInfo: AuthV4.PlayerInfo,
        providerInfo: AuthV4.ProviderInfo,
        callback: ((ResultAPI, Disconnect) -> Unit)
    ) {

        val protocol = Protocol<Disconnect>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, providerInfo.providerType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_idp_appid, providerInfo.providerAppId)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] disconnect Exception: $e")
        }

        protocol.request { disconnectResponse: Disconnect ->
            callback(disconnectResponse.response.toResultAPI(), disconnectResponse)
        }
    }

    /**
     * Resolves a conflict between the current player and another player already linked to the same
     * provider account. SelectIdpCallback also receives the current playerInfo, so it can pass a
     * PlayerInfo to the callback.
     */
    internal fun selectIdp(
        playerInfo: AuthV4.PlayerInfo,
        conflictPlayer: AuthV4.PlayerInfo,
        providerInfo: AuthV4.ProviderInfo,
        callback: ((ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit)
    ) {

        val protocol = Protocol<SelectIdp>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, providerInfo.providerType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)

            // The nested player object names the conflicting player together with the provider,
            // while the top-level player_id and the Authorization header stay those of the current
            // player.
            val playerData = JSONObject()
            playerData.put(HiveKeys.KEY_player_id, conflictPlayer.playerId)
            playerData.put(HiveKeys.KEY_idp_id, providerInfo.providerType.value)
            playerData.put(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)

            protocol.setParam(HiveKeys.KEY_player, playerData)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] selectIdp Exception: $e")
        }

        protocol.request(SelectIdpCallback(callback, playerInfo))
    }

    /**
     * Checks the blacklist, optionally for a player. The callback receives the converted result,
     * the raw reply and the parsed block notice, which is null when none is present.
     */
    internal fun blacklist(
        playerInfo: AuthV4.PlayerInfo?,
        callback: ((ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit)
    ) {

        val protocol = Protocol<Blacklist>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            // With no player given, neither player_id nor the Authorization header is set, and
            // only the device fields are sent.
            playerInfo?.let {
                protocol.setParam(HiveKeys.KEY_player_id, it.playerId)
                protocol.setHeader(HiveKeys.KEY_Authorization, it.playerToken)
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] blacklist Exception: $e")
        }

        protocol.request { blacklistResponse: Blacklist ->
            val blackListInfo : AuthV4.AuthV4MaintenanceInfo? = blacklistResponse.response.getBlacklistData()
            callback(blacklistResponse.response.toResultAPI(), blacklistResponse, blackListInfo)
        }
    }

    /**
     * Suspends on the provider list request and returns the result, the raw reply and the
     * providers the client can map to a ProviderType.
     */
    suspend fun idp(): Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>> {

        val protocol = Protocol<Idp>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val jsonagreedData = try {
            if(!agreedData.isNullOrBlank()) JSONArray(agreedData) else null
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
            null
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] idp Exception: $e")
        }

        val idpResponse = protocol.request() as Idp

        val validProviders = arrayListOf<AuthV4.ProviderType>()

        // The provider list is filled only when the reply reports success. Each entry's idp_id is
        // mapped to a ProviderType, and ids with no known type are skipped. An entry that is not
        // an object or has no idp_id is logged and skipped without stopping the loop, so for
        // [{"idp_id":x},{}] only x's type is kept, if known.
        if(idpResponse.response.isSuccess) {
            idpResponse.response.data?.let {
                val length = it.length()
                if(length > 0) {
                    for (i : Int in 0 until length) {
                        try {
                            val elem = it.getJSONObject(i)
                            elem.getString("idp_id")?.let {providerTypeValue ->
                                AuthV4.ProviderType.Companion.getProviderType(providerTypeValue)?. let { providerType ->
                                    validProviders.add(providerType)
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("invaild provider info. : $it")
                        }
                    }
                }
            }
        }
        // The result is converted separately from the list, so a success can come with an empty
        // provider list.
        return Triple(idpResponse.response.toResultAPI(), idpResponse, validProviders)
    }

    /**
     * Sends a guest-style sign-in with device details and the stored agreement.
     * SignInResponseHandler delivers the result, the raw reply and an optional PlayerInfo.
     */
    internal fun signIn(
        recaptchaToken: String?,
        callback: ((ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit)
    ) {

        val protocol = Protocol<SignIn>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val jsonagreedData = try {
            if(!agreedData.isNullOrBlank()) JSONArray(agreedData) else null
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
            null
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)
            // The recaptcha token is passed as given, including null.
            protocol.setParam(HiveKeys.KEY_recaptcha_token, recaptchaToken)
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] agreement Exception: $e")
        }

        protocol.request(SignInResponseHandler(callback))
    }

    /**
     * Signs in through a provider. The token comes from idpUserToken rather than
     * provider.userToken, so the caller chooses which token is sent; player is passed through as
     * given.
     */
    internal fun signInIdp(
        provider: AuthV4ProviderAdapter,
        idpUserToken: String?,
        player: String?,
        callback: ((ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit)
    ) {

        val protocol = Protocol<SignInIdp>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val jsonagreedData = try {
            if(!agreedData.isNullOrBlank()) JSONArray(agreedData) else null
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
            null
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            protocol.setParam(HiveKeys.KEY_idp_token, idpUserToken)
            protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
            protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)
            protocol.setParam(HiveKeys.KEY_player, player)

            // Google Play Games on PC 처리
            if (provider.idpType == AuthV4.ProviderType.GOOGLE &&
                ConfigurationImpl.androidOnPc &&
                ConfigurationImpl.canAccessGoogleGamesV2()
            ) {
                protocol.setParam(
                    HiveKeys.KEY_pgs_player_id,
                    provider.pgsPlayerIdWithGoogleV2
                )
                protocol.setParam(
                    HiveKeys.KEY_pgs_code,
                    provider.pgsServerAccessCodeWithGoogleV2
                )
            }

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] signInIdp Exception: $e")
        }

        protocol.request(SignInIdpResponseHandler(callback))
    }

    /**
     * Signs in with a custom auth key. CustomAuthSignInIdpHandler passes an optional PlayerInfo
     * and an extra optional string to the callback.
     */
    internal fun customAuthSignInIdp(
        authKey : String,
        player: String,
        callback: ((ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit)
    ) {

        val protocol = Protocol<CustomAuthSignInIdp>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val jsonagreedData = try {
            if(!agreedData.isNullOrBlank()) JSONArray(agreedData) else null
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
            null
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_custom_auth_key, authKey)
            protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)
            protocol.setParam(HiveKeys.KEY_player, player)

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] customAuthSignIn Exception: $e")
        }

        protocol.request(CustomAuthSignInIdpHandler(callback))
    }

    /**
     * Signs in an existing player with its id and token. SignInPlayerResponseHandler receives the
     * protocol itself and the original playerInfo along with the callback.
     */
    internal fun signInPlayer(
        playerInfo: AuthV4.PlayerInfo,
        callback: ((resultApi: ResultAPI, signInPlayerResponse: SignInPlayer, playerInfo: AuthV4.PlayerInfo) -> Unit)
    ) {

        val protocol = Protocol<SignInPlayer>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        val agreedData : String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val jsonagreedData = try {
            if(!agreedData.isNullOrBlank()) JSONArray(agreedData) else null
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
            null
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_agreement, jsonagreedData ?: JSONObject.NULL)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] authSignInPlayer Exception: $e")
        }

        protocol.request(SignInPlayerResponseHandler(protocol, callback, playerInfo))
    }

    /**
     * Sends a provider user id, token and player string. The SDK version comes from the core
     * Configuration and game language goes under KEY_gameLanguage, unlike the literal version and
     * KEY_game_language used by most requests here. AuthIdpHandler maps the reply to the
     * callback's arguments.
     */
    internal fun getAuthIdp(
        idpType: AuthV4.ProviderType,
        userId: String,
        token: String,
        player: String,
        callback: (ResultAPI, Long, String, String, AuthV4.PlayerInfo?) -> Unit
    ) {

        val protocol = Protocol<AuthIdp>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthV4Keys.DID))
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_user_id, userId)
            protocol.setParam(HiveKeys.KEY_idp_id, AuthV4.ProviderType.SIGNIN_APPLE.value)
            protocol.setParam(HiveKeys.KEY_idp_token, token)
            protocol.setParam(HiveKeys.KEY_player, player)

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdp Exception: $e")
        }

        protocol.request(AuthIdpHandler(callback))
    }

    /**
     * Sends a provider code and redirect URI for the given provider type; code may be null and is
     * passed through as is. AuthIdpTokenCallback turns the reply into a result and two strings.
     */
    internal fun getAuthIdpToken(
        idpType: AuthV4.ProviderType,
        code: String?,
        redirectUri: String,
        callback: (ResultAPI, String, String) -> Unit
    ) {

        val protocol = Protocol<AuthIdpToken>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthV4Keys.DID))
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_code, code)
            protocol.setParam(HiveKeys.KEY_idp_id, idpType.value)
            protocol.setParam(HiveKeys.KEY_redirect_uri, redirectUri)

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdpToken Exception: $e")
        }

        protocol.request(AuthIdpTokenCallback(callback))
    }

    /**
     * Builds a JSON body for a web view post and does not send it. Puts here are not wrapped in a
     * try, so a JSONException propagates to the caller. With org.json, putting a null value
     * removes the key. os is a fixed literal rather than Platform.platform, a blank idpUserId is
     * left out, and the signature is always added.
     */
    fun getGamerIdWebViewPostData(idpUserId: String, signature: String) : JSONObject {

        val jsonPostData = JSONObject().putCI()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        jsonPostData.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        jsonPostData.put(HiveKeys.KEY_did, did)
        jsonPostData.put(HiveKeys.KEY_sdk_version, "4.16.0.5")
        jsonPostData.put(HiveKeys.KEY_os_version, Android.OSVersion)
        jsonPostData.put(HiveKeys.KEY_os, "A")
        jsonPostData.put(HiveKeys.KEY_device_model, Android.deviceModel)
        jsonPostData.put(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
        jsonPostData.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

        if(idpUserId.isNotBlank()) {
            jsonPostData.put(HiveKeys.KEY_idp_user_id, idpUserId)
        }

        jsonPostData.put(HiveKeys.KEY_signature, signature)

        return jsonPostData
    }

    /**
     * Requests a chat login token for the player. No setParam here is wrapped in a try, so an
     * exception reaches the caller. The app id comes from the core Configuration and the device id
     * from playerInfo, not from the stored DID.
     */
    internal fun getHiveTalkPlusLoginToken(
        playerInfo: AuthV4.PlayerInfo,
        callback: (ResultAPI, String) -> Unit
    ) {

        val protocol = Protocol<TalkPlusGetToken>()

        protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
        protocol.setParam(HiveKeys.KEY_did, playerInfo.did)
        protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

        protocol.request(TalkPlusLoginTokenCallback(callback))
    }

    /**
     * Looks up player ids for provider user ids. providerUserIds is sent as one string under
     * idp_user_id, and GetIdpUidCallback supplies the callback's map from string keys to Long
     * values.
     */
    internal fun getIdpUid(playerInfo: AuthV4.PlayerInfo,
                         providerType: AuthV4.ProviderType,
                         providerUserIds: String,
                         callback: ((ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit)
    ) {

        val protocol = Protocol<GetIdpUid>()

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.country)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_idp_id,providerType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, providerUserIds)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getIdpUid Exception: $e")
        }

        protocol.request(GetIdpUidCallback(callback))
    }

    /**
     * Fetches a policy of the given type for the player, authorized by the player token. The
     * callback gets the converted result and the raw reply.
     */
    internal fun getPolicy(playerInfo: AuthV4.PlayerInfo,
                  policyType: String,
                  callback: ((ResultAPI, GetPolicy) -> Unit)
    ) {

        val protocol = Protocol<GetPolicy>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_policy_type, policyType)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getPolicy Exception: $e")
        }

        protocol.request { getPolicyResponse: GetPolicy ->
            callback(getPolicyResponse.response.toResultAPI(), getPolicyResponse)
        }
    }

    /**
     * Shows a blacklist notice when the reply carries one. With no notice, the listener is called
     * at once with a default ResultAPI and null. Otherwise a HiveUiActivity is started on the most
     * recent activity, and BlacklistMaintenanceLifecycle receives the notice, the listener and
     * resultApi.
     */
    fun AuthV4Response.showBlacklistDialog(resultApi : ResultAPI, listener: AuthV4.AuthV4MaintenanceListener) {
        val maintenanceInfo = getBlacklistData()
        if(maintenanceInfo == null) {
            listener.onAuthV4Maintenance(ResultAPI(), null)
        } else {
            val intent = Intent().apply {
                // The dialog's orientation follows the recent activity: sensor portrait when that
                // activity is portrait, sensor landscape otherwise.
                putExtra(
                    "hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.getRecentActivity()))
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                )
            }
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent,
                BlacklistMaintenanceLifecycle(maintenanceInfo, listener, resultApi)
            )
        }
    }

    /**
     * Returns a notice only when setBlacklistData() reports true, built from the block fields on
     * this reply. An unknown block action falls back to EXIT, while getMaintenanceInfoList falls
     * back to DONE.
     */
    internal fun AuthV4Response.getBlacklistData() : AuthV4Impl.AuthV4MaintenanceInfoInternal? {
        var authV4MaintenanceInfo: AuthV4Impl.AuthV4MaintenanceInfoInternal? = null
        if(setBlacklistData()) {
            authV4MaintenanceInfo =  AuthV4Impl.AuthV4MaintenanceInfoInternal(
                blockTitle,
                blockMsg,
                blockHtmlMsg,
                blockButton,
                AuthV4.AuthV4MaintenanceActionType.Companion.findValue(blockAction) ?: AuthV4.AuthV4MaintenanceActionType.EXIT,
                blockUrl, remainingTime,
                "", "",
                blockCustomerButton,
                blockCustomerLink
            )
        }
        return authV4MaintenanceInfo
    }

    /**
     * Converts the server's maintenance array into AuthV4MaintenanceInfo objects in the same
     * order. Entries that are not objects or that fail to parse are left out, so the result can be
     * shorter than the input or empty.
     */
    fun ProvisionResponse.getMaintenanceInfoList(maintenanceInfoJSONArray: JSONArray) : ArrayList<AuthV4.AuthV4MaintenanceInfo> {
        val listAuthV4MaintenanceInfo = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

        val loginMaintenanceSize = maintenanceInfoJSONArray.length()
        // The size check guards the do-while, which would otherwise read index 0 of an empty
        // array. Each index from 0 to size−1 is visited exactly once.
        if (loginMaintenanceSize > 0) {
            var loginMaintenanceIndex = 0
            do {
                // optJSONObject returns null for an element that is not an object, and run then
                // skips it.
                val authV4MaintenanceInfo = maintenanceInfoJSONArray.optJSONObject(loginMaintenanceIndex++)
                authV4MaintenanceInfo?.run {
                    var title = ""
                    var detail = ""
                    var okBtn = ""
                    var action = AuthV4.AuthV4MaintenanceActionType.DONE
                    var url = ""
                    var remainingTime = 0
                    var startDate = ""
                    var endDate = ""
                    var customArrayButton : ArrayList<AuthV4.AuthV4MaintenanceExtraButton>? = null
                    // Exceptions are caught per entry, so one bad entry is dropped and the
                    // remaining entries are still read.
                    try {
                        title = authV4MaintenanceInfo.optString("title")
                        detail = authV4MaintenanceInfo.optString("message")
                        okBtn = authV4MaintenanceInfo.optString("button")
                        // optInt returns 0 for a missing or non-numeric action. When findValue
                        // does not recognise the value, the action falls back to DONE; extra
                        // buttons use the same fallback.
                        action = AuthV4.AuthV4MaintenanceActionType.Companion.findValue(authV4MaintenanceInfo.optInt("action")) ?: AuthV4.AuthV4MaintenanceActionType.DONE
                        url = authV4MaintenanceInfo.optString("url")
                        remainingTime = authV4MaintenanceInfo.optInt("remaining_time")
                        startDate = authV4MaintenanceInfo.optString("start_date")
                        endDate = authV4MaintenanceInfo.optString("end_date")
                        // A present, non-null button_list must be an array of objects. Otherwise
                        // getJSONArray or getJSONObject throws and the whole entry is dropped, not
                        // just the button. An empty array leaves customArrayButton null.
                        if(!authV4MaintenanceInfo.isNull("button_list")) {
                            authV4MaintenanceInfo.getJSONArray("button_list")?.let { maintenanceButtonList ->
                                if(maintenanceButtonList.length() >= 1) {
                                    customArrayButton = ArrayList()
                                    maintenanceButtonList.length().let {
                                        var maintenanceButtonIdx = 0
                                        do {
                                            val extraBtnJson : JSONObject? = maintenanceButtonList.getJSONObject(maintenanceButtonIdx++)
                                            extraBtnJson?.let{ extraJson ->
                                                val maintenanceExtraBtnAction : AuthV4.AuthV4MaintenanceActionType = AuthV4.AuthV4MaintenanceActionType.Companion.findValue(extraJson.optInt("action")) ?: AuthV4.AuthV4MaintenanceActionType.DONE
                                                val maintenanceExtraBtnUrl : String = extraJson.optString("url")
                                                val maintenanceExtraBtnName : String = extraJson.optString("button")

                                                customArrayButton!!.add(
                                                    AuthV4.AuthV4MaintenanceExtraButton(
                                                    maintenanceExtraBtnAction,
                                                    maintenanceExtraBtnUrl,
                                                    maintenanceExtraBtnName
                                                ))
                                            }
                                        } while(maintenanceButtonIdx < it)
                                    }
                                }
                            }
                        }

                        // The var is copied to a local so the null check can smart-cast it. A null
                        // value selects the constructor without extra buttons.
                        val extraButtons = customArrayButton
                        if (extraButtons == null) {
                            listAuthV4MaintenanceInfo.add(
                                AuthV4.AuthV4MaintenanceInfo(
                                    title, detail, okBtn, action, url, remainingTime, startDate, endDate
                                )
                            )
                        } else {
                            listAuthV4MaintenanceInfo.add(
                                AuthV4.AuthV4MaintenanceInfo(
                                    title, detail, okBtn, action, url, remainingTime, startDate, endDate,
                                    extraButtons
                                )
                            )
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w(AuthV4.TAG, "ResponseProvisionMaintenance data exception: $e")
                    }
                }
            } while (loginMaintenanceIndex < loginMaintenanceSize)
        }
        return listAuthV4MaintenanceInfo
    }

    /**
     * All four reply types share the same mapping through the private toResultAPI below.
     */
    fun AuthV4Response.toResultAPI() : ResultAPI =
        toResultAPI(result, resultCode, resultMsg)

    fun ProvisionResponse.toResultAPI() : ResultAPI =
        toResultAPI(result, resultCode, resultMsg)

    fun ProfileApiResponse.toResultAPI() : ResultAPI =
        toResultAPI(result, resultCode, resultMsg)

    fun MembershipResponse.toResultAPI() : ResultAPI =
        toResultAPI(result, resultCode, resultMsg)

    /**
     * Maps a transport result and the server's numeric code to a result kind, a detail code and
     * the server's message. For example, 1002 gives CONFLICT_PLAYER, 2300 gives SUCCESS with
     * RefundUser, and 3001 gives RESPONSE_FAIL.
     */
    private fun toResultAPI(
        coreResult: Result,
        resultCode: Int,
        resultMsg: String
    ): ResultAPI {

        // A transport failure wins over any result code, because the code is not meaningful
        // without a reply. The message comes from the transport result, not from the server.
        if (coreResult.isFailure) {
            return ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, coreResult.message)
        }

        var code = ResultAPI.Code.AuthV4ServerResponseError
        // The server groups result codes by thousands
        val result : Int = when (resultCode / 1000) {
            0 -> {
                if (resultCode == 0) {
                    code = ResultAPI.Code.Success
                    ResultAPI.SUCCESS
                } else {
                    code = ResultAPI.Code.AuthV4ServerResponseError
                    ResultAPI.RESPONSE_FAIL
                }
            }
            // Any 1xxx code other than 1002 is reported as already authorized.
            1 -> {
                if (resultCode == 1002) {
                    code = ResultAPI.Code.AuthV4ConflictPlayer
                    ResultAPI.CONFLICT_PLAYER
                } else {
                    code = ResultAPI.Code.AuthV4AlreadyAuthorized
                    ResultAPI.AUTHORIZED
                }
            }
            // In the 2xxx group, 2004 and 2300 both count as success; 2300 is told apart only by
            // its RefundUser code. Every other 2xxx code is treated as blacklisted.
            2 -> {
                when (resultCode) {
                    2004 -> {
                        code = ResultAPI.Code.Success
                        ResultAPI.SUCCESS
                    }
                    2300 -> {
                        code = ResultAPI.Code.RefundUser
                        ResultAPI.SUCCESS
                    }
                    else -> {
                        code = ResultAPI.Code.AuthV4UserInBlacklist
                        ResultAPI.BLACKLIST
                    }
                }
            }
            4 -> {
                // Only 4002 is reported as an invalid certification; other 4xxx codes are generic
                // response failures.
                if (resultCode == 4002) {
                    code = ResultAPI.Code.AuthV4InvalidCertification
                    ResultAPI.INVALID_PARAM
                } else {
                    code = ResultAPI.Code.AuthV4ServerResponseError
                    ResultAPI.RESPONSE_FAIL
                }
            }
            // Every 7xxx code means an invalid session, with no exceptions.
            7 -> {
                code = ResultAPI.Code.AuthV4InvalidSession
                ResultAPI.INVALID_SESSION
            }
            8 -> {
                // 8005 is the only success in the 8xxx group.
                if (resultCode == 8005) {
                    code = ResultAPI.Code.Success
                    ResultAPI.SUCCESS
                } else {
                    code = ResultAPI.Code.AuthV4ServerResponseError
                    ResultAPI.RESPONSE_FAIL
                }
            }
            else -> {
                // Codes in the 3xxx, 5xxx, 6xxx and 9xxx-and-above groups, and negative codes of
                // -1000 or lower, all end up here as response failures.
                code = ResultAPI.Code.AuthV4ServerResponseError
                ResultAPI.RESPONSE_FAIL
            }
        }

        // The server's message is passed through unchanged in every non-transport case, including
        // success.
        return ResultAPI(
            result,
            code,
            resultMsg
        )
    }
}
