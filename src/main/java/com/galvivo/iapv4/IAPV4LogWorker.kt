/*
 * Drains the IAPV4LogSender queue on a background thread. For each entry it posts the JSON body
 * and passes the response's result code, with the entry's revenue data, to
 * IAPV4Network.sendAnalyticsRevenue. An entry fails on a missing body, invalid JSON, a missing
 * result field or a false answer. Failed entries are collected and offered back only after the
 * queue is empty, so they wait for the next work call.
 */
package com.galvivo.iapv4

import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONObject

class IAPV4LogWorker {

    private var isIdle = true
    private val hashCode = hashCode()

    @Synchronized
    fun work() {
        // The idle flag lets one drain thread run at a time. Calls made while it is busy only log
        // and return.
        if (!isIdle) {
            LoggerImpl.d("[IAPV4LogWorker]($hashCode) is working")
            return
        }
        LoggerImpl.d("[IAPV4LogWorker]($hashCode) work!")

        isIdle = false

        Thread {
            val failTaskList = ArrayList<IAPV4LogRequestData>()

            while (IAPV4LogSender.peek() != null) {
                val data = IAPV4LogSender.poll() ?: continue
                val url = data.url
                val content = data.originalJson

                val request = Request(url, content.toByteArray())
                val response = Network.sync(request)
                try {
                    val responseString = String(response.content ?: throw Exception(""))

                    val responseBody = JSONObject(responseString)
                    val failCode = responseBody.getInt("result")
                    val isSendRevenue = IAPV4Network.sendAnalyticsRevenue(failCode, data.analyticsRevenue)

                    if (!isSendRevenue) {
                        failTaskList.add(data);
                    }
                } catch(e: Exception) {
                    failTaskList.add(data)
                }
            }

            // failed requests are queued again for the next run
            if (failTaskList.isNotEmpty()) {
                IAPV4LogSender.offer(failTaskList)
            }

            // This is set only after failures are requeued. A work call triggered by that requeue
            // therefore sees the worker busy and does nothing.
            isIdle = true
        }.start()

    }
}
