/*
 * Builds and shows a maintenance or blacklist popup from V1 or V4 maintenance data, and runs the
 * chosen action once the popup closes. Each constructor fills a popup builder through
 * setMaintenanceDialogAuthV1 or setMaintenanceDialogAuthV4, which sets title, message, timer and
 * up to three buttons. Button callbacks, the cancel listener and the timer only record a pending
 * action and URL in this object's fields. The dismiss listener then passes that pending pair to
 * executeButtonAction. That method opens a URL, notifies the OnDismissListener or finishes the
 * app. V4 actions are first mapped to the V1 action of the same name.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.startActivityCatching
import com.galvivo.Auth
import com.galvivo.Auth.AuthMaintenanceActionType
import com.galvivo.Auth.AuthMaintenanceActionType.DONE
import com.galvivo.Auth.AuthMaintenanceActionType.EXIT
import com.galvivo.Auth.AuthMaintenanceActionType.OPEN_URL
import com.galvivo.Auth.AuthMaintenanceActionType.TIMEOVER
import com.galvivo.Auth.AuthMaintenanceInfo
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceActionType
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl.AuthMaintenanceInfoInternal
import com.galvivo.auth.AuthImpl.AuthMaintenanceInfoInternal.AuthMaintenanceDialogType
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Impl.AuthV4MaintenanceInfoInternal
import com.galvivo.authv4.AuthV4Impl.AuthV4MaintenanceInfoInternal.AuthV4MaintenanceDialogType
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType

/**
 * @class MaintenanceDialog
 *
 * 점검 Dialog 클래스
 *
 */
internal class MaintenanceDialog {
    /**
     * Assigned at the end of both setup methods, so it is set once any constructor returns;
     * executeButtonAction passes it to the listener as the DialogInterface.
     */
    private lateinit var maintenanceDialog: AuthMaintenancePopupDialog
    /**
     * Pending V1 action run on dismiss; it starts as the data's top-level action and is
     * overwritten by button clicks, cancel or timeout.
     */
    private var actionV1 = AuthMaintenanceActionType.DONE
    /**
     * V4 counterpart of actionV1; the two setup paths each use only their own field.
     */
    private var actionV4 = AuthV4MaintenanceActionType.DONE
    /**
     * URL paired with the pending action and shared by both paths; it is only opened when the
     * final action is OPEN_URL.
     */
    private var url: String? = null
    /**
     * Stays DEFAULT unless an internal constructor sees a BLACKLIST dialog type; the setup methods
     * read it to pick the popup style.
     */
    private var dialogType = NativeDialogType.DEFAULT
    /**
     * Set only by the two internal constructors; it replaces the plain message only for blacklist
     * popups.
     */
    private var htmlMessage: String? = null

    /**
     * MaintenanceDialog 클래스 생성자.
     *
     * @param activity 현재 activity
     * @param authMaintenanceInfo AuthMaintenanceInfo 점검 데이터
     * @param listener MaintenanceDialog OnDismissListener 점검 버튼(닫기, 확인, 1:1문의하기) 클릭시
     */
    constructor(activity: Activity, authMaintenanceInfo: AuthMaintenanceInfo, listener: OnDismissListener) {
        // Public V1 data carries no dialog type or HTML, so dialogType stays DEFAULT and
        // htmlMessage stays null.
        setMaintenanceDialogAuthV1(activity, authMaintenanceInfo, listener)
    }

    /**
     * MaintenanceDialog 클래스 생성자.
     *
     * @param activity 현재 activity
     * @param authV4MaintenanceInfo AuthV4MaintenanceInfo 점검 데이터
     * @param listener MaintenanceDialog OnDismissListener 점검 버튼(닫기, 확인, 1:1문의하기) 클릭시
     */
    constructor(activity: Activity, authV4MaintenanceInfo: AuthV4MaintenanceInfo, listener: OnDismissListener) {
        setMaintenanceDialogAuthV4(activity, authV4MaintenanceInfo, listener)
    }

