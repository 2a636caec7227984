/*
 * Defines string key names, each prefixed "push.", for push registration ids, consent and enable
 * flags, saved delay times, badge count and sound or vibration settings; nothing here reads or
 * writes their values.
 */
package com.galvivo.push

/**
 * Each key is a plain val rather than const val, so none can be used where Kotlin needs a
 * compile-time constant, such as annotation arguments.
 */
object PushKeys {
    val RECEIVED_PUSH = "push.received_push"

    val REGID_FCM = "push.regid_fcm"
    val REGID_AMAZON = "push.regid_amazon"
    val REGID_FACEBOOK = "push.regid_facebook"

    val IS_AGREE_NOTICE = "push.is_agree_notice"
    val IS_AGREE_NIGHT = "push.is_agree_night"
    val IS_LOCAL_ENABLED_ON_RUNNING = "push.is_local_push_enabled_on_running"
    val IS_REMOTE_ENABLED_ON_RUNNING = "push.is_remote_push_enabled_on_running"

    val SAVED_DELAY_ELAPSED_TIME = "push.saved_delay_elapsed_time"
    val SAVED_DELAY_CURRENT_TIME = "push.saved_delay_current_time"

    val BADGE_COUNT = "push.badge_count"
    val FCM_REGISTRATION_DATE = "push.fcm_registration_date"

    val USE_PUSH = "push.use_push"
    val USE_SOUND = "push.use_sound"
    val USE_VIB = "push.use_vib"
}
