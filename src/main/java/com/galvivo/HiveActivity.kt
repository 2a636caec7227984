/*
 * Activities of the host game forward their lifecycle callbacks to this singleton, which relays
 * each one, in registration order, to every registered OnActivityLifecycle listener. It also
 * remembers the last activity passed to onCreate, onStart, onRestart or onResume, so other code
 * can reach a live Activity without holding its own reference. onCreate does extra setup: it
 * applies a style, fills in a blank SDK version, registers an application-wide callback and
 * initializes EmojiCompat. attachBaseContext seeds the core init context and, on older API levels,
 * applies the configured game language to the base context. The application-wide callback turns
 * concurrent-user analytics on when an activity starts and off when the process leaves the
 * foreground.
 */
package com.galvivo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import androidx.emoji2.bundled.BundledEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource

/**
 * The object keeps an Activity in a static field, and that reference is what this lint suppression
 * covers.
 */
@SuppressLint("StaticFieldLeak")
object HiveActivity {
    /**
     * Reading this before any onCreate, onStart, onRestart, onResume or setRecentActivity call
     * throws UninitializedPropertyAccessException, so callers can check isActivityInitialized
     * first.
     */
    private lateinit var recentActivity: Activity

    fun getRecentActivity(): Activity = recentActivity

    /**
     * A value set here lasts only until the next onCreate, onStart, onRestart or onResume call
     * replaces it.
     */
    fun setRecentActivity(activity: Activity) {
        recentActivity = activity
    }

    @JvmStatic
    fun attachBaseContext(newBase: Context): ContextWrapper {
        HiveCoreInitProvider.apply {
            // Only the first context seen is stored, so later activities keep the application
            // context from the first call.
            if (!isInitContextInitialized()) {
                initContext = newBase.applicationContext
            }
        }
        // On API 30 (R) and below, the base is wrapped with Configuration.gameLanguage. On API 31
        // and above it is wrapped unchanged, so no language is applied here.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            HiveContext.wrap(newBase, com.prilerex.hivecore.Configuration.gameLanguage)
        } else {
            ContextWrapper(newBase)
        }
    }

    /**
     * A plain list keeps insertion order and allows the same listener to be added more than once,
     * in which case it receives every event once per entry.
     */
    private val onActivityLifecycleList: MutableList<OnActivityLifecycle> = mutableListOf()

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("[HiveActivity] onActivityResult")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    @JvmStatic
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[HiveActivity] onConfigurationChanged")
        // The old orientation is read from HiveContext's resource context, not from the activity.
        // For example, going from portrait to landscape makes the two values differ and triggers
        // updateOrientation.
        val orientation = HiveContext.resourceContext.resources.configuration.orientation
        val newOrientation = newConfig.orientation
        if (orientation != newOrientation) {
            // This runs before the listeners are notified, so they see the updated orientation.
            HiveContext.updateOrientation(newOrientation)
        }
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onConfigurationChanged(activity, newConfig)
        }
    }

    @JvmStatic
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[HiveActivity] onCreate")
        recentActivity = activity
        // Passing true forces the style's attributes to override those already set in the activity
        // theme.
        activity.theme.applyStyle(Resource.getHiveStyleId(activity), true)

        // The fallback applies only when the version is empty or whitespace; any version set
        // earlier is kept.
        if (com.prilerex.hivecore.Configuration.sdkVersion.isBlank()) {
            com.prilerex.hivecore.Configuration.sdkVersion = "16.0.5"
        }
        // Every onCreate call registers a fresh callbacks object with the application, which then
        // receives start and stop events for all of the app's activities.
        activity.application.registerActivityLifecycleCallbacks(HiveActivityLifecycleCallbacks())
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onCreate(activity, savedInstanceState)
        }

        // Initialize emoji library.
        val config = BundledEmojiCompatConfig(activity.applicationContext)
        // EmojiCompat is initialized with the bundled font after the listeners have run their
        // onCreate.
        EmojiCompat.init(config)
    }

    @JvmStatic
    fun onDestroy(activity: Activity) {
        Logger.d("[HiveActivity] onDestroy")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onDestroy(activity)
        }
    }

    @JvmStatic
    fun onMultiWindowModeChanged(
        activity: Activity,
        isInMultiWindowMode: Boolean,
        newConfig: Configuration,
    ) {
        Logger.d("[HiveActivity] onMultiWindowModeChanged")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
        }
    }

    @JvmStatic
    fun onNewIntent(activity: Activity, intent: Intent?) {
        Logger.d("[HiveActivity] onNewIntent")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onNewIntent(activity, intent)
        }
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        Logger.d("[HiveActivity] onPause")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onPause(activity)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        Logger.d("[HiveActivity] onRequestPermissionsResult")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onRequestPermissionsResult(
                activity,
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    @JvmStatic
    fun onRestart(activity: Activity) {
        Logger.d("[HiveActivity] onRestart")
        recentActivity = activity
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onRestart(activity)
        }
    }

    @JvmStatic
    fun onRestoreInstanceState(
        activity: Activity,
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?,
    ) {
        Logger.d("[HiveActivity] onRestoreInstanceState")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onRestoreInstanceState(activity, savedInstanceState, persistentState)
        }
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        Logger.d("[HiveActivity] onResume")
        // onStart, onRestart and onResume also update the remembered activity, so it follows
        // whichever activity came to the front most recently.
        recentActivity = activity
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onResume(activity)
        }
    }

    @JvmStatic
    fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.d("[HiveActivity] onSaveInstanceState")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onSaveInstanceState(activity, outState)
        }
    }

    @JvmStatic
    fun onStart(activity: Activity) {
        Logger.d("[HiveActivity] onStart")
        recentActivity = activity
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onStart(activity)
        }
    }

    @JvmStatic
    fun onStop(activity: Activity) {
        Logger.d("[HiveActivity] onStop")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onStop(activity)
        }
    }

    @JvmStatic
    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        Logger.d("[HiveActivity] onWindowFocusChanged")
        for (onActivityLifecycle in onActivityLifecycleList) {
            onActivityLifecycle.onWindowFocusChanged(activity, hasFocus)
        }
    }

    @JvmStatic
    fun registerHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        // Listeners added here receive only the events that are forwarded after they are added.
        onActivityLifecycleList.add(listener)
    }

    @JvmStatic
    fun unregisterHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        // remove drops only the first equal entry, so a listener added twice stays registered
        // once.
        onActivityLifecycleList.remove(listener)
    }

    fun isActivityInitialized(): Boolean = this::recentActivity.isInitialized

    /**
     * Only the start and stop hooks act; the other overrides are left empty.
     */
    private class HiveActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            // This fires for every activity start in the application, including a return from the
            // background.
            AnalyticsImpl.activateConCurrentUserLog()
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            val appProcessInfo = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills importance for this process. If another of the app's
            // activities is still visible, the importance stays foreground and logging continues;
            // once the app is in the background, logging is deactivated.
            ActivityManager.getMyMemoryState(appProcessInfo)
            if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                AnalyticsImpl.deactivateConcurrentUserLog()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
