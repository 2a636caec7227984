/*
 * Builds and sends two suspend requests for the repayment flow: fetching refund info for an
 * account, and verifying a repayment purchase receipt. Each function creates a Protocol request
 * typed by its message class. It fills the parameters from the account, the global Configuration,
 * device info and, for verification, the receipt. It then suspends on request() and returns that
 * call's response.
 */
package com.galvivo.repayment

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.iapv4.RefundInfo
import com.prilerex.hiveprotocol.iapv4verify.VerifyRepayment
import com.galvivo.IAPV4
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.repayment.model.RepaymentItem

internal object RepaymentNetwork {
    /**
     * Sends only the account identity, the app id and both language settings; no receipt or device
     * data is included.
     */
    suspend fun refundInfo(hiveAccount: HiveLifecycle.HiveAccount): RefundInfo.RefundInfoResponse {
        val req = Protocol<RefundInfo>()
        req.setParam(HiveKeys.KEY_appid, Configuration.appId)
        req.setParam(HiveKeys.KEY_vid_type, hiveAccount.vidType)
        req.setParam(HiveKeys.KEY_uid, hiveAccount.uid)
        req.setParam(HiveKeys.KEY_vid, hiveAccount.vid)
        req.setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        // The language here comes from Platform.language, whereas verifyRepayment fills the same
        // key from Android.language.
        req.setParam(HiveKeys.KEY_language, Platform.language)

        return req.request().response
    }

    suspend fun verifyRepayment(hiveAccount: HiveLifecycle.HiveAccount, item: RepaymentItem, iapV4Receipt: IAPV4.IAPV4Receipt, isRestore: Boolean): VerifyRepayment.VerifyRepaymentResponse {
        val req = Protocol<VerifyRepayment>()

        // The market id is taken from the receipt's market type value, so it follows whichever
        // market the receipt belongs to.
        req.setParam(HiveKeys.KEY_market_id, iapV4Receipt.type.value)

        // hive param
        req.setParam(HiveKeys.KEY_appid, Configuration.appId)
        req.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        req.setParam(HiveKeys.KEY_did, hiveAccount.did)
        req.setParam(HiveKeys.KEY_hive_country, Configuration.hiveCountry)

        req.setParam(HiveKeys.KEY_country, Android.country)
        req.setParam(HiveKeys.KEY_language, Android.language)
        req.setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        req.setParam(HiveKeys.KEY_vid, hiveAccount.vid)
        req.setParam(HiveKeys.KEY_vid_type, hiveAccount.vidType)
        req.setParam(HiveKeys.KEY_uid, hiveAccount.uid)
        req.setParam(HiveKeys.KEY_server_id, Configuration.serverId)

        req.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        req.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
        req.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
        req.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)

        // The price, original price and currency are read from the product attached to the
        // receipt.
        req.setParam(HiveKeys.KEY_price, iapV4Receipt.product.price)
        req.setParam(HiveKeys.KEY_original_price, iapV4Receipt.product.originalPrice)
        req.setParam(HiveKeys.KEY_currency, iapV4Receipt.product.currency)

        req.setParam(HiveKeys.KEY_market_pid, iapV4Receipt.product.marketPid)
        req.setParam(HiveKeys.KEY_hiveiap_receipt, iapV4Receipt.hiveiapReceipt)
        req.setParam(HiveKeys.KEY_receipt_level, iapV4Receipt.receiptLevel)

        req.setParam(HiveKeys.KEY_hive_timezone, Configuration.timezone)

        // Request type 2 marks a restore and 1 a normal verification; for example, isRestore=true
        // sends 2.
        req.setParam(HiveKeys.KEY_request_type, if (isRestore) { 2 } else { 1 })
        // Ties this verification to the chosen repayment item through its refund index.
        req.setParam(HiveKeys.KEY_refund_idx, item.refundIndex)

        return req.request().response
    }
}
