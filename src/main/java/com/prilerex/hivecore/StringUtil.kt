package com.prilerex.hivecore

import android.util.Base64
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * String 에 대한 확장/유틸리티
 */
object StringUtil {

    /**
     * 문자열이 Null 또는 Empty (빈값 포함) 인지 확인
     * @param value 대상 문자열
     * @return Null 또는 Empty면 true, 아니면 false
     */
    fun isEmptyString(value: String?): Boolean = value.isNullOrBlank()

    /**
     * Base64 디코딩
     */
    fun ByteArray.toBase64Decode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        return try {
            // Malformed input such as bad padding throws IllegalArgumentException, which is logged
            // and turned into null.
            Base64.decode(this@toBase64Decode, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Decode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * Base64 인코딩
     */
    fun ByteArray.toBase64Encode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        return try {
            Base64.encode(this@toBase64Encode, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Encode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * 16진수의 문자열로 되어있는 것을 ByteArray 로 변경
     */
    fun String.toHexByteArray(): ByteArray? {
        return try {
            // An odd-length string leaves a one-character last chunk read as a single digit, e.g.
            // "abc" gives [0xAB, 0x0C]. Any non-hex character gives null. An empty string gives an
            // empty array.
            chunked(2)
                .map { it.uppercase().toInt(16).toByte() }
                .toByteArray()
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toHexByteArray() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * 바이트 배열을 16진수의 문자열로 변경
     */
    fun ByteArray.toHexString(): String {
        // Masking to 0..255 keeps negative bytes at two digits, e.g. -1 becomes "ff" rather than
        // "-1".
        return this.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
    }

    /**
     * 입력된 문자열을 UTF-8 문자셋으로 Decode
     */
    fun urlDecode(value: String?): String? {
        return try {
            // A null value makes the decoder throw, so null comes back. Malformed percent escapes
            // also give null.
            URLDecoder.decode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlDecode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * 입력된 문자열을 UTF-8 문자셋으로 Encode
     */
    fun urlEncode(value: String?): String? {
        return try {
            // Form encoding: spaces become '+', not "%20". A null value gives null.
            URLEncoder.encode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlEncode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }
}
