/*
 * Hosts a translucent activity whose behavior comes from an OnActivityLifecycle callback kept in a
 * static SparseArray under a random index. The launch helpers register the callback under a fresh
 * index and put that index into the intent. They then start the activity on the main thread. Most
 * lifecycle overrides look the callback up by that index and forward the event to it. When the
 * activity is destroyed without a pending recreate, its entry is removed. If no callback is found
 * in onCreate, the activity finishes itself.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.SparseArray
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hivecore.startActivityForResultCatching
import java.security.SecureRandom

internal open class HiveUiActivity : AppCompatActivity() {
    private val tag = HiveUiActivity::class.java.simpleName

    /**
     * Key into HiveUiActivityListenerArray, written into the intent by innerLaunchForResult; it is
     * read lazily because the intent only exists once the activity is created, and it defaults to
     * 0 when the extra is absent.
     */
    private val activityIndex by lazy { intent.getIntExtra(HIVE_UI_ACTIVITY_INDEX, 0) }

    /**
     * Set only by recreate(); it lets onDestroy tell a recreate from a real finish, so the
     * callback entry survives for the recreated instance, which reads the same index from the same
     * intent.
     */
    internal var isRecreate = false
        private set

    override fun attachBaseContext(newBase: Context?) {
        Logger.d(tag, "$tag ${hashCode()} - attachBaseContext()")
        // With a null base, super.attachBaseContext is skipped entirely.
        newBase ?: return

        // Wrapping the base with Configuration.gameLanguage makes this activity's resources
        // resolve in the game's language rather than the device's.
        super.attachBaseContext(
            HiveContext.wrap(
                newBase,
                Configuration.gameLanguage
            )
        )
    }

    override fun finish() {
        Logger.d(tag, "$tag ${hashCode()} - finish()")

        // Marks on the callback that finish was requested, before the system starts tearing the
        // activity down.
        HiveUiActivityListenerArray.get(activityIndex)
            ?.also {
                it.isCalledFinish = true
            }

        super.finish()
        // Zero resource ids turn off the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(tag, "$tag ${hashCode()} - onActivityResult()")
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onActivityResult(this, requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        Logger.d(tag, "$tag ${hashCode()} - onBackPressed()")
        // The callback returns true when it consumed the press; with no registered callback the
        // comparison is null == false, which is false, so the press is not passed to super either.
        if (HiveUiActivityListenerArray.get(activityIndex)?.onBackPressed() == false) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onConfigurationChanged()")
        super.onConfigurationChanged(newConfig)

        // keep the resources' orientation in sync with the new configuration
        resources.configuration.orientation = newConfig.orientation

        HiveUiActivityListenerArray.get(activityIndex)
            ?.onConfigurationChanged(this, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onCreate()")
        // Keeps the display awake while this activity's window is visible.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Orientation is requested before super.onCreate; when no extra was passed, FULL_SENSOR is
        // used.
        setOrientation(
            intent.getIntExtra(
                HIVE_UI_ACTIVITY_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            )
        )

        super.onCreate(savedInstanceState)

        // The theme is set after super.onCreate, and the style from Resource.getHiveStyleId is
        // then layered on top with force=true so its attributes override the base theme's.
        setTheme(R.style.Theme_Hive_AppCompat_Translucent)
        theme.applyStyle(Resource.getHiveStyleId(this), true)

        // invalid HiveUiActivity is launched -> close
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onCreate(this, savedInstanceState)
            ?: finish()
    }

    override fun onDestroy() {
        Logger.d(tag, "$tag ${hashCode()} - onDestroy()")
        // The callback sees onDestroy while its entry still exists; removal happens afterwards.
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onDestroy(this)

        // isRecreate is false -> activity is really finished
        if (isRecreate.not()) {
            // Once deleted, any later lookup with this index returns null, and the index can be
            // handed out again by getUniqueIndex.
            HiveUiActivityListenerArray.delete(activityIndex)
        }
        super.onDestroy()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: android.content.res.Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onMultiWindowModeChanged()")
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig)
    }

    override fun onNewIntent(intent: Intent?) {
        Logger.d(tag, "$tag ${hashCode()} - onNewIntent()")
        super.onNewIntent(intent)
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onNewIntent(this, intent)
    }

    override fun onPause() {
        Logger.d(tag, "$tag ${hashCode()} - onPause()")
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onPause(this)

        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d(tag, "$tag ${hashCode()} - onRequestPermissionsResult()")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        Logger.d(tag, "$tag ${hashCode()} - onRestart()")
        super.onRestart()

        HiveUiActivityListenerArray.get(activityIndex)
            ?.onRestart(this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onRestoreInstanceState()")
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onRestoreInstanceState(this, savedInstanceState, persistentState)
    }

    override fun onResume() {
        Logger.d(tag, "$tag ${hashCode()} - onResume()")
        super.onResume()

        HiveUiActivityListenerArray.get(activityIndex)
            ?.onResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()} - onSaveInstanceState()")
        // The callback writes into outState before super saves it, so its values are part of the
        // saved bundle.
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onSaveInstanceState(this, outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        Logger.d(tag, "$tag ${hashCode()} - onStart()")
        super.onStart()

        HiveUiActivityListenerArray.get(activityIndex)
            ?.onStart(this)
    }

    override fun onStop() {
        Logger.d(tag, "$tag ${hashCode()} - onStop()")
        // The callback runs before super.onStop, mirroring onPause.
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d(tag, "$tag ${hashCode()} - onWindowFocusChanged() $hasFocus")
        super.onWindowFocusChanged(hasFocus)

        // The system UI visibility listener is reinstalled only when the window gains focus.
        if (hasFocus) {
            Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
        }

        HiveUiActivityListenerArray.get(activityIndex)
            ?.onWindowFocusChanged(this, hasFocus)
    }

    override fun recreate() {
        Logger.d(tag, "$tag ${hashCode()} - recreate()")
        // Must be set before super.recreate, because that call leads to this instance's onDestroy,
        // which checks the flag.
        isRecreate = true

        super.recreate()
    }

    fun isRecreate() = isRecreate

    /**
     * Fixed orientations become their sensor variants, so LANDSCAPE becomes SENSOR_LANDSCAPE and
     * the screen may turn between both landscape directions. The reverse and sensor variants map
     * to the same sensor value. Anything else, such as the FULL_SENSOR default, passes through
     * unchanged.
     */
    private fun setOrientation(orientation: Int) {
        val newOrientation = when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else -> orientation
        }

        requestedOrientation = newOrientation
    }

    /**
     * On API 30 and above it uses WindowInsetsController to hide the status bar, navigation bar
     * and cutout insets, and a swipe shows the bars only briefly. Older versions set the immersive
     * full-screen systemUiVisibility flags on the decor view instead.
     */
    fun setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            supportActionBar?.hide()

            window.setDecorFitsSystemWindows(false)

            window.insetsController?.let {
                it.hide(
                    WindowInsets.Type.statusBars() or
                            WindowInsets.Type.navigationBars() or
                            WindowInsets.Type.displayCutout()
                )
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            supportActionBar?.hide()

            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    companion object {
        /**
         * Static store shared by all instances and keyed by getUniqueIndex values. It lives only
         * in process memory, so after the process dies a recreated activity finds no entry and
         * finishes in onCreate.
         */
        private val HiveUiActivityListenerArray = SparseArray<OnActivityLifecycle>()

        private fun getUniqueIndex(): Int {
            var newIndex: Int
            do {
                // nextInt(65_500) yields 0 through 65_499. The loop keeps drawing until it finds a
                // key with no entry, so two live launches never share an index.
                newIndex = SecureRandom().nextInt(65_500)
                if (newIndex < 0) {
                    newIndex = -newIndex
                }
            } while (HiveUiActivityListenerArray[newIndex] != null)

            return newIndex
        }

        /**
         * With no request code, this path always adds FLAG_ACTIVITY_NEW_TASK in
         * innerLaunchForResult, even when the context is an Activity.
         */
        fun launch(context: Context, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context, null, null, onActivityLifecycle)

        fun launchForResult(activity: Activity, intent: Intent? = null, requestCode: Int, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(activity, intent, requestCode, onActivityLifecycle)

        fun launch(context: Context, intent: Intent? = null, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context, intent, null, onActivityLifecycle)

        private fun innerLaunchForResult(
            context: Context, intent: Intent? = null,
            requestCode: Int? = null, onActivityLifecycle: OnActivityLifecycle
        ) {
            // The callback is registered before the start is posted, so the entry already exists
            // when the new activity's onCreate looks it up.
            val newActivityIndex = getUniqueIndex()
            HiveUiActivityListenerArray.append(newActivityIndex, onActivityLifecycle)

            // Copies the caller's intent so that the class, flags and extras set below do not
            // change the caller's object.
            val hiveUiActivityIntent = intent?.let { Intent(it) } ?: Intent()
            // A true value of this extra selects HiveUiNonClearActivity; an absent or false value
            // selects this class.
            val isClearBackground = hiveUiActivityIntent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)
            if (isClearBackground) {
                hiveUiActivityIntent.setClass(context, HiveUiNonClearActivity::class.java)
            } else {
                hiveUiActivityIntent.setClass(context, HiveUiActivity::class.java)
            }
            // For example, launchForResult from an Activity with request code 5 skips the flag,
            // while launch from the same Activity adds it because requestCode is null.
            if ((context !is Activity) || (requestCode == null)) {
                hiveUiActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            hiveUiActivityIntent.putExtra(HIVE_UI_ACTIVITY_INDEX, newActivityIndex)
            // A caller-supplied orientation extra is kept; otherwise the launching activity's
            // requestedOrientation is inherited. Non-Activity contexts leave the extra absent, so
            // onCreate falls back to FULL_SENSOR.
            if (context is Activity) {
                hiveUiActivityIntent.putExtra(
                    HIVE_UI_ACTIVITY_ORIENTATION,
                    hiveUiActivityIntent.getIntExtra(HIVE_UI_ACTIVITY_ORIENTATION, context.requestedOrientation)
                )
            }

            // A result launch needs both an Activity and a request code. runOnUiThread starts it
            // immediately when already on the UI thread; the other branch always defers the start
            // through a post to the main looper.
            if ((context is Activity) && (requestCode != null)) {
                context.runOnUiThread {
                    context.startActivityForResultCatching(hiveUiActivityIntent, requestCode)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    context.startActivityCatching(hiveUiActivityIntent)
                }
            }
        }

        const val HIVE_UI_ACTIVITY_ORIENTATION = "hive_ui_activity_orientation"
        private const val HIVE_UI_ACTIVITY_INDEX = "hive_ui_activity_index"

        /**
         * Boolean intent extra read in innerLaunchForResult to choose which activity class is
         * started.
         */
        internal const val IS_HIVE_UI_NOT_CLEAR_BACKGROUND = "hive_ui_clear_background"
    }
}
