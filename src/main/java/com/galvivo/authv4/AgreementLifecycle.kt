/*
 * Shows an agreement dialog when its host activity is created and turns the user's choice into the
 * outcome of a suspended coroutine. On deny, it resumes the continuation with false, reports the
 * failure to AuthV4Impl and finishes the activity. On finish, it reads the dialog's JSON message
 * to set the age gate flag and the hardware ID switches in Android.hwIds. It then hands the
 * agreement list and the same continuation to AuthV4Impl.onAgreementUiResult and finishes the
 * activity. onCreate must run before onDestroy, because the dialog only exists once onCreate has
 * built it.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

internal class AgreementLifecycle(
    private val agreementArrayList: java.util.ArrayList<AuthV4Impl.Agreement>,
    private val cont: CancellableContinuation<Boolean>
) : OnActivityLifecycle() {
    /**
     * Set only in onCreate, so reading it in onDestroy before onCreate has run would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: AuthV4AgreementDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = AuthV4AgreementDialog(
            activity,
            agreementArrayList,
            object : AuthV4AgreementDialog.AuthV4AgreementDialogListener {
                override fun onAgreementDeny(resultAPI: ResultAPI) {
                    // The resume is skipped once the continuation has already completed or been
                    // cancelled, so a second deny cannot resume it twice.
                    if (cont.isActive) {
                        cont.resumeWith(Result.success(false))
                    }
                    AuthV4Impl.onAgreementFail(resultAPI)
                    activity.finish()
                }

                override fun onAgreementFinish(
                    agreementList: ArrayList<AuthV4Impl.Agreement>,
                    jsMessage: String
                ) {
                    // A malformed message is only logged as a warning; the agreement result is
                    // still delivered after the catch.
                    try {
                        // A blank message changes nothing, so the age gate and every hwIds entry
                        // keep their earlier values.
                        if (jsMessage.isNotBlank()) {
                            val jsMessageJSON = JSONObject(jsMessage)
                            LoggerImpl.i(
                                AuthV4.TAG,
                                "[Setup. JS Interface] : \n${jsMessageJSON.toString(4)}"
                            )

                            // age gate u13
                            if (jsMessageJSON.optInt("age_gate_u13") == 1) {
                                // This can only set the flag; a missing key or any value other
                                // than 1 never clears a flag set earlier.
                                ConfigurationImpl.setAgeGateU13(true)
                            }

                            // hw ID
                            Android.hwIds.put(
                                Android.HW_IDS_ANDROID_ID,
                                jsMessageJSON.optBoolean(Android.HW_IDS_ANDROID_ID, false)
                            )
                            // A key absent from the message is stored as false, so a message
                            // holding none of these keys sets each of these hwIds entries to
                            // false.
                            Android.hwIds.put(Android.HW_IDS_IMEI, jsMessageJSON.optBoolean(Android.HW_IDS_IMEI, false))
                            Android.hwIds.put(
                                Android.HW_IDS_ADVERTISING_ID,
                                jsMessageJSON.optBoolean(Android.HW_IDS_ADVERTISING_ID, false)
                            )
                            Android.hwIds.put(
                                Android.HW_IDS_IS_LIMIT_AD_TRACKING,
                                jsMessageJSON.optBoolean(Android.HW_IDS_IS_LIMIT_AD_TRACKING, false)
                            )
                            Android.hwIds.put(
                                Android.HW_IDS_VENDOR_ID,
                                jsMessageJSON.optBoolean(Android.HW_IDS_VENDOR_ID, false)
                            )
                            Android.hwIds.put(
                                Android.HW_IDS_DEVICE_TOKEN,
                                jsMessageJSON.optBoolean(Android.HW_IDS_DEVICE_TOKEN, false)
                            )
                            Android.hwIds.put(
                                Android.HW_IDS_DEVICE_MODEL,
                                jsMessageJSON.optBoolean(Android.HW_IDS_DEVICE_MODEL, false)
                            )
                            Android.hwIds.put(Android.HW_IDS_MDN, jsMessageJSON.optBoolean(Android.HW_IDS_MDN, false))
                            Android.hwIds.put(Android.HW_IDS_MCC, jsMessageJSON.optBoolean(Android.HW_IDS_MCC, false))
                            Android.hwIds.put(Android.HW_IDS_MNC, jsMessageJSON.optBoolean(Android.HW_IDS_MNC, false))
                        }

                    } catch (e: Exception) {
                        LoggerImpl.w(
                            AuthV4.TAG,
                            "[Setup. JS Interface Exception] : $e"
                        )
                    }

                    // The continuation is handed on, so on this path resuming it is left to
                    // onAgreementUiResult, unlike the deny path.
                    AuthV4Impl.onAgreementUiResult(agreementList, cont)
                    activity.finish()
                }
            }
        )

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when the inherited isCalledFinish flag is false.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
