/*
 * Routes local push registration and cancellation through one swappable provider. The companion
 * functions forward each call to the currently selected instance, which starts as the Android
 * default object and can be replaced at runtime. The base methods do nothing, so a provider
 * overrides only the operations it supports.
 */
package com.galvivo.push.local.provider

import com.galvivo.Push
import com.galvivo.push.PushImpl
import org.json.JSONObject

abstract class LocalPushProviderAdapter(providerType: PushImpl.LocalPushType) {
    companion object {
        /**
         * Shared mutable selection: a provider set through setExternalLocalPushProvider receives
         * every companion call made after that point.
         */
        private var targetProvider : LocalPushProviderAdapter = LocalPushProviderAndroidDefault

        fun getInstance() : LocalPushProviderAdapter {
            return targetProvider
        }

        fun setExternalLocalPushProvider(provider: LocalPushProviderAdapter) {
            targetProvider = provider
        }

        fun registerLocalPush(jsonObj: JSONObject) {
            targetProvider.registerLocalPush(jsonObj)
        }

        fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {
            targetProvider.registerLocalPush(localPush, listener)
        }

        fun unregisterLocalPush(pushID: Int) {
            targetProvider.unregisterLocalPush(pushID)
        }

        fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
            targetProvider.unregisterLocalPushes(noticeIDs)
        }

        fun unregisterAllLocalPush() {
            targetProvider.unregisterAllLocalPush()
        }
    }

    /**
     * Default no-op: if a provider does not override an operation, the request is ignored with no
     * error and no callback.
     */
    open fun unregisterAllLocalPush() {}

    open fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {}

    open fun unregisterLocalPush(pushID: Int) {}

    open fun registerLocalPush(jsonObj: JSONObject) {}

    open fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {}
}
