/*
 * Builds request objects for a login-center service and an active-user service, filling each one
 * with parameters read from stored properties, app configuration and device information. Most
 * functions return an unsent Protocol, and the caller decides when to send it. referrer and
 * getWhiteListDomainByActiveUser send their own requests and pass the result to a callback. The
 * login-center builders that use both credential sets choose each of vid, vid type and session key
 * separately: the account value if it is non-blank, else the guest value if non-blank, else null.
 * Parameter setting sits inside try blocks, so a failure is logged and the partly filled request
 * is still returned.
 */
package com.galvivo.auth

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.activeuser.Agreement
import com.prilerex.hiveprotocol.activeuser.Download
import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.prilerex.hiveprotocol.activeuser.GetNotice
import com.prilerex.hiveprotocol.activeuser.GetWhiteListDomainByActiveUser
import com.prilerex.hiveprotocol.activeuser.Referrer
import com.prilerex.hiveprotocol.activeuser.SessionLog
import com.prilerex.hiveprotocol.activeuser.UpdateDid
import com.prilerex.hiveprotocol.logincenter.GetUid
import com.prilerex.hiveprotocol.logincenter.GetVid
import com.prilerex.hiveprotocol.logincenter.GuestLogin
import com.prilerex.hiveprotocol.logincenter.Login
import com.prilerex.hiveprotocol.logincenter.Logout
import com.prilerex.hiveprotocol.logincenter.PreLogin
import com.prilerex.hiveprotocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.social.SocialKeys
import com.galvivo.userengagement.appendQueryParameters
import java.util.ArrayList
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields of its own. Every call reads the current properties and device values again, so
 * building the same request twice can give different parameters if the stored DID or session keys
 * change in between.
 */
