/*
 * Shows a full-screen, dimmed dialog that the user cannot cancel. Its title is a localized format
 * string filled with the provider's name. It reports the user's yes or no choice to the listener
 * once. Tapping yes sends a PLAYER_CHANGE result with code AuthV4PlayerChange. Tapping no sends a
 * ResultAPI built with no arguments. Both buttons route through dismiss(Boolean), whose flag stops
 * a second report.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

class AuthV4HelperConflictDialog(activity: Activity, providerType: AuthV4.ProviderType, private val listener: AuthV4.Helper.AuthV4HelperListener) : Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {
    private var titleText: TextView? = null
    private var messageText: TextView? = null
    private var buttonYes: TextView? = null
    private var buttonNo: TextView? = null
    /**
     * Latches on the first dismiss(Boolean), so the listener fires at most once even if both
     * buttons are tapped in quick succession.
     */
    private var isDismiss = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val windowParam = window?.attributes
        windowParam?.dimAmount = 0.8f
        setContentView(Resource.getLayoutId(activity, "hive_authv4_helper_conflict_popup"))
        // Without cancel, the back key cannot close the dialog, so the buttons are the only way
        // the listener gets called.
        setCancelable(false)

        titleText = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_title"))
        messageText = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_message"))
        // The "yes" text and action go on the view with the sub_button id, and the "no" ones on
        // the main_button id.
        buttonYes = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_sub_button"))
        buttonNo = findViewById(Resource.getViewId(activity, "hive_helper_conflict_dialog_main_button"))

        val conflictMsg = Resource.getString("hive_authv4helper_dialog_conflictmsg2")
        // If the format resource is missing, formatting an empty pattern leaves the title empty.
        val titleTextStr = String.format(conflictMsg ?: "", AuthV4Impl.providerTypeToString(providerType))

        titleText?.text = titleTextStr
        messageText?.text = Resource.getString("hive_authv4helper_dialog_warningmsg")
        buttonYes?.text = Resource.getString("hive_authv4helper_dialog_yesbutton")
        buttonNo?.text = Resource.getString("hive_authv4helper_dialog_nobutton")

        buttonYes?.setTouchEffect {
            dismiss(true)
        }
        buttonNo?.setTouchEffect {
            dismiss(false)
        }
    }

    /**
     * Closes the dialog, then tells the listener the choice; later calls return early because of
     * isDismiss.
     */
    fun dismiss(isChangeAccout: Boolean) {
        if (isDismiss) {
            return
        }
        dismiss()
        isDismiss = true
        if (isChangeAccout) {
            val resultAPI = ResultAPI(
                ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange)
            listener.onAuthV4Helper(resultAPI, null)
        } else {
            // A declined change is reported with a no-argument ResultAPI and no second value.
            val resultAPI = ResultAPI()
            listener.onAuthV4Helper(resultAPI, null)
        }
    }
}
