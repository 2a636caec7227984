/*
 * Subscription guide screen: the base behaviour applied to its own layout, with no overrides.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import com.galvivo.ui.R

@Suppress("unused")
internal class A1_SubscriptionGuideUi(
    parentActivity: Activity
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a1_subscription_guide)
