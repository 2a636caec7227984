package com.galvivo.ui.devicemanagement

import android.app.Activity

import com.galvivo.ui.R

/**********************************************
 *  B3 - Verification Code Limit Error Guide
 *************************************************/

internal class B3_VerificationCodeLimitErrorGuideUi(
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_b3_verification_code_limit_error_guide
)
