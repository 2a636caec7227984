/*
 * Wraps the Xiaomi SDK calls that XiaomiStore needs: whether the SDK class can be loaded, the
 * login state, the account uid, and a buy request with a fresh order id. Its two SDK listener
 * callbacks have empty bodies.
 */
package com.galvivo.iapv4.xiaomi

import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import java.util.UUID

internal class XiaomiStoreHelper : OnPayProcessListener, OnLoginProcessListener {
    internal fun checkXiaomiSDKAvailable(): Boolean {
        return try {
            // Class.forName throws ClassNotFoundException when the SDK is absent, and that is
            // mapped to false.
            Class.forName("com.xiaomi.gamecenter.sdk.MiCommplatform")
            true
        } catch (e: Exception) {
            false
        }
    }

    internal fun checkMiLogin(): Boolean {
        return MiCommplatform.isIsLoggedIn()
    }

    internal fun createMiBuyInfo(productCode: String, count: Int): MiBuyInfo {
        val miBuyInfo = MiBuyInfo()
        miBuyInfo.productCode = productCode
        miBuyInfo.count = count
        // A random UUID gives each call its own order id.
        miBuyInfo.cpOrderId = UUID.randomUUID().toString()
        return miBuyInfo
    }

    override fun finishLoginProcess(i: Int, miAccountInfo: MiAccountInfo?) {

    }

    override fun finishPayProcess(i: Int) {

    }

    internal fun getXiaomiUid(): String? {
        // Null when the SDK holds no account info.
        return MiCommplatform.getInstance().miAccountInfo?.uid
    }

}
