/*
 * Shows the last-delete guide layout and adds no behaviour beyond the base class.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import com.galvivo.ui.R

internal class C15_LastDeleteGuideUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c15_last_delete_guide) {
}
