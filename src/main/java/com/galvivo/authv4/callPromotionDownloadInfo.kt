/*
 * Delegates to AuthV4Impl.requestPromotionDownloadInfo and returns its result unchanged.
 */
package com.galvivo.authv4

internal fun callPromotionDownloadInfo() = AuthV4Impl.requestPromotionDownloadInfo()
