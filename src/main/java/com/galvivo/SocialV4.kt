/*
 * Public entry point for photo sharing and community display: each call logs its arguments,
 * delegates to SocialV4Impl, then logs an empty return line. Results reach the caller through the
 * listener interfaces declared here, not through return values.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.socialv4.SocialV4Impl

object SocialV4 {
    /**
     * Used as the log tag; it resolves to the object's simple class name.
     */
    val TAG: String = SocialV4::class.java.simpleName

    /**
     * Each provider carries a numeric id, and the ids are not contiguous: they jump from 4 to 13.
     */
    enum class ProviderType constructor(val value: Int, val description: String) {
        HIVE(1, "HIVE"),
        FACEBOOK(2, "FACEBOOK"),
        GOOGLE(3, "GOOGLE"),
        QQ(4, "QQ"),
        HUAWEI(13, "HUAWEI"),
        OPPO(14, "OPPO"),
        VIVO(15, "VIVO"),
        XIAOMI(16, "XIAOMI"),;

        /**
         * Gives the numeric id as text, so FACEBOOK appears as "2" in the log messages rather than
         * by name.
         */
        val stringValue: String
            get() = java.lang.String.valueOf(this.value)
    }

    fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) {
        val logger = LoggerImpl
        var logMsg = String.format(
            "ProviderType = %s, listener = %s",
            providerType.stringValue, listener
        )
        logger.apiCalledLog(TAG, logMsg)
        SocialV4Impl.sharePhoto(providerType, listener)
        logger.apiReturnLog(TAG, "")
    }

    fun showCommunity(providerType: ProviderType, listener: SocialV4ShowCommunityListener) {
        val logger = LoggerImpl
        var logMsg = String.format(
            "ProviderType = %s, listener = %s",
            providerType.stringValue, listener
        )
        logger.apiCalledLog(TAG, logMsg)
        // This overload fixes the view type to FullScreen before delegating.
        SocialV4Impl.showCommunity(providerType, ViewType.FullScreen, listener)
        logger.apiReturnLog(TAG, "")
    }

    fun showCommunity(providerType: ProviderType, viewType: ViewType, listener: SocialV4ShowCommunityListener) {
        val logger = LoggerImpl
        var logMsg = String.format(
            "ProviderType = %s, viewType = %s, listener = %s",
            providerType.stringValue, viewType, listener
        )
        logger.apiCalledLog(TAG, logMsg)
        SocialV4Impl.showCommunity(providerType, viewType, listener)
        logger.apiReturnLog(TAG, "")
    }

    /**
     * Passed through to SocialV4Impl to choose how the community is shown.
     */
    enum class ViewType { FullScreen, Frame }

    interface SocialV4SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    interface SocialV4ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }
}
