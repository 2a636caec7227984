/*
 * Parses one device entry from JSON. A device's identity is its seq alone, so equality and hashing
 * ignore the name and date.
 */
package com.galvivo.ui.devicemanagement.model

import org.json.JSONObject

/**
 * One registered device from the device list of /device/get. addDate stays a var because the
 * management screen rewrites it into the local date format.
 */
data class DeviceInfo(
    val seq: String,
    val deviceName: String,
    var addDate: String,
) {
    /**
     * getString throws JSONException when "seq" is absent; a missing name or date becomes "".
     */
    constructor(json: JSONObject) : this(
        json.getString("seq"),
        json.optString("device_name"),
        json.optString("add_date"),
    )

    /** A device is its seq: the renamed copy the management screen hands back stands for the same list entry. */
    override fun equals(other: Any?) = other is DeviceInfo && other.seq == seq
    override fun hashCode() = seq.hashCode()
}
