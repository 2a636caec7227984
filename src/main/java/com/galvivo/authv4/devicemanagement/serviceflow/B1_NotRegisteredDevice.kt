/*
 * Handles registration from a device that is not yet registered. After the user confirms a guide,
 * a verification code is requested for "device/add". The returned signature starts
 * A4_VerifyIdentity. Once identity is verified, the device is added with the signature from that
 * step, and a registration guide is shown. Result code 3005 leads to a limit guide, other failure
 * codes to an error guide, and a failed verification to a plain false. The caller hears the
 * outcome once, through callback.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.devicemanagement.A5_2_RegistrationGuideUi
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.B1_NotRegisteredGuideUi
import com.galvivo.ui.devicemanagement.B3_VerificationCodeLimitErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import java.util.Date

/**
 * Device Management Service flow
 *
 * (B-1) 미등록 단말기에서 기기등록을 시도하는 경우
 *
 */

internal class B1_NotRegisteredDevice(
    val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private var listener: ((result: Boolean) -> Unit)?
) {

    /**
     * Created with the flow object; start shows it, and smsSend closes it once the SMS request has
     * answered.
     */
    val b1 = B1_NotRegisteredGuideUi(activity)

    /**
     * Reports the outcome at most once, because the listener is cleared after the first call and
     * later calls from other buttons are ignored.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    /**
     * Shows the error guide for errorCode: cancel and confirm pass true, and close passes false.
     * Customer support opens the support page in a new task and leaves the guide open without
     * calling listener.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        val errorUi = A6_ErrorGuideUi(activity, errorCode)
        errorUi.show(object : OnErrorGuideListener {
            override fun onCancel() {
                listener.invoke(true)
                errorUi.finish()
            }

            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                activity.startActivityCatching(intent)
            }

            override fun onActive(summit: Bundle?) {
                listener.invoke(true)
                errorUi.finish()
            }

            override fun onClose() {
                listener.invoke(false)
                errorUi.finish()
            }
        })
    }

    /**
     * Requests a verification code for the device/add action. The signature in a successful
     * response is what the identity step starts with.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account,
            null,
            null,
            "device/add"
        ) { smsSendResponse ->
            if (smsSendResponse.isSuccess) {
                // Verification runs as its own flow. Only a true result together with a non-null
                // signature leads on to deviceAdd, and that call uses the signature from this step
                // rather than the one from the SMS response.
                A4_VerifyIdentity(
                    activity,
                    account,
                    phoneCode,
                    phoneNumber,
                    useApi = "device/add",
                    signature = smsSendResponse.signature,
                    isSubscriptionGuide = false
                ) { result, signature ->
                    if (result && signature != null) {
                        // No name is asked for in this flow. The model is used, or "Android " plus
                        // the OS version when the model is unknown, so the name is never empty.
                        val deviceName = Android.deviceModel ?: "Android " + Android.OSVersion
                        DeviceManagementNetwork.deviceAdd(
                            account,
                            signature,
                            DeviceManagement.key,
                            deviceName
                        ) { deviceAddResponse ->
                            if (deviceAddResponse.isSuccess) {
                                // A blank seq from the server becomes null rather than an empty
                                // string.
                                DeviceManagement.mySeq = deviceAddResponse.seq.ifBlank { null }

                                val datetime =
                                    DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext)
                                        .format(Date())

                                val registrationGuideUiDatetime =
                                    SpannableStringBuilder().apply {
                                        val str =
                                            HiveContext.resourceContext.getString(
                                                com.galvivo.ui.R.string.hive_device_management_153_1,
                                                datetime
                                            )
                                        append(str)
                                        val styleSpan = StyleSpan(Typeface.BOLD)
                                        // Bolds the label before the value: a 30-character str
                                        // holding a 10-character datetime gets a span from 0 to
                                        // 20, leaving the last 10 characters plain when the
                                        // resource puts the value at the end.
                                        setSpan(
                                            styleSpan,
                                            0,
                                            str.length - datetime.length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }

                                val registrationGuideUiDeviceName = SpannableStringBuilder().apply {
                                    val str =
                                        HiveContext.resourceContext.getString(
                                            com.galvivo.ui.R.string.hive_device_management_154_1,
                                            deviceName
                                        )
                                    append(str)
                                    val styleSpan = StyleSpan(Typeface.BOLD)
                                    // Same split as the datetime line, measured by the length of
                                    // deviceName.
                                    setSpan(
                                        styleSpan,
                                        0,
                                        str.length - deviceName.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }

                                val registrationGuideUi =
                                    A5_2_RegistrationGuideUi(
                                        activity,
                                        registrationGuideUiDatetime,
                                        registrationGuideUiDeviceName
                                    )

                                // All three buttons report true, because the device is already
                                // added when this guide is shown.
                                registrationGuideUi.show(object : OnBaseButtonListener {
                                    override fun onCancel() {
                                        callback(true)
                                        registrationGuideUi.finish()
                                    }

                                    override fun onActive(summit: Bundle?) {
                                        callback(true)
                                        registrationGuideUi.finish()
                                    }

                                    override fun onClose() {
                                        callback(true)
                                        registrationGuideUi.finish()
                                    }
                                })
                            } else {
                                // The guide's boolean is ignored, so any dismissal after a failed
                                // add reports false.
                                error(deviceAddResponse.resultCode.toString()) {
                                    callback(false)
                                }
                            }
                        }
                    } else {
                        // Verification failed or returned no signature; false is reported with no
                        // error guide.
                        callback(false)

                    }
                }.start()

                // Closed right after the verification flow starts, not when it finishes. The
                // listener stays with this object and is reached later through A4's callback.
                b1.finish()
            } else {
                // too many verification code requests
                if (smsSendResponse.resultCode == 3005) {
                    // Result code 3005 gets its own guide, and every button on it reports false.
                    val verificationLimitErrorGuideUi =
                        B3_VerificationCodeLimitErrorGuideUi(activity)
                    verificationLimitErrorGuideUi.show(object : OnBaseButtonListener {
                        override fun onCancel() {
                            callback(false)
                            verificationLimitErrorGuideUi.finish()
                        }

                        override fun onActive(summit: Bundle?) {
                            callback(false)
                            verificationLimitErrorGuideUi.finish()
                        }

                        override fun onClose() {
                            callback(false)
                            verificationLimitErrorGuideUi.finish()
                        }
                    })
                } else {
                    // Any other failure code goes to the generic error guide, and any dismissal of
                    // it reports false.
                    error(smsSendResponse.resultCode.toString()) {
                        callback(false)
                    }
                }

                // Runs after the failure guide has been shown, so that guide appears before b1 is
                // removed.
                b1.finish()
            }
        }
    }

    fun start() {
        b1.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback(false)
                b1.finish()
            }

            // b1 stays open while the SMS request is pending, and smsSend closes it when the
            // response arrives.
            override fun onActive(summit: Bundle?) {
                smsSend()
            }

            override fun onClose() {
                callback(false)
                b1.finish()
            }
        })
    }
}
