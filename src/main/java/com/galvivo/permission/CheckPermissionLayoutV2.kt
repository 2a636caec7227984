/*
 * Builds a permission notice view that lists a localized title and description for each permission
 * group behind CheckPermission.shouldShowRationalePermissions, and reports back when the user
 * dismisses it. Construction collects group names into permissionList, through the package manager
 * below Android Q or a fixed permission-to-group table on Q and above, removes duplicates, and
 * adds one "Common" entry to commonList when any group was found. Only when a finish listener is
 * given does the constructor inflate the popup, make it the activity's content and build the rows.
 * The OK button, the back key and finish all end in the listener's onFinished call, and a
 * configuration change inflates the popup again and rebuilds the rows.
 */
package com.galvivo.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.galvivo.Permission
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.Configuration
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

/**
 * CheckPermissionLayout
 * ui처리를 담당하는 클래스
 */
class CheckPermissionLayoutV2 @JvmOverloads constructor(private val activity: Activity, private val finishedListener: OnFinishedListener? = null) : RelativeLayout(activity) {
    /**
     * Holds distinct group names after construction. Their order follows HashSet iteration, not
     * the order of shouldShowRationalePermissions.
     */
    var permissionList = ArrayList<String>(); private set
    /**
     * After construction this is either empty or holds the single entry "Common", added only when
     * permissionList is non-empty.
     */
    var commonList = ArrayList<String>(); private set
    /**
     * Rows built by the last resetUI call, kept so the next call can empty them first.
     */
    private var textViewArr = ArrayList<LinearLayout> ()
    /**
     * Stays null when no listener was given, so release and the first removeAllViews in
     * onConfigurationChanged do nothing then.
     */
    private var rootView: RelativeLayout? = null

    /**
     * Both lateinit views are assigned only in resetUI; reading either before that call throws.
     */
    private lateinit var permissionLayoutContentView: LinearLayout
    private lateinit var permissionLayoutButtonOK: TextView

    /**
     * Application context whose resources and package name resolve string ids in the
     * Resources-based getContentsStr and getTitleStr overloads.
     */
    private val mContext: Context

    init {
        mContext = activity.applicationContext

        rootView = if (finishedListener != null){
            // Because this layout is passed as the parent, the popup is attached to it and inflate
            // returns this same layout, which then becomes the activity's content.
            val view = inflate(activity, context.resources.getIdentifier("hive_permission_popup", "layout", context.packageName), this) as RelativeLayout
            activity.setContentView(view)
            view
        } else{
            null
        }

        // On Q and above, groups come from the fixed table in getOldPermissionGroup instead of a
        // package manager lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkPermissionGroupAndroidQ(activity)
        } else {
            checkPermissionGroup(activity)
        }

