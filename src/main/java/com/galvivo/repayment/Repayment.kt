/*
 * Loads the account's refund list from the server when the object is built, then lets the player
 * pay again for refunded products through the in-app purchase market before the game starts. The
 * init coroutine retries the refund request until it succeeds. If the list is empty, it only marks
 * itself ready. Otherwise it connects the market, loads product info, builds the item list into
 * dataSource, verifies restored receipts and then opens the UI. show() may be called before that
 * work ends: its callback is stored under a lock and replayed once init is set. Each payment goes
 * through purchase, server verification and transaction finish, and the start-game callback runs
 * only when every item is complete.
 */
package com.galvivo.repayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.iapv4.RefundInfo
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.repayment.RepaymentUi
import com.galvivo.ui.repayment.model.RepaymentItem
import com.galvivo.ui.repayment.model.RepaymentListener
import com.galvivo.ui.repayment.model.RepaymentState
import com.galvivo.ui.repayment.source.RepaymentSource

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * account defaults to HiveLifecycle.account as read when the object is built, and building the
 * object starts the network work right away.
 */
class Repayment(val activity: Activity, val account: HiveLifecycle.HiveAccount = HiveLifecycle.account) {

    /**
     * Written only inside synchronized blocks together with a read of showListener; Volatile lets
     * show() test it without the lock first.
     */
    @Volatile private var init = false

    /**
     * Start-game callback saved by show() while init is still false; cleared once show() takes the
     * ready branch.
     */
    private var showListener : (() -> Unit)? = null

