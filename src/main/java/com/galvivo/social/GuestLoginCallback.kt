/*
 * Completes a guest login by storing the returned PEPPERMINT_GUEST value. When AuthImpl has a
 * current uid, it also saves that uid, moves the value into the current session and removes it
 * from the response JSON. It then reports the login through AuthImpl.onC2SModuleLogin and either
 * shows a Repayment screen or completes the listener. Exceptions thrown in the success path are
 * printed and are not passed to the listener.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestLogin
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.repayment.Repayment

internal class GuestLoginCallback(private val listener: SocialHive.AsyncRequestListener?, private val guestLoginParam: SocialHive.GuestLoginParam?) : (ResultAPI, GuestLogin?) -> Unit {
    override fun invoke(result: ResultAPI, instance: GuestLogin?) {

        if (result.isSuccess) {
            try {
                Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, instance?.response?.jsonResponseData?.optString(SocialKeys.PEPPERMINT_GUEST))

                // The uid and session are only stored when a current uid is set. With a null or empty uid,
                // the listener gets the original result directly.
                if (AuthImpl.getPeppermintCurrentUid()?.isNotEmpty() == true) {
                    Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST_UID, AuthImpl.getPeppermintCurrentUid())
                    // has() leaves the session unchanged when the reply lacks the key, and
                    // removing the key afterwards means the JSON handed to the listener no longer
                    // carries it.
                    if (instance?.response?.jsonResponseData?.has(SocialKeys.PEPPERMINT_GUEST) == true) {
                        AuthImpl.setPeppermintCurrentSession(instance?.response?.jsonResponseData?.optString(SocialKeys.PEPPERMINT_GUEST) ?: "")
                        instance?.response?.jsonResponseData?.remove(SocialKeys.PEPPERMINT_GUEST)
                    }

                    // Because of the short-circuit, onC2SModuleLogin runs on every pass through
                    // here, and the RefundUser code is checked only when it returns true.
                    if (AuthImpl.onC2SModuleLogin(
                                    AuthImpl.getPeppermintCurrentUid(),
                                    Property.INSTANCE.getValue(AuthKeys.DID),
                                    AuthImpl.getPeppermintCurrentSession())
                            && result.code == ResultAPI.Code.RefundUser) {
                        // The listener and login param go to GuestLoginRequestAction instead of
                        // onComplete being called here.
                        Repayment(HiveActivity.getRecentActivity()).show(GuestLoginRequestAction(guestLoginParam!!, listener!!))
                    } else {
                        listener!!.onComplete(result, instance?.response?.jsonResponseData)
                    }
                } else {
                    listener!!.onComplete(result, instance?.response?.jsonResponseData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The failed result's code and message are replaced, and no data is passed.
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""), null)
        }
    }
}
