/*
 * Gives synchronized, zone-aware access to a hivecore property store of string settings. Every
 * public call first runs checkZoneAndLoad, which loads the store if it has never been loaded or if
 * Configuration.zone differs from the zone used at the last load. Loading builds the file name,
 * prefixed with the zone by default, and gets the store from PropertyManager. It then imports
 * non-blank values from an older encrypted file and deletes that file once the import is written.
 * setValue and removeValue change the store, and writeProperties calls its write; a shared lazily
 * built instance is exposed as INSTANCE.
 */
package com.galvivo.base

import android.app.Activity
import android.content.Context

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.PropertyManager
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource

import java.io.ByteArrayInputStream
import java.io.File
import java.util.Properties

internal class Property {

    /**
     * Default file name; migration also uses it to pick the legacy file, and getValue uses it to
     * decide on the auth.did redirect.
     */
    private val sdkFileName = "hivesdkv4config.dat"
    private var propertiesFileName = sdkFileName
    /**
     * When true, the loaded name is the zone value, an underscore, then propertiesFileName.
     */
    var isPrefixFileName = true

    private lateinit var properties: com.prilerex.hivecore.Property

    /**
     * Zone used by the last load; null after a successful delete, which forces the next call to
     * reload.
     */
    var lastZoneType : Configuration.ZoneType? = null
        private set


    /**
     * Example: a store loaded under one zone, then Configuration.zone changes; the next call
     * reloads from the other zone's file.
     */
    private fun checkZoneAndLoad() {
        if (isPropertiesInitialized() && lastZoneType == Configuration.zone) return
        properties = loadProperties()
    }

    private fun isPropertiesInitialized(): Boolean = ::properties.isInitialized

    @Synchronized
    private fun loadProperties(context: Context? = null): com.prilerex.hivecore.Property {
        // Recorded before the name is built, so checkZoneAndLoad compares against the zone this
        // load actually used.
        lastZoneType = Configuration.zone

        val fileName = if (isPrefixFileName) {
            Configuration.zone.value + "_" + propertiesFileName
        } else {
            propertiesFileName
        }

        return if (context == null) {
            PropertyManager.getInstance(fileName)
        } else {
            // Keeps the application context rather than an Activity in the init provider, which
            // migration then reads back.
            HiveCoreInitProvider.initContext = if (context is Activity) context.applicationContext else context
            PropertyManager.getInstance(context, fileName)
        }.migration(fileName)
    }

    /**
     * Returns the receiver unchanged when the legacy file is missing or blank, or when any step
     * throws.
     */
    private fun com.prilerex.hivecore.Property.migration(fileName: String): com.prilerex.hivecore.Property {
        val context = HiveCoreInitProvider.initContext

        // Hivev2Prop.dat 을 기준으로 마이그레이션
        val hiveV2PropFileName = if (fileName.contains(sdkFileName)) {
            // The SDK config file migrates from the zone value plus "_Hivev2Prop.dat"; any other
            // name migrates from a file of the same name.
            Configuration.zone.value + "_Hivev2Prop.dat"
        } else fileName

        if (!Resource.isExistFile(context, hiveV2PropFileName)) return this

        val properties = Properties()
        try {
            val rawFile = File(context!!.filesDir, hiveV2PropFileName)

            val encryptData = Resource.readFile(rawFile)?.toString(Charsets.UTF_8)

            if (encryptData.isNullOrBlank()) return this

            Logger.d("[Property Migration] : $hiveV2PropFileName")

            // Without an Android ID, the legacy file name is the salt; its MD5 hash becomes the IV
            // for decryption.
            val salt = Android.internalGetAndroidId() ?: hiveV2PropFileName
            val iv = Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.MD5, salt.toByteArray(Charsets.UTF_8))
            val dataText = Crypto.decryptAES(com.prilerex.hivecore.Crypto.HashType.MD5, iv, encryptData)
            properties.load(ByteArrayInputStream(dataText.toByteArray(Charsets.UTF_8)))

            // Only non-blank values are copied, and each one overwrites any value under the same
            // key.
            for (key in properties.stringPropertyNames()) {
                val value: String? = properties.getProperty(key)

                if (value != null && value.isNotBlank()) {
                    this.set(key, value)
                    Logger.d("[Property Migration] [$hiveV2PropFileName]: $key, $value")
                }
            }

            // The legacy file is deleted only after a successful write, so a failed write leaves
            // it in place for a later load.
            if (this.write()) {
                properties.clear()
                rawFile.delete()
                Logger.d("[Property Migration] Complete.")
            } else {
                // write 하는데 실패했으니 실패 로그 남기고 기존에 아무것도 안건드림
                Logger.e("[Property Migration] Failed.")
            }
        } catch (e: Exception) {
            // Decrypt or parse failures end here; the old file stays and the store is returned as
            // loaded.
            Logger.w("[Property] migration() \ne: ${e.message}")
        }
        return this
    }

    @Synchronized
    fun deletePropertyFile(): Boolean {
        checkZoneAndLoad()

        val isSuccess = properties.delete()
        if (isSuccess) lastZoneType = null

        return isSuccess
    }

    @Synchronized
    fun getValue(name: String): String? {
        checkZoneAndLoad()

        // after setup, "auth.did" in the SDK config file is read from "authv4.did"
        return if (HiveLifecycle.isSetup && propertiesFileName == sdkFileName && "auth.did" == name) {
            properties.get("authv4.did")
        } else {
            properties.get(name)
        }
    }

    /**
     * NotSave makes setValue return false for null and leaves the key untouched; SaveEmptyString
     * stores "" instead.
     */
    enum class PropertySaveOption {
        NotSave,
        SaveEmptyString
    }

    @Synchronized
    fun removeValue(name: String): Boolean {
        checkZoneAndLoad()

        properties.remove(name)
        // Returns true whether or not the key existed.
        return true
    }

    @Synchronized
    fun setValue(name: String, value: String?, saveOption: PropertySaveOption = PropertySaveOption.SaveEmptyString): Boolean {
        checkZoneAndLoad()

        if (value == null) {
            when (saveOption) {
                PropertySaveOption.NotSave -> return false
                PropertySaveOption.SaveEmptyString -> properties.set(name, "")
            }
        } else {
            properties.set(name, value)
        }
        return true
    }

    @Synchronized
    fun writeProperties(): Boolean {
        checkZoneAndLoad()
        return properties.write()
    }

    @Synchronized
    fun getValue(name: String, defValue: String): String {
        checkZoneAndLoad()

        // Same auth.did redirect as getValue(name); defValue is returned only when the stored
        // value is null.
        return if (HiveLifecycle.isSetup && propertiesFileName == sdkFileName && "auth.did" == name) {
            properties.get("authv4.did")
        } else {
            properties.get(name)
        } ?: defValue
    }

    /**
     * Loads eagerly with the default file name; the public constructor leaves loading to the first
     * call's checkZoneAndLoad.
     */
    private constructor() {
        properties = loadProperties()
    }

    constructor(propertiesFileName: String) {
        this.propertiesFileName = propertiesFileName
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one shared instance is built.
         */
        private val instance: Lazy<Property> = lazy { Property() }
        val INSTANCE get() = instance.value
    }
}
