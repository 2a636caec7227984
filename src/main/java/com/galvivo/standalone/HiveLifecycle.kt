/*
 * Tracks SDK lifecycle state for the process: which SDK path finished initializing, whether setup
 * completed, the config providers and the current account. Each event first updates that state and
 * then notifies the registered listeners, so listeners see the new values. Initialization and
 * setup stamp did and vidType onto the shared account. Sign-in replaces the account with a copy
 * and persists it through Property, and sign-out clears the identity fields and the persisted
 * entry.
 */
package com.galvivo.standalone

import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import org.json.JSONObject
import java.io.Serializable

object HiveLifecycle {
    /**
     * Every callback has an empty default, so a listener overrides only the events it needs.
     */
    interface HiveLifecycleListener {
        open fun onProcessUri(uri: String) {}
        open fun onInitializeFinished() {}
        open fun onReset() {}
        open fun onSetupFinished() {}
        open fun onSignIn(hiveAccount: HiveAccount) {}
        open fun onSignOut() {}
    }

    /**
     * Serializable so that Android.serialize can store it as the recent-account property; reset
     * clears all six fields, including did and vidType, which onSignOut keeps.
     */
    open class HiveAccount() : DataModel(), Serializable {
        open var vid: String? = null
        open var uid: String? = null
        open var did: String? = null
        open var vidType: String? = null // v0, v1, v4
        open var accessToken: String? = null
        open var uidSession: String? = null

        internal fun reset() {
            vid = null
            uid = null
            did = null
            vidType = null
            accessToken = null
            uidSession = null
        }

        companion object {
            private val serialVersionUID = 35228372852124L
        }
    }

    var isStandAlone = true
    var hiveConfigProviders: JSONObject? = null
    /**
     * Changing a field through this getter edits the stored object in place without going through
     * the setter, as onInitializeFinished and onSetupFinished do.
     */
    var account = HiveAccount().apply {
        vidType = "v0"
    }
        set(value) {
            // Store a copy, keeping the current vidType when the new account has none
            val vidType = field.vidType
            field = HiveAccount().apply {
                vid = value.vid
                uid = value.uid
                // The fresh copy starts with did null, so a null did in the new value leaves did
                // null rather than keeping the previous one.
                value.did?.let { did = it }
                // Example: a current vidType of "v4" and a value.vidType of null gives "v4"; a
                // value.vidType of "v1" gives "v1".
                this.vidType = if (value.vidType != null) {
                    value.vidType
                } else {
                    vidType
                }
                accessToken = value.accessToken
                uidSession = value.uidSession
            }
        }
    var isInitializeSdkV1 = false
    var isInitializeSdkV4 = false
    var isSetup = false

    private val hlcKey_recentHiveAccount = "hlc.recent_hive_account"

    val isSdkSetup: Boolean
        get() = isInitializeSdkV1 || isInitializeSdkV4 || isSetup

    /**
     * Returns null when nothing is stored, when the decoded object is not a HiveAccount, or when
     * reading or deserializing throws.
     */
    fun getRecentHiveAccount(): HiveAccount? =
        try {
            (Property.INSTANCE.getValue(hlcKey_recentHiveAccount)?.let { Android.deserialize(it) })
                .takeIf { it is HiveAccount } as? HiveAccount
        } catch (e: Throwable) {
            null
        }

    private val hiveLifecycleList = mutableListOf<HiveLifecycleListener>()

    fun onInitializeFinished(hiveConfigProviders: JSONObject?, did: String?, isSdkV1: Boolean = false) {
        if (isSdkV1) {
            isInitializeSdkV1 = true
        } else {
            isInitializeSdkV4 = true
        }
        this.hiveConfigProviders = hiveConfigProviders
        account.did = did
        // isStandAlone is cleared only in onSetupFinished, so this gives "v1" only if setup ran
        // before initialization.
        account.vidType = if (isStandAlone) "v0" else "v1"

        for (l in hiveLifecycleList) {
            l.onInitializeFinished()
        }
    }

    fun onProcessUri(uri: String) {
        for (l in hiveLifecycleList) {
            l.onProcessUri(uri)
        }
    }

    fun onReset() {
        account.reset()
        for (l in hiveLifecycleList) {
            l.onReset()
        }
    }

    fun onSetupFinished(hiveConfigProviders: JSONObject, cachedAccount: HiveAccount?, did: String?) {
        isStandAlone = false
        isSetup = true
        this.hiveConfigProviders = hiveConfigProviders
        account.did = did
        account.vidType = "v4"
        // The cached account is only persisted; it does not become the current account.
        cachedAccount?.let {
            Property.INSTANCE.setValue(hlcKey_recentHiveAccount, Android.serialize(it))
            Property.INSTANCE.writeProperties()
        }

        for (l in hiveLifecycleList) {
            l.onSetupFinished()
        }
    }

    fun onSignIn(hiveAccount: HiveAccount) {
        account = hiveAccount
        Property.INSTANCE.setValue(hlcKey_recentHiveAccount, Android.serialize(hiveAccount))
        Property.INSTANCE.writeProperties()

        // Iterates a snapshot, so a listener may register or unregister during its onSignIn
        // callback.
        for (l in hiveLifecycleList.toList()) {
            l.onSignIn(hiveAccount)
        }
    }

    fun onSignOut() {
        // did and vidType are kept here, unlike in onReset.
        account.vid = null
        account.uid = null
        account.accessToken = null
        account.uidSession = null
        Property.INSTANCE.removeValue(hlcKey_recentHiveAccount)
        Property.INSTANCE.writeProperties()

        for (l in hiveLifecycleList) {
            l.onSignOut()
        }
    }

    fun registerHiveLifecycleListeners(listener: HiveLifecycleListener) {
        hiveLifecycleList.add(listener)
    }

    fun unregisterActivityLifecycleListeners(listener: HiveLifecycleListener) {
        hiveLifecycleList.remove(listener)
    }
}
