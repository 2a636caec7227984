/*
 * One activity with two modes, chosen by the intent action. Both modes end with finish, and the
 * answered flag lets the resume listener fire at most once per screen. This holds whether the
 * answer comes from the OK button, the permission result or the back key. In agreement mode only
 * the OK button agrees; refusal happens only through back. Each answer is handed to a listener
 * held elsewhere (CheckPermission.getListener or AuthImpl.getInternalAfterAgreementListener), so
 * the activity holds no result of its own.
 */
package com.galvivo.auth

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.galvivo.Auth
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.CheckPermissionLayoutV2
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.ui.HiveWebView

/**
 * The v1 agreement and permission screen. Started with the action CHECK_PERMISSION it explains
 * the permissions to be asked, asks for them and then resumes the permission flow. Otherwise it
 * shows the agreement page (extras "url", "agreement_ex_url", "agreement_version"); agreeing
 * stores the agreed version, and either answer resumes the initialize flow.
 */
class UserAgreeDialog : Activity() {

    /**
     * Set by the first answer in either mode. Later answers, such as back pressed after OK or a
     * repeated permission callback, skip the listener.
     */
    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        if (intent?.action == CheckPermission.CHECK_PERMISSION_ACTION) {
            // The permission screen (it sets itself as the content): its OK button asks for the permissions.
            val permissions = CheckPermission.getShouldRequestPermissions()
            // This branch returns before setContentView(layout), so the white layout is never set
            // as the content in this mode.
            CheckPermissionLayoutV2(this, object : CheckPermissionLayoutV2.OnFinishedListener {
                override fun onFinished() = requestPermissions(permissions)
            })
            return
        } else {
            // "url" is used unless it is null or blank, then "agreement_ex_url". If both are
            // missing, an empty string is loaded.
            val url = intent?.getStringExtra("url").takeUnless { it.isNullOrBlank() }
                ?: intent?.getStringExtra("agreement_ex_url") ?: ""
            layout.addView(HiveWebView(this).apply {
                settings.javaScriptEnabled = true
                loadUrl(url)
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            layout.addView(Button(this).apply {
                text = getString(android.R.string.ok)
                setOnClickListener { onAgreement(true) }
            })
        }
        setContentView(layout)
    }

    private fun requestPermissions(permissions: List<String>) {
        PlatformHelperImpl.requestUserPermissions(permissions, object : PlatformHelper.RequestUserPermissionsListener {
            override fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) {
                LoggerImpl.d(Auth.TAG, "[UserAgreeDialog] permissions granted: $granted, denied: $denied")
                // The permission flow resumes whether permissions were granted or denied; the two
                // lists are only logged.
                if (!answered) {
                    answered = true
                    CheckPermission.getListener()?.onAuthCheckPermissionListener()
                }
                // finish runs on every callback, even when answered was already set.
                finish()
            }
        })
    }

    private fun onAgreement(agreed: Boolean) {
        if (answered) return
        answered = true
        if (agreed) {
            // A missing "agreement_version" extra stores "0".
            Property.INSTANCE.setValue(AuthKeys.AGREEMENT_VERSION, intent.getIntExtra("agreement_version", 0).toString())
            Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_AGREE)
            Property.INSTANCE.setValue(AuthKeys.AGREEMENT_AGREED_EVER, "true")
            // Properties are written only when agreeing. Refusing stores nothing but still
            // notifies the listener with false.
            Property.INSTANCE.writeProperties()
        }
        // This is the listener registered through setInternalAfterAgreementListener; if none is
        // set, no one is told, but the screen still closes.
        AuthImpl.getInternalAfterAgreementListener()?.onFinish(0, agreed)
        finish()
    }

    /**
     * Leaving the screen without an answer: the permission flow goes on, the agreement counts as
     * refused.
     */
    override fun onBackPressed() {
        // Back in permission mode passes the same answered check as the permission callback, so
        // the flow resumes only once.
        if (intent?.action == CheckPermission.CHECK_PERMISSION_ACTION) {
            if (!answered) {
                answered = true
                CheckPermission.getListener()?.onAuthCheckPermissionListener()
            }
            finish()
        } else {
            onAgreement(false)
        }
    }
}
