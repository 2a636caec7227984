/*
 * Persists an "already sent" flag for the install referrer, but only when the server response
 * succeeded; a failure writes nothing.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.Referrer
import com.galvivo.base.Property

/**
 * Marks the install referrer as sent once the server took it, so initialize sends it only once.
 */
internal object InitializeReferrerCallback : (Referrer) -> Unit {
    override fun invoke(referrer: Referrer) {
        if (referrer.response.isSuccess) {
            Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
            Property.INSTANCE.writeProperties()
        }
    }
}
