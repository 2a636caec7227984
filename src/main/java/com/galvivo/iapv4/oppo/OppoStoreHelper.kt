/*
 * Detects at run time whether the SDK class named below can be loaded, so callers can branch
 * without a compile-time dependency on it.
 */
package com.galvivo.iapv4.oppo

internal class OppoStoreHelper {
    /**
     * Checks for the SDK class by reflection, so a build without the OPPO SDK is reported as
     * unsupported instead of crashing. Any exception counts as unavailable.
     */
    internal fun checkOppoSDKAvailable(): Boolean {
        return try {
            Class.forName("com.nearme.game.sdk.GameCenterSDK")
            true
        } catch (e: Exception) {
            false
        }
    }
}
