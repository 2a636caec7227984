/*
 * Forwards promotion dialog events to an optional view listener, turning each event into a
 * PromotionViewResultType. Both close callbacks run the same teardown of PromotionImpl's shared
 * dialog state and then log the result under the API name. They differ only in reporting CLOSED or
 * GOBACK. PromotionImpl's dialog reference is cleared on every close request, so a repeated
 * request finds null and neither logs nor notifies again.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import unnamed.PromotionDialog

internal class CustomContentsDialogListener(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : PromotionDialog.PromotionDialogListener {
    override fun onPlaybackStart(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
    }

    override fun onPlaybackFinish(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
    }

    override fun onDialogShow() {
        // The dialog supplies no result when it shows, so a fresh ResultAPI is built, logged, and
        // then sent with OPENED.
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())

        listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }

    override fun needDialogClosed(result: ResultAPI) {
        if (PromotionImpl.mPromotionDialog == null) {
            // no dialog to dismiss
        } else {
            val mApiName = fApiName
            val mListener = listener

            // Teardown order: dismiss the dialog, drop the stored listener and the showing flag,
            // then log and notify.
            PromotionImpl.mPromotionDialog?.dismissDialog()
            PromotionImpl.mPromotionDialogListener = null
            PromotionImpl.mShowing = false
            LoggerImpl.apiCallbackLog(Promotion.TAG, mApiName, result.toString())
            mListener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
        }

        // This runs whether or not a dialog was present, so PromotionImpl never keeps a dialog
        // reference after any close request.
        PromotionImpl.mPromotionDialog = null
    }

    /**
     * Same teardown as the single-argument overload, but it reports GOBACK, and the scheme
     * argument is not read.
     */
    override fun needDialogClosed(result: ResultAPI, scheme: String) {
        if (PromotionImpl.mPromotionDialog == null) {
            // no dialog to dismiss
        } else {
            val mApiName = fApiName
            val mListener = listener

            PromotionImpl.mPromotionDialog?.dismissDialog()
            PromotionImpl.mPromotionDialogListener = null
            PromotionImpl.mShowing = false
            LoggerImpl.apiCallbackLog(Promotion.TAG, mApiName, result.toString())
            mListener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
        }

        PromotionImpl.mPromotionDialog = null
    }
}
