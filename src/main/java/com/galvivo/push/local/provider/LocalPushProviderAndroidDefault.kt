/*
 * Default local push provider that hands every operation to LocalMessaging. The object-based
 * registration first converts the push to JSON, then reports the outcome through the optional
 * listener.
 */
package com.galvivo.push.local.provider

import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushImpl
import com.galvivo.push.local.LocalMessaging
import org.json.JSONObject

object LocalPushProviderAndroidDefault : LocalPushProviderAdapter(PushImpl.LocalPushType.ANDROID_DEFAULT) {

    /**
     * JSON registration takes no listener, so no result is reported back to the caller.
     */
    override fun registerLocalPush(jsonObj: JSONObject) {
        LocalMessaging.registerLocalpush(jsonObj)
    }

    override fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {
        // Only a non-null push is registered; the listener, if any, then gets a default ResultAPI
        // together with the same push object.
        if (localPush != null) {
            LocalMessaging.registerLocalpush(localPush.toJSON())
            listener?.onRegisterLocalPush(ResultAPI(), localPush)
            return
        }

        // Null push: nothing is registered, and the listener receives an invalid-parameter result
        // with a null push.
        LoggerImpl.i(Push.TAG, "No LocalPush Data(LocalPushProviderAndroidDefault registerLocalpush)")
        val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParamLocalPush, "No LocalPush Data")
        listener?.onRegisterLocalPush(result, null)
    }

    override fun unregisterLocalPush(pushID: Int) {
        LocalMessaging.unRegisterLocalpush(pushID)
    }

    override fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        LocalMessaging.unregisterLocalPushes(noticeIDs)
    }

    override fun unregisterAllLocalPush() {
        LocalMessaging.unRegisterAllLocalPush()
    }
}
