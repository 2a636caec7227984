/*
 * Collects the string keys of the authv4 package in one object. Each entry pairs a private
 * constant, a dotted name beginning with "authv4.", with a public read-only property whose getter
 * returns that constant, so a key's text lives in one place. The public properties are not const,
 * so they cannot be used where Kotlin needs a compile-time constant, such as annotation arguments.
 */
package com.galvivo.authv4

/**
 * Every string here is distinct. Giving two properties the same text would make them
 * indistinguishable to any code that uses them as keys.
 */
object AuthV4Keys {
    private const val DID_KEY: String = "authv4.did"

    val DID: String
        get() = DID_KEY

    private const val AGREEMENT_REVIEW_URL_KEY: String = "authv4.agreement_review_url"

    val AGREEMENT_REVIEW_URL: String
        get() = AGREEMENT_REVIEW_URL_KEY

    private const val AGREEMENT_VERSION_TERMS_KEY: String = "authv4.agreement_version_terms"

    val AGREEMENT_VERSION_TERMS: String
        get() = AGREEMENT_VERSION_TERMS_KEY

    private const val AGREEMENT_AGREED_DATA_KEY: String = "authv4.agreement_agreed_data"

    val AGREEMENT_AGREED_DATA: String
        get() = AGREEMENT_AGREED_DATA_KEY

    private const val AGREEMENT_AGREED_EVER_KEY: String = "authv4.agreement_agreed_ever"

    val AGREEMENT_AGREED_EVER: String
        get() = AGREEMENT_AGREED_EVER_KEY

    private const val AGREEMENT_IS_SENT_KEY: String = "authv4.agreement_is_sent"

    val AGREEMENT_IS_SENT: String
        get() = AGREEMENT_IS_SENT_KEY

    private const val AGREEMENT_IS_SENT_BEFORE_LOGIN_KEY: String = "authv4.agreement_is_sent_before_login"

    val AGREEMENT_IS_SENT_BEFORE_LOGIN: String
        get() = AGREEMENT_IS_SENT_BEFORE_LOGIN_KEY

    private const val AGREEMENT_SENT_PLAYER_LIST_KEY: String = "authv4.agreement_sent_player_list"

    val AGREEMENT_SENT_PLAYER_LIST: String
        get() = AGREEMENT_SENT_PLAYER_LIST_KEY

    /**
     * The stored text shortens VERSION to "ver", so searching data for the property name will not
     * find it. Changing the string instead of the property makes anything written under the old
     * text unreachable through this key.
     */
    private const val AGREEMENT_LOCAL_VERSION_KEY: String = "authv4.agreement_local_ver"

    val AGREEMENT_LOCAL_VERSION: String
        get() = AGREEMENT_LOCAL_VERSION_KEY

    /**
     * The string ends in "local_file", not "local_file_name".
     */
    private const val AGREEMENT_LOCAL_FILE_NAME_KEY: String = "authv4.agreement_local_file"

    val AGREEMENT_LOCAL_FILE_NAME: String
        get() = AGREEMENT_LOCAL_FILE_NAME_KEY

    /**
     * The string again ends in "app_ver" while the property says APP_VERSION.
     */
    private const val PREPARE_DOWNLOAD_CHECK_APP_VERSION_KEY: String = "authv4.prepare_download_check_app_ver"

    val PREPARE_DOWNLOAD_CHECK_APP_VERSION: String
        get() = PREPARE_DOWNLOAD_CHECK_APP_VERSION_KEY

    private const val DOWNLOAD_CHECK_APP_VERSION_KEY: String = "authv4.download_check_app_ver"

    val DOWNLOAD_CHECK_APP_VERSION: String
        get() = DOWNLOAD_CHECK_APP_VERSION_KEY

    /**
     * Keys from here through DEVICECHECK_APP_VERSION share the "authv4.devicecheck_" prefix, with
     * one device attribute per suffix.
     */
    private const val DEVICECHECK_COUNTRY_KEY: String = "authv4.devicecheck_country"

    val DEVICECHECK_COUNTRY: String
        get() = DEVICECHECK_COUNTRY_KEY

    private const val DEVICECHECK_LANGUAGE_KEY: String = "authv4.devicecheck_language"

    val DEVICECHECK_LANGUAGE: String
        get() = DEVICECHECK_LANGUAGE_KEY

    private const val DEVICECHECK_GAME_LANGUAGE_KEY: String = "authv4.devicecheck_game_language"

    val DEVICECHECK_GAME_LANGUAGE: String
        get() = DEVICECHECK_GAME_LANGUAGE_KEY

    private const val DEVICECHECK_DEVICE_MODEL_KEY: String = "authv4.devicecheck_device_model"

    val DEVICECHECK_DEVICE_MODEL: String
        get() = DEVICECHECK_DEVICE_MODEL_KEY

    private const val DEVICECHECK_OS_VERSION_KEY: String = "authv4.devicecheck_os_version"

    val DEVICECHECK_OS_VERSION: String
        get() = DEVICECHECK_OS_VERSION_KEY

