/*
 * Immutable holder for a title, message, portrait and landscape images, an alignment flag and two
 * button label–URL pairs.
 */
package com.galvivo.ui.promotion.customreview

data class CustomReview(
    val title: String,
    val msg: String,
    val portImage: String,
    val landImage: String,
    val imageAlignmentRight: Boolean,
    val customButtonMsg: String,
    val customButtonUrl: String,
    val reviewButtonMsg: String,
    val reviewButtonUrl: String
)
