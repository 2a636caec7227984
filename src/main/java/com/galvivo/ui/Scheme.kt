/*
 * Wraps a parsed URI as plain fields. Both secondary constructors end in the primary one with
 * scheme, host, path and the full string. They then copy each query parameter into the mutable
 * map.
 */
package com.galvivo.ui

import android.net.Uri
import com.prilerex.hivecore.Logger

data class Scheme (
    var scheme : String?,
    var host : String?,
    var path : String?,
    var parameter : MutableMap<String, String?> = mutableMapOf(),
    var url : String) {

    constructor(stringUrl: String) : this(Uri.parse(stringUrl))
    constructor(uri: Uri) : this(uri.scheme, uri.host, uri.path, url = uri.toString()) {
        // Non-hierarchical URIs throw when asked for parameter names, so the map stays empty and a
        // warning is logged. A failing lookup skips only that name.
        runCatching {  uri.queryParameterNames  }.onSuccess {
            it.forEach { paramName ->
                try {
                    parameter[paramName] = uri.getQueryParameter(paramName)
                }
                catch ( e : Exception) {
                    Logger.w("[Scheme] getQueryParameter Exception : $e")}
            }
        }.onFailure { Logger.w("[Scheme] if this isn't a hierarchical URI. Throwable: ${it.message}") }
    }
}
