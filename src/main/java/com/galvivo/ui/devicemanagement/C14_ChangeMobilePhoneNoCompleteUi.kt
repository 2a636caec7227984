/*
 * Shows the completion layout of the phone number change and relies on the base class for all
 * behaviour.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import com.galvivo.ui.R

internal class C14_ChangeMobilePhoneNoCompleteUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c14_change_mobile_phone_no_complete) {
}
