/*
 * Shows the guide for a device count over the limit. On confirm it hands the device list, the
 * maximum count, the phone data and the listener on to C1_DeviceManagementInfo. Cancel or close
 * report false.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.devicemanagement.B2_DevicesExceededGuideUi
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener

/**
 * Device Management Service flow
 *
 * (B-2) 최대 단말기 등록 수를 초과한 경우
 *
 */
internal class B2_DevicesExceeded(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private val deviceInfoList: MutableList<DeviceInfo>,
    private val maxDeviceCount: Int,
    private var listener: ((result: Boolean) -> Unit)?
) {

    /**
     * Reports the outcome at most once, because the listener is nulled after its first call.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    fun start() {
        // A new guide is built on each call to start.
        val b2 = B2_DevicesExceededGuideUi(activity)
        b2.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback(false)
                b2.finish()
            }

            override fun onActive(summit: Bundle?) {
                // The listener is handed over as it stands instead of being called here, so C1
                // reports the result; if callback already ran, C1 gets null.
                C1_DeviceManagementInfo(
                    activity,
                    account,
                    phoneCode,
                    phoneNumber,
                    deviceInfoList,
                    maxDeviceCount,
                    listener
                ).start()
                b2.finish()
            }

            override fun onClose() {
                callback(false)
                b2.finish()
            }
        })
    }
}
