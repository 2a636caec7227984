/*
 * Acts as the Google Play market provider. It looks up the advertising id and limit-ad-tracking
 * flag on a new thread, caches both in public fields and reports them through a callback. On
 * devices below API 21 it installs the Play security provider. It also checks whether Play
 * services are available, optionally showing Google's error dialog for the resolvable states. The
 * two getters only return the cached values, so they hold their defaults until the background
 * lookup has succeeded.
 */
package com.galvivo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.base.Android
import com.galvivo.base.MarketProviderAdapter

class MarketGooglePlay: MarketProviderAdapter(ProviderType.GOOGLE_PLAY) {

    /**
     * Written from the lookup thread and read by the getters: the id starts null and the flag
     * starts false.
     */
    var AdvertisingId: String? = null
    var IsLimitAdTracking: Boolean? = false

    override fun getAdvertisingClientInfo(context: Context, callback: (id: String?, optOut: Boolean) -> Unit) {
        try {
            // getAdvertisingIdInfo blocks and is not allowed on the main thread, hence the new
            // thread. The callback therefore runs on that thread, and it is not invoked at all if
            // the lookup throws; only a warning is logged.
            Thread(Runnable {
                try {
                    val ai: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    AdvertisingId = ai.id
                    IsLimitAdTracking = ai.isLimitAdTrackingEnabled
                    callback(ai.id, ai.isLimitAdTrackingEnabled)
                } catch (ex: Exception) {
                    com.prilerex.hivecore.Logger.w("MarketGooglePlay, getAdvertisingIdInfo exception : " + ex)
                }
            }).start()
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns the cached id, which stays null until a lookup has completed successfully.
     */
    fun getAdvertisingId(context: Context): String? {
        return AdvertisingId
    }

    fun getIsLimitAdTracking(context: Context): Boolean? {
        return IsLimitAdTracking
    }

    override fun installProvider(context: Context) {
        // Only runs below API 21, and any failure to install the provider is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // under Lollipop 21
            try {
                ProviderInstaller.installIfNeeded(context)
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Returns true only for SUCCESS, and every other code, as well as any thrown error, ends in
     * false. The dialog is attempted only for the five codes listed below, and only when showDlg
     * is set.
     */
    override fun isServicesAvailable(context: Context, showDlg: Boolean): Boolean {
        try {
            val google: GoogleApiAvailability = GoogleApiAvailability.getInstance()
            val availability: Int = google.isGooglePlayServicesAvailable(context)
            val errorString: String = google.getErrorString(availability)

            com.prilerex.hivecore.Logger.i(Android.TAG, "isGooglePlayServicesAvailable : " + errorString)

            if (availability == ConnectionResult.SUCCESS) {
                return true
            }
            if (availability == ConnectionResult.SERVICE_MISSING || availability == ConnectionResult.SERVICE_UPDATING || availability == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || availability == ConnectionResult.SERVICE_INVALID || availability == ConnectionResult.SERVICE_DISABLED) {
                if (showDlg) {
                    // The context is used when it is an Activity, and otherwise the most recent
                    // HiveActivity is used if one is initialized. With neither available, no
                    // dialog is shown.
                    var activity: Activity? = null
                    if (context is Activity) {
                        activity = context
                    } else {
                        if (HiveActivity.isActivityInitialized()) {
                            activity = HiveActivity.getRecentActivity()
                        }
                    }

                    if (activity != null) {
                        // getErrorDialog can return null, so the dialog is shown only when one was
                        // created.
                        val dlg: Dialog? = google.getErrorDialog(activity, availability, 11442)
                        if (dlg != null) {
                            dlg.show()
                        }
                    }
                }
            }
        } catch (ex: NoClassDefFoundError) {
        } catch (ex: Exception) {
        }
        return false
    }

}
