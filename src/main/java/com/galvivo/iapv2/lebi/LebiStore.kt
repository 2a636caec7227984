/*
 * Runs in-app purchases for the HIVE_LEBI market. It checks the player's balance, opens charge and
 * error pages inside HiveUiActivity, has LebiStoreHelper make the payment, and then reports the
 * receipt to the HIVE server through IAPV2Network. A purchase first records a TransactionInfo
 * entry, which is removed only once the server accepts the receipt. restore() later re-sends any
 * entries still left, on a background thread. The shared isPurchasing flag is set by purchase()
 * and restore() and cleared at every end point, so only one purchase or restore runs at a time.
 * initialize() must succeed before shop, purchase or restore can find products.
 */
package com.galvivo.iapv2.lebi

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.prilerex.hivecore.HiveKeys.KEY_additionalinfo
import com.prilerex.hivecore.HiveKeys.KEY_billitemid
import com.prilerex.hivecore.HiveKeys.KEY_market_fail_msg
import com.prilerex.hivecore.HiveKeys.KEY_market_pid
import com.prilerex.hivecore.HiveKeys.KEY_market_purchase_status
import com.prilerex.hivecore.HiveKeys.KEY_pid
import com.prilerex.hivecore.HiveKeys.KEY_receipt
import com.prilerex.hivecore.HiveKeys.KEY_request_type
import com.prilerex.hivecore.HiveKeys.KEY_server_id
import com.prilerex.hivecore.HiveKeys.KEY_tradeno
import com.prilerex.hivecore.HiveKeys.KEY_uid
import com.prilerex.hivecore.HiveKeys.KEY_vid
import com.prilerex.hivecore.HiveKeys.KEY_vid_type
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.iapv2.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAP.IAPBalanceInfoListener
import com.galvivo.IAP.IAPMarketInfoListener
import com.galvivo.IAP.IAPProduct
import com.galvivo.IAP.IAPShopInfoListener
import com.galvivo.IAP.IAPType
import com.galvivo.IAP.IAPType.HIVE_LEBI
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv4.IAPWebViewDialog
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.lebi.LebiOnWXPay
import com.galvivo.iapv4.lebi.LebiStoreBalance
import com.galvivo.iapv4.lebi.LebiStoreChargeDialog
import com.galvivo.iapv4.lebi.LebiStoreHelper
import com.galvivo.iapv4.lebi.LebiStoreItemList
import com.galvivo.iapv4.lebi.LebiStoreProduct
import com.galvivo.iapv4.lebi.LebiStorePurchaseErrorDialog
import com.galvivo.iapv4.lebi.LebiStorePurchaseInfo
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

import org.json.JSONObject

import unnamed.IAPV2Impl
import unnamed.IAPV2Impl.PurchaseCallback
import unnamed.IAPV2Impl.RestoreCallback
import unnamed.IAPV2Impl.TransactionInfo

/**
 * A singleton, so the helper, the product list and the isPurchasing flag are shared by every
 * caller in the process.
 */
object LebiStore : IAPV2BaseMarketAPI() {

    /**
     * Created anew on every initialize(); getBalanceInfo, purchase and showCharge throw if it was
     * never set.
     */
    private lateinit var mHelper: LebiStoreHelper
    /**
     * Assigned only when the helper's initialize reports success with an item list; until then any
     * read throws UninitializedPropertyAccessException.
     */
    private lateinit var lebiStoreProducts: ArrayList<LebiStoreProduct>

    init {
        LoggerImpl.d("[HiveIAP] create LebiStore")
    }

    /**
     * A busy flag shared by purchase and restore. Each path that sets it must clear it on every
     * outcome, or later calls fail with IAPInProgressPurchasing until onDestroy.
     */
    private var isPurchasing = false

