/*
 * Reports a finished purchase as an IAP_PURCHASE engagement end with the receipt JSON, or JSON
 * null when no receipt came back. It then clears isReadyToProcess and resumes handling.
 */
package com.galvivo.promotion

import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import org.json.JSONException
import org.json.JSONObject

class PromotionIapPurchaseListener : IAPV4.IAPV4PurchaseListener {
    override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
        val eventResultJsonData = JSONObject()
        try {
            eventResultJsonData.put("iapV4Receipt", iapV4Receipt?.toJSON() ?: JSONObject.NULL)
            PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.IAP_PURCHASE, eventResultJsonData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Runs even if building the payload threw, so the flag is already false when handleEvents
        // is called.
        PromotionImpl.isReadyToProcess = false
        PromotionImpl.handleEvents()
    }
}
