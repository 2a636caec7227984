/*
 * Drives the step that checks an SMS code before a phone-number change. start shows the Ui. A
 * resend requests a code with no phone number given and stores the returned signature. Submitting
 * a code verifies it against that signature. On success, the phone code, number and signature go
 * to C12_ChangeMobilePhoneNo3, whose result is passed on through this class's callback, and this
 * Ui is finished. Close reports null and cancel reports false, and every outcome goes through
 * callback, which fires the listener at most once.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.C11_ChangeMobilePhoneNo2Ui
import com.galvivo.ui.devicemanagement.model.OnChangeMobilePhoneNo2Listener

internal class C11_ChangeMobilePhoneNo2(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private var signature: String? = null,
    private var listener: ((Boolean?) -> Unit)?
) {
    /**
     * The number is shown as "+", the code, a space and the number, so code "1" and number
     * "5550100" give "+1 5550100".
     */
    val c11 = C11_ChangeMobilePhoneNo2Ui(activity, "+$phoneCode $phoneNumber")

    /**
     * On success, the new signature replaces any earlier one, including one passed to the
     * constructor, and the Ui timer is reset.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account,
            null,
            null,
            "device/modify-user"
        ) { response ->
            if (response.isSuccess) {
                signature = response.signature
                c11.setTimerReset()
            } else {
                // Each listed result code maps to its own message. Any other code shows a generic
                // message with the code appended in brackets, such as " [42]" for code 42.
                when (response.resultCode) {
                    3014 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_183))
                    }
                    3015 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_182))
                    }
                    3005 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_170))
                    }
                    -1 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                    }
                    else -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // Copied to a local so the null check still holds inside the async callback, even if a
        // resend replaces signature in the meantime.
        val signatureLet = signature
        if (code != null && signatureLet != null) {
            DeviceManagementNetwork.smsVerify(
                account,
                signatureLet,
                code
            ) { response ->
                if (response.isSuccess) {
                    // The next step receives the exact signature this code was verified with, not
                    // whatever signature holds when the response arrives.
                    C12_ChangeMobilePhoneNo3(
                        activity,
                        account,
                        phoneCode,
                        phoneNumber,
                        signatureLet
                    ) { b ->
                        callback(b)
                    }.start()
                    c11.finish()
                } else {
                    when (response.resultCode) {
                        -1 -> {
                            c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                        }
                        else -> {
                            c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
                        }
                    }
                }
            }
        } else {
            // When there is no submitted code, or no signature yet (no successful send and none
            // passed in), nothing is sent and the message for a failed check is shown.
            c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
        }
    }

    /**
     * Because the listener is cleared after the first call, a later close or cancel cannot report
     * a second result.
     */
    fun callback(b: Boolean?) {
        listener?.invoke(b)
        listener = null
    }

    fun start() {
        c11.show(object : OnChangeMobilePhoneNo2Listener {
            override fun onActive(summit: Bundle?) {
                smsVerify(summit?.getString("code"))
            }

            // Opens a fixed support address with ACTION_VIEW. NEW_TASK is set on the intent, and
            // startActivityCatching performs the launch.
            override fun onContactCustomerSupport() {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://customer-m.example/ask")
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also {
                    activity.startActivityCatching(it)
                }
            }

            override fun onResend() {
                smsSend()
            }

            // Close reports null and cancel reports false, so the caller can tell both apart from
            // the true that the next step reports on success.
            override fun onClose() {
                callback(null)
                c11.finish()
            }

            override fun onCancel() {
                callback(false)
                c11.finish()
            }
        })
    }
}
