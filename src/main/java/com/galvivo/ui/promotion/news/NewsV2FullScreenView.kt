/*
 * Shows a news web view full screen with a back button and a close button. onCreateView inflates
 * the layout, binds webView and wires both buttons; the back button goes through onBackPressed
 * while the close button finishes the activity directly. Once attached to a window, the root view
 * is passed to the display-cutout helpers.
 */
package com.galvivo.ui.promotion.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.R
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject

class NewsV2FullScreenView(activity: Activity
                           , url: String = ""
                           , basePostData: JSONObject? = null
                           , showBackButton: Boolean = true):NewsV2View(activity, url, basePostData, showBackButton) {

    private lateinit var rootView:ViewGroup
    private lateinit var backBtn:HiveAnimationButton
    private lateinit var closeBtn:HiveAnimationButton

    init {
        // viewType is set before initialize() runs, so it is already in place when initialize()
        // uses the view.
        viewType = ViewType.FullScreenView
        initialize()
    }

    private fun initBackButton() {
        val btn = this.rootView
                .findViewById<HiveAnimationButton>(R.id.back_imageView)
                .also {
                    it.setOnClickedListener(object :
                            HiveAnimationButton.OnClickedListener {
                        override fun onClick() {
                            this@NewsV2FullScreenView.onBackPressed()
                        }
                    })
                    // INVISIBLE keeps the back button's space in the layout when showBackButton is
                    // false.
                    it.visibility = if(showBackButton) View.VISIBLE else View.INVISIBLE
                }

        backBtn = btn
    }

    private fun initCloseButton() {
        val btn = this.rootView
                .findViewById<HiveAnimationButton>(R.id.close_imageView)
                .also {
                    it.setOnClickedListener(object :
                            HiveAnimationButton.OnClickedListener {
                        override fun onClick() {
                            // Finishes the activity outright instead of going through
                            // onBackPressed as the back button does.
                            this@NewsV2FullScreenView.activity.finish()
                        }
                    })
                }

        closeBtn = btn
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // rootView is lateinit and set only in onCreateView, so attaching before onCreateView has
        // run throws UninitializedPropertyAccessException.
        rootView.let {
            Util.setDisplayCutoutNever(it)
            Util.setOnDisplayCutoutNever(it)
        }
    }


    override fun onCreateView() {
        rootView = View.inflate(activity
                , R.layout.news_v2_fullscreen_view
                , this) as ViewGroup

        webView = rootView.findViewById<HiveWebView>(R.id.webView)
        initBackButton()
        initCloseButton()
    }
}
