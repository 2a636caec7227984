/*
 * Passes the dialog result and data to the caller's listener unchanged, then finishes the hosting
 * activity, so the activity closes once the callback returns.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class ShowHiveDialogDataListenerAdapter(private val listener: SocialHive.ShowHiveDialogDataListener, private val activity: Activity) :
        SocialHive.ShowHiveDialogDataListener {


    override fun onShowHiveDialogWithData(result: ResultAPI, data: JSONObject?) {
        listener.onShowHiveDialogWithData(result, data)
        activity.finish()
    }

}