    private val dataSource : RepaymentSource = RepaymentSource()
    private val repaymentUi : RepaymentUi = RepaymentUi(activity, dataSource)
    /**
     * Forwards the purchase activity's callbacks into IAPV4Impl so purchases launched from the
     * repayment screen get their results; attached in onRepayment and detached in onStartGame.
     */
    private val repaymentUiActivityLifecycle : OnActivityLifecycle = object : OnActivityLifecycle() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) = IAPV4Impl.onActivityResult(activity, requestCode, resultCode, data)
        override fun onPause(activity: Activity) = IAPV4Impl.onPause(activity)
        override fun onResume(activity: Activity) = IAPV4Impl.onResume(activity)
        override fun onStart(activity: Activity) = IAPV4Impl.onStart(activity)
    }

    /**
     * Keyed by marketPid and filled once before createSource, which uses it to decide whether an
     * item can be paid.
     */
    private var productMap : HashMap<String, IAPV4Product> = hashMapOf()
    private var isRequireRepayment : Boolean = true

    init {
        CoroutineScope(Dispatchers.IO).launch {
            LoggerImpl.d("[Repayment] init")
            var res: RefundInfo.RefundInfoResponse = getRefundInfo()

            // Retry until the refund info request succeeds
            while (res.isFailure) {
                // Waits connectTimeoutSeconds between attempts, e.g. 10 gives 10000 ms; there is
                // no cap on attempts.
                delay(Configuration.connectTimeoutSeconds * 1000.toLong())
                res = getRefundInfo()
            }

            // A missing or empty refundList means nothing to pay; a list of 2 entries gives true.
            isRequireRepayment = res.refundList?.let { it.length() > 0 } ?: run { false }

            if(isRequireRepayment) {
                iapV4marketConnect()
            } else {
                // Setting init and reading showListener in one block pairs with the block in
                // show(), so a callback stored just before is not lost; it runs on Main.
                synchronized(this@Repayment) { init = true; showListener }?.let {
                    withContext(Dispatchers.Main) {
                        it.invoke()
                    }
                }
                return@launch
            }

            // A null product list keeps the empty map, so every same-market item becomes
            // Impossible.
            iapV4getProductInfo()?.let { productMap = it }

            createSource(IAPV4.selectedMarket, res)?.let { dataSource.setTo(it) }
            // Runs after dataSource is filled so restored receipts can be matched to loaded items.
            restoreRepayment()

            // Replays an early show() call; init is now true, so it takes the ready branch.
            synchronized(this@Repayment) { init = true; showListener }?.let { show(it) }
        }
    }

    /**
     * An entry is Require only when its market_id equals the selected market and its market_pid is
     * in productMap, taking title and price from that product; otherwise it is Impossible with a
     * generic title and empty price. Example: selected market 3, entry market 3 with pid "a" in
     * the map gives Require; entry market 5 gives Impossible.
     */
    private fun createSource(selectedMarket: IAPV4Type, refundInfoRespons: RefundInfo.RefundInfoResponse) : RepaymentSource? {
        LoggerImpl.d("[Repayment] createSource")
        if(refundInfoRespons.isSuccess) {
            val items : ArrayList<RepaymentItem> = arrayListOf()
            refundInfoRespons.refundList?.let { list ->
                val lastIndex = list.length()
                // The range includes length(); optJSONObject returns null for that index, so let
                // skips it.
                for(i in IntRange(0, lastIndex)) {
                    list.optJSONObject(i)?.let { item ->
                        kotlin.runCatching {
                            val idx = item.getInt("refund_idx")
                            val marketId = item.getInt("market_id")
                            val distributor = IAPV4Type.findValue(marketId).getDisplayName()
                            val pid = item.getString("market_pid")
                            val time = item.getString("refund_time")

                            var title = ""
                            var price = ""
                            val state = if(marketId == selectedMarket.value) {
                                productMap[pid]?.let {
                                    title = it.title
                                    price = it.displayPrice
                                    RepaymentState.Require
                                } ?: run {
                                    title = activity.getString(R.string.hive_repayment_non_payable_product)
                                    RepaymentState.Impossible
                                }
                            } else {
                                title = activity.getString(R.string.hive_repayment_non_payable_product)
                                RepaymentState.Impossible
                            }

                            RepaymentItem(idx, marketId, distributor, pid, title, price, time, state)
                                .let {
                                    LoggerImpl.d("[Repayment] createSource - RepaymentItem : $it")
                                    items.add(it)
                                }
                        }.onFailure {
                            LoggerImpl.w("[Repayment] createSource exception : $it")
                        }
                    }
                }
            }

            return RepaymentSource(
                selectedMarketId = selectedMarket.value,
                inquiryUrl = refundInfoRespons.customerSite,
                csCode = account.vid ?: account.uid ?: "",
                itemList = items,
                guideTitle = refundInfoRespons.guideTitle,
                guideContent = refundInfoRespons.guideContent
            )
        }
        return null
    }

    private suspend fun getRefundInfo(): RefundInfo.RefundInfoResponse {
        LoggerImpl.d("[Repayment] getRefundInfo")
        return RepaymentNetwork.refundInfo(account)
    }

    private suspend fun iapV4getProductInfo() : HashMap<String, IAPV4Product>? {
        LoggerImpl.d("[Repayment] iapV4getProductInfo")
        // Turns the listener into a suspend call; the isActive check skips resuming a continuation
        // that was cancelled.
        return suspendCancellableCoroutine { cont ->
            IAPV4.getProductInfo(object : IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int) {
                    LoggerImpl.d("[Repayment] iapV4getProductInfo result: $result")
                    // A duplicate marketPid keeps the last product; a null list gives null.
                    val map = iapV4ProductList?.run { hashMapOf<String, IAPV4Product>().apply { this@run.forEach { put(it.marketPid, it) } } }
                    if (cont.isActive) cont.resume(map)
                }
            })
        }
    }

    private suspend fun iapV4marketConnect() : ArrayList<IAPV4Type>? {
        LoggerImpl.d("[Repayment] iapV4marketConnect")
        return suspendCancellableCoroutine { cont ->
            IAPV4.marketConnect(object : IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) {
                    LoggerImpl.d("[Repayment] iapV4marketConnect result: $result")
                    if (cont.isActive) cont.resume(iapV4TypeList)
                }
            })
        }
    }

    /**
     * Returns the result together with the receipt so the caller can branch on errorCode.
     */
    internal suspend fun iapV4voidPurchase(marketPid: String): Pair<ResultAPI, IAPV4.IAPV4Receipt?> {
        LoggerImpl.d("[Repayment] iapV4voidPurchase: $marketPid")
        return suspendCancellableCoroutine { cont ->
            IAPV4.purchase(marketPid, null, object : IAPV4PurchaseListener {
                override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
                    LoggerImpl.d("[Repayment] iapV4voidPurchase result: $result")
                    if (cont.isActive) cont.resume(Pair(result, iapV4Receipt))
                }
            })
        }
    }

    private suspend fun iapV4voidRestore() : ArrayList<IAPV4Receipt>? {
        LoggerImpl.d("[Repayment] iapV4voidRestore")
        return suspendCancellableCoroutine { cont ->
            IAPV4.restore(object : IAPV4RestoreListener {
                override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?) {
                    LoggerImpl.d("[Repayment] iapV4voidRestore result: $result")
                    if (cont.isActive) cont.resume(iapv4ReceiptList)
                }
            })
        }
    }

    /**
     * Fire and forget: the result is only logged.
     */
    private fun iapV4voidTransactionFinish(marketPid: String) {
        LoggerImpl.d("[Repayment] iapV4voidTransactionFinish: $marketPid")
        IAPV4.transactionFinish(marketPid, object : IAPV4TransactionFinishListener {
            override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
                LoggerImpl.d("[Repayment] iapV4voidTransactionFinish result: $result")
            }
        })
    }

    /**
     * Runs once per tap. A non-Require item only refreshes the UI. A successful purchase with a
     * receipt is verified, and NEED_RESTORE verifies every restored receipt instead. Other
     * failures leave states unchanged, and the UI is refreshed on every path.
     */
    private fun repayment(item: RepaymentItem) {
        LoggerImpl.d("[Repayment] repayment")
        CoroutineScope(Dispatchers.IO).launch {
            if(item.state != RepaymentState.Require) {
                repaymentUi.refresh()
                return@launch
            }

            val (result, receipt) = iapV4voidPurchase(item.marketPid)

            if(result.isSuccess) {
                receipt?.run {
                    verifyRepayment(receipt, item)
                }
            } else if(result.errorCode == ResultAPI.NEED_RESTORE) {
                restoreRepayment()
            }

            repaymentUi.refresh()
        }
    }

    internal suspend fun restoreRepayment()  {
        LoggerImpl.d("[Repayment] restoreRepayment")
        // Restored receipts carry no selected item, so matching falls back to a Require item with
        // the same pid; a null list does nothing.
        iapV4voidRestore()?.forEach {
            verifyRepayment(receipt = it)
        }
    }

    internal suspend fun verifyRepayment(receipt: IAPV4.IAPV4Receipt, selectedItem: RepaymentItem? = null) {
        LoggerImpl.d("[Repayment] verifyRepayment")
        // The tapped item is looked up first, then any Require item with the receipt's pid.
        val item = dataSource.getItem(selectedItem) ?: dataSource.getRequireItem(receipt.product.marketPid)
        if(item == null) {
            LoggerImpl.w("[Repayment] verifyRepayment - not found item : $receipt")
            return
        }
        val res = RepaymentNetwork.verifyRepayment(account, item, receipt, false)

        // The transaction is finished only after the server accepts; a rejection marks the item
        // Impossible and leaves it unfinished.
        if(res.isSuccess) {
            LoggerImpl.d("[Repayment] verifyRepayment - complete : $item")
            dataSource.changeItemState(item, RepaymentState.Complete)
            iapV4voidTransactionFinish(item.marketPid)
        } else {
            LoggerImpl.w("[Repayment] verifyRepayment - impossible : $item")
            dataSource.changeItemState(item, RepaymentState.Impossible)
        }
    }

    /**
     * When ready, opens the list and wires its callbacks. When not ready, stores startGameListener
     * for the init coroutine to replay.
     */
    fun show(startGameListener : () -> Unit) {
        LoggerImpl.i("[Repayment] show")
        if(init) {
            showListener = null
            repaymentUi.show(object : RepaymentListener {
                override fun onRepayment(item: RepaymentItem) {
                    LoggerImpl.i("[Repayment] onRepayment")
                    repaymentUi.lunchActivity?.let {
                        HiveActivity.setRecentActivity(it)
                        repaymentUi.activityLifecycle = repaymentUiActivityLifecycle
                    }
                    repayment(item)
                }

                override fun onStartGame() {
                    LoggerImpl.i("[Repayment] onStartGame")
                    // Taps are ignored until every item is complete; then the host activity
                    // becomes recent again and the forwarder is detached.
                    if(dataSource.isFullComplete()) {
                        LoggerImpl.i("[Repayment] onStartGame - Full Completed")
                        HiveActivity.setRecentActivity(activity)
                        repaymentUi.activityLifecycle = null
                        // Posted to the main looper, so the game starts on the main thread.
                        Handler(Looper.getMainLooper()).post { startGameListener() }
                    }
                }

                override fun onDestroy() {
                    LoggerImpl.e("[Repayment] onDestroy")
                    HiveActivity.setRecentActivity(activity)
                    // Closing the screen reopens it through a new show() call, so the game is
                    // started only through onStartGame.
                    Handler(Looper.getMainLooper()).post {
                        show(startGameListener)
                    }
                }

                override fun onInquiry(url: String) {
                    LoggerImpl.i("[Repayment] onInquiry")
                    // A blank URL, such as an empty customerSite, is ignored; a failed launch only
                    // prints the stack trace.
                    if(url.isNotBlank()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                        activity.startActivityCatching(intent) { it.printStackTrace() }
                    }
                }
            })
        } else {
            // Checks and stores under the same lock as the init coroutine. If init turned true
            // after the unlocked read, ready is true and the recursive call takes the ready
            // branch.
            val ready = synchronized(this) {
                init.also { if(!it) showListener = startGameListener }
            }
            if(ready) show(startGameListener)
        }
    }
}
