/*
 * Supplies the blocking work HttpRequestTask runs in the background, plus the two callbacks it
 * calls with the resulting message.
 */
package com.teldeza.xsolla

import org.json.JSONException
import java.io.IOException

internal interface RequestCallback {
    @Throws(IOException::class, JSONException::class)
    fun doRequest(): String?
    fun onSuccess(msg: String?)
    fun onFail(msg: String?)
}
