/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel.
 */
package com.kakao.adfit.web

import android.content.Context
import kotlin.math.roundToInt

internal object DisplayUtils {
    /**
     * Density-independent pixels to pixels, rounded: 50dp at density 2.0 gives 100px.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()
}
