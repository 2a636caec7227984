/*
 * Runs as a provider at app startup. It stamps the SDK version and registers HiveSdkLifecycle for
 * activity and SDK lifecycle events. On devices older than Lollipop it updates the security
 * provider. It also fetches the install referrer in the background when none is stored yet.
 */
package com.galvivo.base

import android.os.Build
import android.util.Log

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.HiveSdkLifecycle
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.standalone.HiveLifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HiveInitProvider: HiveCoreInitProvider() {

    private val TAG = HiveInitProvider::class.java.simpleName

    override fun onCreate(): Boolean {
        super.onCreate()

        Configuration.sdkVersion = "4.16.0.5"
        HiveActivity.registerHiveActivityLifecycleListeners(HiveSdkLifecycle)
        HiveLifecycle.registerHiveLifecycleListeners(HiveSdkLifecycle)

        context?.let { context ->
            Log.i(TAG, "$TAG  initialization successful")
            // ProviderInstaller runs only below API 21, and its exceptions are swallowed so that
            // startup continues.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ProviderInstaller.installIfNeeded(context)
                } catch (e: Exception) {
                }
            }

            // A stored "auth.referrer" skips the fetch, so the referrer is requested only until
            // one has been saved.
            Property.INSTANCE.getValue("auth.referrer")?.also {
                Log.d(TAG, "Already have referrer.")
            } ?: run {
                Log.d(TAG, "No referrer yet. Call playServiceReferrerStart()")

                // The referrer request runs on the IO dispatcher, away from the main thread where
                // onCreate runs.
                CoroutineScope(Dispatchers.IO).launch {
                    AnalyticsReferrerSender.playServiceReferrerStart(context) { referrer ->
                        if (!referrer.isNullOrBlank()) {
                            Log.d(TAG, "Save referrer.")
                            Property.INSTANCE.setValue("auth.referrer", referrer)
                            // Both sent flags are reset to "false" with the new referrer, and
                            // writeProperties then persists all three values.
                            Property.INSTANCE.setValue("auth.is_sent_referrer", "false")
                            Property.INSTANCE.setValue("auth.is_sent_referrer_to_third_party", "false")
                            Property.INSTANCE.writeProperties()
                        }
                    }
                }
            }
        }

        return false
    }
}