    /**
     * MaintenanceDialog 클래스 생성자.
     *
     * @param activity 현재 activity
     * @param authMaintenanceInfoInternal AuthMaintenanceInfoInternal 점검 데이터
     * @param listener MaintenanceDialog OnDismissListener 점검 버튼(닫기, 확인, 1:1문의하기) 클릭시
     */
    constructor(
        activity: Activity,
        authMaintenanceInfoInternal: AuthMaintenanceInfoInternal,
        listener: OnDismissListener
    ) {
        // htmlMessage and dialogType must be set before the setup call, because
        // setMaintenanceDialogAuthV1 reads both while building the popup.
        htmlMessage = authMaintenanceInfoInternal.htmlMessage
        if (authMaintenanceInfoInternal.dialogType == AuthMaintenanceDialogType.BLACKLIST) {
            dialogType = NativeDialogType.BLACKLIST
        }
        setMaintenanceDialogAuthV1(activity, authMaintenanceInfoInternal, listener)
    }

    /**
     * MaintenanceDialog 클래스 생성자.
     *
     * @param activity 현재 activity
     * @param authV4MaintenanceInfoInternal AuthV4MaintenanceInfoInternal 점검 데이터
     * @param listener MaintenanceDialog OnDismissListener 점검 버튼(닫기, 확인, 1:1문의하기) 클릭시
     */
    constructor(
        activity: Activity,
        authV4MaintenanceInfoInternal: AuthV4MaintenanceInfoInternal,
        listener: OnDismissListener
    ) {
        // Same order rule as the V1 internal constructor: fields first, then setup, which reads
        // them.
        htmlMessage = authV4MaintenanceInfoInternal.htmlMessage
        if (authV4MaintenanceInfoInternal.dialogType == AuthV4MaintenanceDialogType.BLACKLIST) {
            dialogType = NativeDialogType.BLACKLIST
        }
        setMaintenanceDialogAuthV4(activity, authV4MaintenanceInfoInternal, listener)
    }


