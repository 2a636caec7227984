/*
 * Returns promotion UI text by looking up fixed resource keys through Resource.getString; the
 * passed context is not read.
 */
package com.galvivo.promotion

import android.content.Context
import com.galvivo.ui.Resource

object PromotionWords {
    fun getProgressDialogText(context: Context) = Resource.getString("hive_promotion_in_progress")

    fun getTextForCustomSizeView(context: Context) = Resource.getString("hive_promotion_style_banner")
}
