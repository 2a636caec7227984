/*
 * Delete confirmation dialog opened by the device list screen; its refresh only writes a log line.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import com.prilerex.hivecore.Logger
import com.galvivo.ui.R

internal class C2_DeleteGuideUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(parentActivity, layoutResId = R.layout.hive_device_management_c2_delete_guide) {
    override fun refresh() {
        Logger.d("[DeviceManagement] $tag - refresh()")
    }
}