    /**
     * Fills the builder from V1 data and wires the callbacks; a null top-level action is treated
     * as DONE.
     */
    private fun setMaintenanceDialogAuthV1(activity: Activity, authMaintenanceInfo: AuthMaintenanceInfo, listener: OnDismissListener) {
        actionV1 = authMaintenanceInfo.action ?: DONE
        url = authMaintenanceInfo.url

        val popupBuilder = AuthMaintenancePopupDialog.Builder(activity)
        popupBuilder.setTitle(authMaintenanceInfo.title)
        popupBuilder.setMessage(authMaintenanceInfo.message)
        // The builder's timer is read again at dismiss time to detect a timeout.
        popupBuilder.timer = authMaintenanceInfo.remainingTime
        // For a blacklist popup the HTML text overrides the plain message set above, but only when
        // it is non-blank; otherwise the plain message stays.
        if (dialogType == NativeDialogType.BLACKLIST) {
            popupBuilder.dialogType = dialogType
            val html = htmlMessage
            if (html != null && !html.isBlank()) {
                popupBuilder.setMessage(html)
            }
        }

        // A customer-support button needs both a label and a link; then only two buttons are shown
        // and any exButtons are ignored.
        if (authMaintenanceInfo.customerButton.isNotBlank() && authMaintenanceInfo.customerLink.isNotBlank()) {
            popupBuilder.setSubButton(
                authMaintenanceInfo.customerButton,
            ) {
                // Clicking the support button switches the pending action to OPEN_URL with the
                // customer link, so the dismiss handler opens that link.
                actionV1 = OPEN_URL
                url = authMaintenanceInfo.customerLink
            }

            // The main button's callback records nothing, so closing through it runs the top-level
            // action from the data.
            popupBuilder.setMainButton(authMaintenanceInfo.button) { /* nothing */ }
        } else {

            // Extra buttons map by count: one entry gives a main button, two give sub and main,
            // three give first entry, sub and main. A first entry whose action is DONE always
            // becomes a close button instead.
            if (authMaintenanceInfo.exButtons != null && authMaintenanceInfo.exButtons?.isNotEmpty() == true) {
                authMaintenanceInfo.exButtons?.let { info ->
                    if (info.isNotEmpty()) {
                        // Example with three entries [DONE, OPEN_URL, EXIT]: close from entry 0,
                        // sub from entry 1, main from entry 2. With three entries and a non-DONE
                        // first action, entry 0 gets no button.
                        if (info[0].action == DONE) {
                            popupBuilder.setCloseButton(
                                info[0].button,
                            ) {
                                actionV1 = info[0].action ?: DONE
                                url = info[0].url
                            }
                        } else if (info.size == 2) {
                            popupBuilder.setSubButton(
                                info[0].button,
                            ) {
                                actionV1 = info[0].action ?: DONE
                                url = info[0].url
                            }
                        } else if (info.size == 1) {
                            popupBuilder.setMainButton(
                                info[0].button,
                            ) {
                                actionV1 = info[0].action ?: DONE
                                url = info[0].url
                            }
                        }
                    }

                    // Entry 1 is the sub button when a third entry will take the main slot;
                    // otherwise it is the main button.
                    if (info.size >= 2) {
                        if (info.size == 3) {
                            popupBuilder.setSubButton(
                                info[1].button,
                            ) {
                                actionV1 = info[1].action ?: DONE
                                url = info[1].url
                            }
                        } else {
                            popupBuilder.setMainButton(
                                info[1].button,
                            ) {
                                actionV1 = info[1].action ?: DONE
                                url = info[1].url
                            }
                        }
                    }

                    if (info.size == 3) {
                        popupBuilder.setMainButton(
                            info[2].button,
                        ) {
                            actionV1 = info[2].action ?: DONE
                            url = info[2].url
                        }
                    }
                }
            } else {
                // Without extra buttons the single button's role follows the top-level action:
                // close for DONE, main for anything else.
                if (authMaintenanceInfo.action == DONE) {
                    popupBuilder.setCloseButton(authMaintenanceInfo.button) { /* nothing */ }
                } else {
                    popupBuilder.setMainButton(authMaintenanceInfo.button) { /* nothing */ }
                }
            }
        }

        // On cancel the pending action becomes the highest-valued action among EXIT and every
        // extra button's action, with null actions counted as EXIT. The pending action is only
        // raised, never lowered, so a higher-valued pending action survives.
        popupBuilder.setCancelListener {
            LoggerImpl.d("maintenanceDialog", "=== onCancel ===")
            // 취소 시 EXIT 와 추가 버튼 action 중 value 가 가장 큰 action 을 적용
            var finalActionV1 = EXIT
            if (authMaintenanceInfo.exButtons != null) {
                for (button in authMaintenanceInfo.exButtons!!) {
                    if (finalActionV1.value < (button.action ?: EXIT).value) {
                        finalActionV1 = button.action ?: EXIT
                    }
                }
            }

            // For example, if the pending action's value is below EXIT's and no extra button ranks
            // higher, cancelling turns it into EXIT.
            if (actionV1.value < finalActionV1.value) {
                actionV1 = finalActionV1
            }
        }

        // The single exit point: whatever recorded the action, the work happens here after the
        // popup closes.
        popupBuilder.setDissmissListener {
            LoggerImpl.d("maintenanceDialog", "=== onDismiss ===")
            // A timer that reached REMAINING_TIME_OVER overrides any recorded button action with
            // TIMEOVER.
            if (popupBuilder.timer == AuthMaintenancePopupDialog.REMAINING_TIME_OVER) {
                actionV1 = TIMEOVER
            }
            executeButtonAction(activity, actionV1, url, listener)
        }
        maintenanceDialog = popupBuilder.create()
    }

