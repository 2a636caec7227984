/*
 * Names the string keys, each prefixed with promotion., for request times, download info version,
 * companion, video promotion, menu click and offerwall values.
 */
package com.galvivo.promotion

object PromotionKeys {
    /**
     * These are declared as val rather than const val, so they cannot be used where a compile-time
     * constant is needed.
     */
    val TIME_REQUESTED_FULLBANNER = "promotion.time_requested_fullbanner"
    val TIME_REQUESTED_MAINPAGE = "promotion.time_requested_mainpage"
    val TIME_REQUESTED_NEWS = "promotion.time_requested_new"
    val TIME_REQUESTED_NOTICE = "promotion.time_requested_notice"
    val TIME_REQUESTED_CUSTOMVIEW = "promotion.time_requested_customview"
    val TIME_REQUESTED_CUSTOMBOARD = "promotion.time_requested_customboard"
    val DOWNLOAD_INFO_VERSION = "promotion.download_info_version"
    val IS_COMPANION_SENDED = "promotion.is_companion_sended"
    val VIDEO_PROMOTION_PID = "promotion.video_promotion_pid"
    val VIDEO_PROMOTION_START_AT = "promotion.video_promotion_start_at"
    val NEWS_MENU_CLICKED_TIME = "promotion.menu_clicked_time"
    val TIME_REQUESTED_CUSTOM = "promotion.time_requested_custom"
    val OFFERWALL_STATE = "promotion.offerwall_state"
}
