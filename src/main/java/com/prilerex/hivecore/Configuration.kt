/*
 * Keeps process-wide SDK settings in one singleton. Most fields are plain in-memory values.
 * Language, analytics id, age gate, mirror URL and whitelist domains are backed by the
 * hivecoreconfig.dat store through PropertyManager: they are read from it when the object
 * initializes and saved with set followed by write. Setting the game language goes through
 * processLanguage, which resolves a supported code, saves it and passes it to HiveContext.
 * hiveCountry and the interface type are write-once, so the first caller that sets them wins.
 */
package com.prilerex.hivecore

import android.os.Build
import android.util.Base64
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the core configuration values and manages interface versions.
 */
object Configuration {

    private val HIVE_LANGUAGE_DEFAULT = HIVELanguage.LanguageEN
    private val HIVE_COUNTRY_DEFAULT = "UNKNOWN"
    private const val CORE_CONFIG = "hivecoreconfig.dat"
    private const val HIVE_AGE_GATE_U13 = "coreconfig.hive_age_gate_u13"

    private const val HIVE_LANGUAGE = "coreconfig.hive_language"
    private const val HIVE_COUNTRY = "coreconfig.hive_country"
    private const val HIVE_TIMEZONE = "coreconfig.hive_timezone"
    private const val HIVE_ANALYTICS_ID = "coreconfig.hive_analytics_id"

    private const val MIRROR_URL = "coreconfig.mirror_url"
    private const val WHITELIST_DOMAIN = "coreconfig.whitelist_domain"

    /**
     * Server zone to run against.
     */
    var zone: ZoneType = ZoneType.REAL

    /**
     * Timeout of network read data.
     */
    var readTimeoutSeconds = 30

    /**
     * Timeout of network connection.
     */
    var connectTimeoutSeconds = 30

    /**
     * If true, attempts to retry when Network Error occurs.
     */
    var retryNetwork = true

    /**
     * Game company.
     */
    var company : String = ""

    /**
     * Company index.
     */
    var companyIndex : Int = -1

    /**
     * App index.
     */
    var appindex : Int = -1

    /**
     * App identifier.
     */
    var appId : String = Product.getAppIdentifier() ?: ""

    /**
     * Hive game certification key.
     */
    var hiveCertificationKey = ""

    /**
     * ServerId
     */
    var serverId : String = ""

    /**
     * SDK Version
     */
    var sdkVersion : String = ""

    /**
     * SDK BuildTime
     */
    var sdkBuildTime : String = "202208311102"

    /**
     * AndroidOnPc
     */
    var androidOnPc : Boolean = false

    /**
     * `client_id` required for Google login.
     */
    var googleServerClientId = ""

    // region :: <-- Wechat -->
    /**
     * Wechat Secret Key
     */
    var wechatSecret = ""

    /**
     * Wechat Payment Key
     */
    var wechatPaymentKey = ""

    // endregion

    // region :: <-- Facebook -->
    var facebookPermissionList : List<String>? = null

    var metaData : JSONObject? = null

    // endregion

    // region :: <-- * Adjust, Appsflyer, Singular -->
    /**
     * Adjust Key
     */
    var adjustKey = ""

    /**
     * Adjust SecretId
     */
    var adjustSecretId = ""

    /**
     * Adjust Info1
     */
    var adjustInfo1 = ""

    /**
     * Adjust Info2
     */
    var adjustInfo2 = ""

    /**
     * Adjust Info3
     */
    var adjustInfo3 = ""

    /**
     * Adjust Info4
     */
    var adjustInfo4 = ""

    /**
     * Singular Key
     */
    var singularKey = ""

    /**
     * Appsflyer Key
     */
    var appsflyerKey = ""

    // endregion

    /**
     * HIVE Community URL
     */
    var hiveCommunityUrl = ""

