/*
 * Wraps a dialog data listener so the data is first rebuilt by
 * SocialHiveImpl.getSocialDialogResultJson from the result and raw data. The hosting activity is
 * finished right after the caller's listener returns.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class ShowGuestApiDialogDataListener(private val listener: SocialHive.ShowHiveDialogDataListener,
                                              private val activity: Activity) : SocialHive.ShowHiveDialogDataListener {


    override fun onShowHiveDialogWithData(result: ResultAPI, data: JSONObject?) {
        listener.onShowHiveDialogWithData(result, SocialHiveImpl.getSocialDialogResultJson(result, data))
        activity.finish()
    }

}
