/*
 * Decides whether the runtime permissions the app declares need handling, and drives the request.
 * Each path started here ends by calling the stored OnAuthCheckPermissionListener. launchFlow
 * stores the listener and then takes one of three paths: it calls the listener at once (before API
 * 23, or when every tracked permission is granted), opens UserAgreeDialog to explain the
 * permissions, or goes straight to a system request through PlatformHelperImpl. The persisted
 * IS_CHECKED_PERMISSION flag, written by checked(), switches how the rationale list is computed.
 * Each call clears and refills the shared lists, so references already returned change under their
 * holders.
 */
package com.galvivo.permission

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import com.prilerex.hivecore.startActivityCatching
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.auth.UserAgreeDialog
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.platformhelper.PlatformHelperImpl

@TargetApi(23)
internal object CheckPermission {
    const val TAG = "CheckPermission"
    const val CHECK_PERMISSION_ACTION = "com.galvivo.auth.CHECK_PERMISSION"

    const val CHECK_PERMISSION_REQUEST_CODE = 29512
    const val SETTING_ACTION_REQUEST_CODE = 31112
    /**
     * Guards setEnableRequestStoragePermission so that the storage permission is added to
     * HIVE_PERMISSIONS at most once.
     */
    private var isEnableRequestStoragePermission = false

    internal var listener: OnAuthCheckPermissionListener? = null

    /**
     * Holds the permissions actually sent in the system request; it stays empty until
     * setEnableRequestStoragePermission adds a storage entry.
     */
    private val HIVE_PERMISSIONS = arrayListOf<String>()

    /**
     * Candidate permissions to track; only those that the app's manifest also requests are used,
     * through PERMISSIONS_THAT_NEED_CHECK.
     */
    private val HIVE_RATIONALE_PERMISSIONS: ArrayList<String> = arrayListOf(
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCEPT_HANDOVER,
            Manifest.permission.USE_SIP,
            "android.permission.ACCESS_UCE_OPTIONS_SERVICE",
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_PHONE_NUMBERS,
            "android.permission.ACCESS_UCE_PRESENCE_SERVICE",

            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,

            Manifest.permission.CAMERA,

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.RECORD_AUDIO,

            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            "android.permission.READ_CELL_BROADCASTS",

            Manifest.permission.BODY_SENSORS,
            Manifest.permission.USE_FINGERPRINT,
            Manifest.permission.USE_BIOMETRIC
    )

    // Rebuilt on each access from the manifest's requested permissions
    private val PERMISSIONS_THAT_NEED_CHECK: ArrayList<String> = arrayListOf()
        get() {
            // The same list instance is cleared and refilled, so a reference taken earlier is
            // overwritten. When requestedPermissions is null, the list stays empty.
            field.clear()
            val ctx = Configuration.context
            ctx.applicationContext.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.forEach {
                if (HIVE_RATIONALE_PERMISSIONS.contains(it)) {
                    field.add(it)
                }
            }
            return field
        }
    @JvmField internal val shouldShowRationalePermissions = arrayListOf<String>()
    private val shouldRequestPermissions = arrayListOf<String>()

    init {
        LoggerImpl.d(TAG, "[CheckPermission] create")
    }

    val isChecked: Boolean
        get() {
            // Recomputes the rationale list on every read, so the answer follows the current grant
            // state and the IS_CHECKED_PERMISSION flag.
            return getShouldShowRationalePermissions().isEmpty()
        }

    fun checked() {
        LoggerImpl.d(TAG, "[CheckPermission] checked")
        Property.INSTANCE.apply {
            // Once this is stored as "true", getShouldShowRationalePermissions stops listing
            // denied permissions and instead asks the activity which ones need a rationale.
            setValue(AuthKeys.IS_CHECKED_PERMISSION, "true")
            writeProperties()
        }
    }

    fun getShouldRequestPermissions(): ArrayList<String> {
        shouldRequestPermissions.clear()
        shouldRequestPermissions.apply {
            // Only HIVE_PERMISSIONS is checked here. For example, after
            // setEnableRequestStoragePermission on API 29+, this yields READ_EXTERNAL_STORAGE if
            // it is still denied, and otherwise nothing.
            addAll(getDeniedPermissions(HIVE_PERMISSIONS))
        }
        return shouldRequestPermissions
    }

    fun getShouldShowRationalePermissions(): ArrayList<String> {
        shouldShowRationalePermissions.clear()
        // The flag is compared as text, so any value other than "true", including no value at all,
        // selects the denied-permissions branch.
        if (TextUtils.equals("true", Property.INSTANCE.getValue(AuthKeys.IS_CHECKED_PERMISSION))) {
            PERMISSIONS_THAT_NEED_CHECK.forEach {
                try {
                    // After checked(), a permission is listed only if the system reports that a
                    // rationale should be shown for it.
                    val result = HiveActivity.getRecentActivity().shouldShowRequestPermissionRationale(it)
                    LoggerImpl.d(TAG, "[CheckPermission] isChecked: Show a rationale? $result ($it)")
                    if (result) {
                        shouldShowRationalePermissions.add(it)
                    }
                } catch (e: Exception) {
                    // A failure for one permission leaves it out of the list, and the loop moves
                    // on to the next one.
                    e.printStackTrace()
                }
            }
        } else {
            shouldShowRationalePermissions.apply {
                addAll(getDeniedPermissions(PERMISSIONS_THAT_NEED_CHECK))
            }
        }
        return shouldShowRationalePermissions
    }