    /**
     * Uses a stored non-blank language as is. If none is stored, processLanguage(null) resolves
     * one from the platform or device, which also saves it and updates the HiveContext locale
     * during initialization.
     */
    var gameLanguage : String = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE).let { result ->
            if (result.isNullOrBlank()) {
                this.processLanguage(null)
            } else {
                result
            }
        }
        set(inputString) {
            // The stored value is the normalized code, not the raw input. For example, "ZH" on a
            // Taiwan-region device becomes "zh-hant", and unknown input becomes "en".
            field = processLanguage(inputString)
        }

    // 국가 인증이 된 다음 값을 저장해야 한다. 가급적이면 G이벤트 발생시에 다른 모듈에서 값을 설정해줘야 한다.
    var hiveCountry = "UNKNOWN"
        get() {
            return field
        }
        set(value) {
            // Accepts a value only while the current one is still "UNKNOWN". Once a real country
            // is set, later assignments are ignored. Assigning "UNKNOWN" itself keeps the property
            // open.
            if (field == "UNKNOWN") {
                field = value
            }
        }

    var timezone : JSONObject = JSONObject()
        get() {
            return field.putHiveTimeZone()
        }
        set(value) {
            // The new object replaces the current one only if the current object already holds at
            // least one key.
            if (field.keys().hasNext()) {
                field = value
            }
        }

    /**
     * Computed once, on first access, and then cached for the life of the process. The UUID is
     * kept in the config store so the same id survives restarts.
     */
    val analyticsId : String by lazy {

        val storedIdStr = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_ANALYTICS_ID)
        // An unparsable stored string logs a warning and falls through to generating a new UUID,
        // which then overwrites the bad value.
        var uuid = if (storedIdStr != null) {
            try {
                UUID.fromString(storedIdStr)
            } catch (exception : Exception) {
                Logger.coreLog("load AnalyticsId exception : $exception", Logger.LogType.Warning)
                null
            }
        } else {
            null
        }

        if (uuid == null) {
            uuid = UUID.randomUUID()

            PropertyManager.getInstance(CORE_CONFIG).set(HIVE_ANALYTICS_ID, uuid.toString())
            PropertyManager.getInstance(CORE_CONFIG).write()
        }

        // Packs the 128-bit UUID into 16 bytes: the least significant half first, then the most
        // significant half, each in little-endian order.
        val buffer = ByteBuffer.wrap(ByteArray(2 * java.lang.Long.BYTES))
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.putLong(uuid.leastSignificantBits)
        buffer.putLong(uuid.mostSignificantBits)
        // Sixteen bytes encode to 24 Base64 characters, the last two being "=" padding. NO_WRAP
        // keeps the result on one line.
        Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
    }

    /**
     * toBoolean is true only for "true", ignoring case. Any other stored text, or a missing value
     * with the "false" default, gives false.
     */
    var ageGateU13 = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13, "false").toBoolean()
        set(value) {
            // Writes to the store only when the value actually changes, so repeated identical
            // assignments cost no disk write.
            if (field != value) {
                field = value
                val instance = PropertyManager.getInstance(CORE_CONFIG)
                instance.set(HIVE_AGE_GATE_U13, value.toString())
                instance.write()
            }
        }

    var isUrlEncode = "Y"

    private var interfaceType: InterfaceType? = null

    var isMirrorUrlDirect = false

    /**
     * Resolves a supported language code in up to four steps: language plus script, then language
     * plus device country, then bare language, then the default. The first hit wins. The result is
     * always persisted and sent to HiveContext.updateLocale.
     */
    private fun processLanguage(inputString : String?) : String {
        // A null or blank request falls back to the platform language, and then to "en".
        val inputLanguage = if (inputString.isNullOrBlank()) {
            Platform.language
                ?: HIVE_LANGUAGE_DEFAULT.value
        } else {
            inputString
        }

        val jsonDataStandardLanguageTable = try {
            JSONObject("{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"ar\":\"ar\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}")
        } catch (e : JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataStandardLanguageTable e: ${e.message}", Logger.LogType.Warning)
            JSONObject()
        }
        val jsonDataExceptionLanguageTable = try {
            JSONObject("{\"zh\":\"zh-hant\"}") // Set Chinese language except case
        } catch (e : JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataExceptionLanguageTable e: ${e.message}", Logger.LogType.Warning)
            JSONObject()
        }

        var outputLanguage : String? = null

        var scriptCode : String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val localeClass = Locale.getDefault().javaClass
                // Locale.getScript is called reflectively and only on API 21 and above. On failure
                // scriptCode stays null and step 1 is skipped.
                val method : Method = localeClass.getMethod("getScript")
                // getScript returns an empty string when the locale has no script, so for plain
                // locales step 1 looks up keys like "en-" and misses.
                scriptCode = (method.invoke(Locale.getDefault()) as String).lowercase(Locale.US)
            } catch (e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() getScript e: ${e.message}", Logger.LogType.Warning)
            }
        }

        val currentLanguage = inputLanguage.lowercase(Locale.US)
        // 1. Language With Script
        if (scriptCode != null) {
            // Example: a request of "zh" on a device whose locale script is Hant gives "zh-hant",
            // which the table maps directly.
            val languageCodeWithScript = String.format("%s-%s", currentLanguage, scriptCode)
                .lowercase(Locale.US)
            try {
                val opt = jsonDataStandardLanguageTable.opt(languageCodeWithScript)
                outputLanguage = if (opt is String) opt else null
            } catch (e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() scriptCode e: ${e.message}", Logger.LogType.Warning)
            }
        }

        // The country always comes from the device default locale, not from the requested
        // language.
        val countryCode = Locale.getDefault().country.uppercase(Locale.US)
        // 2. Language With Country
        if (outputLanguage == null) {
            // Example: "zh" with device country "HK" builds "zh_HK", which maps to "zh-hant". "ko"
            // with "KR" builds "ko_KR", which is absent, so the lookup continues to step 3.
            val languageCodeWithCountry = String.format("%s_%s", inputLanguage.lowercase(Locale.US), countryCode)
            try {
                val opt = jsonDataStandardLanguageTable.opt(languageCodeWithCountry)
                outputLanguage = if (opt is String) opt else null
            } catch (e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() countryCode e: ${e.message}", Logger.LogType.Warning)
            }
        }

        // 3. Language Without Script & Country
        if (outputLanguage == null) {
            try {
                val opt = jsonDataStandardLanguageTable.opt(currentLanguage)
                val temp = if (opt is String) opt else null
                // Bare "zh" maps to the marker "exception", so its final code comes from the
                // second table, giving "zh-hant".
                if (temp == "exception") {
                    val exception = jsonDataExceptionLanguageTable.opt(currentLanguage)
                    outputLanguage = if (exception is String) exception else null
                } else {
                    outputLanguage = temp
                }
            } catch (e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() currentLanguage e: ${e.message}", Logger.LogType.Warning)
            }
        }

        // Any input not found in the table, such as "ja-jp" or "xx", ends up as "en".
        if (outputLanguage == null) {
            outputLanguage = HIVE_LANGUAGE_DEFAULT.value
        }

        val property = PropertyManager.getInstance(CORE_CONFIG)
        property.set(HIVE_LANGUAGE, outputLanguage)
        property.write()

        HiveContext.updateLocale(outputLanguage)
        return outputLanguage
    }

    var mirrorUrl: String? = PropertyManager.getInstance(CORE_CONFIG).get(MIRROR_URL)
        set(value) {
            field = value
            val instance = PropertyManager.getInstance(CORE_CONFIG)
            // A null value removes the key from the store rather than saving an empty string, so
            // the next launch reads null again.
            if (value == null) {
                instance.remove(MIRROR_URL)
            } else {
                instance.set(MIRROR_URL, value)
            }
            instance.write()
        }

    var whiteListDomains: String? = PropertyManager.getInstance(CORE_CONFIG).get(WHITELIST_DOMAIN)
        set(value) {
            field = value
            val instance = PropertyManager.getInstance(CORE_CONFIG)
            // Same persistence rule as mirrorUrl: null removes the stored key, and every
            // assignment triggers a write.
            if (value == null) {
                instance.remove(WHITELIST_DOMAIN)
            } else {
                instance.set(WHITELIST_DOMAIN, value)
            }
            instance.write()
        }

    private var chinaMarketVivoOpenId = ""
    private var chinaMarketVivoAppId = ""

    fun getChinaMarketVivoAppId(): String      { return chinaMarketVivoAppId }
    fun getChinaMarketVivoOpenId(): String     { return chinaMarketVivoOpenId }

    fun setChinaMarketVivoOpenId(value: String) { chinaMarketVivoOpenId = value }
    fun setChinaMarketVivoAppId(value: String)  { chinaMarketVivoAppId = value }

    fun getInterfaceType() : InterfaceType {
        // Until setInterfaceType has stored a non-null value, callers see V4.
        return interfaceType ?: InterfaceType.V4
    }

    fun getInterfaceVersion(): String {
        return when (Configuration.getInterfaceType()) {
            InterfaceType.C2S -> "C2S.20.0.0"
            InterfaceType.V1 -> "1.20.0.0"
            InterfaceType.V4 -> "4.16.0.5"
        }
    }

    fun setInterfaceType(type: InterfaceType?) {
        // Write-once. A first call with null leaves the slot open, so a later non-null call can
        // still set it.
        if (interfaceType == null) {
            interfaceType = type
        }
    }

    enum class HIVELanguage(val value: String) {
        LanguageAR("ar"),
        LanguageDE("de"),
        LanguageEN("en"),
        LanguageES("es"),
        LanguageFR("fr"),
        LanguageIN("in"),
        LanguageIT("it"),
        LanguageJA("ja"),
        LanguageKO("ko"),
        LanguagePT("pt"),
        LanguageRU("ru"),
        LanguageTH("th"),
        LanguageTR("tr"),
        LanguageVI("vi"),
        LanguageZHS("zh-hans"),
        LanguageZHT("zh-hant");

        companion object {
            /**
             * Matches the stored code exactly and case-sensitively by linear scan. Any unmatched
             * string, such as "EN" or "zh", returns LanguageEN.
             */
            fun getEnum(value: String): HIVELanguage {
                for (key in values()) {
                    if (key.value == value) {
                        return key
                    }
                }
                return LanguageEN // Default language.
            }
        }
    }

    /**
     * A zone of the Hive Server API, which allows differentiation of the orientation and the real commercial service.
     */
    enum class ZoneType(val value: String) {
        REAL("real"),
        SANDBOX("sandbox"),
        TEST("test"),
        DEV("dev");

        companion object {
            /**
             * Exact, case-sensitive match on the lowercase value. Any unknown string, such as
             * "REAL" or "", falls back to REAL.
             */
            fun getEnum(value: String): ZoneType {
                for (key in values()) {
                    if (key.value == value) {
                        return key
                    }
                }
                return REAL // Default zone.
            }
        }
    }

    /**
     * Represents interface types.
     */
    enum class InterfaceType {
        C2S,
        V1,
        V4
    }
}
