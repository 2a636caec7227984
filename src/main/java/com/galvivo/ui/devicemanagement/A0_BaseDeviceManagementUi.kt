/*
 * Base class for the device-management screens, each shown in its own HiveUiActivity. show()
 * stores the listener and launches that activity with this object as its lifecycle handler.
 * onCreate then sets the layout, wires the close, active and cancel buttons and calls refresh() to
 * style the active button from isActive. Button callbacks are posted to the main looper and go to
 * the listener, or close the hosting activity when there is none. isShowing and launchActivity are
 * set in onCreate and cleared in onDestroy, so refresh() and finish() act only while a screen is
 * up.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

/**
 * A0_BaseDeviceManagementUi
 *
 * - 모든 하이브 디바이스 관리 UI의 상위 클래스
 *
 */
internal abstract class A0_BaseDeviceManagementUi(
    private val parentActivity: Activity,
    @LayoutRes private val layoutResId: Int
) : OnActivityLifecycle() {

    /**
     * Seeded in onCreate from the active button's enabled state in the layout; subclasses change
     * it and call refresh() to restyle the button.
     */
    var isActive = false
        protected set

    /**
     * Stops show() from launching a second activity while one is up, and keeps refresh() away from
     * views after onDestroy.
     */
    var isShowing = false
        protected set

    protected val tag: String = javaClass.simpleName

    /**
     * The hosting activity, held only between onCreate and onDestroy; while it is null, finish()
     * does nothing.
     */
    protected var launchActivity: Activity? = null
    protected var closeButton: AppCompatImageView? = null
    protected var activeButton: TextView? = null
    protected var cancelButton: TextView? = null

    protected open var listener: OnBaseButtonListener? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[DeviceManagement] $tag - onCreate()")
        // Vector drawables loaded from resources need this AppCompat switch on API 20 and lower.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        launchActivity = activity
        isShowing = true

        activity.setContentView(layoutResId)

        if (activity is HiveUiActivity) {
            activity.setFullScreen()
        }

        // Each lookup uses a safe cast, so a missing id or a different view type leaves the field
        // null instead of throwing.
        closeButton = (activity.findViewById<View>(R.id.hive_device_management_button_close) as? AppCompatImageView)?.also { button ->
            button.setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${button.tag} - closeButton()")
                onClose()
            }
        }

        activeButton = (activity.findViewById<View>(R.id.hive_device_management_active_button) as? TextView)?.also { button ->
            isActive = button.isEnabled
            button.setTouchEffect {
                Logger.d("[DeviceManagement] ${button.tag} - activeButton()")
                onActive()
            }
        }

        cancelButton = (activity.findViewById<View>(R.id.hive_device_management_cancel_button) as? TextView)?.also { button ->
            button.setTouchEffect(Color.argb(117, 255, 255, 255)) {
                Logger.d("[DeviceManagement] ${button.tag} - cancelButton()")
                onCancel()
            }
        }

        // Runs last, after all buttons are bound, so the first styling pass can reach the active
        // button.
        refresh()
    }

    override fun onDestroy(activity: Activity) {
        Logger.d("[DeviceManagement] $tag - onDestroy()")
        // A recreate keeps the listener for the new instance, so onClose is sent only when the
        // activity dies without finish() and without a recreate, such as a destroy that the system
        // starts.
        val isRecreate = activity is HiveUiActivity && activity.isRecreate
        if (!isCalledFinish && !isRecreate) {
            onClose()
        }

        isShowing = false
        launchActivity = null
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[DeviceManagement] $tag - onConfigurationChanged()")
        // Recreating re-runs onCreate so the layout is inflated for the new configuration;
        // onDestroy sees isRecreate and skips onClose.
        activity.recreate()
    }

    override fun onBackPressed(): Boolean {
        Logger.d("[DeviceManagement] $tag - onBackPressed()")
        onCancel()
        // Returning true marks the back press as handled, so back behaves like the cancel button.
        return true
    }

    /**
     * 활성화 버튼, 클릭 콜백 함수
     */
    open fun onActive() {
        // Posting defers the callback until after the current event on the UI thread; when
        // listener is null the safe call yields null and the Elvis branch closes the screen
        // instead.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive() ?: finish()
        }
    }

    /**
     * 닫기 버튼, 클릭 콜백 함수
     */
    open fun onClose() {
        Handler(Looper.getMainLooper()).post {
            // Same deferral and fallback as onActive, also reached from onDestroy when the
            // activity is destroyed without finish() and without a recreate.
            listener?.onClose() ?: finish()
        }
    }

    /**
     * 취소 버튼, 클릭 콜백 함수
     */
    open fun onCancel() {
        Handler(Looper.getMainLooper()).post {
            listener?.onCancel() ?: finish()
        }
    }

    /**
     * UI 최신 상태 갱신 함수 호출 함수
     */
    open fun refresh() {
        Logger.d("[DeviceManagement] $tag - refresh()")
        // Calls made before onCreate or after onDestroy only log, so a subclass may call refresh()
        // at any time.
        if (isShowing) {
            launchActivity?.let { activity ->
                activity.runOnUiThread {
                    // Both branches resolve a theme attribute with resolveRefs set to true and use
                    // its resourceId, so the attributes must point to drawable and colour
                    // resources.
                    if (isActive) {
                        // NORMAL (활성화 상태)
                        activeButton?.isEnabled = true

                        // BackgroundColor 설정
                        val backgroundColor = TypedValue()
                        activity.theme.resolveAttribute(
                            R.attr.hiveDeviceManagementButtonActive,
                            backgroundColor,
                            true
                        )

                        val background = ContextCompat.getDrawable(
                            activity,
                            backgroundColor.resourceId
                        )
                        activeButton?.background = background

                        // TextColor 설정
                        val textColor = TypedValue()
                        activity.theme.resolveAttribute(
                            R.attr.hiveDeviceManagementFontColorActive,
                            textColor,
                            true
                        )

                        val color = ContextCompat.getColor(
                            activity,
                            textColor.resourceId
                        )
                        activeButton?.setTextColor(color)

                    } else {
                        // DISABLE (비활성화 상태)
                        activeButton?.isEnabled = false

                        // BackgroundColor 설정
                        val backgroundColor = TypedValue()
                        activity.theme.resolveAttribute(
                            R.attr.hiveDeviceManagementButtonInActive,
                            backgroundColor,
                            true
                        )

                        val background = ContextCompat.getDrawable(
                            activity,
                            backgroundColor.resourceId
                        )
                        activeButton?.background = background

                        // TextColor 설정
                        val textColor = TypedValue()
                        activity.theme.resolveAttribute(
                            R.attr.hiveDeviceManagementFontColorInActive,
                            textColor,
                            true
                        )

                        val color = ContextCompat.getColor(
                            activity,
                            textColor.resourceId
                        )
                        activeButton?.setTextColor(color)
                    }
                }
            }
        } else {
            Logger.d("[DeviceManagement] $tag - refresh, is not showing")
        }
    }

    /**
     * 디바이스 관리 UI 표시 함수
     *
     * @param onClickButton 버튼 클릭 이벤트 콜백 함수
     */
    open fun show(onClickButton: OnBaseButtonListener? = null) {
        Logger.d("[DeviceManagement] $tag - show()")
        if (!isShowing) {
            // The listener is replaced only when no screen is showing; a second show() while open
            // keeps the first listener.
            listener = onClickButton
            // The caller's current screen orientation goes to the new activity as an extra.
            val orientation = com.galvivo.ui.Configuration.hiveOrientation.getSystemScreenOrientation(parentActivity)
            Intent().let { intent ->
                intent.putExtra("hive_ui_activity_orientation", orientation)
                HiveUiActivity.launch(
                    parentActivity,
                    intent,
                    this
                )
            }
        }
    }

    /**
     * 디바이스 관리 UI 종료 호출 함수
     */
    open fun finish() {
        // Does nothing when no activity is hosting the screen.
        launchActivity?.finish()
    }
}
