/*
 * Hosts a purchase or store web page in a full-screen dialog and reports how it closed through a
 * callback. The init block builds the web view and the dialog content. Payment gets a bare web
 * view; the store gets back and close buttons above it. show() then loads the page, either as
 * local HTML, a POST or a plain GET. WebViewCallBack shows a loading dialog, falls back to local
 * payment HTML on errors or timeouts, and routes custom URL schemes. Closing the dialog calls the
 * listener with any captured scheme URL and then finishes the host activity.
 */
package com.galvivo.iapv4

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.lebi.LebiOnWXPay
import com.galvivo.iapv4.lebi.LebiStore
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

/**
 * The listener receives the URL of a captured marketSelectResult scheme, or null when the dialog
 * closed any other way; postString, when not blank, turns the initial load into a POST to url.
 */
class IAPWebViewDialog(val activity: Activity, val actionType: ACTION_TYPE, val url: String, val postString: String, val listener:(scheme: String?)->Unit) {
    enum class ACTION_TYPE {
        ACTION_PAYMENT,
        ACTION_LEBISTORE
    }

    /**
     * Built as a property before init runs, so the init block can already set its content view and
     * dismiss listener.
     */
    internal val iapDialog = IAPDialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    /**
     * Assigned in init for both action types; onBackPressed, onPageFinished and show() all read
     * it, so it must be set before any of them run.
     */
    internal lateinit var mWebView: HiveWebView

    /**
     * Bound to the activity's main looper, so the page-load timeout in onPageStarted runs on the
     * UI thread.
     */
    internal val mHandler: Handler = Handler(this.activity.mainLooper)
    internal val loadingText: String = Resource.getString("hive_useragree_dialog_loading") ?: "Loading..."
	private var scheme: String? = null

    /**
     * Only gates the hardware back key once history is exhausted; the store's close button
     * dismisses regardless of this value.
     */
    internal var isCancelable: Boolean = true

    /**
     * Both buttons are created only for ACTION_LEBISTORE, so in payment mode they stay null and
     * the ?. calls in onPageFinished do nothing.
     */
    internal var mCloseButton: ImageView? = null
    internal var mBackButton: ImageView? = null

    inner class IAPDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
        /**
         * runOnUiThread runs the listener at once when already on the UI thread, otherwise it
         * posts it. The listener can therefore run before or after super.dismiss(), which fires
         * the dismiss listener that finishes the activity.
         */
        override fun dismiss() {
			this@IAPWebViewDialog.activity.runOnUiThread {
				this@IAPWebViewDialog.listener.invoke(scheme)
			}
			super.dismiss()
        }

