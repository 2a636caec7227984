package com.galvivo.ui.devicemanagement

import android.app.Activity

import com.galvivo.ui.R

/**********************************************
 *  C8 - Service Cancellation Complete
 *************************************************/

internal class C8_ServiceCancellationCompleteUi(
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_c8_service_cancellation_complete
)
