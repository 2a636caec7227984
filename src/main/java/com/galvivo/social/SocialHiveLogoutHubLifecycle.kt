/*
 * Activity lifecycle hook that builds and shows a hive logout dialog in onCreate. When the dialog
 * reports back, a successful result triggers HiveLifecycle.onSignOut and the returned JSON is
 * tagged with type logout. The result is then wrapped by SocialHiveImpl.getSocialDialogResultJson
 * and passed to the Peppermint listener. Last, the auth-hub in-progress flag is cleared and the
 * hosting activity finishes.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class SocialHiveLogoutHubLifecycle(
        private val listener: SocialHive.ShowPeppermintDialogListener
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var socialDialog : SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                if (result.isSuccess) {
                    HiveLifecycle.onSignOut()
                }

                // Mark the result as a logout, on a fresh object when the dialog returned no data
                var jsonObject = JSONObject()
                // When the dialog returned data, its own object is modified in place and reused
                // rather than copied.
                jsonData?.let {
                    jsonObject = it
                    it.put("type", "logout")
                } ?: run {
                    try {
                        jsonObject.put("type", "logout")
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }

                listener.onPeppermintDialog(
                        result,
                        SocialHiveImpl.getSocialDialogResultJson(result, jsonObject)
                )

                // Cleared only after the listener returns, on success and failure alike, so a
                // failed logout also releases the in-progress flag.
                SocialHiveImpl.isAuthHubInProgress = false
                activity.finish()
            }

        })
        socialDialog.show()
    }
}
