/*
 * A deferred action that, when invoked, starts guest authentication for the stored login param's
 * guestUid, passing the caller's listener through unchanged.
 */
package com.galvivo.social

import com.galvivo.SocialHive

internal class GuestLoginRequestAction(
        private val guestLoginParam: SocialHive.GuestLoginParam,
        private val listener: SocialHive.AsyncRequestListener
) : Function0<Unit> {

    override fun invoke() {
        val param = SocialHive.GuestAuthParam(guestLoginParam.guestUid)
        SocialHiveImpl.requestGuestAuth(param, listener)
    }
}
