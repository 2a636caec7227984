/*
 * Gates sign-in reCAPTCHA behind two remote configuration values and hands the caller either a
 * token or an integer error code. The singleton keeps one cached client handle. execute asks
 * getHandle, which falls back to init when nothing is cached. init reads the enable flag and the
 * site key through callback-to-coroutine bridges, and stores the handle only when client
 * initialization succeeds. close releases the handle and clears the cache, and the init block ties
 * close to every activity destroy, so the next execute starts with a fresh init.
 */
package com.galvivo.authv4.recaptcha

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.recaptcha.RecaptchaAction
import com.google.android.gms.recaptcha.RecaptchaActionType
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

object Recaptcha {

    private var handle: RecaptchaHandle? = null

    init {
        // Registered once, on first access of the object; after that, any destroyed activity drops
        // the cached handle.
        HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
            override fun onDestroy(activity: Activity) {
                close()
            }
        })
    }

    /** Handle이 없으면(클라이언트 초기화 성공 놓친 경우) 초기화 후 Handle받아오기 */
    internal suspend fun getHandle(): RecaptchaHandle? {
        // A null cache triggers a full init, so a disabled or failed init is tried again on every
        // call.
        return handle ?: init()
    }

    /** 시작 전 Site Key 받아오기(야물) */
    private suspend fun getRecaptchaSiteKey(): String =
        suspendCancellableCoroutine { cont ->
            Configuration.getMetaData("recaptcha_site_key", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String?) {
                    Logger.d("[Recaptcha] recaptchaSiteKey: $data")
                    if (cont.isActive) {
                        // A null value becomes an empty string, which init treats as blank and so
                        // skips client setup.
                        cont.resume(data ?: "")
                    }
                }
            })
        }

    /** 시작 전 Recaptcha 사용 여부 받아오기(야물) */
    private suspend fun isRecaptchaEnable(): Boolean =
        suspendCancellableCoroutine { cont ->
            Configuration.getMetaData("is_recaptcha", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String?) {
                    Logger.d("[Recaptcha] isRecaptchaEnable: $data")
                    if (cont.isActive) {
                        // Only these exact spellings count; for example "1" gives true, while
                        // "Yes", "True" or null all fall through to false.
                        cont.resume(
                            when (data) {
                                "0", "FALSE", "false" -> false
                                "1", "TRUE", "true" -> true
                                else -> false
                            }
                        )
                    }
                }
            })
        }

    /** Recaptcha 실행 후 토큰(또는 오류 코드)을 listener로 전달 */
    fun execute(listener: (Int, String?) -> Unit) {
        // Returns at once; the listener is called later, either from a task callback or, for -3,
        // from this IO coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val handle = getHandle()

            // Codes the listener can receive: 0 with the token, -1 for an empty token, an
            // ApiException status code, -2 for other failures, and -3 when no handle could be
            // obtained.
            handle?.let {
                withContext(Dispatchers.Main) {
                    com.google.android.gms.recaptcha.Recaptcha.getClient(HiveActivity.getRecentActivity())
                        .execute(it, RecaptchaAction(RecaptchaActionType("SIGNIN")))
                        .addOnSuccessListener { data ->
                            val tokenResult = data.tokenResult
                            if (tokenResult.isNotEmpty()) {
                                LoggerImpl.d("[Recaptcha] execute success.")
                                listener(0, tokenResult.toString())
                            } else {
                                LoggerImpl.w("[Recaptcha] execute token is empty.")
                                listener(-1, null)
                            }
                        }
                        .addOnFailureListener { e ->
                            val error =
                                if (e is ApiException) {
                                    e.statusCode
                                } else {
                                    -2
                                }
                            LoggerImpl.w("[Recaptcha] execute failed: ${error}")
                            listener(error, null)
                        }
                }
            } ?: run {
                // Reached when the flag is off, the site key is blank, or client init failed.
                listener(-3, null)
            }
        }
    }

    /** Handle Close. */
    fun close() {
        handle?.let {
            com.google.android.gms.recaptcha.Recaptcha.getClient(HiveActivity.getRecentActivity())
                .close(it)
                .addOnSuccessListener {
                }
                .addOnFailureListener { e ->
                    if (e is ApiException) {
                        LoggerImpl.d("[Recaptcha] close failed: ${e.statusCode}")
                    } else {
                        LoggerImpl.w("[Recaptcha] close failed.")
                    }
                }
        }
        // Cleared at once, before the asynchronous close finishes, so a following getHandle starts
        // a new init.
        handle = null
    }

    /** Handle 초기화 */
    suspend fun init(): RecaptchaHandle? {
        // Both values are read one after the other, even when the flag turns out to be off.
        val isRecaptchaEnabled = isRecaptchaEnable()
        val recaptchaSiteKey = getRecaptchaSiteKey()

        // The caller stays suspended until a listener or the disabled branch resumes it with a
        // handle or null.
        return suspendCancellableCoroutine { cont ->
            if (isRecaptchaEnabled && recaptchaSiteKey.isNotBlank()) {
                CoroutineScope(Dispatchers.Main).launch {
                    com.google.android.gms.recaptcha.Recaptcha.getClient(HiveActivity.getRecentActivity())
                        .init(recaptchaSiteKey)
                        .addOnSuccessListener { value ->
                            LoggerImpl.d("[Recaptcha] init success.")
                            // Only a successful init fills the cache; the failure and disabled
                            // paths leave it null.
                            handle = value
                            if (cont.isActive) {
                                cont.resume(value) { }
                            }
                        }
                        .addOnFailureListener { e ->
                            val error =
                                if (e is ApiException) {
                                    e.statusCode
                                } else {
                                    -2
                                }
                            // The failure code is only logged; callers of init see just null,
                            // which execute reports as -3.
                            LoggerImpl.w("[Recaptcha] init failed: $error")
                            if (cont.isActive) {
                                cont.resume(null) { }
                            }
                        }
                }
            } else {
                if (cont.isActive) {
                    cont.resume(null) { }
                }
            }
        }
    }
}