    /**
     * Mirrors the V1 setup for V4 data; V4 actions are used without a null fallback.
     */
    private fun setMaintenanceDialogAuthV4(activity: Activity, authV4MaintenanceInfo: AuthV4MaintenanceInfo, listener: OnDismissListener) {
        actionV4 = authV4MaintenanceInfo.action
        url = authV4MaintenanceInfo.url

        val popupBuilder = AuthMaintenancePopupDialog.Builder(activity)

        // Prefixes the message with the maintenance period when both ends are non-blank. For
        // example, start S, end E and message M give "S - E", a blank line, then M. Otherwise only
        // the message is used.
        val builder = StringBuffer()
        if (authV4MaintenanceInfo.startDate.isNotBlank() &&
            authV4MaintenanceInfo.endDate.isNotBlank()
        ) {
            builder.append(authV4MaintenanceInfo.startDate)
                .append(" - ")
                .append(authV4MaintenanceInfo.endDate)
                .append("\n\n")
                .append(authV4MaintenanceInfo.message)
        } else {
            builder.append(authV4MaintenanceInfo.message)
        }

        popupBuilder.setTitle(authV4MaintenanceInfo.title)
        popupBuilder.setMessage(builder.toString())
        popupBuilder.timer = authV4MaintenanceInfo.remainingTime
        // As in V1, non-blank blacklist HTML replaces the composed message, period line included.
        if (dialogType == NativeDialogType.BLACKLIST) {
            popupBuilder.dialogType = dialogType
            val html = htmlMessage
            if (html != null && !html.isBlank()) {
                popupBuilder.setMessage(html)
            }
        }

        // Same support-button rule as V1, recording the V4 OPEN_URL action.
        if (authV4MaintenanceInfo.customerButton.isNotBlank() && authV4MaintenanceInfo.customerLink.isNotBlank()) {
            popupBuilder.setSubButton(
                authV4MaintenanceInfo.customerButton,
            ) {
                actionV4 = AuthV4MaintenanceActionType.OPEN_URL
                url = authV4MaintenanceInfo.customerLink
            }

            popupBuilder.setMainButton(authV4MaintenanceInfo.button) { /* nothing */ }
        } else {
            // Same count-based button layout as the V1 path.
            if (authV4MaintenanceInfo.exButtons != null && authV4MaintenanceInfo.exButtons?.isNotEmpty() == true) {
                authV4MaintenanceInfo.exButtons?.let { info ->
                    if (info.isNotEmpty()) {
                        if (info[0].action == AuthV4MaintenanceActionType.DONE) {
                            popupBuilder.setCloseButton(
                                info[0].button,
                            ) {
                                actionV4 = info[0].action
                                url = info[0].url
                            }
                        } else if (info.size == 2) {
                            popupBuilder.setSubButton(
                                info[0].button,
                            ) {
                                actionV4 = info[0].action
                                url = info[0].url
                            }
                        } else if (info.size == 1) {
                            popupBuilder.setMainButton(info[0].button) {
                                actionV4 = info[0].action
                                url = info[0].url
                            }
                        }
                    }

                    if (info.size >= 2) {
                        if (info.size == 3) {
                            popupBuilder.setSubButton(info[1].button) {
                                actionV4 = info[1].action
                                url = info[1].url
                            }
                        } else {
                            popupBuilder.setMainButton(info[1].button) {
                                actionV4 = info[1].action
                                url = info[1].url
                            }
                        }
                    }

                    if (info.size == 3) {
                        popupBuilder.setMainButton(info[2].button) {
                            actionV4 = info[2].action
                            url = info[2].url
                        }
                    }
                }
            } else {
                if (authV4MaintenanceInfo.action == AuthV4MaintenanceActionType.DONE) {
                    popupBuilder.setCloseButton(authV4MaintenanceInfo.button) { /* nothing */ }
                } else {
                    popupBuilder.setMainButton(authV4MaintenanceInfo.button) { /* nothing */ }
                }
            }
        }

        // Same raise-only cancel rule as V1, compared on V4 action values.
        popupBuilder.setCancelListener {
            LoggerImpl.d("maintenanceDialog", "=== onCancel ===")
            // 취소 시 EXIT 와 추가 버튼 action 중 value 가 가장 큰 action 을 적용
            var finalActionV4 = AuthV4MaintenanceActionType.EXIT
            if (authV4MaintenanceInfo.exButtons != null) {
                for (button in authV4MaintenanceInfo.exButtons!!) {
                    if (finalActionV4.value < button.action.value) {
                        finalActionV4 = button.action
                    }
                }
            }

            if (actionV4.value < finalActionV4.value) {
                actionV4 = finalActionV4
            }
        }

        popupBuilder.setDissmissListener {
            LoggerImpl.d("maintenanceDialog", "=== onDismiss ===")
            // Timeout detection is the same as in V1, recording the V4 TIMEOVER action.
            if (popupBuilder.timer == AuthMaintenancePopupDialog.REMAINING_TIME_OVER) {
                actionV4 = AuthV4MaintenanceActionType.TIMEOVER
            }
            // Resolves to the V4 overload, which maps to V1 before acting.
            executeButtonAction(activity, actionV4, url, listener)
        }

        maintenanceDialog = popupBuilder.create()
    }

