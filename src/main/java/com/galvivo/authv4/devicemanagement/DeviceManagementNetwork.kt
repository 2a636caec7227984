/*
 * Builds and sends the device-management and SMS verification requests, using one Protocol request
 * type per server call. Each method creates a Protocol with a factory lambda for its request
 * class, sets headers and parameters inside apply, then calls request. The Authorization header,
 * player id and vid type are added only when the account holds an access token; otherwise the
 * request goes out without them. Most methods are callback based and pass the parsed response to a
 * listener, while deviceGet and deviceGetSeq return the response of the no-argument request()
 * directly. The object holds no state of its own and reads Configuration.appId, Platform.platform
 * and Android.deviceModel fresh on every call.
 */
package com.galvivo.authv4.devicemanagement

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.authv4.DeviceAdd
import com.prilerex.hiveprotocol.authv4.DeviceDelete
import com.prilerex.hiveprotocol.authv4.DeviceDeleteUser
import com.prilerex.hiveprotocol.authv4.DeviceGet
import com.prilerex.hiveprotocol.authv4.DeviceGetSeq
import com.prilerex.hiveprotocol.authv4.DeviceModify
import com.prilerex.hiveprotocol.authv4.DeviceModifyUser
import com.prilerex.hiveprotocol.authv4.DeviceSetUser
import com.prilerex.hiveprotocol.authv4.SmsSend
import com.prilerex.hiveprotocol.authv4.SmsVerify
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle

/**
 * Stateless singleton, so its methods can be called from anywhere without setup and in any order.
 */
object DeviceManagementNetwork {
    fun deviceAdd(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        deviceKey: String,
        deviceName: String,
        listener: (DeviceAdd.DeviceAddResponse) -> Unit
    ) {
        // The factory uses Class.newInstance, so the request class must have an accessible
        // no-argument constructor, and any exception that constructor throws passes straight up to
        // the caller.
        Protocol<DeviceAdd>({ DeviceAdd::class.java.newInstance() }).apply {
            // Only a non-null access token adds the identity fields; with a null token the app id
            // and device fields are still sent, but player id and vid type are not.
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_device_name, deviceName)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * The seq string is forwarded unchanged with no emptiness check, so the caller must pass a
     * value the server recognises.
     */
    fun deviceDelete(account: HiveLifecycle.HiveAccount, seq: String, listener: (DeviceDelete.DeviceDeleteResponse) -> Unit) {
        Protocol<DeviceDelete>({ DeviceDelete::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_seq, seq)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * Sends only the identity fields, the app id and the signature, with no device key or device
     * details.
     */
    fun deviceDeleteUser(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        listener: (DeviceDeleteUser.DeviceDeleteUserResponse) -> Unit
    ) {
        Protocol<DeviceDeleteUser>({ DeviceDeleteUser::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * Returns the response object from the no-argument request(), so the caller gets the result as
     * this call's value instead of through a listener.
     */
    fun deviceGet(account: HiveLifecycle.HiveAccount): DeviceGet.DeviceGetResponse {
        return Protocol<DeviceGet>({ DeviceGet::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }.request().response
    }

    /**
     * The device key is set inside the token block, so it is sent only when the account has an
     * access token; without a token only the app id goes out.
     */
    fun deviceGetSeq(account: HiveLifecycle.HiveAccount, deviceKey: String): DeviceGetSeq.DeviceGetSeqResponse {
        return Protocol<DeviceGetSeq>({ DeviceGetSeq::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
                // If this line moves out of the let block, the key would also be sent for accounts
                // without a token.
                setParam(HiveKeys.KEY_device_key, deviceKey)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }.request().response
    }

    fun deviceModify(
        account: HiveLifecycle.HiveAccount,
        seq: String,
        deviceName: String,
        listener: (DeviceModify.DeviceModifyResponse) -> Unit
    ) {
        // Here seq and the new device name also sit inside the token block, so with a null token
        // the request carries only the app id.
        Protocol<DeviceModify>({ DeviceModify::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
                setParam(HiveKeys.KEY_seq, seq)
                setParam(HiveKeys.KEY_device_name, deviceName)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * Phone code and phone number are optional; each one is dropped when it is null or blank,
     * while signature, device key and name are always set.
     */
    fun deviceModifyUser(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String,
        deviceKey: String?,
        deviceName: String?,
        listener: (DeviceModifyUser.DeviceModifyUserResponse) -> Unit
    ) {
        Protocol<DeviceModifyUser>({ DeviceModifyUser::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // takeIf with isNotBlank skips whitespace-only input, so a phone code of "  " sends no
            // phone_code parameter at all instead of an empty one.
            phoneCode?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_code, it) }
            phoneNumber?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_number, it) }
            setParam(HiveKeys.KEY_signature, signature)
            // Unlike the phone fields, deviceKey and deviceName are passed to setParam as given,
            // even when null, with no blank filtering.
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_device_name, deviceName)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * Builds the same parameter set as deviceModifyUser, field for field, and differs only in
     * sending a DeviceSetUser request with its own response type.
     */
    fun deviceSetUser(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String,
        deviceKey: String?,
        deviceName: String?,
        listener: (DeviceSetUser.DeviceSetUserResponse) -> Unit
    ) {
        Protocol<DeviceSetUser>({ DeviceSetUser::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            phoneCode?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_code, it) }
            phoneNumber?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_number, it) }
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_device_name, deviceName)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * Visible only inside this module; it uses the same phone filtering as the user calls but
     * sends no signature or device fields.
     */
    internal fun smsSend(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        useApi: String,
        listener: (SmsSend.SmsSendResponse) -> Unit
    ) {
        Protocol<SmsSend>({ SmsSend::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            phoneCode?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_code, it) }
            phoneNumber?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_number, it) }
            // The type is fixed to "DEVICE" for every SMS sent through this method, so callers
            // cannot choose it.
            setParam(HiveKeys.KEY_type, "DEVICE")
            // useApi is forwarded unchanged, and the caller's value selects what the server should
            // use this SMS for.
            setParam(HiveKeys.KEY_use_api, useApi)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }

    /**
     * Sends the signature together with the code the user entered, after any token-based identity
     * fields, to check a code sent earlier by smsSend.
     */
    internal fun smsVerify(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        code: String,
        listener: (SmsVerify.SmsVerifyResponse) -> Unit
    ) {
        Protocol<SmsVerify>({ SmsVerify::class.java.newInstance() }).apply {
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_code, code)
        }.request { protocolResponse -> listener(protocolResponse.response) }
    }
}
