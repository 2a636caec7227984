/*
 * Detects whether the device's environment or the installed app version has changed since a saved
 * baseline. It reads current values from Android, ConfigurationImpl, Configuration and Property,
 * then compares them with values stored earlier under AuthV4Keys entries. checkDeviceChanged fills
 * the shared fields and compares them, and saveDeviceInfo later writes those same fields back as
 * the new baseline. checkDownload compares only the app version against one of two stored keys,
 * and saveCheckDownloadResult stores the curVersion it last read. Each save therefore writes
 * whatever a preceding check left in the fields.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthVerifier
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl

object AuthV4Verifier {
    /**
     * Set once checkDeviceChanged has filled the fields and never reset. saveDeviceInfo uses it to
     * run a check first, so the fields hold captured values rather than their initial nulls.
     */
    private var isCheckDeviceChangedExecuted = false

    /**
     * Values captured by the latest checkDeviceChanged, and null until it runs. The getters below
     * return these live values, not the stored baseline.
     */
    private var country: String? = null
    private var language: String? = null
    private var gameLanguage: String? = null
    private var deviceModel: String? = null
    private var osVersion: String? = null
    private var osApiLevel: String? = null
    private var isRooting: String? = null
    private var advertisingId: String? = null
    private var androidId: String? = null
    private var mdn: String? = null
    private var emulator: String? = null
    private var did: String? = null
    private var zone: String? = null
    /**
     * Also overwritten by checkDownload, so it holds whichever of the two methods read the app
     * version last.
     */
    private var curVersion: String? = null
    private var deviceId: String? = null

    fun getCountry(): String? {
        return country
    }

    fun getLanguage(): String? {
        return language
    }

    fun getGameLanguage(): String? {
        return gameLanguage
    }

    fun getDeviceModel(): String? {
        return deviceModel
    }

    fun getOsVersion(): String? {
        return osVersion
    }

    fun getOsApiLevel(): String? {
        return osApiLevel
    }

    fun isRooting(): String? {
        return isRooting
    }

    fun getAdvertisingId(): String? {
        return advertisingId
    }

    fun getAndroidId(): String? {
        return androidId
    }

    fun getMdn(): String? {
        return mdn
    }

    fun getEmulator(): String? {
        return emulator
    }

    fun getZone(): String? {
        return zone
    }

    fun getDid(): String? {
        return did
    }

    fun getCurVersion(): String? {
        return curVersion
    }

    fun getDeviceId(): String? {
        return deviceId
    }

    /**
     * Null and empty strings count as equal. For example, null against "" gives false, while "KR"
     * against null gives true.
     */
    private fun isNotEquals(ori: String?, cur: String?): Boolean {
        return (ori ?: "") != (cur ?: "")
    }

    /**
     * Locks on the AuthV4Verifier object, so this method doesn't interleave with
     * saveCheckDownloadResult or with the start of saveDeviceInfo.
     */
    @Synchronized
    fun checkDeviceChanged(): Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDeviceChanged()")
        country = Android.country
        language = Android.language
        gameLanguage = ConfigurationImpl.hiveLanguage
        deviceModel = Android.deviceModel
        osVersion = Android.OSVersion
        // The API level and root flag are kept as strings so they compare directly with the string
        // values read from Property.
        osApiLevel = Android.OSVersionCode.toString()
        isRooting = Android.isRooting.toString()
        advertisingId = Android.advertisingId
        androidId = Android.androidId
        mdn = Android.mobileDeviceNumber
        emulator = Android.isEmulator()
        zone = Configuration.zone.name
        did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        curVersion = Android.appVersion

        // Set before the comparisons, so a later saveDeviceInfo saves these values even if this
        // call's result is ignored.
        isCheckDeviceChangedExecuted = true

        var isDeviceChanged = false

        val origCountry = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_COUNTRY)
        val origLanguage = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_LANGUAGE)
        val origGameLanguage = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_GAME_LANGUAGE)
        val origDeviceModel = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_DEVICE_MODEL)
        val origOsVersion = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_OS_VERSION)
        val origOsApiLevel = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_OS_API_LEVEL)
        val origIsRooting = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_IS_ROOTING)
        val origAdvertisingId = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_ADVERTISING_ID)
        val origAndroidId = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_ANDROID_ID)
        val origMdn = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_MDN)
        val origEmulator = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_EMULATOR)
        val origZone = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_ZONE)
        val origDid = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_DID)
        val origVersion = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_APP_VERSION)

        // Starts from the non-prepare version check, so a version differing from
        // DOWNLOAD_CHECK_APP_VERSION counts as a change even when every field matches. This call
        // also rereads curVersion.
        isDeviceChanged = checkDownload(false)

        // Each comparison below can only raise the flag, never clear it, so a single mismatch
        // among the fourteen fields makes the result true.
        if(isNotEquals(country, origCountry)) {
            isDeviceChanged = true
        }

        if(isNotEquals(language, origLanguage)) {
            isDeviceChanged = true
        }

        if(isNotEquals(gameLanguage, origGameLanguage)) {
            isDeviceChanged = true
        }

        if(isNotEquals(deviceModel, origDeviceModel)) {
            isDeviceChanged = true
        }

        if(isNotEquals(osVersion, origOsVersion)) {
            isDeviceChanged = true
        }

        if(isNotEquals(osApiLevel, origOsApiLevel)) {
            isDeviceChanged = true
        }

        if(isNotEquals(isRooting, origIsRooting)) {
            isDeviceChanged = true
        }

        if(isNotEquals(advertisingId, origAdvertisingId)) {
            isDeviceChanged = true
        }

        if(isNotEquals(androidId, origAndroidId)) {
            isDeviceChanged = true
        }

        if(isNotEquals(mdn, origMdn)) {
            isDeviceChanged = true
        }

        if(isNotEquals(emulator, origEmulator)) {
            isDeviceChanged = true
        }

        if(isNotEquals(zone, origZone)) {
            isDeviceChanged = true
        }

        if(isNotEquals(did, origDid)) {
            isDeviceChanged = true
        }

        if(isNotEquals(curVersion, origVersion)) {
            isDeviceChanged = true
        }


        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDeviceChanged() : $isDeviceChanged")
        return isDeviceChanged
    }

    /**
     * Returns true when no version is stored or the stored one differs from the current one after
     * trimming. For example, stored " 1.2.0 " against current "1.2.0" gives false. Nothing is
     * saved here; saveCheckDownloadResult does that.
     */
    fun checkDownload(isPrepare: Boolean): Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDownload(), isPrepare: $isPrepare")
        var isDownloaded = true
        var installedVersion: String?

        installedVersion = if(isPrepare) {
            Property.INSTANCE.getValue(AuthV4Keys.PREPARE_DOWNLOAD_CHECK_APP_VERSION)
        } else {
            Property.INSTANCE.getValue(AuthV4Keys.DOWNLOAD_CHECK_APP_VERSION)
        }

        curVersion = Android.appVersion
        // With no stored version, isDownloaded stays true, so a first run counts as a new
        // download.
        if(installedVersion != null) {
            try {
                installedVersion = installedVersion.trim()
                val tmpCurVersion = curVersion?.trim()
                // If curVersion is null, tmpCurVersion is null too, so any stored version gives
                // true.
                isDownloaded = installedVersion != tmpCurVersion
            } catch (e:Exception) {
                e.printStackTrace()
                isDownloaded = false
            }
        } else {
            // Only the prepare flow logs this funnel event. It repeats on every call until
            // saveCheckDownloadResult(true) stores a version.
            if(isPrepare) {
                AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.CREATE_ANALYTICS_ID)
            }
        }
        if(isDownloaded) {
            LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier][checkDownload] isUpdatedVersion true : " + "updated app had been installed. " + curVersion)
        } else {
            LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier][checkDownload] isUpdatedVersion false : " + "current version is " + curVersion)
        }
        return isDownloaded
    }

    @Synchronized
    fun saveCheckDownloadResult(isPrepare: Boolean): Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] saveCheckDownloadResult(), isPrepare: $isPrepare")
        if(isPrepare) {
            Property.INSTANCE.setValue(AuthV4Keys.PREPARE_DOWNLOAD_CHECK_APP_VERSION, curVersion)
        } else {
            Property.INSTANCE.setValue(AuthV4Keys.DOWNLOAD_CHECK_APP_VERSION, curVersion)
        }
        return Property.INSTANCE.writeProperties()
    }

    @Synchronized
    fun saveDeviceInfo() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] saveDeviceInfo()")

        // The writes run on a new thread and the method returns at once. The @Synchronized lock
        // covers only starting the thread, though checkDeviceChanged takes the lock itself when
        // called here.
        Thread {
            if (!isCheckDeviceChangedExecuted) {
                checkDeviceChanged()
            }

            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_COUNTRY, country)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_LANGUAGE, language)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_GAME_LANGUAGE, gameLanguage)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_DEVICE_MODEL, deviceModel)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_OS_VERSION, osVersion)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_OS_API_LEVEL, osApiLevel)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_IS_ROOTING, isRooting)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_ADVERTISING_ID, advertisingId)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_ANDROID_ID, androidId)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_MDN, mdn)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_EMULATOR, emulator)
            // DID is saved from the value read by checkDeviceChanged, so a comparison only reports
            // a change in it after that value differs from the one saved here.
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_DID, did)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_ZONE, zone)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_APP_VERSION, curVersion)

            // All fourteen baseline values are written in one call after being set, so the next
            // checkDeviceChanged compares against this snapshot.
            Property.INSTANCE.writeProperties() //file save.
        }.start()
    }

    /**
     * Delegates to AuthVerifier.startSession with true and shares no state with the device or
     * version checks above.
     */
    fun startSession() {
        AuthVerifier.startSession(true)
    }
}
