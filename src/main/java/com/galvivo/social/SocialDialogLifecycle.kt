/*
 * Shows a social dialog inside an activity lifecycle and closes that activity once the dialog
 * reports back. onCreate builds and shows a SocialDialog. It uses the MYINQUIRY dialog type when
 * the subpath equals that type's value, and otherwise a URL built from the subpath. In both cases,
 * the result is reshaped by SocialHiveImpl.getSocialDialogResultJson and passed to the caller's
 * listener, and then the activity is finished. onDestroy dismisses the dialog only while the
 * inherited isCalledFinish flag is false.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

internal class SocialDialogLifecycle(private val subpath: String, private val listener: SocialHive.ShowHiveDialogDataListener) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so onDestroy must not run before onCreate; reading it unassigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dialog : SocialDialog

    override fun onCreate(activity : Activity, savedInstanceState: Bundle?){
        super.onCreate(activity, savedInstanceState)
        if (subpath == SocialHive.HiveDialogType.MYINQUIRY.value) {
            // 1:1 문의 다이얼로그
            dialog = SocialDialog(activity, SocialHive.HiveDialogType.MYINQUIRY, true, object : SocialHive.ShowHiveDialogDataListener {
                override fun onShowHiveDialogWithData(result : ResultAPI, jsonData : JSONObject?){
                    listener.onShowHiveDialogWithData(result,  SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
                    activity.finish()
                }
            })
        } else {
            dialog = SocialDialog(activity, SocialHiveImpl.getUrlWithSubpath(subpath), true, object : SocialHive.ShowHiveDialogDataListener {
                override fun onShowHiveDialogWithData(result : ResultAPI, jsonData : JSONObject?){
                    listener.onShowHiveDialogWithData(result,  SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
                    activity.finish()
                }
            })
        }

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
