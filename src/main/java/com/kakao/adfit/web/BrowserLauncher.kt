/*
 * Decides when an http link must leave the in-app web view for an outside browser, and opens it
 * there with an ACTION_VIEW intent. The entry points either parse a string or take a Uri. They
 * then ask needsExternalBrowser or shouldFallBack whether cleartext http is refused for the host,
 * and only then hand the Uri to a launcher. The object also keeps two values in default shared
 * preferences: a persistent SDK id, and the time of the last rewarded-browser launch, which limits
 * handleRewardedUrl to one launch per interval. The launch helpers catch any failure and return
 * false.
 */
package com.kakao.adfit.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.security.NetworkSecurityPolicy
import android.webkit.WebViewClient
import com.kakao.adfit.common.matrix.ErrorReporter
import java.util.Locale
import java.util.UUID

object BrowserLauncher {

    private const val KEY_SDK_ID = "adfit-sdkid"
    private const val KEY_LAST_RWB_TIME = "adfit-rwbdt"
    private const val REWARD_INTERVAL_MS = 86400000L

    fun openExternal(context: Context, url: String): Boolean {
        // A string that Uri.parse rejects with an exception yields false without any launch.
        val uri = parseUri(url) ?: return false
        return openUri(context, uri)
    }

    fun openInBrowser(context: Context, url: String): Boolean {
        val uri = parseUri(url) ?: return false
        return openInExternalBrowser(context, uri)
    }

    fun openUrlOnError(context: Context, errorCode: Int, description: String?, failingUrl: String): Boolean {
        val uri = parseUri(failingUrl) ?: return false
        return if (shouldFallBack(errorCode, description, uri)) {
            openInExternalBrowser(context, uri)
        } else false
    }

    /**
     * Only http links whose host refuses cleartext, on an app targeting API 26 or above, are
     * launched; every other link returns false.
     */
    fun openUri(context: Context, uri: Uri): Boolean {
        return if (needsExternalBrowser(context, uri)) {
            openInExternalBrowser(context, uri)
        } else false
    }

    fun openOnError(context: Context, errorCode: Int, description: String?, uri: Uri): Boolean {
        return if (shouldFallBack(errorCode, description, uri)) {
            openInExternalBrowser(context, uri)
        } else false
    }

    /**
     * Both conditions must hold. For example, an http link on an app targeting API 26 whose policy
     * forbids cleartext gives true, while the same link with targetSdk 25, or any https link,
     * gives false.
     */
    fun needsExternalBrowser(context: Context, uri: Uri): Boolean {
        // A Uri with no scheme gives null here, which never equals "http".
        val needsByScheme = uri.scheme?.lowercase(Locale.getDefault()) == "http"
        val supportsHttps = isMatchingUriForTargetSdk(context, uri)
        return needsByScheme && supportsHttps
    }

    /**
     * Used after a web view load error: an http link falls back when the error looks like a
     * cleartext block, or when the platform policy forbids cleartext for its host even if the
     * message does not match.
     */
    fun shouldFallBack(errorCode: Int, description: String?, uri: Uri): Boolean {
        val isScheme = uri.scheme?.lowercase(Locale.getDefault()) == "http"
        val needsFallback = isHttpCleartextLoadBlocked(errorCode, description)
            || !isCleartextTrafficPermitted(uri)
        return isScheme && needsFallback
    }