    /**
     * The initialization guard makes this call a no-op if no popup was built.
     */
    fun dismiss() {
        if (this::maintenanceDialog.isInitialized) {
            maintenanceDialog.dismiss()
        }
    }

    fun show() {
        // Posting to the main looper lets callers on any thread show the popup; it appears later
        // on the UI thread, not during this call.
        android.os.Handler(Looper.getMainLooper()).post {
            maintenanceDialog.show()
        }
    }

    // V4 action 을 같은 이름의 V1 action 으로 바꾸어 처리
    private fun executeButtonAction(activity: Activity, actionType: AuthV4MaintenanceActionType, url: String?, listener: OnDismissListener?) {
        when (actionType) {
            AuthV4MaintenanceActionType.UNDEFINED -> executeButtonAction(activity, AuthMaintenanceActionType.UNDEFINED, url, listener)
            AuthV4MaintenanceActionType.TIMEOVER -> executeButtonAction(activity, TIMEOVER, url, listener)
            AuthV4MaintenanceActionType.OPEN_URL -> executeButtonAction(activity, OPEN_URL, url, listener)
            AuthV4MaintenanceActionType.EXIT -> executeButtonAction(activity, EXIT, url, listener)
            AuthV4MaintenanceActionType.DONE -> executeButtonAction(activity, DONE, url, listener)
            else -> {}
        }
    }

    /**
     * TIMEOVER, OPEN_URL and EXIT notify the listener only when exit events are enabled and a
     * listener exists. In that case both auth modules' memory is reset first. OPEN_URL and EXIT
     * otherwise finish the app; DONE calls the plain onDismiss.
     */
    private fun executeButtonAction(activity: Activity, actionType: AuthMaintenanceActionType, url: String?, listener: OnDismissListener?) {
        LoggerImpl.w(Auth.TAG, "[MaintenanceDialog] executeButtonAction - actionType : $actionType")
        when (actionType) {
            TIMEOVER -> {
                // Unlike OPEN_URL and EXIT, a timeout with exit events disabled or no listener
                // does nothing here; the app is not finished.
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, TIMEOVER)
                }
            }

            OPEN_URL -> {
                // A blank or null URL skips opening but still runs the notify-or-finish step
                // below.
                if (url != null && !url.isBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // NEW_TASK lets the intent start a browser task apart from the game's activity
                    // stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // A failure to start the viewer is only printed, so the exit handling below
                    // still runs.
                    activity.startActivityCatching(intent) {
                        it.printStackTrace()
                    }
                }
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, OPEN_URL)
                } else {
                    Android.finish()
                }
            }

            EXIT -> {
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, EXIT)
                } else {
                    Android.finish()
                }
            }

            DONE -> {
                // DONE goes to the base DialogInterface.OnDismissListener callback instead of
                // onDismissWithButtonAction.
                listener?.onDismiss(maintenanceDialog)
            }

            else -> {
                // Any other action, such as UNDEFINED, is handled like EXIT and reported to the
                // listener as EXIT.
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, EXIT)
                } else {
                    Android.finish()
                }
            }
        }
    }

    /**
     * Extends the platform dismiss listener: onDismiss receives DONE, and
     * onDismissWithButtonAction receives TIMEOVER, OPEN_URL or EXIT as the V1 action type.
     */
    interface OnDismissListener : android.content.DialogInterface.OnDismissListener {
        /**
         * @brief 점검 Dialog 가 종료되었을 경우 호출 된다.
         * @param dialog 점검 Dialog 의 DialogInterface 인터페이스
         * @param buttonAction 점검 Dialog Button 을 클릭했을때의 event type
         */
        fun onDismissWithButtonAction(dialog: android.content.DialogInterface, buttonAction: AuthMaintenanceActionType)
    }
}
