/*
 * Wires Google services into Hive: onCreate registers FCM as the remote push extension and Google
 * Play as the market provider at once, and defers auth, social and game provider registration to
 * the initialization and setup lifecycle callbacks.
 */
package com.galvivo

import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.base.MarketProviderAdapter
import com.galvivo.game.provider.GameV4ProviderAdapter
import com.galvivo.game.provider.GameV4ProviderGoogle
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.push.fcm.FCM
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.social.provider.SocialV4ProviderGoogle
import com.galvivo.standalone.HiveLifecycle

class GoogleInitProvider: HiveCoreInitProvider() {

  override fun onCreate(): Boolean {
    HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
      override fun onInitializeFinished() { getProviderGoogle() }
      override fun onSetupFinished() { getProviderGoogle() }
    })
    // Configuration.context returns the recent activity if one is initialized, otherwise the
    // stored init context; its application context is handed to FCM.
    BaseRemotePush.setExtensionRemotePush(PushImpl.RemotePushType.FCM, FCM(Configuration.context.applicationContext, PushImpl.RemotePushType.FCM))
    MarketProviderAdapter.setMarketProvider(MarketProviderAdapter.ProviderType.GOOGLE_PLAY, MarketGooglePlay())
    return false
  }

  /**
   * Called from both lifecycle callbacks, so registration may repeat.
   */
  fun getProviderGoogle () {
    AuthV4ProviderAdapter.setExtAuthV4Provider(
      AuthV4.ProviderType.GOOGLE,
      AuthV4ProviderGoogle
    )
    SocialV4ProviderAdapter.setExternalSocialV4Provider(
      SocialV4.ProviderType.GOOGLE,
      SocialV4ProviderGoogle
    )
    GameV4ProviderAdapter.setExtGameProvider(
      GameV4.ProviderType.GOOGLE,
      GameV4ProviderGoogle
    )

  }
}
