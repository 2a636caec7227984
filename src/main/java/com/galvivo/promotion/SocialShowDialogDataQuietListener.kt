package com.galvivo.promotion

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class SocialShowDialogDataQuietListener : SocialHive.ShowHiveDialogDataListener {
    /**
     * Creates no event and never resumes the queue, leaving it held.
     */
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        // 아무 이벤트도 만들지 않음
        /* Promotion Event로 보내지 않음 */
        // 이벤트큐를 핸들하지 않고 holding 상태로 기다림
    }
}
