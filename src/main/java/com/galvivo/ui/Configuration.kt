/*
 * Holds process-wide UI settings: the theme, the requested orientation, an agreement flag and a
 * resource context localized to the game language. HiveOrientation turns a setting string into one
 * of Android's sensor screen-orientation constants.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import com.prilerex.hivecore.HiveContext
import java.util.Locale
import com.prilerex.hivecore.Configuration as HiveCoreConfiguration

object Configuration {
    var hiveTheme: HiveTheme = HiveTheme.hiveLight
    var hiveOrientation: HiveOrientation = HiveOrientation.UNDEFINED
    var authV1Agreement: Boolean = true
    val resourceContext: Context
        get() {
            val hiveContext = HiveContext.apply {
                updateLocale(HiveCoreConfiguration.gameLanguage)
            }
            return hiveContext.resourceContext
        }

    enum class HiveOrientation(val value: String) {
        UNDEFINED("UNDEFINED"),
        ALL("ALL"),
        PORTRAIT("PORTRAIT"),
        LANDSCAPE("LANDSCAPE");

        fun getSystemScreenOrientation(activity: Activity): Int {
            return when (this) {
                // UNDEFINED locks to the sensor orientation that matches the activity's current
                // layout, as reported by Util.isPortrait.
                UNDEFINED -> if (Util.isPortrait(activity)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ALL -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            }
        }

        companion object {
            fun getEnum(value: String): HiveOrientation {
                return try {
                    // The match ignores case, so "landscape" gives LANDSCAPE. An unknown name such
                    // as "sideways" makes valueOf throw, and the method falls back to UNDEFINED.
                    valueOf(value.uppercase(Locale.US))
                } catch (e: Throwable) {
                    UNDEFINED
                }
            }
        }
    }

    enum class HiveTheme(val value: String) {
        hiveLight("hiveLight"),
        hiveDark("hiveDark");

        val lowerCaseValue: String
            get() = value.lowercase(Locale.US)
    }
}