    /**
     * 锁币付费结束，将结果发送到HIVE服务器
     */
    internal fun finishPurchaseTransaction(result: ResultAPI, pid: String, marketPid: String, purchaseInfo: LebiStorePurchaseInfo?, purchaseListener: PurchaseCallback){
        // Reports the payment result to the server. On success the HIVE purchase is sent with
        // request_type 1 and the result is delivered from the network callback. On failure a
        // status-0 request is sent for logging only, and the caller is told at once.
        LoggerImpl.d("[HiveIAP] LebiStore finish purchase transaction: $result")

        // Left null when the network request started, so no result is sent here and the network
        // callback does it. Non-null means this method itself must release isPurchasing and call
        // finishPurchase.
        var resultDefault: ResultAPI? = null

        // 锁币交易
        if(result.isSuccess && purchaseInfo != null) {

            // 成功
            try {
                // The receipt is built from the store's purchase info. The same JSON string later
                // becomes the receipt on the MarketProduct given to the caller.
                val receiptData = JSONObject().apply {
                    put(KEY_uid, purchaseInfo.uid)
                    put(KEY_vid, purchaseInfo.vid)
                    val accountInfo = HiveLifecycle.account
                    // vid_type is added only when the receipt's vid matches the signed-in account,
                    // for example vid 1001 against account vid "1001".
                    if(purchaseInfo.vid.toString() == accountInfo.vid)
                        put(KEY_vid_type, accountInfo.vidType)
                    put(KEY_tradeno, purchaseInfo.tradeNo)
                    put(KEY_billitemid, purchaseInfo.billItemId)
                }

                // market_pid comes from the receipt's billItemId, not from the marketPid argument;
                // the marketPid argument is still the one used below to find the transaction and
                // the product.
                val param = JSONObject().apply {
                    put(KEY_receipt, receiptData)
                    put(KEY_pid, pid)
                    put(KEY_market_pid, purchaseInfo.billItemId)
                    put(KEY_market_purchase_status, 1)
                    put(KEY_request_type, 1)
                    put(KEY_additionalinfo, purchaseListener.additionalInfo2)
                }
                // The stored transaction is removed only when the callback's success flag is true.
                // If it is false the entry stays, and restore() can send it again later.
                IAPV2Network.purchase(param){ result2: ResultAPI, _ : Purchase, product: IAPProduct?, additionalInfo: String?, success: Boolean ->
                    LoggerImpl.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE: $result2")

                    if (success){
                        TransactionInfo.removeMatchingTransaction(HIVE_LEBI.value, marketPid, pid)
                    }

                    var purchaseProduct: MarketProduct? = null
                    // The product is looked up in lebiStoreProducts by marketPid. If nothing
                    // matches, purchaseProduct stays null and the result is still dispatched.
                    if(result2.isSuccess){
                        purchaseProduct = lebiStoreProducts.firstOrNull { marketPid == it.marketPid }
                        purchaseProduct?.receipt = receiptData.toString()
                    }

                    // Cleared before dispatch, so a listener can start a new purchase from inside
                    // its callback.
                    isPurchasing = false

                    IAPV2Impl.dispatchPurchaseResult(result2, purchaseProduct, product, additionalInfo, purchaseListener)
                }
                resultDefault = null
            } catch (e: Exception) {
                LoggerImpl.e("[HiveIAP] LebiStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e")
                // Reached only if building the JSON or starting the request throws; the path below
                // then releases the flag and finishes the purchase.
                resultDefault = ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] LebiStore purchase Error : $e")
            }

        } else {
            // 失败
            try {
                // The receipt is explicitly JSON null, and the market's failure message goes along
                // for the server log.
                val param = JSONObject().apply {
                    put(KEY_receipt, org.json.JSONObject.NULL)
                    put(KEY_pid, pid)
                    put(KEY_market_pid, marketPid)
                    put(KEY_market_purchase_status, 0)
                    put(KEY_market_fail_msg, result.getMessage())
                    put(KEY_request_type, 1)
                    put(KEY_additionalinfo, purchaseListener.additionalInfo2)
                }

                // 调用返回失败响应(仅log使用)
                IAPV2Network.purchase(param) { result2: ResultAPI, _ : Purchase, product: IAPProduct?, additionalInfo: String?, success: Boolean ->
                    LoggerImpl.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): $result2")
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore REQUEST_PURCHASE(Fail log) error: $e")
            }

            // Marks the purchase as failed, so the block below finishes it even when the log
            // request went out.
            resultDefault = result
        }

