/*
 * Keeps one shared, process-wide configuration for the SDK. It fills that configuration from three
 * places: a raw XML resource parsed when the object is created, a JSON object passed to
 * parseArgConfigurationData, and the public setters. Each setter marks its key in mapChangedByAPI,
 * and the XML parser skips every key that is marked, so a value set in code survives a later XML
 * re-parse. Many of the backing values live in the core and UI Configuration objects, so other
 * modules read and write the same state. The object also copies legacy v1 property stores into
 * Property once, and answers provider, metadata and version queries.
 */
package com.galvivo.configuration

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.daldavel.module.activeuser.ActiveUserProperties
import com.daldavel.module.manager.ModuleDataProperties
import com.daldavel.module.push.PropertyUtil
import com.facebook.FacebookSdk
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.PropertyManager
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.permission.PermissionImpl
import com.galvivo.push.PushKeys
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.userengagement.DeferredDeeplinkActivity

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * A Kotlin object, so its init block runs once, on first access. Any caller that reaches
 * ConfigurationImpl before Configuration.context is set sees an XML parse that fails and leaves
 * the defaults in place.
 */
object ConfigurationImpl {
    /**
     * Key string (ConfigKeys.value) maps to whether a public setter has written that key. Entries
     * read false after resetTableForChangedValueByAPI. A missing entry reads null, and because
     * null == false is false, parseXmlConfigurationFile would also skip that key.
     */
    private val mapChangedByAPI: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * The "properties" object taken from the parsed XML. It stays an empty JSONObject until a
     * parse succeeds, and it is replaced, not merged, on each successful parse.
     */
    private var hiveConfigProperties: JSONObject = JSONObject()
    /**
     * Computed on first access and then cached for the life of the process. When the XML has a
     * "providers" object, this holds that same JSONObject, so later puts from
     * setProvidersWithTracker show through. A later XML re-parse that replaces
     * hiveConfigProperties does not refresh this cache.
     */
    private val hiveConfigProviders: JSONObject by lazy { getProvidersFromHiveConfig() }

    /**
     * Backing value for exitEventEnabled. The XML parse writes it directly, so that path does not
     * mark the key as changed.
     */
    private var _exitEventEnabled: Boolean = false
    /**
     * Null means the XML had no facebookPermissions key. An empty list means the key was present
     * but gave no values. getProvidersFromHiveConfig emits a permissions block only when this is
     * non-null.
     */
    private var _facebookPermissions: List<String>? = null
    /**
     * Plain stored string with no change tracking. Nothing in this object reads it back.
     */
    var peppermintInitAppId: String = ""
        set(appId) {
            field = appId
        }
    /**
     * Backing fields for social-provider identifiers. The XML parse fills them through
     * Android.jsonOptString, with the current value as the fallback, so a missing XML key keeps
     * whatever was there before.
     */
    private var _qqAppId: String = ""
    private var _vkAppId: String = ""
    private var _wechatAppId: String = ""
    private var _wechatAppSecret: String = ""
    private var _wechatPaymentKey: String = ""
    private var _googleServerClientId: String = ""
    private var _signInAppleServiceId: String = ""
    /**
     * Permission type mapped to a value. The XML parse replaces it with a fresh map holding only
     * SDWRITE.
     */
    private var _permissions: Map<Configuration.HIVEPermissionType, Any> = LinkedHashMap()
    /**
     * Default of 50 holds until the XML or the maxGameLogSize setter changes it. The XML fallback
     * is also 50.
     */
    private var _maxGameLogSize: Int = 50
    /**
     * Tracker entries from the XML "trackers" block. They are kept as a JSONArray even when the
     * XML has a single tracker object.
     */
    private var trackersJsonArray: JSONArray = JSONArray()
    /**
     * Starts true. The XML fallback is also true, and the setter may force it back to true (see
     * hivePermissionViewOn).
     */
    private var _hivePermissionViewOn: Boolean = true

    /**
     * The order matters here. The table must hold explicit false entries before the parse, because
     * the parse applies a key only when its entry reads false.
     */
    init {
        resetTableForChangedValueByAPI()
        // The Boolean result is dropped. If the context is missing or the resource is absent or
        // invalid, the object keeps its defaults.
        parseXmlConfigurationFile()
    }

