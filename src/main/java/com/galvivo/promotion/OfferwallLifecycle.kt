/*
 * Hosts an offerwall PromotionDialog inside an activity lifecycle and relays its events to an
 * optional PromotionViewListener. onCreate builds the dialog from the converted web view info
 * list, publishes the dialog and its callback in PromotionImpl's shared state, then shows it. Both
 * close paths run 100 ms later on the main looper. They report CLOSED or GOBACK only while the
 * shared dialog is still set, then null it and finish the activity. onDestroy triggers the close
 * path through the registered callback.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList
import unnamed.PromotionDialog

internal class OfferwallLifecycle(private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>?,
                         private val apiName: String,
                         private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate and read by onDestroy, so onCreate must run first.
     */
    lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Activity results are forwarded unchanged to PromotionImpl.
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = PromotionDialog.Builder(
                activity,
                PromotionImpl.convertWebViewInfoList(webViewInfoList),
                object : PromotionDialog.PromotionDialogListener {
                    override fun onPlaybackStart(result: ResultAPI) {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
                    }

                    override fun onPlaybackFinish(result: ResultAPI) {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
                        // Finishing here leaves the shared PromotionImpl state alone; onDestroy
                        // then calls needDialogClosed on the registered callback.
                        activity.finish()
                    }

                    override fun needDialogClosed(result: ResultAPI) {
                        // The null check makes repeated close calls report once. For example,
                        // needDialogClosed followed by onDestroy: the first run nulls
                        // mPromotionDialog, so the second skips the listener but still finishes
                        // the activity.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (PromotionImpl.mPromotionDialog != null) {
                                PromotionImpl.mPromotionDialog?.dismissImmediately()
                                PromotionImpl.mPromotionDialogOfferwallListener = null
                                PromotionImpl.mShowingOfferwall = false
                                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                            }

                            // This is nulled outside the check, so it ends null on every run.
                            PromotionImpl.mPromotionDialog = null
                            activity.finish()
                        }, 100)
                    }

                    override fun onDialogShow() {
                        val api = ResultAPI()
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, api.toString())
                        listener?.onPromotionView(api, Promotion.PromotionViewResultType.OPENED)
                    }

                    override fun needDialogClosed(result: ResultAPI, scheme: String) {
                        // This behaves the same as the one-argument close, except the listener
                        // receives GOBACK instead of CLOSED.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (PromotionImpl.mPromotionDialog != null) {
                                PromotionImpl.mPromotionDialog?.dismissImmediately()
                                PromotionImpl.mPromotionDialogOfferwallListener = null
                                PromotionImpl.mShowingOfferwall = false
                                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                                listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
                            }
                            PromotionImpl.mPromotionDialog = null
                            activity.finish()
                        }, 100)
                    }
                }
        )
                .setAutoOn(true)
                .setSchemeEventFunc { PromotionImpl.processPromotionScheme(it) }
                .setGeneratePostDataFunc { webViewInfo, dataString -> PromotionImpl.generatePromotionViewPostData(webViewInfo, dataString) }
                .build()
        // The shared reference lets the delayed close runs find and dismiss this dialog.
        PromotionImpl.mPromotionDialog = dialog
        // Registered so onDestroy can route through this offerwall's close path.
        PromotionImpl.mPromotionDialogOfferwallListener = dialog.callback

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Routes destruction through the offerwall close path, so a destroyed activity still produces
        // a close result if the dialog was open.
        PromotionImpl.mPromotionDialogOfferwallListener?.needDialogClosed(ResultAPI())

        // dismiss() runs only when isCalledFinish is false; the close path above uses
        // dismissImmediately on the shared reference instead.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
