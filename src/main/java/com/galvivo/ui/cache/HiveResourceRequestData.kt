/*
 * Holds one load request: a URL, an optional listener, and the handler (main looper by default)
 * that runs its callbacks.
 */
package com.galvivo.ui.cache

import android.os.Handler
import android.os.Looper

data class HiveResourceRequestData(val handler: Handler = Handler(Looper.getMainLooper()),
                                   val url: String,
                                   val listener: HiveResourceLoadingListener?)
