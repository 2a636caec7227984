/*
 * Shows the share icon for its SNS type on an image button. Callers set the type through
 * setButtonSNSType, which stores it and swaps the drawable in one step. Assigning the type field
 * directly changes the value but leaves the image as it was. A new button starts as URL, but no
 * constructor loads an SNS drawable, so the URL icon appears only after setButtonSNSType runs.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import com.galvivo.ui.Resource

internal class PromotionUAShareButton : AppCompatImageButton {
    /**
     * Maps the type to a drawable resource name and loads it. An id of zero or less, including the
     * -1 from the fallback branch, gives null, which clears the image.
     */
    private fun getSNSDrawable(type: PromotionUAShareDialog.SnsType): Drawable? {
        val resource: Int = when (type) {
            PromotionUAShareDialog.SnsType.KAKAO -> Resource.getDrawableId(context, "promotion_ua_share_btn_kakao")
            PromotionUAShareDialog.SnsType.LINE -> Resource.getDrawableId(context, "promotion_ua_share_btn_line")
            PromotionUAShareDialog.SnsType.FACEBOOK -> Resource.getDrawableId(context, "promotion_ua_share_btn_facebook")
            PromotionUAShareDialog.SnsType.WHATSAPP -> Resource.getDrawableId(context, "promotion_ua_share_btn_whatsapp")
            PromotionUAShareDialog.SnsType.MESSENGER -> Resource.getDrawableId(context, "promotion_ua_share_btn_messenger")
            PromotionUAShareDialog.SnsType.WECHAT -> Resource.getDrawableId(context, "promotion_ua_share_btn_wechat")
            PromotionUAShareDialog.SnsType.URL -> Resource.getDrawableId(context, "promotion_ua_share_btn_url")
            PromotionUAShareDialog.SnsType.SMS -> Resource.getDrawableId(context, "promotion_ua_share_btn_sms")
            else -> -1
        }

        return if (resource > 0) {
            AppCompatResources.getDrawable(context, resource)
        } else null
    }

    internal var type: PromotionUAShareDialog.SnsType = PromotionUAShareDialog.SnsType.URL
    /**
     * Every constructor assigns this before use, and getSNSDrawable reads it to resolve resource
     * ids.
     */
    internal var context: Context

    fun getButtonSNSType(): PromotionUAShareDialog.SnsType {
        return type
    }

    fun setButtonSNSType(type: PromotionUAShareDialog.SnsType) {
        this.type = type
        setImageDrawable(getSNSDrawable(type))
    }

    internal constructor(context: Context) : super(context) {
        this.context = context
    }
    internal constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }
    internal constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
    }
}
