/*
 * Holds the subject, text, media paths and share type that PlatformHelperImpl turns into a share
 * intent, with content kept in a string-keyed map.
 */
package com.galvivo.platformhelper

import java.util.HashMap

class PlatformShare {
    private val shareData = HashMap<String, Any>()
    /**
     * Defaults to 0, which matches neither SHARE_TEXT nor SHARE_MEDIA.
     */
    var shareType: Int = 0

    /**
     * An unchecked cast of whatever setMedia stored under DATA_MEDIA.
     */
    val media: Array<String>
        get() = shareData[DATA_MEDIA] as Array<String>

    fun setMedia(media: Array<String>) {
        shareData[DATA_MEDIA] = media
    }

    /**
     * Returns an empty string when no subject was set or the stored value is not a String.
     */
    fun getSubject(): String {
        return shareData[DATA_SUBJECT] as? String ?: ""
    }

    fun setSubject(subject: String) {
        shareData[DATA_SUBJECT] = subject
    }

    fun getText(): String {
        return shareData[DATA_TEXT] as? String ?: ""
    }

    fun setText(text: String) {
        shareData[DATA_TEXT] = text
    }

    companion object {
        val SHARE_TEXT = 1
        val SHARE_MEDIA = 2

        val SHARE_TYPE = "shareType"
        val DATA_SUBJECT = "shareSubject"
        val DATA_TEXT = "shareText"
        val DATA_MEDIA = "shareMedia"
    }
}
