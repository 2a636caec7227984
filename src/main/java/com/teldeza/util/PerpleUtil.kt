/*
 * Static helpers, reached through the companion object without an instance, that convert text to
 * and from UTF-8 Base64 and read the device's preferred ABI and SDK level from android.os.Build.
 */
package com.teldeza.util

import android.os.Build
import android.util.Base64

class PerpleUtil {
    companion object {

        fun decodeBase64(base64: Base64): String {
            val decodedByte = android.util.Base64.decode(base64.toString(), android.util.Base64.DEFAULT)
            return String(decodedByte, Charsets.UTF_8)
        }

        fun encodeBase64(str: String): String {
            val bytes = str.toByteArray(Charsets.UTF_8)
            // DEFAULT flag wraps output lines and appends a trailing newline.
            return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT)
        }

        fun getABI(): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // SUPPORTED_ABIS lists ABIs in preference order, so index 0 is the most preferred;
                // below Lollipop this returns "none".
                Build.SUPPORTED_ABIS[0]
            } else {
                "none"
            }
        }

        fun getSdkVersion(): Int {
            return Build.VERSION.SDK_INT
        }
    }
}
