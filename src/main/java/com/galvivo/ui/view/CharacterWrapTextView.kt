package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class CharacterWrapTextView:AppCompatTextView {
    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet):super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int):super(context, attrs, defStyleAttr)

    // Non-breaking spaces make the text wrap per character instead of per word
    override fun setText(text: CharSequence, type: BufferType) {
        // Every plain space becomes U+00A0, so the line breaker finds no word boundaries; only
        // plain spaces are swapped, not tabs or newlines.
        super.setText(text.toString().replace(" ","\u00a0"), type)
    }
}