internal object AuthNetwork {
    /**
     * Builds login-center requests. Every one of them sends the app id, and all except preLogin
     * also send the DID and some form of the vid, vid type and session key.
     */
    object LoginCenter {
        /**
         * Sends only the app id, plus the DID when one is stored, so a device with no DID yet
         * produces a request that carries just the app id.
         */
        fun preLogin(): Protocol<PreLogin> {
            return Protocol<PreLogin>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    // A null or blank DID is left out entirely rather than sent as an empty value.
                    if (!did.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_did, did)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] preLogin Exception: $e")
                }
            }
        }

        /**
         * Builds the login request from the stored DID, the social uid and token, and the chosen
         * credentials. The vid parameters are added only when a usable vid and session key both
         * exist.
         */
        fun login(): Protocol<Login> {
            return Protocol<Login>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val anonymousUid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                val anonymousType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
                val anonymousSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

                val accountUid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
                val accountType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
                val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                // Account credentials take precedence over guest ones
                var uid = if (accountUid.isNullOrBlank()) {
                    if (anonymousUid.isNullOrBlank()) {
                        null
                    } else {
                        anonymousUid
                    }
                } else {
                    accountUid
                }
                var type = if (accountType.isNullOrBlank()) {
                    if (anonymousType.isNullOrBlank()) {
                        null
                    } else {
                        anonymousType
                    }
                } else {
                    accountType
                }
                var session = if (accountSession.isNullOrBlank()) {
                    if (anonymousSession.isNullOrBlank()) {
                        null
                    } else {
                        anonymousSession
                    }
                } else {
                    accountSession
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    // The platform here is a fixed literal, while the ActiveUser builders send
                    // Platform.platform.
                    setParam(HiveKeys.KEY_platform, "hub")
                    // The social uid and token are passed exactly as read, with no blank check,
                    // unlike the vid parameters below.
                    setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
                    setParam(HiveKeys.KEY_token, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))

                    // Only the vid and session key are checked. The type is sent even when it
                    // resolved to null.
                    if (!uid.isNullOrBlank() && !session.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_vid, uid)
                        setParam(HiveKeys.KEY_vid_type, type)
                        setParam(HiveKeys.KEY_sessionkey, session)
                    }

                    // Runs only if every setParam above succeeded, because an exception jumps
                    // straight to the catch block.
                    appendQueryParameters(this)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] login Exception: $e")
                }
            }
        }

        /**
         * Uses the same account-over-guest resolution as login, but sends vid, type and session
         * key with no blank check, so they can be null. It adds no platform, social uid or token.
         * Failures go to printStackTrace rather than the logger.
         */
        fun logout(): Protocol<Logout> {
            return Protocol<Logout>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val anonymousUid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                val anonymousType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
                val anonymousSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

                val accountUid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
                val accountType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
                val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                // Account credentials take precedence over guest ones
                var uid = if (accountUid.isNullOrBlank()) {
                    if (anonymousUid.isNullOrBlank()) {
                        null
                    } else {
                        anonymousUid
                    }
                } else {
                    accountUid
                }
                var type = if (accountType.isNullOrBlank()) {
                    if (anonymousType.isNullOrBlank()) {
                        null
                    } else {
                        anonymousType
                    }
                } else {
                    accountType
                }
                var session = if (accountSession.isNullOrBlank()) {
                    if (anonymousSession.isNullOrBlank()) {
                        null
                    } else {
                        anonymousSession
                    }
                } else {
                    accountSession
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_vid, uid)
                    setParam(HiveKeys.KEY_vid_type, type)
                    setParam(HiveKeys.KEY_sessionkey, session)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Reads only the guest credentials and never the account ones. A first-time guest with
         * nothing stored gets a request with just the app id, DID and country.
         */
        fun guestLogin(): Protocol<GuestLogin> {
            return Protocol<GuestLogin>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val uid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                val type = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
                val session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    // The vid parameters are sent only when both the guest vid and the guest
                    // session key are non-blank. The type itself is not checked.
                    if (!uid.isNullOrBlank() && !session.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_vid, uid)
                        setParam(HiveKeys.KEY_vid_type, type)
                        setParam(HiveKeys.KEY_sessionkey, session)
                    }

                    // Country is set whether or not the vid parameters above were added.
                    setParam(HiveKeys.KEY_country, Android.country)

                    appendQueryParameters(this)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] guestLogin Exception: $e")
                }
            }
        }

        /**
         * Asks the service for the vids that match the given uids. The credentials are resolved as
         * in login but always sent, even when null. The app id comes from Configuration here,
         * whereas the login builders use ConfigurationImpl.
         */
        fun getVid(uidList: List<String>): Protocol<GetVid> {
            return Protocol<GetVid>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val anonymousUid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                val anonymousType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
                val anonymousSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

                val accountUid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
                val accountType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
                val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                // Account credentials take precedence over guest ones
                var uid = if (accountUid.isNullOrBlank()) {
                    if (anonymousUid.isNullOrBlank()) {
                        null
                    } else {
                        anonymousUid
                    }
                } else {
                    accountUid
                }
                var type = if (accountType.isNullOrBlank()) {
                    if (anonymousType.isNullOrBlank()) {
                        null
                    } else {
                        anonymousType
                    }
                } else {
                    accountType
                }
                var session = if (accountSession.isNullOrBlank()) {
                    if (anonymousSession.isNullOrBlank()) {
                        null
                    } else {
                        anonymousSession
                    }
                } else {
                    accountSession
                }

                try {
                    setParam(HiveKeys.KEY_appid, Configuration.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_platform, "hub")
                    setParam(HiveKeys.KEY_vid, uid)
                    setParam(HiveKeys.KEY_vid_type, type)
                    setParam(HiveKeys.KEY_sessionkey, session)

                    // JSONArray copies the strings in list order. An empty list becomes [] and is
                    // still sent.
                    val uidArray = JSONArray(uidList)
                    setParam(HiveKeys.KEY_uid_list, uidArray)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] getVid Exception: $e")
                }
            }
        }

        /**
         * Mirror of getVid: it sends the given vids as a JSON array under the vid-list key, with
         * the same credential resolution and unconditional credential parameters.
         */
        fun getUid(vidList: List<String>): Protocol<GetUid> {
            return Protocol<GetUid>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val anonymousUid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                val anonymousType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
                val anonymousSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

                val accountUid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
                val accountType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
                val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                // Account credentials take precedence over guest ones
                var uid = if (accountUid.isNullOrBlank()) {
                    if (anonymousUid.isNullOrBlank()) {
                        null
                    } else {
                        anonymousUid
                    }
                } else {
                    accountUid
                }
                var type = if (accountType.isNullOrBlank()) {
                    if (anonymousType.isNullOrBlank()) {
                        null
                    } else {
                        anonymousType
                    }
                } else {
                    accountType
                }
                var session = if (accountSession.isNullOrBlank()) {
                    if (anonymousSession.isNullOrBlank()) {
                        null
                    } else {
                        anonymousSession
                    }
                } else {
                    accountSession
                }

                try {
                    setParam(HiveKeys.KEY_appid, Configuration.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_platform, "hub")
                    setParam(HiveKeys.KEY_vid, uid)
                    setParam(HiveKeys.KEY_vid_type, type)
                    setParam(HiveKeys.KEY_sessionkey, session)

                    val vidArray = JSONArray(vidList)
                    setParam(HiveKeys.KEY_vid_list, vidArray)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] getUid Exception: $e")
                }
            }
        }

        /**
         * Uses only the guest vid, type and session key, sent with no blank check, and never
         * consults the account values even when they exist. It adds the social uid and token, and
         * the target updateVid as passed in.
         */
        fun update(updateVid: String): Protocol<Update> {
            return Protocol<Update>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val uid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                val type = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
                val session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_vid, uid)
                    setParam(HiveKeys.KEY_vid_type, type)
                    setParam(HiveKeys.KEY_sessionkey, session)

                    setParam(HiveKeys.KEY_platform, "hub")
                    setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
                    setParam(HiveKeys.KEY_token, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
                    setParam(HiveKeys.KEY_update_vid, updateVid)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] update Exception: $e")
                }
            }
        }
    }

    /**
     * Builds active-user requests. Each one names its operation in an api parameter and reports
     * the platform through Platform.platform.
     */
    object ActiveUser {
        /**
         * Assembles a full device and app profile: versions, device model, OS, country, rooting
         * and emulator flags, referrer, advertising id and zone. The DID is sent even when null.
         */
        fun download(): Protocol<Download> {
            return Protocol<Download>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val referrer = AnalyticsReferrerSender.getReferrer()

                // The versions object is filled in two separate try blocks. A failure while
                // reading the interface version therefore does not prevent the build time from
                // being added. Any key after the failing put in the first block stays unset.
                val versions = JSONObject()
                try {
                    versions.put(HiveKeys.KEY_hivev4, "4.16.0.5KS")
                    versions.put("core", "1.0.0")
                    versions.put(
                        HiveKeys.KEY_interface_version,
                        com.prilerex.hivecore.Configuration.getInterfaceVersion()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    versions.put(HiveKeys.KEY_build_time, com.prilerex.hivecore.Configuration.sdkBuildTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    setParam(HiveKeys.KEY_api, "download")
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_appversion, Android.appVersion)
                    setParam(HiveKeys.KEY_platform, Platform.platform)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                    setParam(HiveKeys.KEY_osversion, Android.OSVersion)
                    setParam(HiveKeys.KEY_device, Android.deviceModel)
                    setParam(HiveKeys.KEY_country, Android.country)
                    // The rooting flag is converted to the string "1" or "0", while the emulator
                    // flag is passed as Android.isEmulator returns it.
                    setParam(HiveKeys.KEY_hacking, if (Android.isRooting) "1" else "0")
                    setParam(HiveKeys.KEY_emulator, Android.isEmulator())
                    setParam(HiveKeys.KEY_referrer, referrer)
                    setParam(HiveKeys.KEY_versions, versions)
                    setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                    setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                    // The zone goes out as its enum constant name.
                    setParam(HiveKeys.KEY_zone, ConfigurationImpl.zone.name)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] download Exception: $e")
                }
            }
        }

        /**
         * Builds and sends the referrer request immediately and returns nothing. The result
         * arrives only through callback.
         */
        fun referrer(callback: (Referrer) -> Unit) {
            Protocol<Referrer>().apply {
                val referrer = AnalyticsReferrerSender.getReferrer()

                try {
                    setParam(HiveKeys.KEY_api, "referrer")
                    // The app id parameter here is the package name rather than the configured app
                    // id. A null package name is sent as an empty string.
                    setParam(HiveKeys.KEY_appid, Android.packageName ?: "")
                    setParam(HiveKeys.KEY_appversion, Android.appVersion)
                    setParam(HiveKeys.KEY_referrer, referrer)
                } catch (e: Exception) {
                    // This warning passes only a message, without the Auth.TAG used by the other
                    // builders.
                    LoggerImpl.w("[AuthNetwork] referrer Exception: $e")
                }
            }.request {
                // Only the outcome is logged here. callback runs on both success and failure, so
                // the caller must check it.response itself.
                if (it.response.isSuccess) {
                    LoggerImpl.d(Auth.TAG, "[AuthNetwork] Send Referrer success")
                } else {
                    LoggerImpl.d(Auth.TAG, "[AuthNetwork] Send Referrer failed")
                }
                callback(it)
            }
        }

        /**
         * Sends the device identity again: the stored DID (even if null), android id, OS and
         * device details, ad tracking values, zone, country and app version.
         */
        fun updateDid(): Protocol<UpdateDid> {
            return Protocol<UpdateDid>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)

                try {
                    setParam(HiveKeys.KEY_api, "update_did")
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_platform, Platform.platform)
                    setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                    setParam(HiveKeys.KEY_android_id, Android.androidId)
                    setParam(HiveKeys.KEY_osversion, Android.OSVersion)
                    setParam(HiveKeys.KEY_device, Android.deviceModel)
                    setParam(HiveKeys.KEY_hacking, if (Android.isRooting) "1" else "0")
                    setParam(HiveKeys.KEY_emulator, Android.isEmulator())
                    setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                    setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                    setParam(HiveKeys.KEY_zone, ConfigurationImpl.zone.name)
                    setParam(HiveKeys.KEY_country, Android.country)
                    // The API level is sent as a string here, while getWhiteListDomainByActiveUser
                    // sends it as a number or JSON null.
                    setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
                    setParam(HiveKeys.KEY_app_version, Android.appVersion)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] updateDid Exception: $e")
                }
            }
        }

        /**
         * Requests the agreement state for this app and device. The agreement version is fixed at
         * 0, and the stored extra agreement state is sent as a number or JSON null.
         */
        fun getAgreement(): Protocol<GetAgreement> {
            return Protocol<GetAgreement>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                // Turns the stored text into an Int or JSONObject.NULL, so the agreement SMS key
                // is always present. For example, "2" becomes 2, "x" throws NumberFormatException
                // and becomes NULL, and a missing property also becomes NULL.
                val agreementEx = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_EX_STATE)?.let {
                    try {
                        it.toInt()
                    } catch (e: Exception) {
                        JSONObject.NULL
                    }
                } ?: JSONObject.NULL

                try {
                    setParam(HiveKeys.KEY_api, "get_agreement")
                    setParam(HiveKeys.KEY_appid, Configuration.appId)
                    setParam(HiveKeys.KEY_appversion, Android.appVersion)
                    setParam(HiveKeys.KEY_platform, Platform.platform)
                    if (!did.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_did, did)
                    }

                    setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                    setParam(HiveKeys.KEY_country, Android.country)
                    setParam(HiveKeys.KEY_agreement_version, 0)
                    setParam(HiveKeys.KEY_agreement_sms, agreementEx)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] getAgreement Exception: $e")
                }
            }
        }

        /**
         * Reports the user's agreement choices, taken from the two stored scheme strings. Each
         * scheme, the DID and the logged-in vid is added only when non-blank.
         */
        fun agreement(): Protocol<Agreement> {
            return Protocol<Agreement>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                val agreementScheme = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_SCHEME_DATA)
                val agreementSecondScheme = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA)

                try {
                    setParam(HiveKeys.KEY_api, "agreement")
                    setParam(HiveKeys.KEY_appid, Configuration.appId)
                    setParam(HiveKeys.KEY_appversion, Android.appVersion)
                    setParam(HiveKeys.KEY_platform, Platform.platform)
                    if (!did.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_did, did)
                    }

                    setParam(HiveKeys.KEY_country, Android.country)
                    if (!agreementScheme.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_agreement, agreementScheme)
                    }
                    if (!agreementSecondScheme.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_agreement_ex, agreementSecondScheme)
                    }

                    // Reads the logged-in vid from AuthImpl. If it is blank, the request carries
                    // no vid at all.
                    val uid = AuthImpl.getLoginedVid()
                    if (!uid.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_vid, AuthImpl.getLoginedVid())
                    }
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] agreement Exception: $e")
                }
            }
        }

        /**
         * Requests notices. It sends a local-time timestamp and the zone offset in seconds along
         * with the app, device and country values.
         */
        fun getNotice(): Protocol<GetNotice> {
            return Protocol<GetNotice>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)

                // The timestamp is the current epoch milliseconds. The offset comes from the
                // default time zone and includes daylight saving at that instant.
                val time = System.currentTimeMillis()
                val zone = TimeZone.getDefault().getOffset(System.currentTimeMillis())

                try {
                    setParam(HiveKeys.KEY_api, "get_notice")
                    setParam(HiveKeys.KEY_appid, Configuration.appId)
                    setParam(HiveKeys.KEY_appversion, Android.appVersion)
                    setParam(HiveKeys.KEY_platform, Platform.platform)
                    if (!did.isNullOrBlank()) {
                        setParam(HiveKeys.KEY_did, did)
                    }

                    setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                    setParam(HiveKeys.KEY_country, Android.country)
                    // The offset is added before dividing, so the timestamp reflects local
                    // wall-clock time. For example, time 1,000,000 ms and offset 3,600,000 ms give
                    // (4,600,000)/1000 = 4,600 and an offset of 3,600. Long division truncates
                    // toward zero, so an offset of -1,800,500 ms is sent as -1,800.
                    setParam(HiveKeys.KEY_timestamp, (time + zone) / 1000)
                    setParam(HiveKeys.KEY_timezone_offset, zone / 1000)
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] getNotice Exception: $e")
                }
            }
        }

        /**
         * Builds and sends the whitelist-domain request immediately. callback receives the
         * response errno together with the protocol object. The request uses its own key names
         * (app_version, os, os_version, sdk_version) and a fixed sdk version literal.
         */
        fun getWhiteListDomainByActiveUser(callback: (Int, GetWhiteListDomainByActiveUser) -> Unit) {
            Protocol<GetWhiteListDomainByActiveUser>()
                .apply {
                    val time = System.currentTimeMillis()
                    val zone = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                    val apiLevel = Android.OSVersionCode

                    try {
                        setParam(HiveKeys.KEY_api, "get_whitelist_domain")
                        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                        setParam(HiveKeys.KEY_app_version, Android.appVersion)
                        setParam(HiveKeys.KEY_os, Platform.platform)
                        setParam(HiveKeys.KEY_sdk_version, "4.16.0.5")
                        setParam(HiveKeys.KEY_os_version, Android.OSVersion)
                        // An API level of 0 is sent as JSON null instead of the number 0.
                        setParam(HiveKeys.KEY_os_api_level, if (apiLevel == 0) JSONObject.NULL else apiLevel)
                        // The timestamp and offset are computed the same way as in getNotice:
                        // local epoch seconds and offset seconds.
                        setParam(HiveKeys.KEY_timestamp, (time + zone) / 1000)
                        setParam(HiveKeys.KEY_timezone_offset, zone / 1000)
                    } catch (e: Exception) {
                        // Logged under AuthV4.TAG, unlike the other builders, which use Auth.TAG.
                        LoggerImpl.w(
                            AuthV4.TAG,
                            "[AuthNetwork] getWhiteListDomainWithActiveUser Exception: $e"
                        )
                    }
                }.request {
                    callback(it.response.errno, it)
                }
        }

        /**
         * Uploads the stored session records together with the app id and DID.
         */
        fun sessionLog(): Protocol<SessionLog> {
            return Protocol<SessionLog>().apply {
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                // The stored text must parse as a JSON array. A missing property, or text such as
                // "{}" that makes JSONArray throw, gives null, and the sessions key is then left
                // out.
                val sessionData = try {
                    val sessionData = Property.INSTANCE.getValue(AuthKeys.SESSION_DATA)
                    if (sessionData != null) {
                        JSONArray(sessionData)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }

                try {
                    setParam(HiveKeys.KEY_api, "session_log")
                    setParam(HiveKeys.KEY_appid, Configuration.appId)
                    // The DID is left out when StringUtil.isEmptyString reports it empty.
                    if (!StringUtil.isEmptyString(did)) {
                        setParam(HiveKeys.KEY_did, did)
                    }
                    if (sessionData != null) {
                        setParam(HiveKeys.KEY_sessions, sessionData)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] sessionLog Exception: $e")
                }
            }
        }
    }
}
