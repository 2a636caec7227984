/*
 * Exercises PlatformHelper's permission request and text sharing against a launcher activity that
 * Robolectric has started. Each test reads what the helper asked the system for from the
 * activity's shadow, then feeds back a result by hand. The content provider is set up before the
 * activity, so the activity's callbacks reach the SDK. The listeners see an answer only after the
 * test delivers the permission result or the chooser's activity result.
 */
package com.galvivo.platformhelper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.base.HiveInitProvider
import com.teldeza.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformHelperTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The manifest's provider registers the SDK's lifecycle part, which the launcher's callbacks reach.
        Robolectric.setupContentProvider(HiveInitProvider::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun requestedPermissionsComeBackSortedIntoGrantedAndDenied() {
        // Filled by the listener, which runs when the permission result is delivered below.
        var answer: Triple<ResultAPI, List<String>, List<String>>? = null
        PlatformHelper.requestUserPermissions(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            object : PlatformHelper.RequestUserPermissionsListener {
                override fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) {
                    answer = Triple(result, granted, denied)
                }
            })
        // The shadow keeps the last request the helper made, including the request code that must
        // be used to answer it; the permissions keep the order in which they were passed.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())

        // Applied to the application as well, so the app's own permission state matches the
        // GRANTED entry in the result array.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // Results are split by index: camera, paired with GRANTED, goes to the granted list and
        // microphone, paired with DENIED, to the denied list. The code is still Success although
        // one permission was refused.
        assertEquals(Triple(ResultAPI.Code.Success, listOf(Manifest.permission.CAMERA), listOf(Manifest.permission.RECORD_AUDIO)),
            answer!!.let { Triple(it.first.code, it.second, it.third) })
    }

    @Test
    fun shareOpensAChooserForTheTextAndReportsWhenItCloses() {
        val shared = mutableListOf<Boolean?>()
        PlatformHelper.share(PlatformShare().apply { shareType = PlatformShare.SHARE_TEXT; setSubject("Join me"); setText("code 42") },
            object : PlatformHelper.PlatformHelperListener {
                override fun onShare(isSuccess: Boolean?) { shared += isSuccess }
            })
        // Started for a result, so that closing the chooser can be answered through receiveResult
        // below.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // SHARE_TEXT becomes a plain-text send carrying the subject and text set on PlatformShare,
        // wrapped in the chooser's EXTRA_INTENT.
        assertEquals("text/plain", sent.type)
        assertEquals("code 42", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Join me", sent.getStringExtra(Intent.EXTRA_SUBJECT))

        // Delivering RESULT_OK for the chooser intent makes the listener report true exactly once.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(listOf<Boolean?>(true), shared)
    }
}
