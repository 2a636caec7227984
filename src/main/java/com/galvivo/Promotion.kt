/*
 * Exposes the promotion module's public API as a singleton. Each show, get and set call writes an
 * API-called log, forwards its arguments to PromotionImpl, and most then write an API-return log.
 * Results reach callers through the listener interfaces declared here, except for
 * getOfferwallState, processURI and setEngagementReady, which return values directly. The enums
 * pair each promotion, campaign, banner, webview and engagement kind with a lowercase string, and
 * most have a companion lookup from that string back to the constant. The data classes at the end
 * parse invitation, campaign and banner JSON into fields, and the invitation classes serialize
 * them back through toJson, which toString reuses.
 */
package com.galvivo

import com.prilerex.hivecore.StringUtil
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import com.galvivo.promotion.PromotionImpl
import com.galvivo.promotion.PromotionKeys
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/******************************************************************************************************************
 * com.galvivo.Promotion :
 * 프로모션 모듈
 ******************************************************************************************************************/
object Promotion {
    /**
     * Simple class name of this object, used as the tag in every LoggerImpl call below.
     */
    val TAG = Promotion::class.java.simpleName

    // 뉴스 창 호출
    fun showNews(menu: String, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("menu = $menu, listener = %s", listener))
        // Always requests the NEWS type with isForced set to true and passes menu through;
        // showPromotion reaches the same PromotionImpl call with a caller-chosen type and flag and
        // a null menu.
        PromotionImpl.showPromotion(PromotionViewType.NEWS, true, menu, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 이탈 창 호출
    fun showExit(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Nothing is returned here; any outcome reaches listener.onPromotionView as a
        // PromotionViewResultType.
        PromotionImpl.showExit(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 프로모션 창 호출
    fun showPromotion(promotionType: PromotionViewType, isForced: Boolean, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Passes null where showNews passes its menu, so callers control only the view type and
        // the forced flag.
        PromotionImpl.showPromotion(promotionType, isForced, null, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 오퍼월 창 호출
    fun showOfferwall(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.showOfferwall(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 리뷰창 호출
    fun showReview(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PromotionImpl.showReview(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 네이티브 리뷰창 호출
    fun showNativeReview() {
        LoggerImpl.apiCalledLog(TAG, "")
        // Takes no listener, so this path gives the caller no result callback.
        PromotionImpl.showNativeReview()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // custom.Contents
    fun showCustomContents(promotionCustomType: PromotionCustomType, contentsKey: String, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Differs from showCustomContentsOnGameWindow only in this third argument, which is true
        // here and false there.
        PromotionImpl.showCustomContents(promotionCustomType, contentsKey, true, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun showCustomContentsOnGameWindow(promotionCustomType: PromotionCustomType, contentsKey: String, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.showCustomContents(promotionCustomType, contentsKey, false, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 오퍼월 상태 확인
    fun getOfferwallState(): OfferwallState {
        LoggerImpl.apiCalledLog(TAG, "")
        // Returned synchronously, unlike the listener-based calls; the state's string value, for
        // example 'enabled', is what gets logged.
        val strResult = PromotionImpl.getOfferwallState()
        LoggerImpl.apiReturnLog(TAG, strResult.value)
        return strResult
    }

    // 강제로 프로모션 데이터 갱신
    fun updatePromotionData() {
        // Calls requestNavigation directly and writes neither an API-called nor an API-return log
        // entry, unlike the other entry points.
        PromotionImpl.requestNavigation()
    }

    // link 데이터 처리
    // [ true / false ]
    fun processURI(uri: String): Boolean {
        LoggerImpl.apiCalledLog(TAG, String.format("uri = %s", uri))
        // The Boolean from PromotionImpl is returned unchanged and logged as 'return : true' or
        // 'return : false'.
        val bResult = PromotionImpl.processURI(uri)
        LoggerImpl.apiReturnLog(TAG, "return : $bResult")
        return bResult
    }

    // 추가 정보 설정
    fun setAdditionalInfo(additionalInfo: String) {
        LoggerImpl.apiCalledLog(TAG, String.format(""))
        PromotionImpl.setAdditionalInfo(additionalInfo)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 엔게이지먼트 준비 상태 설정
    fun setEngagementReady(bReady: Boolean): ResultAPI {
        LoggerImpl.apiCalledLog(TAG, String.format("bReady = %s", bReady))
        // The ResultAPI comes back synchronously, and the log line embeds its string form.
        val result = PromotionImpl.setEngagementReady(bReady)
        LoggerImpl.apiReturnLog(TAG, "result : $result")
        return result
    }

    // 엔게이지먼트 리스너
    fun setEngagementListener(listener: EngagementListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Only the call is logged; no return log follows, unlike setEngagementReady.
        PromotionImpl.setEngagementListener(listener)
    }

    /**
     * Callback for the view-showing calls; promotionEventType reports the stage the view reached,
     * such as OPENED or CLOSED.
     */
    interface PromotionViewListener {   // 팝업 호출시 사용되는 리스너
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    /**
     * This listener and the WithJSON variant below deliver the same details in two shapes: a
     * PromotionViewInfo list here and a raw JSONObject there. Both arguments are nullable, so
     * implementations must accept null.
     */
    interface PromotionViewInfoListener { // 컨텐츠 상세 정보
        fun onReceiveInfo(result: ResultAPI?, viewInfo: ArrayList<PromotionViewInfo>?)
    }

    interface PromotionViewInfoWithJSONListener { // 컨텐츠 상세 정보
        fun onReceiveInfo(result: ResultAPI?, viewData: JSONObject?)
    }

    /**
     * The result and the banner list are both nullable, so implementations must handle a null
     * list.
     */
    interface PromotionBannerInfoListener { // 배너 호출시 사용되는 리스너
        fun onReceiveInfo(result: ResultAPI?, bannerInfoList: ArrayList<PromotionBanner>?)
    }

    interface PromotionBadgeInfoListener { // 뱃지 정보 수신 리스너
        fun onReceiveInfo(result: ResultAPI?, badgeInfoList: ArrayList<PromotionBadge>?)
    }

    /**
     * 뱃지 정보 획득 함수
     *
     * @param listener
     */
    fun getBadgeInfo(listener: PromotionBadgeInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // The badge list comes back through listener.onReceiveInfo, not as a return value.
        PromotionImpl.getBadgeInfo(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface PromotionShareListener {
        fun onPromotionShare(result: ResultAPI)
    }

    /**
     * Both invitation listeners take nullable arguments, so implementations must accept a null
     * data object alongside the result.
     */
    interface AppInvitationDataListener {
        fun onAppInvitationData(result: ResultAPI?, appInvitationData: AppInvitationData?)
    }

    interface AppInvitationSenderInfoListener {
        fun onAppInvitationSenderInfo(result: ResultAPI?, appInvitationSenderInfo: AppInvitationSenderInfo?)
    }

    // UA 공유 창 호출
    fun showUAShare(inviteMessage: String, inviteLink: String, listener: PromotionShareListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.showUAShare(inviteMessage, inviteLink, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 초대 데이터 요청
    fun getAppInvitationData(listener: AppInvitationDataListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.getAppInvitationData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 초대 발송자 정보 반환
    fun getAppInvitationSenderInfo(listener: AppInvitationSenderInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.getAppInvitationSenderInfo(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 배너 획득
    fun getBannerInfo(
            campaignType: PromotionCampaignType,
            bannerType: PromotionBannerType,
            listener: PromotionBannerInfoListener
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.getBannerInfo(campaignType, bannerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 배너 획득
    fun getBannerInfoString(campaignType: String, bannerType: String, listener: PromotionBannerInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Variant of getBannerInfo that passes campaignType and bannerType as raw strings;
        // PromotionCampaignType.get and PromotionBannerType.get map such strings back to
        // constants.
        PromotionImpl.getBannerInfoString(campaignType, bannerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 뷰 정보 획득 함수
    fun getViewInfo(promotionCustomType: PromotionCustomType, content_key: String, listener: PromotionViewInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        PromotionImpl.getViewInfo(promotionCustomType, content_key, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface EngagementListener {
        /**
         * 엔게이지먼트 이벤트 콜백 리스너
         */
        fun onEngagement(result: ResultAPI, engagementEventType: EngagementEventType, engagementEventState: EngagementEventState, param: JSONObject?)
    }

    /**
     * Each constant carries a fixed string, for example BEGIN has 'engagement_begin'. There is no
     * lookup from the string back to the constant.
     */
    enum class EngagementEventState
    constructor(val value: String) {
        BEGIN("engagement_begin"),

        FINISH("engagement_finish"),

        START("engagement_start"),

        END("engagement_end")
    }

    /**
     * Every value starts with 'engagement'. EVENT_TYPE is the bare prefix, and the others add a
     * suffix, for example COUPON has 'engagement_coupon'. This enum has no companion lookup.
     */
    enum class EngagementEventType constructor(val value: String) {
        /***
         * engament event type
         */
        EVENT_TYPE("engagement"),

        /***
         * promotion view
         */
        PROMOTION_VIEW("engagement_promotion_view"),

        /***
         * offerwall view
         */
        OFFERWALL_VIEW("engagement_offerwall_view"),

        // 이하 엔게이지먼트 타입
        /***
         * 유저 획득 확인창 호출
         */
        USERACQUISTION("engagement_useracquistion"),

        /***
         * 쿠폰 입력창 호출
         */
        COUPON("engagement_coupon"),

        /***
         * Hive 인증창 호출
         */
        AUTH_LOGIN_VIEW("engagement_login"),

        /***
         * 문의창 호출
         */
        SOCIAL_INQUIRY_VIEW("engagement_social_inquiry"),

        /***
         * 내 문의창 호출
         */
        SOCIAL_MYINQUIRY_VIEW("engagement_social_myinquiry"),

        /***
         * 프로필창 호출
         */
        SOCIAL_PROFILE_VIEW("engagement_social_profile"),

        /***
         * 이벤트 창 호출
         */
        EVENT("engagement_event"),

        /***
         * iap 업데이트 호출
         */
        IAP_UPDATED("engagement_iapupdated"),

        /***
         * 결제창 호출
         */
        IAP_PURCHASE("engagement_iappurchase"),

        /***
         * iap 프로모션 창 호출
         */
        IAP_PROMOTE("engagement_iappromote"),

        /***
         * engagement companion 창 호출
         */
        COMPANION("engagement_companion")
    }

    /**
     * Has no string value, so only the constant itself identifies a result.
     */
    enum class PromotionViewResultType {
        /***
         * 창 열림
         */
        OPENED,

        /***
         * 창 닫힘
         */
        CLOSED,

        /***
         * 재생 시작
         */
        START_PLAYBACK,

        /***
         * 재생 종료
         */
        FINISH_PLAYBACK,

        /***
         * 종료 필요
         */
        NEED_TO_EXIT,

        /***
         * 뒤로 가기
         */
        GOBACK
    }

    enum class PromotionViewType(val value: String) {
        BANNERLEGACY("bannerlegacy"),
        BANNER("banner"),
        NEWS("news"),
        NOTICE("notice");

        companion object {
            /**
             * Scans values() with exact, case-sensitive equality: PromotionViewType["news"] yields
             * NEWS, while "News" yields null, so callers must handle null.
             */
            operator fun get(value: String): PromotionViewType? {
                for (promotionViewType in values()) {
                    if (value == promotionViewType.value) {
                        return promotionViewType
                    }
                }
                return null
            }
        }

    }

    enum class PromotionCustomType(val value: String) {
        VIEW("view"),
        BOARD("board"),
        SPOT("spot"),

        // 직접 호출
        DIRECT("direct");

        companion object {
            /**
             * Same lookup pattern as PromotionViewType.get: "direct" returns DIRECT, and any
             * unmatched string returns null.
             */
            operator fun get(value: String): PromotionCustomType? {
                for (promotionCustomType in values()) {
                    if (value == promotionCustomType.value) {
                        return promotionCustomType
                    }
                }
                return null
            }
        }

    }

    /**
     * Pairs each target string with a fixed PromotionKeys constant; this enum has no string
     * lookup.
     */
    enum class PromotionBadgeTarget(val value: String, val promotionKey: String) {
        NEWS("news", PromotionKeys.TIME_REQUESTED_NEWS),
        NOTICE("notice", PromotionKeys.TIME_REQUESTED_NOTICE),
        CUSTOMVIEW("customview", PromotionKeys.TIME_REQUESTED_CUSTOMVIEW),
        CUSTOMBOARD("customboard", PromotionKeys.TIME_REQUESTED_CUSTOMBOARD)
    }

    /**
     * NEWS and BANNER share their strings with PromotionViewType, but the enums are separate
     * types, so a constant from one cannot stand in for the other.
     */
    enum class PromotionWebviewType(val value: String) {
        ALL("all"),
        NEWS("news"),
        NOTICE("notice"),

        BANNER("banner"),
        SPOT("spot"),

        CUSTOM_BOARD("custom_board"),
        CUSTOM_VIEW("custom_view"),

        OFFERWALL("offerwall"),
        UA("ua"),
        DIRECT("direct"),

        COMPANION("companion"),
        BANNER_DETAIL("banner_detail");

        companion object {
            /**
             * Scans all twelve constants: "custom_board" maps to CUSTOM_BOARD, while
             * "customboard", the PromotionBadgeTarget spelling, returns null.
             */
            operator fun get(value: String): PromotionWebviewType? {
                for (promotionWebViewType in values()) {
                    if (value == promotionWebViewType.value) {
                        return promotionWebViewType
                    }
                }
                return null
            }
        }

    }

    enum class PromotionCampaignType(val value: String) {
        EVENT("event"),
        NOTICE("notice"),
        ALL("all");

        companion object {
            /**
             * Returns EVENT, NOTICE or ALL on an exact match and null otherwise.
             */
            operator fun get(value: String): PromotionCampaignType? {
                for (promotionCampaignType in values()) {
                    if (value == promotionCampaignType.value) {
                        return promotionCampaignType
                    }
                }
                return null
            }
        }

    }

    // 오퍼월 상태
    enum class OfferwallState(val value: String) {
        /**
         * Has no lookup operator; getOfferwallState reads value only for its log line.
         */
        ENABLED("enabled"),
        DISABLED("disabled"),
        UNKNOWN("unknown")
    }

    enum class PromotionBannerType(val value: String) {
        GREAT("great"),
        SMALL("small"),
        ROLLING("rolling");

        companion object {
            /**
             * Exact-match lookup: "rolling" gives ROLLING, and unknown strings give null.
             */
            operator fun get(value: String): PromotionBannerType? {
                for (promotionBannerType in values()) {
                    if (value == promotionBannerType.value) {
                        return promotionBannerType
                    }
                }
                return null
            }
        }

    }

    // 초대 데이터
    class AppInvitationData {
        var inviteCommonLink: String
        var inviteHivemsgLink: String
        var inviteFacebookLink: String
        var inviteMessage: String
        /**
         * Declared nullable even though both constructors assign it, so toJson checks for null
         * before hex-encoding.
         */
        var qrcode: ByteArray?
        var eachCampaignList: ArrayList<AppInvitationCampaign>
        var stageCampaignList: ArrayList<AppInvitationCampaignStage>

        /**
         * Builds from already-parsed values; qrcode must be non-null here even though the field
         * allows null.
         */
        constructor(
                inviteCommonlink: String,
                inviteHivemsgLink: String,
                inviteFacebookLink: String,
                inviteMessage: String,
                qrcode: ByteArray,
                eachCampaignList: ArrayList<AppInvitationCampaign>,
                stageCampaignList: ArrayList<AppInvitationCampaignStage>
        ) {
            this.qrcode = qrcode
            inviteCommonLink = inviteCommonlink
            this.inviteHivemsgLink = inviteHivemsgLink
            this.inviteFacebookLink = inviteFacebookLink
            this.inviteMessage = inviteMessage
            this.eachCampaignList = eachCampaignList
            this.stageCampaignList = stageCampaignList
        }

        /**
         * Serializes the links, qrcode and both campaign lists. A JSONException from put is
         * printed, and the partly filled object is still returned.
         */
        fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("inviteCommonLink", inviteCommonLink)
                json.put("inviteHivemsgLink", inviteHivemsgLink)
                json.put("inviteFacebookLink", inviteFacebookLink)
                val qrcode = this.qrcode
                // Hex-encodes the bytes with StringUtil's toHexString extension; when qrcode is
                // null, org.json's put with a null value leaves the key out.
                json.put("qrcode", if (qrcode == null) null else with(StringUtil) { qrcode.toHexString() })
                val eachArray = JSONArray()
                val campaigns = eachCampaignList.iterator()
                while (campaigns.hasNext()) {
                    // Each campaign is put via its toJson(), so the array holds nested JSON
                    // objects.
                    eachArray.put(campaigns.next().toJson())
                }
                json.put("eachCampaignList", eachArray)
                val stageArray = JSONArray()
                val campaignStages = stageCampaignList.iterator()
                while (campaignStages.hasNext()) {
                    // The overridden toJson runs here, so stage entries also carry goalCount and
                    // goalTotal.
                    stageArray.put(campaignStages.next().toJson())
                }
                json.put("stageCampaignList", stageArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        /**
         * Prefixes the class name to the toJson output and appends a newline, for example
         * 'AppInvitationData {...}\n'.
         */
        override fun toString(): String {
            val sb: StringBuffer = StringBuffer()
            sb.append("AppInvitationData ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }

        /**
         * Null input throws JSONException, and an empty array returns an empty list. Each element
         * must be a JSON object, or getJSONObject throws. Each element is turned back into a
         * string so the AppInvitationCampaign string constructor can parse it again.
         */
        @Throws(Exception::class)
        internal fun createCampaignList(jsonArray: JSONArray?): ArrayList<AppInvitationCampaign> {
            if (jsonArray == null) {
                throw JSONException("Invalid campaign list")
            }
            val list: ArrayList<AppInvitationCampaign> = ArrayList<AppInvitationCampaign>()
            var i: Int = 0
            val length: Int = jsonArray.length()
            while (i < length) {
                list.add(AppInvitationCampaign(jsonArray.getJSONObject(i).toString()))
                i++
            }
            return list
        }

        /**
         * Same steps as createCampaignList, but builds AppInvitationCampaignStage, whose
         * constructor also requires a 'goal' object in every element.
         */
        @Throws(Exception::class)
        internal fun createCampaignStageList(jsonArray: JSONArray?): ArrayList<AppInvitationCampaignStage> {
            if (jsonArray == null) {
                throw JSONException("Invalid campaign stage list")
            }
            val list: ArrayList<AppInvitationCampaignStage> = ArrayList<AppInvitationCampaignStage>()
            var i: Int = 0
            val length: Int = jsonArray.length()
            while (i < length) {
                list.add(AppInvitationCampaignStage(jsonArray.getJSONObject(i).toString()))
                i++
            }
            return list
        }

        /**
         * Parses JSON shaped as {invite_message, invite_link:{qrcode, common, hivemsg, facebook},
         * campaigns:{each:[...], stage:[...]}}; a blank string throws JSONException before any
         * parsing.
         */
        @Throws(Exception::class)
        constructor(jsonUaDataInfo: String) {
            if (jsonUaDataInfo.isBlank()) {
                throw JSONException("jsonCampaignInfo is null")
            }
            val o = JSONObject(jsonUaDataInfo)
            // optJSONObject returns null when 'invite_link' is absent, and the dereferences below
            // then throw, so this object is required; 'campaigns' is required in the same way.
            val links = o.optJSONObject("invite_link")
            inviteMessage = o.optString("invite_message")
            // Turns the qrcode string into bytes with StringUtil's toHexByteArray extension; link
            // keys that are missing come back from optString as empty strings.
            qrcode = with(StringUtil) { links.optString("qrcode").toHexByteArray() }
            inviteCommonLink = links.optString("common")
            inviteHivemsgLink = links.optString("hivemsg")
            inviteFacebookLink = links.optString("facebook")
            val campaigns = o.optJSONObject("campaigns")
            // A missing 'each' or 'stage' array arrives as null and throws JSONException, so both
            // arrays must be present, even if they are empty.
            eachCampaignList = createCampaignList(campaigns.optJSONArray("each"))
            stageCampaignList = createCampaignStageList(campaigns.optJSONArray("stage"))
        }
    }

    class AppInvitationSenderInfo {
        /**
         * Starts at -1 and ''. Both constructors overwrite resultStatus, and the single-argument
         * constructor leaves senderVid empty.
         */
        var resultStatus: Int = -1
        var senderVid: String = ""

        constructor(resultStatus: Int, senderVid: String) {
            this.resultStatus = resultStatus
            this.senderVid = senderVid
        }

        constructor(resultStatus: Int) {
            this.resultStatus = resultStatus
            senderVid = ""
        }

        fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("resultStatus", resultStatus)
                json.put("senderVid", senderVid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        override fun toString(): String {
            val sb: StringBuffer = StringBuffer()
            sb.append("AppInvitationSenderInfo ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }

    }

    /**
     * Open so that AppInvitationCampaignStage can add goal fields and extend toJson.
     */
    open class AppInvitationCampaign {
        var item: JSONObject?
        var title: String
        var description: String
        var order: Int
        var count: Int
        var limit: Int
        var imageUrl: String

        constructor(title: String, description: String, imageUrl: String, order: Int, item: JSONObject, count: Int, limit: Int) {
            this.title = title
            this.description = description
            this.imageUrl = imageUrl
            this.order = order
            this.item = item
            this.count = count
            this.limit = limit
        }

        /**
         * Output keys differ from the parse format: the image goes out as 'imageUrl', but the
         * string constructor reads 'img', so this output cannot be fed back into that constructor
         * unchanged.
         */
        open fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("title", title)
                json.put("description", description)
                json.put("imageUrl", imageUrl)
                json.put("order", order)
                // A null item leaves the 'item' key out of the output.
                json.put("item", item)
                json.put("count", count)
                json.put("limit", limit)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        override fun toString(): String {
            val sb: StringBuffer = StringBuffer()
            sb.append("Campaign ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }

        /**
         * Reads every field with opt* calls, so only a blank string or malformed JSON throws.
         * Missing keys get defaults: {"title":"A"} gives description '', imageUrl '', order 0,
         * count 0, limit 0 and item null.
         */
        @Throws(JSONException::class)
        constructor(jsonCampaignInfo: String) {
            if (jsonCampaignInfo.isBlank()) {
                throw JSONException("jsonCampaignInfo is blank")
            }
            val o = JSONObject(jsonCampaignInfo)
            title = o.optString("title")
            description = o.optString("description")
            imageUrl = o.optString("img")
            order = o.optInt("order")
            item = o.optJSONObject("item")
            count = o.optInt("count")
            limit = o.optInt("limit")
        }
    }

    class AppInvitationCampaignStage : AppInvitationCampaign {
        var goalCount: Int
        var goalTotal: Int

        constructor(
                title: String,
                description: String,
                imageUrl: String,
                order: Int,
                item: JSONObject,
                count: Int,
                limit: Int,
                goalCount: Int,
                goalTotal: Int
        ) : super(title, description, imageUrl, order, item, count, limit) {
            this.goalCount = goalCount
            this.goalTotal = goalTotal
        }

        /**
         * Adds goalCount and goalTotal at the top level of the parent's object, not inside a
         * 'goal' object as in the parse input.
         */
        override fun toJson(): JSONObject {
            val json = super.toJson()
            try {
                json.put("goalCount", goalCount)
                json.put("goalTotal", goalTotal)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        /**
         * The parent constructor parses the string first, and the string is parsed a second time
         * here to read the goal.
         */
        @Throws(JSONException::class)
        constructor(jsonCampaignInfo: String) : super(jsonCampaignInfo) {
            // Unlike the parent's opt* reads, getJSONObject and getInt throw JSONException when
            // 'goal', 'count' or 'total' is missing, so every stage entry needs a complete goal.
            // goal.count is separate from the top-level count that the parent reads.
            val jsonObject = JSONObject(jsonCampaignInfo).getJSONObject("goal")
            goalCount = jsonObject.getInt("count")
            goalTotal = jsonObject.getInt("total")
        }
    }

    // 배너 정보
    class PromotionBanner : DataModel {
        /**
         * Every field defaults to an empty string, zero or null, and the no-argument constructor
         * leaves them at those defaults.
         */
        var imageUrl: String = ""
        var linkUrl: String = ""
        var displayStartDate: String = ""
        var displayEndDate: String = ""
        var typeLink: String = ""
        var typeBanner: String = ""
        var interworkData: String = ""
        /**
         * Defaults to 0 when 'pid' is absent or not numeric.
         */
        var pid: Int = 0
        var utcStartDate: Long = 0
        var utcEndDate: Long = 0
        var originBannerJsonObj: JSONObject? = null

        constructor() : super() {}
        constructor(bannerJsonObj: JSONObject) {
            pid = bannerJsonObj.optInt("pid", 0)
            imageUrl = bannerJsonObj.optString("image")
            linkUrl = bannerJsonObj.optString("link")
            displayStartDate = bannerJsonObj.optString("start_date")
            displayEndDate = bannerJsonObj.optString("end_date")
            // optLong gives 0 when a key is missing; displayStartDate and displayEndDate keep the
            // separate string forms.
            utcStartDate = bannerJsonObj.optLong("start_unixtimstamp")
            utcEndDate = bannerJsonObj.optLong("end_unixtimstamp")
            typeLink = bannerJsonObj.optString("type_link")
            typeBanner = bannerJsonObj.optString("type_banner")
            interworkData = bannerJsonObj.optString("interwork_data")
            // Stores a reference to the caller's JSONObject itself, so later changes to that
            // object show through here.
            originBannerJsonObj = bannerJsonObj
        }

    }

    // 뱃지 정보
    class PromotionBadge(
            var target: PromotionBadgeTarget,
            var contentsKey: String,
            var badgeType: String
    ) : DataModel()
    
    // 뷰 정보
    class PromotionViewInfo(var url: String, var postString: String) : DataModel()
}
