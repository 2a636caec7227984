/*
 * Runs a personal-information consent screen whose check state lives in `isChecked`. Tapping the
 * check layout, the check image or the subtitle each flip that state, copy it into `isActive` and
 * call `refresh`. `refresh` then swaps the check image for the theme's on or off drawable and runs
 * the base refresh on the UI thread. The more button forwards to `onMore` on the listener only
 * when that listener is an `OnPersonalInfoListener`. Callers should show the screen through
 * `show(OnPersonalInfoListener?)`, because the `OnBaseButtonListener` override is empty.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnPersonalInfoListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

internal class A2_CollectionPersonalInformationUi(
    parentActivity: Activity
) : A0_BaseDeviceManagementUi(
    parentActivity,
    R.layout.hive_device_management_a2_collection_personal_information
) {
    private var checkLayout: ConstraintLayout? = null
    private var checkButton: AppCompatImageView? = null
    private var checkText: TextView? = null
    private var moreButton: AppCompatImageView? = null
    /**
     * Public so callers can preset the state, but the image and `isActive` only follow it on the
     * next `refresh` while showing.
     */
    var isChecked: Boolean = false

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // 체크박스
        (activity.findViewById<View>(R.id.hive_device_management_check_layout) as ConstraintLayout).let { view ->
            view.setOnClickListener {
                Logger.d("[DeviceManagement] ${view.tag} - checkButton()")
                // The new value is written to both fields at once, so a tap when unchecked sets
                // `isChecked` and `isActive` to true before redrawing.
                isChecked = (!isChecked).also { isActive = it }
                refresh()
            }
            checkLayout = view
        }

        // 체크박스
        (activity.findViewById<View>(R.id.hive_device_management_btn_check) as AppCompatImageView).let { view ->
            view.setTouchEffect {
                Logger.d("[DeviceManagement] ${view.tag} - checkButton()")
                isChecked = (!isChecked).also { isActive = it }
                refresh()
            }
            checkButton = view
        }

        // 텍스트
        (activity.findViewById<View>(R.id.hive_device_management_sub_title) as TextView).let { view ->
            view.setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${view.tag} - checkText()")
                isChecked = (!isChecked).also { isActive = it }
                refresh()
            }
            checkText = view
        }

        // 추가 설명
        (activity.findViewById<View>(R.id.hive_device_management_btn_more) as AppCompatImageView).let { view ->
            view.setTouchEffect {
                Logger.d("[DeviceManagement] ${view.tag} - moreButton()")
                onMore()
            }
            moreButton = view
        }

        // 초기 상태 설정
        refresh()
    }

    override fun refresh() {
        // When hidden, the state still changes but nothing is redrawn; the next `refresh` while
        // showing picks it up.
        if (isShowing) {
            // UI 스레드에서 실행
            launchActivity?.let { activity ->
                activity.runOnUiThread {
                    if (isChecked) {
                        val typedValue = TypedValue()
                        // With resolveRefs true, `resourceId` is the drawable the theme assigns to
                        // this attribute, so the theme must define both the on and off attributes.
                        activity.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOn, typedValue, true)
                        val drawable = ContextCompat.getDrawable(activity, typedValue.resourceId)
                        checkButton?.setImageDrawable(drawable)
                    } else {
                        val typedValue = TypedValue()
                        activity.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOff, typedValue, true)
                        val drawable = ContextCompat.getDrawable(activity, typedValue.resourceId)
                        checkButton?.setImageDrawable(drawable)
                    }

                    // Re-syncs `isActive` here so a value set directly on `isChecked` also reaches
                    // the base class.
                    isActive = isChecked

                    // Called inside the UI-thread block after `isActive` is set, so the base
                    // refresh sees the updated value.
                    super.refresh()
                }
            }
        } else {
            Logger.d("[${tag}] refresh, is not showing")
        }
    }

    /**
     * A call typed with a plain `OnBaseButtonListener` ends here and shows nothing; only the
     * overload below reaches the base `show`.
     */
    override fun show(listener: OnBaseButtonListener?) {}

    fun show(listener: OnPersonalInfoListener?) {
        // Passes the listener up so the base class stores it, which is what `onMore` later casts.
        super.show(listener)
    }

    /**
     * The safe cast makes taps on the more button do nothing when the stored listener is of
     * another type.
     */
    private fun onMore() {
        (listener as? OnPersonalInfoListener)?.onMore()
    }
}
