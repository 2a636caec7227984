/*
 * Wraps each wallet operation as one asynchronous POST. Each public method supplies its own fields
 * and a parser, then hands them to post. post adds the operation name and the current account's
 * identifiers, sends the request on a new thread and answers through the listener. Success needs
 * both a delivered response and a "result" of 0; the listener then gets the parser's value, and
 * otherwise it gets an error ResultAPI and null. HiveLifecycle.account is read when each call
 * starts, and any null identifier is sent as an empty string.
 */
package com.galvivo.iapv4.lebi

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * Talks to the Lebi wallet server for both Lebi stores (IAP v1 and IAPV4). Every operation posts a
 * JSON body to the one LebiApiV2 URL; its "api" field names the operation. Answers carry "result"
 * (0 is success) and "result_msg". Callbacks run on a worker thread.
 */
internal class LebiStoreHelper {

    /** Lists the Lebi items ("item_list"). */
    fun initialize(listener: (ResultAPI, LebiStoreItemList?) -> Unit) {
        // A missing "item_list" array makes getJSONArray throw inside post, which then reports
        // IAPLebiInitializeJsonException instead of success.
        post(UrlManager.LebiApiV2.initialize, "initialize", JSONObject(),
            ResultAPI.Code.IAPLebiInitializeNetworkError, ResultAPI.Code.IAPLebiInitializeJsonException,
            { LebiStoreItemList(it.getJSONArray("item_list").toString()) }, listener)
    }

    /** The wallet's balance ("balance": {total, real, bonus}). */
    fun balance(listener: (ResultAPI, LebiStoreBalance?) -> Unit) {
        // The parser turns only the "balance" object back into text for LebiStoreBalance; every
        // other field of the answer is dropped.
        post(UrlManager.LebiApiV2.balance, "balance", JSONObject(),
            ResultAPI.Code.IAPLebiBalanceNetworkError, ResultAPI.Code.IAPLebiBalanceParamJsonException,
            { LebiStoreBalance(it.getJSONObject("balance").toString()) }, listener)
    }

    /** Pays an item from the wallet; the answer's "purchase_info" is the receipt. */
    fun purchase(
        pid: String,
        marketPid: String,
        additionalInfo: String?,
        listener: (ResultAPI, String, String, String?, LebiStorePurchaseInfo?) -> Unit
    ) {
        // post later adds the common fields to this same object, so these three keys travel in one
        // body. A null additionalInfo is sent as "", but the listener still receives the original
        // null.
        val params = JSONObject().apply {
            put("pid", pid)
            put("billitemid", marketPid)
            put("additional_info", additionalInfo ?: "")
        }
        // The trailing lambda adapts post's two-argument listener to the caller's five arguments.
        // It echoes pid, marketPid and additionalInfo so the caller can match the answer to its
        // purchase, on failure too.
        post(UrlManager.LebiApiV2.purchase, "purchase", params,
            ResultAPI.Code.IAPLebiPurchaseNetworkError, ResultAPI.Code.IAPLebiPurchaseJsonException,
            { LebiStorePurchaseInfo(it.getJSONObject("purchase_info").toString()) }) { result, info ->
            listener(result, pid, marketPid, additionalInfo, info)
        }
    }

    /** URL parts the charge page must not open ("scheme_list"); an empty list when unknown. */
    fun requestBlackListScheme(listener: (ArrayList<String>) -> Unit) {
        // Posts to the initialize URL with "blacklist_scheme" as the api, and the ResultAPI is
        // discarded. Any failure, including a missing "scheme_list", reaches the listener as an
        // empty list.
        post(UrlManager.LebiApiV2.initialize, "blacklist_scheme", JSONObject(),
            ResultAPI.Code.IAPLebiInternalRequestException, ResultAPI.Code.IAPLebiInternalRequestException,
            { json ->
                val array = json.getJSONArray("scheme_list")
                // Copies the array in order; an empty array gives the same empty list a failure
                // does.
                ArrayList<String>().apply { for (i in 0 until array.length()) add(array.getString(i)) }
            }) { _, list -> listener(list ?: ArrayList()) }
    }

    fun getChargeUrl(): String = UrlManager.LebiWeb.charge

    /**
     * Shared transport for every operation. T is whatever parse builds from a successful answer,
     * and the listener runs on the worker thread with a non-null value only when result is 0 and
     * parse succeeds.
     */
    private fun <T> post(
        url: String,
        api: String,
        params: JSONObject,
        networkError: ResultAPI.Code,
        jsonError: ResultAPI.Code,
        parse: (JSONObject) -> T,
        listener: (ResultAPI, T?) -> Unit
    ) {
        val account = HiveLifecycle.account
        // apply changes the caller's params object in place. A caller key with the same name as a
        // common field, such as "api" or "uid", is overwritten.
        val body = params.apply {
            put("api", api)
            put("appid", Configuration.appId)
            put("server_id", Configuration.serverId)
            put("did", account.did ?: "")
            put("uid", account.uid ?: "")
            put("vid", account.vid ?: "")
            put("sessionkey", account.uidSession ?: "")
        }
        // Network.sync blocks, so each request gets its own thread. The listener therefore runs on
        // that thread, not the main thread, and callers that touch UI must switch threads
        // themselves.
        Thread {
            val request = Request(url, body.toString().toByteArray(Charsets.UTF_8)).apply {
                contentType = Request.ContentType.JSON
            }
            val response = Network.sync(request)
            val content = response.content
            // A failed transport and a missing body both count as network errors, and the body is
            // never parsed then.
            if (response.isFailure || content == null) {
                LoggerImpl.w("[HiveIAP] LebiStoreHelper $api network error: ${response.result}")
                listener(ResultAPI(ResultAPI.NETWORK, networkError, "[HiveIAP] LebiStore $api network error"), null)
                return@Thread
            }
            try {
                val json = JSONObject(String(content, Charsets.UTF_8))
                // getInt throws when "result" is absent or not numeric; that falls into the catch
                // and reports jsonError.
                val code = json.getInt("result")
                if (code != 0) {
                    // A non-zero result is reported as RESPONSE_FAIL with the networkError code,
                    // and the message carries the server's code and result_msg. parse does not
                    // run.
                    listener(ResultAPI(ResultAPI.RESPONSE_FAIL, networkError, "[HiveIAP] LebiStore $api failed($code): ${json.optString("result_msg")}"), null)
                } else {
                    // parse runs inside the try, so a missing or mistyped field in a result-0
                    // answer becomes RESPONSE_FAIL with jsonError instead of an uncaught exception
                    // on the worker thread.
                    listener(ResultAPI(), parse(json))
                }
            } catch (e: Exception) {
                // Any exception from decoding the body, reading result or running parse ends up
                // here.
                LoggerImpl.w("[HiveIAP] LebiStoreHelper $api response error: $e")
                listener(ResultAPI(ResultAPI.RESPONSE_FAIL, jsonError, "[HiveIAP] LebiStore $api response error: $e"), null)
            }
        }.start()
    }
}
