/*
 * Builds and sends four push-service requests: device token registration, notification-open
 * reporting, sender ID lookup and agreement info lookup. Each function creates a Protocol of the
 * matching response type, fills its parameters from stored properties, configuration and the
 * account, then calls request and passes the result to the caller's callback. Apart from the two
 * early returns in tokens, a failure while building parameters is caught and logged with
 * LoggerImpl.w, and the request is still sent with whatever parameters were already set. tokens
 * and agreementInfo build the identifier the same way, including writing a stored device ID back
 * onto the account.
 */
package com.galvivo.push

import android.os.Bundle

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.pushv4.AgreementInfo
import com.prilerex.hiveprotocol.pushv4.Opens
import com.prilerex.hiveprotocol.pushv4.SenderId
import com.prilerex.hiveprotocol.pushv4.Tokens
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle

import org.json.JSONArray
import org.json.JSONObject

internal object PushNetwork {

    /**
     * Returns false without sending anything when no registration ID is stored for the chosen push
     * type, or when the account has no vid, uid or did. Otherwise it returns true once request has
     * been called, whatever the callback later receives.
     */
    fun tokens(hiveAccount: HiveLifecycle.HiveAccount?, remotePush: Push.RemotePush?, remotePushType: PushImpl.RemotePushType, logMessage: String, callback: (Tokens) -> Unit) : Boolean {
        val response = Protocol<Tokens>()

        try {
            val context = Configuration.context
            val account = hiveAccount
                    ?: HiveLifecycle.account

            // Without an explicit RemotePush, consent comes from stored properties that default to
            // "false", so a missing value means no consent. toBoolean gives true only for "true",
            // ignoring case.
            val agreement = if (remotePush == null) {
                Push.RemotePush(
                    Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean(),
                    Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
                )
            } else {
                remotePush
            }

            var market: String? = null
            var tokenID: String? = null
            var senderIds: JSONArray? = null
            // Each push type selects a market label and the property key holding its registration
            // ID. Only FCM sends sender IDs; for ADM and FA2U, senderIds stays null and is passed
            // as null to setParam.
            when (remotePushType) {
                PushImpl.RemotePushType.FCM -> {
                    market = "google"
                    tokenID = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                    val senderList = PushConfig.loadSenderIDs(context)
                    // If loadSenderIDs returns null, senderIds stays null rather than becoming an
                    // empty array.
                    if(senderList != null) {
                        senderIds = JSONArray()
                        senderList.forEach {
                            senderIds.put(it)
                        }
                    }
                }
                PushImpl.RemotePushType.ADM -> {
                    market = "amazon"
                    tokenID = Property.INSTANCE.getValue(PushKeys.REGID_AMAZON)
                }
                PushImpl.RemotePushType.FA2U -> {
                    market = "facebook"
                    tokenID = Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK)
                }
            }

            // isBlank also rejects whitespace-only IDs, so a value of "  " returns false here just
            // as null does.
            if(tokenID == null || tokenID.isBlank()){
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) regId is empty.")
                return false
            }

            val device = JSONObject()
            try {
                device.put(HiveKeys.KEY_country, Android.country)
                device.put(HiveKeys.KEY_language, Android.language)
                device.put(HiveKeys.KEY_model, Android.deviceModel)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (device) Exception: $e")
            }

