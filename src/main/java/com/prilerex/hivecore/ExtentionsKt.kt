/*
 * Activity and Context helpers. One builds a context from a copy of the activity's current
 * configuration. The other two start activities and turn any thrown error into a warning log plus
 * an optional callback instead of an exception.
 */
package com.prilerex.hivecore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build

fun Activity.getResourceContext(): Context {
    var baseContext: Context = this
    // The configuration is copied so the new context is built from a snapshot rather than the live
    // resources object.
    val configuration = Configuration(resources.configuration)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        baseContext = createConfigurationContext(configuration)
    } else {
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    return baseContext
}

fun Context.startActivityCatching(intent: Intent, onError: ((throwable: Throwable) -> Unit)? = null) {
    // runCatching catches any Throwable, such as an ActivityNotFoundException when no app handles
    // the intent, so the caller never sees it; the error is logged and then passed to onError if
    // one is given.
    val throwable = runCatching { startActivity(intent) }.exceptionOrNull()
    throwable?.let {
        Logger.coreLog("startActivityCatching exception: $it", Logger.LogType.Warning)
        onError?.invoke(it)
    }
}

fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int, onError: ((throwable: Throwable) -> Unit)? = null) {
    val throwable = runCatching { startActivityForResult(intent, requestCode) }.exceptionOrNull()
    throwable?.let {
        Logger.coreLog("startActivityForResultCatching exception: $it", Logger.LogType.Warning)
        onError?.invoke(it)
    }
}