        // 购买请求失败
        if (resultDefault != null){
            isPurchasing = false
            // The store's own result is passed on, with no product.
            IAPV2Impl.finishPurchase(result, null, purchaseListener)
        }
    }

    /**
     * 锁币交易表restore操作
     */
    private fun finishRestoreTransaction(restoreListener: RestoreCallback) {
        // Re-sends every stored HIVE_LEBI transaction as a restore (request_type 2). It collects
        // those the server accepted, and either dispatches them or reports the most severe error
        // seen.
        LoggerImpl.d("[HiveIAP] LebiStore finish restore transaction")

        // Runs on a plain thread, so the listener calls below are made off the main thread.
        // restore() has already set isPurchasing, and every exit from this block clears it.
        Thread {
            var resultDefault: ResultAPI? = null
            val removeTransactionList = mutableListOf<Triple<IAPProduct, String, TransactionInfo.Transaction>>()

            // Entries from other markets are skipped. One bad entry does not stop the loop; it
            // only sets resultDefault.
            TransactionInfo.getTransactions().forEach { t ->
                if (t.marketId == HIVE_LEBI.value) {
                    // The stored receipt is the store's original JSON saved in purchase(). If it
                    // cannot be parsed, an IAPLebiRestoreNetworkError is recorded, the entry is
                    // skipped and it stays stored.
                    val lebiStoreReceipt: LebiStorePurchaseInfo? = try {
                        LebiStorePurchaseInfo(t.receipt)
                    } catch (e: Exception) {
                        LoggerImpl.w("[HiveIAP] LebiStore invalid response data: $e")
                        resultDefault = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPLebiRestoreNetworkError,"[HiveIAP] LebiStore create LebiStorePurchaseInfo, invalid response data: $e")

                        null
                    }

                    if (null == lebiStoreReceipt) {
                        LoggerImpl.w("[HiveIAP] LebiStore invalid response data")
                        resultDefault = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPLebiRestoreNetworkError, "[HiveIAP] LebiStore create LebiStorePurchaseInfo, invalid response data")

                        // This skips only the current transaction, like continue.
                        return@forEach
                    }

                    try {
                        val receiptData = JSONObject().apply {
                            put(KEY_uid, lebiStoreReceipt.uid)
                            put(KEY_vid, lebiStoreReceipt.vid)
                            val accountInfo = HiveLifecycle.account
                            if(lebiStoreReceipt.vid.toString() == accountInfo.vid)
                                put(KEY_vid_type, accountInfo.vidType)
                            put(KEY_tradeno, lebiStoreReceipt.tradeNo)
                            put(KEY_billitemid, lebiStoreReceipt.billItemId)
                        }

                        // Unlike a purchase, the restore carries the server id and the additional
                        // info saved with the transaction, since the request is rebuilt later from
                        // stored data.
                        val param = JSONObject().apply {
                            put(KEY_receipt, receiptData)
                            put(KEY_pid, t.gamePid)
                            put(KEY_market_pid, lebiStoreReceipt.billItemId)
                            put(KEY_market_purchase_status, 1)
                            put(KEY_request_type, 2)
                            put(KEY_server_id, t.serverId)
                            put(KEY_additionalinfo, t.additionalInfo)
                        }

                        // The lists below are read right after the loop, so this relies on
                        // purchaseSync having run its callback by the time it returns. An entry is
                        // removed and collected only if the server returns a product and a
                        // non-blank additionalInfo; otherwise it stays for a later restore.
                        IAPV2Network.purchaseSync(param) { result2: ResultAPI, _ : Purchase, product: IAPProduct?, additionalInfo: String?, success: Boolean ->
                            LoggerImpl.i("[HiveIAP] LebiStore restore REQUEST_PURCHASE was: $result2")

                            if (success) {
                                if (null != product && null != additionalInfo && !additionalInfo.isBlank()) {
                                    TransactionInfo.removeTransaction(t)
                                    t.signature = receiptData.toString()
                                    removeTransactionList.add(Triple(product, additionalInfo, t))
                                }
                            }

                            // resultDefault가 null 인 경우 에러 코드의 높은 값으로 변경
                            if (null == resultDefault) {
                                resultDefault = result2
                            } else {
                                // 기존 값보다 에러 코드가 더 높은 경우 변경
                                if (resultDefault!!.errorCode < result2.errorCode) {
                                    // The highest errorCode seen is kept. For example, codes 0, 7,
                                    // 3 in that order leave 7. Exceptions and parse failures
                                    // overwrite resultDefault directly instead of comparing.
                                    resultDefault = result2
                                }
                            }

                            LoggerImpl.i("[HiveIAP] LebiStore restore finishRestoreTransactionResult : $resultDefault")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        val message = "[HiveIAP] LebiStore restore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e"
                        LoggerImpl.e(message)
                        resultDefault = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore,message)
                    }
                }
            }

            // If even one transaction was restored, the whole call reports SUCCESS, even when
            // other entries failed.
            if(removeTransactionList.isNotEmpty()){
                val purchases = ArrayList<MarketProduct>()
                val iapProducts = ArrayList<IAPProduct>()
                val additionalInfos = ArrayList<String>()
                val signatureDatas = ArrayList<String>()

                // Each accepted transaction is matched to the first store product with the same
                // marketPid. Entries without a match are left out of all four lists, so the lists
                // stay index-aligned but may be shorter than removeTransactionList.
                removeTransactionList.forEach{ data ->
                    for (product in lebiStoreProducts) {
                        if (data.third.marketPid == product.marketPid) {
                            product.receipt = data.third.signature
                            purchases.add(product)
                            iapProducts.add(data.first)
                            signatureDatas.add(data.second)

                            var additionalInfo: String
                            // A null stored additionalInfo becomes "", so the list holds only
                            // non-null strings.
                            data.third.additionalInfo.also { additionalInfo = it ?: "" }
                            additionalInfos.add(additionalInfo)

                            break
                        }
                    }
                }

                // Released before dispatch, so the listener may start another purchase or restore.
                isPurchasing = false

                LoggerImpl.i("[HiveIAP] LebiStore restore success: ${removeTransactionList.size}")

                IAPV2Impl.dispatchRestoreResult(
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] LebiStore restore success: ${purchases.size}"),
                    purchases,
                    iapProducts,
                    signatureDatas,
                    additionalInfos,
                    restoreListener
                )
            } else {
                // 成功交易数据为0时的应答处理
                // 成功交易数据为0
                if (null == resultDefault) {

                    // No entry was accepted and none reported an error, for example when nothing
                    // could be sent.
                    LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing.")
                    resultDefault = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPNothingToRestore, "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED")
                }
                // 存在不成功的交易数据
                else {

                    LoggerImpl.w("[HiveIAP] LebiStore restore error: $resultDefault")
                }

                // Released here too, so a failed restore does not block later purchases.
                isPurchasing = false


                // restore请求失败
                IAPV2Impl.finishRestore(resultDefault!!, null, restoreListener)
            }
        }.start()
    }

    /**
     * Asks the helper for the balance and always answers on the main thread. If the call fails or
     * returns no balance, the listener gets 0 together with the failing result.
     */
    override fun getBalanceInfo(listener: IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore balance")
        val handler = Handler(Looper.getMainLooper())
        mHelper.balance { result: ResultAPI, balance: LebiStoreBalance? ->
            handler.post{
                listener.onIAPBalance(result, if(result.isSuccess && balance != null) balance.total else 0)
            }
        }
    }

    override fun getShopInfo(locationCode: String, listener: IAPShopInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore shopInfo")
        // Uses the product list from the last successful initialize; the shared base-class logic
        // builds the shop from it.
        internalShopInfo("LebiStore", lebiStoreProducts, locationCode, listener)
    }

    /**
     * Loads the store's item list and reports the outcome on the main thread. Without market data
     * from the base class, the call fails at once on the calling thread and the helper is never
     * contacted.
     */
    override fun initialize(listener: IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore marketConnect")
        val handler = Handler(Looper.getMainLooper())

        // A new helper replaces any earlier one on every call.
        mHelper = LebiStoreHelper()
        val types = arrayListOf<IAPType>(HIVE_LEBI)

        // isInitialized is reset so that the other calls know the market is unusable.
        if (!isMarketValueInitialized) {
            LoggerImpl.e("[HiveIAP] LebiStore market data is nothing.")
            isInitialized = false

            listener.onIAPMarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPFailMarketInitialize,
                    "[HiveIAP] LebiStore market data is nothing."
                ), types)
            return
        }

        market.marketPids.forEach{
            LoggerImpl.i("[HiveIAP] LebiStore pid : $it")
        }
        // A failed load leaves lebiStoreProducts unchanged; on a first run it stays unassigned.
        mHelper.initialize { result: ResultAPI, itemList: LebiStoreItemList? ->
            LoggerImpl.i("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: $itemList")

            if(!result.isSuccess || itemList == null){
                LoggerImpl.w("[HiveIAP] LebiStore initialize failed")
                isInitialized = false
            } else {
                LoggerImpl.i("[HiveIAP] LebiStore initialize success")
                lebiStoreProducts = itemList.lebiStoreProductList
                isInitialized = true
            }

            // The listener gets the helper's own result either way, posted to the main looper.
            handler.post {
                listener.onIAPMarketInfo(result, types)
            }
        }
    }

    /**
     * Resets both flags so that a stuck purchase cannot block the next session; the base class
     * does the rest of the teardown.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] LebiStore destroy")
        isInitialized = false

        isPurchasing = false

        super.onDestroy(activity)
    }

    /**
     * Synchronized so that the check and the setting of isPurchasing do not interleave between
     * threads. The rest of the flow is asynchronous, so the flag, not the lock, guards the
     * purchase after this method returns.
     */
    @Synchronized
    override fun purchase(pid: String, listener: PurchaseCallback) {
        LoggerImpl.d("[HiveIAP] LebiStore purchase")

        val handler = Handler(Looper.getMainLooper())

        // A second purchase is refused while one, or a restore, is still in progress.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Purchasing!")
            IAPV2Impl.finishPurchase(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressPurchasing,"[HiveIAP] LebiStore purchase error: now Purchasing!"), null, listener)
            return
        }

        val accountInfo = HiveLifecycle.account
        val uid = accountInfo.uid
        // Without a HIVE uid no payment is tried. An error page is shown, and dismissing it ends
        // the purchase with IAPNeedLogin. isPurchasing is never set on this path.
        if(uid.isNullOrBlank()){
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")
            val intent = Intent()
            // The hosting activity locks to the sensor orientation matching the most recent
            // activity, so the dialog does not rotate the game.
            intent.putExtra("hive_ui_activity_orientation", if(Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle(){
                lateinit var dialog: LebiStorePurchaseErrorDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    // 弹出提示话框
                    dialog = LebiStorePurchaseErrorDialog(activity) {
                        // The result is reported before the activity closes; the message is empty.
                        IAPV2Impl.finishPurchase(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPNeedLogin,""), null, listener)
                        activity.finish()
                    }

                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // When the activity is destroyed without a finish call through the lifecycle,
                    // the dialog is dismissed so its window does not outlive the activity.
                    if (!isCalledFinish) dialog.dismiss()
                    super.onDestroy(activity)
                }
            })
            return
        }

        // Set before the balance call; every branch below must clear it or reach
        // finishPurchaseTransaction.
        isPurchasing = true

        getBalanceInfo(object : IAPBalanceInfoListener {
            override fun onIAPBalance(result: ResultAPI, balance: Int) {
                // The balance result is not checked. A failed query gives balance 0, which sends
                // any priced product to the charge dialog.
                val productInfo: IAPProduct? = getProductInfo(pid)

                val marketPid = productInfo?.marketPid
                // A product without a price counts as 0.0, so it never asks for a charge.
                val productPrice = productInfo?.price ?: 0.0

                LoggerImpl.i("[HiveIAP] LebiStore purchase marketPid: $marketPid")

                // The pid must map to a product with a non-blank market pid in the loaded shop
                // data; otherwise the shop is treated as not initialized.
                if (marketPid == null || marketPid.isBlank() || productInfo == null) {
                    LoggerImpl.w("[HiveIAP] LebiStore purchase error: need product info for market pid: $marketPid")
                    IAPV2Impl.finishPurchase(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPNeedShopInitialize,"[HiveIAP] LebiStore purchase error: need product info for market pid"), null, listener)

                    isPurchasing = false
                } else {
                    LoggerImpl.i("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : $balance")

                    // Prices and the balance are compared directly. For example, price 30.0
                    // against balance 20 opens the charge dialog, and 30.0 against 30 buys at
                    // once.
                    if(productPrice > balance){
                        val intent = Intent()
                        intent.putExtra("hive_ui_activity_orientation", if(Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        HiveUiActivity.launch(HiveActivity.getRecentActivity(),intent, object : OnActivityLifecycle(){
                            lateinit var dialog: LebiStoreChargeDialog

                            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                super.onCreate(activity, savedInstanceState)

                                // 弹出提示话框
                                dialog = LebiStoreChargeDialog(activity, balance, object : LebiStoreChargeDialog.LebiChargeListener{
                                    override fun onCharge() {

                                        // After the charge page closes, the payment is made
                                        // whatever balance comes back. If there are still too few
                                        // funds, the store reports that failure.
                                        showCharge(object : IAPBalanceInfoListener{
                                            override fun onIAPBalance(result: ResultAPI, balance: Int) {
                                                // These are the same steps as the direct purchase
                                                // branch below.
                                                mHelper.purchase(pid, marketPid, listener.additionalInfo2) { result: ResultAPI, pid: String, market_pid: String, signature: String?, purchaseInfo: LebiStorePurchaseInfo? ->
                                                    handler.post {
                                                        if (result.isSuccess && purchaseInfo != null) {
                                                            // Recorded before reporting to the server, so a paid
                                                            // purchase whose report fails can still be sent
                                                            // again by restore().
                                                            val transaction = TransactionInfo.Transaction().apply {
                                                                marketId = HIVE_LEBI.value
                                                                this.marketPid = market_pid
                                                                gamePid = pid
                                                                serverId = ConfigurationImpl.serverId
                                                                additionalInfo = signature
                                                                receipt = purchaseInfo.originalJson
                                                            }
                                                            TransactionInfo.addTransaction(transaction)
                                                        }
                                                        // Runs for failures too, which is where isPurchasing
                                                        // is released.
                                                        finishPurchaseTransaction(result, pid, market_pid, purchaseInfo, listener)
                                                    }
                                                }
                                            }
                                        })
                                        // Closes only the dialog host. The charge page runs in its
                                        // own HiveUiActivity launched by showCharge.
                                        activity.finish()
                                    }

                                    // Cancelling the charge ends the purchase and releases the
                                    // flag, which happens only on this path of the dialog.
                                    override fun onCancel() {
                                        LoggerImpl.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.")
                                        IAPV2Impl.finishPurchase(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPCancelPayment,"[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."), null, listener)

                                        isPurchasing = false
                                        activity.finish()
                                    }

                                })

                                dialog.show()
                            }

                            override fun onDestroy(activity: Activity) {
                                if (!isCalledFinish) dialog.dismiss()
                                super.onDestroy(activity)
                            }

                        })
                    } else {
                        // Pays at once when the balance covers the price. The helper's callback is
                        // moved to the main thread before the transaction is recorded and
                        // finished.
                        mHelper.purchase(pid, marketPid, listener.additionalInfo2) { result: ResultAPI, pid: String, market_pid: String, signature: String?, purchaseInfo: LebiStorePurchaseInfo? ->
                            handler.post {
                                if (result.isSuccess && purchaseInfo != null) {
                                    val transaction = TransactionInfo.Transaction().apply {
                                        marketId = HIVE_LEBI.value
                                        this.marketPid = market_pid
                                        gamePid = pid
                                        serverId = ConfigurationImpl.serverId
                                        additionalInfo = signature
                                        receipt = purchaseInfo.originalJson
                                    }
                                    TransactionInfo.addTransaction(transaction)
                                }
                                finishPurchaseTransaction(
                                    result,
                                    pid,
                                    market_pid,
                                    purchaseInfo,
                                    listener
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Starts a restore only if a HIVE_LEBI transaction is stored. Otherwise it answers
     * IAPNothingToRestore at once, without a network request.
     */
    override fun restore(listener: RestoreCallback) {
        LoggerImpl.d("[HiveIAP] LebiStore restore")
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Purchasing!")
            IAPV2Impl.finishRestore(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressPurchasing,"[HiveIAP] LebiStore restore error: now Purchasing!"), null, listener)
            return
        }

        // isPurchasing is false at this point, so it becomes true only if some stored transaction
        // belongs to this market. It then acts as the lock held by the background restore.
        TransactionInfo.getTransactions().forEach{ s: TransactionInfo.Transaction ->
            if(s.marketId == HIVE_LEBI.value){
                isPurchasing = true
                return@forEach
            }
        }

        // Any stored Lebi transaction leads here; finishRestoreTransaction clears the flag when it
        // ends.
        if (isPurchasing) {
            finishRestoreTransaction(listener)
        }else {
            LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing")
            IAPV2Impl.finishRestore(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPNothingToRestore,"[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener)
        }
    }

    /**
     * Opens the store's charge web page with form data for the account and the device, and reports
     * the new balance to the listener when the page closes.
     */
    override fun showCharge(listener: IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showCharge")
        val accountInfo = HiveLifecycle.account
        val properties: MutableMap<String, String> = HashMap()
        // Missing account values are sent as empty strings, so every key is always present.
        properties["uid"] = accountInfo.uid ?: ""
        properties["sessionKey_hive"] = accountInfo.uidSession ?: ""
        properties["vid"] = accountInfo.vid ?: ""
        properties["vid_type"] = accountInfo.vidType ?: ""
        properties["sessionKey_lc"] = accountInfo.accessToken ?: ""
        properties["appid"] = ConfigurationImpl.appId
        properties["did"] = Property.INSTANCE.getValue(AuthKeys.DID)?: ""

        val wechatId = LebiOnWXPay.wechatAppId
        properties["wid"] = wechatId
        // isWcht is "Y" only if the WeChat app id and the payment key are both non-blank and the
        // WeChat app is installed.
        if (wechatId.isBlank() || LebiOnWXPay.wechatPaymentKey.isBlank() || !LebiOnWXPay.isWechatAppInstalled(HiveActivity.getRecentActivity())) {
            properties["isWcht"] = "N"
        } else {
            properties["isWcht"] = "Y"
        }

        // accType
        properties["accType"] = "i"

        // sessionkey
        var sessionkey = ""
        // The session key is chosen by the account's vid type: "v1" reads the v1 account session
        // key and "v4" reads the v4 HIVE session. Any other type, or none, sends an empty value.
        if (!accountInfo.vidType.isNullOrBlank()) {
            if (accountInfo.vidType == "v1") {
                sessionkey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
            } else if (accountInfo.vidType == "v4") {
                sessionkey = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION, "")
            }
        }
        properties["sessionkey"] = sessionkey
        // enable_cookie
        properties["enable_cookie"] = "no"

        // Joins the entries as key=value pairs separated by '&', in HashMap iteration order. For
        // example, two entries uid=5 and vid=7 give "uid=5&vid=7" or "vid=7&uid=5". Values are
        // appended as they are.
        val buffer = StringBuilder()
        val iterator = properties.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            buffer.append(entry.key).append('=').append(entry.value)
            if (iterator.hasNext()) {
                buffer.append('&')
            }
        }
        val postData = buffer.toString()

        val intent = Intent()
        // The host activity is asked to clear its background for the web view.
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle(){
            lateinit var dialog: IAPWebViewDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                // The closing callback queries the balance again, so the listener gets the balance
                // after charging, posted to the main thread by getBalanceInfo.
                dialog = IAPWebViewDialog(activity, IAPWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE, mHelper.getChargeUrl(), postData) {
                    getBalanceInfo(listener)
                }
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                if(!isCalledFinish) dialog.dismiss()
                super.onDestroy(activity)
            }

        })
    }

    /**
     * Market selection does not apply to this single-market store. The listener is answered at
     * once with NOT_SUPPORTED and a null type list.
     */
    override fun showMarketSelection(listener: IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showMarketSelection")
        LoggerImpl.w("[HiveIAP] LebiStore showMarketSelection not supported api")
        listener.onIAPMarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPMarketNotSupportedAPI, "[HiveIAP] LebiStore showMarketSelection not supported api"), null)
    }
}