    private fun openInExternalBrowser(context: Context, uri: Uri): Boolean {
        val intent = Intent(Intent.ACTION_VIEW).setData(uri)
        return try {
            val resolveActivity: List<ResolveInfo>? = context.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY
            )
            // Resolving first means a device with no handler for the link gets false instead of a
            // failing startActivity.
            if (resolveActivity.isNullOrEmpty()) return false
            // NEW_TASK is required when the context is not an Activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            Logger.debug("Start External Browser")
            context.startActivity(intent)
            true
        } catch (t: Throwable) {
            false
        }
    }

    private fun isCleartextTrafficPermitted(uri: Uri): Boolean {
        // Below API 23 cleartext always counts as permitted, so on those devices neither
        // needsExternalBrowser nor the policy half of shouldFallBack fires.
        return when {
            // From API 24 the policy is asked per host; a Uri without a host counts as permitted.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                val policy = NetworkSecurityPolicy.getInstance()
                uri.host?.let { policy.isCleartextTrafficPermitted(it) } ?: true
            }
            // API 23 offers only the app-wide setting, so the host is ignored.
            Build.VERSION.SDK_INT == Build.VERSION_CODES.M -> {
                NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted()
            }
            else -> true
        }
    }

    private fun isMatchingUriForTargetSdk(context: Context, uri: Uri): Boolean {
        val targetSdk = context.applicationInfo.targetSdkVersion
        // True only for apps targeting API 26 or above whose policy refuses cleartext to this
        // host.
        return targetSdk >= Build.VERSION_CODES.O && !isCleartextTrafficPermitted(uri)
    }

    private fun isHttpCleartextLoadBlocked(code: Int, desc: String?): Boolean {
        // Only ERROR_UNKNOWN is considered, and a null description never matches.
        return code == WebViewClient.ERROR_UNKNOWN && desc?.isMatchingMsgForBlockedHttpLoad() == true
    }

    private fun String.isMatchingMsgForBlockedHttpLoad(): Boolean {
        // Matches the exact error name, or any text with "cleartext", one character, "not", one
        // character, "permitted" in any case, so "Cleartext not permitted" matches too.
        return this == "ERR_CLEARTEXT_NOT_PERMITTED" ||
            Regex("cleartext.not.permitted", RegexOption.IGNORE_CASE).containsMatchIn(this)
    }

    private fun parseUri(url: String): Uri? = try {
        Uri.parse(url)
    } catch (e: Exception) {
        null
    }

    /**
     * Launches at most once per REWARD_INTERVAL_MS (24 hours) and only for links carrying rwb=1.
     * Example: with a launch stored at T, a call at T + 3,600,000 gives 3,600,000 < 86,400,000 and
     * returns false without parsing the link. With no stored time, the default 0 lets the first
     * call through.
     */
    fun handleRewardedUrl(context: Context, landingUrl: String): Boolean = try {
        val now = System.currentTimeMillis()
        if ((now - getLastRewardedTime(context)) >= REWARD_INTERVAL_MS) {
            val uri = Uri.parse(landingUrl)
            if (uri.getQueryParameter("rwb") == "1") {
                // The time is saved before the launch, so a launch that then fails still starts a
                // new interval.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(KEY_LAST_RWB_TIME, now).apply()
                openInDefaultBrowser(context, uri)
            } else {
                false
            }
        } else {
            false
        }
    } catch (t: Throwable) {
        // Any failure, including from parsing or preferences, is reported and turned into false.
        ErrorReporter.report(t)
        false
    }

    fun getSdkId(context: Context): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val currentId = prefs.getString(KEY_SDK_ID, null)
        // Returns the stored id when present and not blank; otherwise it derives one and saves it,
        // so later calls return the same value.
        return currentId?.takeUnless { it.isBlank() }
            ?: run {
                val serialNumber = DeviceIdProvider.getDeviceId(context)
                val sdkIDUUID =
                    serialNumber?.let { UUID.nameUUIDFromBytes(it.toByteArray()) } ?: UUID.randomUUID()
                val sdkId = sdkIDUUID.toString()
                prefs.edit().putString(KEY_SDK_ID, sdkId).apply()
                sdkId
            }
    }

    /**
     * 0 when no rewarded launch has been recorded.
     */
    fun getLastRewardedTime(context: Context): Long =
        PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_LAST_RWB_TIME, 0L)

    // Returns true when the URL has no scheme, or a javascript, data or file scheme.
    fun isSafeUrl(landingUrl: String): Boolean {
        // Whitespace is stripped from the scheme first, so a scheme with embedded spaces still
        // meets the prefix checks; an unparsable URL gives a null scheme.
        val scheme = parseUri(landingUrl)?.scheme?.replace(WHITESPACE_REGEX, "")
        return scheme == null
            || scheme.isEmpty()
            || scheme.startsWith("javascript", ignoreCase = true)
            || scheme.startsWith("data", ignoreCase = true)
            || scheme.startsWith("file", ignoreCase = true)
    }

    private fun openInDefaultBrowser(context: Context, uri: Uri): Boolean {
        val browserIntent = Intent(Intent.ACTION_VIEW).setData(uri)
        return try {
            val browserInfoList = context.packageManager.queryIntentActivities(
                browserIntent, PackageManager.MATCH_DEFAULT_ONLY
            )
            val browserInfo =
                if (browserInfoList?.size == 1) browserInfoList.single() else return false
            val packageName = browserInfo.activityInfo.packageName
            // Pinning the package sends the intent straight to the app of that single resolved
            // activity.
            browserIntent.setPackage(packageName)
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            Logger.debug("Start Default Browser: $packageName")
            context.startActivity(browserIntent)
            true
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Used by isSafeUrl to remove every run of whitespace from a scheme.
     */
    private val WHITESPACE_REGEX = "\\s+".toRegex()
}
