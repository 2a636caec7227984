/*
 * Runs the callback's doRequest on an AsyncTask background thread, then passes the stored message
 * to onSuccess or onFail on the main thread; message is the only state shared between these two
 * steps.
 */
package com.teldeza.xsolla

import android.os.AsyncTask
import com.teldeza.PerpleLog
import java.io.FileNotFoundException

internal class HttpRequestTask(private val callback: RequestCallback) : AsyncTask<Void, Void, Int>() {
    private val logTag = "HttpRequestTask"
    /**
     * Holds either the response text or the error text, depending on which path doInBackground
     * took.
     */
    private var message: String? = null

    // Returns 1 on success, 0 on failure
    override fun doInBackground(vararg params: Void?): Int {
        try {
            val response = callback.doRequest()
            message = response
            return 1
        } catch (e: FileNotFoundException) {
            PerpleLog.d(logTag, e.toString())
            // A missing-file error reports this fixed text instead of the exception's own.
            message = "Attempt to invalidate payment."
        } catch (e: Exception) {
            PerpleLog.d(logTag, e.toString())
            message = e.toString()
        }

        return 0
    }

    override fun onPostExecute(result: Int?) {
        PerpleLog.d(logTag, "(result = $result // msg = $message )")
        if (1 == result) {
            callback.onSuccess(message)
        } else {
            callback.onFail(message)
        }
    }


}