        // Must run after the group lists are filled, because resetUI builds one row per entry in
        // permissionList.
        if (finishedListener != null) {
            textViewArr = ArrayList()
            resetUI()
        }
    }

    /**
     * shouldShowRationalePermissions 이 있으면 PermissionGroup 을 구해서 개수 세기
     */
    @Suppress("DEPRECATION")
    private fun checkPermissionGroup(context: Context) {
        // This path clears and reuses the existing list, while the Q path replaces it with a new
        // one.
        permissionList.clear()

        try {
            for (p in CheckPermission.shouldShowRationalePermissions) {
                // Each permission has its own try, so one failing lookup, such as an unknown name
                // making getPermissionInfo throw, is logged and the loop moves on.
                try {
                    activity.packageManager.getPermissionInfo(p,0)?.apply {
                        this.group?.apply{
                            activity.packageManager.getPermissionGroupInfo(this, 0)?.apply {
                                this.name?.apply {
                                    // Only these nine group names are kept; a permission with no
                                    // group or another group adds nothing.
                                    when(this){
                                        "android.permission-group.PHONE",
                                        "android.permission-group.STORAGE",
                                        "android.permission-group.CONTACTS",
                                        "android.permission-group.MICROPHONE",
                                        "android.permission-group.LOCATION",
                                        "android.permission-group.CAMERA",
                                        "android.permission-group.CALENDAR",
                                        "android.permission-group.SMS",
                                        "android.permission-group.SENSORS" -> {
                                            // 그룹별로만 수집 이부분 제거하면 세부 permission 수집 가능
                                            permissionList.add(this)
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[CheckPermissionLayoutV2] $p Exception : $e")
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("[CheckPermissionLayoutV2] $e")
        }

        // 중복제거
        val removeDupList = HashSet(permissionList)
        // Removes duplicates through a HashSet: READ_SMS and SEND_SMS both give the SMS group,
        // which then appears once.
        permissionList.clear()
        permissionList.addAll(removeDupList)

        // Appends to commonList without clearing it first; the constructor calls this method once,
        // so one "Common" entry results.
        if(permissionList.size > 0) {
            // 1개 이상이면 Common Item 추가
            commonList.add("Common")
        }
    }

    /**
     * shouldShowRationalePermissions 이 있으면 PermissionGroup 을 구해서 개수 세기(Android 10 버전 대응)
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkPermissionGroupAndroidQ(context: Context) {
        permissionList = ArrayList()

        try {
            for (p in CheckPermission.shouldShowRationalePermissions) {
                val permission = getOldPermissionGroup(p)
                // A blank result means the permission is not in the table, so it is skipped.
                if(permission.isNotBlank()) {
                    permissionList.add(permission)
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("$e")
        }

        // 중복제거
        val removeDupList = HashSet(permissionList)
        permissionList.clear()
        permissionList.addAll(removeDupList)

        if(permissionList.size > 0) {
            // 1개 이상이면 Common Item 추가
            commonList = ArrayList()
            commonList.add("Common")
        }
    }

    /**
     * Android 9 이하에서 매칭하던 PermissionGroup 을 리턴해준다.
     */
    @Suppress("DEPRECATION")
    private fun getOldPermissionGroup(p: String): String {
        // Returns the group name for a permission, or "" if it is not listed. CONTACTS appears
        // here, but getContentsStr has no strings for it, so resetUI shows no row for that group.
        return when (p) {
            Manifest.permission.READ_SMS -> "android.permission-group.SMS"
            Manifest.permission.READ_CALENDAR -> "android.permission-group.CALENDAR"
            Manifest.permission.ACCESS_FINE_LOCATION -> "android.permission-group.LOCATION"
            "android.permission.ACCESS_UCE_OPTIONS_SERVICE" -> "android.permission-group.PHONE"
            Manifest.permission.ANSWER_PHONE_CALLS -> "android.permission-group.PHONE"
            Manifest.permission.RECEIVE_WAP_PUSH -> "android.permission-group.SMS"
            Manifest.permission.BODY_SENSORS -> "android.permission-group.SENSORS"
            Manifest.permission.READ_PHONE_NUMBERS -> "android.permission-group.PHONE"
            Manifest.permission.RECEIVE_MMS -> "android.permission-group.SMS"
            Manifest.permission.RECEIVE_SMS -> "android.permission-group.SMS"
            Manifest.permission.READ_EXTERNAL_STORAGE -> "android.permission-group.STORAGE"
            Manifest.permission.ACCESS_COARSE_LOCATION -> "android.permission-group.LOCATION"
            Manifest.permission.READ_PHONE_STATE -> "android.permission-group.PHONE"
            Manifest.permission.SEND_SMS -> "android.permission-group.SMS"
            Manifest.permission.CALL_PHONE -> "android.permission-group.PHONE"
            Manifest.permission.WRITE_CONTACTS -> "android.permission-group.CONTACTS"
            "android.permission.ACCESS_UCE_PRESENCE_SERVICE" -> "android.permission-group.PHONE"
            Manifest.permission.ACCEPT_HANDOVER -> "android.permission-group.PHONE"
            Manifest.permission.CAMERA -> "android.permission-group.CAMERA"
            Manifest.permission.WRITE_CALENDAR -> "android.permission-group.CALENDAR"
            Manifest.permission.USE_FINGERPRINT -> "android.permission-group.SENSORS"
            Manifest.permission.USE_SIP -> "android.permission-group.PHONE"
            "android.permission.READ_CELL_BROADCASTS" -> "android.permission-group.SMS"
            Manifest.permission.GET_ACCOUNTS -> "android.permission-group.CONTACTS"
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> "android.permission-group.STORAGE"
            Manifest.permission.USE_BIOMETRIC -> "android.permission-group.SENSORS"
            Manifest.permission.RECORD_AUDIO -> "android.permission-group.MICROPHONE"
            Manifest.permission.READ_CONTACTS -> "android.permission-group.CONTACTS"
            else -> ""
        }
    }

    /**
     * Empties rootView, which is this layout when a listener was given; with no listener it does
     * nothing.
     */
    fun release() {
        rootView?.removeAllViews()
    }

    private fun resetUI() {
        // Ids are looked up by name at run time; if the layout lacks one, findViewById returns
        // null and the !! throws.
        permissionLayoutContentView = findViewById<LinearLayout>(context.resources.getIdentifier("hive_permission_scroll_content_linear", "id", context.packageName))!!
        permissionLayoutButtonOK = findViewById<TextView>(context.resources.getIdentifier("hive_permission_dialog_main_button", "id", context.packageName))!!

        // Tapping OK goes through finish, so with no listener the tap has no effect.
        permissionLayoutButtonOK.setTouchEffect { finish() }

        // Remove All
        for (textView: LinearLayout in textViewArr) {
            textView.removeAllViews()
        }
        textViewArr.clear()

        // Rows are built only for groups that have both a non-blank title and a non-blank
        // description.
        val contentSize = permissionList.size
        if(contentSize > 0) {
            for (i in 0 until contentSize) {
                val contents = getContentsStr(permissionList[i], 0)
                val desc = getContentsStr(permissionList[i], 1)
                if(contents.isNotBlank() && desc.isNotBlank()) {
                    @SuppressLint("InflateParams") val child: LinearLayout = inflate(activity, context.resources.getIdentifier("hive_permission_content", "layout", context.packageName), null) as LinearLayout
                    val contentsTitleView: TextView = child.findViewById<TextView>(context.resources.getIdentifier("hive_permission_string_text_view", "id", context.packageName))!!
                    val contentTitle: String = getContentsStr(permissionList[i], 0)
                    val contentBody: String = getContentsStr(permissionList[i], 1)
                    // Title color follows the theme: dark text for the light theme, white for any
                    // other theme.
                    val permissionTitleTextColor = if (Configuration.hiveTheme == Configuration.HiveTheme.hiveLight) "#2d3137" else "#ffffff"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Renders the title bold in sans-serif and the theme color, then a line
                        // break and the description; the same markup is parsed in legacy mode on N
                        // and above.
                        contentsTitleView.text = Html.fromHtml("<font face='sans-serif' color='$permissionTitleTextColor'> <b> $contentTitle </b></font> " + "<br> $contentBody", Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        contentsTitleView.text = Html.fromHtml("<font face='sans-serif' color='$permissionTitleTextColor'> <b> $contentTitle </b></font> " + "<br> $contentBody")
                    }
                    // Tests the index in permissionList, not the rows actually added. With three
                    // groups where the last has no strings, the margin reset never runs.
                    if (i == contentSize - 1) {
                        (contentsTitleView.layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, 0)
                    }
                    textViewArr.add(child)
                    permissionLayoutContentView.addView(child)
                }
            }
        }

        // 항목이 있으면 메시지 visible
        if(contentSize > 0) {
            // Shows the message whenever permissionList has entries, even if every row was skipped
            // for blank strings.
            findViewById<TextView>(context.resources.getIdentifier("hive_permission_dialog_message", "id", context.packageName))!!.visibility = View.VISIBLE
        }

        // Registers a listener that removes itself on the first global layout pass and takes no
        // other action.
        permissionLayoutButtonOK.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permissionLayoutButtonOK.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    @Suppress("DEPRECATION")
                    permissionLayoutButtonOK.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }
        })
    }

    /**
     * Notifies the listener only; with none given, calling this has no effect.
     */
    fun finish() {
        finishedListener?.onFinished()
    }

    /**
     * Common 항목의 제목(0) 또는 설명(1) 문자열을 리턴한다.
     */
    fun getCommonContentsStr(commonName: String, index: Int): String {
        // Builds a two-item list and returns item 0 for the title or item 1 for the description;
        // any other index throws IndexOutOfBoundsException.
        val strList = ArrayList<String>()

        var itemStr = ""
        var remarkStr = ""
        // Names other than "Common", and strings that Resource.getString does not return, both
        // yield "".
        if(commonName == "Common") {
            Resource.getString("hive_permission_common_title")?.apply { itemStr = this }
            Resource.getString("hive_permission_common_desc")?.apply { remarkStr = this }
        }
        strList.add(itemStr)
        strList.add(remarkStr)

        return strList[index]
    }

    /**
     * 권한 그룹의 제목(0) 또는 설명(1) 문자열을 리턴한다.
     */
    fun getContentsStr(groupName: String, index: Int): String {
        // Covers eight groups; CONTACTS and any other name give "" for both items. For example
        // ("android.permission-group.CAMERA", 1) returns the camera description.
        val strList = ArrayList<String>()

        var itemStr = ""
        var remarkStr = ""
        when (groupName) {
            "android.permission-group.PHONE" -> {
                Resource.getString("hive_permission_phone_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_phone_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.STORAGE" -> {
                Resource.getString("hive_permission_storage_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_storage_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.MICROPHONE" -> {
                Resource.getString("hive_permission_microphone_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_microphone_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.LOCATION" -> {
                Resource.getString("hive_permission_location_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_location_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.CAMERA" -> {
                Resource.getString("hive_permission_camera_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_camera_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.CALENDAR" -> {
                Resource.getString("hive_permission_calendar_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_calendar_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.SENSORS" -> {
                Resource.getString("hive_permission_sensors_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_sensors_desc")?.apply { remarkStr = this }
            }
            "android.permission-group.SMS" -> {
                Resource.getString("hive_permission_sms_title")?.apply { itemStr = this }
                Resource.getString("hive_permission_sms_desc")?.apply { remarkStr = this }
            }
        }
        strList.add(itemStr)
        strList.add(remarkStr)

        return strList[index]
    }

    /**
     * CALENDAR, SMS, SENSORS, any unknown name and null all map to Other.
     */
    fun getPermissionViewCategory(permissionName: String?): Permission.PermissionCategory {
        return when (permissionName) {
            "android.permission-group.PHONE" ->          Permission.PermissionCategory.Phone
            "android.permission-group.STORAGE" ->        Permission.PermissionCategory.Storage
            "android.permission-group.CONTACTS" ->       Permission.PermissionCategory.Contacts
            "android.permission-group.MICROPHONE" ->     Permission.PermissionCategory.Microphone
            "android.permission-group.LOCATION" ->       Permission.PermissionCategory.Location
            "android.permission-group.CAMERA" ->         Permission.PermissionCategory.Camera
            "Common" ->                                  Permission.PermissionCategory.Common
            else ->                                      Permission.PermissionCategory.Other
        }
    }

    fun getTitleStr(): String {
        // Falls back to "" when the string is not found.
        return Resource.getString("hive_permission_ui_title") ?: ""
    }

    /**
     * Treats the back key the same as tapping OK.
     */
    fun onBackKeyDown() {
        finish()
    }

    /**
     * Rebuilds the popup for the new configuration: clears the old children, inflates again into
     * this layout, sets it as content and builds the rows again.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)

        rootView?.removeAllViews()

        val view = inflate(activity, context.resources.getIdentifier("hive_permission_popup", "layout", context.packageName), this) as RelativeLayout
        rootView = view
        activity.setContentView(view)

        // Runs even when no listener was given at construction, since only inflation here sets up
        // the views resetUI needs.
        resetUI()
    }

    /**
     * Implemented by callers to learn that the user dismissed the notice through the OK button or
     * the back key.
     */
    interface OnFinishedListener {
        fun onFinished()
    }

    /**
     * Resolves the ids through this view's context but reads the text from res. A missing name
     * gives id 0, and getString then throws Resources.NotFoundException instead of returning "".
     */
    fun getCommonContentsStr(res: Resources, commonName: String, index: Int): String {
        val strList = ArrayList<String>()

        var itemStr = ""
        var remarkStr = ""
        if(commonName == "Common") {
            res.getString(context.resources.getIdentifier("hive_permission_common_title","string", context.packageName)).apply { itemStr = this }
            res.getString(context.resources.getIdentifier("hive_permission_common_desc","string", context.packageName)).apply { remarkStr = this }
        }
        strList.add(itemStr)
        strList.add(remarkStr)

        return strList[index]
    }

    /**
     * Ids come from the application context while the text comes from res, so the given Resources
     * decide which localized value comes back. Index 0 is the title and 1 the description.
     */
    fun getContentsStr(res: Resources, groupName: String, index: Int): String {
        val strList = ArrayList<String>()

        var itemStr = ""
        var remarkStr = ""
        when (groupName) {
            "android.permission-group.PHONE" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_phone_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_phone_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.STORAGE" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_storage_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_storage_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.MICROPHONE" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_microphone_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_microphone_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.LOCATION" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_location_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_location_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.CAMERA" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_camera_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_camera_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.CALENDAR" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_calendar_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_calendar_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.SENSORS" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_sensors_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_sensors_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
            "android.permission-group.SMS" -> {
                res.getString(mContext.resources.getIdentifier("hive_permission_sms_title","string", mContext.packageName)).apply { itemStr = this }
                res.getString(mContext.resources.getIdentifier("hive_permission_sms_desc","string", mContext.packageName)).apply { remarkStr = this }
            }
        }
        strList.add(itemStr)
        strList.add(remarkStr)

        return strList[index]
    }

    fun getTitleStr(res: Resources): String {
        // Unlike the no-argument getTitleStr, this throws when the string is missing instead of
        // returning "".
        return res.getString(mContext.resources.getIdentifier("hive_permission_ui_title", "string", mContext.packageName))
    }
}
