/*
 * Stores and reads back the time, in epoch seconds, at which promotion contents were requested,
 * keyed per badge target and optional content key in the shared Property store.
 * memorizeContentsRequest writes and persists the current time, then logs the target-level values
 * through getTimeContentsRequested. Both methods build the key the same way, so a read only finds
 * a write made with the same target and content key.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

object PromotionBadgeManager {
    internal enum class BadgeType(val value: String) {
        NEW("new"),
        HOT("hot")
    }

    /**
     * Passes a null content key, so only the target-level timestamps are logged. Each of the h, m
     * and s figures is computed from the total elapsed seconds on its own, e.g. 3700 s logs as 1 h
     * 61 m 3700 s.
     */
    private fun printTimeCoutentsRequested() {
        val nowSeconds: Long = System.currentTimeMillis()/1000
        LoggerImpl.d(Promotion.TAG, "[BadgeManager::printTimeContentsRequested()] : ")
        LoggerImpl.d(Promotion.TAG, ":: Let's check the time contents has requested. \n:: Now : $nowSeconds")
        val timeContentsRequestedNews = getTimeContentsRequested(Promotion.PromotionBadgeTarget.NEWS, null)
        val timeContentsRequestedNotice = getTimeContentsRequested(Promotion.PromotionBadgeTarget.NOTICE, null)

        val elapsedSecondNews = nowSeconds - timeContentsRequestedNews
        LoggerImpl.d(Promotion.TAG,
            ":: [timeContentsRequestedNews] was called at ${timeContentsRequestedNews} and is ${elapsedSecondNews/3600L} h ${elapsedSecondNews/60L} m $elapsedSecondNews s before.")
        val elapsedSecondNotice = nowSeconds - timeContentsRequestedNotice
        LoggerImpl.d(Promotion.TAG,
            ":: [timeContentsRequestedNotice] was called at ${timeContentsRequestedNotice} and is ${elapsedSecondNotice/3600L} h ${elapsedSecondNotice/60L} m $elapsedSecondNotice s before.")
    }

    /**
     * The key is the target's promotionKey, followed by contentKey only when that is not null or
     * blank. Returns 0 when nothing is stored under the key. It also returns 0 when the stored
     * text is not a valid Long, because the caught NumberFormatException leaves the initial 0 in
     * place.
     */
    fun getTimeContentsRequested(promotionBadgeTarget: Promotion.PromotionBadgeTarget, contentKey:String?) : Long {
        var timeContentsRequested:Long = 0
        try {
            val key = StringBuilder().apply {
                append(promotionBadgeTarget.promotionKey)
                if (contentKey.isNullOrBlank() == false) {
                    append(contentKey)
                }
            }.toString()

            val propertyValue = Property.INSTANCE.getValue(key)
            if (propertyValue != null) {
                timeContentsRequested = propertyValue.toLong()
            } else {
                timeContentsRequested = 0
            }
        } catch (ex:NumberFormatException) {
            ex.printStackTrace()
        }

        return timeContentsRequested
    }

    /**
     * Saves the current epoch seconds under the same key layout that getTimeContentsRequested
     * reads, then writes the properties out. The log line shows only the target's promotionKey,
     * not the full key.
     */
    fun memorizeContentsRequest(promotionBadgeTarget: Promotion.PromotionBadgeTarget, contentKey:String?) {
        val nowSeconds: Long = System.currentTimeMillis()/1000

        val key = StringBuilder().apply {
            append(promotionBadgeTarget.promotionKey)
            if (contentKey.isNullOrBlank() == false) {
                append(contentKey)
            }
        }.toString()
        Property.INSTANCE.setValue(key, nowSeconds.toString())
        LoggerImpl.d(Promotion.TAG, "[BadgeManager::memorize..()] key : ${promotionBadgeTarget.promotionKey}, value : $nowSeconds")
        Property.INSTANCE.writeProperties()

        printTimeCoutentsRequested()
    }
}
