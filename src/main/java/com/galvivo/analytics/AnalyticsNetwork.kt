/*
 * Sends a binary concurrent-user report over HTTP and retries once against a standby endpoint.
 * concurrent builds a CcuRequest on the caller's thread, then posts it synchronously on a new
 * thread. On a 3xx–5xx status or a timeout, it tags the request with X-Ccu-Active-Status, swaps
 * the URL and rebuilds the body before the second send. CcuRequest packs a little-endian body from
 * hive time, configuration, account ids and a session id shared across the process.
 */
package com.galvivo.analytics

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AnalyticsNetwork {

    fun concurrent(
        playTime: Long, playOutTime: Long, prevLatency: Long, callback: (response: Response) -> Unit
    ) {
        val ntWorker = CcuRequest(playTime, playOutTime, prevLatency)
        Thread {
            val network = Network
            var response = network.sync(ntWorker.request)
            // Integer division buckets the status, so any code from 300 to 599 counts as a server
            // error; for example, 503 / 100 = 5.
            val isServerError = response.httpStatusCode / 100 in 3..5
            val isTimeoutError = Result.Code.Timeout == response.result.code
            if (isServerError || isTimeoutError) {
                // When both conditions hold, the status code is sent instead of "timeout".
                when {
                    isServerError -> ntWorker.request
                        .header
                        .put(
                            "X-Ccu-Active-Status",
                            response.httpStatusCode.toString()
                        )
                    isTimeoutError -> ntWorker.request
                        .header
                        .put(
                            "X-Ccu-Active-Status",
                            "timeout"
                        )
                }
                ntWorker.request.url = UrlManager.StandByCcu.ccu
                // Rebuilds the body with the current hive time as the standby timestamp and
                // assigns it to the request. The length, and so the Content-Length header, stay
                // the same.
                ntWorker.setBodyData(HiveTime.hiveTimeTimestamp.time, prevLatency, true)
                response = network.sync(ntWorker.request)
            }
            // Runs on the worker thread with either the first response or the retry's response,
            // whatever its outcome.
            callback(response)
        }.start()
    }

    class CcuRequest(
        var playTime: Long,
        var playOutTime: Long,
        var prevLatencyTime: Long
    ) {
        val request = Request()
        val dateTime = HiveTime.hiveTime.time / 1000
        val account = HiveLifecycle.account
        val appIndex = Configuration.appindex.toLong()
        val serverId = Configuration.serverId
        var serverIdSize = serverId.length
        var bodyByteLength = 0
        var byteBuffer: ByteBuffer
        var prevLatency = prevLatencyTime
        val timestampMillis = HiveTime.hiveTimeTimestamp.time
        val uid: Long

        init {
            uid = account.vid.let {
                // With a non-empty vid, the uid field is -1; otherwise the uid text is parsed as a
                // number, and null gives 0.
                if (it.isNullOrEmpty() == false) -1L else account.uid?.toLong() ?: 0L
            }

            // A zero-size buffer that setBodyData below replaces once bodyByteLength is known.
            byteBuffer = ByteBuffer.allocate(bodyByteLength)
            // The first request in the process fixes the session id to its own seconds value, and
            // every later request reuses it.
            if (sessionId == 0L) sessionId = dateTime

            // Must be set before setBodyData, which allocates by this length; for example, a
            // 5-character server id gives 5 + 89 = 94 bytes.
            bodyByteLength = serverIdSize + COMMON_HEADER_SIZE
            // No reload here because the body is assigned just below; on the first send, the
            // standby timestamp is 0.
            setBodyData(0L, prevLatency, false)

            request.also {
                it.url = UrlManager.ActiveCcu.ccu
                it.method = Request.MethodType.POST
                it.contentType = Request.ContentType.OCTET_STREAM
                it.header.put(HEADER_KEY_CONTENT_LENGTH, bodyByteLength.toString())
                it.body = byteBuffer.array()
                it.connectTimeoutSeconds = CCU_TIMEOUT_SECONDS
                it.readTimeoutSeconds = CCU_TIMEOUT_SECONDS
            }
        }

        fun setBodyData(timestampMillisStandby: Long, preLatency: Long, reloadBody: Boolean) {
            byteBuffer = ByteBuffer.allocate(bodyByteLength).also {
                it.order(ByteOrder.LITTLE_ENDIAN)
                it.putLong(dateTime)
                it.putLong(appIndex)
                // vid and did are parsed as numbers here, and null gives 0.
                it.putLong(account.vid?.toLong() ?: 0L)
                it.putLong(account.did?.toLong() ?: 0L)
                it.putLong(sessionId)
                it.putLong(playTime)
                it.put(serverIdSize.toByte())
                if (serverId.isNotBlank()) it.put(serverId.toByteArray())
                it.putLong(playOutTime)
                it.putLong(preLatency)
                it.putLong(timestampMillis)
                it.putLong(timestampMillisStandby)
                it.putLong(uid)
            }
            if (reloadBody) {
                request.body = byteBuffer.array()
            }
        }

        companion object {
            private var sessionId = 0L

            // 11 long fields plus one byte holding the server id length
            private const val COMMON_HEADER_SIZE = Long.SIZE_BYTES * 11 + 1
        }
    }

    private const val HEADER_KEY_CONTENT_LENGTH = "Content-Length"

    private const val CCU_TIMEOUT_SECONDS = 15

}
