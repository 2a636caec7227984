/*
 * Builds promotion server requests and turns pieces of their JSON responses into objects. Each
 * public method creates a typed Protocol with Protocol.invoke, sets its parameters, and passes the
 * caller's lambda to request() inside a callback wrapper. Most methods call setBasePostBody, which
 * adds "user" and "game" objects built by putPromotionBasePostData, and then set a per-call
 * "promotion" object. If building parameters throws, the error is logged and the request is still
 * sent. The nested classes read response objects leniently: fields keep their defaults when keys
 * are missing.
 */
package com.galvivo.promotion

import android.text.TextUtils
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Product
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.promotionv2.Banner
import com.prilerex.hiveprotocol.promotionv2.Cpi
import com.prilerex.hiveprotocol.promotionv2.Init
import com.prilerex.hiveprotocol.promotionv2.MoreGames
import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick
import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner
import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner
import com.prilerex.hiveprotocol.promotionv2.Review
import com.prilerex.hiveprotocol.promotionv2.ReviewClick
import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo
import com.prilerex.hiveprotocol.promotionv2.UaUser
import com.prilerex.hiveprotocol.promotionv2.VideoClose
import com.prilerex.hiveprotocol.promotionv2.VideoEnd
import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList
import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.ArrayList
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

internal object PromotionNetwork {
    /**
     * Shared mutable text that is read each time a request is built. navigation sends it as a
     * top-level parameter, and putPromotionBasePostData puts it in the "game" object, so a value
     * set before a call goes out with that call.
     */
    var additionalInfo = ""

