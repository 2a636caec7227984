/*
 * Runs a multi-screen sign-up flow for a device management service. Three screens are shown in
 * turn, and each one advances only on onActive, showing the next screen before it finishes itself.
 * The last screen supplies a phone code and number, which go to an SMS send request. On success,
 * A4_VerifyIdentity checks the code and returns a signature, which is sent with
 * DeviceManagement.key and a device designator to register the device. Success shows a completion
 * screen, and a registration failure goes through error(); every close or cancel path reports
 * false through callback, which forwards at most one result.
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
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A1_SubscriptionGuideUi
import com.galvivo.ui.devicemanagement.A2_CollectionPersonalInformationUi
import com.galvivo.ui.devicemanagement.A3_VerifyIdentityUi
import com.galvivo.ui.devicemanagement.A5_2_RegistrationGuideUi
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import com.galvivo.ui.devicemanagement.model.OnPersonalInfoListener
import java.util.Date

/**

A1. 본인안심서비스 가입하기

 */
internal class A1_SubscriptionGuide(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    listener: ((Boolean) -> Unit)?
) {
    /**
     * The three screens are built together with the class, each bound to the activity, and start
     * shows them in the order a1, a2, a3.
     */
    val a1 = A1_SubscriptionGuideUi(activity)
    val a2 = A2_CollectionPersonalInformationUi(activity)
    val a3 = A3_VerifyIdentityUi(activity)

    /**
     * These are set only when the identity screen reports onActive, and the code has its leading
     * "+" removed, so "+1" is stored as "1".
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null
    /**
     * This is nullable so that callback can drop it after the first result; if the constructor is
     * given null, no result is ever reported.
     */
    private var listener: ((Boolean) -> Unit)? = listener

    /**
     * Close and cancel on any screen report false and finish only that screen; the screens already
     * finished are not reopened.
     */
    fun start() {
        a1.show(object : OnBaseButtonListener {
            override fun onActive(extras: Bundle?) {
                a2.show(object : OnPersonalInfoListener {
                    override fun onActive(extras: Bundle?) {

                        a3.show(object : OnBaseButtonListener {
                            override fun onActive(extras: Bundle?) {
                                // If extras is missing, both values become null, and they are
                                // passed on to the send request unchanged.
                                inputPhoneCode =
                                    extras?.getString("phoneCode")?.removePrefix("+")
                                inputPhoneNumber =
                                    extras?.getString("phoneNumber")
                                smsSend()
                            }

                            override fun onClose() {
                                callback(false)
                                a3.finish()
                            }

                            override fun onCancel() {
                                callback(false)
                                a3.finish()
                            }
                        })

                        // The personal-information screen is finished only after the identity
                        // screen has been shown.
                        a2.finish()
                    }

                    override fun onClose() {
                        callback(false)
                        a2.finish()
                    }

                    override fun onCancel() {
                        callback(false)
                        a2.finish()
                    }

                    // onMore opens the terms page and neither advances the flow nor finishes the
                    // screen, so the user returns to the same step.
                    override fun onMore() {
                        // A blank company name falls back to a fixed name that already has its
                        // space encoded as %20, because it is placed directly into the URL path.
                        val companyName =
                            Configuration.company.takeIf { it.isNotBlank() } ?: "Example%20Company"
                        val url =
                            "${UrlManager.Terms.deviceManagement}/${companyName}"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivityCatching(intent)
                    }
                })

                a1.finish()
            }

            override fun onClose() {
                callback(false)
                a1.finish()
            }

            override fun onCancel() {
                callback(false)
                a1.finish()
            }
        })
    }

    /**
     * The same API name "device/set-user" is given to both the send request and A4_VerifyIdentity,
     * so resends made from the code screen target the same operation. On success the code screen
     * starts and a3 finishes. On failure a3 stays open with a message and nothing is reported to
     * the listener.
     */
    private fun smsSend() {
        // The number is read once, so a later send cannot change the number this code is for.
        val inputPhoneCode = inputPhoneCode
        val inputPhoneNumber = inputPhoneNumber
        DeviceManagementNetwork.smsSend(
            account,
            inputPhoneCode,
            inputPhoneNumber,
            "device/set-user"
        ) { sendResponse ->
            if (sendResponse.isSuccess) {
                // 인증번호 확인 화면
                A4_VerifyIdentity(
                    activity,
                    account,
                    inputPhoneCode,
                    inputPhoneNumber,
                    "device/set-user",
                    signature = sendResponse.signature,
                    isSubscriptionGuide = true
                ) { result, signature ->
                    if (result && signature != null) {
                        // The device model is used when present; otherwise the designator is
                        // "Android " followed by the OS version. This one value is both sent to
                        // the server and shown in the completion message.
                        val designator = Android.deviceModel ?: "Android ${Android.OSVersion}"

                        // 디바이스 관리 가입요청
                        DeviceManagementNetwork.deviceSetUser(
                            account,
                            inputPhoneCode,
                            inputPhoneNumber,
                            signature,
                            DeviceManagement.key,
                            designator
                        ) { deviceSetUserResponse ->
                            if (deviceSetUserResponse.isSuccess) {
                                // A blank seq from the server is stored as null rather than as an
                                // empty string.
                                DeviceManagement.mySeq = deviceSetUserResponse.seq.takeIf { it.isNotBlank() }


                                // The current time is formatted with the date format from
                                // DeviceManagement for the resource context, and this text is
                                // inserted into the first completion message.
                                val locale = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext)
                                val currentDate = locale.format(Date())

                                val message1 =
                                    SpannableStringBuilder().apply {
                                        val message =
                                            HiveContext.resourceContext.getString(
                                                R.string.hive_device_management_153_1,
                                                currentDate
                                            )
                                        append(message)
                                        // The bold span runs from 0 to the message length minus
                                        // the date length, which relies on the string resource
                                        // placing the date at the end. For example, a 30-character
                                        // message with a 10-character date bolds characters 0 to
                                        // 19.
                                        setSpan(
                                            StyleSpan(Typeface.BOLD),
                                            0,
                                            message.length - currentDate.length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                val message2 =
                                    SpannableStringBuilder().apply {
                                        val message =
                                            HiveContext.resourceContext.getString(
                                                R.string.hive_device_management_154_1,
                                                designator
                                            )
                                        append(message)
                                        // This uses the same rule as the first message: the text
                                        // before a trailing designator is bolded. A designator
                                        // such as "Android 14" (10 characters) in a 40-character
                                        // message bolds characters 0 to 29.
                                        setSpan(
                                            StyleSpan(Typeface.BOLD),
                                            0,
                                            message.length - designator.length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }

                                // 디바이스 관리 가입완료 화면 표시
                                val registrationGuideUi = A5_2_RegistrationGuideUi(activity, message1, message2)
                                // All three buttons report true, because registration has already
                                // succeeded by the time this screen appears.
                                registrationGuideUi.show(object : OnBaseButtonListener {
                                    override fun onActive(extras: Bundle?) {
                                        callback(true)
                                        registrationGuideUi.finish()
                                    }

                                    override fun onClose() {
                                        callback(true)
                                        registrationGuideUi.finish()
                                    }

                                    override fun onCancel() {
                                        callback(true)
                                        registrationGuideUi.finish()
                                    }
                                })
                            } else {
                                // The server result code is shown as text on the error screen. The
                                // lambda ignores the Boolean it receives, so every button on that
                                // screen ends the flow with false.
                                error(deviceSetUserResponse.resultCode.toString()) {
                                    callback(false)
                                }
                            }
                        }
                    } else {
                        // This branch is reached when the code step ends without success or
                        // without a signature, for example when that screen is closed or
                        // cancelled.
                        callback(false)
                    }
                }.start()

                // 본인인증 입력화면은 종료 처리
                a3.finish()
            } else {
                // Each known result code selects its own message. Any other code shows a generic
                // message followed by the code in brackets, so 4001 gives "<message> [4001]". The
                // identity screen stays open so the number can be entered again.
                when (sendResponse.resultCode) {
                    -1 -> a3.setError(
                        true, HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                    )
                    3005 -> a3.setError(
                        true, HiveContext.resourceContext.getString(R.string.hive_device_management_170)
                    )
                    3014 -> a3.setError(
                        true, HiveContext.resourceContext.getString(R.string.hive_device_management_183)
                    )
                    3015 -> a3.setError(
                        true, HiveContext.resourceContext.getString(R.string.hive_device_management_182)
                    )
                    else -> a3.setError(
                        true,
                        "${HiveContext.resourceContext.getString(R.string.hive_device_management_130)} ${
                        "[${sendResponse.resultCode}]"
                        }"
                    )
                }
            }
        }
    }

    /**
     * Close reports false, while onActive and cancel report true. The customer-support button
     * opens the support page and leaves the error screen open.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        val errorUi = A6_ErrorGuideUi(activity, errorCode)
        errorUi.show(object : OnErrorGuideListener {
            override fun onClose() {
                listener.invoke(false)
                errorUi.finish()
            }

            override fun onActive(extras: Bundle?) {
                listener.invoke(true)
                errorUi.finish()
            }

            override fun onCancel() {
                listener.invoke(true)
                errorUi.finish()
            }

            override fun onContactCustomerSupport() {
                val url = UrlManager.WithHive.customerAsk
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }
        })
    }

    /**
     * The listener is invoked and then cleared, so any later call, for example from another
     * screen's close path, has no effect.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }
}
