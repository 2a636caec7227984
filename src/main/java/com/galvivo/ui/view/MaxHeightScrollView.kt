/*
 * Reads its height cap once, from a dimension resource, in a constructor and applies it in
 * onMeasure in place of the height constraint the parent passes.
 */
package com.galvivo.ui.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ScrollView

import com.galvivo.ui.Resource

/**
 * ScrollView whose height never exceeds the size from the
 * com_galvivo_sdk_default_popup_scroll_max_height resource.
 */
class MaxHeightScrollView : ScrollView {
    private val defaultHeight = 200
    private var maxHeight = 0

    private fun init(context: Context, attrs: AttributeSet?) {
        maxHeight = Resource.getDimensionPixelSize(
            context,
            "com_galvivo_sdk_default_popup_scroll_max_height"
        )
    }

    /**
     * The parent's height spec is replaced: with a 600 px cap, 900 px of content gives a 600 px
     * view that scrolls, and 300 px of content gives 300 px; the view asks for up to 600 px even
     * when the parent offered less.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        )
    }

    /**
     * Edit mode skips init, leaving maxHeight at 0, so the view measures to
     * zero height.
     */
    constructor(context: Context): super(context) {
        if (!isInEditMode) {
            init(context, null)
        }
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    /**
     * The four-argument ScrollView constructor exists only from API 21, so this constructor can be
     * used only on such devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }


}
