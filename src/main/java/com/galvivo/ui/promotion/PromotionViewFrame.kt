/*
 * Shows a promotion web view inside a framed layout with a close button and rounded corners, built
 * on the PromotionView base. onCreateView inflates the frame, forwards a close click to
 * buttonClickedListener, sets the corner scaling for the current orientation and then loads the
 * URL.
 */
package com.galvivo.ui.promotion

import android.app.Activity
import android.view.View
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.RoundedCornerView
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton

class PromotionViewFrame(activity: Activity, url: String) : PromotionView(activity, url) {
    override fun onCreateView(url: String) {
        mRoot = View.inflate(
            mActivity,
            Resource.getLayoutId(mActivity, "promotion_view_frame"),
            this
        ) as PromotionView

        mRoot.findViewById<HiveAnimationButton>(R.id.frame_close_btn).setOnClickedListener(object: HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                buttonClickedListener?.onClose()
            }
        })

        mRoot.findViewById<RoundedCornerView>(R.id.rounded_corner).run {
            // Portrait and landscape pass different arguments, and the orientation is read only
            // when the view is created.
            if (Util.isPortrait(mActivity))
            {
                setScaledCornerSize(1, 439f, 8.5f)
            }
            else
            {
                setScaledCornerSize(0, 456f, 8.5f)
            }
        }

        showWebView(url)
    }

    override fun onCreateWebView(): HiveWebView =
        findViewById<View>(Resource.getViewId(mActivity, "webView")) as HiveWebView
}
