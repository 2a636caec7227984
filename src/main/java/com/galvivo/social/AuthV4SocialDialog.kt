/*
 * Shows customer-center web pages in a full-screen dialog over the given activity and links them
 * to native features. When the dialog is shown, loadUrlCI builds a JSON body from the account,
 * language, theme and an optional inquiry anchor or chatbot request, and posts it to the inquiry
 * URL. The inner web view client drives the progress bar, locks the screen to portrait on chatbot
 * chat pages, and turns custom-scheme links into picture capture, browser launches or external
 * intents. The web view and the original orientation are set in onCreate, which runs before the
 * show listener fires. Every close path ends in dismiss, which reports a cancelled result to the
 * listener.
 */
package com.galvivo.social

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.widget.ContentLoadingProgressBar

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.userengagement.UserEngagementEvent

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class AuthV4SocialDialog(
	private val activity: Activity,
	private val type: DialogType,
	private val listener: DismissListener?
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {
	private val TAG = AuthV4SocialDialog::class.java.simpleName

	interface DismissListener {
		fun onDismiss(result: ResultAPI)
	}

	/**
	 * Stays SENSOR until onCreate copies the activity's requested orientation; onPageStarted
	 * restores this value when it leaves a chatbot chat page.
	 */
	private var originOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
	private lateinit var closeButton: HiveAnimationButton
	private lateinit var progressBar: ContentLoadingProgressBar
	private lateinit var webView: HiveWebView

	enum class DialogType(val value: String) {
		INQUIRY("inquiry"),
		MYINQUIRY("myinquiry"),
		CHATBOT("chatbot")
	}

	init {
		setOnShowListener {
			when (type) {
				// All three types post to the same inquiry URL; they differ only in the body
				// loadUrlCI builds (an anchor for MYINQUIRY, a chatbot entry when
				// chatbotJsonString is set).
				DialogType.INQUIRY, DialogType.MYINQUIRY, DialogType.CHATBOT -> loadUrlCI(UrlManager.CustomerCenter.inquiry)
			}
		}
	}

	override fun dismiss() {
		LoggerImpl.d(TAG, "dismiss()")
		// dismiss can be called before onCreate has assigned the web view, so this check avoids
		// touching an uninitialized lateinit property.
		if (::webView.isInitialized) {
			webView.stopLoading()
		}
		// The listener call and the real dismissal run on a later main-thread turn. The result is
		// always CANCELED with the dialog-closed code, whether it came from the close button or
		// the back key.
		Handler(Looper.getMainLooper()).post {
			listener?.onDismiss(
				ResultAPI(
					ResultAPI.CANCELED,
					ResultAPI.Code.SocialHIVESocialDialogClosed,
					"User Cancel"
				)
			)
			super.dismiss()
		}
	}

	/**
	 * Stays null unless the secondary constructor receives CHATBOT; a null value adds no chatbot
	 * entry to the posted body.
	 */
	private var chatbotJsonString: String? = null
	constructor(
		activity: Activity,
		type: DialogType,
		additionalInfo: String,
		listener: DismissListener?
	) : this(
		activity,
		type,
		listener
	) {
		// For INQUIRY and MYINQUIRY the additionalInfo argument is ignored.
		if (type == DialogType.CHATBOT) {
			this.chatbotJsonString = additionalInfo
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.hive_authv4_social_dialog)
		originOrientation = activity.requestedOrientation
		onCreateView()
		onCreateWebView()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the web history first and closes the dialog only when there is no earlier
			// page. The key is consumed in both cases.
			if (webView.canGoBackOrForward(-1)) {
				webView.goBackOrForward(-1)
			} else {
				dismiss()
			}
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	private fun loadUrl(url: String) {
		LoggerImpl.d(TAG, "loadUrl() url = $url")
		// Used for the javascript: URLs that return picture results, queued on the web view's
		// thread.
		webView.post {
			webView.loadUrl(url)
		}
	}

	private fun loadUrlCI(url: String) {
		LoggerImpl.d(TAG, "loadUrlCI() url = $url")
		webView.post {
			val objectParent = JSONObject()
			objectParent.put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
			objectParent.put(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
			objectParent.put(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
			objectParent.put(
				HiveKeys.KEY_game_language,
				ConfigurationImpl.hiveLanguage
			)
			objectParent.put(
				HiveKeys.KEY_hive_theme,
				ConfigurationImpl.getHiveTheme().value.lowercase(Locale.US)
			)

			if (type == DialogType.MYINQUIRY) {
				objectParent.put(HiveKeys.KEY_anchor, "INQUIRIES")
			}
			chatbotJsonString?.let {
				val objectChild = JSONObject()
				objectChild.put(HiveKeys.KEY_action, "click_chatbot")
				if (it.isEmpty()) { // action만 있고 param이 없는 경우
					objectChild.put(HiveKeys.KEY_param, it)
				} else {
					try {
						objectChild.put(HiveKeys.KEY_param, JSONObject(it))
					} catch (e: JSONException) {
						LoggerImpl.d(TAG, "loadUrlCI() chatbot info is not a JSON object")
						// An unparsable chatbot string ends the posted block before postUrlCI, so
						// nothing is loaded for that show.
						return@post
					}
				}
				// The chatbot entry is the child object serialized to a string, so the server
				// receives a JSON string nested inside the body, not an object.
				objectParent.put(HiveKeys.KEY_chatbot, objectChild.toString())
			}
			UserEngagementEvent.appendQueryParameters(objectParent)
			// Kotlin's toByteArray encodes the body as UTF-8 for the POST.
			webView.postUrlCI(url, objectParent.toString().toByteArray())
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private fun onCreateView() {
		closeButton = findViewById<HiveAnimationButton>(R.id.closeButton)
		closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
			override fun onClick() {
				dismiss()
			}
		})
		progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
		// Hidden until the first onPageStarted shows it.
		progressBar.hide()
	}

	@SuppressLint("SetJavaScriptEnabled")
	private fun onCreateWebView() {
		webView = findViewById<HiveWebView>(R.id.webView)
		webView.setWebViewClient(AuthV4SocialWebViewClient())
		webView.setWebChromeClient(object : WebChromeClient() {
			override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
				super.onConsoleMessage(consoleMessage)
				LoggerImpl.d(TAG, "ConsoleMessage message = ${consoleMessage?.message()}, line = ${consoleMessage?.lineNumber()}")
				// Returning true marks the console message as handled after it has been logged
				// here.
				return true
			}
		})
		webView.settings.run {
			javaScriptEnabled = true
			// Lets page scripts open windows without a user gesture.
			javaScriptCanOpenWindowsAutomatically = true
			domStorageEnabled = true
			defaultTextEncodingName = "UTF-8"
			// Each load goes to the network instead of the cache.
			cacheMode = WebSettings.LOAD_NO_CACHE
		}
	}

	private fun showToast(message: String?) {
		// Blank or null messages show nothing, but a null description in the error toast still
		// arrives as the text "Error : null".
		if (!message.isNullOrBlank()) {
			activity.runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
		}
	}

	inner class AuthV4SocialWebViewClient : HiveWebViewClient() {
		private fun getUrlWithoutParameters(uriWithParameters: String?): String {
			val uri = Uri.parse(uriWithParameters)
			return Uri.Builder()
				.scheme(uri.scheme)
				.authority(uri.authority)
				.path(uri.path)
				.build()
				.toString()
		}

		/**
		 * Both error callbacks route to one handler, which logs and shows a toast. This one gets
		 * there through super, which passes on main-frame errors only, so a failed image or
		 * script of a loaded page shows no error.
		 */
		@RequiresApi(Build.VERSION_CODES.M)
		override fun onReceivedError(
			view: WebView?,
			request: WebResourceRequest?,
			error: WebResourceError?
		) {
			super.onReceivedError(view, request, error)
		}

		override fun onReceivedError(
			view: WebView?,
			errorCode: Int,
			description: String?,
			failingUrl: String?
		) {
			super.onReceivedError(view, errorCode, description, failingUrl)
			onReceivedError(errorCode, description)
		}

		override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
			LoggerImpl.d(TAG, "AuthV4SocialWebViewClient onPageStarted url = $url")
			progressBar.show()
			if (getUrlWithoutParameters(url).contains(UrlManager.Chatbot.chat)) {
				activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
			} else if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.requestedOrientation = originOrientation
			}
		}

		override fun onPageFinished(view: WebView, url: String) {
			super.onPageFinished(view, url)
			LoggerImpl.d(TAG, "AuthV4SocialWebViewClient onPageFinished url = $url")
			progressBar.hide()
		}

		private fun onReceivedError(errorCode: Int?, description: String?) {
			LoggerImpl.d(
				TAG,
				"AuthV4SocialWebViewClient onReceivedError error($errorCode):${description}}"
			)
			showToast("Error : $description")
		}

		override fun schemeEvent(view: WebView, scheme: Scheme) : Boolean {
			try {
				LoggerImpl.d(TAG, "schemeEvent url = ${scheme.url}")
				val uri = Uri.parse(scheme.url)
				val uriScheme = uri.scheme
				val query = uri.encodedQuery
				LoggerImpl.d("schemeEvent uriScheme = $uriScheme, query = $query")

				val jsonParam = JSONObject()
				if (!query.isNullOrBlank()) {
					// Trailing empty segments are dropped, and a pair without "=" is skipped. For
					// "a=1&b=x%3Dy&c" the result is {a:"1", b:"x=y"}. The limit of 2 keeps any "="
					// inside the value, and a repeated key keeps its last value.
					query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
						.toTypedArray().forEach { pair ->
							val pairs = pair.split("=".toRegex(), 2).toTypedArray()
							if (pairs.size == 2) {
								jsonParam.put(Uri.decode(pairs[0]), Uri.decode(pairs[1]))
							}
						}
				}
				when(uriScheme) {
					"http", "https" -> {
						// false hands web links back to the WebView so it loads them itself.
						return false
					}
					"c2shub" -> {
						val host = uri.host
						val path = uri.path ?: ""
						LoggerImpl.d("schemeEvent host = $host, path = $path")
						when (host) {
							"getpicture" -> {
								handleGetPictureScheme(jsonParam)
								return true
							}
							"openbrowser" -> {
								handleOpenBrowserScheme(jsonParam)
								return true
							}
						}
					}
				}

				try {
					val intent = Intent(Intent.ACTION_VIEW).setData(uri)
					activity.startActivity(intent)
				} catch (e: ActivityNotFoundException) {
					e.printStackTrace()
					showToast("Application does not exist.")
				}
			} catch (e: Exception) {
				// Any failure while parsing or handling, including in the helpers, leaves the URL
				// to the WebView.
				return false
			}
			return true
		}

		private fun handleGetPictureScheme(params: JSONObject) {
			LoggerImpl.d(TAG, "handleGetPictureScheme [$params]")
			// Defaults when the page omits a field: gallery, a longest side of 500, JPEG, quality
			// 100. A type other than camera or gallery starts nothing, so the page gets no
			// callback.
			val type = params.optString("type", "gallery")
			val size = params.optInt("maxLongSize", 500)
			val format = params.optString("outputFileType", "JPEG")
			val quality = params.optInt("quality", 100)

			when(type) {
				"camera" -> {
					HivePicture.getPictureFromCamera(size, format, quality, object: HivePicture.HivePictureResultListener {
						override fun onHivePictureResult(
							result: ResultAPI,
							base64encodeString: String?
						) {
							// On failure or a null result the page still gets the callback, with
							// an empty string.
							val base64 = if (base64encodeString != null && result.isSuccess) base64encodeString else ""
							val script = "javascript:window['native'].getPictureCallback('$base64')"
							loadUrl(script)
						}
					})
				}
				"gallery" -> {
					HivePicture.getPictureFromGallery(size, format, quality, object: HivePicture.HivePictureResultListener {
						override fun onHivePictureResult(
							result: ResultAPI,
							base64encodeString: String?
						) {
							val base64 = if (base64encodeString != null && result.isSuccess) base64encodeString else ""
							val script = "javascript:window['native'].getPictureCallback('$base64')"
							loadUrl(script)
						}
					})
				}
			}
		}

		private fun handleOpenBrowserScheme(params: JSONObject) {
			LoggerImpl.d(TAG, "handleOpenBrowserScheme [$params]")
			// optString gives an empty string when "url" is missing. Exceptions other than
			// ActivityNotFoundException propagate to schemeEvent's catch.
			val url = params.optString("url")
			try {
				val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
				activity.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				showToast("Browser does not exist.")
			}
		}
	}
}
