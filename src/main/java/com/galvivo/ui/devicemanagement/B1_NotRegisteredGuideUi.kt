package com.galvivo.ui.devicemanagement

import android.app.Activity

import com.galvivo.ui.R

/**********************************************
 *  B1 - Not Registered Guide
 *************************************************/

internal class B1_NotRegisteredGuideUi(
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_b1_not_registered_guide
)
