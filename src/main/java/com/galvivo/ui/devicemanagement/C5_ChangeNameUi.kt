package com.galvivo.ui.devicemanagement

import android.app.Activity

/**********************************************
 *  C5 - Change Name
 *  The device name input of A5-1, pre-filled with the current name; the new name is handed to
 *  the listener under "deviceName".
 *************************************************/

internal class C5_ChangeNameUi(
    parentActivity: Activity,
    deviceName: String,
) : A5_1_DeviceRegistrationUi(parentActivity, deviceName)
