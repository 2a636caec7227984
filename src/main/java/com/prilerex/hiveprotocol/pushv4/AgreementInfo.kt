/*
 * Requests the stored push consent from the agreementInfo URL through the PushV4 JSON base. Once
 * the base has handled the reply, it is turned into AgreementInfoResponse; response is set only by
 * toResponse.
 */
package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Gets the push consent stored on the server for this identifier.
 */
class AgreementInfo : PushV4() {

    lateinit var response: AgreementInfoResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.agreementInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementInfoResponse(coreResponse)
    }

    /**
     * The flags come from the "agreement" object as 1 (agreed) or 0, the form Tokens sends them in;
     * both stay 0 when the reply lacks them.
     */
    class AgreementInfoResponse(coreResponse: Response) : PushV4.PushV4Response(coreResponse) {
        var agreementNotice = 0
        var agreementNight = 0

        init {
            // On a failed request both flags stay 0, so the flags alone cannot tell a failure from
            // no consent; check the core response's success for that.
            if (coreResponse.isSuccess) {
                try {
                    contentJSONObject.optJSONObject(HiveKeys.KEY_agreement.value)?.let {
                        agreementNotice = it.optInt(HiveKeys.KEY_notice.value)
                        agreementNight = it.optInt(HiveKeys.KEY_night.value)
                    }
                } catch (e: Exception) {
                    // A parse error is only logged: the flags keep whatever was read before it,
                    // and reason keeps its value.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                }
            }
        }
    }
}
