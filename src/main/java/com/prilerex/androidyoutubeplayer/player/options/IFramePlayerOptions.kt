/*
 * Collects IFrame parameters as pairs of name and string value through Builder, then turns them
 * into the core library's options when the player view initializes.
 */
package com.prilerex.androidyoutubeplayer.player.options

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions as CoreOptions

/**
 * IFrame player parameters by name (controls, autoplay, rel, ...), handed to the IFrame player of
 * androidyoutubeplayer-core; names it has no setter for are not passed on.
 */
class IFramePlayerOptions private constructor(val options: Map<String, String?>) {

    /**
     * Numeric names need a value that parses as an Int. For example, addString("controls", "0")
     * leads to controls(0), while "yes" or null is dropped and the core default stays.
     */
    internal fun toCoreOptions(): CoreOptions {
        val builder = CoreOptions.Builder()
        for ((name, value) in options) {
            val number = value?.toIntOrNull()
            when (name) {
                "controls" -> number?.let { builder.controls(it) }
                "autoplay" -> number?.let { builder.autoplay(it) }
                "mute" -> number?.let { builder.mute(it) }
                "rel" -> number?.let { builder.rel(it) }
                "iv_load_policy" -> number?.let { builder.ivLoadPolicy(it) }
                "cc_load_policy" -> number?.let { builder.ccLoadPolicy(it) }
                "fs" -> number?.let { builder.fullscreen(it) }
                "modestbranding" -> number?.let { builder.modestBranding(it) }
                "cc_lang_pref", "hl" -> value?.let { builder.langPref(it) }
                "origin" -> value?.let { builder.origin(it) }
                "list" -> value?.let { builder.list(it) }
                "listType" -> value?.let { builder.listType(it) }
            }
        }
        return builder.build()
    }

    class Builder {
        /**
         * Keeps insertion order; adding a name again replaces its value but keeps its first
         * position.
         */
        private val options = LinkedHashMap<String, String?>()

        fun addString(name: String, value: String?): Builder {
            options[name] = value
            return this
        }

        /**
         * Copies the map, so later addString calls do not change options already built.
         */
        fun build(): IFramePlayerOptions = IFramePlayerOptions(LinkedHashMap(options))
    }
}
