/*
 * Serves key-value data store requests from a singleton. Each public call logs, launches a
 * coroutine on a shared IO scope, and runs checkParams. If the checks pass, it calls
 * DataStoreNetwork and maps the response through resultApi. The outcome always reaches the
 * listener on the main dispatcher. The two metadata lookups turn ConfigurationImpl's callback API
 * into suspend functions so checkParams can await them in sequence.
 */
package com.galvivo.datastore

import com.galvivo.Configuration
import com.galvivo.DataStore
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@OptIn(ExperimentalCoroutinesApi::class)
object DataStoreImpl {
    /**
     * A SupervisorJob means an exception in one launched request does not cancel sibling requests
     * running in the same scope.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    private val scope = CoroutineScope(ioDispatcher)

    fun set(key: String?, value: String?, listener: DataStore.DataStoreSetListener) {
        LoggerImpl.i("[DataStore] set(key)")
        // A blank key is rejected synchronously on the caller's thread, before any coroutine
        // starts. The other methods instead report an invalid key later, from the main dispatcher.
        if (key.isNullOrBlank()) {
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.DataStoreInvalidParam, "key is empty.")
            listener.onDataStoreSet(result)
            LoggerImpl.d(result.toString())
            return
        }
        set(mapOf(key to (value ?: "")), listener)
    }


    /**
     * The map's contents are not validated here, so an empty map goes straight to insert once
     * checkParams succeeds.
     */
    fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener) {
        LoggerImpl.i("[DataStore] set(data)")
        scope.launch {
            var result = checkParams("set(data)")
            if (result.isSuccess) {
                val response = DataStoreNetwork.insert(data)
                result = DataStoreNetwork.resultApi(response.response)
            }
            // The listener is called on the main thread for both success and every failure, so
            // callers can touch UI directly.
            withContext(Dispatchers.Main) {
                listener.onDataStoreSet(result)
                LoggerImpl.d(result.toString())
            }
        }
    }

    fun get(key: String?, listener: DataStore.DataStoreGetListener) {
        LoggerImpl.i("[DataStore] get")
        scope.launch {
            var result = checkParams("get")
            var value = ""
            // checkParams has already run, including both metadata lookups, and its outcome is
            // overwritten. A blank key therefore reports INVALID_PARAM even when the SDK is not
            // set up.
            if (key.isNullOrBlank()) {
                result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.DataStoreInvalidParam, "key is empty.")
            }
            // The repeated blank check lets the compiler treat key as non-null for the network
            // call.
            if (result.isSuccess && !key.isNullOrBlank()) {
                val response = DataStoreNetwork.get(key)
                result = DataStoreNetwork.resultApi(response.response)
                if (result.isSuccess) {
                    // Any exception while reading the field yields an empty value while result
                    // stays successful, so success with "" can mean a missing field.
                    value = runCatching {
                        response.response.data?.optString(key) ?: ""
                    }.getOrDefault("")
                }
            }
            withContext(Dispatchers.Main) {
                listener.onDataStoreGet(result, value)
                LoggerImpl.d(result.toString())
            }
        }
    }

    fun getMyData(listener: DataStore.DataStoreMyDataListener) {
        LoggerImpl.i("[DataStore] getMyData")
        scope.launch {
            var result = checkParams("getMyData")
            val myData = mutableMapOf<String, String>()
            if (result.isSuccess) {
                val response = DataStoreNetwork.getUserKey()
                result = DataStoreNetwork.resultApi(response.response)
                if (result.isSuccess) {
                    response.response.data?.let {
                        // Each entry is copied separately, so a failure on one key skips only that
                        // key.
                        it.keys().forEach { key ->
                            runCatching {
                                myData[key] = it.optString(key) ?: ""
                            }
                        }
                    }
                }
            }
            withContext(Dispatchers.Main) {
                listener.onDataStoreMyData(result, myData)
                LoggerImpl.d(result.toString())
            }
        }
    }

    fun getUsersData(key: String?, listener: DataStore.DataStoreUsersDataListener) {
        LoggerImpl.i("[DataStore] getUsersData")
        scope.launch {
            var result = checkParams("getUsersData")
            val users = mutableMapOf<Long, String>()
            if (key.isNullOrBlank()) {
                result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.DataStoreInvalidParam, "key is empty.")
            }
            if (result.isSuccess && !key.isNullOrBlank()) {
                val response = DataStoreNetwork.getDataKey(key)
                result = DataStoreNetwork.resultApi(response.response)
                if (result.isSuccess) {
                    response.response.data?.let {
                        it.keys().forEach { user ->
                            runCatching {
                                // toLong throws for non-numeric keys, and runCatching drops that
                                // entry. For example, "123" is stored under 123L, while "abc" is
                                // skipped silently.
                                users[user.toLong()] = it.optString(user) ?: ""
                            }
                        }
                    }
                }
            }
            withContext(Dispatchers.Main) {
                // key is passed back exactly as received, so a blank or null key comes back
                // alongside the INVALID_PARAM result.
                listener.onDataStoreUsersData(result, key, users)
                LoggerImpl.d(result.toString())
            }
        }
    }

    internal suspend fun getPublicKey(): String {
        // Suspends until the metadata callback fires and resumes with "" when data is null. The
        // isActive guard avoids resuming a continuation that was already cancelled.
        return suspendCancellableCoroutine { cont ->
            ConfigurationImpl.getMetaData("data_store_key", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String?) {
                    if (cont.isActive) {
                        cont.resume(data ?: "") {}
                    }
                }
            })
        }
    }

    /**
     * The result argument of the callback is ignored, so a failed lookup that returns null data is
     * read as disabled.
     */
    private suspend fun isDataStoreEnable(): Boolean {
        return suspendCancellableCoroutine { cont ->
            ConfigurationImpl.getMetaData("data_store", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String?) {
                    // The meta data flag counts as enabled only for "1", "TRUE" or "true"
                    val value = data == "1" || data == "TRUE" || data == "true"
                    if (cont.isActive) {
                        cont.resume(value) {}
                    }
                }
            })
        }
    }

    /**
     * Checks run from cheapest to most expensive: the local SDK and account state first, then the
     * two metadata lookups. The first failing check returns its own error code.
     */
    suspend fun checkParams(api: String): ResultAPI {
        LoggerImpl.i("[DataStore] checkParams: $api")
        if (HiveLifecycle.isSdkSetup.not()) {
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.DataStoreNotInitialized)
        }
        val account = HiveLifecycle.account
        // Sign-in fails only when both identifiers are blank; either vid or uid alone is enough.
        if (account.vid.isNullOrBlank() && account.uid.isNullOrBlank()) {
            return ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.DataStoreNeedSignIn)
        }
        val isEnable = isDataStoreEnable()
        if (isEnable.not()) {
            return ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.DataStoreDisabled)
        }
        // Only blankness is checked; the key itself is not used here, only its presence gates
        // success.
        val publicKey = getPublicKey()
        if (publicKey.isBlank()) {
            return ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.DataStoreNotExistPublicKey)
        }
        return ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success)
    }
}
