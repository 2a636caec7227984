/*
 * Registers the Facebook auth and social providers with their adapters once Hive signals that
 * initialization or setup has finished, hooking this in from onCreate.
 */
package com.galvivo

import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderFacebook
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.social.provider.SocialV4ProviderFacebook
import com.galvivo.standalone.HiveLifecycle

class FacebookInitProvider: HiveCoreInitProvider() {

  override fun onCreate(): Boolean {
    HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
      override fun onInitializeFinished() { getProviderFacebook() }
      override fun onSetupFinished() { getProviderFacebook() }
    })
    return false
  }

  /**
   * Runs on each of the two lifecycle callbacks, so the same providers may be registered more than
   * once.
   */
  fun getProviderFacebook () {
    AuthV4ProviderAdapter.setExtAuthV4Provider(
      AuthV4.ProviderType.FACEBOOK,
      AuthV4ProviderFacebook
    )
    SocialV4ProviderAdapter.setExternalSocialV4Provider(
      SocialV4.ProviderType.FACEBOOK,
      SocialV4ProviderFacebook
    )
  }
}
