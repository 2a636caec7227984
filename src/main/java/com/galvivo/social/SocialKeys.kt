/*
 * Groups shared string constants: dotted social session and PGS retry names, plus shorter provider
 * and device identifiers, all plain vals rather than const.
 */
package com.galvivo.social

object SocialKeys {
    val UID = "social.uid"
    val UID_SESSION_TOKEN = "social.session_token"

    val ENABLE_PGS = "social.pgs.enable"
    val RETRY_PGS = "social.pgs.retry_count"
    val MAX_RETRY_PGS = "social.pgs.max_retry"

    val PEPPERMINT = "peppermint"
    val PEPPERMINT_GUEST = "peppermint_guest"
    val DID = "did"
    val PEPPERMINT_GUEST_UID = "guest_uid"
    val PGS_PLAYERID = "pgs.playerid"
    val PGS_ACCESS_TOKEN = "pgs.access.token"
}
