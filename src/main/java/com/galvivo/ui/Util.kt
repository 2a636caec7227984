/*
 * Groups static UI helpers for screen size and orientation, a tablet flag read from a bool
 * resource, and immersive system-UI flags. It also applies display-cutout padding, sends promotion
 * schemes to the news activity, and converts dimensions. The orientation checks build on
 * getScreenSize. The system-UI helpers share the mutable systemUI field, where zero selects a
 * built-in immersive set. setStandAloneSchemeEvent installs processStandAlonePromotionNewsScheme
 * as NewsV2Activity's scheme callback.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import com.prilerex.hivecore.Logger
import com.galvivo.ui.promotion.news.NewsV2Activity

object Util {

    fun isPortrait(activity: Activity) : Boolean {
        val size = getScreenSize(activity)
        // A square size (x equal to y) counts as landscape, because isLandscape is simply the
        // negation.
        return size.y > size.x
    }

    fun isLandscape(activity: Activity) : Boolean  {
        return !isPortrait(activity)
    }

    fun getScreenSize(activity: Activity) : Point {

        val point = Point()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            val display = activity.windowManager.currentWindowMetrics
            val insets = display.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            // On API 30 and up, the usable size is the window bounds minus the navigation-bar and
            // cutout insets. For example, bounds of 1080x2400 with side insets of 0 and top/bottom
            // insets of 24 and 48 give 1080x2328.
            val right = insets.right + insets.left
            val bottom = insets.top + insets.bottom
            var w = display.bounds.width() - right
            var h = display.bounds.height() - bottom

            point.x = w
            point.y = h

            // swap when the measured size does not match the current orientation
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                val orientation = activity.resources.configuration.orientation
                // Applies only above API 30. Exchanges x and y when the measured shape disagrees
                // with the configured orientation, so y > x lines up with portrait.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && h >= w || orientation == Configuration.ORIENTATION_PORTRAIT && w >= h) {
                    point.x = h
                    point.y = w
                }
            }
        }
        else {
            @Suppress("DEPRECATION")
            val display = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Before API 30 the size of the deprecated default display is used as is, with no
            // inset subtraction and no swap.
            display.defaultDisplay.getSize(point)
        }

        return point
    }

    fun isTable(context: Context) : Boolean {

        // Looks up the bool by name at run time. If the resource is absent, the id is 0 and
        // getBoolean throws Resources.NotFoundException.
        val id = context.resources.getIdentifier("com_galvivo_sdk_ui_is_tablet", "bool", context.packageName)
        return context.resources.getBoolean(id)
    }

    fun isMobile(context: Context) : Boolean {
        return !isTable(context)
    }

    private fun getHiveUiFlags() : Int {

        // A nonzero systemUI replaces the defaults entirely. At zero, pre-KitKat devices get the
        // full-screen flags without IMMERSIVE_STICKY, which requires KitKat.
        var flags =
            if (systemUI == 0)
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                    else -> View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            else
                systemUI

        return flags
    }

    /**
     * Zero selects the built-in flags. Any other value is applied verbatim by every later
     * setSystemUiVisibility call.
     */
    var systemUI : Int = 0

    fun setSystemUiVisibility(view: View?) {
        view?: return

        view.systemUiVisibility = getHiveUiFlags()
    }

    fun setOnSystemUiVisibilityChangeListener(view: View?) {
        view?: return

        setSystemUiVisibility(view)
        // When the reported visibility differs from the chosen flags, for example after the bars
        // reappear, the flags are applied again. This holds the view in that mode.
        view.setOnSystemUiVisibilityChangeListener { i ->
            if(i != getHiveUiFlags()){
                setSystemUiVisibility(view)
            }
        }
    }


    fun setDisplayCutoutNever(rootView: View) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return

        // The black background shows through the padded cutout areas.
        rootView.setBackgroundColor(Color.BLACK)
        try {

            // rootWindowInsets can be null before the view is attached. The exception that follows
            // is caught and only logged.
            val cutout = rootView.rootWindowInsets.displayCutout
            if(cutout != null) {

                rootView.setPadding(
                    /* left   = */ cutout.safeInsetLeft,
                    /* top    = */ cutout.safeInsetTop,
                    /* right  = */ cutout.safeInsetRight,
                    /* bottom = */cutout.safeInsetBottom
                )
            }
        }
        catch (e: Exception) {
            Logger.w("[Util] setDisplayCutoutNever() \ne: ${e.message}")
        }
    }

    fun setOnDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return

        // Re-pads on every inset dispatch and returns the insets unchanged.
        rootView.setOnApplyWindowInsetsListener { view, insets ->

            setDisplayCutoutNever(view)
            insets
        }
    }

    private fun handleStandAloneNewsNativeScheme(scheme: Scheme) : Boolean {
        // Only the host "windowopen" is handled, and the scheme goes to the current news activity
        // if one exists. It still returns true when getInstance() is null.
        return when(scheme.host) {

            "windowopen" -> {
                NewsV2Activity.getInstance()?.addView(scheme)
                true
            }

            else -> {
                false
            }
        }
    }

    fun processStandAlonePromotionNewsScheme(scheme: Scheme) : Boolean {

        // Handles only the two listed scheme names, and only while the news activity is showing.
        // Otherwise it returns false.
        if((scheme.scheme == "hivepromotion" || scheme.scheme == "c2smercury") && NewsV2Activity.isShow)
            return handleStandAloneNewsNativeScheme(scheme)

        return false
    }

    fun setStandAloneSchemeEvent() {
        NewsV2Activity.schemeEventFunc = {
            processStandAlonePromotionNewsScheme(it)
        }
    }

    fun convertDpToPx(context: Context, dp: Float): Float {
        // For example, 10 dp at a density of 3.0 gives 30 px.
        val pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        return pixel
    }

    fun getFloat(context: Context, name: String) : Float
    {
        // Reads a dimen resource by name, following references. A missing name gives id 0, and
        // getValue then throws.
        val id = context.resources.getIdentifier(name, "dimen", context.packageName)

        val outValue = TypedValue()
        context.resources.getValue(id, outValue, true)

        return outValue.float
    }
}