    private const val DEVICECHECK_OS_API_LEVEL_KEY: String = "authv4.devicecheck_os_api_level"

    val DEVICECHECK_OS_API_LEVEL: String
        get() = DEVICECHECK_OS_API_LEVEL_KEY

    private const val DEVICECHECK_IS_ROOTING_KEY: String = "authv4.devicecheck_is_rooting"

    val DEVICECHECK_IS_ROOTING: String
        get() = DEVICECHECK_IS_ROOTING_KEY

    private const val DEVICECHECK_ADVERTISING_ID_KEY: String = "authv4.devicecheck_advertising_id"

    val DEVICECHECK_ADVERTISING_ID: String
        get() = DEVICECHECK_ADVERTISING_ID_KEY

    private const val DEVICECHECK_MAC_KEY: String = "authv4.devicecheck_mac"

    val DEVICECHECK_MAC: String
        get() = DEVICECHECK_MAC_KEY

    private const val DEVICECHECK_DEVICE_ID_KEY: String = "authv4.devicecheck_device_id"

    val DEVICECHECK_DEVICE_ID: String
        get() = DEVICECHECK_DEVICE_ID_KEY

    private const val DEVICECHECK_ANDROID_ID_KEY: String = "authv4.devicecheck_android_id"

    val DEVICECHECK_ANDROID_ID: String
        get() = DEVICECHECK_ANDROID_ID_KEY

    private const val DEVICECHECK_MDN_KEY: String = "authv4.devicecheck_mdn"

    val DEVICECHECK_MDN: String
        get() = DEVICECHECK_MDN_KEY

    private const val DEVICECHECK_EMULATOR_KEY: String = "authv4.devicecheck_emulator"

    val DEVICECHECK_EMULATOR: String
        get() = DEVICECHECK_EMULATOR_KEY

    private const val DEVICECHECK_ZONE_KEY: String = "authv4.devicecheck_zone"

    val DEVICECHECK_ZONE: String
        get() = DEVICECHECK_ZONE_KEY

    /**
     * This is distinct from DID above: "authv4.devicecheck_did" versus "authv4.did", so the two
     * never share an entry.
     */
    private const val DEVICECHECK_DID_KEY: String = "authv4.devicecheck_did"

    val DEVICECHECK_DID: String
        get() = DEVICECHECK_DID_KEY

    private const val DEVICECHECK_APP_VERSION_KEY: String = "authv4.devicecheck_app_version"

    val DEVICECHECK_APP_VERSION: String
        get() = DEVICECHECK_APP_VERSION_KEY
    /**
     * The string ends in "player_info_json" rather than the property's SERIALIZE, so the two names
     * must be kept in step by hand when either is renamed.
     */
    private const val PLAYER_INFO_SERIALIZE_KEY: String = "authv4.player_info_json"

    val PLAYER_INFO_SERIALIZE: String
        get() = PLAYER_INFO_SERIALIZE_KEY

    /**
     * From here through HIVE_PROFILE_IMG, each string is the property name in lower case after the
     * "authv4." prefix.
     */
    private const val HIVE_UID_KEY: String = "authv4.hive_uid"

    val HIVE_UID: String
        get() = HIVE_UID_KEY

    private const val HIVE_SESSION_KEY: String = "authv4.hive_session"

    val HIVE_SESSION: String
        get() = HIVE_SESSION_KEY

    private const val HIVE_MEMBER_SESSION_KEY: String = "authv4.hive_member_session"

    val HIVE_MEMBER_SESSION: String
        get() = HIVE_MEMBER_SESSION_KEY

    private const val HIVE_PROFILE_NAME_KEY: String = "authv4.hive_profile_name"

    val HIVE_PROFILE_NAME: String
        get() = HIVE_PROFILE_NAME_KEY

    private const val HIVE_PROFILE_IMG_KEY: String = "authv4.hive_profile_img"

    val HIVE_PROFILE_IMG: String
        get() = HIVE_PROFILE_IMG_KEY

    /**
     * Both the property and the string spell IMPLIFIED. Changing the spelling in only one of them
     * would make it a different key.
     */
    private const val IMPLIFIED_SIGNED_IN_EVER_KEY: String = "authv4.implified_signed_in_ever"

    val IMPLIFIED_SIGNED_IN_EVER: String
        get() = IMPLIFIED_SIGNED_IN_EVER_KEY

    /**
     * The three DEVICE_MGT keys share the "authv4.device_mgt_" prefix.
     */
    private const val DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE_KEY: String = "authv4.device_mgt_subscription_guide_done"

    val DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE: String
        get() = DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE_KEY

    private const val DEVICE_MGT_APP_VERSION_KEY: String = "authv4.device_mgt_app_version"

    val DEVICE_MGT_APP_VERSION: String
        get() = DEVICE_MGT_APP_VERSION_KEY

    private const val DEVICE_MGT_FLAG_KEY: String = "authv4.device_mgt_flag"

    val DEVICE_MGT_FLAG: String
        get() = DEVICE_MGT_FLAG_KEY
}
