/*
 * Runs the SMS code step: it shows a code-entry screen labelled with the phone number, verifies
 * the entered code against the signature from the latest send, and reports the result together
 * with that signature. A resend requests a new SMS and, on success, replaces the stored signature
 * and restarts the screen's timer. isSubscriptionGuide decides whether the phone code and number
 * go with a resend; otherwise null is sent for both. Close and cancel report false, and callback
 * forwards at most one result.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.prilerex.hivecore.HiveContext
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A4_VerifyIdentityAuthCodeUi
import com.galvivo.ui.devicemanagement.model.OnVerifyIdentityListener

/**

A4. 본인인증하기

 */
internal class A4_VerifyIdentity(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String?,
    private val phoneNumber: String?,
    private val useApi: String,
    private var signature: String? = null,
    private val isSubscriptionGuide: Boolean = false, // A1_SubscriptionGuide 에서 사용될때 true 가 됨
    listener: ((Boolean, String?) -> Unit)?
) {
    /**
     * The label is built with string templates, so phoneCode "1" and number "5551234" give "+1
     * 5551234", and a null value appears as "null".
     */
    val a4 =
        A4_VerifyIdentityAuthCodeUi(activity, "+$phoneCode $phoneNumber")
    /**
     * This is nullable so that callback can clear it after delivering a single result.
     */
    private var listener: ((Boolean, String?) -> Unit)? = listener

    fun start() {
        a4.show(object : OnVerifyIdentityListener {
            override fun onActive(extras: Bundle?) {
                // A submitted code does not close the screen; only a successful verification
                // finishes it.
                smsVerify(extras?.getString("code"))
            }

            override fun onResend() {
                smsSend()
            }

            override fun onClose() {
                callback(false)
                a4.finish()
            }

            override fun onCancel() {
                callback(false)
                a4.finish()
            }
        })
    }

    /**
     * A failed resend keeps the previous signature and maps result codes to the same messages as
     * the first send, with unknown codes shown in brackets. No result is reported to the listener.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account,
            phoneCode = if (isSubscriptionGuide) phoneCode else null, // a1 subscription guide 에서 사용시에만 전달
            phoneNumber = if (isSubscriptionGuide) phoneNumber else null,// a1 subscription guide 에서 사용시에만 전달
            useApi,
            listener = {
                if (it.isSuccess) {
                    // The newly returned signature replaces the old one, so smsVerify checks codes
                    // against the latest SMS.
                    this@A4_VerifyIdentity.signature = it.signature

                    // 재전송 Timer 재 설정
                    a4.setTimerReset()
                } else if (it.resultCode == -1) {
                    a4.setError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                    )
                } else if (it.resultCode == 3015) {
                    a4.setError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_182)
                    )
                } else if (it.resultCode == 3014) {
                    a4.setError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_183)
                    )
                } else if (it.resultCode == 3005) {
                    a4.setError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_170)
                    )
                } else {
                    a4.setError(
                        true,
                        "${HiveContext.resourceContext.getString(R.string.hive_device_management_130)} ${
                            "[${it.resultCode}]"
                        }"
                    )
                }
            }
        )
    }

    private fun smsVerify(code: String?) {
        // A missing code or missing signature shows the same message as a wrong code, and no
        // network request is made.
        if (code == null || signature == null) {
            return a4.setError(
                true,
                HiveContext.resourceContext.getString(R.string.hive_device_management_120)
            )
        }

        // signature is a var property, so Kotlin cannot smart-cast it; the null check above is
        // what the !! relies on.
        DeviceManagementNetwork.smsVerify(account, signature!!, code) {
            if (it.isSuccess) {
                // The result is reported before the screen finishes, and the listener receives the
                // signature that was verified.
                callback(true)
                a4.finish()
            } else if (it.resultCode == -1) {
                a4.setError(
                    true,
                    HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                )
            } else {
                // Any failure other than -1 is shown with the same message used for a missing or
                // wrong code.
                a4.setError(
                    true,
                    HiveContext.resourceContext.getString(R.string.hive_device_management_120)
                )
            }
        }
    }

    /**
     * The current signature is passed along even on false, so a caller must check the Boolean
     * before using it.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result, signature)
        listener = null
    }
}