            val identifier = JSONObject()
            try {
                // Only "v1" and "v4" add the vid, under different keys; any other vidType leaves
                // the vid out of the identifier.
                val vidType = account.vidType  // v1 or v4
                if ("v1" == vidType) {
                    identifier.put(HiveKeys.KEY_vid, account.vid)
                } else if ("v4" == vidType) {
                    identifier.put(HiveKeys.KEY_playerId, account.vid)
                }

                if (account.uid?.isNotBlank() == true) {
                    identifier.put(HiveKeys.KEY_uid, account.uid)
                }

                if (account.did?.isNotBlank() == true) {
                    identifier.put(HiveKeys.KEY_did, account.did)
                } else {
                    // Fall back to the stored device ID and keep it on the account.
                    val did = Property.INSTANCE.getValue(AuthKeys.DID)
                    if (did?.isNotBlank() == true) {
                        identifier.put(HiveKeys.KEY_did, did)
                        account.did = did
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
            }

            // Only null is tested, after the did fallback above, so a stored device ID is enough
            // to pass. A blank uid or did that was never added to the identifier still counts as
            // present here.
            if(account.vid == null && account.uid == null && account.did == null){
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push (" + remotePushType + ") identifier is empty.")
                return false
            }

            val agreeMent = JSONObject()
            try {
                // Consent flags are sent as 1 or 0 rather than as JSON booleans.
                agreeMent.put(HiveKeys.KEY_notice, if (agreement.isAgreeNotice) 1 else 0)
                agreeMent.put(HiveKeys.KEY_night, if (agreement.isAgreeNight) 1 else 0)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (agreement) Exception: $e")
            }

            val app = JSONObject()
            try {
                app.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                app.put(HiveKeys.KEY_version, Android.appVersion)
                app.put(HiveKeys.KEY_sdk_version, Configuration.hiveSDKVersion)
                app.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                app.put(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
            }

            val timeZone = ConfigurationImpl.hiveTimeZone

            val log = JSONObject()
            try {
                // Seconds since the epoch: 1_700_000_000_123 ms divided by 1000 becomes
                // 1_700_000_000, with the remainder dropped.
                val timestamp = System.currentTimeMillis() / 1000
                log.put(HiveKeys.KEY_msg, logMessage)
                log.put(HiveKeys.KEY_timestamp, timestamp)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (log) Exception: $e")
            }

            response.setParam(HiveKeys.KEY_os, "android")
            response.setParam(HiveKeys.KEY_market, market)
            response.setParam(HiveKeys.KEY_token, tokenID)
            response.setParam(HiveKeys.KEY_senderIds, senderIds)
            response.setParam(HiveKeys.KEY_device, device)
            response.setParam(HiveKeys.KEY_identifier, identifier)
            response.setParam(HiveKeys.KEY_agreement, agreeMent)
            response.setParam(HiveKeys.KEY_app, app)
            response.setParam(HiveKeys.KEY_timezone, timeZone)
            response.setParam(HiveKeys.KEY_log, log)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens Exception: $e")
        }

        response.request {
            callback(it)
        }

        return true;
    }

    /**
     * Each top-level key of the JSON string in the "open" extra is copied unchanged into a request
     * parameter. If the extra is missing, the request is sent with no parameters. If the JSON is
     * malformed, the error is logged and the request is still sent.
     */
    fun opens(data: Bundle, callback: (Opens) -> Unit) {
        val response = Protocol<Opens>()

        try {
            val pushData = data.getString("open")
            if(pushData != null) {
                val json = JSONObject(pushData)
                json.keys().forEach {
                    response.setParam(it, json.get(it))
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] opens Exception: $e")
        }

        response.request {
            callback(it)
        }
    }

    /**
     * Only the app ID is sent. The callback receives the whole response together with its
     * senderIds list, which may be null.
     */
    fun senderId(callback: (SenderId, ArrayList<String>?) -> Unit) {
        val response = Protocol<SenderId>()

        try {
            response.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] sender Exception: $e")
        }

        response.request { res ->
            callback(res, res.response.senderIds)
        }
    }

    /**
     * Builds the identifier with the same rules as tokens, including the device ID fallback that
     * updates the account. Unlike tokens, it does not check for an empty identifier, so the
     * request is always sent.
     */
    fun agreementInfo(hiveAccount: HiveLifecycle.HiveAccount?, callback: (AgreementInfo) -> Unit) {
        val response = Protocol<AgreementInfo>()

        val identifier = JSONObject()
        try {
            val account = hiveAccount
                    ?: HiveLifecycle.account

            // When vidType is anything other than "v1" or "v4", no vid is sent, and uid and did
            // become the only identifiers.
            val vidType = account.vidType
            if ("v1" == vidType) {
                identifier.put(HiveKeys.KEY_vid, account.vid)
            } else if ("v4" == vidType) {
                identifier.put(HiveKeys.KEY_playerId, account.vid)
            }

            val uid = account.uid
            if (uid?.isNotBlank() == true) {
                identifier.put(HiveKeys.KEY_uid, account.uid)
            }

            val did = account.did
            if (did?.isNotBlank() == true) {
                identifier.put(HiveKeys.KEY_did, account.did)
            } else {
                val property = Property.INSTANCE.getValue(AuthKeys.DID)
                if (property?.isNotBlank() == true) {
                    identifier.put(HiveKeys.KEY_did, property)
                    // The account passed in, or HiveLifecycle.account, keeps this device ID, so
                    // later calls use it directly instead of reading the property again.
                    account.did = property
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
        }

        val app = JSONObject()
        try {
            // These app fields match the ones tokens sends, so a new field added in one function
            // has to be added to the other as well.
            app.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            app.put(HiveKeys.KEY_version, Android.appVersion)
            app.put(HiveKeys.KEY_sdk_version, Configuration.hiveSDKVersion)
            app.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            app.put(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
        }

        try {
            // Both objects are sent even when empty, because the earlier try blocks only log their
            // failures.
            response.setParam(HiveKeys.KEY_identifier, identifier)
            response.setParam(HiveKeys.KEY_app, app)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] agreementInfo Exception: $e")
        }

        response.request {
            callback(it)
        }
    }

}
