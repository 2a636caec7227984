/*
 * Keeps pending analytics log entries in an in-memory deque and moves them between that deque and
 * files in app storage. A sender takes a batch through getLogTransaction, which pops entries from
 * the front and wraps them in a HiveLogTransaction. Calling commit on the transaction drops its
 * record, and calling rollback pushes its entries back onto the front. saveLogFile writes the
 * whole deque as one JSON array file, optionally AES-encrypted, and clears the deque on success.
 * loadLogFile reads those files back in name order and deletes each one once it is parsed. Most
 * methods are synchronized on the persister, so the deque, the counter and the transaction map
 * change under one lock.
 */
package com.galvivo.analytics

import android.text.format.Time
import android.util.Log
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.base.Crypto
import com.galvivo.ui.Resource
import java.io.File
import java.util.Deque
import java.util.HashMap
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsLogPersisterV2(var logPath: String) {
    /**
     * Caps how many saved files one loadLogFile call reads back.
     */
    private val LOG_MAX_COUNT = 1000

    /**
     * The front holds the oldest pending entry: popLogs takes from the front and pushBackLogs
     * appends, so the deque works as a FIFO queue.
     */
    var logDeque: Deque<JSONObject> = LinkedList()

    /**
     * Suffix added to each generated name, cycling 1 to 99 and then 0, so up to 100 names made
     * within the same millisecond still differ.
     */
    @Volatile
    private var tickCounter: Int = 0

    /**
     * Open transactions keyed by their generated name; an entry leaves the map only through
     * removeTransaction, which commit calls.
     */
    internal var transactions: HashMap<String, Any>

    init {
        val context = HiveCoreInitProvider.initContext
        // Creates the logPath directory that getSavedLogFileList lists. Files are read and written
        // at logPath followed directly by the name, so the two agree only when logPath ends with a
        // separator.
        val file = File(context.filesDir, logPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        tickCounter = 0
        transactions = HashMap()
    }

    @Synchronized
    fun deleteLogFile(filePath: String): Boolean {
        val context = HiveCoreInitProvider.initContext

        // A missing file returns false before any delete is tried, so it counts as a failed
        // delete.
        if (!Resource.isExistFile(context, filePath))
            return false

        val file = File(context.filesDir, filePath)
        return file.delete()
    }

    @Synchronized
    fun generateLogFileName(): String {
        val now = Time()
        now.setToNow()
        // The name is the millisecond timestamp followed by the counter, so at 1234 ms with the
        // counter moving from 6 to 7 the name is "12347".
        val ts = now.toMillis(false)
        tickCounter++
        if (tickCounter > 99)
            tickCounter = 0
        return ts.toString() + tickCounter
    }

    @Synchronized
    fun getLogCount(): Int {
        return logDeque.size
    }

    @Synchronized
    fun getLogTransaction(maxLog: Int): HiveLogTransaction {
        val fileName = generateLogFileName()
        val tran = HiveLogTransaction(this, fileName)
        transactions[fileName] = tran
        var log: JSONObject?
        var count = maxLog
        val argList = LinkedList<JSONObject>()

        // Clamps the request to what is queued, so asking for 50 with 20 queued pops 20. A zero or
        // negative request still registers a transaction, but with an empty log list.
        if (count >= this.getLogCount()) count = this.getLogCount()
        if (count > 0) {
            for (i in 0 until count) {
                log = this.popLogs()
                if (log != null) {
                    argList.add(log)
                }
            }
        }
        tran.setLogDeque(argList)
        return tran
    }

    /* 저장된 로그 파일 중 앞의 maxCount 만큼만 가져옴 */
    fun getSavedLogFileList(maxCount: Int): Array<String> {
        val context = HiveCoreInitProvider.initContext
        val dir = File(context.filesDir, logPath)
        if (!dir.exists())
            return emptyArray()

        var lst = dir.list() ?: return emptyArray()
        // The sort is lexicographic on the names, so among names of equal length the earlier
        // timestamps come first.
        lst.sort()

        // With maxCount 10 and 25 files, only the first 10 names are kept.
        if (lst.size > maxCount) {
            lst = lst.copyOfRange(0, maxCount)
        }

        return lst
    }

    @Synchronized
    fun loadLogFile(isCrypt: Boolean) {
        Log.w("ANALYTICSLOG", " loadLogFile Called ")
        val lst = getSavedLogFileList(LOG_MAX_COUNT)

        for (filePath in lst) {
            val path = logPath + filePath
            val context = HiveCoreInitProvider.initContext

            // A missing file ends the whole loop, which leaves the remaining names for a later
            // call.
            if (!Resource.isExistFile(context, path)) {
                return
            }

            try {
                val file = File(context.filesDir, path)
                val bytes = Resource.readFile(file)
                var str: String? = if (bytes == null) null else String(bytes, Charsets.UTF_8)

                if (str == null) {
                    return
                }

                if (isCrypt) {
                    // The key is a hash of the bare file name, so a file decrypts only under the
                    // name it was saved with.
                    val key = Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.MD5, filePath.toByteArray(Charsets.UTF_8))
                    str = Crypto.decryptAES(com.prilerex.hivecore.Crypto.HashType.MD5, key, str)
                }

                // Each element must be a JSON object; a decryption or parse failure lands in the
                // catch below, and the loop moves on to the next name.
                val array = JSONArray(str)
                val length = array.length()
                if (length > 0) {
                    for (i in 0 until length) {
                        val jsonObj = array.getJSONObject(i)
                        logDeque.add(jsonObj)
                    }
                }
                // The file is deleted only after all its entries have joined the deque, so a file
                // that fails to parse stays on disk.
                this.deleteLogFile(path)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun popLogs(): JSONObject? {
        var ret: JSONObject? = null

        try {
            // Calling pop on an empty LinkedList throws; the catch turns that into a null return,
            // which getLogTransaction skips.
            ret = logDeque.pop()
        } catch (e: Exception) {}

        return ret
    }

    @Synchronized
    fun pushBackLogs(jsonLogData: JSONObject): Boolean {
        logDeque.addLast(jsonLogData)
        return true
    }

    @Synchronized
    fun pushFrontLogs(jsonLogData: JSONObject): Boolean {
        // Rollback uses this to put unsent entries back ahead of newer ones.
        logDeque.addFirst(jsonLogData)
        return true
    }

    @Synchronized
    fun removeTransaction(transactionId: String) {
        transactions.remove(transactionId)
    }

    @Synchronized
    fun saveLogFile(isCrypt: Boolean): Boolean {
        // This name is also the source of the encryption key, which loadLogFile later rebuilds
        // from the listed file name.
        val filePath = generateLogFileName()
        val context = HiveCoreInitProvider.initContext
        val path = logPath + filePath
        var success = false

        try {
            // Snapshots the whole deque; if anything below throws, nothing is marked successful
            // and the deque is kept.
            val array = JSONArray(logDeque)
            val length = array.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val json = array.getJSONObject(i)
                }
            }
            val jsonString = array.toString()
            var aesEncryptKey: String? = null

            if (isCrypt) {
                val key = Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.MD5, filePath.toByteArray(Charsets.UTF_8))
                aesEncryptKey = Crypto.encryptAES(com.prilerex.hivecore.Crypto.HashType.MD5, key, jsonString)
            } else {
                aesEncryptKey = jsonString
            }

            val file = File(context.filesDir, path)
            Resource.writeFile(file, aesEncryptKey)

            success = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The deque is cleared only after writeFile returned without throwing, so a failed save
        // keeps its entries in memory for the next attempt.
        if (success)
            logDeque.clear()
        return success
    }

    /**
     * Holds one popped batch. The sender calls commit after a successful upload and rollback
     * otherwise.
     */
    inner class HiveLogTransaction(private val mLogPersister: AnalyticsLogPersisterV2, internal var key: String) {
        var logs: Deque<JSONObject> = LinkedList()

        fun commit() {
            mLogPersister.removeTransaction(key)
        }

        /**
         * Returns the batch to the head of the deque, so it goes out before entries queued since.
         */
        fun rollback() {
            for (log in logs) {
                mLogPersister.pushFrontLogs(log)
            }
        }

        fun setLogDeque(argDeque: Deque<JSONObject>) {
            logs = argDeque
        }
    }


}
