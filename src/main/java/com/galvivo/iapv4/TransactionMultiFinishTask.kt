/*
 * Finishes a list of transactions one at a time on the currently selected market. It blocks on a
 * latch until each finish callback arrives, then reports all results together. Results and pids
 * are appended in callback order, so the two lists match index by index unless a wait is
 * interrupted.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

class TransactionMultiFinishTask internal constructor(private val marketPidList: ArrayList<String>, private val listener: IAPV4.IAPV4TransactionMultiFinishListener): Callable<Void?> {
    var resultAPIList = ArrayList<ResultAPI>()
    var resultMarketPidList = ArrayList<String>()

    override fun call(): Void? {
        for (marketPid in marketPidList){
            val latch = CountDownLatch(1)
            (IAPV4Impl.markets[IAPV4Impl.selectedMarket] as BaseMarketAPI).transactionFinish(marketPid, object : IAPV4.IAPV4TransactionFinishListener {
                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
                    resultAPIList.add(result)
                    resultMarketPidList.add(marketPid)
                    latch.countDown()
                }

            })
            try {
                latch.await()
            } catch (e: Exception) {
                // An interrupted wait adds a failure result but no pid, so the two lists then
                // differ in length.
                resultAPIList.add(ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ResponseError
                ))
            }
        }

        // The listener gets these mutable lists themselves rather than copies.
        listener.onIAPV4TransactionMultiFinish(resultAPIList, resultMarketPidList)
        return null
    }
}