    fun launchFlow(context: Context, listener: OnAuthCheckPermissionListener) {
        this.listener = listener
        // Before API 23 permissions are granted at install time, so the flow ends at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() Build.VERSION.SDK_INT < Build.VERSION_CODES.M")
            listener.onAuthCheckPermissionListener()
            return
        }
        // When no tracked permission is denied, nothing is asked and the listener is called
        // directly; an empty tracked list counts as all granted.
        if (isPermissionAlreadyGranted()) {
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() isPermissionAlreadyGranted")
            listener.onAuthCheckPermissionListener()
            return
        }
        if (getShouldShowRationalePermissions().isNotEmpty()) {
            // The explanation dialog is skipped when
            // PermissionImpl.hasCalledRequestPermissionViewData() is true or when
            // ConfigurationImpl.hivePermissionViewOn is false.
            val didCustomRationale = PermissionImpl.hasCalledRequestPermissionViewData() || !ConfigurationImpl.hivePermissionViewOn
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() shouldShowRationalePermissions.isNotEmpty() didCustomRationale: $didCustomRationale")

            if (didCustomRationale) {
                requestPermissionWithoutPermissionDescription(context)
            } else {
                // The dialog path returns without calling the listener here; the listener stays
                // stored and can be read through getListener.
                requestPermission(context)
            }
            return
        }
        if (getShouldShowRationalePermissions().isEmpty()) {
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() shouldShowRationalePermissions.isEmpty()")
            // Some tracked permission is denied but none is listed for a rationale, so the request
            // goes out without the explanation dialog.
            requestPermissionWithoutPermissionDescription(context)
            return
        }
    }

    fun setEnableRequestStoragePermission() {
        LoggerImpl.d(TAG, "[CheckPermission] setEnableRequestStoragePermission")
        // Repeated calls add nothing more. API 29 and up gets READ_EXTERNAL_STORAGE, and older
        // versions get WRITE_EXTERNAL_STORAGE.
        if (!isEnableRequestStoragePermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                HIVE_PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                HIVE_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            LoggerImpl.d(TAG, "[CheckPermission] storage and Permission List : $HIVE_PERMISSIONS")
        }
        isEnableRequestStoragePermission = true
    }

    private fun getDeniedPermissions(permissions: ArrayList<String>): Array<String> {
        LoggerImpl.d(TAG, "[CheckPermission] getDeniedPermissions")
        val ctx = Configuration.context
        val deniedPermissions = arrayListOf<String>()
        // Empty input returns an empty array without querying the context.
        if (permissions.isEmpty()) {
            LoggerImpl.d(TAG, "[CheckPermission] getDeniedPermissions() parameter is empty")
            return deniedPermissions.toTypedArray()
        }

        // The result keeps the order of the input list.
        permissions.forEach {
            if (ctx.checkSelfPermission(it) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(it)
            }
        }
        return deniedPermissions.toTypedArray()
    }

    private fun isPermissionAlreadyGranted(): Boolean {
        val ctx = Configuration.context
        // Returns false at the first denied permission and checks no further.
        PERMISSIONS_THAT_NEED_CHECK.forEach {
            if (ctx.checkSelfPermission(it) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun requestPermissionWithoutPermissionDescription(context: Context) {
        LoggerImpl.d(TAG, "[CheckPermission] requestPermissionWithoutPermissionDescription.")
        // Requests only the denied HIVE_PERMISSIONS entries, not the tracked list. It then calls
        // the stored listener whatever the result and whatever the granted and denied lists
        // contain.
        PlatformHelperImpl.requestUserPermissions(getShouldRequestPermissions().toList(), object : PlatformHelper.RequestUserPermissionsListener {
            override fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) {
                getListener()?.onAuthCheckPermissionListener()
            }
        })
    }

    fun requestPermission(context: Context) {
        LoggerImpl.d(TAG, "[CheckPermission] requestPermission.")
        // Posted to the main looper so the activity starts on the UI thread, whichever thread
        // launchFlow ran on.
        Handler(context.mainLooper).post {
            Intent(context, UserAgreeDialog::class.java).run {
                action = CHECK_PERMISSION_ACTION
                context.startActivityCatching(this)
            }
        }
    }

    fun setListener(listener: OnAuthCheckPermissionListener) {
        LoggerImpl.d(TAG, "[CheckPermission] setParam")
        this.listener = listener
    }

    fun getListener(): OnAuthCheckPermissionListener? {
        return listener
    }

    /**
     * The single callback fired when a path started by launchFlow finishes.
     */
    interface OnAuthCheckPermissionListener {
        fun onAuthCheckPermissionListener()
    }
}
