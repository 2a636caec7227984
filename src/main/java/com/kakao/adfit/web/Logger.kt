/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.kakao.adfit.web

import android.util.Log

/**
 * Debug log of the AdFit web helpers.
 */
internal object Logger {
    private const val TAG = "AdFit"

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
