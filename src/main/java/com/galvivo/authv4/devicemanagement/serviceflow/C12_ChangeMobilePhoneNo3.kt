/*
 * Drives the step where the user enters a new phone number, receives an SMS code on it and
 * confirms the change. onSend stores the entered code, without a leading "+", and the number, then
 * requests an SMS. A successful send records the signature together with the number it was sent
 * to. onActive verifies the typed code against that signature. If it passes, deviceModifyUser is
 * called with the signed number and the previous step's signature. Success shows a completion Ui
 * that reports true, while close reports null and cancel false, each through callback at most
 * once.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.C12_ChangeMobilePhoneNo3Ui
import com.galvivo.ui.devicemanagement.C14_ChangeMobilePhoneNoCompleteUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnChangeMobilePhoneNo3Listener

internal class C12_ChangeMobilePhoneNo3(
    internal val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    phoneCode: String,
    phoneNumber: String,
    private val c11Signature: String,
    private var listener: ((Boolean?) -> Unit)?
) {
    /**
     * Built from the previous step's number, not from the new number the user types here.
     */
    val c12 = C12_ChangeMobilePhoneNo3Ui(activity, "+$phoneCode $phoneNumber")

    /**
     * These hold the latest values from onSend and are read only when smsSend starts.
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null

    /**
     * Set only by a successful send. While it is null, smsVerify refuses to contact the server.
     */
    private var signature: String? = null

    /**
     * The number that the current signature was sent to.
     */
    private var signedPhoneCode: String? = null
    private var signedPhoneNumber: String? = null

    private fun smsSend() {
        // The input is snapshotted before the request, so the signed number is the one actually
        // sent, even if onSend changes the fields before the response arrives.
        val sendPhoneCode = inputPhoneCode
        val sendPhoneNumber = inputPhoneNumber
        DeviceManagementNetwork.smsSend(
            account,
            sendPhoneCode,
            sendPhoneNumber,
            "device/modify-user"
        ) { response ->
            if (response.isSuccess) {
                signature = response.signature
                signedPhoneCode = sendPhoneCode
                signedPhoneNumber = sendPhoneNumber
                // A successful send clears any earlier send error shown on the Ui.
                c12.setSendError(false, null)
            } else {
                // Same code-to-message mapping as the previous step's send, with unlisted codes
                // appended in brackets, but shown through setSendError.
                when (response.resultCode) {
                    3014 -> {
                        c12.setSendError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_183))
                    }
                    3015 -> {
                        c12.setSendError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_182))
                    }
                    3005 -> {
                        c12.setSendError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_170))
                    }
                    -1 -> {
                        c12.setSendError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                    }
                    else -> {
                        c12.setSendError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        val signLet = signature
        // The signed number is read together with the signature, so the change uses the number the
        // code was sent to, not the number typed now.
        val phoneCodeLet = signedPhoneCode
        val phoneNumberLet = signedPhoneNumber
        if (code != null && signLet != null) {
            DeviceManagementNetwork.smsVerify(
                account,
                signLet,
                code
            ) { response ->
                if (response.isSuccess) {
                    // Passes the previous step's signature here. The signature just checked is
                    // used only in the smsVerify call.
                    DeviceManagementNetwork.deviceModifyUser(
                        account,
                        phoneCodeLet,
                        phoneNumberLet,
                        c11Signature,
                        null,
                        null
                    ) { response ->
                        if (response.isSuccess) {
                            // Every button on the completion Ui reports true, since the change has
                            // already succeeded. This step's Ui is finished right after showing
                            // it.
                            C14_ChangeMobilePhoneNoCompleteUi(activity).also {
                                it.show(object : OnBaseButtonListener{
                                    override fun onActive(summit: Bundle?) {
                                        callback(true)
                                        it.finish()
                                    }
                                    override fun onCancel() {
                                        callback(true)
                                        it.finish()
                                    }
                                    override fun onClose() {
                                        callback(true)
                                        it.finish()
                                    }
                                })
                            }
                            c12.finish()
                        } else {
                            // A failed change shows a message with the result code appended, and
                            // this step's Ui is not finished.
                            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163) + " [${response.resultCode}]")
                        }
                    }
                } else {
                    // Codes 3001 and 3008 get the same message as a missing code. -1 gets its own
                    // message with no code, and any other code gets that message plus the code in
                    // brackets.
                    when (response.resultCode) {
                        3001 -> {
                            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
                        }
                        3008 -> {
                            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
                        }
                        -1 -> {
                            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                        }
                        else -> {
                            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163) + " [${response.resultCode}]")
                        }
                    }
                }
            }
        } else {
            // With no code, or with no successful send yet, nothing is sent to the server.
            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
        }
    }

    /**
     * C11_ChangeMobilePhoneNo2 passes its own callback as this listener, so the result is
     * forwarded to its listener; clearing ensures only the first result counts.
     */
    fun callback(b: Boolean?) {
        listener?.invoke(b)
        listener = null
    }

    fun start() {
        c12.show(object : OnChangeMobilePhoneNo3Listener {
            override fun onActive(summit: Bundle?) {
                smsVerify(summit?.getString("code"))
            }

            // Builds the address from UrlManager.Terms.deviceManagement, a "/" and the configured
            // company. A null or blank company falls back to a fixed name that is already
            // URL-encoded.
            override fun onMore() {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(UrlManager.Terms.deviceManagement + "/${Configuration.company.let { c -> if (c.isNullOrBlank()) null else c } ?: "Acme%20Games"}")
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also {
                    activity.startActivityCatching(it)
                }
            }

            override fun onSend(summit: Bundle) {
                // For example, "+82" is stored as "82". A missing value leaves the field null, and
                // smsSend still sends it as null.
                inputPhoneCode = summit.getString("phoneCode")?.removePrefix("+")
                inputPhoneNumber = summit.getString("phoneNumber")
                smsSend()
            }

            // Close reports null and cancel reports false, matching the previous step, so the
            // caller can tell them apart from the true sent on success.
            override fun onClose() {
                callback(null)
                c12.finish()
            }

            override fun onCancel() {
                callback(false)
                c12.finish()
            }
        })
    }
}
