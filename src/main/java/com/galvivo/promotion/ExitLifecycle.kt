/*
 * Shows the exit promotion dialog for an activity, built from the MoreGames response. The cancel,
 * more-games and exit handlers each return early unless PromotionImpl's mShowingExit flag is set.
 * Each handler logs its key from the response, reports a Success result labelled CANCEL, MORE or
 * CLOSE with CLOSED, and clears the flag. Exit also either finishes through Android.finish or,
 * when exit events are enabled, resets memory in both auth layers. It then sends a second result,
 * EXIT, with NEED_TO_EXIT. On destroy the dialog is cancelled only when isCalledFinish is false.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.promotionv2.MoreGames
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewResultType.CLOSED
import com.galvivo.Promotion.PromotionViewResultType.NEED_TO_EXIT
import com.galvivo.Promotion.PromotionViewResultType.OPENED
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.PromotionImpl.logExit
import com.galvivo.promotion.PromotionImpl.mShowingExit
import com.galvivo.ui.OnActivityLifecycle

internal class ExitLifecycle(
    private val moreGames: MoreGames,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * This is assigned in onCreate and read in onDestroy, so onCreate must run first.
     */
    lateinit var promotionExitDialog: PromotionExitDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        promotionExitDialog = PromotionExitDialog(
            activity,
            moreGames.response,
            object : PromotionExitDialog.PromotionExitDialogListener {
                override fun onDialogShow() {
                    val result = ResultAPI()
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG, fApiName, result.toString()
                    )

                    // Show only reports OPENED; it neither checks nor changes mShowingExit.
                    listener?.onPromotionView(result, OPENED)
                }

                override fun onCancel() {
                    // Because the flag is cleared at the end of each button handler, only the
                    // first button event after the flag is set gets logged and reported.
                    if (!mShowingExit) return
                    logExit(moreGames.response.keyCancel)

                    val result = ResultAPI(ResultAPI.Code.Success, "CANCEL")
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        result.toString()
                    )
                    listener?.onPromotionView(result, CLOSED)

                    mShowingExit = false
                }

                override fun onMoreGames() {
                    if (!mShowingExit) return
                    logExit(moreGames.response.keyMore)

                    val result = ResultAPI(ResultAPI.Code.Success, "MORE")
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        result.toString()
                    )
                    listener?.onPromotionView(result, CLOSED)

                    mShowingExit = false
                }

                override fun onExit() {
                    if (!mShowingExit) return
                    logExit(moreGames.response.keyClose)

                    val result = ResultAPI(ResultAPI.Code.Success, "CLOSE")
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        result.toString()
                    )
                    listener?.onPromotionView(result, CLOSED)

                    // With exit events disabled the app is finished here. With them enabled, only
                    // AuthImpl and AuthV4Impl memory is reset, and the process is left running.
                    if (!ConfigurationImpl.exitEventEnabled)
                        Android.finish()
                    else {
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                    }

                    // This is sent after CLOSED in both branches, so an exit press always yields
                    // CLOSED followed by NEED_TO_EXIT.
                    val exitResult = ResultAPI(ResultAPI.Code.Success, "EXIT")
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        exitResult.toString()
                    )
                    listener?.onPromotionView(exitResult, NEED_TO_EXIT)

                    // The flag is cleared last, after both callbacks have been delivered.
                    mShowingExit = false
                }
            }
        )

        promotionExitDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (isCalledFinish) Unit
        else promotionExitDialog.cancel()

        super.onDestroy(activity)
    }
}
