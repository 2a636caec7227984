/*
 * Defines the button callbacks of the device management screens. A base set covers active, cancel
 * and close, and each per-screen interface adds resend, customer support, more, edit, delete or
 * send.
 */
package com.galvivo.ui.devicemanagement.model

import android.os.Bundle

/**
 * Buttons every device management screen has: the main (active) button, which may hand over the
 * screen's input, cancel and close.
 */
interface OnBaseButtonListener {
    /**
     * Screens with no input call this without arguments, so summit is null.
     */
    fun onActive(summit: Bundle? = null)
    fun onCancel()
    fun onClose()
}

interface OnErrorGuideListener : OnBaseButtonListener {
    fun onContactCustomerSupport()
}

interface OnVerifyIdentityListener : OnBaseButtonListener {
    fun onResend()
}

interface OnPersonalInfoListener : OnBaseButtonListener {
    fun onMore()
}

interface OnManagementInfoListener : OnBaseButtonListener {
    fun onEdit(deviceInfo: DeviceInfo)
    fun onDelete(deviceInfo: DeviceInfo)
}

interface OnChangeMobilePhoneNo2Listener : OnBaseButtonListener {
    fun onResend()
    fun onContactCustomerSupport()
}

interface OnChangeMobilePhoneNo3Listener : OnBaseButtonListener {
    fun onMore()
    fun onSend(summit: Bundle)
}
