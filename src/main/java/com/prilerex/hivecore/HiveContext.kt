/*
 * Holds the context used to load resources and lets callers swap it for one with a different
 * locale or orientation. Until something is assigned, resourceContext falls back to the
 * application context captured by HiveCoreInitProvider. Assigning it also seeds that provider
 * field if it is still empty. updateLocale and updateOrientation each wrap the current
 * resourceContext, so successive calls stack: a locale change followed by an orientation change
 * keeps both.
 */
package com.prilerex.hivecore

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object HiveContext {
    private var resourceContextField: Context? = null
    var resourceContext: Context
        get() = resourceContextField ?: HiveCoreInitProvider.initContext
        set(value) {
            resourceContextField = value

            if (!HiveCoreInitProvider.isInitContextInitialized()) {
                // Only the application context is stored, so an activity passed in is not kept in
                // the static provider field.
                HiveCoreInitProvider.initContext = value.applicationContext
            }
        }

    fun getSystemLocale(): Locale = getSystemLocale(resourceContext.resources.configuration)

    private fun setSystemLocale(config: Configuration, locale: Locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
        }
    }

    fun updateLocale(language: String): Context {
        // An empty language is logged and leaves the current context unchanged.
        if (language.isEmpty()) {
            Logger.coreLog("language is empty")
        } else {
            resourceContext = wrap(resourceContext, language)
        }

        return resourceContext
    }

    fun updateOrientation(orientation: Int): Context {
        resourceContext = wrap(resourceContext, orientation)

        return resourceContext
    }

    fun wrap(context: Context, locale: Locale): ContextWrapper {
        val config = Configuration(context.resources.configuration)
        // The locale is set only when it differs from the configuration's primary locale.
        if (getSystemLocale(config) != locale) {
            setSystemLocale(config, locale)
        }

        var baseContext: Context = context
        // From API 17 a separate configuration context is created; before that the passed
        // context's resources are changed in place and the original context is wrapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            baseContext = context.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }

        return ContextWrapper(baseContext)
    }

    private fun getSystemLocale(config: Configuration): Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 a configuration carries a locale list, and its first entry is the primary
        // locale.
        config.locales[0]
    } else {
        @Suppress("DEPRECATION")
        config.locale
    }

    fun wrap(context: Context, language: String): ContextWrapper {
        // Matching is exact and case-sensitive: "zh-hans" maps to Locale.SIMPLIFIED_CHINESE, while
        // any other string, such as "ko", becomes Locale("ko").
        return when (language) {
            "zh-hans" -> wrap(context, Locale.SIMPLIFIED_CHINESE)
            "zh-hant" -> wrap(context, Locale.TRADITIONAL_CHINESE)
            else -> wrap(context, Locale(language))
        }
    }

    fun wrap(context: Context, orientation: Int): ContextWrapper {
        val config = Configuration(context.resources.configuration)
        // The orientation is stored as given, for example Configuration.ORIENTATION_LANDSCAPE; no
        // range check is made.
        config.orientation = orientation

        var baseContext: Context = context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            baseContext = context.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }

        return ContextWrapper(baseContext)
    }
}
