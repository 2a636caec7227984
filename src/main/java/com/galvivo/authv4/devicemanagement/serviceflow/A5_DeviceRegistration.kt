/*
 * Runs the register-this-device step once start is called. A name dialog is shown first. On
 * confirm, DeviceManagementNetwork.deviceAdd is called with the account, the signature and
 * DeviceManagement.key. On success the server seq is stored and a registration guide shows the
 * time and device name. On failure an error guide is shown. Every path ends by reporting a boolean
 * through callback, which passes it on to the caller at most once.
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
import com.galvivo.ui.devicemanagement.A5_1_DeviceRegistrationUi
import com.galvivo.ui.devicemanagement.A5_2_RegistrationGuideUi
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import java.util.Date

/**
 * Device Management Service flow
 *
 * (A5) 기기를 등록해요
 *
 */

internal class A5_DeviceRegistration(
    val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val signature: String,
    private var listener: ((result: Boolean) -> Unit)?
) {

    /**
     * Built when the flow object is constructed and seeded with the device model, or an empty
     * string when the model is unknown.
     */
    val a5_1 = A5_1_DeviceRegistrationUi(activity, Android.deviceModel ?: "")

    /**
     * Reports the outcome at most once, because the listener is cleared after its first call and
     * later calls from other buttons do nothing.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    /**
     * Shows the error guide for errorCode and maps its buttons to a boolean: cancel and confirm
     * pass true, and close passes false. The customer support button opens the support page in a
     * new task without closing the guide or calling listener.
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

    fun start() {
        a5_1.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback(false)
                a5_1.finish()
            }

            override fun onActive(summit: Bundle?) {
                // A name typed in the dialog wins; with a null bundle or no deviceName key the
                // model is used, then an empty string.
                val deviceName = summit?.getString("deviceName") ?: Android.deviceModel ?: ""
                DeviceManagementNetwork.deviceAdd(
                    account,
                    signature,
                    DeviceManagement.key,
                    deviceName
                ) { deviceAddResponse ->
                    if (deviceAddResponse.isSuccess) {
                        // A blank seq from the server is stored as null rather than as an empty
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
                                // Bolds only the leading label: for a 30-character str holding a
                                // 10-character datetime the span covers 0 to 20 and leaves the
                                // last 10 characters plain, which matches the value when the
                                // resource puts it at the end.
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

                        // Every button here reports true, since the device is already registered
                        // by the time this guide appears.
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
                        // The error guide's own boolean is ignored, so any dismissal after a
                        // failed registration reports false.
                        error(deviceAddResponse.resultCode.toString()) {
                            callback(false)
                        }
                    }

                    // Runs after the server answers in both branches, so the name dialog stays on
                    // screen while the request is pending.
                    a5_1.finish()
                }
            }

            override fun onClose() {
                callback(false)
                a5_1.finish()
            }
        })
    }
}