    /**
     * Returns true when the class loads. Returns false on any Exception, such as
     * ClassNotFoundException.
     */
    private fun findClassForName(className: String): Boolean {
        try {
            Class.forName(className)
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Underscore properties from here down are raw delegates. They read and write the shared core
     * or UI Configuration objects without touching mapChangedByAPI. The XML parse uses them so
     * that file values are not mistaken for values set by the API.
     */
    private var _ageGateU13: Boolean
        get() = com.prilerex.hivecore.Configuration.ageGateU13
        set(value) {
            com.prilerex.hivecore.Configuration.ageGateU13 = value
        }
    private var _androidOnPc: Boolean
        get() = com.prilerex.hivecore.Configuration.androidOnPc
        set(value) {
            com.prilerex.hivecore.Configuration.androidOnPc = value
        }
    private var _appId: String
        get() = com.prilerex.hivecore.Configuration.appId
        set(value) {
            com.prilerex.hivecore.Configuration.appId = value
        }
    private var _company: String
        get() = com.prilerex.hivecore.Configuration.company
        set(value) {
            com.prilerex.hivecore.Configuration.company = value
        }
    private var _companyIndex: Int
        get() = com.prilerex.hivecore.Configuration.companyIndex
        set(value) {
            com.prilerex.hivecore.Configuration.companyIndex = value
        }
    private var _hiveCommunityUrl: String
        get() = com.prilerex.hivecore.Configuration.hiveCommunityUrl
        set(value) {
            com.prilerex.hivecore.Configuration.hiveCommunityUrl = value
        }
    /**
     * The getter reports only Logger.logEnable, but the setter writes both flags. If other code
     * sets one flag alone, the two can differ.
     */
    private var _useLog: Boolean
        get() = Logger.logEnable
        set(value) {
            Logger.coreLogEnable = value
            Logger.logEnable = value
        }
    private var _serverId: String
        get() = com.prilerex.hivecore.Configuration.serverId
        set(value) {
            com.prilerex.hivecore.Configuration.serverId = value
        }
    private var _zone: com.prilerex.hivecore.Configuration.ZoneType
        get() = com.prilerex.hivecore.Configuration.zone
        set(value) {
            com.prilerex.hivecore.Configuration.zone = value
        }
    private var _authV1Agreement: Boolean
        get() = com.galvivo.ui.Configuration.authV1Agreement
        set(value) {
            com.galvivo.ui.Configuration.authV1Agreement = value
        }
    private var _hiveOrientation: com.galvivo.ui.Configuration.HiveOrientation
        get() = com.galvivo.ui.Configuration.hiveOrientation
        set(value) {
            com.galvivo.ui.Configuration.hiveOrientation = value
        }
    private var _httpConnectTimeout: Int
        get() = com.prilerex.hivecore.Configuration.connectTimeoutSeconds
        set(value) {
            com.prilerex.hivecore.Configuration.connectTimeoutSeconds = value
        }
    private var _httpReadTimeout: Int
        get() = com.prilerex.hivecore.Configuration.readTimeoutSeconds
        set(value) {
            com.prilerex.hivecore.Configuration.readTimeoutSeconds = value
        }

    /**
     * Read-only view of the core androidOnPc flag. No setter here changes it.
     */
    val androidOnPc: Boolean
        get() = _androidOnPc

    /**
     * The public setters from here on follow one pattern: write the shared value, then mark the
     * key so that parseXmlConfigurationFile will not overwrite it.
     */
    var appId: String
        get() = _appId
        set(appId) {
            _appId = appId
            mapChangedByAPI[ConfigKeys.APP_ID.value] = true
        }

    var authV1Agreement: Boolean
        get() = _authV1Agreement
        set(value) {
            _authV1Agreement = value
            mapChangedByAPI[ConfigKeys.AUTH_V1_AGREEMENT.value] = true
        }

    var company: String
        get() = _company
        set(value) {
            _company = value
            mapChangedByAPI[ConfigKeys.COMPANY.value] = true
        }

    var companyIndex: Int
        get() = _companyIndex
        set(value) {
            _companyIndex = value
            mapChangedByAPI[ConfigKeys.COMPANY_INDEX.value] = true
        }

    var hiveCommunityUrl: String
        get() = _hiveCommunityUrl
        set(value) {
            _hiveCommunityUrl = value
            mapChangedByAPI[ConfigKeys.HIVE_COMMUNITY_URL.value] = true
        }

    var hiveOrientation: com.galvivo.ui.Configuration.HiveOrientation
        get() = _hiveOrientation
        set(value) {
            _hiveOrientation = value
            mapChangedByAPI[ConfigKeys.HIVE_ORIENTATION.value] = true
        }

    var httpConnectTimeout: Int
        get() = _httpConnectTimeout
        set(value) {
            _httpConnectTimeout = value
            mapChangedByAPI[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] = true
        }

    var httpReadTimeout: Int
        get() = _httpReadTimeout
        set(value) {
            _httpReadTimeout = value
            mapChangedByAPI[ConfigKeys.HTTP_READ_TIMEOUT.value] = true
        }

    /**
     * Besides storing the ID, this setter may send two analytics events, each on its own
     * condition. Both can fire in the same call. The XML parse assigns _serverId instead, so it
     * sends neither event.
     */
    var serverId: String
        get() = _serverId
        set(serverId) {
            _serverId = serverId
            mapChangedByAPI[ConfigKeys.SERVER_ID.value] = true
            // Sent only once AuthV4 setup has completed.
            if (AuthV4Impl.isSetup) {
                AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SELECT_SERVER)
            }
            // The safe call plus "== true" makes a null or empty vid skip the log.
            if (HiveLifecycle.account.vid?.isNotEmpty() == true) {
                AnalyticsImpl.sendLoginServerSelectLog()
            }
        }

    var exitEventEnabled: Boolean
        get() = _exitEventEnabled
        set(value) {
            _exitEventEnabled = value
            mapChangedByAPI[ConfigKeys.EXIT_EVENT_ENABLED.value] = true
        }

    /**
     * The getter clamps negative stored values to 0. For example, Util.systemUI = -1 reads back as
     * 0, while toMap reports the raw "-1".
     */
    var systemUI: Int
        get() = if (Util.systemUI < 0) 0 else Util.systemUI
        set(value) {
            Util.systemUI = value
            mapChangedByAPI[ConfigKeys.SYSTEM_UI.value] = true
        }

    /**
     * Replaces the whole array reference. Callers that mutate the array they passed in also change
     * what trackers returns.
     */
    var trackers: JSONArray
        get() = trackersJsonArray
        set(value) {
            trackersJsonArray = value
            mapChangedByAPI[ConfigKeys.TRACKERS.value] = true
        }

    /**
     * Clears the table and puts a false entry for every ConfigKeys value. Every key, TRACKER
     * included, then reads as "not set by API".
     */
    private fun resetTableForChangedValueByAPI() {
        mapChangedByAPI.clear()
        // Iterates ConfigKeys in declaration order, so the LinkedHashMap keeps that order.
        for (key in ConfigKeys.values()) {
            mapChangedByAPI[key.value] = false
        }
    }

    /**
     * Probes for the Play Games v2 class by name. It catches Error as well as Exception, so a
     * linkage error while loading also yields false instead of crashing.
     */
    fun canAccessGoogleGamesV2(): Boolean {
        try {
            Class.forName("com.google.android.gms.games.PlayGames")
            LoggerImpl.i("ConfigurationImpl.canAccessGoogleGamesV2() true")
            return true
        } catch (e: Error) {
            LoggerImpl.i("ConfigurationImpl.canAccessGoogleGamesV2() error : $e")
        } catch (e: Exception) {
            LoggerImpl.i("ConfigurationImpl.canAccessGoogleGamesV2() exception : $e")
        }
        return false
    }

    /**
     * Marks USE_LOG, so a later XML parse will not reset logging to the file value.
     */
    var useLog: Boolean
        get() = _useLog
        set(enable) {
            _useLog = enable
            mapChangedByAPI[ConfigKeys.USE_LOG.value] = true
        }

    /**
     * Marked like the other setters. parseArgConfigurationData's useSandbox handling goes through
     * this setter, so the zone it sets outlives an XML re-parse.
     */
    var zone: com.prilerex.hivecore.Configuration.ZoneType
        get() = _zone
        set(zoneType) {
            _zone = zoneType
            mapChangedByAPI[ConfigKeys.ZONE.value] = true
        }

    /**
     * Pass-through to core configuration with no change tracking, and toMap does not include it.
     */
    var hiveCountry: String
        get() = com.prilerex.hivecore.Configuration.hiveCountry
        set(value) {
            com.prilerex.hivecore.Configuration.hiveCountry = value
        }

    /**
     * Pass-through like hiveCountry. The JSONObject is stored by reference.
     */
    var hiveTimeZone: JSONObject
        get() = com.prilerex.hivecore.Configuration.timezone
        set(value) {
            com.prilerex.hivecore.Configuration.timezone = value
        }

    /**
     * Delivers one metadata value as a string through the listener. If force is true, or no
     * metadata is cached yet, it asks the server first. Otherwise it answers from the cached core
     * metaData.
     */
    fun getMetaData(key: String, force: Boolean, listener: Configuration.GetMetaDataListener) {
        val metaData = com.prilerex.hivecore.Configuration.metaData
        // Smart cast: in the else branch metaData is known to be non-null.
        if (force || metaData == null) {
            LoggerImpl.i("ConfigurationImpl.getMetaData() call server API")
            // The callback reads the core metaData again rather than any returned data, so the
            // refresh is expected to update that shared value. If it is still null afterwards, the
            // value falls back to "".
            AuthV4Network.Provision.getMetadataInitInteraction { result, _ ->
                var value = com.prilerex.hivecore.Configuration.metaData?.opt(key)?.toString()
                // JSONObject.NULL stringifies as "null", so an explicit JSON null and a missing
                // key both reach the listener as "".
                if (value == null || value == "null") {
                    value = ""
                }
                listener.onGetMetaData(result, value)
            }
        } else {
            LoggerImpl.i("ConfigurationImpl.getMetaData() not call server API")
            // Same normalisation as the server path. For example, {"k":5} with key "k" gives "5",
            // and {"k":null} gives "".
            var value: String? = null
            if (metaData.opt(key) != null) {
                value = metaData.opt(key).toString()
            }
            if (value == null || value == "null") {
                value = ""
            }
            // The cached path does no network call and reports a newly built ResultAPI alongside
            // the value.
            listener.onGetMetaData(ResultAPI(), value)
        }
    }

    /**
     * Case-insensitive lookup in the cached providers object. Asking for "Adjust" finds a key
     * stored as "adjust". The first matching key in iteration order wins.
     */
    fun getProviderFromHiveConfig(providerName: String): JSONObject {
        val providers = hiveConfigProviders
        try {
            // Any exception here, for example a matching key whose value is not an object, is
            // swallowed and falls through to the "not exist" path.
            val keys: Iterator<String> = providers.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key.equals(providerName, true)) {
                    val provider = providers.getJSONObject(key)
                    LoggerImpl.iL("[getProviderFromHiveConfig] - $key : \n${provider.toString(4)}")
                    return provider
                }
            }
        } catch (e: Exception) {
        }
        // Reached both for a missing name and for a failed read. In both cases the caller gets an
        // empty JSONObject, never null.
        LoggerImpl.e("[getProviderFromHiveConfig] - not exist \'$providerName\'")
        return JSONObject()
    }

    /**
     * Returns the XML "providers" object when it exists. Otherwise it builds an equivalent object
     * from the individual fields, for configs that list provider settings as flat properties.
     */
    fun getProvidersFromHiveConfig(): JSONObject {
            // This is the live object inside hiveConfigProperties, not a copy.
            var ret: JSONObject? = hiveConfigProperties.optJSONObject("providers")
            // Migration path. Each provider is built in its own try block, so a failure in one
            // still lets the others be added.
            if (ret == null) {
                ret = JSONObject()

                try {
                    // For example, facebookPermissions ["email"] gives
                    // {"permissions":{"permission":[{"@name":"email"}]}} under "facebook".
                    val facebook = JSONObject()
                    if (facebookPermissions != null) {
                        val permissions = JSONArray()
                        for (type in facebookPermissions!!) {
                            val permission = JSONObject()
                            permission.put("@name", type)
                            permissions.put(permission)
                        }
                        val permission = JSONObject().put("permission", permissions)
                        facebook.put("permissions", permission)
                    }
                    // The "facebook" entry is always added, possibly as {}, when
                    // facebookPermissions is null.
                    ret.put("facebook", facebook)
                } catch (e: Exception) {
                }
                // The remaining fixed providers copy their current field values, empty strings
                // included, under "@"-prefixed attribute names.
                try {
                    val json = JSONObject()
                    json.put("@serverClientId", googleServerClientId)
                    ret.put("google", json)
                } catch (e: Exception) {
                }
                try {
                    val json = JSONObject()
                    json.put("@id", wechatAppId)
                    json.put("@secret", wechatAppSecret)
                    json.put("@paymentKey", wechatPaymentKey)
                    ret.put("wechat", json)
                } catch (e: Exception) {
                }
                try {
                    val json = JSONObject()
                    json.put("@id", getQQAppId())
                    ret.put("qq", json)
                } catch (e: Exception) {
                }
                try {
                    val json = JSONObject()
                    json.put("@id", getVKAppId())
                    ret.put("vk", json)
                } catch (e: Exception) {
                }
                try {
                    val json = JSONObject()
                    json.put("@serviceid", signInAppleServiceId)
                    ret.put("signinwithapple", json)
                } catch (e: Exception) {
                }

                // Each tracker in the XML trackers block is also exposed as a provider, keyed by
                // its "@name".
                val trackers = hiveConfigProperties.optJSONObject("trackers")
                if (trackers != null) {
                    // Only the array form is handled here. A single tracker object under "tracker"
                    // is not copied into the providers.
                    val tracker = trackers.optJSONArray("tracker")
                    if (tracker != null) {
                        val length = tracker.length()
                        var i = 0
                        while (i < length) {
                            try {
                                val json = tracker.optJSONObject(i)
                                if (json != null) {
                                    try {
                                        // An entry without "@name" throws in getString. That entry
                                        // alone is skipped. A name that repeats a provider key
                                        // overwrites the earlier entry.
                                        ret.put(json.getString("@name"), json)
                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            ++i
                        }
                    }
                }
                // Logged only on the migration path. A "providers" object taken straight from the
                // XML returns without logging.
                LoggerImpl.iL("getProvidersFromHiveConfig migration : \n${ret.toString(4)}")
            }
            return ret
        }

    /**
     * Read directly from core configuration, so the last setHiveLanguage call, or any other writer
     * of gameLanguage, decides it.
     */
    val hiveLanguage: String
        get() = com.prilerex.hivecore.Configuration.gameLanguage

    /**
     * Pass ignoreUpdateMaps = true to change the language without marking GAME_LANGUAGE as set by
     * the API. A null langCode is stored as "".
     */
    fun setHiveLanguage(langCode: String?, ignoreUpdateMaps: Boolean) {
        if (!ignoreUpdateMaps) {
            mapChangedByAPI[ConfigKeys.GAME_LANGUAGE.value] = true
        }
        com.prilerex.hivecore.Configuration.gameLanguage = langCode ?: ""
    }

    /**
     * Replaces the provider entry serviceName inside hiveConfigProperties' "providers" with the
     * given JSON string. Null or empty input leaves everything unchanged.
     */
    fun setProvidersWithTracker(serviceName: String, jsonStringData: String?) {
        if (TextUtils.isEmpty(jsonStringData)) {
            LoggerImpl.d("setProvidersWithTracker, data is empty")
            return
        }
        // An unparsable string still goes on to the put, so the provider is overwritten with an
        // empty object.
        var json = JSONObject()
        try {
            json = JSONObject(jsonStringData)
        } catch (e: Exception) {
            LoggerImpl.d("setProvidersWithTracker, json parse exception : $e")
        }
        try {
            // Works only when the XML has a "providers" object. Otherwise optJSONObject yields
            // null, the put throws, and the exception is only logged.
            hiveConfigProperties.optJSONObject("providers").put(serviceName, json)
            LoggerImpl.d("setProvidersWithTracker, rewrite tracker settings($serviceName) : $json")
        } catch (e: Exception) {
            LoggerImpl.d("setProvidersWithTracker, set rewrite tracker exception : $e")
        }
    }

    /**
     * Writes the given string into the matching core configuration field. It does not touch
     * mapChangedByAPI, and any config type not listed falls into the empty else branch and is
     * ignored.
     */
    fun setConfigurations(configType: Configuration.HiveConfigType, value: String) {
        when (configType) {
            Configuration.HiveConfigType.wechatSecret -> com.prilerex.hivecore.Configuration.wechatSecret =
                value
            Configuration.HiveConfigType.wechatPaymentKey -> com.prilerex.hivecore.Configuration.wechatPaymentKey =
                value
            Configuration.HiveConfigType.adjustKey -> com.prilerex.hivecore.Configuration.adjustKey =
                value
            Configuration.HiveConfigType.adjustSecretId -> com.prilerex.hivecore.Configuration.adjustSecretId =
                value
            Configuration.HiveConfigType.adjustInfo1 -> com.prilerex.hivecore.Configuration.adjustInfo1 =
                value
            Configuration.HiveConfigType.adjustInfo2 -> com.prilerex.hivecore.Configuration.adjustInfo2 =
                value
            Configuration.HiveConfigType.adjustInfo3 -> com.prilerex.hivecore.Configuration.adjustInfo3 =
                value
            Configuration.HiveConfigType.adjustInfo4 -> com.prilerex.hivecore.Configuration.adjustInfo4 =
                value
            Configuration.HiveConfigType.googleServerClientId -> com.prilerex.hivecore.Configuration.googleServerClientId =
                value
            Configuration.HiveConfigType.singularKey -> com.prilerex.hivecore.Configuration.singularKey =
                value
            Configuration.HiveConfigType.appsflyerKey -> com.prilerex.hivecore.Configuration.appsflyerKey =
                value
            else -> {
            }
        }
    }

    /**
     * One-time copy of data from the legacy module-manager, active-user and push property stores
     * into Property. Returns true when migration completed now or earlier. Returns false if the
     * module-manager or active-user section threw, which leaves the completion flag unset so the
     * next call retries.
     */
    fun migrateSdkv1PropData(): Boolean {
        val TAG = "ConfigurationImpl migrateSdkv1PropData"
        Log.e("Hive", "$TAG")

        // The completion flag is written only at the end of a successful run, so a run that throws
        // in the first two sections leaves this check true for the next call.
        if (TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.MIGRATION_COMPLETION))) {
            /* Module manager */
            try {
                // The recent activity supplies the context for the legacy store. If no activity is
                // available, the exception lands in the catch below and the method returns false.
                ModuleDataProperties.setContext(HiveActivity.getRecentActivity())
                ModuleDataProperties.loadProperties()

                Log.e("Hive", "$TAG, commonAnalyticsId")
                // Each legacy key is copied only when non-empty. An empty or missing value leaves
                // the existing Property entry untouched.
                val commonAnalyticsId = ModuleDataProperties.getProperty("common.analytics_id")
                if (!TextUtils.isEmpty(commonAnalyticsId)) {
                    Log.e("Hive", "$TAG, ModuleManager - Analytic Id : $commonAnalyticsId")
                    // This value goes to the core config file store, not Property.
                    PropertyManager.getInstance("hivecoreconfig.dat")
                        .set("coreconfig.hive_analytics_id", commonAnalyticsId)
                }

                Log.e("Hive", "$TAG, referrerData")
                // The active-user "referrer" read later in this method overwrites this value when
                // both exist.
                val referrerData = ModuleDataProperties.getProperty("referrerData")
                if (!TextUtils.isEmpty(referrerData)) {
                    Log.e("Hive", "$TAG, ModuleManager - referrer : $referrerData")
                    Property.INSTANCE.setValue("auth.referrer", referrerData)
                }

                Log.e("Hive", "$TAG, cookieTypePropData")
                // Both cookie blobs are JSON. A parse failure is printed and skipped without
                // aborting the migration.
                val cookieTypePropData = ModuleDataProperties.getProperty("cookieTypePropData")
                if (!TextUtils.isEmpty(cookieTypePropData)) {
                    try {
                        val json = JSONObject(cookieTypePropData)
                        if (json.has("peppermint")) {
                            Log.e("Hive", "$TAG, ModuleManager(cookieTypePropData) - peppermint")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, json.optString("peppermint"))
                        }
                        if (json.has("peppermint_guest")) {
                            Log.e("Hive", "$TAG, ModuleManager(cookieTypePropData) - peppermint_guest")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, json.optString("peppermint_guest"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Log.e("Hive", "$TAG, cookieTypePropDataFromPeppermint")
                // Handled after cookieTypePropData, so its peppermint values win when both blobs
                // carry the same key.
                val cookieTypePropDataForPeppermint = ModuleDataProperties.getProperty("cookieTypePropDataForPeppermint")
                if (!TextUtils.isEmpty(cookieTypePropDataForPeppermint)) {
                    try {
                        val json = JSONObject(cookieTypePropDataForPeppermint)
                        if (json.has("peppermint")) {
                            Log.e("Hive", "$TAG, ModuleManager(cookieTypePropDataForPeppermint) - peppermint")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, json.optString("peppermint"))
                        }
                        if (json.has("peppermint_guest")) {
                            Log.e("Hive", "$TAG, ModuleManager(cookieTypePropDataForPeppermint) - peppermint_guest")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, json.optString("peppermint_guest"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Log.e("Hive", "$TAG, didData")
                // The DID read from the active-user store later in this method overwrites this
                // value when both exist.
                val didData = ModuleDataProperties.getProperty("did_data")
                if (!TextUtils.isEmpty(didData)) {
                    Log.e("Hive", "$TAG, ModuleManager - DID : $didData")
                    Property.INSTANCE.setValue(AuthKeys.DID, didData)
                }
            } catch (e: Exception) {
                // A failure anywhere in this block stops the migration before the active-user and
                // push sections run.
                e.printStackTrace()
                return false
            }
            /* Module manager End */

            /* Auth v1 */
            val activity = HiveActivity
            try {
                // Loads the active-user store that the following getProperty calls read from.
                ActiveUserProperties.loadProperties(activity.getRecentActivity().applicationContext)

                /* Agreement Data */
                Log.e("Hive", "$TAG, agreementVersion")
                val agreementVersion = ActiveUserProperties.getProperty("agreement_version")
                if (!TextUtils.isEmpty(agreementVersion)) {
                    Log.e("Hive", "$TAG, ActiveUser - agreementVersion : $agreementVersion")
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_VERSION, agreementVersion)
                }

                Log.e("Hive", "$TAG, agreementVersionData")
                val agreementVersionData = ActiveUserProperties.getProperty("agreement_version_data")
                if (!TextUtils.isEmpty(agreementVersionData)) {
                    Log.e("Hive", "$TAG, ActiveUser - agreementVersionData : $agreementVersionData")
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_SCHEME_DATA, agreementVersionData)
                }

                Log.e("Hive", "$TAG, agreementSmsProperty")
                val agreementSmsProperty = ActiveUserProperties.getProperty("agreement_sms_property")
                if (!TextUtils.isEmpty(agreementSmsProperty)) {
                    Log.e("Hive", "$TAG, ActiveUser - agreementSmsProperty : $agreementSmsProperty")
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_STATE, agreementSmsProperty)
                }

                Log.e("Hive", "$TAG, agreementExSchemeData")
                val agreementExSchemeData = ActiveUserProperties.getProperty("agreement_ex_scheme_data")
                if (!TextUtils.isEmpty(agreementExSchemeData)) {
                    Log.e("Hive", "$TAG, ActiveUser - agreementExSchemeData : $agreementExSchemeData")
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA, agreementExSchemeData)
                }

                Log.e("Hive", "$TAG, sendreferrer")
                // Only "Y" sets the flag. Any other non-empty value is logged but not copied.
                val sendreferrer = ActiveUserProperties.getProperty("send_referrer")
                if (!TextUtils.isEmpty(sendreferrer)) {
                    Log.e("Hive", "$TAG, ActiveUser - sendreferrer : $sendreferrer")
                    if (sendreferrer == "Y") {
                        Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
                    }
                }

                Log.e("Hive", "$TAG, referrerActiveUser")
                val referrerActiveUser = ActiveUserProperties.getProperty("referrer")
                if (!TextUtils.isEmpty(referrerActiveUser)) {
                    Log.e("Hive", "$TAG, ActiveUser - referrerActiveUser : $referrerActiveUser")
                    Property.INSTANCE.setValue("auth.referrer", referrerActiveUser)
                }

                Log.e("Hive", "$TAG, userinfoAgreePrivacy")
                // Maps the two known legacy states to the new constants. Other non-empty values
                // are not copied.
                val userinfoAgreePrivacy = ActiveUserProperties.getProperty("userinfo_agree_privacy")
                if (!TextUtils.isEmpty(userinfoAgreePrivacy)) {
                    Log.e("Hive", "$TAG, ActiveUser - userinfoAgreePrivacy : $userinfoAgreePrivacy")
                    if (userinfoAgreePrivacy == "AGREE") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_AGREE)
                    } else if (userinfoAgreePrivacy == "COMPLETED") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED)
                    }
                }

                Log.e("Hive", "$TAG, downloadcheckAppVer")
                val downloadcheckAppVer = ActiveUserProperties.getProperty("downloadcheck_app_ver")
                if (!TextUtils.isEmpty(downloadcheckAppVer)) {
                    Log.e("Hive", "$TAG, ActiveUser - downloadcheckAppVer : $downloadcheckAppVer")
                    Property.INSTANCE.setValue(AuthKeys.DOWNLOAD_CHECK_APP_VERSION, downloadcheckAppVer)
                }

                Log.e("Hive", "$TAG, migrateSdkv1PropData")
                val agreementLogProperty = ActiveUserProperties.getProperty("userinfo_agree_privacy")
                if (!TextUtils.isEmpty(agreementLogProperty)) {
                    Log.e("Hive", "$TAG, ActiveUser - agreementLogProperty : $agreementLogProperty")
                    if (agreementLogProperty == "agreement_log_sending") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_SENDING)
                    } else if (agreementLogProperty == "agreement_log_completed") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED)
                    }
                }
                /* Agreement Data End */

                /* Permissions Data */
                Log.e("Hive", "$TAG, permissionCheck")
                // Any non-empty legacy value counts as shown. The stored value is the string
                // "true", not the legacy text.
                val permissionCheck = ActiveUserProperties.getProperty("permission_check")
                if (!TextUtils.isEmpty(permissionCheck)) {
                    Log.e("Hive", "$TAG, ActiveUser - permissionCheck : $permissionCheck")
                    // A non-empty PERMISSION_VIEW_PAGE_SHOWN later forces hivePermissionViewOn to
                    // stay true.
                    Property.INSTANCE.setValue(AuthKeys.PERMISSION_VIEW_PAGE_SHOWN, "true")
                }

                Log.e("Hive", "$TAG, checkPermissionData")
                val checkPermissionData = ActiveUserProperties.getProperty("check_permission_data")
                // Requires the exact legacy marker. Any other value leaves IS_CHECKED_PERMISSION
                // unset.
                if (!TextUtils.isEmpty(checkPermissionData) && checkPermissionData == "check_permission_checked") {
                    Log.e("Hive", "$TAG, ActiveUser - checkPermissionData : $checkPermissionData")
                    Property.INSTANCE.setValue(AuthKeys.IS_CHECKED_PERMISSION, "true")
                }

                Log.e("Hive", "$TAG, agreementCountryVersionWithVid")
                val agreementCountryVersionWithVid = ActiveUserProperties.getProperty("agreement_country_version_with_vid")
                if (!TextUtils.isEmpty(agreementCountryVersionWithVid)) {
                    Log.e("Hive", "$TAG, ActiveUser - agreementCountryVersionWithVid : $agreementCountryVersionWithVid")
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID, agreementCountryVersionWithVid)
                }

                Log.e("Hive", "$TAG, permissionViewDataShown")
                val permissionViewDataShown = ActiveUserProperties.getProperty("permission_view_data_shown")
                if (!TextUtils.isEmpty(permissionViewDataShown)) {
                    Log.e("Hive", "$TAG, ActiveUser - permissionViewDataShown : $permissionViewDataShown")
                    Property.INSTANCE.setValue(AuthKeys.PERMISSION_VIEW_DATA_SHOWN, "true")
                }
                /* Permissions Data End */

                /* Device Data Info */
                Log.e("Hive", "$TAG, auDidData")
                // DID is read through a dedicated accessor with an explicit context, separate from
                // the generic getProperty calls.
                val did = ActiveUserProperties.getDIDProperty(activity.getRecentActivity().applicationContext, "did_data")
                if (!TextUtils.isEmpty(did)) {
                    Log.e("Hive", "$TAG, ActiveUser - DID : $did")
                    Property.INSTANCE.setValue(AuthKeys.DID, did)
                }
                /* Device Data Info End */
            } catch (e: Exception) {
                e.printStackTrace()
                // As with the module-manager section, the completion flag stays unset so the
                // migration runs again next time.
                return false
            }
            /* Auth v1 End */

            /* Push */
            try {
                // Loads the legacy push store before the getProperty calls that follow.
                PropertyUtil.getInstance(activity.getRecentActivity().applicationContext)
                PropertyUtil.loadProperty()

                Log.e("Hive", "$TAG, fcmRegistrationId")
                val fcmRegistrationId = PropertyUtil.getProperty("FCM_REG_ID")
                if (!TextUtils.isEmpty(fcmRegistrationId)) {
                    Log.e("Hive", "$TAG, Push - fcmRegistrationId : $fcmRegistrationId")
                    Property.INSTANCE.setValue(PushKeys.REGID_FCM, fcmRegistrationId)
                }

                Log.e("Hive", "$TAG, amazonRegistrationId")
                val amazonRegistrationId = PropertyUtil.getProperty("AmazonPushRegId")
                if (!TextUtils.isEmpty(amazonRegistrationId)) {
                    Log.e("Hive", "$TAG, Push - amazonRegistrationId : $amazonRegistrationId")
                    Property.INSTANCE.setValue(PushKeys.REGID_AMAZON, amazonRegistrationId)
                }

                Log.e("Hive", "$TAG, usePush")
                // For the legacy push flags, "0" and "2" become "0" and any other non-empty value
                // becomes "1". For example, "1" gives "1" and "2" gives "0".
                val usePush = PropertyUtil.getProperty("isPush")
                if (!TextUtils.isEmpty(usePush)) {
                    Log.e("Hive", "$TAG, Push - usePush : $usePush")
                    if (usePush == "0" || usePush == "2") {
                        Property.INSTANCE.setValue(PushKeys.USE_PUSH, "0")
                    } else {
                        Property.INSTANCE.setValue(PushKeys.USE_PUSH, "1")
                    }
                }

                Log.e("Hive", "$TAG, push sound")
                val usePushSound = PropertyUtil.getProperty("isSound")
                if (!TextUtils.isEmpty(usePushSound)) {
                    Log.e("Hive", "$TAG, Push - usePushSound : $usePushSound")
                    if (usePushSound == "0" || usePushSound == "2") {
                        Property.INSTANCE.setValue(PushKeys.USE_SOUND, "0")
                    } else {
                        Property.INSTANCE.setValue(PushKeys.USE_SOUND, "1")
                    }
                }

                Log.e("Hive", "$TAG, push vib")
                val usePushVib = PropertyUtil.getProperty("isVib")
                if (!TextUtils.isEmpty(usePushVib)) {
                    Log.e("Hive", "$TAG, Push - usePushVib : $usePushVib")
                    if (usePushVib == "0" || usePushVib == "2") {
                        Property.INSTANCE.setValue(PushKeys.USE_VIB, "0")
                    } else {
                        Property.INSTANCE.setValue(PushKeys.USE_VIB, "1")
                    }
                }

                Log.e("Hive", "$TAG, pushNotice")
                // Only "1" counts as agreed. Any other non-empty value is stored as "false".
                val pushNotice = PropertyUtil.getProperty("isAgreeNotice")
                if (!TextUtils.isEmpty(pushNotice)) {
                    Log.e("Hive", "$TAG, Push - pushNotice : $pushNotice")
                    if (pushNotice == "1") {
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, "true")
                    } else {
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, "false")
                    }
                }

                Log.e("Hive", "$TAG, pushNight")
                val pushNight = PropertyUtil.getProperty("isAgreeNight")
                if (!TextUtils.isEmpty(pushNight)) {
                    Log.e("Hive", "$TAG, Push - pushNight : $pushNight")
                    if (pushNight == "1") {
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, "true")
                    } else {
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, "false")
                    }
                }

                Log.e("Hive", "$TAG, localOperation")
                // These two operation flags are copied through verbatim.
                val localOperation = PropertyUtil.getProperty("isOperation")
                if (!TextUtils.isEmpty(localOperation)) {
                    Log.e("Hive", "$TAG, Push - localOperation : $localOperation")
                    Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, localOperation)
                }

                Log.e("Hive", "$TAG, remoteOperation")
                val remoteOperation = PropertyUtil.getProperty("isGCMOperation")
                if (!TextUtils.isEmpty(remoteOperation)) {
                    Log.e("Hive", "$TAG, Push - remoteOperation : $remoteOperation")
                    Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, remoteOperation)
                }
            } catch (e: Exception) {
                // Unlike the earlier sections, a push failure is only printed. The completion flag
                // is still set, so the remaining push values are not retried.
                e.printStackTrace()
            }
            /* Push End */

            Property.INSTANCE.setValue(AuthKeys.MIGRATION_COMPLETION, "true")
            // Reached only after the completion flag has been written.
            Log.e("Hive", "$TAG, sdk v1 migration process over")
        } else {
            Log.e("Hive", "$TAG, already completed migration")
        }
        // The final true covers both a finished migration and one completed earlier.
        return true
    }

    /**
     * Applies launch options from a JSON object. Options go through the public setters, so they
     * are marked as set by the API and a later XML re-parse keeps them. Returns false for a null
     * context or any exception, possibly after some options were already applied.
     */
    fun parseArgConfigurationData(context: Context?, argJsonData: JSONObject): Boolean {
        val TAG = "ConfigurationImpl parseArgConfigurationData"
        Log.e("Hive", "$TAG")

        // The null context is only checked, never used.
        if (context == null) {
            Log.e("Hive", "context is null, Call to com.galvivo.Configuration.setContext() on Activity.onCreate()")
            return false
        }

        try {
            Log.e("Hive", "$TAG, parse data start")

            // Only true has an effect, and it sets logEnable alone, leaving coreLogEnable and the
            // USE_LOG mark untouched. "showLog": false does not turn logging off.
            if (argJsonData.has("showLog")) {
                val doShowLog = argJsonData.optBoolean("showLog")
                if (doShowLog) {
                    Log.e("Hive", "$TAG, showLog true")
                    Logger.logEnable = true
                }
            }

            // Presence alone decides: true selects SANDBOX, and any other value, non-booleans
            // included, selects REAL.
            if (argJsonData.has("useSandbox")) {
                val sandBox = argJsonData.optBoolean("useSandbox")
                if (sandBox) {
                    Log.e("Hive", "$TAG, useSandbox")
                    zone = com.prilerex.hivecore.Configuration.ZoneType.SANDBOX
                } else {
                    Log.e("Hive", "$TAG, useLive")
                    zone = com.prilerex.hivecore.Configuration.ZoneType.REAL
                }
            }

            // An empty appId is ignored rather than clearing the current one.
            if (argJsonData.has("appId")) {
                if (!argJsonData.optString("appId").isNullOrEmpty()) {
                    Log.e("Hive", "$TAG, appId")
                    appId = argJsonData.optString("appId", "")
                }
            }

            // Replaces the whole permissions map with one holding only SDWRITE, and marks
            // PERMISSIONS as set.
            if (argJsonData.has("permissionWriteExternalStorage")) {
                val permissionsMap: MutableMap<Configuration.HIVEPermissionType, Any> = HashMap()
                if (argJsonData.optBoolean("permissionWriteExternalStorage")) {
                    Log.e("Hive", "$TAG, permissionWriteExternalStorage true")
                    permissionsMap[Configuration.HIVEPermissionType.SDWRITE] = true
                } else {
                    Log.e("Hive", "$TAG, permissionWriteExternalStorage false")
                    permissionsMap[Configuration.HIVEPermissionType.SDWRITE] = false
                }
                setPermissions(permissionsMap)
            }

            // Goes through the serverId setter, so the analytics side effects may fire during
            // parsing.
            if (argJsonData.has("serverId")) {
                if (!argJsonData.optString("serverId").isNullOrEmpty()) {
                    Log.e("Hive", "$TAG, serverId : " + argJsonData.optString("serverId", ""))
                    serverId = argJsonData.optString("serverId", "")
                }
            }

            // Passes false, so GAME_LANGUAGE is marked as set by the API.
            if (argJsonData.has("gameLanguage")) {
                if (!argJsonData.optString("gameLanguage").isNullOrEmpty()) {
                    Log.e("Hive", "$TAG, gameLanguage : " + argJsonData.optString("gameLanguage", ""))
                    setHiveLanguage(argJsonData.optString("gameLanguage"), false)
                }
            }

            // optBoolean reads a missing or non-boolean value as false, so such a value turns the
            // notice popup off.
            if (argJsonData.has("showNotice")) {
                if (!argJsonData.optBoolean("showNotice")) {
                    Log.e("Hive", "$TAG, showNotice false")
                    AuthImpl.setShowsNoticePopup(false)
                } else {
                    Log.e("Hive", "$TAG, showNotice true")
                    AuthImpl.setShowsNoticePopup(true)
                }
            }

            // Only positive values are applied. For example, 20 sets the connect timeout to 20,
            // while 0 or -5 are ignored. The read timeout is not changed.
            if (argJsonData.has("timeoutSeconds")) {
                if (argJsonData.optInt("timeoutSeconds") > 0) {
                    Log.e("Hive", "$TAG, timeoutSeconds : " + argJsonData.optInt("timeoutSeconds"))
                    httpConnectTimeout = argJsonData.optInt("timeoutSeconds")
                }
            }

            // The setter may still keep the view on, even when asked to turn it off (see
            // hivePermissionViewOn).
            if (argJsonData.has("showHivePermissionView")) {
                if (!argJsonData.optBoolean("showHivePermissionView")) {
                    Log.e("Hive", "$TAG, showHivePermissionView false")
                    hivePermissionViewOn = false
                } else {
                    Log.e("Hive", "$TAG, showHivePermissionView true")
                    hivePermissionViewOn = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Options applied before the failing one stay in effect.
            return false
        }
        return true
    }

    /**
     * Public entry that re-reads the raw resource "hive_config" using Configuration.context.
     */
    fun parseXmlConfigurationFile(): Boolean {
        return parseXmlConfigurationFile(Configuration.context, "hive_config")
    }

    /**
     * Loads the raw resource, converts the XML to JSON, and applies each property whose key has
     * not been set through the API. The first exception stops the pass and returns false, leaving
     * later keys at their previous values.
     */
    private fun parseXmlConfigurationFile(context: Context?, fileName: String): Boolean {
        // Returns false without touching any state.
        if (context == null) {
            Log.e("Hive", "context is null, Call to com.galvivo.Configuration.setContext() on Activity.onCreate()")
            return false
        }
        val resource = Resource
        // A missing resource returns false before hiveConfigProperties is replaced.
        val stream = Resource.openRawResource(context, fileName)
        if (stream == null) {
            Log.e("Hive", "$fileName file not found!")
            return false
        }
        // The log text names hive_config.xml whatever fileName was passed.
        val propertiesFromConfig = resource.readXmlToJSON(stream)
        if (propertiesFromConfig == null) {
            Log.e("Hive", "hive_config.xml file is invalid format!")
            return false
        }

        try {
            // A file without a top-level "properties" element throws here, so the whole parse
            // returns false.
            val properties = propertiesFromConfig.getJSONObject("properties")
            LoggerImpl.dL("Hive", "[hiveConfigProperties] : \n${properties.toString(4)}")
            // Stored before any key is applied, so getProvidersFromHiveConfig and
            // setProvidersWithTracker see the new object even if a later step throws.
            hiveConfigProperties = properties

            // Provider entries saved for these trackers replace the matching entries under
            // "providers". This happens before the lazy provider cache is first read during init.
            setProvidersWithTracker("Singular", Property.INSTANCE.getValue("trackerSDKV1Singular"))
            setProvidersWithTracker("Adjust", Property.INSTANCE.getValue("trackerSDKV1Adjust"))
            setProvidersWithTracker("AppsFlyer", Property.INSTANCE.getValue("trackerSDKV1AppsFlyer"))
            // From here on, each block applies one XML key only while its table entry is false.
            // The fallback values apply when the key is absent.
            if (mapChangedByAPI[ConfigKeys.APP_ID.value] == false) {
                _appId = properties.optString(ConfigKeys.APP_ID.value, _appId)
            }

            // Defaults to REAL. The name is upper-cased, so "sandbox" maps to SANDBOX. An unknown
            // name makes valueOf throw, which ends the parse at this point with false.
            if (mapChangedByAPI[ConfigKeys.ZONE.value] == false) {
                val typeName = properties.optString(
                    ConfigKeys.ZONE.value,
                    com.prilerex.hivecore.Configuration.ZoneType.REAL.value
                )
                // Writes through _zone, so the ZONE key stays unmarked.
                _zone = com.prilerex.hivecore.Configuration.ZoneType.valueOf(typeName.uppercase(Locale.US))
            }
            // Missing useLog turns logging off, and through _useLog this sets both logger flags.
            if (mapChangedByAPI[ConfigKeys.USE_LOG.value] == false) {
                _useLog =
                    properties.optBoolean(ConfigKeys.USE_LOG.value, false)
            }
            if (mapChangedByAPI[ConfigKeys.AGE_GATE_U13.value] == false) {
                _ageGateU13 = com.prilerex.hivecore.Configuration.ageGateU13
            }
            // Unlike appId, a missing serverId resets the value to "".
            if (mapChangedByAPI[ConfigKeys.SERVER_ID.value] == false) {
                _serverId = properties.optString(ConfigKeys.SERVER_ID.value, "")
            }
            // Builds a new map that starts with SDWRITE = false. It becomes true only when the XML
            // value is the exact string "true".
            if (mapChangedByAPI[ConfigKeys.PERMISSIONS.value] == false) {
                val permissions: MutableMap<Configuration.HIVEPermissionType, Any> = HashMap()
                // The map is assigned before it is filled, so the puts below land in the live
                // permissions map.
                this._permissions = permissions
                val sdWrite = Configuration.HIVEPermissionType.SDWRITE
                permissions[sdWrite] = false
                val permissionsJson =
                    properties.optJSONObject(ConfigKeys.PERMISSIONS.value)
                if (permissionsJson != null) {
                    // optString also turns a JSON boolean true into "true", so both forms enable
                    // it.
                    permissions[sdWrite] = "true" == permissionsJson.optString(sdWrite.value,
                        "false")
                }
            }
            if (mapChangedByAPI[ConfigKeys.COMPANY.value] == false) {
                // Falls back to "ACME" when the key is absent.
                _company = properties.optString(ConfigKeys.COMPANY.value, "ACME")
            }
            // Falls back to 1 when the key is absent.
            if (mapChangedByAPI[ConfigKeys.COMPANY_INDEX.value] == false) {
                _companyIndex =
                    properties.optInt(ConfigKeys.COMPANY_INDEX.value, 1)
            }
            if (mapChangedByAPI[ConfigKeys.HIVE_ORIENTATION.value] == false) {
                // A missing key passes "", and getEnum decides what that maps to.
                _hiveOrientation = com.galvivo.ui.Configuration.HiveOrientation.getEnum(
                    properties.optString(
                        ConfigKeys.HIVE_ORIENTATION.value
                    )
                )
            }
            // Missing authV1Agreement defaults to true.
            if (mapChangedByAPI[ConfigKeys.AUTH_V1_AGREEMENT.value] == false) {
                _authV1Agreement =
                    properties.optBoolean(
                        ConfigKeys.AUTH_V1_AGREEMENT.value,
                        true
                    )
            }
            // Defaults are 10 seconds for connect and 15 for read, unless the XML supplies them.
            if (mapChangedByAPI[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] == false) {
                _httpConnectTimeout =
                    properties.optInt(ConfigKeys.HTTP_CONNECT_TIMEOUT.value, 10)
            }
            if (mapChangedByAPI[ConfigKeys.HTTP_READ_TIMEOUT.value] == false) {
                _httpReadTimeout =
                    properties.optInt(ConfigKeys.HTTP_READ_TIMEOUT.value, 15)
            }
            // Same default, 50, as the field initialiser.
            if (mapChangedByAPI[ConfigKeys.MAX_GAMELOG_SIZE.value] == false) {
                this._maxGameLogSize = properties.optInt(ConfigKeys.MAX_GAMELOG_SIZE.value, 50)
            }
            if (mapChangedByAPI[ConfigKeys.EXIT_EVENT_ENABLED.value] == false) {
                this._exitEventEnabled = properties.optBoolean(ConfigKeys.EXIT_EVENT_ENABLED.value, false)
            }
            // A missing key gives null. A present key gives a list built from its "value", which
            // may be an array or a single string.
            if (mapChangedByAPI[ConfigKeys.FACEBOOK_PERMISSIONS.value] == false) {
                val json = properties.optJSONObject(ConfigKeys.FACEBOOK_PERMISSIONS.value)
                // has() is checked on properties, not on json, so a key whose value is not an
                // object yields an empty list rather than null.
                if (!properties.has(ConfigKeys.FACEBOOK_PERMISSIONS.value)) {
                    this._facebookPermissions = null
                } else {
                    // For example, {"value":["a","b"]} gives ["a","b"], and {"value":"email"}
                    // gives ["email"].
                    val ret: MutableList<String> = ArrayList()
                    if (json != null) {
                        // Set by the also block to the "value" array when there is one.
                        var array: JSONArray?
                        if (json.optJSONArray("value").also {
                                array = it
                            } == null) {
                            // No array, so a lone string "value", if present, is wrapped into a
                            // one-element array. Otherwise the array stays empty.
                            array = JSONArray()
                            if (json.has("value")) {
                                array!!.put(json.optString("value"))
                            }
                        }
                        // array is never null past this point, but the nullable type makes the
                        // length check necessary.
                        val length = array?.length()
                        if (length != null) {
                            for (i in 0 until length) {
                                ret.add(array!!.optString(i))
                            }
                        }
                    }
                    // Assigned directly, so FACEBOOK_PERMISSIONS stays unmarked.
                    this._facebookPermissions = ret
                }
            }
            // A missing "trackers" block, or one without "tracker", leaves the current
            // trackersJsonArray in place.
            if (mapChangedByAPI[ConfigKeys.TRACKERS.value] == false) {
                val trackers =
                    properties.optJSONObject(ConfigKeys.TRACKERS.value)
                if (trackers != null) {
                    val tracker =
                        trackers.optJSONArray(ConfigKeys.TRACKER.value)
                    // The array form is stored by reference.
                    if (tracker != null) {
                        this.trackersJsonArray = tracker
                    } else if (trackers.has(ConfigKeys.TRACKER.value)) {
                        // A single tracker object is wrapped into a one-element array. If
                        // "tracker" is neither an array nor an object, this wraps a null element.
                        val json =
                            trackers.optJSONObject(ConfigKeys.TRACKER.value)
                        trackersJsonArray = JSONArray()
                        trackersJsonArray.put(json)
                    }
                }
            }

            // These identifier blocks fall back to the current field value, so an absent key keeps
            // what the previous parse or setter left.
            if (mapChangedByAPI[ConfigKeys.QQAPP_ID.value] == false) {
                this._qqAppId = Android.jsonOptString(
                    properties,
                    ConfigKeys.QQAPP_ID.value,
                    _qqAppId
                )
            }

            if (mapChangedByAPI[ConfigKeys.VKAPP_ID.value] == false) {
                this._vkAppId = Android.jsonOptString(
                    properties,
                    ConfigKeys.VKAPP_ID.value,
                    _vkAppId
                )
            }

            if (mapChangedByAPI[ConfigKeys.WECHATAPP_ID.value] == false) {
                this._wechatAppId = Android.jsonOptString(
                    properties,
                    ConfigKeys.WECHATAPP_ID.value,
                    _wechatAppId
                )
            }

            if (mapChangedByAPI[ConfigKeys.WECHATAPP_SECRET.value] == false) {
                this._wechatAppSecret = Android.jsonOptString(
                    properties,
                    ConfigKeys.WECHATAPP_SECRET.value,
                    _wechatAppSecret
                )
            }

            if (mapChangedByAPI[ConfigKeys.WECHATPAYMENT_KEY.value] == false) {
                this._wechatPaymentKey = Android.jsonOptString(
                    properties,
                    ConfigKeys.WECHATPAYMENT_KEY.value,
                    _wechatPaymentKey
                )
            }

            if (mapChangedByAPI[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] == false) {
                this._googleServerClientId = Android.jsonOptString(properties, ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value, _googleServerClientId)
            }

            if (mapChangedByAPI[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] == false) {
                this._signInAppleServiceId = Android.jsonOptString(properties, ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value, _signInAppleServiceId)
            }

            if (mapChangedByAPI[ConfigKeys.SYSTEM_UI.value] == false) {
                // Writes Util.systemUI directly, bypassing the systemUI setter and its mark. A
                // missing key resets it to 0.
                Util.systemUI = properties.optInt(ConfigKeys.SYSTEM_UI.value, 0)
            }

            // Assigns the field directly, so the "stays on once shown" rule in the
            // hivePermissionViewOn setter is not applied here.
            if (mapChangedByAPI[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] == false) {
                this._hivePermissionViewOn = properties.optBoolean(ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value, true)
            }

            // Falls back to the current community URL, like the identifier blocks above.
            if (mapChangedByAPI[ConfigKeys.HIVE_COMMUNITY_URL.value] == false) {
                _hiveCommunityUrl = Android.jsonOptString(properties, ConfigKeys.HIVE_COMMUNITY_URL.value, _hiveCommunityUrl)
            }
        } catch (e: Exception) {
            // Keys applied before the failure stay in effect. hiveConfigProperties already holds
            // the new file contents.
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Setting null clears the list, and the provider migration then omits the Facebook permissions
     * block.
     */
    var facebookPermissions: List<String>?
        get() = _facebookPermissions
        set(facebookPermissions) {
            this._facebookPermissions = facebookPermissions
            mapChangedByAPI[ConfigKeys.FACEBOOK_PERMISSIONS.value] = true
        }

    /**
     * The QQ ID has no setter here. Only the XML parse changes it.
     */
    fun getQQAppId(): String {
        return _qqAppId
    }

    fun getVKAppId(): String {
        return _vkAppId
    }

    /**
     * Marks VKAPP_ID, so the XML value no longer overrides it.
     */
    fun setVKAppId(appId: String) {
        _vkAppId = appId
        mapChangedByAPI[ConfigKeys.VKAPP_ID.value] = true
    }

    /**
     * The WeChat setters mark their keys. The provider migration reads the current values only on
     * the first providers lookup.
     */
    var wechatAppId: String
        get() = _wechatAppId
        set(appId) {
            _wechatAppId = appId
            mapChangedByAPI[ConfigKeys.WECHATAPP_ID.value] = true
        }
    var wechatAppSecret: String
        get() = _wechatAppSecret
        set(value) {
            _wechatAppSecret = value
            mapChangedByAPI[ConfigKeys.WECHATAPP_SECRET.value] = true
        }
    var wechatPaymentKey: String
        get() = _wechatPaymentKey
        set(key) {
            _wechatPaymentKey = key
            mapChangedByAPI[ConfigKeys.WECHATPAYMENT_KEY.value] = true
        }
    var googleServerClientId: String
        get() = _googleServerClientId
        set(value) {
            this._googleServerClientId = value
            mapChangedByAPI[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] = true
        }
    var signInAppleServiceId: String
        get() = _signInAppleServiceId
        set(value) {
            this._signInAppleServiceId = value
            mapChangedByAPI[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] = true
        }
    /**
     * Marked so that later XML parses keep this size.
     */
    var maxGameLogSize: Int
        get() = _maxGameLogSize
        set(maxGameLogSize) {
            this._maxGameLogSize = maxGameLogSize
            mapChangedByAPI[ConfigKeys.MAX_GAMELOG_SIZE.value] = true
        }

    /**
     * Returns the live map. When it comes from the XML parse, it is a mutable HashMap.
     */
    fun getPermissions(): Map<Configuration.HIVEPermissionType, Any> {
        return _permissions
    }

    /**
     * Replaces the whole map. With no argument it stores an empty map and still marks PERMISSIONS
     * as set.
     */
    fun setPermissions(value: Map<Configuration.HIVEPermissionType, Any> = LinkedHashMap()) {
        this._permissions = value
        mapChangedByAPI[ConfigKeys.PERMISSIONS.value] = true
    }

    /**
     * Whatever value is stored, the key is marked as set by the API.
     */
    var hivePermissionViewOn: Boolean
        get() = _hivePermissionViewOn
        set(isOn) {
            // once the permission view page has been shown, it stays on
            if (!TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.PERMISSION_VIEW_PAGE_SHOWN))) {
                // Non-empty PERMISSION_VIEW_PAGE_SHOWN, which migration sets to "true", overrides
                // the requested false.
                this._hivePermissionViewOn = true
            } else {
                this._hivePermissionViewOn = isOn
            }
            mapChangedByAPI[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] = true
        }

    /**
     * Uses a per-key entry from Android.hwIds when one exists, and otherwise the global age-gate
     * flag. The stored entry is inverted. For example, hwIds["k"] = true gives false, a null entry
     * gives true, and a blank or unknown key gives getAgeGateU13().
     */
    fun getAgeGateU13(hwIdsKey: String): Boolean {
        val hwIds = com.galvivo.base.Android.hwIds
        var result: Boolean
        if (hwIdsKey.isBlank() || !hwIds.containsKey(hwIdsKey)) {
            result = getAgeGateU13()
        } else {
            val age = hwIds[hwIdsKey]
            // A present key with a null value counts as false, and the result is then true.
            result = !(age ?: false)
        }
        return result
    }

    /**
     * Reads the shared core flag, so writes from other modules are visible here.
     */
    fun getAgeGateU13(): Boolean {
        return _ageGateU13
    }

    /**
     * Marks AGE_GATE_U13 as set by the API.
     */
    fun setAgeGateU13(coppa: Boolean) {
        _ageGateU13 = coppa
        mapChangedByAPI[ConfigKeys.AGE_GATE_U13.value] = true
    }

    /**
     * Delegates to PermissionImpl with the requested language.
     */
    fun getPermissionViewData(language: com.prilerex.hivecore.Configuration.HIVELanguage): Permission.PermissionViewData {
        return PermissionImpl.getPermissionViewData(language)
    }

    /**
     * The three analytics properties pass straight through to AnalyticsImpl, with no change
     * tracking and no entries in toMap.
     */
    var analyticsSendCycleSeconds: Float
        get() = com.galvivo.analytics.AnalyticsImpl.analyticsSendCycleSeconds
        set(cycleSeconds) {
            com.galvivo.analytics.AnalyticsImpl.analyticsSendCycleSeconds = cycleSeconds
        }

    var analyticsQueueLimit: Int
        get() = com.galvivo.analytics.AnalyticsImpl.analyticsQueueLimit
        set(limitCount) {
            com.galvivo.analytics.AnalyticsImpl.analyticsQueueLimit = limitCount
        }
    var analyticsSendLimit: Int
        get() = com.galvivo.analytics.AnalyticsImpl.analyticsSendLimit
        set(limitCount) {
            com.galvivo.analytics.AnalyticsImpl.analyticsSendLimit = limitCount
        }

    /**
     * Builds a new ordered snapshot for reporting. Values are mixed: many are strings, while
     * permissions, trackers, orientation and two booleans stay as their own objects, so callers
     * must not assume all values are strings.
     */
    fun toMap(): Map<String, Any?> {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        // Raw backing values are used, not the public getters, except for appId and hiveLanguage.
        map[ConfigKeys.AGE_GATE_U13.value] = _ageGateU13.toString()
        map[ConfigKeys.APP_ID.value] = appId
        map[ConfigKeys.COMPANY.value] = _company
        map[ConfigKeys.COMPANY_INDEX.value] = _companyIndex
        map[ConfigKeys.EXIT_EVENT_ENABLED.value] = _exitEventEnabled.toString()
        // May be null when the XML had no facebookPermissions key and no setter call was made.
        map[ConfigKeys.FACEBOOK_PERMISSIONS.value] = _facebookPermissions
        map[ConfigKeys.GAME_LANGUAGE.value] = hiveLanguage
        map[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] = _googleServerClientId
        map[ConfigKeys.HIVE_ORIENTATION.value] = _hiveOrientation
        // This flag and authV1Agreement stay as Booleans, unlike the other flags, which are
        // stringified.
        map[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] = _hivePermissionViewOn
        map[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] = _httpConnectTimeout.toString()
        map[ConfigKeys.HTTP_READ_TIMEOUT.value] = _httpReadTimeout.toString()
        map[ConfigKeys.MAX_GAMELOG_SIZE.value] = _maxGameLogSize.toString()
        map[ConfigKeys.PERMISSIONS.value] = getPermissions()
        map[ConfigKeys.QQAPP_ID.value] = _qqAppId
        map[ConfigKeys.SERVER_ID.value] = _serverId
        // Reports the raw value, so a negative systemUI shows here even though the systemUI getter
        // clamps it to 0.
        map[ConfigKeys.SYSTEM_UI.value] = Util.systemUI.toString()
        map[ConfigKeys.TRACKERS.value] = trackersJsonArray
        map[ConfigKeys.USE_LOG.value] = _useLog.toString()
        map[ConfigKeys.VKAPP_ID.value] = _vkAppId
        map[ConfigKeys.WECHATAPP_ID.value] = _wechatAppId
        map[ConfigKeys.WECHATAPP_SECRET.value] = _wechatAppSecret
        map[ConfigKeys.WECHATPAYMENT_KEY.value] = _wechatPaymentKey
        // Uses the enum constant name, such as "SANDBOX", not ZoneType.value.
        map[ConfigKeys.ZONE.value] = _zone.name
        map[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] = _signInAppleServiceId
        map[ConfigKeys.AUTH_V1_AGREEMENT.value] = _authV1Agreement
        map[ConfigKeys.HIVE_COMMUNITY_URL.value] = _hiveCommunityUrl
        return map
    }

    /**
     * Each value is the key used both in the XML properties and in mapChangedByAPI. Renaming a
     * value changes which XML key is read.
     */
    private enum class ConfigKeys(val value: String) {
        COMPANY("company"),
        COMPANY_INDEX("companyIndex"),
        AGE_GATE_U13("ageGateU13"),
        SERVER_ID("serverId"),
        ZONE("zone"),
        USE_LOG("useLog"),
        APP_ID("appId"),
        PERMISSIONS("permissions"),
        HIVE_ORIENTATION("hiveOrientation"),
        AUTH_V1_AGREEMENT("authV1Agreement"),
        HTTP_CONNECT_TIMEOUT("httpConnectTimeout"),
        HTTP_READ_TIMEOUT("httpReadTimeout"),
        MAX_GAMELOG_SIZE("maxGameLogSize"),
        EXIT_EVENT_ENABLED("exitEventEnabled"),
        FACEBOOK_PERMISSIONS("facebookPermissions"),
        TRACKERS("trackers"),
        /**
         * Used only as the child element name inside "trackers". It also receives a table entry
         * from resetTableForChangedValueByAPI.
         */
        TRACKER("tracker"),
        GOOGLE_SERVER_CLIENT_ID("googleServerClientId"),
        SIGN_IN_APPLE_SERVICE_ID("signInAppleServiceId"),
        QQAPP_ID("qqAppId"),
        VKAPP_ID("vkAppId"),
        WECHATAPP_ID("wechatAppId"),
        WECHATAPP_SECRET("wechatAppSecret"),
        WECHATPAYMENT_KEY("wechatPaymentKey"),
        SYSTEM_UI("systemUI"),
        HIVE_PERMISSSION_VIEW_ON("hivePermissionViewOn"),
        GAME_LANGUAGE("gameLanguage"),
        HIVE_COMMUNITY_URL("hiveCommunityUrl");
    }

    /**
     * Read live from core configuration.
     */
    val moduleVersion: String
        get() = com.prilerex.hivecore.Configuration.getInterfaceVersion()

    /**
     * Builds a multi-line report of linked SDK versions. Each part sits in its own try block, so a
     * library that is missing at runtime drops only its own line. The last line has no trailing
     * newline.
     */
    fun getReferenceSDKVersion(): String {
        val facebookSDKVersion = FacebookSdk.getSdkVersion()
        // A null Facebook version starts the report empty instead of printing "null".
        var result = if (facebookSDKVersion == null) "" else "Facebook SDK = $facebookSDKVersion\n"
        // Reads the Google Play services version from the app's manifest metadata.
        try {
            val context = Configuration.context
            val applicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA)
            // If the app has no metadata bundle, this throws, the exception is swallowed, and the
            // line is left out.
            val versionNumber = applicationInfo.metaData.getInt("com.google.android.gms.version")
            // Zero, the value for a missing key, is not reported.
            if (versionNumber > 0) {
                result += "Google Play Service SDK = $versionNumber\n"
            }
        } catch (e: Exception) {
        }
        // Fixed text lines. Their try blocks can only guard the string append.
        try {
            result += "Singular SDK = 12.0.5\n"
        } catch (e: Throwable) {
        }
        try {
            // Catching Throwable lets a NoClassDefFoundError for an absent library skip this line
            // instead of crashing.
            result += "Adjust SDK = ${Adjust.getSdkVersion()}\n"
        } catch (e: Throwable) {
        }
        try {
            result += "Appsflyer SDK = ${AppsFlyerLib.getInstance().sdkVersion}\n"
        } catch (e: Throwable) {
        }
        try {
            result += "Wechat SDK = android 6.8.0"
        } catch (e: Throwable) {
        }
        // Example output with only Facebook and Adjust resolvable: the Facebook line, then the
        // fixed line, then the Adjust line, then the final fixed line.
        return result
    }

    /**
     * Pass-through to core configuration with no change tracking, and toMap does not include it.
     */
    var hiveCertificationKey: String
        get() = com.prilerex.hivecore.Configuration.hiveCertificationKey
        set(value) {
            com.prilerex.hivecore.Configuration.hiveCertificationKey = value
        }

    /* hiveTheme */
    fun getHiveTheme(): com.galvivo.ui.Configuration.HiveTheme {
        // Reads the shared UI configuration, so other writers are reflected here.
        return com.galvivo.ui.Configuration.hiveTheme
    }

    /**
     * Stores the theme, then re-applies the matching style to the most recent activity, if there
     * is one. The stored value changes even when no activity exists.
     */
    fun setHiveTheme(value: com.galvivo.ui.Configuration.HiveTheme) {
        com.galvivo.ui.Configuration.hiveTheme = value
        val instance = HiveActivity
        // Guards the getRecentActivity() calls below against running before any activity is
        // registered.
        if (instance.isActivityInitialized()) {
            val styleId = Resource.getHiveStyleId(instance.getRecentActivity())
            // force = true lets the style overwrite attributes the activity theme already defines.
            instance.getRecentActivity().theme.applyStyle(styleId, true)
        }
    }

    /**
     * Built from the core sdkVersion on each read.
     */
    val peppermintNativeVersion: String
        get() = "Hive v.${com.prilerex.hivecore.Configuration.sdkVersion}"

    /**
     * Returns the stored deferred deep-link info under "deferred_deeplink_info". On an exception
     * it logs and returns "", so callers must handle both an empty string and whatever the lookup
     * itself returns.
     */
    fun getDeferredDeeplinkInfo(): String? {
            try {
                Log.d("Hive", "getDeferredDeeplinkInfo")
                return DeferredDeeplinkActivity.getSharedPreferencesData("deferred_deeplink_info")
            } catch (e: Exception) {
                Log.d("Hive", "getDeferredDeeplinkInfo exception : $e")
            }
            return ""
        }

    /**
     * Deletes that same stored entry. Exceptions are logged and swallowed, so the caller gets no
     * failure signal.
     */
    fun removeDeferredDeeplinkInfo() {
        try {
            Log.d("Hive", "removeDeferredDeeplinkInfo")
            DeferredDeeplinkActivity.removeSharedPreferencesData("deferred_deeplink_info")
        } catch (e: Exception) {
            Log.d("Hive", "removeDeferredDeeplinkInfo exception : " + e)
        }
    }
}
