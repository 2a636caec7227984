/*
 * Hosts a promotion dialog inside an activity's lifecycle. On create it builds a listener that
 * relays playback and show events, stores the listener and a new dialog in PromotionImpl, and
 * shows the dialog. The dialog is built with auto-on and with the shared scheme handler and
 * post-data function objects. Close requests are posted 100 ms later on the main looper; they then
 * tear down PromotionImpl's dialog state, report CLOSED or GOBACK, and finish the activity. On
 * destroy it sends a close request through the stored listener, and it dismisses the dialog
 * directly when isCalledFinish is false.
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

internal class CustomContentsLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * This is assigned in onCreate and read in onDestroy, so onCreate must run first.
     */
    lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) = PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // The orientation is captured at creation so that onPlaybackFinish can set the activity
        // back to it.
        val orientation = activity.resources.configuration.orientation
        val promotionDialogListener = object : PromotionDialog.PromotionDialogListener {
            override fun onPlaybackStart(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
            }

            override fun onPlaybackFinish(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)

                activity.requestedOrientation = orientation
            }

            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(
                    Promotion.TAG,
                    fApiName,
                    result.toString()
                )

                listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }

            override fun needDialogClosed(result: ResultAPI) {
                // The teardown is posted to the main thread with a 100 ms delay instead of running
                // inline. When it runs, the dialog is dismissed only if PromotionImpl still holds
                // one, but the reference is cleared and the activity finished either way.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (PromotionImpl.mPromotionDialog == null) {
                        // no dialog to dismiss
                    } else {
                        PromotionImpl.mPromotionDialog?.dismissDialog()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowing = false
                        LoggerImpl.apiCallbackLog(
                            Promotion.TAG,
                            fApiName,
                            result.toString()
                        )
                        listener?.onPromotionView(
                            result,
                            Promotion.PromotionViewResultType.CLOSED
                        )
                    }

                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }

            // This mirrors the single-argument close but reports GOBACK instead of CLOSED; the
            // scheme is not read.
            override fun needDialogClosed(result: ResultAPI, scheme: String) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (PromotionImpl.mPromotionDialog == null) {
                        // no dialog to dismiss
                    } else {
                        PromotionImpl.mPromotionDialog?.dismissDialog()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowing = false
                        LoggerImpl.apiCallbackLog(
                            Promotion.TAG,
                            fApiName,
                            result.toString()
                        )
                        listener?.onPromotionView(
                            result,
                            Promotion.PromotionViewResultType.GOBACK
                        )
                    }

                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }
        }
        // The listener is published before the dialog is built, so onDestroy can reach it through
        // PromotionImpl.
        PromotionImpl.mPromotionDialogListener = promotionDialogListener

        // Web view info from the network layer is converted before the builder takes it. The
        // resulting dialog is stored in PromotionImpl and also kept in the local field.
        PromotionImpl.mPromotionDialog = PromotionDialog.Builder(
            activity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        ).setAutoOn(true).setSchemeEventFunc(CustomContentsDialogScheme)
            .setGeneratePostDataFunc(CustomContentsPostData).dialog
        // The non-null assertion relies on the assignment just above.
        dialog = PromotionImpl.mPromotionDialog!!

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Destruction goes through the same deferred close path. If an earlier teardown already
        // ran, the listener field is null and nothing is called.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())

        // When isCalledFinish is false, the dialog is dismissed here at once, without waiting for
        // the posted teardown.
        if (isCalledFinish)
            Unit
        else {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }
}
