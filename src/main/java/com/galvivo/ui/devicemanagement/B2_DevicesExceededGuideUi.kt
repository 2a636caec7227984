package com.galvivo.ui.devicemanagement

import android.app.Activity

import com.galvivo.ui.R

/**********************************************
 *  B2 - Devices Exceeded Guide
 *************************************************/

internal class B2_DevicesExceededGuideUi(
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_b2_devices_exceeded_guide
)
