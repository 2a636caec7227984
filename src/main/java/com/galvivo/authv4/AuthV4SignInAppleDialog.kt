/*
 * Shows the Apple sign-in web page inside a full-screen translucent dialog, reusing the web view
 * flow of AuthV4WebViewDialog with the close button type fixed to TYPE_SIGN_IN_APPLE.
 * createWebViewDialog inflates a dedicated layout, fills the parent's webView, progressBar and
 * dialogResizer fields, styles the close button and then hands off to setWebViewSettings.
 * onApplyWindowInsets then sizes three spacer views to the display cutout's safe insets.
 * appleLoginUrl assembles an authorization address from the configured service id and fixed query
 * values.
 */
package com.galvivo.authv4

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveAnimationButton

/**
 * Takes only the activity, start URL and listener; the three text arguments to the parent are
 * always passed as empty strings, and the close button type is always TYPE_SIGN_IN_APPLE.
 */
internal class AuthV4SignInAppleDialog(
    activity: Activity,
    url: String,
    onPostWebViewListener: AuthV4WebViewDialog.AuthV4WebViewDialogListener
) : AuthV4WebViewDialog(
    activity,
    url,
    "",
    "",
    "",
    AuthV4WebViewDialog.CloseButtonType.TYPE_SIGN_IN_APPLE,
    onPostWebViewListener
) {
    private val APPLE_LOGIN_URL_DEFINED_NONCE = "xprodse8n21"
    private val APPLE_LOGIN_URL_DEFINED_RESPONSE_TYPE = "code"
    private val APPLE_LOGIN_URL_DEFINED_RESPONSE_MODE = "query"
    private val APPLE_LOGIN_URL_DEFINED_REDIRECT_URI = "https://www.game-service.example"

    /**
     * Returns null when no service id is configured, so a caller must handle a missing URL.
     * Otherwise it concatenates client_id, nonce, redirect_uri, response_mode and response_type in
     * that order, inserting the service id as is.
     */
    private val appleLoginUrl: String?
        get() {
            if (TextUtils.isEmpty(ConfigurationImpl.signInAppleServiceId)) {
                return null
            }
            return ("https://appleid.apple.com/auth/authorize?"
                    + "client_id" + "=" + ConfigurationImpl.signInAppleServiceId
                    + "&"
                    + "nonce" + "=" + APPLE_LOGIN_URL_DEFINED_NONCE + "&"
                    + "redirect_uri" + "=" + APPLE_LOGIN_URL_DEFINED_REDIRECT_URI
                    + "&"
                    + "response_mode" + "=" + APPLE_LOGIN_URL_DEFINED_RESPONSE_MODE
                    + "&"
                    + "response_type" + "=" + APPLE_LOGIN_URL_DEFINED_RESPONSE_TYPE)
        }

    override fun createWebViewDialog(webViewClient: HiveWebViewClient): AuthV4Dialog {
        val dialog = AuthV4Dialog(
            activity,
            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
        )
        // The layout must contain the web view, spinner, close button and the three cutout spacer
        // views looked up here and below, otherwise the non-null casts fail.
        dialog.setContentView(Resource.getLayoutId(activity, "hive_authv4_signinapple_dialog"))
        dialogResizer = DialogResizer(dialog)
        webView =
            dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        webView.requestOptions.supportHiveTheme = false
        progressBar =
            dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        // The spinner starts hidden, so the dialog opens without a loading indicator.
        progressBar?.setVisibility(View.GONE)
        val btnClose =
            dialog.findViewById<View>(
                Resource.getViewId(
                    activity,
                    "hive_authv4_close_button"
                )
            ) as HiveAnimationButton
        // TYPE_NORMAL and TYPE_SIGN_IN_APPLE are given identical drawables but are set separately,
        // so changing one look leaves the other as it is. TYPE_NONE hides the button, and other
        // types keep the layout's default.
        when (closeButtonType) {
            CloseButtonType.TYPE_NONE -> btnClose.visibility = View.GONE
            CloseButtonType.TYPE_NORMAL -> {
                btnClose.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
                btnClose.offAnimationResourcesId = R.drawable.authv4_social_close_btn_up_to_down_dark
                btnClose.onAnimationResourcesId = R.drawable.authv4_social_close_btn_down_to_up_dark
            }
            CloseButtonType.TYPE_SIGN_IN_APPLE -> {
                btnClose.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
                btnClose.offAnimationResourcesId = R.drawable.authv4_social_close_btn_up_to_down_dark
                btnClose.onAnimationResourcesId = R.drawable.authv4_social_close_btn_down_to_up_dark
            }
            else -> {}
        }
        // closes the sign in dialog
        btnClose.setOnClickedListener { dialog.dismiss() }
        // Passes the web view client to the parent's setup with both remaining arguments null,
        // after the views above are bound.
        setWebViewSettings(webViewClient, null, null)
        // The inset listeners are installed before the dialog is returned and shown, so they are
        // in place when the dialog's window first applies insets.
        onApplyWindowInsets(dialog)
        return dialog
    }

    /**
     * Does nothing below Android 9, where WindowInsets has no display cutout; the spacers then
     * keep their layout-defined size.
     */
    private fun onApplyWindowInsets(dialog: Dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val topCutoutEmptyView =
                dialog.findViewById<LinearLayout>(
                    Resource.getViewId(
                        activity,
                        "topCutoutLayout"
                    )
                )
            // Sets the top spacer's height to the cutout's safe top inset, for example 80 px for a
            // notch of that depth. When no cutout is reported, the size is left unchanged.
            topCutoutEmptyView.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { view, insets ->
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    val layoutParams = view.layoutParams
                    layoutParams.height = displayCutout.safeInsetTop
                    view.layoutParams = layoutParams
                }
                // Returning the insets unchanged instead of consuming them leaves them available
                // to other views.
                insets
            })
            val leftCutoutEmptyView =
                dialog.findViewById<LinearLayout>(
                    Resource.getViewId(
                        activity,
                        "leftCutoutLayout"
                    )
                )
            // The left and right spacers take widths rather than heights. If a cutout exists only
            // on the left, the right spacer gets width 0 from its zero safe inset.
            leftCutoutEmptyView.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { view, insets ->
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    val layoutParams = view.layoutParams
                    layoutParams.width = displayCutout.safeInsetLeft
                    view.layoutParams = layoutParams
                }
                insets
            })
            val rightCutoutEmptyView =
                dialog.findViewById<LinearLayout>(
                    Resource.getViewId(
                        activity,
                        "rightCutoutLayout"
                    )
                )
            rightCutoutEmptyView.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { view, insets ->
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    val layoutParams = view.layoutParams
                    layoutParams.width = displayCutout.safeInsetRight
                    view.layoutParams = layoutParams
                }
                insets
            })
        }
    }
}
