/*
 * Builds localized permission-explanation data for a permission screen and hands it to a listener,
 * while guarding against overlapping requests. getPermissionViewData reads strings for a chosen
 * language through a context with its own configuration. requestPermissionViewData first consults
 * CheckPermission, then reads strings through CheckPermissionLayoutV2 with the recent activity.
 * Both paths pair each permission group with a title, a summary and a category from
 * CheckPermissionLayoutV2, plus a separate list of common entries. The object keeps two flags
 * shared by all callers: one marks a request in progress, and one records that a request was ever
 * made, which hasCalledRequestPermissionViewData can also derive from a stored property.
 */
package com.galvivo.permission

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.prilerex.hivecore.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property

import java.util.Locale

object PermissionImpl {
    private const val TAG = "Permission"
    /**
     * True from the start of requestPermissionViewData until just before its listener is called;
     * while it is set, further calls are answered with IN_PROGRESS instead of doing the work.
     */
    private var isInProgressRequestPermissionViewData = false
    /**
     * Set by every accepted requestPermissionViewData call and never cleared here;
     * hasCalledRequestPermissionViewData can also turn it on from the stored property.
     */
    private var hasCalledRequestPermissionViewData: Boolean = false

    /**
     * Returns the view data synchronously for the given language; on API levels below M it returns
     * an empty title and empty lists.
     */
    fun getPermissionViewData(language: Configuration.HIVELanguage): Permission.PermissionViewData {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activity = HiveActivity.getRecentActivity()
            // 언어별로 리소스 가져오기위한 코드
            val configuration = android.content.res.Configuration(activity.resources.configuration)
            // The two Chinese codes map to the script-specific locales, and any other value is
            // passed straight to Locale as a language, so "ko" becomes Locale("ko").
            when (language.value) {
                "zh-hans" -> {
                    configuration.setLocale(Locale.SIMPLIFIED_CHINESE)
                }
                "zh-hant" -> {
                    configuration.setLocale(Locale.TRADITIONAL_CHINESE)
                }
                else -> {
                    configuration.setLocale(Locale(language.value))
                }
            }
            // createConfigurationContext returns a separate context, so the activity's own locale
            // is left unchanged and only lookups through these resources use the chosen language.
            val localizedContext = activity.createConfigurationContext(configuration)
            val resources = localizedContext.resources
            // resource
            val permissionList = listOf(
                    "android.permission-group.PHONE",    // 전화
                    "android.permission-group.STORAGE",    // 저장공간
                    "android.permission-group.CONTACTS",    // 연락처
                    "android.permission-group.MICROPHONE",    // 마이크
                    "android.permission-group.LOCATION",    // 위치(GPS)
                    "android.permission-group.CAMERA",    // 카메라
                    "android.permission-group.SMS",    // SMS
                    "android.permission-group.CALENDAR",    // 캘린더
                    "android.permission-group.SENSORS",    // 신체활동
            )
            // A single pseudo-group whose strings are read through getCommonContentsStr rather
            // than getContentsStr.
            val commonList = listOf("Common")
            // tool begin
            val tools = CheckPermissionLayoutV2(activity)
            // title
            val title = tools.getTitleStr(resources)

            val list = mutableListOf<Permission.PermissionViewUnitData>()
            // Index 0 yields the title and 1 the summary, and a group is kept only when both are
            // non-empty; if only CAMERA and LOCATION have both strings, the list holds those two
            // in permissionList order.
            permissionList.forEach {
                val errorTitle = tools.getContentsStr(resources, it, 0)
                val errorSummary = tools.getContentsStr(resources, it, 1)
                val permissionViewCategory = tools.getPermissionViewCategory(it)
                if (errorTitle.isNotEmpty() && errorSummary.isNotEmpty()) {
                    list.add(Permission.PermissionViewUnitData(errorTitle, errorSummary, it, permissionViewCategory))
                }
            }
            val commonViewDataList = mutableListOf<Permission.PermissionViewUnitData>()
            // Common entries are gathered only when at least one group qualified; otherwise an
            // empty title and empty lists are returned even though a title was read. A common
            // entry needs only a non-empty summary, so its title may be empty.
            if (list.size > 0) {
                commonList.forEach {
                    val commonErrorTitle = tools.getCommonContentsStr(resources, it, 0)
                    val commonErrorSummary = tools.getCommonContentsStr(resources, it, 1)
                    val permissionViewCategory = tools.getPermissionViewCategory(it)
                    if (commonErrorSummary.isNotEmpty()) {
                        commonViewDataList.add(Permission.PermissionViewUnitData(commonErrorTitle, commonErrorSummary, it, permissionViewCategory))
                    }
                }

                Permission.PermissionViewData(title, list, commonViewDataList)
            } else {
                Permission.PermissionViewData("", mutableListOf(), mutableListOf())
            }
        } else {
            Permission.PermissionViewData("", mutableListOf(), mutableListOf())
        }

    }

    /**
     * The in-progress case answers on the main thread through a post. Every other case clears the
     * in-progress flag and then calls the listener directly on the caller's thread, so the
     * listener may start a new request.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener?) {
        // Caller name at stack depth 2, used only in the callback log of the rejection branch.
        val caller = LoggerImpl.getCallMethodName(2)
        if (isInProgressRequestPermissionViewData) {
            // Posted rather than called inline, so the rejection reaches the listener after this
            // call has returned.
            Handler(Looper.getMainLooper()).post {
                LoggerImpl.e(Permission.TAG, "requestPermissionViewData is already in progress!")
                val api = ResultAPI(ResultAPI.IN_PROGRESS, Code.AuthV4InProgress, "requestPermissionViewData is already in progress!")
                LoggerImpl.apiCallbackLog(Permission.TAG, caller, api.toString())
                listener?.onPermissionViewData(api, null)
            }
            return
        }

        // Both flags are set before any work, so a second call arriving before the listener fires
        // is rejected.
        isInProgressRequestPermissionViewData = true
        hasCalledRequestPermissionViewData = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The view is skipped when CheckPermission is already checked or no permission
            // currently needs a rationale; each skip answers SUCCESS with AuthV4SkipPermissionView
            // and null data.
            if (!CheckPermission.isChecked) {
                LoggerImpl.i(TAG, "requestPermissionViewData : ")
                val shouldShowRationalePermissions = CheckPermission.getShouldShowRationalePermissions()
                if (shouldShowRationalePermissions.size > 0) {
                    val activity = HiveActivity.getRecentActivity()
                    // tool begin
                    val tools = CheckPermissionLayoutV2(activity)
                    // Unlike getPermissionViewData, the list comes from CheckPermissionLayoutV2
                    // itself, strings are read without an explicit Resources, and every entry is
                    // added even when its strings are empty.
                    var list = tools.permissionList
                    if (!list.isEmpty()) {

                        val categoryList = mutableListOf<Permission.PermissionViewUnitData>()
                        list.forEach { permission ->
                            val errorTitle = tools.getContentsStr(permission, 0)
                            val errorSummary = tools.getContentsStr(permission, 1)
                            val permissionViewCategory = tools.getPermissionViewCategory(permission)
                            categoryList.add(Permission.PermissionViewUnitData(errorTitle, errorSummary, permission, permissionViewCategory))
                        }

                        // The same variable is reused for the common entries, which are built like
                        // the category entries but through getCommonContentsStr.
                        list = tools.commonList
                        val commonList = mutableListOf<Permission.PermissionViewUnitData>()
                        list.forEach { permission ->
                            val errorTitle = tools.getCommonContentsStr(permission, 0)
                            val errorSummary = tools.getCommonContentsStr(permission, 1)
                            val permissionViewCategory = tools.getPermissionViewCategory(permission)

                            commonList.add(Permission.PermissionViewUnitData(errorTitle, errorSummary, permission, permissionViewCategory))
                        }
                        val title = tools.getTitleStr()
                        val data = Permission.PermissionViewData(title, categoryList, commonList)
                        // Cleared before the callback, so a listener that requests again is not
                        // rejected.
                        isInProgressRequestPermissionViewData = false
                        listener?.onPermissionViewData(ResultAPI(ResultAPI.SUCCESS, Code.Success), data)
                    } else {
                        LoggerImpl.i(TAG, "requestPermissionViewData : ")
                        isInProgressRequestPermissionViewData = false
                        listener?.onPermissionViewData(ResultAPI(ResultAPI.SUCCESS, Code.AuthV4SkipPermissionView), null)
                    }
                } else {
                    LoggerImpl.i(TAG, "requestPermissionViewData : ")
                    isInProgressRequestPermissionViewData = false
                    listener?.onPermissionViewData(ResultAPI(ResultAPI.SUCCESS, Code.AuthV4SkipPermissionView), null)
                }
            } else {
                LoggerImpl.i(TAG, "requestPermissionViewData : ")
                isInProgressRequestPermissionViewData = false
                listener?.onPermissionViewData(ResultAPI(ResultAPI.SUCCESS, Code.AuthV4SkipPermissionView), null)
            }
        } else {
            LoggerImpl.i(TAG, "requestPermissionViewData : ")
            isInProgressRequestPermissionViewData = false
            listener?.onPermissionViewData(ResultAPI(ResultAPI.SUCCESS, Code.AuthV4SkipPermissionView), null)
        }
    }

    /**
     * Returns true once a request was accepted in this process, or when the
     * PERMISSION_VIEW_DATA_SHOWN property holds a non-empty value; a true result from the property
     * is also cached in the field.
     */
    fun hasCalledRequestPermissionViewData(): Boolean {
        if (!TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.PERMISSION_VIEW_DATA_SHOWN))) {
            hasCalledRequestPermissionViewData = true
        }
        return hasCalledRequestPermissionViewData
    }
}
