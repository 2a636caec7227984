/*
 * Adapts a result-only dialog listener to the data listener interface. The data argument is
 * dropped, onShowHiveDialog gets the result, and the activity is then finished.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class ShowHiveDialogListenerAdapter(private val listener: SocialHive.ShowHiveDialogListener, private val activity: Activity) :
        SocialHive.ShowHiveDialogDataListener {


    override fun onShowHiveDialogWithData(result: ResultAPI, data: JSONObject?) {
        listener.onShowHiveDialog(result)
        activity.finish()
    }

}
