/*
 * Keeps a process-wide FIFO queue of purchase-log requests and saves it in a property file, so
 * pending requests outlive the process. Creating the object loads any saved queue. offer adds
 * entries and starts the worker, which drains the queue through peek and poll and then offers its
 * failures back in one batch. Every access to the queue locks on the queue itself, and each offer
 * and poll rewrites the whole file while still holding that lock.
 */
package com.galvivo.iapv4

import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import java.util.LinkedList
import org.json.JSONObject

object IAPV4LogSender {
    private val taskQueue = LinkedList<IAPV4LogRequestData>()
    private val worker: IAPV4LogWorker
    private val property: Property

    /**
     * Order matters here: the property file and its naming flag must be set before readFile reads
     * through them.
     */
    init {
        LoggerImpl.d("[IAPV4LogSender] create IAPV4LogSender")
        worker = IAPV4LogWorker()
        property = Property("hiveiapv4log.dat")
        property.isPrefixFileName = false
        readFile();
    }

    private fun readFile() {
        LoggerImpl.d("[IAPV4LogSender] readFile");
        val serializeData = property.getValue("iapv4.purchase_log_data")
        if (serializeData != null && !serializeData.isBlank()) {
            try {
                val deserializeData = Android.deserialize(serializeData)
                // A saved value that is not a LinkedList is ignored and the queue is left as it
                // is. An element of the wrong type makes the cast throw, caught below, after the
                // queue was cleared and earlier elements were added.
                if (deserializeData is LinkedList<*>) {
                    synchronized(taskQueue) {
                        taskQueue.clear()
                        for (data in deserializeData) {
                            taskQueue.add(data as IAPV4LogRequestData)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }


    private fun writeFile() {
        LoggerImpl.d("[IAPV4LogSender] writeFile");
        synchronized(taskQueue) {
            val serializeData = Android.serialize(taskQueue)
            // A null or blank serialization leaves the earlier file content in place.
            if (serializeData != null && !serializeData.isBlank()) {
                property.setValue("iapv4.purchase_log_data", serializeData)
                property.writeProperties()
            }
        }
    }

    fun doWork() {
        this.worker.work()
    }

    internal fun offer(url: String, originalJson: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue? = null): Boolean {
        LoggerImpl.d("[IAPV4LogSender] offerTaskQueue url : $url")
        if (url.isBlank()) {
            LoggerImpl.w("[IAPV4LogSender] offerTaskQueue url is empty")
            return false
        }

        if (originalJson.isBlank()) {
            LoggerImpl.w("[IAPV4LogSender] offerTaskQueue originalJson is empty")
            return false
        }
        // Queueing and saving share one lock, so the file follows the queue. The message string
        // builds a JSONObject before the offer, so malformed JSON throws and the entry is rejected
        // with false before it is queued.
        synchronized(taskQueue) {
            try {
                LoggerImpl.dL("[IAPV4LogSender] offerTaskQueue originalJson : \n${JSONObject(originalJson).toString(4)}")
                LoggerImpl.dR("[IAPV4LogSender] offerTaskQueue originalJson : \n")
                taskQueue.offer(
                    IAPV4LogRequestData(
                        url,
                        originalJson,
                        analyticsRevenue
                    )
                )
                writeFile()
            } catch (e: Exception) {
                return false
            }
        }

        // The worker starts outside the lock and returns at once if a drain is already running.
        doWork()
        return true
    }

    /**
     * The worker uses this to requeue failed entries. They go to the tail, behind anything offered
     * while it was draining.
     */
    internal fun offer(list: ArrayList<IAPV4LogRequestData>) {
        LoggerImpl.d("[IAPV4LogSender] offer list")
        synchronized(taskQueue) {
            for (data in list) {
                taskQueue.offer(data)
            }
            writeFile()
        }
    }

    internal fun peek(): IAPV4LogRequestData? {
        LoggerImpl.d("[IAPV4LogSender] peekTaskQueue");
        synchronized(taskQueue) {
            return taskQueue.peek()
        }
    }

    /**
     * Removes the head and saves the shorter queue, so an entry leaves the file before its request
     * is sent.
     */
    internal fun poll(): IAPV4LogRequestData? {
        LoggerImpl.d("[IAPV4LogSender] pollTaskQueue");
        synchronized(taskQueue) {
            val data = taskQueue.poll()
            writeFile()
            return data
        }
    }

    /**
     * Empties the queue in memory and deletes the file, so nothing is reloaded later.
     */
    fun reset() {
        LoggerImpl.d("[IAPV4LogSender] reset");
        synchronized(taskQueue) {
            taskQueue.clear()
            property.deletePropertyFile();
        }
    }
}
