/*
 * Wraps calls into the vivo union SDK for in-app purchases. A reflection probe tells whether the
 * SDK class can be loaded. A builder call assembles a VivoPayInfo from order fields plus the open
 * ID held by Configuration. Finished orders are reported back one transaction number at a time.
 */
package com.galvivo.iapv4.vivo

import android.text.TextUtils
import com.prilerex.hivecore.Configuration
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoUnionSDK

class VivoStoreHelper {

    internal fun checkVivoSDKAvailable(): Boolean {
        // Class.forName throws when the SDK class is absent, and the catch turns that into false.
        return try {
            Class.forName("com.vivo.unionsdk.open.VivoUnionSDK")
            true
        } catch (e: Exception) {
            false
        }
    }

    internal fun createPayInfo(
        vivoAppId : String,
        cpOrderNumber : String,
        productName : String,
        productDesc : String,
        price: String,
        notifyUrl: String,
        extInfo : String,
        signature: String) : VivoPayInfo {

        // The ext UID is not a parameter; it is read from Configuration each time a pay info is
        // built.
        return VivoPayInfo.Builder()
            .setAppId(vivoAppId)
            .setCpOrderNo(cpOrderNumber)
            .setProductName(productName)
            .setProductDesc(productDesc)
            .setOrderAmount(price)
            .setNotifyUrl(notifyUrl)
            .setExtInfo(extInfo)
            .setVivoSignature(signature)
            .setExtUid(Configuration.getChinaMarketVivoOpenId())
            .build()
    }

    private var restoreListener: ((List<OrderResultInfo>) -> Unit)? = null

    fun reportOrderComplete(transNo: String?, isSuccess: Boolean) {
        // A null or empty transaction number returns early, so nothing reaches the SDK.
        if (TextUtils.isEmpty(transNo)) return
        // The SDK call takes a list, so the single number is wrapped in a one-element list.
        val orderList: MutableList<String?> = ArrayList()
        orderList.add(transNo)
        VivoUnionSDK.reportOrderComplete(orderList, isSuccess)
    }
}
