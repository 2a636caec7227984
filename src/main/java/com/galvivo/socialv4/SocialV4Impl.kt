/*
 * Sends SocialV4 photo-share and community requests to provider adapters found by provider type.
 * The answer always comes back through the caller's listener. Facebook is the only type that can
 * share photos, and Hive is the only type that can show the community. Any other type gets
 * NOT_SUPPORTED with SocialInvalidParam. A null adapter from getInstance gets NOT_SUPPORTED with
 * SocialProviderNotInitialized. showShare opens a HiveUiActivity whose lifecycle callbacks create,
 * show and dismiss a promotion share dialog.
 */
package com.galvivo.socialv4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionUAShareDialog
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

internal object SocialV4Impl {
    val TAG: String = SocialV4Impl::class.java.simpleName

    fun sharePhoto(providerType: SocialV4.ProviderType, listener: SocialV4.SocialV4SharePhotoListener) {
        LoggerImpl.i(TAG, "Call sharePhoto(providerType: ${providerType.stringValue}")
        when (providerType) {
            SocialV4.ProviderType.FACEBOOK -> {
                // Through the elvis fallback, a missing Facebook adapter gives a different error
                // code than an unsupported provider type does.
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)?.sharePhoto(object : SocialV4ProviderAdapter.SharePhotoListener {
                    override fun onShare(result: ResultAPI) {
                        listener.onShare(result)
                    }
                }) ?: run {
                    LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                    listener.onShare(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialProviderNotInitialized))
                }
            }
            else -> {
                LoggerImpl.d(TAG, "sharePhoto() ProviderType(" + providerType + ") is not supported")
                listener.onShare(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }

    fun showCommunity(providerType: SocialV4.ProviderType, viewType: SocialV4.ViewType, listener: SocialV4.SocialV4ShowCommunityListener) {
        LoggerImpl.i(TAG, "Call showCommunity(providerType: ${providerType.stringValue}, viewType: ${viewType.name})")
        when (providerType) {
            SocialV4.ProviderType.HIVE -> {
                // viewType is passed to the Hive adapter unchanged, and its result goes straight
                // back to the caller's listener.
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.HIVE)?.showCommunity(viewType, object : SocialV4ProviderAdapter.ShowCommunityListener {
                    override fun onShowCommunity(result: ResultAPI) {
                        listener.onShowCommunity(result)
                    }
                }) ?: run {
                    LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                    listener.onShowCommunity(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialProviderNotInitialized))
                }
            }
            else -> {
                LoggerImpl.d(TAG, "showCommunity() ProviderType(" + providerType + ") is not supported")
                listener.onShowCommunity(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }

    /**
     * Takes no listener, so the share outcome is only logged from the dialog callback.
     */
    fun showShare(inviteMessage: String, inviteLink: String) {
        val intent = Intent()
        // 7: sensor portrait, 6: sensor landscape
        intent.putExtra(
            "hive_ui_activity_orientation",
            when (Util.isPortrait(HiveActivity.getRecentActivity())) {
                // The new activity uses the orientation family of the activity it covers, for
                // example a portrait recent activity gives 7.
                true -> 7
                false -> 6
            }
        )
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
            // Set only in onCreate, so onDestroy depends on onCreate having run first. Otherwise
            // reading the lateinit property throws UninitializedPropertyAccessException.
            lateinit var promotionUAShareDialog: PromotionUAShareDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                promotionUAShareDialog = PromotionUAShareDialog(
                    activity,
                    inviteMessage,
                    inviteLink,
                    false,
                    object : Promotion.PromotionShareListener {
                        override fun onPromotionShare(result: ResultAPI) {
                            LoggerImpl.i(TAG, "showShare ShareDialog's result : $result")
                        }
                    }
                )
                // The dialog is built with the hosting activity, so its window is tied to that
                // activity's lifetime.
                promotionUAShareDialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // The dialog is dismissed before super.onDestroy so it does not outlive its host
                // when isCalledFinish is false.
                if (!isCalledFinish) {
                    promotionUAShareDialog.dismiss()
                }
                super.onDestroy(activity)
            }
        })
    }
}
