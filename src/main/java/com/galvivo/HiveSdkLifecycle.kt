/*
 * Routes SDK account events and host activity lifecycle callbacks to the analytics, auth, IAP,
 * promotion, push and social modules from one singleton. Account events such as sign-in, sign-out,
 * reset and setup or initialize finished arrive through the HiveLifecycle listener interface,
 * while activity callbacks arrive through the OnActivityLifecycle overrides. The only shared state
 * is the crash-flush activity reference and a one-shot flag guarding a process-wide uncaught
 * exception handler, which onCreate installs and onResume and onDestroy keep current. Links
 * carried in intents go to PromotionImpl and are removed from the intent once consumed, so a later
 * resume does not process them again.
 */
package com.galvivo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.os.Process
import com.facebook.FacebookSdk
import com.prilerex.hivecore.HiveContext
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.MarketProviderAdapter
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.push.PushImpl
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import kotlin.system.exitProcess
import unnamed.IAPV2Impl

/**
 * The object keeps an Activity in a static field, hence the suppressed lint warning; onDestroy
 * clears it when that activity goes away.
 */
@SuppressLint("StaticFieldLeak")
internal object HiveSdkLifecycle : HiveLifecycle.HiveLifecycleListener,
  OnActivityLifecycle() {
  /**
   * Set by the first onCreate so that later activities do not stack another crash handler on top
   * of the one already installed.
   */
  private var crashHandlerInstalled = false
  /**
   * Volatile because the crash handler reads it on whichever thread crashed, while the lifecycle
   * callbacks write it.
   */
  @Volatile private var crashFlushActivity: Activity? = null
  override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
    PushImpl.onLogin()
    PromotionImpl.apply {
      setLoggedIn(true)
      requestNavigation()
    }
    // Prefers vid over uid, and a null or blank vid falls through to uid. For example, vid "" and
    // uid "123" gives "123"; if both are null or blank, no custom user id is set.
    val userId = hiveAccount.vid.takeIf { !it.isNullOrBlank() } ?: hiveAccount.uid.takeIf { !it.isNullOrBlank() }
    userId?.let { AnalyticsImpl.setCustomUserId(it) }

    AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.LOGIN)
    AnalyticsImpl.activateConCurrentUserLog()
  }

  override fun onSignOut() {
    PushImpl.onLogout()
    PromotionImpl.setLoggedIn(false)
    AnalyticsImpl.setCustomUserId(null)
    AnalyticsImpl.deactivateConcurrentUserLog()
  }

  override fun onReset() {
    AuthImpl.memoryReset()
    AuthV4Impl.memoryReset()
  }

  override fun onProcessUri(uri: String) {
    PromotionImpl.processURI(uri)
  }

  override fun onSetupFinished() {
    // Under the under-13 age gate, analytics gets the age-gate setting and the Facebook flags are
    // left untouched. Otherwise each Facebook flag is switched on only if it is currently off.
    if (ConfigurationImpl.getAgeGateU13()) {
      AnalyticsImpl.setAgeGateU13()
    } else {
      // Only touch the Facebook SDK settings when the SDK is on the classpath
      runCatching {
        Class.forName("com.facebook.FacebookSdk")
      }.onSuccess {
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) FacebookSdk.setAutoLogAppEventsEnabled(true)
        if (!FacebookSdk.getAdvertiserIDCollectionEnabled()) FacebookSdk.setAdvertiserIDCollectionEnabled(true)
      }
    }
    AnalyticsImpl.run {
      setTransferReadyState(true)
      initialize(
        did = HiveLifecycle.account.did,
        analyticsId = com.prilerex.hivecore.Configuration.analyticsId
      )
    }
    PromotionImpl.initialize()
    // Push starts here only when the age-gate check keyed on the device-token id answers false;
    // onInitializeFinished starts push with no such check.
    if (!ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
      PushImpl.initialize(null, HiveLifecycle.getRecentHiveAccount())
    }
  }

  /**
   * Repeats the analytics and promotion start-up of onSetupFinished but skips both age-gate
   * branches.
   */
  override fun onInitializeFinished() {
    AnalyticsImpl.run {
      setTransferReadyState(true)
      initialize(
        did = HiveLifecycle.account.did,
        analyticsId = com.prilerex.hivecore.Configuration.analyticsId
      )
    }
    PromotionImpl.initialize()
    PushImpl.initialize(null, HiveLifecycle.getRecentHiveAccount())
  }

  override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
    // Compares against the stored resource context rather than the activity, so HiveContext is
    // updated only when its orientation differs from the new one.
    val orientation = HiveContext.resourceContext.resources.configuration.orientation
    if (orientation != newConfig.orientation) {
      HiveContext.updateOrientation(newConfig.orientation)
    }
    PromotionImpl.onConfigurationChanged(activity, newConfig)
  }

  override fun onResume(activity: Activity) {
    // The most recently resumed activity is the one whose analytics are flushed if the process
    // crashes.
    crashFlushActivity = activity
    AnalyticsImpl.onResume(activity)
    IAPV2Impl.onResume(activity)
    // If no Google Play provider is returned, the safe call skips the lookup and the advertising
    // id is not updated. Otherwise the callback passes the id and limit flag to Android.
    MarketProviderAdapter.getInstance(MarketProviderAdapter.ProviderType.GOOGLE_PLAY)?.getAdvertisingClientInfo(
      activity
    ) { id, limited -> Android.updateAdvertisingId(id, limited) }
    AuthV4ProviderAdapter.onActivityResumed(activity)
    SocialV4ProviderAdapter.onActivityResumed(activity)
    PushImpl.onResume(activity)
    PromotionImpl.run {
      onResume(activity)
      RemoteLoggerV2.onResume(activity)

      // The data URI takes precedence over the "action" extra, and only one of them is handled per
      // resume. Each is cleared only when processURI returns true, so an unhandled link stays on
      // the intent and is tried again on the next resume.
      when {
        activity.intent?.dataString != null -> {
          LoggerImpl.d(
            "MainActivity",
            "onResume::intent.getDataString : ${activity.intent?.dataString}"
          )
          activity.intent?.dataString?.let {
            if (processURI(it)) {
              activity.intent?.data = null
            }
          }
        }
        activity.intent?.getStringExtra("action") != null -> {
          LoggerImpl.d(
            "MainActivity",
            "onResume::intent.getStringExtra(\"action\") :${activity.intent?.getStringExtra("action")}"
          )
          activity.intent?.getStringExtra("action")?.let {
            if (processURI(it)) {
              activity.intent?.removeExtra("action")
            }
          }
        }
        else -> LoggerImpl.d("MainActivity", "onResume::intent has no value")
      }
    }
  }

  override fun onPause(activity: Activity) {
    AnalyticsImpl.onPause(activity)
    IAPV2Impl.onPause(activity)
    PushImpl.onPause(activity)
  }

  override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    Util.setOnSystemUiVisibilityChangeListener(view = activity.window?.decorView)

    Configuration.context = activity

    PushImpl.onCreate(activity, savedInstanceState)

    AuthV4ProviderAdapter.onActivityCreated(
      activity,
      savedInstanceState
    )
    SocialV4ProviderAdapter.onActivityCreated(
      activity,
      savedInstanceState
    )

    // Flush analytics before a crash reaches the previous handler
    crashFlushActivity = activity
    // Later activity creations only refresh crashFlushActivity above and return here.
    if (crashHandlerInstalled) return
    crashHandlerInstalled = true
    // Captured before replacement so the new handler can chain to it.
    val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    // Installed once; the handler flushes analytics for the current activity before delegating.
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
      crashFlushActivity?.let { AnalyticsImpl.onPause(it) }
      // With no previous handler to delegate to, the stack trace is printed and the process is
      // killed and exited rather than left running after the crash.
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, throwable)
      } else {
        throwable.printStackTrace()
        Process.killProcess(Process.myPid())
        exitProcess(0)
      }
    }
  }

  override fun onStart(activity: Activity) {
    AuthImpl.onStart(activity)
    AuthV4Impl.onStart(activity)
    AuthV4ProviderAdapter.onActivityStarted()
    SocialV4ProviderAdapter.onActivityStarted()
    PushImpl.onStart(activity)
  }

  override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
    AuthV4ProviderAdapter.onActivitySaveInstanceState(outState)
    SocialV4ProviderAdapter.onActivitySaveInstanceState(outState)
  }

  /**
   * Every result goes to all six receivers whatever the request code; matching requestCode is left
   * to each receiver.
   */
  override fun onActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    AuthImpl.onActivityResult(activity, requestCode, resultCode, data)
    IAPV2Impl.onActivityResult(activity, requestCode, resultCode, data)
    PlatformHelperImpl.onActivityResult(activity, requestCode, resultCode, data)
    PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    AuthV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
    SocialV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(
    activity: Activity,
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
  ) {
    AuthImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    PlatformHelperImpl.onRequestPermissionsResult(
      activity,
      requestCode,
      permissions,
      grantResults
    )
  }

  /**
   * Mirrors the link handling in onResume, but on the newly delivered intent. The auth, social and
   * push modules receive the intent afterwards, so they see it with any consumed link already
   * removed.
   */
  override fun onNewIntent(activity: Activity, intent: Intent?) {
    RemoteLoggerV2.onNewIntent(activity, intent)
    when {
      intent?.dataString != null -> {
        LoggerImpl.d(
          "MainActivity",
          "onNewIntent::intent.getDataString : ${intent?.dataString}"
        )
        intent?.dataString?.let {
          if (PromotionImpl.processURI(it)) {
            intent?.data = null
          }
        }
      }
      intent?.getStringExtra("action") != null -> {
        LoggerImpl.d(
          "MainActivity",
          "onNewIntent::intent.getStringExtra(\"action\") : ${intent?.getStringExtra("action")}"
        )
        intent?.getStringExtra("action")?.let {
          if (PromotionImpl.processURI(it)) {
            intent?.removeExtra("action")
          }
        }
      }
      else -> LoggerImpl.d("MainActivity", "onNewIntent::intent has no value")
    }

    AuthV4ProviderAdapter.onActivityNewIntent(intent)
    SocialV4ProviderAdapter.onActivityNewIntent(intent)

    PushImpl.onNewIntent(activity, intent)
  }

  override fun onStop(activity: Activity) {
    AuthImpl.onStop(activity)
    AuthV4Impl.onStop(activity)
    AuthV4ProviderAdapter.onActivityStopped()
    SocialV4ProviderAdapter.onActivityStopped()
    PushImpl.onStop(activity)
  }

  override fun onDestroy(activity: Activity) {
    // The identity check keeps a newer activity that has since resumed from losing its crash-flush
    // slot when an older one is destroyed.
    if (crashFlushActivity === activity) crashFlushActivity = null
    PushImpl.onDestroy(activity)
    IAPV2Impl.onDestroy(activity)
    AuthV4ProviderAdapter.onActivityDestroyed()
    SocialV4ProviderAdapter.onActivityDestroyed()
  }

  /**
   * The remaining callbacks have nothing to forward.
   */
  override fun onRestart(activity: Activity) {}
  override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}
  override fun onRestoreInstanceState(
    activity: Activity,
    savedInstanceState: Bundle?,
    persistentState: PersistableBundle?,
  ) {
  }

  override fun onMultiWindowModeChanged(
    activity: Activity,
    isInMultiWindowMode: Boolean,
    newConfig: android.content.res.Configuration,
  ) {
  }
}
