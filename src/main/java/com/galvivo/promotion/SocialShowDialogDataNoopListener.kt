package com.galvivo.promotion

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class SocialShowDialogDataNoopListener : SocialHive.ShowHiveDialogDataListener {
    /**
     * Leaves the event queue held; some other listener must call handleEvents to continue.
     */
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        /* Promotion Event로 보내지 않음 */
        // 이벤트큐를 핸들하지 않고 holding 상태로 기다림
    }
}
