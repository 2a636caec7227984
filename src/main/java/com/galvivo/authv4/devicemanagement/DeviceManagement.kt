/*
 * Decides, after sign-in, whether this device may go on under a server-controlled
 * device-management feature, and reports the outcome through a callback. A device key is built
 * once from the build fingerprint and a random UUID stored in hivedevicemgt.dat. Both public entry
 * points run the private checkDevice, which reads remote metadata flags, checks the key, fetches
 * this device's seq and the registered device list together, and then branches on the server
 * result code into one of the serviceflow steps. Shared state is the lazy key, the mySeq field
 * rewritten on each check, and Property entries that record the vids already taken through the
 * subscription guide.
 */
package com.galvivo.authv4.devicemanagement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.PropertyManager
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hiveprotocol.authv4.DeviceGet
import com.galvivo.Logger as HiveLog
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.devicemanagement.serviceflow.A1_SubscriptionGuide
import com.galvivo.authv4.devicemanagement.serviceflow.B1_NotRegisteredDevice
import com.galvivo.authv4.devicemanagement.serviceflow.B2_DevicesExceeded
import com.galvivo.authv4.devicemanagement.serviceflow.C0_GuestErrorGuide
import com.galvivo.authv4.devicemanagement.serviceflow.C1_DeviceManagementInfo
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.resume

object DeviceManagement {

    /**
     * Computed on first access only, so removeKey does not change the value held in memory; the
     * new UUID only takes effect in a later process, when getDeviceKey runs again and finds the
     * stored entry blank.
     */
    val key: String by lazy { getDeviceKey() }

    /**
     * Rewritten on every private checkDevice run: set to the server seq for this key when
     * deviceGetSeq returns resultCode 0, and null otherwise. It is then compared with each
     * DeviceInfo.seq to tell whether this device is already registered.
     */
    internal var mySeq: String? = null

    /**
     * Builds a 32-byte buffer and hex-encodes it: bytes 0–15 come from sha256 of
     * Build.FINGERPRINT, and bytes 16–31 from sha256 of the stored UUID. If anything in the try
     * throws, it falls back to the hex sha256 of Configuration.analyticsId, and if that hash is
     * null it returns an empty string.
     */
    private fun getDeviceKey(): String {
        HiveLog.i("[DeviceManagement] getDeviceKey")
        var res: String? = null
        try {
            val devicePro = PropertyManager.getInstance("hivedevicemgt.dat")
            var deviceUUID = devicePro.get("key") ?: ""
            // A blank or missing UUID is generated and written once, so the UUID half of the key
            // stays the same across restarts until removeKey clears it.
            if (deviceUUID.isBlank()) {
                deviceUUID = UUID.randomUUID().toString()
                devicePro.set("key", deviceUUID)
                devicePro.write()
            }
            val bytes = ByteArray(32)
            val fp = Build.FINGERPRINT
            // The arguments are destinationOffset 0, startIndex 0 and endIndex 16, so the
            // fingerprint hash fills the front half of the buffer. verifyKey recomputes exactly
            // this prefix.
            Crypto.sha256(fp.toByteArray())?.copyInto(bytes, 0, 0, 16)
            // Here destinationOffset is 16 and the range is 16 until 32, so the second half of the
            // UUID hash lands in the second half of the buffer.
            Crypto.sha256(deviceUUID.toByteArray())?.copyInto(bytes, 16, 16, 32)
            res = with(StringUtil) { bytes.toHexString() }
        } catch (e: Throwable) {
            HiveLog.e("[DeviceManagement] getDeviceKey exception: ${e}")
        }
        HiveLog.d("[DeviceManagement] getDeviceKey: $res")
        // Reached only when the try block threw before res was set. analyticsId must be non-null
        // at this point, because the !! sits outside the try and would throw out of the lazy
        // initializer.
        if(res == null) {
            res = Crypto.sha256(Configuration.analyticsId!!.toByteArray())?.let { with(StringUtil) { it.toHexString() } }
            HiveLog.d("[DeviceManagement] getDeviceKey 2nd: $res")
            if(res == null) {
                res = ""
                HiveLog.w("[DeviceManagement] getDeviceKey 3rd: $res")
            }
        }
        return res
    }

