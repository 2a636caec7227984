/*
 * Extensions on org.json JSONObject for building payloads: checkJsonNull and putCheck turn Kotlin
 * nulls and failed writes into explicit JSONObject.NULL entries, putCI fills common identifiers
 * from Platform, Configuration and Product, and putHiveTimeZone reserves the timezone keys. The
 * JSONObject extensions return the receiver, so calls chain, and the two fill helpers write only
 * keys that are missing or already JSON null.
 */
package com.prilerex.hivecore

import org.json.JSONObject

/**
 * Maps a Kotlin null to JSONObject.NULL, since org.json's put with a null value removes the key
 * instead of storing an explicit null.
 */
internal fun checkJsonNull(ref: Any?): Any {
    return ref ?: JSONObject.NULL
}

/**
 * Writes JSON null under the key's string and overwrites any value already there.
 */
internal fun JSONObject.put(key: HiveKeys): JSONObject {
    return this.putCheck(key.value, JSONObject.NULL)
}

/**
 * isNull is true both for an absent key and for JSONObject.NULL, so values the caller already put
 * win and only gaps are filled; a source value that is itself null still ends up as an explicit
 * JSON null through putCheck.
 */
internal fun JSONObject.putCI() : JSONObject {
    if(this.isNull(HiveKeys.KEY_language.value)) {
        this.putCheck(HiveKeys.KEY_language.value, Platform.language)
    }

    if(this.isNull(HiveKeys.KEY_game_language.value)) {
        this.putCheck(HiveKeys.KEY_game_language.value, Configuration.gameLanguage)
    }

    if(this.isNull(HiveKeys.KEY_device_country.value)) {
        this.putCheck(HiveKeys.KEY_device_country.value, Platform.country)
    }

    if(this.isNull(HiveKeys.KEY_hive_country.value)) {
        this.putCheck(HiveKeys.KEY_hive_country.value, Configuration.hiveCountry)
    }

    if(this.isNull(HiveKeys.KEY_server_id.value)) {
        this.putCheck(HiveKeys.KEY_server_id.value, Configuration.serverId)
    }

    if(this.isNull(HiveKeys.KEY_sdk_version.value)) {
        this.putCheck(HiveKeys.KEY_sdk_version.value, Configuration.sdkVersion)
    }

    if(this.isNull(HiveKeys.KEY_interface_version.value)) {
        this.putCheck(HiveKeys.KEY_interface_version.value, Configuration.getInterfaceVersion())
    }

    if(this.isNull(HiveKeys.KEY_build_time.value)) {
        this.putCheck(HiveKeys.KEY_build_time.value, Configuration.sdkBuildTime)
    }

    if(this.isNull(HiveKeys.KEY_timezone.value)) {
        this.putCheck(HiveKeys.KEY_timezone.value, Configuration.timezone)
    }

    if(this.isNull(HiveKeys.KEY_analytics_id.value)) {
        this.putCheck(HiveKeys.KEY_analytics_id.value, Configuration.analyticsId)
    }

    if(this.isNull(HiveKeys.KEY_app_version.value)) {
        this.putCheck(HiveKeys.KEY_app_version.value, Product.getBuildVersion())
    }

    // Written only when the flag is true; when false the key stays absent, or stays JSON null if
    // it already was.
    if(this.isNull(HiveKeys.KEY_age_gate_u13.value)) {
        if (Configuration.ageGateU13) {
            this.putCheck(HiveKeys.KEY_age_gate_u13.value, true)
        }
    }

    if(this.isNull(HiveKeys.KEY_is_url_encode.value)) {
        this.putCheck(HiveKeys.KEY_is_url_encode.value, Configuration.isUrlEncode)
    }

    return this
}

/**
 * A failing put, such as org.json rejecting a NaN or infinite number, is logged and the key is
 * still stored as JSON null, so it is never left out.
 */
internal fun JSONObject.putCheck(name: String, value: Any?): JSONObject {
    return try {
        this.put(name, checkJsonNull(value))
    } catch (e: Exception) {
        Logger.coreLog("key: $name Exception - $e", Logger.LogType.Warning)
        this.put(name, JSONObject.NULL)
    }
}

/**
 * Reserves each of the eight timezone keys as JSON null without touching values already set, so
 * the payload always carries all of them.
 */
internal fun JSONObject.putHiveTimeZone(): JSONObject {
    if (this.isNull(HiveKeys.KEY_zone_id.value)){
        this.put(HiveKeys.KEY_zone_id)
    }
    if (this.isNull(HiveKeys.KEY_country_code.value)){
        this.put(HiveKeys.KEY_country_code)
    }
    if (this.isNull(HiveKeys.KEY_zone_name.value)){
        this.put(HiveKeys.KEY_zone_name)
    }
    if (this.isNull(HiveKeys.KEY_country_name.value)){
        this.put(HiveKeys.KEY_country_name)
    }
    if (this.isNull(HiveKeys.KEY_abbreviation.value)){
        this.put(HiveKeys.KEY_abbreviation)
    }
    if (this.isNull(HiveKeys.KEY_gmt_offset.value)){
        this.put(HiveKeys.KEY_gmt_offset)
    }
    if (this.isNull(HiveKeys.KEY_dst.value)){
        this.put(HiveKeys.KEY_dst)
    }
    if (this.isNull(HiveKeys.KEY_ip.value)){
        this.put(HiveKeys.KEY_ip)
    }

    return this
}

/**
 * For the listed keys a null value leaves the object untouched and keeps any earlier value; e.g.
 * put(KEY_mcc, null) adds nothing, while put(KEY_zone_id, null) takes the else branch and writes
 * zone_id as JSON null.
 */
internal fun JSONObject.put(key: HiveKeys, value: Any?): JSONObject {
    return when(key) {
        HiveKeys.KEY_language,
        HiveKeys.KEY_game_language,
        HiveKeys.KEY_device_country,
        HiveKeys.KEY_hive_country,
        HiveKeys.KEY_server_id,
        HiveKeys.KEY_sdk_version,
        HiveKeys.KEY_timezone,
        HiveKeys.KEY_analytics_id,
        HiveKeys.KEY_app_version,
        HiveKeys.KEY_is_url_encode,
        HiveKeys.KEY_mac,
        HiveKeys.KEY_mcc,
        HiveKeys.KEY_mnc,
        HiveKeys.KEY_mq_mac,
        HiveKeys.KEY_mq_mcc,
        HiveKeys.KEY_mq_mnc,
        HiveKeys.KEY_mq_imei,
        HiveKeys.KEY_oq_mac,
        HiveKeys.KEY_oq_mcc,
        HiveKeys.KEY_oq_mnc -> {
            val tmp = checkJsonNull(value)
            if(JSONObject.NULL == tmp) this
            else this.putCheck(key.value, tmp)
        }
        else -> {
            this.putCheck(key.value, value)
        }
    }
}
