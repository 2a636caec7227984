/*
 * Marks a dialog result as guest/acquire_uid, wraps it with
 * SocialHiveImpl.getSocialDialogResultJson and passes it to the Peppermint dialog listener. A null
 * jsonData is passed on untagged.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

/**
 * 다이얼로그 결과에 "guest/acquire_uid" type 을 붙여 전달하는 Listener.
 */
class GuestAcquireUidListener internal constructor(private val listener: SocialHive.ShowPeppermintDialogListener): SocialHive.ShowHiveDialogDataListener {

    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        try {
            jsonData?.put("type", "guest/acquire_uid")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
        // The flag is cleared only after the listener call, so code running inside
        // onPeppermintDialog still sees it set.
        SocialHiveImpl.isAuthHubInProgress = false
    }

}
