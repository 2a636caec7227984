/*
 * Reads Settings.Secure.ANDROID_ID and turns a missing or blank value into null, so callers see
 * either a non-blank id or null.
 */
package com.kakao.adfit.web

import android.content.Context
import android.provider.Settings

internal object DeviceIdProvider {
    /**
     * The device's Android id, or null when it has none.
     */
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeUnless { it.isBlank() }
}
