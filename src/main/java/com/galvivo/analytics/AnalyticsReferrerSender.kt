/*
 * Obtains the install referrer from the Play Install Referrer library and forwards a stored
 * referrer to an in-process tracking hook. playServiceReferrerStart checks that the library class
 * is present and that Play services are available. It then connects and reports either the
 * referrer string or null through the listener. sendToThirdParty reads the referrer from the
 * auth.referrer property, hands it to AnalyticsImpl inside an INSTALL_REFERRER intent, and records
 * in properties that this was done.
 */
package com.galvivo.analytics

import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property

internal object AnalyticsReferrerSender {

    fun getReferrer(): String? {
        return Property.INSTANCE.getValue("auth.referrer")
    }

    fun playServiceReferrerStart(context: Context, listener: (referrerUrl: String?) -> Unit) {

        // Probes for the library by name, so a missing dependency yields false instead of failing
        // at the first use of the class.
        val isExistInstallReferrerClient = try {
            Class.forName("com.android.installreferrer.api.InstallReferrerClient")
            true
        } catch (e: Exception) {
            LoggerImpl.w("playServiceReferrerStart Exception: $e")
            false
        }
        LoggerImpl.d("[AnalyticsReferrerSender] isExistInstallReferrerClient($isExistInstallReferrerClient)")
        val isGooglePlayServicesAvailable = Android.isGooglePlayServicesAvailable(context)
        LoggerImpl.d("[AnalyticsReferrerSender] isGooglePlayServicesAvailable($isGooglePlayServicesAvailable)")

        // On this branch the listener runs synchronously on the caller's thread; on the other
        // branch it runs from the client's callbacks.
        if (!isExistInstallReferrerClient || !isGooglePlayServicesAvailable) {
            LoggerImpl.w("[AnalyticsReferrerSender] google service not available")
            listener(null)
        } else {
            try {
                val installReferrerClient: InstallReferrerClient =
                    InstallReferrerClient.newBuilder(context).build()

                installReferrerClient.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        when (responseCode) {
                            // Reading the referrer can still fail after an OK setup; that failure
                            // is logged and reported as null.
                            InstallReferrerClient.InstallReferrerResponse.OK -> runCatching {
                                installReferrerClient.installReferrer.installReferrer
                            }.onSuccess {
                                LoggerImpl.d("[AnalyticsReferrerSender] InstallReferrerClient response OK \n  $it")
                                listener(it)
                            }.exceptionOrNull()?.run {
                                LoggerImpl.d(
                                    "[AnalyticsReferrerSender] InstallReferrerClient response OK. but failed getInstallReferrer\n" +
                                            "throwable: $message"
                                )
                                listener(null)
                            }
                            InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED,
                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED,
                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE,
                            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> {
                                LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient response FAILED ($responseCode)")
                                listener(null)
                            }
                            else -> {
                                // Codes outside the four named failures are also reported as null.
                                LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient response FAILED else ($responseCode)")
                                listener(null)
                            }
                        }

                        // Closes the connection after the response code has been handled, but only
                        // while the client reports that it is ready.
                        if (installReferrerClient.isReady) {
                            installReferrerClient.endConnection()
                        }
                    }

                    // A dropped service connection is reported to the listener as null.
                    override fun onInstallReferrerServiceDisconnected() {
                        LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrer Service Disconnected")
                        listener(null)
                    }
                })

            } catch (exception: Exception) {
                // If building the client or starting the connection throws, the result is reported
                // as null instead of propagating.
                LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient Exception: $exception")
                listener(null)
            }
        }
    }

    internal fun sendToThirdParty(context: Context) {
        LoggerImpl.i("[AnalyticsReferrerSender] send")
        // Runs only when the flag is exactly "false", so an unset flag or any other value skips
        // the send entirely.
        if (Property.INSTANCE.getValue("auth.is_sent_referrer_to_third_party") == "false") {
            LoggerImpl.i("[AnalyticsReferrerSender] Send Referrer to 3rd-party tracking module")
            val intent = Intent()
            with(intent) {
                action = "com.android.vending.INSTALL_REFERRER"
                // The extra holds the saved property value, which may be null.
                putExtra("referrer", getReferrer())
                with(AnalyticsImpl) {
                    // Delivered by a direct call into AnalyticsImpl, not broadcast to other apps.
                    onReferrerReceive(context, intent)
                }
            }
            // Set only after onReferrerReceive returns, so if it throws, the flag stays "false".
            // Once "true" is written, later calls skip the send.
            Property.INSTANCE.setValue("auth.is_sent_referrer_to_third_party", "true")
            Property.INSTANCE.writeProperties()
        }
    }

}
