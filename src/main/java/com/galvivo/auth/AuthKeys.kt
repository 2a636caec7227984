/*
 * A single internal object holds the string identifiers for the auth package, grouped by topic:
 * permission checks, agreements, download checks, sessions, device checks, migration, and guest or
 * account identities. Most values carry an "auth." prefix, and every string in the object is
 * distinct. Because the object is internal, it is visible only inside its own module.
 */
package com.galvivo.auth

/**
 * Changing a string here changes it at every use site at once, so each value must stay unique to
 * keep two names from resolving to the same identifier.
 */
internal object AuthKeys {
    val IS_CHECKED_PERMISSION             = "auth.is_checked_permission"
    val PERMISSION_VIEW_PAGE_SHOWN        = "auth.permission_view_page_shown"
    val PERMISSION_VIEW_DATA_SHOWN        = "auth.permission_view_data_shown"

    val DID                               = "auth.did"

    val AGREEMENT_LOCAL_VERSION           = "auth.agreement_local_ver"
    val AGREEMENT_LOCAL_FILE_NAME         = "auth.agreement_local_file"
    val AGREEMENT_REVIEW_URL              = "auth.agreement_review_url"
    val AGREEMENT_VERSION                 = "auth.agreement_version"
    val AGREEMENT_SCHEME_DATA             = "auth.agreement_data"
    val AGREEMENT_EX_STATE                = "auth.agreement_ex_state"
    val AGREEMENT_EX_SCHEME_DATA          = "auth.agreement_ex_data"
    val AGREEMENT_AGREED_EVER             = "auth.agreement_agreed_ever"
    val AGREEMENT_PRIVACY_STATE           = "auth.agreement_privacy_state"
    /**
     * These two values are bare words without the "auth." prefix, so they cannot clash with any
     * key string above. By name they pair with AGREEMENT_PRIVACY_STATE.
     */
    val AGREEMENT_PRIVACY_VALUE_AGREE     = "agree"
    val AGREEMENT_PRIVACY_VALUE_COMPLETED = "completed"
    val AGREEMENT_LOG_PROPERTY            = "auth.agreement_log_property"
    /**
     * Unlike the privacy values, these two value strings keep the "auth." prefix.
     */
    val AGREEMENT_LOG_VALUE_SENDING       = "auth.agreement_log_sending"
    val AGREEMENT_LOG_VALUE_COMPLETED     = "auth.agreement_log_completed"
    val AGREEMENT_COUNTRY_VERSION_WITH_VID = "auth.agreement_country_version_with_vid"

    val DOWNLOAD_CHECK_APP_VERSION        = "auth.download_check_app_ver"

    val SESSION_DATA                      = "auth.session_data"
    val SESSION_LAST_SESSION              = "auth.session_last_session"
    val SESSION_LAST_SEND_TIME            = "auth.session_last_send_time"
    val SESSION_LAST_STOP_TIME            = "auth.session_last_stop_time"
    val SESSION_LIMIT_NUM                 = "auth.session_limit_num"
    val SESSION_LIMIT_TIME                = "auth.session_limit_time"

    val DIDCHECK_MAC                      = "auth.didcheck_mac"
    val DIDCHECK_MDN                      = "auth.didcheck_mdn"
    val DIDCHECK_DEVICE_ID                = "auth.didcheck_device_id"
    val DIDCHECK_ANDROID_ID               = "auth.didcheck_android_id"
    val DIDCHECK_OS_VERSION               = "auth.didcheck_os_version"
    val DIDCHECK_IS_ROOTING               = "auth.didcheck_is_rooting"
    val DIDCHECK_ZONE                     = "auth.didcheck_zone"
    val DIDCHECK_COUNTRY                  = "auth.didcheck_country"
    val DIDCHECK_LANGUAGE                 = "auth.didcheck_language"
    val DIDCHECK_GAME_LANGUAGE            = "auth.didcheck_game_language"
    val DIDCHECK_DEVICE_MODEL             = "auth.didcheck_device_model"
    val DIDCHECK_OS_API_LEVEL             = "auth.didcheck_os_api_level"
    val DIDCHECK_EMULATOR                 = "auth.didcheck_emulator"
    val DIDCHECK_ADVERTISING_ID           = "auth.didcheck_advertising_id"
    val DIDCHECK_APP_VERSION              = "auth.didcheck_app_version"
    val DIDCHECK_DID                      = "auth.didcheck_did"

    val MIGRATION_COMPLETION              = "auth.migaration.completion"

    val GUEST_VID_TYPE                    = "auth.guest_vid_type"
    val ACCOUNT_VID_TYPE                  = "auth.account_vid_type"

    // guest + account
    const val GUEST_SESSION_KEY                         = "auth.guest_session_key"
    /**
     * These entries are const val, so the compiler inlines them into callers as compile-time
     * constants, and they can be used in annotations. The plain val entries above are instead read
     * as properties of the object at runtime, which initializes it on first access.
     */
    const val GUEST_VID                                 = "auth.guest_vid"
    const val ACCOUNT_SESSION_KEY                       = "auth.account_session_key"
    const val ACCOUNT_VID                               = "auth.account_vid"
    const val IS_AUTHORIZED                             = "auth.isAuthorized"
}
