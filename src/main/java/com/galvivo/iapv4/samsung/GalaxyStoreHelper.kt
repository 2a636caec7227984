/*
 * Wraps the Samsung IAP helper so that callers get every store result through a Kotlin lambda. The
 * constructor picks the SDK's test or production mode once, from Configuration.zone. Each request
 * method hands the SDK a listener that forwards to a companion handler. If the SDK returns false
 * when asked to start a request, or later reports a null ErrorVo, the caller gets a freshly built
 * ErrorVo with null data. consumeItem chains two SDK calls: it first fetches the full owned list,
 * then consumes the first entry whose itemId matches.
 */
package com.galvivo.iapv4.samsung

import android.content.Context
import com.prilerex.hivecore.Configuration
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

class GalaxyStoreHelper(context: Context) {
    private val iapHelper: IapHelper = IapHelper.getInstance(context)

    init {
        iapHelper.setShowErrorDialog(true)
        // TEST and SANDBOX zones both select test mode, and every other zone selects production.
        if (Configuration.zone == Configuration.ZoneType.TEST || Configuration.zone == Configuration.ZoneType.SANDBOX)
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST)
        else
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION)
    }

    fun disposeIapHelper() {
        iapHelper.dispose()
    }

    /**
     * The callback gets an OwnedProductVo only on success. If the same marketPid appears several
     * times in the owned list, only the first match is used.
     */
    fun consumeItem(marketPid: String, callback: (errorVo: ErrorVo, ownedProductVo: OwnedProductVo?) -> Unit) {
        val consumeCallback = { errorVo: ErrorVo, ownedProductVoList: ArrayList<OwnedProductVo>? ->
            val list: List<OwnedProductVo>? = ownedProductVoList?.filter { it.itemId == marketPid }
            if (list.isNullOrEmpty())
                callback.invoke(ErrorVo(), null)
            else if (list[0].type == "subscription") {
                // Subscriptions are not consumed; report success right away
                val errorSuccess = ErrorVo()
                // Error code 0 is what handleConsumeResult treats as success, so the caller sees a
                // subscription the same way as a successful consume.
                errorSuccess.setError(0, "")
                callback.invoke(errorSuccess, list[0])
            } else {
                // A false return means the consume request was not started, so the caller is
                // answered here instead of through handleConsumeResult.
                if (!iapHelper.consumePurchasedItems(list[0].purchaseId) { errorVo2, arrayList ->
                        handleConsumeResult(callback, list, errorVo2, arrayList)
                    })
                    callback.invoke(ErrorVo(), null)
            }
        }
        // "all" is needed so that subscriptions also appear in the list and can reach the
        // subscription branch above.
        getOwnedList("all", consumeCallback)
    }

    fun getProductsDetails(
        productIds: String,
        callback: (errorVo: ErrorVo, productVos: ArrayList<ProductVo>?) -> Unit
    ) {
        iapHelper.getProductsDetails(productIds) { it1, it2 -> handleProductsDetails(callback, it1, it2) }
    }

    /**
     * productType goes to the SDK unchanged. The two wrappers below fix it to "item" or
     * "subscription".
     */
    fun getOwnedList(productType: String, callback: (errorVo: ErrorVo, purchase: ArrayList<OwnedProductVo>?) -> Unit) {
        if (!iapHelper.getOwnedList(productType) { errorVo, arrayList ->
                handleOwnedList(callback, errorVo, arrayList)
            })
            callback.invoke(ErrorVo(), null)
    }

    fun getConsumableOwnedList(callback: (errorVo: ErrorVo, purchase: ArrayList<OwnedProductVo>?) -> Unit) {
        getOwnedList("item", callback)
    }

    fun getSubscriptionOwnedList(callback: (errorVo: ErrorVo, purchase: ArrayList<OwnedProductVo>?) -> Unit) {
        getOwnedList("subscription", callback)
    }

    /**
     * passThroughParam travels with the payment. GalaxyStoreReceipt later copies the purchase's
     * passThroughParam into additionalInfo.
     */
    fun purchaseItem(
        itemId: String,
        passThroughParam: String = "",
        callback: (errorVo: ErrorVo, purchaseVo: PurchaseVo?) -> Unit
    ) {
        if (!iapHelper.startPayment(itemId, passThroughParam) { errorVo, purchaseVo ->
                handlePayment(callback, errorVo, purchaseVo)
            })
            callback.invoke(ErrorVo(), null)
    }

    companion object {
        /**
         * The first three handlers share one rule. A non-null ErrorVo is passed through with its
         * data even when it reports an error, and only a null one is replaced.
         */
        fun handleProductsDetails(
            callback: (errorVo: ErrorVo, productVos: ArrayList<ProductVo>?) -> Unit,
            vo: ErrorVo?,
            list: ArrayList<ProductVo>?
        ) {
            if (vo != null) callback.invoke(vo, list) else callback.invoke(ErrorVo(), null)
        }

        fun handlePayment(
            callback: (errorVo: ErrorVo, purchaseVo: PurchaseVo?) -> Unit,
            vo: ErrorVo?,
            vo1: PurchaseVo?
        ) {
            if (vo != null) callback.invoke(vo, vo1) else callback.invoke(ErrorVo(), null)
        }

        fun handleOwnedList(
            callback: (errorVo: ErrorVo, purchaseVoList: ArrayList<OwnedProductVo>?) -> Unit,
            vo: ErrorVo?,
            list: ArrayList<OwnedProductVo>?
        ) {
            if (vo != null) callback.invoke(vo, list) else callback.invoke(ErrorVo(), null)
        }

        fun handleConsumeResult(
            callback: (errorVo: ErrorVo, ownedProductVo: OwnedProductVo?) -> Unit,
            list: List<OwnedProductVo>,
            vo: ErrorVo?,
            list1: ArrayList<ConsumeVo>?
        ) {
            // Success needs both errorCode 0 and a first ConsumeVo with statusCode 0. A null list1
            // makes the comparison null != 0, which is true, so it counts as failure. For example,
            // errorCode 0 with statusCode 0 gives (vo, list[0]), while errorCode 0 with any other
            // statusCode gives (vo, null).
            if (vo == null) callback.invoke(ErrorVo(), null)
            else if (vo.errorCode != 0 || list1?.get(0)?.statusCode != 0) callback.invoke(
                vo,
                null
            )
            else callback.invoke(vo, list[0])
        }
    }
}
