/*
 * Hosts a promotion dialog inside an activity by hooking its lifecycle callbacks. onCreate builds
 * a PromotionDialog from the web view list, puts it and its listener in shared PromotionImpl
 * fields, and shows it. The dialog then reports open, close and playback events to the optional
 * PromotionViewListener. Close requests run on the main thread after a short delay, clear the
 * shared fields and finish the activity. Banner taps send a click log request and, if it succeeds,
 * turn the banner's target URL into a Scheme for PromotionImpl to process.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Scheme
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.PromotionViewImageBanner
import java.net.HttpURLConnection
import java.util.ArrayList
import org.json.JSONObject
import unnamed.PromotionDialog

internal class PromotionActivityLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val bShowAlways: Boolean,
    private val fApiName: String,
    private val promotionWebviewType: Promotion.PromotionWebviewType,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Kept apart from PromotionImpl.mPromotionDialog because the close callbacks set that shared
     * field to null, while onConfigurationChanged and onDestroy still need this dialog.
     */
    lateinit var dialog: PromotionDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val promotionDialogListener = object : PromotionDialog.PromotionDialogListener {
            override fun needDialogClosed(result: ResultAPI, scheme: String) {
                val h = Handler(Looper.getMainLooper())
                // The 100 ms delay runs the close on the main looper after the current callback
                // returns; the other needDialogClosed overload repeats these steps.
                h.postDelayed({
                    // Listener cleanup and the result callback run only while the shared dialog is
                    // still set. A second close request that arrives after the first has cleared
                    // it skips them, but it still finishes the activity.
                    PromotionImpl.mPromotionDialog?.run {
                        // Dismiss dialog
                        dismissDialog()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowing = false

                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                        // Banner and banner detail types report CLOSED on this path; every other
                        // type reports GOBACK.
                        if(promotionWebviewType == Promotion.PromotionWebviewType.BANNER_DETAIL || promotionWebviewType == Promotion.PromotionWebviewType.BANNER){
                            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                        }else{
                            listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
                        }
                    }
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }

            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }

            override fun needDialogClosed(result: ResultAPI) {
                val h = Handler(Looper.getMainLooper())
                h.postDelayed({
                    PromotionImpl.mPromotionDialog?.run {
                        // Dismiss dialog
                        dismissDialog()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowing = false
                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    }
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }

            // Playback end reports FINISH_PLAYBACK and finishes the activity at once, without the
            // delayed clearing of shared fields that the close paths do.
            override fun onPlaybackFinish(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
                activity.finish()
            }

            override fun onPlaybackStart(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
            }
        }
        // Stored in a shared field so that onDestroy can later trigger the same close path through
        // it.
        PromotionImpl.mPromotionDialogListener = promotionDialogListener
        PromotionImpl.mPromotionDialog = PromotionDialog.Builder(
            activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), promotionDialogListener
        )
            .setAutoOn(bShowAlways)
            .setSchemeEventFunc(ShowPromotionSchemeHandler)
            .setGeneratePostDataFunc(PostDataGenerator)
            .setImageBannerListener(object : PromotionViewImageBanner.PromotionViewImageBannerListener {
                override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
                    // The view's WebViewInfo becomes the network type by parsing its toString
                    // output as JSON, so that output must be valid JSON.
                    PromotionNetwork.newsLogOpenAPI(PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString())), NewsLogOpenBannerHandler)
                }

                override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
                    PromotionNetwork.newsLogClickAPI(PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))) {
                        // A failed request, or a result code other than 200, only logs a warning
                        // and no navigation happens.
                        if (!it.response.isSuccess) {
                            LoggerImpl.wL(Promotion.TAG, "[newsLogClick] request failed : ${it.response}")
                            return@newsLogClickAPI
                        } else {
                            if(it.response.resultCode != HttpURLConnection.HTTP_OK){
                                LoggerImpl.wL(Promotion.TAG, "[newsLogClick] response failed : ${it.response}")
                                return@newsLogClickAPI
                            }

                            val interworkUrl = webViewInfo.bannerDetail?.interworkUrl

                            // interworkUrl 이 없으면 bannerLink 에 cid, tid 를 붙여 사용한다.
                            val targetUrl = if (interworkUrl.isNullOrBlank()) {
                                StringBuilder().apply {
                                    append(webViewInfo.bannerDetail?.bannerLink)
                                    // For example, a bannerLink ending in ?a=1 with id 7 and tail
                                    // abc becomes ?a=1&cid=7&tid=abc; with a blank tail the link
                                    // is used unchanged.
                                    if (it.response.tail.isNotBlank()) append("&cid=${it.response.id}&tid=${it.response.tail}")
                                }.toString()
                            } else interworkUrl
                            val uri = Uri.parse(targetUrl)
                            val query = mutableMapOf<String, String?>()
                            // Each parameter is read in its own try block, so a failing read is
                            // logged and skipped without losing the rest; for a repeated name,
                            // getQueryParameter keeps the first value.
                            uri.queryParameterNames.forEach { param ->
                                try {
                                    query[param] = uri.getQueryParameter(param)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            Scheme(uri.scheme, uri.host, uri.path, query, uri.toString()).run {
                                val handler = Handler(Looper.getMainLooper())
                                // Posted to the main looper so the scheme is processed on the main
                                // thread, whatever thread delivers the click log response.
                                handler.post {
                                    PromotionImpl.processPromotionScheme(this)
                                }
                            }
                        }
                    }
                }
            })
            .build()
        dialog = PromotionImpl.mPromotionDialog!!

        dialog.show()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // The dialog's views are rebuilt on each configuration change, such as a rotation.
        dialog.reCreatePromotionViews()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onDestroy(activity: Activity) {
        // Runs the close path if a listener is still registered, so the result callback fires even
        // when the activity is destroyed without a close request; the posted close then runs after
        // destruction.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
        // The dialog is dismissed here only when the inherited isCalledFinish flag is not set.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
