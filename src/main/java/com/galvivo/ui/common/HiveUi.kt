/*
 * Presents a HiveViewData in a separate activity: show() launches HiveUiActivity with this object,
 * and onCreate picks a banner or fullscreen view for the data and adds it to the layout. The close
 * listener is notified on back press and on a destroy that is neither a finish() nor a recreation.
 */
package com.galvivo.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.HiveViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.common.view.HiveFullscreenView
import com.galvivo.ui.common.view.HiveView

class HiveUi (private val activity: Activity, private val hiveViewData: HiveViewData) : OnActivityLifecycle() {
    private val TAG = HiveUi::class.java.simpleName

    private var listener: OnClosedListener? = null

    /**
     * Set this before onCreate runs, since the listener value is handed to the view's constructor
     * there; a later call changes this field but not the view's copy.
     */
    fun addOnClosedListener(listener: OnClosedListener): HiveUi {
        this.listener = listener

        return this
    }

    override fun onBackPressed(): Boolean {
        Logger.d(TAG, "onBackPressed()")

        listener?.onClosed()

        return false
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // The layout must be set first so that the frame looked up next exists.
        activity.setContentView(R.layout.hive_socialv4_ui)

        val frameLayout = activity.findViewById<FrameLayout>(R.id.socialv4_layout)
        // Only these two data types produce a view; any other HiveViewData reaches the else branch
        // below and finishes the activity.
        val hiveView: HiveView? = when (hiveViewData) {
            is HiveCustomViewBannerData -> HiveCustomViewBanner(activity, hiveViewData, listener)
            is HiveFullscreenViewData -> HiveFullscreenView(activity, hiveViewData, listener)
            else -> null
        }

        if (hiveView != null) {
            frameLayout.addView(hiveView)
        } else {
            Logger.w(TAG, "HiveView did not create. will finish()")
            activity.finish()
        }
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")

        val isRecreate = (activity as? HiveUiActivity)?.isRecreate() ?: false
        // A destroy without finish() that is not a recreation is treated as the UI closing, so the
        // listener is told here.
        if (!isCalledFinish && !isRecreate) {
            Logger.d(TAG, "unexpected onDestroy()")

            listener?.onClosed()
        }
    }

    fun show() {
        Logger.d(TAG, "show()")

        val extras = Intent()
        // Only the fullscreen variant sets this extra, asking for a cleared background.
        if (hiveViewData is HiveFullscreenViewData) {
            extras.putExtra("hive_ui_clear_background", true)
        }

        HiveUiActivity.launch(activity, extras, this)
    }
}
