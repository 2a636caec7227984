/*
 * Hosts the adult-confirmation dialog inside a UI activity: the dialog is built and shown when the
 * activity is created. Its AdultConfirmResultListener finishes that same activity once a result
 * arrives.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

/**
 * 성인 인증 생명주기
 * 성인 인증 페이지를 띄우고 종료시키는 역할을 한다
 */
class AdultConfirmLifecycle(
    private val fApiName: String, 
    private val listener: Auth.AuthAdultConfirmListener?
) : OnActivityLifecycle() {
    
    /**
     * Assigned only in onCreate, so onDestroy depends on onCreate having run first.
     */
    lateinit var dialog: AdultConfirmDialog
    
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = AdultConfirmDialog(activity, AdultConfirmResultListener(fApiName, listener, activity))
        dialog.show()
    }
    
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) dialog.dismiss()
        super.onDestroy(activity)
    }
}
