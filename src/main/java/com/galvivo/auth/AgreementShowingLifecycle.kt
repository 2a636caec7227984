/*
 * Hosts the terms-agreement dialog inside an activity lifecycle and routes the user's choice back
 * into AuthImpl. Accepting passes the resulting agreements to AuthImpl.onAgreementUiResult and
 * reports USER_AGREE_PRIVACY_SUCCESS to the user-agree listener. Denying reports onFinish(0,
 * false) to the after-agreement listener. Both paths finish the activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4AgreementDialog
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList

internal class AgreementShowingLifecycle(private val agreementArrayList: ArrayList<AuthV4Impl.Agreement>) : OnActivityLifecycle() {
    /**
     * Set only in onCreate, so onDestroy relies on onCreate having run first.
     */
    lateinit var dialog: AuthV4AgreementDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        
        dialog = AuthV4AgreementDialog(activity, agreementArrayList, object : AuthV4AgreementDialog.AuthV4AgreementDialogListener {
            override fun onAgreementFinish(agreementList: ArrayList<AuthV4Impl.Agreement>, jsMessage: String) {
                AuthImpl.onAgreementUiResult(agreementList)
                val listener = AuthImpl.getUserAgreeListener()
                listener?.onUserAgreeResult(AuthImpl.USER_AGREE_PRIVACY_SUCCESS)
                activity.finish()
            }

            override fun onAgreementDeny(resultAPI: ResultAPI) {
                val listener = AuthImpl.getInternalAfterAgreementListener()
                listener?.onFinish(0, false)
                activity.finish()
            }

        })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses the dialog only while the base class's isCalledFinish flag is false.
        if(!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
