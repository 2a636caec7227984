/*
 * Shows a C0_GuestErrorGuideUi and, whichever of its active, cancel or close buttons fires,
 * invokes the stored listener and then finishes the UI.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle

import com.galvivo.ui.devicemanagement.C0_GuestErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener

internal class C0_GuestErrorGuide(
    private val activity: Activity,
    private var listener: (() -> Unit)?
) {
    /**
     * Clearing the listener after invoking it makes any later call a no-op, so a second button
     * event cannot notify the caller twice.
     */
    fun callback() {
        listener?.invoke()
        listener = null
    }

    fun start() {
        C0_GuestErrorGuideUi(activity).let { c0 ->
            c0.show(object : OnBaseButtonListener {
                override fun onActive(summit: Bundle?) {
                    callback()
                    c0.finish()
                }

                override fun onCancel() {
                    callback()
                    c0.finish()
                }

                override fun onClose() {
                    callback()
                    c0.finish()
                }
            })
        }
    }
}
