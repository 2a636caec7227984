package com.galvivo.ui.devicemanagement

import android.app.Activity

import com.galvivo.ui.R

/**********************************************
 *  C7 - Service Cancellation Guide
 *************************************************/

internal class C7_ServiceCancellationGuideUi(
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_c7_service_cancellation_guide
)