    /**
     * Sends flat top-level parameters and does not use setBasePostBody. If any getter throws, the
     * parameters after it are skipped, but the request still goes out with whatever was already
     * set.
     */
    fun navigation(callback: (navigation: Navigation) -> Unit) {
        val protocol = Protocol.invoke<Navigation>()

        try {
            // Read inside the try so that a failure to get the account ends up in the catch and
            // does not escape before request().
            val account = HiveLifecycle.account

            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_language, Android.language)
            protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
            protocol.setParam(HiveKeys.KEY_device_country, Android.country)
            protocol.setParam(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
            protocol.setParam(HiveKeys.KEY_analytics_id, Configuration.analyticsId)
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_app_version, Product.getBuildVersion())
            protocol.setParam(HiveKeys.KEY_age_gate_u13, ConfigurationImpl.getAgeGateU13())
            // Locale.US keeps the lowercase form the same on every device locale. Locale-sensitive
            // casing would otherwise turn "I" into a dotless i under Turkish rules.
            protocol.setParam(HiveKeys.KEY_hive_theme, ConfigurationImpl.getHiveTheme().value.lowercase(Locale.US))
            protocol.setParam(HiveKeys.KEY_timezone, Configuration.timezone)

            protocol.setParam(HiveKeys.KEY_did, account.did)
            protocol.setParam(HiveKeys.KEY_vid, account.vid)
            protocol.setParam(HiveKeys.KEY_uid, account.uid)
            protocol.setParam(HiveKeys.KEY_additionalinfo, additionalInfo)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] navigation Exception: $e")
        }

        // Runs outside the try, so a failure while setting parameters never stops the request.
        protocol.request(NavigationCallback(callback))
    }

    /**
     * Builds a "promotion" object holding the content key, the webview type, the forced flag and
     * the optional deeplink object, and sends it on top of the base body.
     */
    fun init(contentKey: String?, webViewType: Promotion.PromotionWebviewType, forced: Boolean, argDeeplinkJsonObj: JSONObject? = null, callback: (init: Init, count: Int, arrayList: java.util.ArrayList<WebViewInfo>) -> Unit) {

        val protocol = Protocol.invoke<Init>()
        val promotionJsonObj = JSONObject()

        try {
            promotionJsonObj.put(HiveKeys.KEY_content_key, contentKey)
            // The pid is fixed at 0 for this call. The other calls pass a real pid.
            promotionJsonObj.put(HiveKeys.KEY_pid, 0)
            promotionJsonObj.put(HiveKeys.KEY_type_webview, webViewType.value)
            // The boolean is sent as text: true becomes "on" and false becomes "off".
            promotionJsonObj.put(HiveKeys.KEY_forced, if (forced) "on" else "off")
            promotionJsonObj.put(HiveKeys.KEY_deeplink, argDeeplinkJsonObj)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] init Exception: $e")
        }

        // setBasePostBody may leave "promotion" as a JSON null placeholder. The next line replaces
        // it with the object built above.
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        // InitCallback parses the response's webview array and passes its count on.
        protocol.request(InitCallback(callback))
    }

    /**
     * Sends the campaign type and banner type inside "promotion". The response goes to
     * BannerListCallback.
     */
    fun bannerList(campaignType: String, bannerType: String, callback: (bannerList: BannerList) -> Unit) {
        val protocol = Protocol.invoke<BannerList>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_type_camp, campaignType)
            promotionJsonObj.put(HiveKeys.KEY_type_banner, bannerType)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] bannerList Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(BannerListCallback(callback))
    }

    /**
     * Sends flat parameters rather than the base body. authType decides which stored device id is
     * sent and is also sent as vid_type.
     */
    fun cpi(authType: String, callback: (cpi: Cpi) -> Unit) {
        val protocol = Protocol.invoke<Cpi>()
        try {
            // User Info
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            // Only the exact string "v1" reads the AuthKeys store. Any other value, including an
            // empty string, reads AuthV4Keys.DID.
            if (authType == "v1") {
                protocol.setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthKeys.DID))
            } else {
                protocol.setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthV4Keys.DID))
            }
            protocol.setParam(HiveKeys.KEY_vid_type, authType)

            protocol.setParam(HiveKeys.KEY_device, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_referrer, AnalyticsReferrerSender.getReferrer())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_device_language, Android.language)
            protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
            protocol.setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
            // Sent as the number 1 or 0, not as a boolean.
            protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, if (Android.isLimitAdTracking) 1 else 0) // num.

            // Advertising
            try {
                // TextUtils.isEmpty treats null and "" alike, so deferred_link is added only when
                // there is real text. The getter is called again for the log line and for the
                // parameter.
                if (!TextUtils.isEmpty(ConfigurationImpl.getDeferredDeeplinkInfo())) {
                    LoggerImpl.d("CPI action, defer : " + ConfigurationImpl.getDeferredDeeplinkInfo())
                    protocol.setParam(HiveKeys.KEY_deferred_link, ConfigurationImpl.getDeferredDeeplinkInfo())
                } else {
                    LoggerImpl.d("CPI action, defer empty")
                }
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] cpi Exception: $e")
        }

        protocol.request(CpiCallback(callback))
    }

    /**
     * Sends only the base body, so "promotion" stays the JSON null set by setBasePostBody.
     */
    fun moreGames(callback: (moreGames: MoreGames) -> Unit) {
        val protocol = Protocol.invoke<MoreGames>()

        setBasePostBody(protocol)

        protocol.request(MoreGamesCallback(callback))
    }

    /**
     * The user's choice goes in "promotion" under type_button. The response goes to
     * MoreGamesClickCallback.
     */
    fun moreGamesClick(userSelected: String, callback: (moreGamesClick: MoreGamesClick) -> Unit) {
        val protocol = Protocol.invoke<MoreGamesClick>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_type_button, userSelected)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] moreGamesClick Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(MoreGamesClickCallback(callback))
    }

    /**
     * Same shape as moreGames: base body only, with a null "promotion".
     */
    fun review(callback: (review: Review) -> Unit) {
        val protocol = Protocol.invoke<Review>()

        setBasePostBody(protocol)

        protocol.request(ReviewCallback(callback))
    }

    /**
     * Sends the user's choice as type_button and then reports the same value to analytics.
     */
    fun reviewClick(userSelected: String, callback: (reviewClick: ReviewClick) -> Unit) {
        val protocol = Protocol.invoke<ReviewClick>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_type_button, userSelected)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] reviewClick Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(ReviewClickCallback(callback))

        // Called once request() returns, whatever the server later answers, so the analytics event
        // is not tied to the response.
        AnalyticsImpl.sendReviewClick(userSelected)
    }

    /**
     * Sends the same request body as bannerList, but through the Banner protocol. Its callback
     * also receives a list of Promotion.PromotionBanner.
     */
    fun banner(typeCamp: String, typeBanner: String, callback: (banner: Banner, bannerList: java.util.ArrayList<Promotion.PromotionBanner>) -> Unit) {
        val protocol = Protocol.invoke<Banner>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_type_camp, typeCamp)
            promotionJsonObj.put(HiveKeys.KEY_type_banner, typeBanner)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] banner Exception: $e")
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        // BannerCallback parses the banners of a successful response.
        protocol.request(BannerCallback(callback))
    }

    /**
     * The "promotion" object carries the pid, the close type, the error message and the runtime,
     * with the values passed through as given.
     */
    fun videoClose(pid: Int, type: String, errorMessage: String, runtime: Int, callback: (videoClose: VideoClose) -> Unit) {
        val protocol = Protocol.invoke<VideoClose>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_pid, pid)
            promotionJsonObj.put(HiveKeys.KEY_type_video_close, type)
            promotionJsonObj.put(HiveKeys.KEY_message, errorMessage)
            promotionJsonObj.put(HiveKeys.KEY_runtime, runtime)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] moreGamesClick Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(PromotionNetworkVideoCloseCallback(callback))
    }

    /**
     * Only the pid is added to "promotion".
     */
    fun videoEnd(pid: Int, callback: (videoEnd: VideoEnd) -> Unit) {
        val protocol = Protocol.invoke<VideoEnd>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_pid, pid)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] moreGamesClick Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(PromotionNetworkVideoEndCallback(callback))
    }

    /**
     * Reads the pid and the bucket number from a parsed WebViewInfo. When the info has no
     * banner_detail object, null is passed to put for bucket_number.
     */
    fun newsLogClickAPI(webviewInfo: WebViewInfo, callback: (newsLogClickBanner: NewsLogClickBanner) -> Unit) {
        val protocol = Protocol.invoke<NewsLogClickBanner>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_pid, webviewInfo.pid)
            promotionJsonObj.put(HiveKeys.KEY_bucket_number, webviewInfo.bannerDetail?.bucketNumber)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] newsLogClickAPI Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(NewsLogClickCallback1(callback))
    }

    /**
     * Builds the same body as the WebViewInfo overload of newsLogClickAPI, but sends it through
     * the NewsLogOpenBanner protocol.
     */
    fun newsLogOpenAPI(webviewInfo: WebViewInfo, callback: (newsLogOpenBanner: NewsLogOpenBanner) -> Unit) {
        val protocol = Protocol.invoke<NewsLogOpenBanner>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_pid, webviewInfo.pid)
            promotionJsonObj.put(HiveKeys.KEY_bucket_number, webviewInfo.bannerDetail?.bucketNumber)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] newsLogOpenAPI Exception: $e")
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(NewsLogOpenCallback(callback))
    }

    /**
     * This overload sends only a pid with no bucket number, and its result goes to
     * NewsLogClickCallback2 instead of NewsLogClickCallback1.
     */
    fun newsLogClickAPI(pid: Int, callback: (newsLogClickBanner: NewsLogClickBanner) -> Unit) {
        val protocol = Protocol.invoke<NewsLogClickBanner>()

        val promotionJsonObj = JSONObject()
        try {
            promotionJsonObj.put(HiveKeys.KEY_pid, pid)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] newsLogClickAPI Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJsonObj)

        protocol.request(NewsLogClickCallback2(callback))
    }

    /**
     * Adds two top-level parameters to the base body, using plain string keys rather than
     * HiveKeys. receiver_vid is the current account's vid at call time.
     */
    fun uaSenderInfo(callback: (uaSenderInfo: UaSenderInfo, uaInfo: Promotion.AppInvitationSenderInfo?) -> Unit) {
        val protocol = Protocol.invoke<UaSenderInfo>()

        setBasePostBody(protocol)

        protocol.setParam("appindex", Configuration.appindex)
        protocol.setParam("receiver_vid", HiveLifecycle.account.vid)

        protocol.request(PromotionNetworkUaSenderInfoCallback(callback))
    }

    /**
     * Sends only the base body, with a null "promotion".
     */
    fun uaUser(callback: (uaUser: UaUser, uaInfo: Promotion.AppInvitationData?) -> Unit) {
        val protocol = Protocol.invoke<UaUser>()

        setBasePostBody(protocol)

        protocol.request(PromotionNetworkUaUserCallback(callback))
    }

    /**
     * Builds a fresh base object and copies its "user" and "game" objects into top-level
     * parameters. optJSONObject returns null for a missing key, so if putPromotionBasePostData
     * failed, both parameters are set to null. Callers ignore the returned protocol.
     */
    private fun setBasePostBody(protocol: Protocol<*>): Protocol<*> {
        LoggerImpl.d("[PromotionNetwork] setBasePostBody")
        val promotionPostBody = putPromotionBasePostData(JSONObject())
        protocol.setParam(HiveKeys.KEY_user, promotionPostBody.optJSONObject(HiveKeys.KEY_user.value))
        protocol.setParam(HiveKeys.KEY_game, promotionPostBody.optJSONObject(HiveKeys.KEY_game.value))

        // Gives "promotion" an explicit JSON null only when nothing has set it yet. Callers that
        // need a promotion object set it after this call.
        if (protocol.isNull(HiveKeys.KEY_promotion)) {
            protocol.setParam(HiveKeys.KEY_promotion, JSONObject.NULL)
        }
        return protocol
    }

    /**
     * Fills the given object in place and returns that same object. Every value is read fresh from
     * account, device and configuration state on each call.
     */
    internal fun putPromotionBasePostData(jsonObject: JSONObject): JSONObject {
        LoggerImpl.d("[PromotionNetwork] putPromotionBasePostData")
        try {
            val account = HiveLifecycle.account

            /**
             * user info
             */
            val userVid = if (account.vid == null || account.vid.isNullOrBlank()) "-703" else account.vid
            val userVidType = account.vidType
            // The device id always comes from the AuthKeys store here. cpi, by contrast, chooses
            // its store from the auth type.
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            // The display size is measured against the most recent activity. Its x and y become
            // width and height below.
            val displaySize = Android.getDisplaySize(HiveActivity.getRecentActivity())
            // The mac field is always sent as JSON null.
            val mac = JSONObject.NULL
            val advertisingId = Android.advertisingId
            val is_limit_ad_tracking = Android.isLimitAdTracking
            val language = ConfigurationImpl.hiveLanguage
            val country = Android.country
            val deviceWidth = displaySize.x
            val deviceHeight = displaySize.y

            val deviceModel = Android.deviceModel
            val osVersion = Android.OSVersion

            val userObj = JSONObject().putCI()
            userObj.put(HiveKeys.KEY_vid, userVid)
            userObj.put(HiveKeys.KEY_vid_type, userVidType)
            userObj.put(HiveKeys.KEY_uid, account.uid)
            userObj.put(HiveKeys.KEY_world, ConfigurationImpl.serverId)
            userObj.put(HiveKeys.KEY_did, did)
            userObj.put(HiveKeys.KEY_mac, mac)
            userObj.put(HiveKeys.KEY_advertising_id, advertisingId)
            userObj.put(HiveKeys.KEY_is_limit_ad_tracking, if (is_limit_ad_tracking) 1 else 0)
            userObj.put(HiveKeys.KEY_language, language)
            userObj.put(HiveKeys.KEY_country, country)
            // Width and height are sent as strings. For example, a width of 1080 becomes "1080".
            userObj.put(HiveKeys.KEY_width, deviceWidth.toString())
            userObj.put(HiveKeys.KEY_height, deviceHeight.toString())
            userObj.put(HiveKeys.KEY_device, deviceModel)
            userObj.put(HiveKeys.KEY_os_version, osVersion)

            /**
             * game info
             */
            val appId = com.galvivo.Configuration.appId
            val appVersion = Android.appVersion
            val appVersionCode = Android.getAppVersionCode()

            val gameObj = JSONObject()
            gameObj.put(HiveKeys.KEY_appid, appId)
            gameObj.put(HiveKeys.KEY_app_version, appVersion)
            gameObj.put(HiveKeys.KEY_app_versioncode, appVersionCode)
            // lib_version is always JSON null.
            gameObj.put(HiveKeys.KEY_lib_version, JSONObject.NULL)
            gameObj.put(HiveKeys.KEY_sdk_version, com.galvivo.Configuration.hiveSDKVersion)
            gameObj.put(HiveKeys.KEY_additionalinfo, additionalInfo)

            // The three keys are written last. If any earlier read throws, none of them is added
            // and the object comes back unchanged.
            jsonObject.put(HiveKeys.KEY_user, userObj)
            jsonObject.put(HiveKeys.KEY_game, gameObj)
            jsonObject.put(HiveKeys.KEY_promotion, JSONObject.NULL)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] putPromotionBasePostData Exception : $e")
        }
        return jsonObject
    }

    /**
     * Wraps a banner_detail object and keeps its serialized text in rawdata. getString throws on a
     * missing key, so reading stops at the first missing one. For example, with no "image",
     * interworkUrl, bannerLink, typeLink and eventPeriod all stay null.
     */
    class BannerDetail constructor(private val jsonObj: JSONObject) {
        var rawdata: String? = null
        var bannerLink: String? = null
        var typeLink: String? = null
        var imageUrl: String? = null
        var bucketNumber = 0
        var interworkUrl: String? = null
        var eventPeriod: EventPeriod? = null

        init {
            rawdata = jsonObj.toString()
            try {
                // Read first with optInt, so it survives a later failure and becomes 0 when
                // absent.
                bucketNumber = jsonObj.optInt("bucket_number")
                imageUrl = jsonObj.getString("image")
                interworkUrl = jsonObj.getString("interwork_url")
                bannerLink = jsonObj.getString("link")
                typeLink = jsonObj.getString("type_link")
                val eventPeriodObject = jsonObj.optJSONObject("event_period")
                if (eventPeriodObject != null) {
                    eventPeriod = EventPeriod(eventPeriodObject)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * The other fields are filled only when "visiable" is exactly "y", which is
         * case-sensitive. "Y", a missing key or anything else leaves them null. When filled, a
         * missing "text" gives null, while a missing "message" or "time" gives an empty string.
         */
        class EventPeriod constructor(jsonObj: JSONObject) {
            var visiable = "n"
            var periodText: String? = null
            var message: String? = null
            var time: String? = null

            init {
                try {
                    visiable = jsonObj.optString("visiable", "n")
                    if ("y" == visiable) {
                        periodText = jsonObj.optString("text", null)
                        message = jsonObj.optString("message")
                        time = jsonObj.optString("time")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Pretty-prints the original JSON with an indent of 4, so changes made to the vars are not
         * reflected.
         */
        override fun toString(): String {
            return jsonObj.toString(4)
        }
    }

    /**
     * Collects the pid and one BannerImage per element of "images". The length check guards the
     * do-while against an empty array. An element that is not an object throws inside
     * getJSONObject, which stops the loop, and the images already added are kept.
     */
    class BannerImageInfo constructor(private val jsonObj: JSONObject) {
        var pid = 0
        var imageUrls: java.util.ArrayList<BannerImage> = ArrayList()

        init {
            try {
                pid = jsonObj.optInt("pid")
                val imagesObj = jsonObj.optJSONArray("images")
                if (imagesObj != null) {
                    var i = 0
                    val length = imagesObj.length()
                    if (length > 0) {
                        do {
                            val detailObj = imagesObj.getJSONObject(i++)
                            val bannreImage = BannerImage(detailObj)
                            imageUrls.add(bannreImage)
                        } while (i < length)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * bucket_number is read before url, so a missing url still leaves the bucket set, and url
         * stays null.
         */
        class BannerImage constructor(bannerImageJsonObj: JSONObject) {
            var bucketNumber = 0
            var url: String? = null

            init {
                try {
                    bucketNumber = bannerImageJsonObj.optInt("bucket_number")
                    url = bannerImageJsonObj.getString("url")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        override fun toString(): String {
            return jsonObj.toString(4)
        }
    }

    /**
     * Reads only with opt* methods, so missing keys give "" or 0 without throwing. Each nested
     * object is built only when its key holds a JSON object. originJson refers to the same object
     * that was passed in.
     */
    class WebViewInfo constructor(private val jsonObj: JSONObject) {
        var url = ""
        var typeWebView = ""
        var contentKey = ""
        var pid = 0
        var state = 0
        var style = ""
        var badge: Badge? = null
        var appearance: ViewAppearance? = null
        var bannerDetail: BannerDetail? = null
        var webBanner: WebBanner? = null
        var originJson: JSONObject? = null

        init {
            url = jsonObj.optString("url")
            typeWebView = jsonObj.optString("type_webview")
            contentKey = jsonObj.optString("content_key")
            pid = jsonObj.optInt("pid")
            state = jsonObj.optInt("state")
            style = jsonObj.optString("style")
            val badgeObj = jsonObj.optJSONObject("badge")
            if (badgeObj != null) {
                badge = Badge(badgeObj)
            }
            val appearanceObj = jsonObj.optJSONObject("appearance")
            if (appearanceObj != null) {
                appearance = ViewAppearance(appearanceObj)
            }
            val bannerDetailObj = jsonObj.optJSONObject("banner_detail")

            if (bannerDetailObj != null) {
                bannerDetail = BannerDetail(bannerDetailObj)
            }
            // This local name shadows the property, which is why the assignment needs this.
            val webBanner = jsonObj.optJSONObject("web_banner")
            if (webBanner != null) {
                this.webBanner = WebBanner(webBanner)
            }
            originJson = jsonObj
        }

        override fun toString(): String {
            return jsonObj.toString(4)
        }
    }

    /**
     * use is 0 when the key is missing or not numeric.
     */
    class WebBanner constructor(private val jsonObj: JSONObject) {
        var use = 0

        init {
            use = jsonObj.optInt("use")
        }

        override fun toString(): String {
            return jsonObj.toString(4)
        }
    }

    /**
     * Reads strictly, in order: a missing or invalid value stops parsing and is logged. startDate
     * and expire stay at the -1 sentinel when they are not read. For example, when type_badge is
     * missing, all three fields keep their defaults.
     */
    class Badge constructor(private val jsonObj: JSONObject) {
        var typeBadge = ""
        var startDate = -1
        var expire = -1

        init {
            try {
                typeBadge = jsonObj.getString("type_badge")
                startDate = jsonObj.getInt("startdate")
                expire = jsonObj.getInt("expire_second")
            } catch (e: Exception) {
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] Badge Exception: $e")
            }
        }

        override fun toString(): String {
            return jsonObj.toString(4)
        }
    }

    /**
     * type is required. If it is missing, the exception skips the color reads, but the colors
     * already hold the same defaults that optString would have used. For example, {} gives type ""
     * and frame color "#ff9030".
     */
    class ViewAppearance constructor(private val jsonObj: JSONObject) {
        var type = ""
        var frameColor = "#ff9030"
        var navbarColor = "#ba9d81"
        var navbarButtonInactiveColor = "#f9f9f9"

        init {
            try {
                type = jsonObj.getString("type")
                frameColor = jsonObj.optString("frame_color", "#ff9030")
                navbarColor = jsonObj.optString("navbar_color", "#ba9d81")
                navbarButtonInactiveColor = jsonObj.optString("navbar_button_inactive_color", "#f9f9f9")
            } catch (e: Exception) {
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] ViewAppearance Exception: $e")
            }
        }

        override fun toString(): String {
            return jsonObj.toString(4)
        }
    }

    /**
     * Parses leniently with opt* methods: missing scalars become 0 or "". icon and contents are
     * built only when their keys hold objects.
     */
    class Menu constructor(private val jsonObject: JSONObject) {
        var id = 0
        var order = 0
        var title = ""
        var promotionType = ""
        var bannerType = ""
        var lastBannerUpdated = 0
        var icon: Icon? = null
        var contents: Contents? = null

        init {
            id = jsonObject.optInt("id")
            order = jsonObject.optInt("order")
            title = jsonObject.optString("title")
            promotionType = jsonObject.optString("promotion_type")
            bannerType = jsonObject.optString("banner_type")
            lastBannerUpdated = jsonObject.optInt("last_banner_updated")
            val iconObj = jsonObject.optJSONObject("icon")
            if (iconObj != null) {
                icon = Icon(iconObj)
            }
            val contentsObj = jsonObject.optJSONObject("contents")
            if (contentsObj != null) {
                contents = Contents(contentsObj)
            }
        }

        override fun toString(): String {
            return jsonObject.toString(4)
        }

        /**
         * Three text fields, each "" when missing.
         */
        class Contents constructor(private val jsonObject: JSONObject) {
            var area = ""
            var link = ""
            var accept = ""

            init {
                area = jsonObject.optString("area")
                link = jsonObject.optString("link")
                accept = jsonObject.optString("accept")
            }

            override fun toString(): String {
                return jsonObject.toString(4)
            }
        }

        /**
         * Three icon strings read from on_light_dark, off_light and off_dark, each "" when
         * missing.
         */
        class Icon constructor(private val jsonObject: JSONObject) {
            var onLightDark = ""
            var offLight = ""
            var offDark = ""

            init {
                onLightDark = jsonObject.optString("on_light_dark")
                offLight = jsonObject.optString("off_light")
                offDark = jsonObject.optString("off_dark")
            }

            override fun toString(): String {
                return jsonObject.toString(4)
            }
        }
    }
}
