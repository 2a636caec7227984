package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.galvivo.base.Property

/**
 *  getAgreement 응답 이후 액션을 처리하는 핸들러.

 *  agreement_review_url 가 값이 있으면 저장한다.
 *
 */
internal class GetAgreementHandler(private val listener: AuthImpl.GetAgreementListener)
    : Function1<GetAgreement, Unit> {
    override fun invoke(it: GetAgreement) {
        // agreement_review_url 가 값이 있으면 저장한다.
        if(!it.response.agreement_review_url.isBlank()) {
            Property.INSTANCE.setValue(AuthKeys.AGREEMENT_REVIEW_URL, it.response.agreement_review_url)
            Property.INSTANCE.writeProperties()
        }
        
        // Always reports 1 with the raw response; there is no failure path here.
        listener.onFinish(1, it.response)
    }
}
