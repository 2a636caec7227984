/*
 * Gets an FCM token for a merged set of sender IDs on a separate, named Firebase app, stores it
 * and starts token registration. initialize first runs the base setup, then asks PushNetwork for
 * the server's sender IDs. In that callback it merges them with the caller's IDs, removes
 * duplicates, sorts them and joins them with commas. A background thread then fetches the token,
 * saves the sender IDs and token, and calls registerToken. getFirebaseApp builds the Firebase app
 * from string resources on first use and caches it in firebaseApp for every later call.
 */
package com.galvivo.push.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushConfig
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys
import com.galvivo.push.PushNetwork
import com.galvivo.standalone.HiveLifecycle
import java.util.Arrays
import java.util.HashSet

class FCM(context: Context, remotePushType: PushImpl.RemotePushType) :
    BaseRemotePush(context, remotePushType) {

    /**
     * Null until the first getFirebaseApp call, then reused for every later token request on this
     * instance.
     */
    private var firebaseApp: FirebaseApp? = null

    init {
        isEnablePush = true
        baseRemotePushContext = context
        LoggerImpl.d(Push.TAG,"FCM enable.")
    }

    @Throws(IllegalStateException::class)
    private fun getFirebaseApp(): FirebaseApp? {
        if (firebaseApp == null) {
            val options = FirebaseOptions.Builder()
                .setApplicationId(firebaseSetting("google_app_id"))
                .setProjectId(firebaseSetting("project_id"))
                .setApiKey(firebaseSetting("google_api_key"))
                .build()
            // The name hivesdkfcm keeps this app apart from the default Firebase app;
            // initializeApp throws IllegalStateException if an app with that name already exists,
            // so the cached instance must be reused rather than built again.
            firebaseApp = FirebaseApp.initializeApp(baseRemotePushContext, options, "hivesdkfcm")
        }
        return firebaseApp
    }

    /**
     * The Firebase settings are string resources under Firebase's own names (google_app_id,
     * project_id, google_api_key), set by the app; a missing one reads as empty and build() refuses it.
     */
    private fun firebaseSetting(name: String): String {
        val id = baseRemotePushContext.resources.getIdentifier(name, "string", baseRemotePushContext.packageName)
        // getIdentifier returns 0 when no string resource has that name, so an absent setting
        // becomes an empty string.
        return if (id == 0) "" else baseRemotePushContext.getString(id)
    }

    /**
     * Joins the IDs with commas, so ["111","222"] gives "111,222"; an empty array throws
     * IllegalArgumentException.
     */
    private fun getFlatSenderIds(senderIds: Array<String>): String {
        if (senderIds.isEmpty()) throw IllegalArgumentException("No senderIds")
        val senderIdStr = StringBuilder(senderIds[0])
        for (i in 1 until senderIds.size) {
            senderIdStr.append(',').append(senderIds[i])
        }
        return senderIdStr.toString()
    }

    override fun initialize(userSenderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(userSenderIDs, cachedAccount)

        if (userSenderIDs.isNullOrEmpty()) {
            LoggerImpl.i(Push.TAG,"No extend senderIds. This is not error.")
        } else {
            LoggerImpl.i(Push.TAG,"userSenderIDs : $userSenderIDs")
        }

        // The rest of initialization runs inside this callback, and a failed response or an empty
        // server list returns before any token is requested.
        PushNetwork.senderId { senderIdEvent, senderIds ->
            if (!senderIdEvent.response.isFailure && !senderIds.isNullOrEmpty()) LoggerImpl.i(Push.TAG,
                "[FCM initialize] <PushNetwork.senderId> success"
            )
            else {
                LoggerImpl.w(Push.TAG,"[FCM initialize] <PushNetwork.senderId> failed - ${senderIdEvent.response.reason}")
                return@senderId
            }

            try {
                val registrationId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                val oldSenderIDs = PushConfig.loadSenderIDs(baseRemotePushContext)

                // Caller IDs come first, then server IDs: user ["A"] and server ["B","C"] make
                // copyOf return ["A",null,null], and the loop fills it to ["A","B","C"].
                val mergedSenderIDs =
                    if (userSenderIDs.isNullOrEmpty()) senderIds.toTypedArray()
                    else Arrays.copyOf(userSenderIDs, userSenderIDs.size + senderIds.size)
                        .apply {
                            for (i in senderIds.indices) {
                                this[userSenderIDs.size + i] = senderIds[i]
                            }
                        }

                val uniqueSenderIDs: Array<String>
                try {
                    // The HashSet drops duplicates but loses order, so ["A","B","A"] becomes a
                    // two-element array in no fixed order.
                    uniqueSenderIDs = HashSet(mergedSenderIDs.asList()).toTypedArray()
                    LoggerImpl.i(Push.TAG,"[FCM initialize] set unique SenderIDs : ${Arrays.toString(uniqueSenderIDs)}")
                } catch (e: Exception) {
                    LoggerImpl.w(Push.TAG,"Wrong SenderIDs : $e")
                    throw e
                }

                // Sorting fixes the order, so the same set of IDs always joins into the same
                // sender string whatever order it arrived in.
                Arrays.sort(uniqueSenderIDs)

                LoggerImpl.i(Push.TAG,"[FCM initialize] - RegistrationId : $registrationId")
                LoggerImpl.i(Push.TAG,"[FCM initialize] - old senderIDs : ${Arrays.toString(oldSenderIDs)}")
                LoggerImpl.i(Push.TAG,"[FCM initialize] - new senderIDs : ${Arrays.toString(uniqueSenderIDs)}")

                if (uniqueSenderIDs.isNotEmpty()) {
                    LoggerImpl.i(Push.TAG,"[FCM initialize] : regist")
                    val senderId = getFlatSenderIds(uniqueSenderIDs)

                    // getToken blocks on the network, so it runs on a new thread and the callback
                    // returns at once.
                    Thread(Runnable {
                        try {

                            val firebaseToken = FirebaseInstanceId.getInstance(getFirebaseApp()!!).getToken(senderId, "FCM") // get FCM token
                            LoggerImpl.i(Push.TAG,"[FCM initialize] - FirebaseInstanceId token : $firebaseToken")
                            // A blank token throws into the catch below, so neither the sender IDs
                            // nor the token are saved.
                            if (firebaseToken.isNullOrBlank()) throw Exception("FCM Token is empty.")

                            // Sender IDs and token are written only after a usable token exists,
                            // so a failed fetch leaves the earlier stored values in place.
                            PushConfig.saveSenderIDs(baseRemotePushContext, uniqueSenderIDs)

                            Property.INSTANCE.setValue(PushKeys.REGID_FCM, firebaseToken)
                            Property.INSTANCE.writeProperties()

                            // Registration starts only after the new token has been written to the
                            // properties.
                            registerToken(null, "initialize")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LoggerImpl.w(Push.TAG,"[FCM initialize] - failed to FirebaseInstanceId getToken. : $e")
                        }
                    }).start()

                } else {
                    registerToken(null, "initialize")
                }
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG,"[FCM initialize] - failed to FCM initialize : $e")
            }
        }
    }
}
