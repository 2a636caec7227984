/*
 * Turns a metadata server reply into one listener call. On success it passes the JSON value stored
 * under key; on failure it passes a fail result with AuthV4InvalidResponseData. Either way the
 * listener gets a string, empty when no value exists.
 */
package com.galvivo.configuration

import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

private class MetaDataCallback(
    private val key: String,
    private val listener: Configuration.GetMetaDataListener
) : (ResultAPI, MetadataInitInteraction) -> Unit {

    private val EMPTY_STRING = ""

    override fun invoke(resultAPI: ResultAPI, metadataInitInteraction: MetadataInitInteraction) {
        if (resultAPI.isSuccess) {
            LoggerImpl.d("ConfigurationImpl.getMetaData() call server API : Success")
            // A missing key, missing data or JSON null all stringify to "null" and become empty; a
            // stored string "null" does too.
            val data = metadataInitInteraction.response.dataJSONObject?.opt(key).toString()
                .takeIf { it != "null" } ?: EMPTY_STRING
            listener.onGetMetaData(resultAPI, data)
        } else {
            LoggerImpl.d("ConfigurationImpl.getMetaData() call server API : Failed")
            val result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            listener.onGetMetaData(result, EMPTY_STRING)
        }
    }
}