        /**
         * Web history is used first; only with no page to go back to does the key close the
         * dialog, and then only if isCancelable allows it.
         */
        override fun onBackPressed() {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                if(isCancelable) dismiss()
                super.onBackPressed()
            }
        }

        /**
         * Re-applies the helper's system UI handling each time the dialog regains focus, for
         * example after the progress or alert dialogs close.
         */
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            super.onWindowFocusChanged(hasFocus)
            if (hasFocus) {
                Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
            }
        }
    }

    private fun adjustOpacity(bitmap: Bitmap, opacity: Int): Bitmap {
        val mutableBitmap = if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(mutableBitmap)
        val colour = (opacity and 0xFF) shl 24
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN)
        return mutableBitmap
    }

    /**
     * Each pixel is reduced to pure black or white by weighted luminance, and its alpha is raised
     * by 200 and capped at 255. For red 200, green 100, blue 50: 59.98 + 58.7 + 5.7 = 124, which
     * is not above 128, so the pixel becomes black.
     */
    private fun convertBlackNWhite(bitmap: Bitmap): Bitmap {
        val mutableBitmap = if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)

        // The dimensions come from the source bitmap; a copy has the same size, so the loops stay
        // inside mutableBitmap.
        val width = bitmap.width
        val height = bitmap.height
        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixel = mutableBitmap.getPixel(x, y)
                var a = Color.alpha(pixel)
                val c: Int = (Color.red(pixel) * .2999 + Color.green(pixel) * .587 + Color.blue(pixel) * .114).toInt()
                val v = if (c > 128) 255 else 0
                // Alpha 30 becomes 230, while alpha 100 would reach 300 and is held at 255.
                if (a + 200 > 255) {
                    a = 255
                } else {
                    a += 200
                }
                val color = Color.argb(a, v, v, v)
                mutableBitmap.setPixel(x, y, color)
            }
        }
        return mutableBitmap
    }

    /**
     * Returns a vertical layout with a full-width row of two equally weighted buttons (back, then
     * close) and the web view filling the space below.
     */
    private fun createBaseView(context: Context, webView: WebView, backImg: Bitmap, closeImg: Bitmap): View {
        val base = LinearLayout(context)

        base.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        base.orientation = LinearLayout.VERTICAL
        base.gravity = Gravity.TOP

        val buttonLayout = LinearLayout(context)

        buttonLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        buttonLayout.orientation = LinearLayout.HORIZONTAL
        buttonLayout.gravity = Gravity.CENTER

        // Create the button back
        mBackButton = ImageView(context)
        mBackButton?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        mBackButton?.setImageBitmap(backImg)

        // The back button only walks web history and never closes the dialog; onPageFinished
        // enables or greys it out.
        mBackButton?.setTouchEffect {
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }

        // Create the button close
        mCloseButton = ImageView(context)
        mCloseButton?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        mCloseButton?.setImageBitmap(closeImg)
        // Goes through IAPDialog.dismiss, so the listener runs and the activity finishes even when
        // isCancelable would block the back key.
        mCloseButton?.setTouchEffect {
            iapDialog.dismiss()
        }

        buttonLayout.addView(mBackButton)
        buttonLayout.addView(mCloseButton)

        base.addView(buttonLayout)
        base.addView(webView)

        return base
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): HiveWebView {
        // Create the WebView
        val wv = HiveWebView(this.activity)
        wv.requestOptions.supportHiveTheme = false

        wv.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)

        // A scale of 0 leaves the initial zoom to the WebView's default behaviour.
        wv.setInitialScale(0)
        wv.setPadding(0, 0, 0, 0)
        wv.webViewClient = WebViewCallBack()
        wv.settings.builtInZoomControls = true
        wv.settings.javaScriptEnabled = true

        // From API 19 upward every load skips the HTTP cache, so payment pages are always fetched
        // fresh.
        if (18 < Build.VERSION.SDK_INT) {
            wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        wv.webChromeClient = object : WebChromeClient() {
            // alert
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(this@IAPWebViewDialog.activity)
                        .setTitle("AlertDialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                        .setCancelable(false)
                        .create()
                        .show()
                return true
            }
        }
        return wv
    }

    init {
        // Payment pages cannot be backed out of once history is empty, while the store can. Both
        // branches assign mWebView before any callback or show() can use it.
        when (actionType) {
            ACTION_TYPE.ACTION_PAYMENT -> {
                this.isCancelable = false

                this.mWebView = createWebView()
                iapDialog.setContentView(this.mWebView)
            }

            ACTION_TYPE.ACTION_LEBISTORE -> {
                this.isCancelable = true

                this.mWebView = createWebView()
                // Both icons are platform drawables; only the close icon is converted to black and
                // white.
                val btnNext = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_media_rew)
                val btnClose = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_menu_close_clear_cancel)
                val btnBlack = convertBlackNWhite(btnClose)
                iapDialog.setContentView(createBaseView(activity, mWebView, btnNext, btnBlack))
            }

            else -> {
                this.iapDialog.dismiss()
            }
        }

        // Every way of closing the dialog also finishes the host activity, so the activity exists
        // only to carry this dialog.
        iapDialog.setOnDismissListener {
            this.activity.finish()
        }
    }

    /**
     * Shares webViewTimeoutFlag and the progress dialog between page start, page finish and the
     * delayed timeout check, and decides which custom scheme URLs are handled natively.
     */
    inner class WebViewCallBack : HiveWebViewClient() {
        var webViewTimeoutFlag: Boolean = false
        val webProgressDialog = ProgressDialog(this@IAPWebViewDialog.activity)

		/**
		 * Returns true only if the named class can be loaded. This lets schemeEvent touch PayTask
		 * only when the Alipay SDK is present at runtime.
		 */
		private fun findClassForName(name: String) = run {
			try {
				Class.forName(name)
				true
			} catch (ex: Exception) {
				false
			}
		}

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog WebViewCallBack onPageFinished url: $url")
            webViewTimeoutFlag = false

            if (webProgressDialog.isShowing) {
                webProgressDialog.dismiss()
            }
            // Runs after every finished load, so the back button's enabled state and grey tint
            // always match the current history.
            if (this@IAPWebViewDialog.mWebView.canGoBack()) {
                mBackButton?.isEnabled = true
                mBackButton?.drawable?.clearColorFilter()
            } else {
                mBackButton?.isEnabled = false
                mBackButton?.drawable?.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog onPageStarted url : $url")
            // Every page start posts its own delayed check, but all of them read this one flag. A
            // later page that finishes resets it for earlier checks too.
            webViewTimeoutFlag = true

            this@IAPWebViewDialog.mHandler.postDelayed({
                // If a payment page starts at time t and has not finished by t + 10000 ms, the web
                // view is replaced with the local payment HTML; store pages are never replaced.
                if(webViewTimeoutFlag && this@IAPWebViewDialog.actionType == ACTION_TYPE.ACTION_PAYMENT) {
                    var html = IAPWardCatalog.getShowPaymentLocalHTMLSource(this@IAPWebViewDialog.activity)
                    // Before API 16, loadData treats '%' as an escape. Literal percent signs are
                    // therefore turned into the HTML entity &#37;.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        html = html.replace(Regex("%"), "&#37;")
                    }
                    // On API 16 and later the charset is stated in the MIME type; older versions
                    // get plain text/html along with the percent escaping above.
                    this@IAPWebViewDialog.mWebView.loadData(html, if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) "text/html;charset=UTF-8" else "text/html" , "UTF-8")
                }
            }, 10000)

            webProgressDialog.setMessage(loadingText)
            webProgressDialog.setCancelable(true)

            // The dialog is shown through runOnUiThread, and onPageFinished closes it on any
            // finished load, including the local fallback page.
            this@IAPWebViewDialog.activity.runOnUiThread {
                webProgressDialog.show()
            }

            super.onPageStarted(view, url, favicon)
        }

        /**
         * Older error callback. For payment the failed page is replaced with the local HTML, using
         * the same API-16 escaping as elsewhere.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            LoggerImpl.w("[HiveIAP] IAPWebViewDialog (Deprecated) onReceivedError errorCode: $errorCode, " +
                    "$description, failingUrl: $failingUrl")
            if(this@IAPWebViewDialog.actionType == ACTION_TYPE.ACTION_PAYMENT) {
                var html = IAPWardCatalog.getShowPaymentLocalHTMLSource(this@IAPWebViewDialog.activity)
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    html = html.replace(Regex("%"), "&#37;")
                }
                view.loadData(html, if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) "text/html;charset=UTF-8" else "text/html" , "UTF-8")
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }

        @TargetApi(23)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            val statusCode = errorResponse.statusCode
            val failingUrl = request.url
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog onReceivedHttpError statusCode: $statusCode, failingUrl: $failingUrl")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        @TargetApi(23)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed sub-resources such as images are passed to the superclass untouched; only a
            // failed main page triggers the payment fallback.
            if (request.isForMainFrame) {
                val description = error.description
                val errorCode = error.errorCode
                val failingUrl = request.url
                LoggerImpl.w("[HiveIAP] IAPWebViewDialog onReceivedError errorCode: $errorCode, " +
                        "$description, failingUrl: $failingUrl")

                if(this@IAPWebViewDialog.actionType == ACTION_TYPE.ACTION_PAYMENT) {
                    var html = IAPWardCatalog.getShowPaymentLocalHTMLSource(this@IAPWebViewDialog.activity)
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        html = html.replace(Regex("%"), "&#37;")
                    }
                    view.loadData(html, if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) "text/html;charset=UTF-8" else "text/html" , "UTF-8")
                } else {
                    super.onReceivedError(view, request, error)
                }
            } else {
                super.onReceivedError(view, request, error)
            }
        }

		/**
		 * Loads the return URL reported by Alipay back into the web view on the UI thread; a null
		 * or empty return URL leaves the page as is.
		 */
		fun onH5PayResult(scheme: Scheme, dialog: IAPWebViewDialog, view: WebView, model: H5PayResultModel) {
			val returnUrl = model.returnUrl
			LoggerImpl.d("[HiveIAP] IAPWebViewDialog schemeEvent isIntercepted return url : " + returnUrl + ", "
					+ "resultCode : " + model.resultCode.toString())
			LoggerImpl.d("[HiveIAP] IAPWebViewDialog schemeEvent isIntercepted override url : " + scheme.url)

			if (returnUrl != null && returnUrl.isNotEmpty()) {
				dialog.activity.runOnUiThread { view.loadUrl(returnUrl) }
			}
		}

        /**
         * Returns true when the URL is consumed here and false to let the superclass continue. The
         * checks run in order: market result, WeChat purchase, blacklist, Alipay.
         */
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
			LoggerImpl.d("[HiveIAP] IAPWebViewDialog schemeEvent url : $scheme")
            try {
                // The only path that sets the scheme field, so the listener receives this URL when
                // the dialog closes.
                if ("c2s" == scheme.scheme && "marketSelectResult" == scheme.host) {
					this@IAPWebViewDialog.scheme = scheme.url
					this@IAPWebViewDialog.iapDialog.dismiss()
					return true
				}

				if ("gcp" == scheme.scheme && "purchaseRequest" == scheme.host) {
					// The purchase runs outside the web view; success, failure and cancel all
					// report back to the page through the same POST.
					LebiOnWXPay.purchaseLebiOnWechat(this@IAPWebViewDialog.activity, Uri.parse(scheme.url), object: LebiOnWXPay.OnWXPayListener {
						override fun onPurchaseSuccess(data: JSONObject?) {
							sendResults(data)
						}

						override fun onPurchaseFail(data: JSONObject?) {
							sendResults(data)
						}

						override fun onPurchaseCancel(data: JSONObject?) {
							sendResults(data)
						}

						// With appId "a", orderId "1", isSvc "Y" and no errCode, the body is
						// "wid=a&orderid=1&isSvc=Y&errCode=". A missing required key throws
						// JSONException, and then nothing is posted.
						fun sendResults(data: JSONObject?) {
							try {
								if (data == null) {
									throw JSONException("json data is null")
								}
								val bodyQuery = "wid=" + data.getString("appId") +
										"&orderid=" + data.getString("orderId") +
										"&isSvc=" + data.getString("isSvc") +
										"&errCode=" + data.optString("errCode")
								// Keeps only the scheme and host of the charge URL and posts to a
								// fixed callback path on that host.
								Uri.parse(UrlManager.LebiWeb.charge).run {
									val urlFixed = "${this.scheme}://$host/cn/cash/wechatpay/callBack.jsp"
									try {
										view.postUrl(urlFixed, bodyQuery.toByteArray())
									} catch (e: UnsupportedEncodingException) {
										e.printStackTrace()
									}
								}
							} catch (e: JSONException) {
								e.printStackTrace()
							}
						}
					})
					return true
				}

				// If any blacklisted entry occurs as a substring of the URL, the navigation is
				// consumed and nothing loads.
				LebiStore.lebiBlackListUrl?.let {
					for (listCnt in 0 until it.size) {
						if (scheme.url.contains(it.get(listCnt))) {
							// Black List disable
							return true
						}
					}
				}

				// Without the Alipay SDK this step is skipped and the method falls through to
				// return false.
				if(findClassForName("com.alipay.sdk.app.PayTask")) {
					val alipay = PayTask(this@IAPWebViewDialog.activity)
					val isIntercepted = alipay.payInterceptorWithUrl(scheme.url, true) { model ->
						onH5PayResult(scheme, this@IAPWebViewDialog, view, model)
					}
					LoggerImpl.d("[HiveIAP] IAPWebViewDialog schemeEvent isIntercepted: $isIntercepted")
					return isIntercepted
				}
			} catch (e: Exception) {
				LoggerImpl.w("[HiveIAP] IAPWebViewDialog url scheme error: $e")
			}
			return false
        }
    }

    fun dismiss() {
        this.iapDialog.dismiss()
    }

    /**
     * A blank payment URL loads the local payment HTML. Otherwise a non-blank postString sends a
     * POST to url, and with neither the page is loaded by GET.
     */
    fun show() {
        if (url.isBlank() && actionType == ACTION_TYPE.ACTION_PAYMENT) {
			LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview local loadData")
			var html = IAPWardCatalog.getShowPaymentLocalHTMLSource(this@IAPWebViewDialog.activity)
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				html = html.replace(Regex("%"), "&#37;")
			}
			mWebView.loadData(html, if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) "text/html;charset=UTF-8" else "text/html" , "UTF-8")
        } else if (postString.isNotBlank()) {
            // If encoding fails, the warning is logged and null is passed on as the POST body.
            val bytes = try { postString.toByteArray() } catch(e: UnsupportedEncodingException) {
                LoggerImpl.w("[HiveIAP] IAPWebViewDialog showWebView error: $e"); null
            }
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview postUrl: $url, postData: $postString")
            mWebView.postUrlCI(url, bytes)
        } else {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview loadUrl: $url")
            mWebView.loadUrlCI(url)
        }

        // The dialog is shown after the load starts, on the UI thread, so show() may be called
        // from another thread.
        this.activity.runOnUiThread {
            iapDialog.show()
        }
    }
}
