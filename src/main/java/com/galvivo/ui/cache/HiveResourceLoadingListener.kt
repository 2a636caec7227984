/*
 * Receives a request's outcome, with its URL: either the loaded bytes or a failure message.
 */
package com.galvivo.ui.cache

/**
 * Result of a HiveResourceLoader request, posted to the request's handler.
 */
interface HiveResourceLoadingListener {
    fun onLoadingComplete(url: String, data: ByteArray?)
    fun onLoadingFailed(url: String, message: String?)
}
