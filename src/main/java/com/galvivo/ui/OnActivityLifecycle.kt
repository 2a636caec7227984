/*
 * Defines empty callbacks that mirror Activity lifecycle events and pass the Activity along, so a
 * subclass overrides only the events it needs.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import androidx.annotation.RequiresApi

/**
 * Every method has an empty body, so nothing happens until a subclass overrides it; isCalledFinish
 * is a plain flag with no logic attached here.
 */
abstract class OnActivityLifecycle {

    /**
     * finish 호출 여부
     */
    var isCalledFinish: Boolean = false

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

    open fun onRestart(activity: Activity) {}

    open fun onStart(activity: Activity) {}

    open fun onResume(activity: Activity) {}

    open fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}

    open fun onNewIntent(activity: Activity, intent: Intent?) {}

    /**
     * Unlike the other callbacks, this one returns a value, false by default, and receives no
     * Activity.
     */
    open fun onBackPressed(): Boolean { return false }

    open fun onPause(activity: Activity) {}

    open fun onStop(activity: Activity) {}

    open fun onDestroy(activity: Activity) {}

    open fun onSaveInstanceState(activity: Activity, outState: Bundle) {}

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}

    /**
     * Callers must check for API 24 (N) or newer before invoking this.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    open fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {}

    open fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    open fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}
}