    /**
     * Suspends until the metadata callback fires. The value of device_mgt_count is parsed as an
     * Int, and a missing or non-numeric value gives 1; for example, "3" gives 3 and "abc" gives 1.
     * The ResultAPI argument is ignored, and if the callback never fires the caller stays
     * suspended.
     */
    private suspend fun getMgtCount(): Int {
        return suspendCancellableCoroutine { ctn ->
            com.galvivo.Configuration.getMetaData("device_mgt_count", false, object :
                com.galvivo.Configuration.GetMetaDataListener {
                override fun onGetMetaData(
                    result: ResultAPI,
                    meta: String?
                ) {
                    HiveLog.d("[DeviceManagement] getMgtCount: $meta")
                    // Resuming a continuation that has already been cancelled is skipped rather
                    // than attempted.
                    if (ctn.isActive) {
                        ctn.resume(meta?.toIntOrNull() ?: 1)
                    }
                }
            })
        }
    }

    /**
     * Returns true, false, or null when the state is unknown. A true value is remembered in
     * DEVICE_MGT_FLAG as "1". A false value does not clear that stored "1", so a later null or
     * unrecognized metadata value still comes back as true.
     */
    private suspend fun getMgtFlag(): Boolean? {
        return suspendCancellableCoroutine { ctn ->
            com.galvivo.Configuration.getMetaData("device_mgt_flag", false, object :
                com.galvivo.Configuration.GetMetaDataListener {
                override fun onGetMetaData(
                    result: ResultAPI,
                    meta: String?
                ) {
                    val recent = Property.INSTANCE.getValue(AuthV4Keys.DEVICE_MGT_FLAG)
                    HiveLog.d("[DeviceManagement] getMgtFlag: $meta, recent: $recent")
                    val res = when(meta) {
                        "1" -> true.also {
                            Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_FLAG, "1")
                            Property.INSTANCE.writeProperties()
                        }
                        "0" -> false
                        "true" -> true.also {
                            Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_FLAG, "1")
                            Property.INSTANCE.writeProperties()
                        }
                        "TRUE" -> true.also {
                            Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_FLAG, "1")
                            Property.INSTANCE.writeProperties()
                        }
                        "false" -> false
                        "FALSE" -> false
                        else -> if (recent == "1") true else null
                    }
                    if (ctn.isActive) {
                        ctn.resume(res)
                    }
                }
            })
        }
    }

    /**
     * The stored value is a comma-terminated list of vids such as "101,205,". The result is true
     * when id occurs anywhere in that string, and it is false for a blank id or an empty store.
     */
    private fun isSubscriptionGuideDoneUser(id: String?): Boolean {
        if(id.isNullOrBlank()) return false
        val ids = Property.INSTANCE.getValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE)
        if(ids.isNullOrBlank()) return false
        return ids.contains(id)
    }

    /**
     * Appends "id," only when the id is not already found, so an empty store plus 101 becomes
     * "101,". The current app version is recorded alongside it, and both values are written before
     * returning.
     */
    private fun joinSubscriptionGuideDoneUser(id: String?) {
        if(id.isNullOrBlank()) return
        if(!isSubscriptionGuideDoneUser(id)) {
            val ids = Property.INSTANCE.getValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE).orEmpty() + "$id,"
            Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE, ids)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_APP_VERSION, Android.appVersion)
            Property.INSTANCE.writeProperties()
        }
    }

    /**
     * Deletes only the stored UUID. The in-memory key and this run's requests are unaffected, and
     * the next process builds a new key from a fresh UUID.
     */
    private fun removeKey() {
        HiveLog.e("[DeviceManagement] removeKey")
        val devicePro = PropertyManager.getInstance("hivedevicemgt.dat")
        devicePro.remove("key")
        devicePro.write()
    }

    /**
     * Accepts oldKey if it contains the hex of the first 16 bytes of the current fingerprint hash,
     * which holds for keys from the main path while the fingerprint is unchanged. Otherwise it
     * accepts oldKey only if it equals the analyticsId fallback hash. Any exception leaves the
     * result false, which leads checkDevice to call removeKey.
     */
    private fun verifyKey(oldKey: String): Boolean {
        var res = false
        try {
            val bytes = ByteArray(16)
            val fp = Build.FINGERPRINT
            Crypto.sha256(fp.toByteArray())?.copyInto(bytes, 0, 0, 16)
            val srcStr = with(StringUtil) { bytes.toHexString() } ?: " "
            HiveLog.d("[DeviceManagement] verifyKey srcStr: $srcStr")
            HiveLog.d("[DeviceManagement] verifyKey oldKey: $oldKey")
            if (oldKey.contains(srcStr)) {
                HiveLog.d("[DeviceManagement] verifyKey true")
                res = true
            } else {
                val aId = Crypto.sha256(Configuration.analyticsId!!.toByteArray())?.let { with(StringUtil) { it.toHexString() } }
                res = oldKey == aId
                HiveLog.d("[DeviceManagement] verifyKey $res")
            }
        } catch (e: Throwable) {
            HiveLog.e("[DeviceManagement] verifyKey exception: $e")
        }
        return res
    }

    /**
     * Runs the check with isShowApi set to false and passes only the ResultAPI on, dropping the
     * server response, device list and count.
     */
    fun checkDevice(
        activity: Activity,
        account: HiveLifecycle.HiveAccount?,
        disableSubscriptionGuide: Boolean,
        listener: (ResultAPI) -> Unit,
    ) {
        checkDevice(
            activity, account, false, disableSubscriptionGuide
        ) { res, _, _, _ ->
            listener(res)
        }
    }

    /**
     * Uses a localized string resource as the date pattern, formatted with Locale.US. If that
     * pattern is invalid, the SimpleDateFormat constructor throws and the fixed "MM-dd-yyyy"
     * pattern is used instead.
     */
    internal fun getHiveLocaleDateFormat(context: Context): DateFormat {
        val dateSample = context.getString(R.string.hive_device_management_153_2)
        val current = try {
            SimpleDateFormat(dateSample, Locale.US)
        } catch (e: Throwable) {
            null
        }
        return current ?: SimpleDateFormat("MM-dd-yyyy", Locale.US)
    }

    /**
     * Runs the check with isShowApi set to true. C1_DeviceManagementInfo starts only when the
     * check succeeded and supplied a response and a non-empty list, and its completion always
     * reports a plain ResultAPI(). Any other outcome, including success with a null list, is
     * passed to listener unchanged.
     */
    fun show(
        activity: Activity,
        account: HiveLifecycle.HiveAccount,
        disableSubscriptionGuide: Boolean,
        listener: (ResultAPI) -> Unit,
    ) {
        HiveLog.i("[DeviceManagement] show $account")
        checkDevice(activity, account, true, disableSubscriptionGuide) { res, deRes, deviceList, mgtCount ->
            if (res.isSuccess && deRes != null && deviceList != null && deviceList.isNotEmpty()) {
                HiveLog.d("[DeviceManagement] show c1 deviceManagementInfo flow")
                C1_DeviceManagementInfo(
                    activity,
                    account,
                    deRes.phoneCode,
                    deRes.phoneNumber,
                    deviceList,
                    mgtCount
                ) {
                    listener(ResultAPI())
                }.start()
            } else {
                listener(res)
            }
        }
    }

    /**
     * The listener receives the result, the server response, the parsed device list and a
     * management count. The count is 1 whenever the other three values are not supplied.
     */
    private fun checkDevice(
        activity: Activity,
        account: HiveLifecycle.HiveAccount?,
        isShowApi: Boolean,
        disableSubscriptionGuide: Boolean,
        listener: (ResultAPI, DeviceGet.DeviceGetResponse?, deviceList: MutableList<DeviceInfo>?, mgtCount: Int) -> Unit,
    ) {
        HiveLog.i("[DeviceManagement] CheckDevice $account")
        // A missing vid or token reports AuthV4NeedSignIn at once, on the calling thread, before
        // any coroutine starts.
        if(account?.vid == null || account.accessToken == null) {
            listener(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4NeedSignIn), null, null, 1)
            return
        }
        // Runs in a new CoroutineScope on Dispatchers.IO that is not tied to the activity's
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val flag = getMgtFlag()
            // false means the feature is off, and the device passes with success. null means the
            // flag could not be determined, and the check fails with AuthV4ServerResponseError.
            if (flag != true) {
                if (flag == false) {
                    withContext(Dispatchers.Main) {
                        listener(ResultAPI(), null, null, 1)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        listener(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4ServerResponseError
                            ), null, null, 1
                        )
                    }
                }
                return@launch
            }
            // When the current key no longer matches this device, the stored UUID is removed. This
            // run still sends the current key.
            if (!verifyKey(key)) {
                removeKey()
            }
            // Both requests run concurrently as children of this launch. The seq result is awaited
            // first so that mySeq is set before the device list is examined.
            val asyncSeq = async { DeviceManagementNetwork.deviceGetSeq(account, key) }
            val asyncDevice = async { DeviceManagementNetwork.deviceGet(account) }
            val deSeqRes = asyncSeq.await()
            mySeq = if(deSeqRes.resultCode == 0) deSeqRes.seq else null
            val deRes = asyncDevice.await()
            when (deRes.resultCode) {
                0 -> {
                    // A successful lookup also marks the vid as guided, so a later 3102 for this
                    // vid shows the guide only through show.
                    joinSubscriptionGuideDoneUser(account.vid)
                    // Entries that are not JSON objects, or whose DeviceInfo construction throws,
                    // are left out of the list.
                    val deviceList = ArrayList<DeviceInfo>().also { devicesList ->
                        deRes.device?.let { devices ->
                            for (i in 0 until devices.length()) {
                                (devices.optJSONObject(i))?.let {
                                    try {
                                        devicesList.add(DeviceInfo(it))
                                    } catch (e: Throwable) {
                                        // entries that fail to parse are skipped
                                    }
                                }
                            }
                        }
                    }
                    if (deviceList.any { it.seq == mySeq }) {
                        HiveLog.d("[DeviceManagement] CheckDevice existDeviceKey")
                        withContext(Dispatchers.Main) {
                            // getMgtCount issues a fresh metadata request each time it is called,
                            // here and in the branches below.
                            listener(ResultAPI(), deRes, deviceList, getMgtCount())
                        }
                    } else if (deviceList.size < getMgtCount()) {
                        HiveLog.d("[DeviceManagement] CheckDevice b1 not registered device flow")
                        B1_NotRegisteredDevice(
                            activity,
                            account,
                            deRes.phoneCode,
                            deRes.phoneNumber
                        ) { isOk: Boolean ->
                            Handler(Looper.getMainLooper()).post {
                                if (isOk) {
                                    listener(ResultAPI(), null, null, 1)
                                } else {
                                    listener(
                                        ResultAPI(
                                            ResultAPI.RESPONSE_FAIL,
                                            ResultAPI.Code.AuthV4NotRegisteredDevice
                                        ), null, null, 1
                                    )
                                }
                            }
                        }.start()
                    } else {
                        HiveLog.d("[DeviceManagement] CheckDevice b2 devices exceed guide flow")
                        B2_DevicesExceeded(
                            activity,
                            account,
                            deRes.phoneCode,
                            deRes.phoneNumber,
                            deviceList,
                            getMgtCount()
                        ) { needRefreshDeviceList: Boolean ->
                            if (needRefreshDeviceList) {
                                checkDevice(
                                    activity,
                                    account,
                                    isShowApi,
                                    disableSubscriptionGuide,
                                    listener
                                )
                            } else {
                                Handler(Looper.getMainLooper()).post {
                                    listener(
                                        ResultAPI(
                                            ResultAPI.RESPONSE_FAIL,
                                            ResultAPI.Code.AuthV4NotRegisteredDevice
                                        ), null, null, 1
                                    )
                                }
                            }
                        }.start()
                    }
                }
                // For result code 3102, every path reports success with no list; show, however,
                // may still receive a list through the A1 branch below.
                3102 -> {
                    // subscription need...
                    if(disableSubscriptionGuide) {
                        HiveLog.d("[DeviceManagement] CheckDevice under 13 age or guest user. skip subscription guide.")
                        // Only calls made through show open C0_GuestErrorGuide, and the listener
                        // runs after it completes. A plain check reports success straight away.
                        if(isShowApi) {
                            C0_GuestErrorGuide(activity) {
                                Handler(Looper.getMainLooper()).post {
                                    listener(ResultAPI(), null, null, 1)
                                }
                            }.start()
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                listener(ResultAPI(), null, null, 1)
                            }
                        }
                    } else if(isShowApi || !isSubscriptionGuideDoneUser(account.vid)) {
                        HiveLog.d("[DeviceManagement] CheckDevice a1 subscription guide flow")
                        joinSubscriptionGuideDoneUser(account.vid)
                        A1_SubscriptionGuide(activity, account) { isOk ->
                            if(isOk && isShowApi) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    val install = DeviceManagementNetwork.deviceGet(account)
                                    val deviceList = ArrayList<DeviceInfo>().also { devicesList ->
                                        install.device?.let { devices ->
                                            for (i in 0 until devices.length()) {
                                                (devices.optJSONObject(i))?.let {
                                                    try {
                                                        devicesList.add(DeviceInfo(it))
                                                    } catch (e: Throwable) {
                                                        // entries that fail to parse are skipped
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    withContext(Dispatchers.Main) {
                                        listener(ResultAPI(), install, deviceList, getMgtCount())
                                    }
                                }
                            } else {
                                Handler(Looper.getMainLooper()).post {
                                    listener(ResultAPI(), null, null, 1)
                                }
                            }
                        }.start()
                    } else {
                        HiveLog.d("[DeviceManagement] CheckDevice first subscription guide done user")
                        Handler(Looper.getMainLooper()).post {
                            listener(ResultAPI(), null, null, 1)
                        }
                    }
                }
                else -> {
                    // Any other result code opens the error guide with that code, called from the
                    // IO coroutine. Each of its exits except customer support closes the guide and
                    // reports AuthV4ServerResponseError.
                    HiveLog.d("[DeviceManagement] CheckDevice a6 error flow, login failed")
                    val a6 = A6_ErrorGuideUi(activity, deRes.resultCode.toString())
                    a6.show(object: OnErrorGuideListener {
                        override fun onActive(summit: Bundle?) {
                            a6.finish()
                            listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                        }

                        override fun onCancel() {
                            a6.finish()
                            listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                        }

                        override fun onClose() {
                            a6.finish()
                            listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                        }

                        // This path opens the support URL in a new task and leaves the guide open.
                        // The listener is not called here, so the report comes later from one of
                        // the other exits.
                        override fun onContactCustomerSupport() {
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    UrlManager.WithHive.customerAsk
                                )
                            ).also {
                                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivityCatching(it)
                            }
                        }
                    })
                }
            }
        }
    }

}
