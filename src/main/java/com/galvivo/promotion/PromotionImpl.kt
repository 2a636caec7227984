/*
 * Serves as the single entry point for promotion features. It fetches promotion data through
 * PromotionNetwork, opens the matching screen (a HiveUiActivity lifecycle, NewsV2Activity, a
 * PromotionDialog, a review prompt or a video activity) and reports each outcome to the caller's
 * listener as a ResultAPI. It also runs a user-engagement queue: processURI parses URIs into
 * UserEngagementEvent objects, and handleEvents drains them one at a time once the user is logged
 * in and setEngagementReady(true) has succeeded. For each "hive" event, handleInterwork routes it
 * to the auth, social, promotion, coupon or IAP handler. State shared between calls lives in the
 * object's fields (readiness, login, the showing flags, the open dialog) and in Property, which
 * persists the download-info version, the offerwall state, the force-close day and the running
 * video's pid and start time.
 */
package com.galvivo.promotion

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCheck
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hivecore.startActivityForResultCatching
import com.prilerex.hiveprotocol.promotionv2.Init
import com.prilerex.hiveprotocol.promotionv2.MoreGames
import com.prilerex.hiveprotocol.promotionv2.Review
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.social.SocialHiveImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Scheme
import com.galvivo.ui.Util
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.news.NewsV2Activity
import com.galvivo.ui.promotion.customreview.CustomReview
import com.galvivo.ui.promotion.customreview.PromotionCustomReview
import com.galvivo.ui.promotion.news.BannerList
import com.galvivo.ui.promotion.news.Navigation
import com.galvivo.userengagement.UserEngagementCoupon
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.PromotionDialog
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * A singleton object, so every caller shares one engagement queue, one set of showing flags and
 * one open dialog. While mPromotionDialog is set, this object holds that dialog and, through it,
 * its activity; the StaticFieldLeak suppression covers that reference.
 */
@SuppressLint("StaticFieldLeak")
object PromotionImpl {
    /**
     * Base delay in milliseconds. processInterworkScheme waits five times this value, 500 ms,
     * after dismissing open promotion screens and before it hands the URI to processURI.
     */
    private const val PROMOTION_DIALOG_FINISH_DELAY: Long = 100
    /**
     * Request code passed to startActivityForResultCatching when the videoplay scheme launches a
     * video activity. onActivityResult ignores every result that does not carry this code.
     */
    val YOUTUBE_VIDEO_PLAY_REQUEST = 41116

    /**
     * Returns the string last stored through setAdditionalInfo. IAPPURCHASE sends it along with
     * the purchase, and showPromotion reads its "complete" array as the gift pid list.
     */
    @JvmStatic
    fun getAdditionalInfo(): String {
        return PromotionNetwork.additionalInfo
    }

    /**
     * Handled from index 0. processURI appends ordinary events at the end and inserts interwork,
     * httpsrwork and intent events at index 0. Example: with queue [A], an interwork event B
     * arrives and the queue becomes [B, A], so B runs first.
     */
    private val userEngagementEvents = ArrayList<UserEngagementEvent>()
    /**
     * Set to true only by setEngagementReady. It is cleared by setEngagementReady(false) and by an
     * IAPPURCHASE event that has no market pid. While it is false, handleEvents processes nothing
     * and events stay queued.
     */
    var isReadyToProcess = false
    private var isLoggedIn = false
    /**
     * True between the EVENT_TYPE BEGIN and FINISH notifications sent by handleEvents. This flag
     * makes each run of consecutive events share exactly one BEGIN/FINISH pair.
     */
    private var isRuningHandleEvent = false
    /**
     * Guards against duplicate calls. mShowing covers showPromotion's network path and
     * showCustomContents, mShowingOfferwall covers showOfferwall, mShowingExit covers showExit,
     * and mShowingReview covers both review styles. Each flag is set just before its screen
     * launches; a call made while it is true gets PromotionAlreadyShowing with CLOSED.
     */
    var mShowing = false
    var mShowingOfferwall = false
    var mShowingExit = false
    var mShowingReview = false
    /**
     * The dialog built by the direct path of showCustomContents. The scheme handlers,
     * onActivityResult and onConfigurationChanged act on it through safe calls, so each of them
     * does nothing while it is null.
     */
    internal var mPromotionDialog: PromotionDialog? = null
    /**
     * Set by the direct path of showCustomContents. PROMOTIONSHOW calls needDialogClosed on it so
     * that an open direct dialog is closed before a custom view is requested.
     */
    internal var mPromotionDialogListener: PromotionDialog.PromotionDialogListener? = null
    internal var mPromotionDialogOfferwallListener: PromotionDialog.PromotionDialogListener? = null
    /**
     * Receives every engagement notification: BEGIN and FINISH for a run of events, and START and
     * END for each event. setEngagementReady refuses to become ready while this is null.
     */
    internal var engagementListener: Promotion.EngagementListener? = null

    /**
     * Replacing the listener does not change readiness; setEngagementReady(true) still has to
     * succeed before queued events run.
     */
    fun setEngagementListener(listener: Promotion.EngagementListener?) {
        engagementListener = listener
    }

    /**
     * Login drives readiness. On login, any queued events get a chance to run, and in standalone
     * mode a LoggedInEngagementListener is installed and readiness is requested at once. On
     * logout, readiness is dropped, which stops the queue but keeps its events.
     */
    fun setLoggedIn(bLoggedIn: Boolean) {
        isLoggedIn = bLoggedIn

        if (bLoggedIn) {
            // Runs before readiness is set in this method. If isReadyToProcess is still false,
            // this call can only send FINISH for a run left open. If the object was already ready,
            // it resumes draining the queue.
            handleEvents()

            if (HiveLifecycle.isStandAlone) {
                engagementListener = LoggedInEngagementListener()

                setEngagementReady(true)
            }
        } else {
            setEngagementReady(false)
        }
    }

    /**
     * Checks in this order: already ready gives UserEngagementAlreadySetReady, not logged in gives
     * UserEngagementNotLogined, and no listener gives UserEngagementListenerNotRegistered.
     * Otherwise the method marks the object ready and starts draining the queue. Disabling always
     * returns Success and only clears the flag; queued events are kept.
     */
    fun setEngagementReady(bEnabled: Boolean): ResultAPI {
        if (bEnabled) {
            LoggerImpl.w(Promotion.TAG, "Try to enable")

            if (isReadyToProcess) {
                val message = "Already set enabled"
                LoggerImpl.w(Promotion.TAG, message)
                return ResultAPI(ResultAPI.Code.UserEngagementAlreadySetReady, message)
            }

            if (isLoggedIn) {
                LoggerImpl.d(Promotion.TAG, "Logged in OK.")

                // Runs before the listener check, so the companion request can be issued even when
                // enabling then fails because no listener is registered.
                setAcquisitionAchieved()

                if (engagementListener != null) {
                    LoggerImpl.d(Promotion.TAG, "listener registered OK")
                    isReadyToProcess = true
                    handleEvents()
                    LoggerImpl.w(Promotion.TAG, "set true")
                    return ResultAPI(ResultAPI.Code.Success, "set true")
                } else {
                    val msg = "listener NOT registered"
                    LoggerImpl.d(Promotion.TAG, msg)
                    return ResultAPI(ResultAPI.Code.UserEngagementListenerNotRegistered, msg)
                }
            } else {
                LoggerImpl.w(Promotion.TAG, "NOT logged in.")
                return ResultAPI(ResultAPI.Code.UserEngagementNotLogined, "NOT logged in")
            }
        }

        LoggerImpl.w(Promotion.TAG, "Try to disable")
        isReadyToProcess = false
        LoggerImpl.w(Promotion.TAG, "set false")

        return ResultAPI(ResultAPI.Code.Success, "set false")
    }

    /**
     * Sends the cpi download request at most once per app version code. saveDownloadInfoVersion
     * records the current version, after which isUpdatedDownloadInfo returns false until the
     * version code changes.
     */
    fun requestDownloadInfo(authType: String) {
        if (isUpdatedDownloadInfo())
            PromotionNetwork.cpi(authType, DownloadInfoResultHandler)
    }

    /**
     * Returns true when nothing is stored, when the stored value differs from the current version
     * code, or when reading the version code throws. Example: stored "12" with version code 13
     * gives true; stored "13" with version code 13 gives false.
     */
    private fun isUpdatedDownloadInfo(): Boolean {
        val downloadInfoVersion = Property.INSTANCE.getValue(PromotionKeys.DOWNLOAD_INFO_VERSION)
        if (downloadInfoVersion != null) {
            val isSameVersion = try {
                downloadInfoVersion == Android.getAppVersionCode().toString()
            } catch (e: Exception) {
                e.printStackTrace()
                return true
            }
            return !isSameVersion
        }

        return true
    }

