/*
 * Hosts the account-selection web dialog in a UI activity, building it from the given url and post
 * data and showing it when the activity is created. Its LoginCenterSelectListener finishes the
 * activity after a selection, and onDestroy dismisses the dialog only when isCalledFinish is
 * false.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

// center select 생명주기
// 계정 선택 다이얼로그를 띄우고 종료시키는 역할을 한다
class LoginCenterSelectLifecycle(
    private val url: String, 
    private val postData: String, 
    private val listener: Auth.AuthLoginListener, 
    private val fApiName: String
) : OnActivityLifecycle() {
    
    lateinit var dialog: LoginCenterSelectDialog
    
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = LoginCenterSelectDialog(activity, url, postData, LoginCenterSelectListener(listener, fApiName, activity))
        dialog.show()
    }
    
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) dialog.dismiss()
        super.onDestroy(activity)
    }
}
