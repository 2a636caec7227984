/*
 * Shows the membership login page in a full-screen translucent dialog built on
 * AuthV4WebViewDialog. The constructor fixes the URL to UrlManager.Membership.login and the close
 * button type to TYPE_THEME, and passes postData and the listener through. Given a web view
 * client, createWebViewDialog inflates the membership layout and fills the inherited webView,
 * progressBar and dialogResizer fields. It then wires the close button, applies the web view
 * settings, and finally hooks the cutout spacers.
 */
package com.galvivo.authv4

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveAnimationButton

internal class AuthV4MembershipDialog(activity: Activity, postData: String, onPostWebViewListener: AuthV4WebViewDialog.AuthV4WebViewDialogListener): AuthV4WebViewDialog(activity, UrlManager.Membership.login, postData, "", "", CloseButtonType.TYPE_THEME, onPostWebViewListener) {
    // Sizes the cutout spacer layouts to the display cutout's safe insets
    private fun onApplyWindowInsets(dialog: Dialog) {
        // Below API 28 no listener is set, so the spacers keep the sizes given in the layout. Each
        // !! throws NullPointerException if the layout lacks that id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val topCutoutLayout = dialog.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))!!
            topCutoutLayout.setOnApplyWindowInsetsListener { v, insets ->
                insets.displayCutout?.let {
                    val params = v.layoutParams
                    params.height = it.safeInsetTop
                    v.layoutParams = params
                }
                // The insets are returned unchanged rather than consumed.
                return@setOnApplyWindowInsetsListener insets
            }

            val leftCutoutLayout = dialog.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))!!
            leftCutoutLayout.setOnApplyWindowInsetsListener { v, insets ->
                insets.displayCutout?.let {
                    val params = v.layoutParams
                    params.width = it.safeInsetLeft
                    v.layoutParams = params
                }
                return@setOnApplyWindowInsetsListener insets
            }

            val rightCutoutLayout = dialog.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))!!
            rightCutoutLayout.setOnApplyWindowInsetsListener { v, insets ->
                insets.displayCutout?.let {
                    val params = v.layoutParams
                    params.width = it.safeInsetRight
                    v.layoutParams = params
                }
                return@setOnApplyWindowInsetsListener insets
            }
        }
    }

    override fun createWebViewDialog(webViewClient: HiveWebViewClient): AuthV4Dialog {
        val dialog = AuthV4Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(Resource.getLayoutId(activity, "hive_authv4_membership_dialog"))
        dialogResizer = DialogResizer(dialog)

        // This cast throws if the view with that id is missing or is not a HiveWebView.
        webView = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        progressBar = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        progressBar?.visibility = View.GONE

        val closeButton = dialog.findViewById<HiveAnimationButton?>(Resource.getViewId(activity, "hive_authv4_close_button"))!!
        // With TYPE_THEME, the value this class's constructor passes, the else branch leaves the
        // layout's button image untouched. TYPE_NORMAL swaps in the dark drawables, using the
        // down-to-up one both as the first image and as the on animation.
        when (closeButtonType) {
            CloseButtonType.TYPE_NONE -> closeButton.visibility = View.GONE
            AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL ->  {
                val closeDefault = R.drawable.authv4_social_close_btn_down_to_up_dark
                closeButton.setImageResource(closeDefault)
                closeButton.offAnimationResourcesId = R.drawable.authv4_social_close_btn_up_to_down_dark
                closeButton.onAnimationResourcesId = closeDefault
            }
            else -> {}
        }
        // Every type gets this dismiss listener, including TYPE_NONE, where the button is hidden.
        closeButton.setOnClickedListener { dialog.dismiss() }

        // This runs only once webView and progressBar have been assigned above.
        setWebViewSettings(webViewClient)

        // The inset listeners are attached before the dialog is returned.
        onApplyWindowInsets(dialog)
        return dialog
    }
}
