/*
 * Starts Android share choosers for text or images and requests runtime permissions, reporting
 * outcomes to listeners stored on this object. share builds an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent from a PlatformShare, keeps the listener in mPlatformHelperListener and launches a
 * chooser. The outcome reaches that listener only when onActivityResult is called with a matching
 * request code. requestUserPermissions checks its input, stores its listener and asks the recent
 * activity for permissions; onRequestPermissionsResult then splits them into granted and denied
 * lists. Each new call replaces the stored listener, so only the latest caller is notified.
 */
package com.galvivo.platformhelper

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.prilerex.hivecore.startActivityForResultCatching
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android

import java.util.ArrayList
import java.util.HashSet

object PlatformHelperImpl {

    /**
     * share launches only with REQUEST_CODE_SHARE, but onActivityResult accepts all three codes.
     */
    private const val REQUEST_CODE_SHARE_TEXT = 1623
    private const val REQUEST_CODE_SHARE_MEDIA = 1624
    private const val REQUEST_CODE_SHARE = 1625


    /**
     * Builds a multi-item send intent; when subject or text is unset, PlatformShare supplies empty
     * strings.
     */
    private fun shareMedia(platformShare: PlatformShare?): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        if (platformShare != null) {
            val subject = platformShare.getSubject()
            val text = platformShare.getText()
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        }

        val uris = ArrayList<Uri>()
        val strings = platformShare?.media
        if (strings != null) {
            // A path whose parsing throws NullPointerException is logged and skipped so the
            // remaining media still go out; a null result is skipped too.
            for (string in strings) {
                try {
                    val uri = urifromString(string)
                    if (uri != null) {
                        uris.add(uri)
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }
        LoggerImpl.d("uris to string() : $uris")

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        shareIntent.type = "image/*"

        return shareIntent
    }

    private fun shareText(platformShare: PlatformShare?): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        if (platformShare != null) {
            val subject = platformShare.getSubject()
            val text = platformShare.getText()
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        }

        shareIntent.type = "text/plain"

        return shareIntent
    }

    @Throws(NullPointerException::class)
    private fun urifromString(path: String): Uri? {
        return Uri.parse(path)
    }


    /**
     * Both RESULT_OK and RESULT_CANCELED report true and any other result code reports false;
     * unrelated request codes and a missing listener are ignored.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d(PlatformHelper.TAG, "onActivityResult :: requestCode :  $requestCode, resultCode : $resultCode")

        if (requestCode == REQUEST_CODE_SHARE
                || requestCode == REQUEST_CODE_SHARE_TEXT
                || requestCode == REQUEST_CODE_SHARE_MEDIA) {
            if (mPlatformHelperListener != null) {
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    mPlatformHelperListener?.onShare(true)
                } else {
                    mPlatformHelperListener?.onShare(false)
                }
            }
        }
    }

    /**
     * requestCode and grantResults are not consulted. Each permission is classified by its current
     * grant state through Android.isGrantedPermission, and the sets drop duplicates, so list order
     * need not follow the request.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        LoggerImpl.d(PlatformHelper.TAG, "requestUserPermissionResult")

        val sucret = HashSet<String>()
        val failret = HashSet<String>()
        permissions.forEach { permiision ->
            if (Android.isGrantedPermission(permiision)) {
                sucret.add(permiision)
            } else {
                failret.add(permiision)
            }
        }

        // Always answers SUCCESS, with denied permissions only in the second list; the listener
        // stays stored for later results.
        if (requestUserPermissionsListener != null) {
            requestUserPermissionsListener?.onRequestUserPermissions(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success),
                    ArrayList(sucret),
                    ArrayList(failret)
            )
        }
    }

    private var requestUserPermissionsListener: PlatformHelper.RequestUserPermissionsListener? = null

    @TargetApi(Build.VERSION_CODES.M)
    fun requestUserPermissions(requests: List<String>,
                               listListener: PlatformHelper.RequestUserPermissionsListener) {

        // Early failures answer at once with empty lists and leave any previously stored listener
        // in place.
        if (requests.isEmpty()) {
            listListener.onRequestUserPermissions(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PlatformHelperEmptyPermissions),
                    arrayListOf(), arrayListOf())
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listListener.onRequestUserPermissions(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.PlatformHelperOSVersionNotSupported),
                    arrayListOf(), arrayListOf())

            return
        }

        // Stored before requesting so onRequestPermissionsResult can reach it; if the request
        // throws, the exception is only logged and this listener gets no answer.
        requestUserPermissionsListener = listListener


        try {
            val activity = HiveActivity.getRecentActivity()
            activity.requestPermissions(requests.toTypedArray(), 29512)
        } catch (e: Exception) {
            LoggerImpl.w(PlatformHelper.TAG, e.toString())
        }
    }

    var mPlatformHelperListener: PlatformHelper.PlatformHelperListener? = null

    fun share(platformShare: PlatformShare?,
              listener: PlatformHelper.PlatformHelperListener) {

        // Stored before validation, so even a rejected share replaces the listener that
        // onActivityResult reports to.
        mPlatformHelperListener = listener

        if (platformShare == null) {
            listener.onShare(false)
            return
        }

        var intent: Intent? = null

        // Any shareType other than SHARE_TEXT or SHARE_MEDIA, including the default 0, fails at
        // once with onShare(false).
        when (platformShare.shareType) {
            PlatformShare.SHARE_TEXT -> {
                intent = shareText(platformShare)
            }
            PlatformShare.SHARE_MEDIA -> {
                intent = shareMedia(platformShare)
            }
            else -> {
                listener.onShare(false)
                return
            }
        }
        // If launching fails, onError reports false through the stored listener.
        HiveActivity.getRecentActivity().startActivityForResultCatching(
                Intent.createChooser(intent, "Share"),
                REQUEST_CODE_SHARE, onError = {
            mPlatformHelperListener?.onShare(false)
        })
    }
}
