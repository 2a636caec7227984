/*
 * Shows a promotional review screen inside a HiveUiActivity and reports the user's choice to a
 * PromotionCustomReviewListener. show() stores the listener and, unless a screen is already
 * showing, launches the activity with the parent's screen orientation in the intent and this
 * object passed along. onCreate fills the title, body, two buttons and an image from CustomReview.
 * The custom button, the review button and the close icon each call one listener method and then
 * finish the activity. A configuration change recreates the activity, and onDestroy calls onNext
 * only when the destruction was neither a finish nor a recreate.
 */
package com.galvivo.ui.promotion.customreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.startActivityCatching
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveTextView
import kotlin.math.roundToInt

class PromotionCustomReview(private val parentActivity: Activity, private val customReview: CustomReview)
    : OnActivityLifecycle() {

    private val TAG = this::class.java.simpleName

    /**
     * Set by show(). Every callback uses a safe call, so events that arrive before show() reach no
     * one.
     */
    private var listener: PromotionCustomReviewListener? = null

    /**
     * Set true in onCreate and checked by show() to skip a second launch.
     */
    var isShowing : Boolean = false
        private set

    private fun convertPxToDp(context: Context, px: Float): Float {
        // densityDpi / 160 is the density ratio. For example, 42 px at 480 dpi gives a ratio of 3,
        // and the result is 14.
        val densityRatio: Float = context.resources.displayMetrics.densityDpi.toFloat() / 160
        return (px / densityRatio)
    }

    override fun onBackPressed(): Boolean {
        Logger.d(TAG, "onBackPressed()")
        // A back press is reported as onNext, the same event that an unexpected destroy sends.
        listener?.onNext()
        return false
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d(TAG, "onConfigurationChanged()")
        activity.recreate()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d(TAG, "onCreate()")

        isShowing = true
        activity.setContentView(R.layout.hive_promotion_custom_review)
        activity.findViewById<HiveTextView>(R.id.titleTextView)?.text = customReview.title
        activity.findViewById<HiveTextView>(R.id.bodyTextView)?.text = customReview.msg

        // Custom Button
        val customButton = activity.findViewById<HiveTextView>(R.id.leftButton)
        customButton?.run {
            try {
                // The current text size, converted from px, becomes the autosize maximum and 70%
                // of it the minimum, in sp with a step of 1. For example, 14 gives a range of 10
                // to 14. Failures are only logged, so the button still gets its text and click
                // handler.
                val textSize = convertPxToDp(activity, this.textSize)

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    (textSize * 0.7).roundToInt(), textSize.roundToInt(),
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            } catch (e: Throwable) {
                Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }

            text = customReview.customButtonMsg

            setTouchEffect {
                listener?.onCustom()
                activity.finish()
            }
        }

        // Review Button
        val reviewButton = activity.findViewById<HiveTextView>(R.id.rightButton)
        reviewButton?.run {
            try {
                // Same sizing as the custom button, from this button's own text size.
                val textSize = convertPxToDp(activity, this.textSize)

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    (textSize * 0.7).roundToInt(), textSize.roundToInt(),
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            } catch (e: Throwable) {
                Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }

            text = customReview.reviewButtonMsg

            setTouchEffect {
                // The URL is opened in a new task only when it is not blank. Launch failures are
                // only logged, and onReview and finish run either way.
                if(customReview.reviewButtonUrl.isNotBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(customReview.reviewButtonUrl)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    activity.startActivityCatching(intent) { e ->
                        Logger.w("[PromotionCustomReview] onCreate()\ne: ${e.message}")
                    }
                }

                listener?.onReview()
                activity.finish()
            }
        }

        activity.findViewById<AppCompatImageView>(R.id.close_imageView)?.let{imageView ->
            imageView.setOnClickListener {
                listener?.onCancel()
                activity.finish()
            }
        }

        val imageAlignmentRight: Boolean = customReview.imageAlignmentRight

        Util.run{
            // Only a phone in landscape counts as landscape here
            val isLandscape: Boolean =
                if(isTable(activity)) {
                    false
                } else if (isLandscape(activity)) {
                    true
                } else {
                    false
                }

            // 이미지 설정
            activity.findViewById<AppCompatImageView>(R.id.imageView)?.let {
                var imageUrl = ""
                // set portrait image
                if(!isLandscape && !isTable(activity)) {
                    imageUrl = customReview.portImage
                    // set landscape image
                } else {
                    imageUrl = customReview.landImage
                }

                // A blank URL is only logged, and the image view is left as the layout set it.
                if(imageUrl.isNotBlank()) {
                    Glide.with(activity).load(imageUrl).into(it)
                } else {
                    Logger.w(TAG, "ImageUrl is Blank.")
                }
            }

            // 위치 설정
            if((isLandscape || isTable(activity)) && imageAlignmentRight) {
                // This runs only for tablets, or phones in landscape, when imageAlignmentRight is
                // set. RTL mirrors the horizontal order of the row's children, and contents gets a
                // fixed width of 320 dp on tablets or 260 dp on phones, converted to px. A missing
                // view throws here and is only logged.
                try {
                    activity.findViewById<LinearLayout>(R.id.linearLayout).layoutDirection = View.LAYOUT_DIRECTION_RTL
                    val contentsWidth = if(isTable(activity)) 320f else 260f
                    activity.findViewById<View>(R.id.contents).layoutParams.width =
                        convertDpToPx(activity, contentsWidth).toInt()
                } catch (e: Exception) {
                    Logger.w(TAG, "onCreate() Exception : ${e.message}")
                }
            }
        }

        listener?.onDialogShow()
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")
        // Activities that are not HiveUiActivity count as not recreating. onNext is sent only when
        // isCalledFinish is unset and no recreate is reported.
        val isRecreate = (activity as? HiveUiActivity)?.isRecreate() ?: false
        if (!isCalledFinish && isRecreate.not()) {
            Logger.d(TAG, "unexpected onDestroy()")
            listener?.onNext()
        }
    }

    fun show(listener: PromotionCustomReviewListener) {
        Logger.d(TAG, "[PromotionCustomReview] show")
        // The listener is replaced even when a screen is already showing, so later events reach
        // the newest listener.
        this.listener = listener

        if (isShowing) {
            Logger.d(TAG, "[PromotionCustomReview] isShowing")
            return
        }

        // 방향 설정
        // 방향 설정 필요 (Activity 사이에 방향 전파)
        val orientation = com.galvivo.ui.Configuration.hiveOrientation.getSystemScreenOrientation(parentActivity)

        val intent = Intent().apply {
            // 방향 설정 필요 (Activity 사이에 방향 전파)
            putExtra("hive_ui_activity_orientation", orientation)
        }
        HiveUiActivity.launch(parentActivity, intent, this)
    }
}