    /**
     * Stores the current version code under DOWNLOAD_INFO_VERSION. writeProperties runs even when
     * reading the version code failed, so any other pending Property values are still written.
     */
    fun saveDownloadInfoVersion() {
        try {
            Property.INSTANCE.setValue(PromotionKeys.DOWNLOAD_INFO_VERSION, Android.getAppVersionCode().toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Property.INSTANCE.writeProperties()
    }

    /**
     * Receives the result of the video activity launched by the videoplay scheme. Playback time in
     * seconds comes from the start timestamp saved at launch. If no timestamp is stored, the
     * default is the current time, which gives a runtime of 0.
     */
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        LoggerImpl.d(Promotion.TAG, "onActivityResult :: requestCode :  " + requestCode + ", resultCode : " + resultCode)
        Property.INSTANCE.getValue(PromotionKeys.VIDEO_PROMOTION_PID)

        val startTimeStamp = Property.INSTANCE.getValue(
            PromotionKeys.VIDEO_PROMOTION_START_AT,
            System.currentTimeMillis().toString()
        ).toLong()
        val currentTimeStamp = System.currentTimeMillis()
        // Integer division truncates toward zero: 12,999 ms becomes 12 s. A negative difference,
        // when the saved start is later than now, is clamped to 0 on the next line.
        val playTimeStamp = ((currentTimeStamp - startTimeStamp) / 1000).toInt()
        val runtime = if (playTimeStamp < 0) 0 else playTimeStamp

        // RESULT_OK carries a "result" code from the video activity. Each of the four outcomes
        // below is logged to the server with the pid before the dialog is notified through
        // notifyPlaybackFinish.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
                val result = data?.getIntExtra("result", PromotionVideoActivity.UNDEFINED_RESULT)
                    ?: PromotionVideoActivity.UNDEFINED_RESULT
                val message = data?.getStringExtra("errorMessage") ?: ""
                // A missing pid extra is parsed as "0", so the logs still receive a number.
                val pid = (data?.getStringExtra("pid") ?: "0").toInt()

                val apiResult: ResultAPI
                // A finished playback is logged with videoEnd. Every other outcome is logged with
                // videoClose: type "button" for a user cancel and "forced" otherwise, together
                // with the error text and the runtime in seconds.
                if (result == PromotionVideoActivity.VIDEO_PLAY_FINISHED) {
                    apiResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.PromotionFinishPlayback, "")
                    logVideoEnd(pid)
                } else if (result == PromotionVideoActivity.VIDEO_PLAY_CANCELED) {
                    apiResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.PromotionCancelPlayback, "")
                    logVideoClose(pid, "button", "", runtime)
                } else if (result == PromotionVideoActivity.UNABLE_TO_PLAY) {
                    apiResult = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.PromotionYTPlayerError, "unable to play")
                    logVideoClose(pid, "forced", message, runtime)
                } else {
                    apiResult = ResultAPI(ResultAPI.Code.PromotionYTPlayerError, "unknown error")
                    logVideoClose(pid, "forced", "undefined", runtime)
                }
                mPromotionDialog?.notifyPlaybackFinish(apiResult)
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A canceled result is always reported to the dialog as a player error. The close is
            // logged only when the intent carries a non-blank pid and a non-blank pid is still
            // stored from the launch.
            if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
                val apiResult = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.PromotionYTPlayerError, "unknown error")
                val pid = data?.getStringExtra("pid")

                if (pid != null && pid.isBlank() == false) {
                    val pidValue = pid.toInt()
                    val videoPromotionPid = Property.INSTANCE.getValue(PromotionKeys.VIDEO_PROMOTION_PID)
                    if (videoPromotionPid != null && videoPromotionPid.isBlank() == false) {
                        logVideoClose(pidValue, "forced", "unknown", runtime)
                    }
                }

                mPromotionDialog?.notifyPlaybackFinish(apiResult)
            }
        }
    }

    /**
     * Only a dialog hosted by an activity other than HiveUiActivity rebuilds its views here. A
     * dialog inside HiveUiActivity is only logged by this method.
     */
    fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        mPromotionDialog?.let { promotionDialog ->
            if (promotionDialog.activity is HiveUiActivity) {
                LoggerImpl.d(Promotion.TAG, "onConfigurationChanged() mPromotionDialog's activity is HiveUiActivity")
            } else {
                LoggerImpl.d(Promotion.TAG, "onConfigurationChanged() mPromotionDialog's activity is HiveActivity")
                mPromotionDialog?.reCreatePromotionViews()
            }
        } ?: LoggerImpl.d(Promotion.TAG, "onConfigurationChanged() mPromotionDialog is null")
    }

    fun onResume(activity: Activity) {
    }

    /**
     * Sends the choice the user made on the exit screen to the server; LogExitResultHandler
     * receives the response.
     */
    fun logExit(userSelected: String) {
        PromotionNetwork.moreGamesClick(userSelected, LogExitResultHandler)
    }

    /**
     * Sends the choice the user made on the review screen to the server; LogReviewResultHandler
     * receives the response.
     */
    fun logReview(userSelected: String) {
        PromotionNetwork.reviewClick(userSelected, LogReviewResultHandler)
    }

    private fun logVideoEnd(pid: Int) {
        PromotionNetwork.videoEnd(pid, LogVideoEndResultHandler)
    }

    private fun logVideoClose(pid: Int, type: String, error: String, runtime: Int) {
        PromotionNetwork.videoClose(pid, type, error, runtime, LogVideoCloseResultHandler)
    }

    /**
     * Prefetches one image into Glide's disk cache only: the memory cache is skipped,
     * DiskCacheStrategy.DATA keeps the fetched bytes on disk, and submit() starts the load without
     * a view target. The most recent activity is used as the Glide context, and a blank url is
     * skipped with a warning.
     */
    fun loadImageOnDiskCache(url: String) {
        if (url.isBlank()) {
            LoggerImpl.w(Promotion.TAG, "[loadImageOnDiskCache] url is empty.")
            return
        }

        Glide.with(HiveActivity.getRecentActivity())
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(DiskCacheImageListener(url))
            .submit()
    }

    /**
     * Warms the disk cache with the gift box icon and, for each menu that has an icon, its
     * offDark, offLight and onLightDark variants. Menus without an icon are skipped.
     */
    fun preLoadImageNavigation(navigation: Navigation) {
        loadImageOnDiskCache(navigation.giftBoxIconUrl)

        navigation.menuList.forEach { menu ->
            menu.icon?.also { icon ->
                loadImageOnDiskCache(icon.offDark)
                loadImageOnDiskCache(icon.offLight)
                loadImageOnDiskCache(icon.onLightDark)
            }
        }
    }

    /**
     * Uses the same disk-only caching as loadImageOnDiskCache, once per banner. Each load gets a
     * BannerPreloadListener that carries its banner. Blank image urls are not filtered out here.
     */
    fun preLoadImageBannerList(bannerList: BannerList) {
        bannerList.bannerList.forEach { banner ->
            Glide.with(HiveActivity.getRecentActivity())
                .load(banner.image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(BannerPreloadListener(banner))
                .submit()
        }
    }

    /**
     * Requests the news navigation data; NavigationResponseHandler processes the response.
     */
    fun requestNavigation() {
        PromotionNetwork.navigation(NavigationResponseHandler)
    }

    /**
     * Issues one bannerList request per menu whose contents are native banners, that is area
     * "native" and accept "banner". Menus with null contents are skipped. The shared
     * NewsV2Activity.downloadBannerList is cleared before the loop so that results from an earlier
     * call are not mixed in. An empty menu list returns before that clear and leaves the old list
     * in place.
     */
    internal fun requestBannerList(menuList: ArrayList<PromotionNetwork.Menu>) {
        if (menuList.isEmpty()) {
            LoggerImpl.d(Promotion.TAG, "[requestBannerList] menuList is empty")
            return
        }

        NewsV2Activity.downloadBannerList.clear()

        for (menu in menuList) {
            val contents = menu.contents ?: continue
            val area = contents.area
            val accept = contents.accept

            if (area == "native" && accept == "banner") {
                LoggerImpl.d(Promotion.TAG, "[requestBannerList] Request bannerList menu data: $menu")
                PromotionNetwork.bannerList(menu.promotionType, menu.bannerType, BannerListResponseHandler(menu))
            }
        }
    }

    /**
     * Drains the engagement queue one event per call and recurses for the next one. Nothing runs
     * unless the user is logged in and the object is ready. If readiness was lost in the middle of
     * a run while still logged in, the open run is closed with FINISH. When the queue becomes
     * empty, FINISH closes the run that BEGIN opened.
     */
    fun handleEvents() {
        if (isLoggedIn == false || isReadyToProcess == false) {
            if (isReadyToProcess == false && isLoggedIn == true) {
                if (isRuningHandleEvent == true) {
                    engagementListener?.onEngagement(ResultAPI(),
                        Promotion.EngagementEventType.EVENT_TYPE,
                        Promotion.EngagementEventState.FINISH, null)
                    isRuningHandleEvent = false
                }
            }
            return
        }

        // BEGIN is sent only when a run starts, so several events handled back to back share one
        // BEGIN/FINISH pair.
        if (userEngagementEvents.isNotEmpty()) {
            if (isRuningHandleEvent == false) {
                engagementListener?.onEngagement(ResultAPI(),
                    Promotion.EngagementEventType.EVENT_TYPE,
                    Promotion.EngagementEventState.BEGIN, null)
                isRuningHandleEvent = true
            }

            LoggerImpl.w(Promotion.TAG, "[UserEngagementImpl::handleEvents]")

            // The event is removed before it is handled, so an event that is declined or fails is
            // never retried.
            val event = userEngagementEvents[0]
            userEngagementEvents.removeAt(0)

            LoggerImpl.w(Promotion.TAG, "[UserEngagementImpl::handleEvents] Event : " + event.toJson())

            // Only the "hive" and "game" hosts do any work; any other host is logged and skipped,
            // and the queue moves on.
            when (event.host) {
                "hive" -> {
                    val path = event.path
                    val parameter = event.getHashMapQuery()
                    val url = event.toEventsString()
                    val scheme = event.scheme

                    // A false result (no path, an unknown API, or a handler that declined) moves
                    // straight on to the next event. A true result leaves the queue paused with
                    // the run still open; it continues only when handleEvents is called again.
                    if (path == null || handleInterwork(path, parameter, url, scheme) == false) {
                        handleEvents()
                    }
                }
                "game" -> {
                    val api = event.path
                    val host = event.host
                    val scheme = event.scheme
                    val path = event.path
                    val query = event.query

                    val jsonObject = JSONObject().also { jsonObj ->
                        jsonObj.put(HiveKeys.KEY_api, api)
                        jsonObj.put("host", host)
                        jsonObj.put("scheme", scheme)
                        jsonObj.put("path", path)
                        jsonObj.putCheck("param", query)
                    }

                    engagementListener?.onEngagement(
                        ResultAPI(),
                        Promotion.EngagementEventType.EVENT,
                        Promotion.EngagementEventState.START,
                        jsonObject)

                    engagementListener?.onEngagement(
                        ResultAPI(),
                        Promotion.EngagementEventType.EVENT,
                        Promotion.EngagementEventState.END,
                        jsonObject)

                    handleEvents()
                }
                else -> {
                    LoggerImpl.w(Promotion.TAG, "[UserEngagementImpl::handleEvents] Unknown host..")
                    handleEvents()
                }
            }
        } else {
            if (isRuningHandleEvent == true) {
                engagementListener?.onEngagement(ResultAPI(),
                    Promotion.EngagementEventType.EVENT_TYPE,
                    Promotion.EngagementEventState.FINISH, null)

                isRuningHandleEvent = false
            }
        }
    }

    /**
     * Maps the event path to an InterworkApi and dispatches on its target. Unknown paths and the
     * GAME target return false, which makes handleEvents skip the event. A true result means a
     * handler took the event.
     */
    private fun handleInterwork(
        api: String,
        parameter: HashMap<String, String>,
        event: String?,
        scheme: String?
    ): Boolean {
        var ret = false
        val interworkApi = InterworkApi.getInterworkApi(api)
        if (null != interworkApi) {
            when (interworkApi.interworkTarget) {
                InterworkTarget.AUTH -> {
                    ret = handleAuth(interworkApi, parameter, event, scheme)
                }
                InterworkTarget.SOCIAL -> {
                    ret = handleSocial(interworkApi, parameter, event, scheme)
                }
                InterworkTarget.PROMOTION -> {
                    ret = handlePromotion(interworkApi, parameter, event, scheme)
                }
                InterworkTarget.USERENGAGEMENT -> {
                    ret = handleUserEngagement(interworkApi, parameter, event, scheme)
                }
                InterworkTarget.IAP -> {
                    ret = handleIAP(interworkApi, parameter, event, scheme)
                }
                InterworkTarget.GAME -> {
                }
            }
        }
        return ret
    }

    /**
     * Handles the coupon API. Query parameters with empty values are left out of the JSON sent
     * with START. In standalone sessions the coupon event ends at once with a default result and
     * the method returns false. Otherwise the coupon id starts consumeCoupon and the method
     * returns true. A missing id ends the event with UserEngagementEmptyCouponId and returns
     * false.
     */
    private fun handleUserEngagement(
        api: InterworkApi,
        parameter: HashMap<String, String>,
        event: String?,
        scheme: String?
    ): Boolean {
        var ret = false
        val parameterJson = JSONObject()

        // Any failure while copying parameters is ignored, and parameterJson keeps whatever was
        // added before the failure. The same pattern appears in the other handlers.
        try {
            for (entry in parameter) {
                if (entry.value.isNullOrEmpty() == false) {
                    parameterJson.putCheck(entry.key, entry.value)
                }
            }
            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleUserEngagement] parameterJson : $parameterJson")
        } catch (e: Exception) {
        }

        when (api) {
            InterworkApi.PROMOTIONCOUPON -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleUserEngagement] PROMOTIONCOUPON")

                val couponid = parameter.get("couponid")

                parameterJson.putCheck("scheme", scheme)
                onEngagementStart(Promotion.EngagementEventType.COUPON, parameterJson)

                if (HiveLifecycle.isStandAlone) {
                    LoggerImpl.d(Promotion.TAG, "Can't consume coupon for C2S user.")

                    ret = false
                    onEngagementEnd(ResultAPI(), Promotion.EngagementEventType.COUPON, null)
                    return ret
                }

                // Returning true leaves the queue paused while the coupon is consumed
                // asynchronously through UserEngagementCouponListener.
                couponid?.let {
                    ret = true
                    UserEngagementEvent.setQueryParameters(parameter)
                    consumeCoupon(it, UserEngagementCouponListener(scheme ?: ""))
                } ?: onEngagementEnd(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.UserEngagementEmptyCouponId, "couponid is null"),
                    Promotion.EngagementEventType.COUPON, null)
            }
            else -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleUserEngagement] default")
            }
        }

        return ret
    }

    /**
     * Handles only AUTHLOGIN for v1 accounts. A logged-in user with a non-blank uid is refused, so
     * only a guest or a logged-out user reaches the login. Otherwise the method sends START with
     * the parameters and scheme, then calls Auth.login with type ACCOUNT. v4 and unknown vid types
     * return false, so the queue moves on.
     */
    private fun handleAuth(
        api: InterworkApi,
        parameter: HashMap<String, String>,
        event: String?,
        scheme: String?
    ): Boolean {
        var ret = false
        val account = HiveLifecycle.account
        val parameterJson = JSONObject()

        try {
            for (entry in parameter) {
                if (entry.value.isNullOrEmpty() == false) {
                    parameterJson.putCheck(entry.key, entry.value)
                }
            }
            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] parameterJson : $parameterJson")
        } catch (e: Exception) {
        }

        when (api) {
            InterworkApi.AUTHLOGIN -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN")
                if (account.vidType == "v1") {
                    if (isLoggedIn) {
                        val uid = account.uid
                        if (uid != null && uid.isBlank() == false) {
                            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN : Only guest user is acceptable.")
                            return false
                        }
                    }

                    ret = true
                    parameterJson.putCheck("scheme", scheme)
                    onEngagementStart(Promotion.EngagementEventType.AUTH_LOGIN_VIEW, parameterJson)
                    UserEngagementEvent.setQueryParameters(parameter)
                    Auth.login(Auth.LoginType.ACCOUNT, PromotionAuthLoginListener(scheme ?: ""))
                } else if (account.vidType == "v4") {
                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN : Not Supprot On AuthV4")
                } else {
                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN : vidType type is unknown : ${account.vidType}")
                }
            }
            else -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] default")
            }
        }
        return ret
    }

    /**
     * Handles the social APIs by the account's vid type. Query parameters stored by an earlier
     * event are cleared first, so a refused event leaves none behind. Inquiry needs a non-blank
     * vid for v1, always opens for v4, and opens the "inquiry" dialog by name for v0. My-inquiry
     * and profile need login plus a non-blank vid or uid. Paths that fall through return false.
     */
    private fun handleSocial(
        api: InterworkApi,
        parameter: HashMap<String, String>,
        event: String?,
        scheme: String?
    ): Boolean {
        val account = HiveLifecycle.account

        UserEngagementEvent.clearQueryParameters()
        val parameterJson = JSONObject()
        try {
            for (entry in parameter) {
                if (entry.value.isNullOrEmpty() == false) {
                    parameterJson.putCheck(entry.key, entry.value)
                }
            }
            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] parameterJson : $parameterJson")
        } catch (e: Exception) {
        }

        when (api) {
            // Both spellings lead to the same flow: "/socialinquiry" and "/socialinquery" both
            // land here.
            InterworkApi.SOCIALINQUIRY, InterworkApi.SOCIALINQUERY -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALINQUERY")
                if (account.vidType == "v1") {
                    val vid = account.vid
                    if (vid != null && vid.isBlank() == false) {
                        parameterJson.putCheck("scheme", scheme)
                        onEngagementStart(Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW, parameterJson)
                        UserEngagementEvent.setQueryParameters(parameter)
                        SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.INQUIRY, vid, null, SocialInquiryDialogListener(scheme ?: ""))
                        return true
                    }
                    return false
                }
                if (account.vidType == "v4") {
                    onEngagementStart(Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW, parameterJson)
                    UserEngagementEvent.setQueryParameters(parameter)
                    AuthV4Impl.showInquiry(SocialAuthInquiryListener())
                    return true
                }
                // For v0, the dialog opens by name without a START notification, yet the method
                // still returns true, so the queue waits as it does for the other types.
                if (account.vidType == "v0") {
                    SocialHiveImpl.showHiveDialog("inquiry", SocialShowDialogDataEmptyListener())
                    return true
                }
                return false
            }
            InterworkApi.SOCIALMYINQUIRY -> {
                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY")

                // Requires login plus at least one non-blank id. Example: logged in with vid null
                // and uid "7" passes here; for vid type v0, the dialog then opens because uid is
                // non-null.
                if (isLoggedIn && (account.vid.isNullOrBlank() == false || account.uid.isNullOrBlank() == false)) {
                    when (account.vidType) {
                        "v4" -> {
                            onEngagementStart(Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW, parameterJson)
                            UserEngagementEvent.setQueryParameters(parameter)

                            LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call AuthV4.showMyInquiry()")
                            AuthV4Impl.showMyInquiry(SocialAuthMyInquiryListener())
                            return true
                        }
                        "v1" -> {
                            parameterJson.putCheck("scheme", scheme)
                            onEngagementStart(Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW, parameterJson)
                            UserEngagementEvent.setQueryParameters(parameter)

                            // For v1, a null vid skips the dialog but the method still returns
                            // true after START has been sent.
                            account.vid?.let {
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call SocialHive.showHiveDialog(SocialDialogType.MYINQUIRY)")
                                SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.MYINQUIRY, it, null, SocialMyInquiryDialogListener())
                            }
                            return true
                        }
                        "v0" -> {
                            if (account.uid != null) {
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call showHiveDialog(\"myinquiry\", ..")
                                SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.MYINQUIRY.value, SocialShowDialogDataNoopListener())
                            }
                            return true
                        }
                        else -> {
                            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : vidType type is unknown : ${account.vidType}")
                            return false
                        }
                    }
                }
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : User is not logged in.")
            }
            InterworkApi.SOCIALPROFILE -> {
                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE")

                if (isLoggedIn && (account.vid.isNullOrBlank() == false || account.uid.isNullOrBlank() == false)) {
                    when (account.vidType) {
                        "v4" -> {
                            onEngagementStart(Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW, parameterJson)
                            UserEngagementEvent.setQueryParameters(parameter)

                            account.vid?.let { vid ->
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Call AuthV4.showProfile()")
                                // The vid is parsed to Long inside runCatching, so a non-numeric
                                // vid or an exception from showProfile is only logged. The method
                                // still returns true.
                                val result = runCatching {
                                    AuthV4Impl.showProfile(vid.toLong(), SocialAuthProfileListener())
                                }

                                result.exceptionOrNull()?.let {
                                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Failed call AuthV4.showProfile() \n ${it.message}")
                                }
                            }
                            return true
                        }
                        "v1" -> {
                            parameterJson.putCheck("scheme", scheme)
                            onEngagementStart(Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW, parameterJson)
                            UserEngagementEvent.setQueryParameters(parameter)

                            account.vid?.let { vid ->
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(SocialDialogType.USER)")
                                SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.USER, vid, null, SocialProfileDialogListener())
                            }
                            return true
                        }
                        "v0" -> {
                            if (account.uid != null) {
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(\"user\", ..)")
                                SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.USER.value, SocialShowDialogDataQuietListener())
                            }
                            return true
                        }
                        else -> {
                            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : vidType type is unknown : ${account.vidType}")
                            return false
                        }
                    }
                }
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : User is not logged in.")
            }
            else -> {
                LoggerImpl.d(Auth.TAG, "[Auth::handleSocial] default")
                return false
            }
        }
        return false
    }

    /**
     * Handles the offerwall, custom view and companion APIs. Each of them sends START before its
     * asynchronous flow and returns true, so the queue stays paused until handleEvents runs again,
     * except when the news screen shows the offerwall itself.
     */
    private fun handlePromotion(
        api: InterworkApi,
        parameter: HashMap<String, String>,
        event: String?,
        scheme: String?
    ): Boolean {
        var ret = false

        val parameterJson = JSONObject()
        try {
            for (entry in parameter) {
                if (entry.value.isNullOrEmpty() == false) {
                    parameterJson.putCheck(entry.key, entry.value)
                }
            }

            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] parameterJson : $parameterJson")
        } catch (e: Exception) {
        }

        when (api) {
            InterworkApi.OFFERWALLSHOW, InterworkApi.PROMOTIONOFFERWALL -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] OFFERWALLSHOW")

                // If the news screen is open and can show the offerwall itself, the event is
                // finished there and the queue resumes at once. Otherwise the news screen is
                // closed and the standalone offerwall flow below runs.
                if (NewsV2Activity.isShow) {
                    if (NewsV2Activity.getInstance()?.showOfferwall() == true) {
                        LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] OFFERWALLSHOW - handle news showOfferwall")
                        handleEvents()
                        return true
                    } else {
                        NewsV2Activity.getInstance()?.finish()
                    }
                }

                parameterJson.putCheck("scheme", scheme)
                onEngagementStart(Promotion.EngagementEventType.OFFERWALL_VIEW, parameterJson)
                UserEngagementEvent.setQueryParameters(parameter)
                showOfferwall(PromotionOfferwallListener(scheme ?: ""))

                ret = true
            }
            InterworkApi.PROMOTIONSHOW -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] PROMOTIONSHOW")

                // The "type" query parameter is used as the content key of a custom VIEW. Without
                // it nothing is sent and the method returns false. With it, any open direct dialog
                // is asked to close before the view is requested through HiveUiActivity.
                val promotionTypeValue = parameter.get("type")
                promotionTypeValue?.let {
                    ret = true

                    mPromotionDialogListener?.needDialogClosed(ResultAPI())
                    parameterJson.putCheck("scheme", scheme)
                    onEngagementStart(Promotion.EngagementEventType.PROMOTION_VIEW, parameterJson)
                    UserEngagementEvent.setQueryParameters(parameter)
                    showCustomContents(Promotion.PromotionCustomType.VIEW, it, true, PromotionCustomViewListener(scheme ?: ""))
                }
            }
            // A missing or blank cid or tid becomes "" in the deeplink JSON sent with a forced
            // COMPANION init request. PromotionCompanionCallback receives cid, or "" when it is
            // null.
            InterworkApi.PROMOTIONCOMPANION -> {
                val cid = parameter["cid"]
                val tid = parameter["tid"]

                val deeplink = JSONObject().also {
                    it.putCheck("cid", if (cid?.isNotBlank() == true) cid else "")
                    it.putCheck("tid", if (tid?.isNotBlank() == true) tid else "")
                }

                onEngagementStart(Promotion.EngagementEventType.COMPANION, parameterJson)
                PromotionNetwork.init(null, Promotion.PromotionWebviewType.COMPANION, true, deeplink, PromotionCompanionCallback(cid ?: ""))

                ret = true
            }
            else -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] default")
            }
        }

        return ret
    }

    /**
     * Handles the IAP APIs. The START parameter JSON is the whole event string parsed as JSON; if
     * parsing fails, it stays an empty object. All three APIs return true. Promote and updated
     * finish at once and resume the queue themselves, because the true result stops the "hive"
     * branch of handleEvents from recursing.
     */
    private fun handleIAP(
        api: InterworkApi,
        parameter: HashMap<String, String>,
        event: String?,
        scheme: String?
    ): Boolean {
        var ret = false

        var parameterJson = JSONObject()
        try {
            parameterJson = JSONObject(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        when (api) {
            // Stores marketpid for a later promoted purchase. END then reports success, or
            // UserEngagementEmptyMarketPid when the parameter is missing.
            InterworkApi.IAPPROMOTE -> {
                val marketPid = parameter.get("marketpid")
                ret = true

                onEngagementStart(Promotion.EngagementEventType.IAP_PROMOTE, parameterJson)
                marketPid?.let {
                    IAPV4.setPromotePurchaseMarketPid(it)
                    onEngagementEnd(ResultAPI(), Promotion.EngagementEventType.IAP_PROMOTE, null)
                } ?: onEngagementEnd(ResultAPI(ResultAPI.Code.UserEngagementEmptyMarketPid, "marketpid is null"),
                    Promotion.EngagementEventType.IAP_PROMOTE, null)

                handleEvents()
            }
            // Sends START without parameters, then END with a default result, and continues with
            // the next event.
            InterworkApi.IAPUPDATED -> {
                ret = true
                onEngagementStart(Promotion.EngagementEventType.IAP_UPDATED)
                if (engagementListener != null) {
                    onEngagementEnd(ResultAPI(), Promotion.EngagementEventType.IAP_UPDATED, null)
                }
                handleEvents()
            }
            // With a market pid, the purchase runs with the stored additional info, and the queue
            // stays paused until handleEvents is called again. Without one, END reports the error,
            // readiness is cleared, and the following handleEvents call, when logged in, sends
            // FINISH. The remaining events then wait until setEngagementReady(true) succeeds
            // again.
            InterworkApi.IAPPURCHASE -> {
                val marketPid = parameter.get("marketpid")
                val sentInfo = getAdditionalInfo()
                ret = true

                onEngagementStart(Promotion.EngagementEventType.IAP_PURCHASE, parameterJson)
                marketPid?.let {
                    IAPV4.purchase(it, sentInfo, PromotionIapPurchaseListener())
                } ?: run {
                    val responseJson = JSONObject()
                    try {
                        responseJson.put("iapV4Receipt", null)
                        onEngagementEnd(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.UserEngagementEmptyMarketPid, "marketpid is null"),
                            Promotion.EngagementEventType.IAP_PURCHASE, responseJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    isReadyToProcess = false
                    handleEvents()
                }
            }
            else -> {
            }
        }
        return ret
    }

    /**
     * Both START helpers send a default success result and do nothing when no listener is
     * registered; this overload sends no parameter JSON.
     */
    private fun onEngagementStart(engagementEventType: Promotion.EngagementEventType) {
        engagementListener?.onEngagement(ResultAPI(),
                engagementEventType, Promotion.EngagementEventState.START, null)
    }

    private fun onEngagementStart(engagementEventType: Promotion.EngagementEventType, param: JSONObject?) {
        engagementListener?.onEngagement(ResultAPI(),
                engagementEventType, Promotion.EngagementEventState.START, param)
    }

    /**
     * Closes an engagement event with the given result and optional result JSON. It is public,
     * unlike the START helpers, and it also does nothing without a listener.
     */
    fun onEngagementEnd(result: ResultAPI,
                        engagementEventType: Promotion.EngagementEventType,
                        resultJsonObject: JSONObject?) {
        engagementListener?.onEngagement(result,
                engagementEventType, Promotion.EngagementEventState.END, resultJsonObject)
    }

    /**
     * Parses the URI and queues the event only when validation is OK; interwork, httpsrwork and
     * intent schemes jump to the front. Draining is scheduled through Android.runOnMainThread
     * rather than run inline. Returns true once the event is queued, and false on a validation
     * failure or a parse exception.
     */
    fun processURI(uri: String): Boolean {
        LoggerImpl.apiCalledLog(Promotion.TAG, uri)
        var ret = false

        try {
            val event = UserEngagementEvent(uri)
            LoggerImpl.w(Promotion.TAG, event.toJson().toString())
            if (event.validationResult === UserEngagementEvent.ValidationResult.OK) {
                val scheme = event.scheme

                if (scheme == "interwork" || scheme == "httpsrwork" || scheme == "intent") {
                    userEngagementEvents.add(0, event)
                } else {
                    userEngagementEvents.add(event)
                }

                Android.runOnMainThread {
                    handleEvents()
                }

                ret = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        LoggerImpl.apiReturnLog(Promotion.TAG, ret.toString())
        return ret
    }

    /**
     * Validates the URL first. An invalid event shows the error dialog; an exception is logged and
     * the event dropped without a dialog. When not ready, the event is dropped rather than queued.
     * Otherwise any promotion dialog is dismissed, and after 500 ms processURI parses and queues
     * the URL again.
     */
    private fun processInterworkScheme(scheme: Scheme) {
        LoggerImpl.i(Promotion.TAG, "Call processInterworkScheme()")

        try {
            // UserEngagementEvent Validation을 위해 실행
            val event = UserEngagementEvent(scheme.url)

            LoggerImpl.d(Promotion.TAG, "UserEngagementEvent \n ${event.toJson()}")

            if (event.validationResult !== UserEngagementEvent.ValidationResult.OK) {
                LoggerImpl.d(Promotion.TAG, "UserEngagementEvent is not valid")
                showEngagementErrorDialog()
                return
            }
        } catch (e: Exception) {
            LoggerImpl.d(Promotion.TAG, "UserEngagementEvent is not valid \n error: ${e.message}")
            return
        }

        if (isReadyToProcess == false) {
            LoggerImpl.d(Promotion.TAG, "UserEngagement is not ready")
            return
        }

        mPromotionDialog?.dismissDialog()

        // Offerwall APIs keep NewsV2Activity open because handlePromotion can show the offerwall
        // inside it. Any other API, an unknown path, or a scheme without a path closes it.
        scheme.path?.let {
            val interworkApi = InterworkApi.getInterworkApi(it)

            interworkApi?.let {
                when (interworkApi) {
                    InterworkApi.OFFERWALLSHOW, InterworkApi.PROMOTIONOFFERWALL -> {
                        Unit
                    }
                    else -> {
                        NewsV2Activity.getInstance()?.finish()
                    }
                }
            }
        } ?: NewsV2Activity.getInstance()?.finish() // Close NewsV2Activity

        // The delay gives the dismissed dialog and the closed news screen time to go away before
        // the event is queued and handled.
        Handler(Looper.getMainLooper()).postDelayed({
            processURI(scheme.url)
        }, PROMOTION_DIALOG_FINISH_DELAY * 5)
    }

    /**
     * Routes a scheme from a promotion web page. hivepromotion and c2smercury go to the news
     * handler while the news screen is shown, and to the promotion view handler otherwise,
     * returning that handler's result. interwork and intent always return true, even when dropped.
     * Any other scheme returns false.
     */
    fun processPromotionScheme(scheme: Scheme): Boolean {
        LoggerImpl.dL(Promotion.TAG, "[schemeEvent] url : $scheme")
        LoggerImpl.dR(Promotion.TAG, "[schemeEvent]")

        return when (scheme.scheme) {
            "hivepromotion", "c2smercury" -> {
                if (NewsV2Activity.isShow)
                    handleNewsNativeScheme(scheme)
                else
                    handlePromotionViewNativeScheme(scheme)
            }
            "interwork", "intent" -> {
                processInterworkScheme(scheme)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Acts on the scheme host inside a promotion dialog. Every recognised host returns true,
     * except offauto when recording its values throws. Unrecognised hosts return false.
     */
    private fun handlePromotionViewNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i(Promotion.TAG, "Call handlePromotionViewNativeScheme()")

        var result = false
        val url = Uri.parse(scheme.url)
        var query: String? = url.query ?: ""
        val host = scheme.host

        when (host) {
            "windowopen" -> {
                result = true
                // Only type "external" opens the url in a VIEW intent, after percent-decoding it
                // as UTF-8 when it is non-blank. Any other type still returns true without acting.
                when (scheme.parameter["type"] ?: "") {
                    "external" -> {
                        var surl = scheme.parameter["url"] ?: ""

                        if (surl.isBlank() == false) {
                            surl = URLDecoder.decode(surl, "UTF-8")
                        }

                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(surl)

                        HiveActivity.getRecentActivity().startActivityCatching(intent)
                    }
                    else -> {
                    }
                }
            }
            "close" -> {
                // [close]
                mPromotionDialog?.closeDialog()
                result = true
            }
            "goback" -> {
                // [goback]
                mPromotionDialog?.showPromotionOrClose(scheme.host)
                result = true
            }
            "offauto" -> {
                // [offauto type_webview={TYPE}&pid={PID}]
                val typeQuery = scheme.parameter["type_webview"]
                val pidQuery = scheme.parameter["pid"]
                val intPid = pidQuery?.let { Integer.parseInt(it) }

                result = true
                // Needs a non-blank type_webview and a pid. With both,
                // PromotionDialog.memorizeOffAutoParams records them and the dialog closes. An
                // exception there makes the result false. Missing values leave the result true
                // with no action.
                typeQuery?.isNotBlank()?.also { isNotBlank ->
                    if (isNotBlank && intPid != null) {
                        LoggerImpl.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [offauto]. query is ${typeQuery} & $intPid")
                        try {
                            PromotionDialog.memorizeOffAutoParams(typeQuery, intPid)
                            mPromotionDialog?.closeDialog()
                        } catch (e: Exception) {
                            result = false
                            e.printStackTrace()
                        }
                    }
                }
            }
            "gobrowser" -> {
                // [gobrowser url={URL}&close={1|0}]
                result = true
                scheme.parameter["url"]?.let { browserUrl ->
                    val intentBrowser = Intent(Intent.ACTION_VIEW)
                    intentBrowser.data = Uri.parse(browserUrl)

                    mPromotionDialog?.activity?.startActivityCatching(intentBrowser)

                    // Only close=1 closes the dialog after the browser starts; any other value or
                    // a missing value leaves it open.
                    if ("1" == scheme.parameter["close"]) {
                        mPromotionDialog?.closeDialog()
                    }
                }
            }
            "fullscreen" -> {
                // [fullscreen url={URL}]
                result = true
                scheme.parameter["url"]?.let { fullscreenUrl ->
                    mPromotionDialog?.showUrl(fullscreenUrl)
                }
            }
            "showOfferwall" -> {
                // Closes the current dialog before the offerwall is fetched and shown through
                // showOfferwall.
                mPromotionDialog?.closeDialog()
                showOfferwall(PromotionViewNativeSchemeListener())
                result = true
            }
            "videoplay" -> {
                // [videoplay pid={PID}&time_to_show_close_btn={SEC}&time_to_remain_close_btn={SEC}&url={URL}]
                result = true

                val intentYoutube: Intent
                val pid: String?
                val show: String?
                val remain: String?
                var videoId: String?
                var developerId: String? = null
                var extra_autoplay: String? = null
                var extra_loop: String? = null
                var extra_enable_user_interaction: String? = null

                // Two formats are accepted. The "/youtube" path launches PromotionWebVideoActivity
                // with parameters read from the full scheme URL; a missing or blank pid becomes
                // "0". video_id is preferred; without it, the first "playlist" value is used, so
                // playlist=a&playlist=b gives "a".
                if ("/youtube" == scheme.path) {
                    intentYoutube = Intent(mPromotionDialog?.activity, PromotionWebVideoActivity::class.java)
                    pid = url.getQueryParameter("pid").let { if (it.isNullOrBlank()) "0" else it }
                    show = url.getQueryParameter("show_time")
                    remain = url.getQueryParameter("remain_time")

                    extra_autoplay = url.getQueryParameter("autoplay")
                    extra_enable_user_interaction = url.getQueryParameter("enable_user_interaction")
                    extra_loop = url.getQueryParameter("loop")

                    val queryVideoId = url.getQueryParameter("video_id")
                    if (queryVideoId.isNullOrBlank()) {
                        val queryPlayList = url.getQueryParameters("playlist")
                        videoId = if (queryPlayList != null && queryPlayList.size > 0)
                            queryPlayList.get(0)
                        else
                            url.getQueryParameter("playlist")
                    }
                    else
                        videoId = queryVideoId
                }
                else {
                    // The legacy format launches PromotionVideoActivity. It needs pid, both
                    // close-button times and the video url; if any is missing, the method returns
                    // true without launching anything.
                    pid = scheme.parameter["pid"]
                    show = scheme.parameter["time_to_show_close_btn"]
                    remain = scheme.parameter["time_to_remain_close_btn"]
                    val videoUrl = scheme.parameter["url"]

                    if (pid == null || show == null || remain == null || videoUrl == null) {
                        return true
                    }

                    val parse = Uri.parse(videoUrl)
                    val videoScheme = parse.getScheme()
                    val videoHost = parse.getHost()
                    val videoPath = parse.getPath()

                    developerId = String(Base64.decode("QUl6YVN5Q1BxVjBvdGlkYXoyNHEwNEcwMlpyZmh6ZHNDTzFWZW00\n".toByteArray(Charsets.UTF_8), Base64.DEFAULT), Charsets.UTF_8)
                    intentYoutube = Intent(mPromotionDialog?.activity, PromotionVideoActivity::class.java)

                    // In this format the queryParameter extra is null, and the video id is
                    // extracted only from https urls, as below.
                    query = null
                    videoId = null

                    if ("https" == videoScheme) {
                        if ("youtube.com" == videoHost || "www.youtube.com" == videoHost) {
                            if ("/watch" == videoPath) {
                                var hasVideoKey = false
                                for (key in parse.getQueryParameterNames()) {
                                    if ("v" == key) {
                                        hasVideoKey = true
                                        break
                                    }
                                }

                                if (hasVideoKey) {
                                    videoId = parse.getQueryParameter("v")
                                }
                            }
                        } else if ("youtu.be" == videoHost) {
                            videoId = if (videoPath?.startsWith("/") == true) videoPath.substring(1) else videoPath
                        }
                    }
                }

                intentYoutube.putExtra("pid", pid)
                if (pid == null) {
                    return true
                }

                intentYoutube.putExtra("videoId", videoId)
                intentYoutube.putExtra("showAfter", show)
                intentYoutube.putExtra("hideAfter", remain)
                intentYoutube.putExtra("developerId", developerId)
                // Copies the dialog activity's decor view system UI visibility flags into the
                // intent, or 0 when there is no dialog activity.
                intentYoutube.putExtra(
                    "uiFlags",
                    if (mPromotionDialog?.activity != null) mPromotionDialog?.activity!!.window.decorView.systemUiVisibility else 0
                )

                // extra
                intentYoutube.putExtra("queryParameter", query)
                intentYoutube.putExtra("autoplay", extra_autoplay)
                intentYoutube.putExtra("loop", extra_loop)
                intentYoutube.putExtra("enableUserInteraction", extra_enable_user_interaction)

                // Launched for result with YOUTUBE_VIDEO_PLAY_REQUEST, so its outcome comes back
                // through onActivityResult. The pid and start time saved below are what
                // onActivityResult reads to log the close and compute the runtime.
                mPromotionDialog?.activity?.startActivityForResultCatching(intentYoutube, YOUTUBE_VIDEO_PLAY_REQUEST)

                mPromotionDialog?.notifyPlaybackStart(
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.PromotionStartPlayback, ResultAPI.Code.PromotionStartPlayback.name))

                // Both values are written out with writeProperties right after the launch, and
                // later overwritten by the next videoplay.
                Property.INSTANCE.setValue(PromotionKeys.VIDEO_PROMOTION_PID, pid)
                Property.INSTANCE.setValue(PromotionKeys.VIDEO_PROMOTION_START_AT, System.currentTimeMillis().toString())
                Property.INSTANCE.writeProperties()
            }
            else -> {
            }
        }

        return result
    }

    /**
     * Inside the news screen, only windowopen is handled: NewsV2Activity adds a view for the
     * scheme. Every other host returns false.
     */
    private fun handleNewsNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i(Promotion.TAG, "Call handleNewsNativeScheme()")

        var result = false

        when (scheme.host) {
            "windowopen" -> {
                result = true
                NewsV2Activity.getInstance()?.addView(scheme)
            }
        }

        return result
    }

    /**
     * Sends the custom type's view info to the listener without showing anything. The guard passes
     * when either legacy Auth is initialized or AuthV4 is set up; otherwise the listener gets
     * NEED_INITIALIZE with null. Each custom type maps to its webview type, the request is always
     * forced, and the name captured by getCallMethodName(2) is passed to the handler for its logs.
     */
    fun getViewInfo(
        promotionCustomType: Promotion.PromotionCustomType,
        content_key: String,
        listener: Promotion.PromotionViewInfoListener?
    ) {
        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        val type = when (promotionCustomType) {
            Promotion.PromotionCustomType.BOARD -> Promotion.PromotionWebviewType.CUSTOM_BOARD
            Promotion.PromotionCustomType.DIRECT -> Promotion.PromotionWebviewType.DIRECT
            Promotion.PromotionCustomType.SPOT -> Promotion.PromotionWebviewType.SPOT
            Promotion.PromotionCustomType.VIEW -> Promotion.PromotionWebviewType.CUSTOM_VIEW
        }

        PromotionNetwork.init(content_key, type, true, callback = ViewInfoHandler(function, listener))
    }

    /**
     * The Mercury variant for the built-in view types. NEWS and NOTICE record a badge contents
     * request before the fetch, isForced is passed through to the request, and the callback
     * receives mercuryViewID so that combineViewInfoForMercury can tag the result.
     */
    fun getViewInfoWithViewTypeForMercury(
        mercuryViewID: Int,
        promotionViewType: Promotion.PromotionViewType,
        isForced: Boolean,
        listener: Promotion.PromotionViewInfoWithJSONListener
    ) {
        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        val type = when (promotionViewType) {
            Promotion.PromotionViewType.BANNER -> Promotion.PromotionWebviewType.BANNER_DETAIL
            Promotion.PromotionViewType.NEWS -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NEWS, null)
                Promotion.PromotionWebviewType.NEWS
            }
            Promotion.PromotionViewType.NOTICE -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NOTICE, null)
                Promotion.PromotionWebviewType.NOTICE
            }
            Promotion.PromotionViewType.BANNERLEGACY -> Promotion.PromotionWebviewType.BANNER
        }

        PromotionNetwork.init(null, type, isForced, callback = ViewInfoWithViewTypeForMercuryCallback(listener, isForced, mercuryViewID))
    }

    /**
     * Builds {customviewinfo: {url, postString, origin: {webview: [each entry's originJson],
     * count, result_code, result_message, use_cutout}, showtype: mercuryViewID as text}}. An
     * exception for one entry is logged and skips the rest of that entry's steps.
     */
    internal fun combineViewInfoForMercury(
        isForced: Boolean,
        mercuryViewID: Int,
        init: Init,
        count: Int,
        webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
    ): JSONObject {
        LoggerImpl.i(Promotion.TAG, "[Promotion::combineViewInfoForMercury]")
        val webViewInfoArrayJson = JSONArray()
        val originJson = JSONObject()
        val customviewinfoJson = JSONObject()
        val resultJson = JSONObject()

        // origin
        webViewInfoList.forEach { webViewInfo: PromotionNetwork.WebViewInfo ->
            webViewInfo.apply {
                try {
                    webViewInfoArrayJson.put(this.originJson)

                    // top webview info
                    if (false == customviewinfoJson.has("url")) {
                        customviewinfoJson.put("url", this.url)
                    }

                    if (false == customviewinfoJson.has("postString")) {
                        val promotionData = JSONObject().also {
                            it.put(HiveKeys.KEY_content_key, this.contentKey)
                            it.put(HiveKeys.KEY_pid, this.pid)
                            it.put(HiveKeys.KEY_type_webview, this.typeWebView)
                            it.put(HiveKeys.KEY_forced, if (isForced) "on" else "off")
                        }

                        // postString is the base post data plus a promotion block holding content
                        // key, pid, webview type and forced "on" or "off".
                        PromotionNetwork.putPromotionBasePostData(JSONObject()).also {
                            it.put(HiveKeys.KEY_promotion, promotionData)
                        }.also {
                            customviewinfoJson.put("postString", it.toString())
                        }
                    }
                } catch (e: Exception) {
                    LoggerImpl.w(Promotion.TAG, "[Promotion::combineViewInfoForMercury] viewInfoJson exception : $e")
                }
            }
        }

        // result
        try {
            originJson.apply {
                put("webview", webViewInfoArrayJson)
                put("count", count)
                put("result_code", init.response.resultCode)
                put("result_message", init.response.resultMessage)
                put("use_cutout", init.response.useCutout)
            }

            customviewinfoJson.apply {
                put("origin", originJson)
                put("showtype", mercuryViewID.toString())
            }

            resultJson.apply {
                put("customviewinfo", customviewinfoJson)
            }
            LoggerImpl.i(Promotion.TAG, "[Promotion::combineViewInfoForMercury] resultJson : $resultJson")
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::combineViewInfoForMercury] resultJson exception : $e")
        }

        return resultJson
    }

    /**
     * Same guard and type mapping as getViewInfo, but the result goes to a JSON listener through a
     * handler that also receives mercuryViewID.
     */
    fun getViewInfoWithCustomTypeForMercury(
        mercuryViewID: Int,
        promotionCustomType: Promotion.PromotionCustomType,
        content_key: String,
        listener: Promotion.PromotionViewInfoWithJSONListener?
    ) {
        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        val type = when (promotionCustomType) {
            Promotion.PromotionCustomType.BOARD -> Promotion.PromotionWebviewType.CUSTOM_BOARD
            Promotion.PromotionCustomType.DIRECT -> Promotion.PromotionWebviewType.DIRECT
            Promotion.PromotionCustomType.SPOT -> Promotion.PromotionWebviewType.SPOT
            Promotion.PromotionCustomType.VIEW -> Promotion.PromotionWebviewType.CUSTOM_VIEW
        }

        PromotionNetwork.init(content_key, type, true, callback = ViewInfoWithCustomTypeForMercuryHandler(function, listener, mercuryViewID))
    }

    /**
     * Reads the saved force-close day. NEWS reads "offautonews", NOTICE reads "offautonotice", and
     * every other type reads plain "offauto". Returns "" when nothing is saved.
     */
    fun getForceTime(type: Promotion.PromotionViewType): String {
        var typeString = when (type) {
            Promotion.PromotionViewType.NOTICE -> "notice"
            Promotion.PromotionViewType.NEWS -> "news"
            else -> ""
        }

        val forceTime = Property.INSTANCE.getValue("offauto" + typeString, "")
        LoggerImpl.i(Promotion.TAG, "getForceTime value: $forceTime")
        return forceTime
    }

    /**
     * Saves the day as year, zero-based Calendar.MONTH and day of month concatenated with no
     * separators. showPromotion builds the same string and skips a non-forced news or notice view
     * when it matches, so the suppression lasts until the day changes. getForceTime reads the
     * value back only when key is "news" or "notice".
     */
    fun saveForceTime(key: String) {
        val now = Calendar.getInstance()
        val value = "" + now.get(Calendar.YEAR) + now.get(Calendar.MONTH) + now.get(Calendar.DATE)

        Property.INSTANCE.setValue("offauto" + key, value)
        LoggerImpl.i(Promotion.TAG, "saveForceTime key: offauto$key, value: $value")
        Property.INSTANCE.writeProperties()
    }

    /**
     * Opens HiveUiActivity locked to sensor portrait or sensor landscape, matching the current
     * orientation of the most recent activity. PromotionUAShareLifecycle receives the message, the
     * link and the listener.
     */
    fun showUAShare(
        inviteMessage: String,
        inviteLink: String,
        listener: Promotion.PromotionShareListener
    ) {
        val intent = Intent()
        intent.putExtra(
            "hive_ui_activity_orientation",
            if (Util.isPortrait(HiveActivity.getRecentActivity()))
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        )

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            intent,
            PromotionUAShareLifecycle(inviteMessage, inviteLink, listener))
    }

    /**
     * A null listener only logs a warning, and no request is sent. Without initialization, the
     * listener gets NEED_INITIALIZE with null. Otherwise the uaUser response goes to
     * AppInvitationDataHandler.
     */
    fun getAppInvitationData(listener: Promotion.AppInvitationDataListener?) {
        val function = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            val msg = "getAppInvitationData listener is null"
            LoggerImpl.w(Promotion.TAG, msg)
            return
        }

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener.onAppInvitationData(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        PromotionNetwork.uaUser(AppInvitationDataHandler(function, listener))
    }

    /**
     * Same guards as getAppInvitationData; when they pass, the uaSenderInfo response goes to
     * AppInvitationSenderInfoHandler.
     */
    fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener?) {
        val function = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.w(Promotion.TAG, "[getAppInvitationSenderInfo] listener is null")
            return
        }

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            LoggerImpl.w(Promotion.TAG, "[getAppInvitationSenderInfo] Setup HIVE module first")

            listener.onAppInvitationSenderInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        PromotionNetwork.uaSenderInfo(AppInvitationSenderInfoHandler(function, listener))
    }

    /**
     * Fetches more-games data, then opens the exit screen through ExitLifecycle. There is no
     * initialization check here. A failed request reports NETWORK with CLOSED.
     */
    @JvmStatic
    fun showExit(listener: Promotion.PromotionViewListener?) {
        val function = LoggerImpl.getCallMethodName(2)

        PromotionNetwork.moreGames { moreGames: MoreGames ->
            if (moreGames.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Promotion::showExit] request failed")
                val result = ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.PromotionNetworkError,
                    moreGames.toString()
                )
                LoggerImpl.apiCallbackLog(Promotion.TAG, function, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return@moreGames
            }

            LoggerImpl.i(Promotion.TAG, "[Promotion::showExit] success")

            // The duplicate check runs after the response, so two quick calls both send the
            // request and only the first one opens the screen.
            if (mShowingExit) {
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "Duplicated Call of : $function"
                )
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return@moreGames
            }

            mShowingExit = true
            val intent = Intent()
            intent.putExtra(
                "hive_ui_activity_orientation",
                if (Util.isPortrait(HiveActivity.getRecentActivity()))
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            )

            HiveUiActivity.launch(
                HiveActivity.getRecentActivity(),
                intent,
                ExitLifecycle(moreGames, function, listener))
        }
    }

    /**
     * Shown by processInterworkScheme for an interwork URL that fails validation; it uses the same
     * orientation lock as the other HiveUiActivity screens.
     */
    private fun showEngagementErrorDialog() {
        val intent = Intent()
        intent.putExtra(
            "hive_ui_activity_orientation",
            if (Util.isPortrait(HiveActivity.getRecentActivity()))
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        )

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            intent,
            EngagementErrorLifecycle())
    }

    /**
     * Maps the state saved by showOfferwall from its first web view info: "0" is DISABLED and "1"
     * is ENABLED. Any other value, including nothing saved, is UNKNOWN.
     */
    fun getOfferwallState(): Promotion.OfferwallState {
        val state = Property.INSTANCE.getValue(PromotionKeys.OFFERWALL_STATE) ?: ""

        return when (state) {
            "0" -> Promotion.OfferwallState.DISABLED
            "1" -> Promotion.OfferwallState.ENABLED
            else -> Promotion.OfferwallState.UNKNOWN
        }
    }

    /**
     * Checks, in order, initialization, request failure, server response failure, a duplicate call
     * and an empty list. Each check reports CLOSED through the listener. Only a call that passes
     * all of them sets mShowingOfferwall and opens OfferwallLifecycle.
     */
    @JvmStatic
    fun showOfferwall(listener: Promotion.PromotionViewListener?) {
        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onPromotionView(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PromotionNotInitialized, ""),
                Promotion.PromotionViewResultType.CLOSED)
            return
        }

        PromotionNetwork.init(null, Promotion.PromotionWebviewType.OFFERWALL, true) { init, _, webViewInfoArrayList ->
            if (init.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Promotion::showOfferwall] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, function, init.response.result.toString())
                val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError)
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return@init
            }

            if (init.response.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Promotion::showOfferwall] response failed")
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError,
                    init.response.resultMessage
                )
                LoggerImpl.apiCallbackLog(Promotion.TAG, function, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return@init
            }

            LoggerImpl.i(Promotion.TAG, "[Promotion::showOfferwall] success")

            if (mShowingOfferwall) {
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "Duplicated Call of : $function"
                )
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return@init
            }

            // An empty list counts as success: the listener gets a default result with CLOSED, and
            // no flag is set.
            if (webViewInfoArrayList.isEmpty()) {
                LoggerImpl.d("[Promotion::showOfferwall] WebViewInfo is null or empty.")
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                return@init
            }

            mShowingOfferwall = true

            // Persists the first entry's state, so getOfferwallState reflects the most recent
            // successful response.
            Property.INSTANCE.setValue(PromotionKeys.OFFERWALL_STATE, webViewInfoArrayList[0].state.toString())
            Property.INSTANCE.writeProperties()

            val intent = Intent()
            // Uses SCREEN_ORIENTATION_SENSOR, so the offerwall follows the device's rotation in
            // either orientation. The other screens in this object are locked to the orientation
            // they start in.
            intent.putExtra("hive_ui_clear_background", true)
            intent.putExtra("hive_ui_activity_orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            HiveUiActivity.launch(
                HiveActivity.getRecentActivity(),
                intent,
                OfferwallLifecycle(webViewInfoArrayList, function, listener))
        }
    }

    /**
     * Has no listener. Without initialization it only logs; otherwise NativeReviewHandler receives
     * the review response.
     */
    @JvmStatic
    fun showNativeReview() {
        LoggerImpl.i(Promotion.TAG, "Call showNativeReview")

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            LoggerImpl.d(Promotion.TAG, "[showNativeReview] is not initialize")
            return
        }

        PromotionNetwork.review(NativeReviewHandler)
    }

    /**
     * Uses the Google Play In-App Review API only on API 21 or later with Play services available.
     * requestReviewFlow completes asynchronously; on success, launchReviewFlow runs on the most
     * recent activity. Failures and exceptions are only logged, and no result reaches a caller.
     */
    fun showGooglePlayInAppReview() {
        LoggerImpl.i(Promotion.TAG, "Call showGooglePlayInAppReview")

        val isGooglePlayServicesAvailable =
            Android.isGooglePlayServicesAvailable(HiveActivity.getRecentActivity(), false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isGooglePlayServicesAvailable) {
            try {
                val manager = ReviewManagerFactory.create(HiveActivity.getRecentActivity())
                val request = manager.requestReviewFlow()

                request.addOnCompleteListener { reviewResult ->
                    if (reviewResult.isSuccessful()) {
                        val reviewInfo = reviewResult.getResult() as ReviewInfo
                        manager.launchReviewFlow(HiveActivity.getRecentActivity(), reviewInfo)
                    } else {
                        LoggerImpl.i("[showNativeReview] reviewInfo failed : $reviewResult")
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w("[showNativeReview] exception: $e")
            }
        }
    }

    /**
     * Fetches the review configuration and passes it to internalShowReview. A failed request
     * reports NETWORK with CLOSED.
     */
    @JvmStatic
    fun showReview(listener: Promotion.PromotionViewListener?) {
        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onPromotionView(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PromotionNotInitialized, ""),
                Promotion.PromotionViewResultType.CLOSED)
            return
        }

        PromotionNetwork.review { review: Review ->
            if (review.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[showReview] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, function, review.response.result.toString())
                listener?.onPromotionView(
                    ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                    Promotion.PromotionViewResultType.CLOSED)
                return@review
            }

            LoggerImpl.i(Promotion.TAG, "[showReview] request success")
            internalShowReview(review, listener)
        }
    }

    /**
     * Shows a review only when the response state is 1; any other state reports Success with
     * "CLOSE" and CLOSED. A useCustomReview value of 0 selects the legacy screen, and any other
     * value selects the custom review.
     */
    internal fun internalShowReview(review: Review, listener: Promotion.PromotionViewListener? = null) {
        LoggerImpl.i(Promotion.TAG, "Call internalShowReview")
        val function = LoggerImpl.getCallMethodName(2)

        if (review.response.state != 1) {
            LoggerImpl.w(Promotion.TAG, "[showReview] response state is not 1(true)")
            val result = ResultAPI(ResultAPI.Code.Success, "CLOSE")
            LoggerImpl.apiCallbackLog(Promotion.TAG, function, result.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }
        if (review.response.useCustomReview == 0) {
            showHiveLegacyReview(review, listener)
        } else {
            showHiveCustomReview(review, listener)
        }
    }

    /**
     * The legacy screen needs a non-blank url, title and message; otherwise the listener gets
     * PromotionInvalidResponseData. It then checks and sets mShowingReview before
     * HiveLegacyReviewLifecycle opens.
     */
    private fun showHiveLegacyReview(review: Review, listener: Promotion.PromotionViewListener? = null) {
        val function = LoggerImpl.getCallMethodName(2)

        val data = review.response
        if (data.url.isBlank() || data.labelTitle.isBlank()
            || data.labelMsg.isBlank()
        ) {
            LoggerImpl.w(Promotion.TAG, "[showReview] response data error")
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionInvalidResponseData,
                review.toString()
            )
            LoggerImpl.apiCallbackLog(Promotion.TAG, function, result.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        if (mShowingReview) {
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.PromotionAlreadyShowing,
                "Duplicated Call of : $function"
            )
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        mShowingReview = true
        val intent = Intent()
        intent.putExtra(
            "hive_ui_activity_orientation",
            if (Util.isPortrait(HiveActivity.getRecentActivity()))
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        )

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            intent,
            HiveLegacyReviewLifecycle(review, function, listener))
    }

    /**
     * Sets mShowingReview before it checks for review data. When data is present it builds a
     * CustomReview; an imageAlignmentRight of 1 puts the image on the right. The review dialog is
     * shown on the most recent activity, and its listener receives the caller's listener together
     * with the review data.
     */
    private fun showHiveCustomReview(review: Review, listener: Promotion.PromotionViewListener? = null) {
        if (mShowingReview) {
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.PromotionAlreadyShowing,
                "Duplicated Call of : " + LoggerImpl.getCallMethodName(2)
            )
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        mShowingReview = true

        val reviewData = review.response.customReview
        if (reviewData != null) {
            val model = CustomReview(
                reviewData.title,
                reviewData.msg,
                reviewData.portImage,
                reviewData.landImage,
                reviewData.imageAlignmentRight == 1,
                reviewData.customButtonMsg,
                reviewData.customButtonUrl,
                reviewData.reviewButtonMsg,
                reviewData.reviewButtonUrl
            )

            PromotionCustomReview(HiveActivity.getRecentActivity(), model).show(
                HiveCustomReviewListener(listener, review, reviewData, reviewData))
        } else {
            Logger.w(Promotion.TAG, "response data error")
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionInvalidResponseData,
                review.toString()
            )
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
        }
    }

    /**
     * Shows a custom content by key. A null or blank content key only logs a warning, and the
     * listener is never called. BOARD and VIEW record a badge contents request for the key before
     * the forced fetch.
     */
    @JvmStatic
    fun showCustomContents(promotionCustomType: Promotion.PromotionCustomType, content_key: String?,
                           onHiveUiActivity: Boolean = false, listener: Promotion.PromotionViewListener?) {

        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onPromotionView(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PromotionNotInitialized, ""),
                Promotion.PromotionViewResultType.CLOSED)
            return
        }

        if (content_key == null || content_key.isBlank()) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] request failed : content_key is empty")
            return
        }

        var type: Promotion.PromotionWebviewType? = null

        when (promotionCustomType) {
            Promotion.PromotionCustomType.SPOT -> {
                type = Promotion.PromotionWebviewType.SPOT
            }
            Promotion.PromotionCustomType.BOARD -> {
                type = Promotion.PromotionWebviewType.CUSTOM_BOARD

                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.CUSTOMBOARD, content_key)
            }
            Promotion.PromotionCustomType.VIEW -> {
                type = Promotion.PromotionWebviewType.CUSTOM_VIEW

                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.CUSTOMVIEW, content_key)
            }
            Promotion.PromotionCustomType.DIRECT -> {
                type = Promotion.PromotionWebviewType.DIRECT
            }
        }

        PromotionNetwork.init(content_key, type, true) { init, _, webViewInfoList ->
            if (init.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] request failed")
                LoggerImpl.apiCallbackLog(
                    Promotion.TAG,
                    function,
                    init.response.result.toString()
                )
                listener?.onPromotionView(
                    ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                    Promotion.PromotionViewResultType.CLOSED
                )
                return@init
            }

            if (init.response.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] response failed")
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError,
                    init.response.resultMessage
                )
                LoggerImpl.apiCallbackLog(
                    Promotion.TAG,
                    function,
                    result.toString()
                )
                listener?.onPromotionView(
                    result,
                    Promotion.PromotionViewResultType.CLOSED
                )
                return@init
            }

            // mShowing is checked only after the response, so a duplicate call still sends its
            // request before it is rejected.
            if (mShowing) {
                LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] Already showing")
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "API Call Duplicated : $function"
                )
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return@init
            }

            if (webViewInfoList.isEmpty()) {
                LoggerImpl.d("[Promotion::showCustomContents] WebViewInfo is null or empty.")
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                return@init
            }

            LoggerImpl.i(Promotion.TAG, "[Promotion::showCustomContents] success")
            mShowing = true

            // a direct view outside of HiveUiActivity is shown straight on the recent activity
            val applyHiveUiActivity =
                when (onHiveUiActivity == false && promotionCustomType == Promotion.PromotionCustomType.DIRECT) {
                    true -> false
                    false -> true
                }

            if (applyHiveUiActivity) {
                val intent = Intent()
                intent.putExtra(
                    "hive_ui_activity_orientation",
                    if (Util.isPortrait(HiveActivity.getRecentActivity()))
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                )

                // Only the first entry's appearance type matters: "fullscreen" or "classic"
                // requests a clear background, and any other type keeps the default.
                if (TextUtils.equals(
                        "fullscreen",
                        webViewInfoList.get(0).appearance?.type
                    )
                ) {
                    intent.putExtra("hive_ui_clear_background", true)
                } else if (TextUtils.equals(
                        "classic",
                        webViewInfoList.get(0).appearance?.type
                    )
                ) {
                    intent.putExtra("hive_ui_clear_background", true)
                }

                HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, CustomContentsLifecycle(webViewInfoList, function, listener))
            }
            else {
                // The listener is stored in mPromotionDialogListener before the dialog exists, so
                // PROMOTIONSHOW can close it. The dialog is built on the main thread with auto on
                // and the custom-contents scheme and post-data functions, and it is assigned to
                // mPromotionDialog before show().
                val promotionDialogListener = CustomContentsDialogListener(function, listener)
                mPromotionDialogListener = promotionDialogListener

                // UI Thread
                Android.runOnMainThread {
                    val dialog = PromotionDialog.Builder(
                        HiveActivity.getRecentActivity(),
                        convertWebViewInfoList(webViewInfoList),
                        promotionDialogListener
                    )
                        .setAutoOn(true)
                        .setSchemeEventFunc(CustomContentsDialogScheme)
                        .setGeneratePostDataFunc(CustomContentsPostData)
                        .build()
                    mPromotionDialog = dialog
                    dialog.show()
                }
            }
        }
    }

    /**
     * Converts each network entry by parsing its toString() output as a JSONObject. A null list
     * gives an empty list.
     */
    internal fun convertWebViewInfoList(arrayList: ArrayList<PromotionNetwork.WebViewInfo>?): ArrayList<PromotionView.WebViewInfo> {
        val retList = ArrayList<PromotionView.WebViewInfo>()
        arrayList?.forEach {
            retList.add(PromotionView.WebViewInfo(JSONObject(it.toString())))
        }

        return retList
    }

    /**
     * Builds the POST body for a promotion web view. forced is normalised: "on" and "off" pass
     * through, and any other value, such as "true", becomes "off". If appendQueryParameters
     * returns null, the body falls back to fresh base post data without the promotion block.
     */
    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, isForced: String): String {
        val postData = PromotionNetwork.putPromotionBasePostData(JSONObject())
        try {
            val promotionData = JSONObject()
            promotionData.put("content_key", webViewInfo.contentKey)
            promotionData.put("pid", webViewInfo.pid)
            promotionData.put("type_webview", webViewInfo.typeWebView)
            if (isForced != "on" && isForced != "off") {
                promotionData.put("forced", "off")
            } else {
                promotionData.put("forced", isForced)
            }
            postData.put(HiveKeys.KEY_promotion, promotionData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return UserEngagementEvent.appendQueryParameters(postData)?.toString()
            ?: PromotionNetwork.putPromotionBasePostData(JSONObject()).toString()
    }

    /**
     * Forwards the enum values as strings to getBannerInfoString.
     */
    fun getBannerInfo(
        campaignType: Promotion.PromotionCampaignType,
        bannerType: Promotion.PromotionBannerType,
        listener: Promotion.PromotionBannerInfoListener?
    ) {
        getBannerInfoString(campaignType.value, bannerType.value, listener)
    }

    /**
     * Without initialization, the listener gets NEED_INITIALIZE with null. Otherwise the banner
     * request goes out with the campaign and banner type strings, and BannerInfoHandler receives
     * the response.
     */
    fun getBannerInfoString(
        campaignType: String,
        bannerType: String,
        listener: Promotion.PromotionBannerInfoListener?
    ) {
        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        PromotionNetwork.banner(campaignType, bannerType, BannerInfoHandler(function, listener))
    }

    /**
     * Requests all webview types in a single forced init call; BadgeInfoHandler turns the response
     * into badge info for the listener.
     */
    fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener?) {
        val function = LoggerImpl.getCallMethodName(2)

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), null
            )
            return
        }

        PromotionNetwork.init(null, Promotion.PromotionWebviewType.ALL, true, callback = BadgeInfoHandler(function, listener))
    }

    /**
     * Issues two forced init requests, one for the offerwall and one for banner detail, each with
     * its own callback object.
     */
    fun initialize() {
        LoggerImpl.getCallMethodName(2)
        PromotionNetwork.init(null, Promotion.PromotionWebviewType.OFFERWALL, true, callback = InitializeOfferwallState)
        PromotionNetwork.init(null, Promotion.PromotionWebviewType.BANNER_DETAIL, true, callback = InitializeBannerDetailLoader)
    }

    /**
     * Opens the banner, news or notice screens. NEWS and NOTICE open NewsV2Activity directly from
     * the cached navigation. The banner types go through an init request and HiveUiActivity.
     */
    @JvmStatic
    fun showPromotion(promotionViewType: Promotion.PromotionViewType, isForced: Boolean, menu: String?, listener: Promotion.PromotionViewListener?) {
        val function = LoggerImpl.getCallMethodName(2)
        val type: Promotion.PromotionWebviewType
        val promotion_alwayorder: Boolean

        if (AuthImpl.isInitialize() == false && AuthV4Impl.isSetup == false) {
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ), Promotion.PromotionViewResultType.CLOSED
            )
            return
        }

        // promotion_alwayorder follows isForced only for NEWS and NOTICE; both banner types always
        // use false.
        when (promotionViewType) {
            Promotion.PromotionViewType.BANNER -> {
                type = Promotion.PromotionWebviewType.BANNER_DETAIL
                promotion_alwayorder = false
            }
            Promotion.PromotionViewType.NEWS -> {
                type = Promotion.PromotionWebviewType.NEWS
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NEWS, null)
                promotion_alwayorder = isForced
            }
            Promotion.PromotionViewType.NOTICE -> {
                type = Promotion.PromotionWebviewType.NOTICE
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NOTICE, null)
                promotion_alwayorder = isForced
            }
            Promotion.PromotionViewType.BANNERLEGACY -> {
                type = Promotion.PromotionWebviewType.BANNER
                promotion_alwayorder = false
            }
        }

        when (promotionViewType) {
            Promotion.PromotionViewType.NEWS, Promotion.PromotionViewType.NOTICE -> {
                if (NewsV2Activity.navigation == null) {
                    LoggerImpl.i(Promotion.TAG, "Navigation data is not set")
                    listener?.onPromotionView(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.PromotionInvalidResponseData
                        ), Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }

                // A null menu list passes this check; only a list that is known to be empty
                // rejects the call.
                val menuCount = NewsV2Activity.navigation?.menuList?.size
                if (menuCount != null && menuCount == 0) {
                    LoggerImpl.i(Promotion.TAG, "Navigation's menu list is empty")
                    listener?.onPromotionView(
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.PromotionShowDialogFail
                        ), Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }

                val now = Calendar.getInstance()
                val value = "" + now.get(Calendar.YEAR) + now.get(Calendar.MONTH) + now.get(Calendar.DATE)

                // When not forced and the saved force-close day equals today, the listener gets
                // success with CLOSED and nothing opens.
                if (isForced == false && value == getForceTime(promotionViewType)) {
                    LoggerImpl.i(Promotion.TAG, "News ui is closed. because force button is checked")
                    listener?.onPromotionView(
                        ResultAPI(), Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }

                // These NewsV2Activity companion fields are set before the activity starts. Each
                // call replaces the values left by the previous call.
                NewsV2Activity.basePostData = PromotionNetwork.putPromotionBasePostData(JSONObject())

                NewsV2Activity.forceListener = object : NewsV2Activity.ForceListener {
                    override fun getSavedForceTime(key: String): String {
                        return getForceTime(promotionViewType)
                    }

                    override fun onClickedForceButton(key: String) {
                        saveForceTime(key)
                    }
                }

                // the listener is reported only once, on the first close
                var showPromotionListener = listener
                NewsV2Activity.buttonClickedListener = object : NewsV2Activity.ButtonClickedListener {
                    override fun onClose() {
                        showPromotionListener?.let {
                            it.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                            showPromotionListener = null
                        }
                    }

                    override fun onBanner(banner: BannerList.Banner) {
                        PromotionNetwork.newsLogClickAPI(banner.pid, NewsLogClickBannerHandler)
                    }
                }

                // Menu click times are persisted as one JSON string. getClickedTime returns an
                // empty object when nothing is stored.
                NewsV2Activity.menuListener = object : NewsV2Activity.MenuListener {
                    override fun setClickedTime(data: JSONObject) {
                        Property.INSTANCE.setValue(
                            PromotionKeys.NEWS_MENU_CLICKED_TIME, data.toString())
                        Property.INSTANCE.writeProperties()
                    }

                    override fun getClickedTime(): JSONObject {
                        val clickedTime = Property.INSTANCE.getValue(PromotionKeys.NEWS_MENU_CLICKED_TIME)
                        return clickedTime?.let { JSONObject(it) } ?: JSONObject()
                    }
                }

                // Gift pids come from the "complete" array of the additional info:
                // {"complete":[3,7]} gives [3, 7]. A missing array or unparsable info gives an
                // empty list, and optInt turns a non-numeric entry into 0.
                val giftPidList = ArrayList<Int>()
                try {
                    val proof = JSONObject(PromotionNetwork.additionalInfo).optJSONArray("complete")

                    proof?.let {
                        for (i in 0 until proof.length()) {
                            giftPidList.add(proof.optInt(i))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                NewsV2Activity.giftPidList = giftPidList

                // SchemeProcessor receives the schemes raised inside the news screen.
                NewsV2Activity.schemeEventFunc = SchemeProcessor

                Intent(HiveActivity.getRecentActivity(), NewsV2Activity::class.java).also {
                    it.putExtra(
                        "data",
                        NewsV2Activity.Data(promotion_alwayorder,
                            when (promotionViewType) {
                                Promotion.PromotionViewType.NOTICE -> "notice"
                                else -> "news"
                            },
                            menu,
                            Util.isPortrait(HiveActivity.getRecentActivity())
                        )
                    )
                }.also {
                    // The activity opens without a transition animation.
                    it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }.also { intent ->
                    runCatching {
                        HiveActivity.getRecentActivity().startActivity(intent)
                    }.onFailure {
                        listener?.onPromotionView(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.PromotionShowDialogFail
                            ), Promotion.PromotionViewResultType.CLOSED
                        )
                    }.onSuccess {
                        // OPENED is reported as soon as startActivity returns; CLOSED follows
                        // later through onClose.
                        listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
                    }
                }
            }
            else -> {
                // The banner path: request failure, server failure, a duplicate call and an empty
                // list each report CLOSED. Only a call that passes all of these sets mShowing and
                // opens PromotionActivityLifecycle.
                PromotionNetwork.init(null, type, isForced) { init, _, webViewInfoList ->
                    if (init.response.result.isFailure) {
                        LoggerImpl.w(Promotion.TAG, "[Promotion::showPromotion] request failed")
                        LoggerImpl.apiCallbackLog(Promotion.TAG, function, init.response.result.toString())
                        listener?.onPromotionView(
                            ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                            Promotion.PromotionViewResultType.CLOSED)
                        return@init
                    }

                    if (init.response.isFailure) {
                        LoggerImpl.w(Promotion.TAG, "[Promotion::showPromotion] response failed")
                        val result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionServerResponseError,
                            init.response.resultMessage)
                        LoggerImpl.apiCallbackLog(Promotion.TAG, function, result.toString())
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                        return@init
                    }

                    LoggerImpl.d(Promotion.TAG, "[Promotion::showPromotion] response success")

                    if (mShowing) {
                        val result = ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.PromotionAlreadyShowing,
                            "Duplicated Call of : $function"
                        )
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                        return@init
                    }

                    if (webViewInfoList.isEmpty()) {
                        LoggerImpl.d("[Promotion::showPromotion] WebViewInfo is null or empty.")

                        val result = ResultAPI()
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                        return@init
                    }
                    mShowing = true

                    val intent = Intent()
                    if (promotionViewType == Promotion.PromotionViewType.NEWS ||
                        promotionViewType == Promotion.PromotionViewType.NOTICE) {
                        intent.putExtra("hive_ui_clear_background", true)
                    }

                    // The orientation comes from ConfigurationImpl.hiveOrientation rather than
                    // from the portrait check the other screens use.
                    intent.putExtra(
                        "hive_ui_activity_orientation",
                        ConfigurationImpl.hiveOrientation.getSystemScreenOrientation(HiveActivity.getRecentActivity()))

                    HiveUiActivity.launch(
                        HiveActivity.getRecentActivity(),
                        intent,
                        PromotionActivityLifecycle(webViewInfoList, promotion_alwayorder, function, type, listener))
                }
            }
        }

        // Sent for every call that passes the initialization check and is not returned early in
        // the news/notice branch. In the network branch it is sent right after the request is
        // issued.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PROMOTION_BANNER)
    }

    /**
     * Delegates to ConfigurationImpl.removeDeferredDeeplinkInfo.
     */
    fun removeDeferredDeeplinkInfo() {
        LoggerImpl.d("removeDeferredDeeplinkInfo")
        ConfigurationImpl.removeDeferredDeeplinkInfo()
    }

    /**
     * Replaces the info read by getAdditionalInfo, the IAPPURCHASE flow and the gift pid list in
     * showPromotion.
     */
    fun setAdditionalInfo(additionalInfo: String) {
        PromotionNetwork.additionalInfo = additionalInfo
    }

    /**
     * Creates a new UserEngagementCoupon for each call and starts consume(); the outcome arrives
     * through the given listener.
     */
    fun consumeCoupon(
        couponCode: String,
        listener: UserEngagementCoupon.CouponListener
    ) {
        val impl = UserEngagementCoupon(couponCode, listener)
        impl.consume()
    }

    /**
     * Does nothing unless the user is logged in. The request is skipped when the stored
     * IS_COMPANION_SENDED value equals the key name itself. Otherwise a forced COMPANION init
     * request goes to AcquisitionAchievedHandler. setEngagementReady calls this on every
     * successful enable attempt.
     */
    fun setAcquisitionAchieved() {
        LoggerImpl.getCallMethodName(2)

        if (isLoggedIn == false)
            return

        val companionSended = Property.INSTANCE.getValue(PromotionKeys.IS_COMPANION_SENDED)
        companionSended?.let {
            if (it == PromotionKeys.IS_COMPANION_SENDED) {
                LoggerImpl.i(Promotion.TAG, "sendCompanion log exist : skip sending..")
                return
            }
        }

        PromotionNetwork.init(null, Promotion.PromotionWebviewType.COMPANION, true, callback = AcquisitionAchievedHandler)
    }

    /**
     * Categories that handleInterwork uses to choose a handler. GAME has no API declared and no
     * handler.
     */
    enum class InterworkTarget(val value: String) {
        AUTH("/auth"),
        SOCIAL("/social"),
        PROMOTION("/promotion"),
        USERENGAGEMENT("/userengagement"),
        GAME("/game"),
        IAP("/iap");
    }

    /**
     * Ties each interwork path to its target. PROMOTIONCOMPANION is the only path with two
     * segments.
     */
    enum class InterworkApi(val value: String, val interworkTarget: InterworkTarget) {
        AUTHLOGIN("/authlogin", InterworkTarget.AUTH),
        SOCIALINQUIRY("/socialinquiry", InterworkTarget.SOCIAL),
        SOCIALINQUERY("/socialinquery", InterworkTarget.SOCIAL),
        SOCIALMYINQUIRY("/socialmyinquiry", InterworkTarget.SOCIAL),
        SOCIALPROFILE("/socialprofile", InterworkTarget.SOCIAL),
        PROMOTIONSHOW("/promotionshow", InterworkTarget.PROMOTION),
        OFFERWALLSHOW("/offerwallshow", InterworkTarget.PROMOTION),
        PROMOTIONOFFERWALL("/promotionofferwall", InterworkTarget.PROMOTION),
        PROMOTIONCOUPON("/promotioncoupon", InterworkTarget.USERENGAGEMENT),
        IAPUPDATED("/iapupdated", InterworkTarget.IAP),
        IAPPURCHASE("/iappurchase", InterworkTarget.IAP),
        IAPPROMOTE("/iappromote", InterworkTarget.IAP),
        PROMOTIONCOMPANION("/promotion/companion", InterworkTarget.PROMOTION);

        companion object {
            // keyed by both the api path and its target
            private val map = HashMap<Any, InterworkApi>()

            /**
             * Several APIs share a target, and each later entry overwrites the earlier one. The
             * target key therefore resolves to the last declared API: AUTH to AUTHLOGIN, SOCIAL to
             * SOCIALPROFILE, PROMOTION to PROMOTIONCOMPANION, USERENGAGEMENT to PROMOTIONCOUPON
             * and IAP to IAPPROMOTE. GAME has no entry.
             */
            init {
                for (api in values()) {
                    map[api.value] = api
                    map[api.interworkTarget] = api
                }
            }

            /**
             * For a key with a leading slash, every "/" is removed and one is put back in front:
             * "/social/inquiry" becomes "/socialinquiry", which gives SOCIALINQUIRY. On a miss,
             * the key is looked up unchanged: "/promotion/companion" becomes
             * "/promotioncompanion", which misses, and the exact lookup then finds
             * PROMOTIONCOMPANION. A key without a leading slash only matches exactly, so
             * "authlogin" gives null.
             */
            fun getInterworkApi(key: String): InterworkApi? {
                if (key.startsWith("/")) {
                    val api = map["/" + Regex("/").replace(key, "")]
                    if (api != null) {
                        return api
                    }
                }
                return map[key]
            }

            /**
             * Returns the last declared API for the target, as built above; GAME gives null.
             */
            fun getInterworkApi(target: InterworkTarget): InterworkApi? {
                return map[target]
            }
        }
    }
}
