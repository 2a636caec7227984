/*
 * Both arguments are ignored and handleEvents is never called, so a paused event queue stays
 * paused.
 */
package com.galvivo.promotion

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class SocialShowDialogDataEmptyListener : SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        // 아무 이벤트도 만들지 않음
    }
}
