/*
 * Shows the device-management screen for one account and runs the flows started from it: changing
 * the phone number, cancelling the service, deleting a device and renaming a device. The
 * constructor sorts the supplied device list in place, rewrites each date for display and builds
 * infoUi; start() must then be called to show that screen and attach its listener. Each flow
 * chains network calls from DeviceManagementNetwork to further screens, and every exit path ends
 * in infoUi.onClose(). The flag needCheckDevice is set by the flows that change server state, and
 * the info screen's onClose handler passes it to the constructor's listener through callback().
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.C10_ChangeMobilePhoneNo1Ui
import com.galvivo.ui.devicemanagement.C1_DeviceManagementInfoUi
import com.galvivo.ui.devicemanagement.B3_VerificationCodeLimitErrorGuideUi
import com.galvivo.ui.devicemanagement.C7_ServiceCancellationGuideUi
import com.galvivo.ui.devicemanagement.C8_ServiceCancellationCompleteUi
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import com.galvivo.ui.devicemanagement.model.OnManagementInfoListener
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * C1. 디바이스 관리 정보(1) 화면
 * (해당 서비스 플로우 내에서 필요한 케이스를 조건 별로 체크하여 화면들이 노출됨)
 * */
internal class C1_DeviceManagementInfo(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    deviceInfoList: MutableList<DeviceInfo>,
    maxDeviceCount: Int,
    private var listener: ((isNeedServerSync: Boolean) -> Unit)?,
) {
    /**
     * Assigned once in init from the sorted, reformatted list; every nested flow below closes the
     * screen through this object's onClose().
     */
    val infoUi: C1_DeviceManagementInfoUi

    init {
        // 내보유 디바이스 > 최근 디바이스 순으로 리스팅
        val mySeq: String? = DeviceManagement.mySeq
        // Sorting uses the raw server strings, before they are reformatted below; in the
        // yyyy-MM-dd HH:mm:ss form, descending string order is the same as newest-first. Because
        // true ranks above false, the item whose seq equals mySeq comes first even when it is the
        // oldest, and the rest follow from newest to oldest.
        deviceInfoList.sortWith(compareByDescending<DeviceInfo> {
            // Primary key: whether this entry is the current device.
            it.seq == mySeq
        }.thenByDescending {
            // Secondary key: the date string the device was added, used only to break ties between
            // the remaining entries.
            it.addDate
        })

        // 목록 시간 형식 로컬라이징 처리
        // (서버의 시간이 ( yyyy-MM-dd HH:mm:ss ) 형식으로 내려오기 때문에
        //  해당 형식을 파싱하여 디바이스 Locale 에 맞는 시간 형식으로 변환함)
        val originFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Output format for the device's display locale; the parser above is fixed to Locale.US so
        // the server's numeric form parses the same on every device.
        val formatter = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext)
        // Each DeviceInfo is modified in place, so the caller's objects also end up holding the
        // display string instead of the server string.
        for (item in deviceInfoList) {
            // A string that fails to parse is caught here and left as received, so one bad date
            // does not stop the screen from being built.
            runCatching {
                val date = originFormat.parse(item.addDate)
                if (date != null) {
                    // Overwrites addDate. After this point the field no longer holds the server
                    // format and can't be sorted or parsed by the same pattern again.
                    item.addDate = formatter.format(date)
                }
            }
        }

        // The number is shown as "+", the code, a space, then the number. For example, code 1 and
        // number 555 give "+1 555".
        infoUi = C1_DeviceManagementInfoUi(
            parentActivity = activity,
            hiddenPhoneNumberText = "+$phoneCode $phoneNumber",
            deviceInfoList = deviceInfoList,
            seq = mySeq,
            maxDeviceCount = maxDeviceCount
        )
    }

    /** 서버 동기화가 필요한 경우 true 를 콜백 */
    var needCheckDevice: Boolean = false

    /**
     * Invokes the constructor's listener once and then drops it, so any later call does nothing
     * and the result is reported at most one time.
     */
    fun callback(isNeedServerSync: Boolean) {
        listener?.invoke(isNeedServerSync)
        listener = null
    }

    /**
     * Shows the error guide for a result code. Both onActive and onCancel report true, and only
     * onClose reports false. Callers close the info screen only on false, so the other two buttons
     * return the user to it.
     */
    fun error(errorCode: String, listener: (isActive: Boolean) -> Unit) {
        val ui = A6_ErrorGuideUi(activity, errorCode)
        ui.show(object : OnErrorGuideListener {
            override fun onActive(summit: Bundle?) {
                listener(true)
                ui.finish()
            }

            override fun onCancel() {
                listener(true)
                ui.finish()
            }

            override fun onClose() {
                listener(false)
                ui.finish()
            }

            override fun onContactCustomerSupport() {
                // Opens the customer-support page but leaves the error guide open and calls no
                // listener.
                activity.startActivityCatching(
                    Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).apply {
                        // Set because the page is opened through an ACTION_VIEW intent.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            }

        })
    }

    /** 디바이스 관리정보 */
    fun start() {
        // Each callback of this listener starts one flow; the info screen stays open until one of
        // them calls infoUi.onClose().
        infoUi.show(object : OnManagementInfoListener {
            /** 핸드폰 번호 변경 */
            override fun onActive(summit: Bundle?) {
                // Phone-number change: a confirmation screen masks the current number, and its
                // confirm button sends an SMS before the next step runs.
                val ui = C10_ChangeMobilePhoneNo1Ui(
                    parentActivity = activity,
                    hiddenPhoneNumberText = "+$phoneCode $phoneNumber"
                )
                ui.show(object : OnBaseButtonListener {
                    // Sends the SMS with null code and number, tagged with the
                    // "device/modify-user" use; the signature from a successful response is passed
                    // to the next step.
                    override fun onActive(summit: Bundle?) {
                        // sms 발송
                        DeviceManagementNetwork.smsSend(
                            account = account,
                            phoneCode = null,
                            phoneNumber = null,
                            useApi = "device/modify-user"
                        ) { response ->
                            when {
                                response.isSuccess -> {
                                    // C11 reports null, true or false. True marks the device list
                                    // for a server sync and closes the info screen. Null closes it
                                    // without marking. False does nothing, so the info screen
                                    // stays.
                                    C11_ChangeMobilePhoneNo2(
                                        activity = activity,
                                        account = account,
                                        phoneCode = phoneCode,
                                        phoneNumber = phoneNumber,
                                        signature = response.signature
                                    ) {
                                        when (it) {
                                            null -> {
                                                infoUi.onClose()
                                            }
                                            true -> {
                                                needCheckDevice = true
                                                infoUi.onClose()
                                            }
                                            else -> {
                                            }
                                        }
                                    }.start()
                                }
                                // This result code goes to the verification-code-limit guide
                                // instead of the general error guide.
                                response.resultCode == 3005 -> {
                                    val ui3 = B3_VerificationCodeLimitErrorGuideUi(
                                        activity
                                    )
                                    // Only the guide's close button also closes the info screen;
                                    // the other two buttons return to it.
                                    ui3.show(object : OnBaseButtonListener {
                                        override fun onActive(summit: Bundle?) {
                                            ui3.finish()
                                        }

                                        override fun onCancel() {
                                            ui3.finish()
                                        }

                                        override fun onClose() {
                                            infoUi.onClose()
                                            ui3.finish()
                                        }
                                    })
                                }
                                else -> {
                                    // Any other failure code: the info screen is closed only if
                                    // the user closes the error guide.
                                    error(response.resultCode.toString()) { isActive ->
                                        if (!isActive) {
                                            infoUi.onClose()
                                        }
                                    }
                                }
                            }
                            // Runs after whichever branch was taken above, so the confirmation
                            // screen is finished whatever the SMS result.
                            ui.finish()
                        }
                    }

                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        infoUi.onClose()
                        ui.finish()
                    }

                })
            }

            /** 서비스 해지 */
            override fun onCancel() {
                // Service cancellation: a guide screen whose confirm button starts the SMS,
                // identity-check and delete chain.
                val ui = C7_ServiceCancellationGuideUi(activity)
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle?) {
                        // Same SMS call as the phone change but tagged "device/delete-user"; the
                        // same tag is passed on to the identity check.
                        DeviceManagementNetwork.smsSend(
                            account = account,
                            phoneCode = null,
                            phoneNumber = null,
                            useApi = "device/delete-user"
                        ) { response ->
                            when {
                                // On success the SMS signature is handed to A4_VerifyIdentity. Its
                                // authCode, not that signature, is then sent as the signature for
                                // the actual deletion.
                                response.isSuccess -> {
                                    // 본인 인증 화면으로 이동
                                    A4_VerifyIdentity(
                                        activity = activity,
                                        account = account,
                                        phoneCode = phoneCode,
                                        phoneNumber = phoneNumber,
                                        useApi = "device/delete-user",
                                        signature = response.signature,
                                        isSubscriptionGuide = false
                                    ) { isActive, authCode ->
                                        if (isActive && authCode != null) {
                                            // Reached only when the check is confirmed and returns
                                            // a code; otherwise nothing further happens and the
                                            // info screen stays open.
                                            DeviceManagementNetwork.deviceDeleteUser(
                                                account = account,
                                                signature = authCode
                                            ) {
                                                when {
                                                    it.isSuccess -> {
                                                        val ui2 =
                                                            C8_ServiceCancellationCompleteUi(
                                                                activity
                                                            )
                                                        // All three buttons on the completion screen close
                                                        // the info screen. needCheckDevice is not changed,
                                                        // so callback reports whatever earlier flows set.
                                                        ui2.show(object : OnBaseButtonListener {
                                                            override fun onActive(summit: Bundle?) {
                                                                infoUi.onClose()
                                                                ui2.finish()
                                                            }

                                                            override fun onCancel() {
                                                                infoUi.onClose()
                                                                ui2.finish()
                                                            }

                                                            override fun onClose() {
                                                                infoUi.onClose()
                                                                ui2.finish()
                                                            }
                                                        })
                                                    }
                                                    else -> {
                                                        // Deletion failure uses the shared error guide, with
                                                        // the same rule of closing the info screen only on
                                                        // false.
                                                        error(it.resultCode.toString()) { isActive ->
                                                            if (!isActive) {
                                                                infoUi.onClose()
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }.start()
                                    // The cancellation guide is finished right after the identity
                                    // check starts, without waiting for its result.
                                    ui.finish()
                                }
                                response.resultCode == 3005 -> {
                                    val ui3 = B3_VerificationCodeLimitErrorGuideUi(
                                        activity
                                    )
                                    ui3.show(object : OnBaseButtonListener {
                                        override fun onActive(summit: Bundle?) {
                                            ui3.finish()
                                        }

                                        override fun onCancel() {
                                            ui3.finish()
                                        }

                                        override fun onClose() {
                                            infoUi.onClose()
                                            ui3.finish()
                                        }
                                    })
                                    // In this flow each branch finishes the guide on its own,
                                    // unlike the phone-change flow, which finishes once after the
                                    // branch.
                                    ui.finish()
                                }
                                else -> {
                                    error(response.resultCode.toString()) { isActive ->
                                        if (!isActive) {
                                            infoUi.onClose()
                                        }
                                    }
                                    ui.finish()
                                }
                            }
                        }
                    }

                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        infoUi.onClose()
                        ui.finish()
                    }
                })
            }

            /** 디바이스 삭제 */
            override fun onDelete(deviceInfo: DeviceInfo) {
                // Deletes one device by its seq. The result is passed to infoUi.setDelete: null on
                // success, or the result code as a string on failure.
                DeviceManagementNetwork.deviceDelete(
                    account = account,
                    seq = deviceInfo.seq,
                ) {
                    when {
                        it.isSuccess -> {
                            // A null error signals success to the UI.
                            infoUi.setDelete(deviceInfo, null)
                            // 창을 닫을 때 서버 동기화가 필요함을 콜백하기 위해 true 값으로 설정합니다.
                            needCheckDevice = true
                        }
                        else -> {
                            // On failure needCheckDevice stays unchanged, so a failed delete alone
                            // does not ask for a sync.
                            infoUi.setDelete(deviceInfo, it.resultCode.toString())
                        }
                    }
                }
            }

            /** 디바이스 변경 */
            override fun onEdit(deviceInfo: DeviceInfo) {
                // Sends the name currently held in deviceInfo for that seq; the outcome goes to
                // setChanged the same way as delete, null on success or the code string on
                // failure.
                DeviceManagementNetwork.deviceModify(
                    account = account,
                    seq = deviceInfo.seq,
                    deviceName = deviceInfo.deviceName,
                ) {
                    when {
                        it.isSuccess -> {
                            // A successful rename does not set needCheckDevice, so renaming alone
                            // does not ask for a server sync.
                            infoUi.setChanged(deviceInfo, null)
                        }
                        else -> {
                            infoUi.setChanged(deviceInfo, it.resultCode.toString())
                        }
                    }
                }
            }

            /** 디바이스 관리 창 닫기 */
            override fun onClose() {
                // Reports the flag before the screen is finished; because callback drops its
                // listener, a second close reports nothing.
                callback(needCheckDevice)
                infoUi.finish()
            }
        })
    }
}
