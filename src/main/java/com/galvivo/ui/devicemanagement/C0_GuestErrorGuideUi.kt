package com.galvivo.ui.devicemanagement

import android.app.Activity

import com.galvivo.ui.R

/**********************************************
 *  C0 - Guest Error Guide
 *************************************************/

internal class C0_GuestErrorGuideUi(
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_c0_guest_error_guide
)
