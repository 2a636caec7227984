/*
 * Drains the loader's task queue on a coroutine, answering each request from the cache or, on a
 * miss, from a blocking GET whose non-empty body is then cached. Results are posted to each
 * request's handler, so listeners run on that handler's thread, not the dispatcher. An idle flag
 * lets only one drain run at a time, and a pending flag makes a work() call that lands mid-run
 * start another run afterwards.
 */
package com.galvivo.ui.cache

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HiveResourceWorker(private val loader: HiveResourceLoader, private val dispatcher: CoroutineDispatcher) {

    /**
     * True when no drain is running; the compare-and-set in work() claims it, so a second
     * concurrent call only marks pending work.
     */
    private var isIdle = AtomicBoolean(true)
    private val hasPendingWork = AtomicBoolean(false)
    private val hashCode = this.hashCode()

    fun work() {
        hasPendingWork.set(true)
        if (isIdle.compareAndSet(true, false)) {
            Logger.d("[HiveResourceWorker]($hashCode) worker state: working")

            CoroutineScope(dispatcher).launch {
                val allowedDelayedRequestDataList = mutableListOf<HiveResourceRequestData>()
                // Cleared before the queue is read, so any work() call from here on sets it again
                // and is caught by the check at the end.
                hasPendingWork.set(false)

                while (loader.peekTaskQueue() != null) {
                    // The queue may empty between peek and poll; a null poll just rechecks the
                    // loop condition.
                    val data = loader.pollTaskQueue() ?: continue

                    val cachedData = loader.readCache(data.url)

                    if (cachedData != null) {
                        Logger.d("[HiveResourceWorker]($hashCode) cache data exist: ${data.url}")

                        val listener = data.listener ?: continue

                        data.handler.post {
                            Logger.d("[HiveResourceWorker]($hashCode) onLoadingComplete: ${data.url}")
                            listener.onLoadingComplete(data.url, cachedData)
                        }
                    } else {
                        // While delayed, misses are held back instead of fetched; cache hits above
                        // are still delivered.
                        if (loader.isDelayed()) {
                            allowedDelayedRequestDataList.add(data)
                            continue
                        }

                        val response = Network.sync(Request(data.url, Request.MethodType.GET))
                        val responseMessage = response.result.message
                        val responseBody = response.content

                        // An unsuccessful result, a null body or a zero-length body all count as
                        // failure, and nothing is cached.
                        if (!response.result.isSuccess || responseBody == null || responseBody.isEmpty()) {
                            data.listener?.let {
                                data.handler.post {
                                    Logger.w("[HiveResourceWorker]($hashCode) onLoadingFailed: $responseMessage, url: ${data.url}")
                                    it.onLoadingFailed(data.url, responseMessage)
                                }
                            }
                            continue
                        }

                        loader.writeCache(data.url, responseBody)

                        data.listener?.let {
                            data.handler.post {
                                Logger.d("[HiveResourceWorker]($hashCode) onLoadingComplete: ${data.url}")
                                it.onLoadingComplete(data.url, responseBody)
                            }
                        }
                    }
                }

                // Requeued only after the loop ends; offering them inside it would let the same
                // items be polled again and again while delayed.
                allowedDelayedRequestDataList.forEach {
                    loader.offerTaskQueue(it)
                }

                isIdle.set(true)

                Logger.d("[HiveResourceWorker]($hashCode) worker state: idle")

                // A work() call that arrived while this loop was busy starts another run.
                if (hasPendingWork.get()) {
                    work()
                }
            }
        }
    }
}
