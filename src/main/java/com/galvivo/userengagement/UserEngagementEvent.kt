/*
 * Parses a link string into scheme, host, path and query, checks them against accepted values, and
 * builds JSON payloads from them. The constructor runs the checks in order. A failed check only
 * writes validationResult and construction continues, so a later failure overwrites an earlier
 * one. It then stores the JSON form, with the "?" query parameter added, in ueJsonData. Any
 * exception during this sets INVALIDURI and is rethrown. The companion holds one shared map of
 * query parameters that callers set and later take once, leaving it empty.
 */
package com.galvivo.userengagement

import android.net.Uri
import com.galvivo.base.Android
import com.galvivo.promotion.PromotionImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserEngagementEvent @Throws(Exception::class)
constructor(arg: String) {

    /**
     * Failures are negative codes, and OK is zero.
     */
    enum class ValidationResult(val value: Int) {
        OK(0),
        FAIL(-1000),
        INVALIDURI(-1001),
        INVALIDSCHEME(-1002),
        INVALIDHOST(-1003),
        INVALIDJSONFORMAT(-1004),
        INVALIDPATH(-1005),
        UNKNOWNERROR(-2000)
    }

    private lateinit var uri: Uri

    val scheme: String?
    val host: String?
    val path: String?
    val query: String?

    private lateinit var queryParameterNames: Set<String>

    /**
     * Value of a query parameter literally named "?", null when the link has none.
     */
    private var queryData: String?

    var ueJsonData: JSONObject? = JSONObject()
    var validationResult = ValidationResult.OK
        private set

    init {
        try {
            uri = Uri.parse(arg)

            scheme = uri.scheme
            // The boolean returned by each validator is not used here, so the later steps run even
            // after a failed check.
            validateScheme()

            host = uri.host
            validateHost()

            path = uri.path
            validatePath()

            query = uri.query
            queryParameterNames = uri.queryParameterNames
            queryData = uri.getQueryParameter("?")

            // Must come last, since it reads uri, queryParameterNames and queryData assigned
            // above.
            ueJsonData = toJsonWithQueryData()
        } catch (e: Exception) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDURI
            throw e
        }

    }

    private fun toJsonQuery(): JSONObject? {
        val queryJson = JSONObject()

        try {
            // Each name maps to the first value Uri returns for it, so a query of a=1&a=2 yields
            // a=1.
            queryParameterNames.forEach { queryJson.put(it, uri.getQueryParameter(it)) }
        } catch (e: JSONException) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDJSONFORMAT

            return null
        }

        return queryJson
    }

    private fun validateScheme(): Boolean {
        val result = when (scheme) {
            "interwork" -> true
            "intent" -> true
            "push" -> true
            // A link whose scheme is the app's own package name is accepted as well.
            Android.packageName -> true
            else -> false
        }

        if (!result)
            validationResult = ValidationResult.INVALIDSCHEME

        return result
    }

    private fun validateHost(): Boolean {
        val result: Boolean
        result = if (host == "hive") {
            true
        } else {
            host == "game"
        }
        if (!result)
            validationResult = ValidationResult.INVALIDHOST
        return result
    }

    private fun validatePath(): Boolean {
        // Only hive links have their path checked, against the interwork API table; game links
        // pass with any path.
        val result = if (host == "hive") {
            path != null && PromotionImpl.InterworkApi.getInterworkApi(path) != null
        } else {
            true
        }

        if (!result)
            validationResult = ValidationResult.INVALIDPATH
        return result
    }

    fun getHashMapQuery(): HashMap<String, String> {
        val queryMap = HashMap<String, String>()
        queryParameterNames.forEach { queryMap.put(it, uri.getQueryParameter(it)) }

        return queryMap
    }

    /**
     * Produces {"events":[{"index":0,"event":ueJsonData}]} as a string, or null if building it
     * throws.
     */
    fun toEventsString(): String? {
        val events = JSONArray()
        try {
            val indexedEvent = JSONObject()
            indexedEvent.put("index", 0)
            indexedEvent.put("event", ueJsonData)
            events.put(0, indexedEvent)

            val eventWrapper = JSONObject()
            eventWrapper.put("events", events)

            return eventWrapper.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun toJson(): JSONObject? {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("scheme", scheme)
            jsonObject.put("host", host)
            jsonObject.put("path", path)

            jsonObject.put("query", toJsonQuery())

            return jsonObject
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Reached only when one of the puts above throws.
        validationResult = ValidationResult.INVALIDJSONFORMAT

        return null
    }


    fun toJsonWithQueryData(): JSONObject? {
        val jsonObject = JSONObject()

        try {

            // A null from toJson falls through to the failure path below, which again sets
            // INVALIDJSONFORMAT.
            toJson()?.let {
                it.put("queryData", queryData)
                return it
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        validationResult = ValidationResult.INVALIDJSONFORMAT

        return null
    }


    companion object {

        /**
         * Shared by every instance. setQueryParameters keeps the caller's map itself rather than a
         * copy, so clearing here also empties that map.
         */
        private var queryParameters = HashMap<String, String>()

        fun clearQueryParameters() {
            queryParameters.clear()
        }

        fun setQueryParameters(parameters : HashMap<String, String>) {
            queryParameters = parameters
        }

        /**
         * Returns a copy and empties the shared map, so each set of parameters is handed out only
         * once.
         */
        fun getQueryParametersThenClear() : HashMap<String, String> {

            val copy = HashMap(queryParameters)

            clearQueryParameters()

            return copy
        }


        fun appendQueryParameters(jsonObject: JSONObject?): JSONObject? {

            if (jsonObject == null) return null

            val queryParams = getQueryParametersThenClear()

            // Keys already present in the object keep their values; a parameter only fills a
            // missing key.
            queryParams.keys.forEach { key ->
                if (!jsonObject.has(key)) {
                    try {
                        jsonObject.put(key, queryParams.get(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            return jsonObject

        }
    }

}
