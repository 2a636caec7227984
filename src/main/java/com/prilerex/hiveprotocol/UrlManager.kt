/*
 * Builds the endpoint URLs for many backend services and can redirect a built URL to a mirror
 * host. Each nested object implements Server. Its server getter finds, by reflection, a class
 * named after the object with a "HexUrl" suffix. It reads that class's property for the current
 * Configuration.zone and hex-decodes it into a host string. Every endpoint property appends a
 * fixed path to that host each time it is read, so a change to Configuration.zone shows up on the
 * next read. getMirrorUrl rewrites a URL using a JSON host map that setMirrorUrl stores in
 * Configuration.mirrorUrl.
 */
package com.prilerex.hiveprotocol

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Logger
import java.net.URL
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import org.json.JSONObject

/**
 * A singleton holding no state of its own: the host comes from Configuration on every access, and
 * the mirror map is kept in Configuration too.
 */
object UrlManager {
	/**
	 * Every implementer gets the shared server getter plus the two helpers it relies on, so an
	 * implementing object only has to declare path properties.
	 */
	interface Server {
		// The hex-encoded host of each zone lives in a matching "<Name>HexUrl" object.
		val server: String
			get()  {
				// runCatching turns every lookup or decode failure into an empty host instead of
				// an exception. Such failures include a missing HexUrl class, a missing property,
				// a non-hex character or an odd-length hex string.
				return kotlin.runCatching {
					// Class.forName needs a binary name, so only a top-level class in this package
					// matches. For example, Offerwall looks up
					// "com.prilerex.hiveprotocol.OfferwallHexUrl", and a class nested inside
					// another type would not be found.
					val hexUrlClass = Class.forName("com.prilerex.hiveprotocol." + this::class.simpleName + "HexUrl")
					// Each zone reads the property with the zone's lowercase name. If the class
					// has no object instance, the elvis yields "" and hexToStr("") returns "".
					// That empty-string default also fixes getProperty's type parameter to String
					// here.
					return@runCatching hexToStr(when (com.prilerex.hivecore.Configuration.zone) {
						com.prilerex.hivecore.Configuration.ZoneType.REAL -> hexUrlClass.kotlin.objectInstance?.getProperty("real") ?: ""
						com.prilerex.hivecore.Configuration.ZoneType.SANDBOX -> hexUrlClass.kotlin.objectInstance?.getProperty("sandbox") ?: ""
						com.prilerex.hivecore.Configuration.ZoneType.TEST -> hexUrlClass.kotlin.objectInstance?.getProperty("test") ?: ""
						com.prilerex.hivecore.Configuration.ZoneType.DEV -> hexUrlClass.kotlin.objectInstance?.getProperty("dev") ?: ""
					})
				}.onFailure {
					// Only the throwable's message is logged. The caller then receives "" from
					// getOrElse, so every endpoint of that object becomes a bare path such as
					// "/api/init".
					Logger.d("Failed UrlManager.Server.getServer()\nThrowable: ${it.message}")
				}.getOrElse {
					""
				}
			}

		/**
		 * Reads two hex digits at a time as one character code, for example "41" → 65 → 'A'. An
		 * empty string returns "". An odd-length string throws at the final substring(0, 2), which
		 * the server getter catches.
		 */
		fun hexToStr(hex: String): String {
			val sb = StringBuilder("")
			var remaining = hex
			while (remaining.isNotEmpty()) {
				sb.append(remaining.substring(0, 2).toInt(16).toChar())
				remaining = remaining.substring(2)
			}
			return sb.toString()
		}

		/**
		 * Finds the first Kotlin member property with the given name and reads it on this
		 * receiver. first throws NoSuchElementException when no property has that name. Because it
		 * is declared inside Server, it is callable only where a Server is in scope.
		 */
		infix fun <R> Any.getProperty(propertyName: String): R? {
			// The cast to KProperty1<Any, R> cannot be checked at runtime, so a property of
			// another type fails only where the value is used.
			@Suppress("UNCHECKED_CAST")
			return (this::class.memberProperties.first { it.name == propertyName } as KProperty1<Any, R>).get(this)
		}
	}

	/**
	 * Like every Server object below, each property is a getter that repeats the reflective host
	 * lookup on every read rather than caching it.
	 */
	object Offerwall : Server {
		/**
		 * Ends with a slash, so it addresses the host root rather than the bare host.
		 */
		val web: String
			get() = "${server}/"
		val init: String
			get() = "${server}/api/init"
		val reward: String
			get() = "${server}/api/reward"
	}

	/**
	 * ActiveCcu and StandByCcu append the same path but can resolve different hosts, because each
	 * looks up its own HexUrl class by its own simple name.
	 */
	object ActiveCcu : Server {
		val ccu: String
			get() = "${server}/ccu2"
	}

	object StandByCcu : Server {
		val ccu: String
			get() = "${server}/ccu2"
	}

	/**
	 * Several paths here also appear under Mercury, but the two objects resolve hosts
	 * independently through their own HexUrl classes.
	 */
	object PromotionV2 : Server {
		val init: String
			get() = "${server}/api/init"
		val news: String
			get() = "${server}/news"
		val newsBanner: String
			get() = "${server}/news/banner"
		val newsLogOpenBanner: String
			get() = "${server}/news/log_open/banner_image"
		val newsLogClickBanner: String
			get() = "${server}/news/log_click/banner_image"
		val newsSpot: String
			get() = "${server}/news/soit"
		val newsNotice: String
			get() = "${server}/news/notice"
		val banner: String
			get() = "${server}/api/banner"
		val bannerList: String
			get() = "${server}/api/banner/list"
		val cpa: String
			get() = "${server}/api/cpa"
		val cpi: String
			get() = "${server}/api/cpi"
		val moreGames: String
			get() = "${server}/api/moregames"
		val moreGamesClick: String
			get() = "${server}/api/moregames/click"
		val review: String
			get() = "${server}/api/review"
		val reviewClick: String
			get() = "${server}/api/review/click"
		val videoClose: String
			get() = "${server}/video/close"
		val videoEnd: String
			get() = "${server}/video/end"
		val custemBoard: String
			get() = "${server}/custom/board"
		val customView: String
			get() = "${server}/custom/view"
		val direct: String
			get() = "${server}/news/direct"
		val navigation: String
			get() = "${server}/api/dashboard/nav"
		val uaSenderInfo: String
			get() = "${server}/ua/getSenderVid"
		val uaUser: String
			get() = "${server}/ua/user"
		val companion: String
			get() = "${server}/api/get/companion"
		val offerwall: String
			get() = "${server}/offerwall"
	}

	object CommunityWeb : Server {
		val view: String
			get() = "${server}/login_webview"
	}

	/**
	 * All three operations share one path, so the URL alone does not tell them apart.
	 */
	object LebiApiV1 : Server {
		val init: String
			get() = "${server}/module/BillRequest2.c2s"
		val buyItem: String
			get() = "${server}/module/BillRequest2.c2s"
		val balance: String
			get() = "${server}/module/BillRequest2.c2s"
	}

	/**
	 * Every operation resolves to the same "/module/api" path on this host.
	 */
	object LebiApiV2 : Server {
		val initialize: String
			get() = "${server}/module/api"
		val purchase: String
			get() = "${server}/module/api"
		val balance: String
			get() = "${server}/module/api"
		val verifyOrder: String
			get() = "${server}/module/api"
		val restore: String
			get() = "${server}/module/api"
	}

	object LebiWeb : Server {
		val charge: String
			get() = "${server}/cn/login/BillLogin.jsp"
	}

	object IapV1 : Server {
		val init: String
			get() = "${server}/common/billing/init.c2s"
		val verify: String
			get() = "${server}/common/billing/verify.c2s"
		val check: String
			get() = "${server}/common/billing/check2.c2s"
		val log: String
			get() = "${server}/common/billing/log.c2s"
	}

	/**
	 * All five properties produce the identical "/api/call" URL.
	 */
	object IapV2 : Server {
		val market: String
			get() = "${server}/api/call"
		val shop: String
			get() = "${server}/api/call"
		val shopBadge: String
			get() = "${server}/api/call"
		val purchase: String
			get() = "${server}/api/call"
		val purchaseCheck: String
			get() = "${server}/api/call"
	}

	/**
	 * Most properties share "/api_v4/call". Only signature and refundInfo have distinct paths.
	 */
	object IapV4 : Server {
		val market: String
			get() = "${server}/api_v4/call"
		val product: String
			get() = "${server}/api_v4/call"
		val signature: String
			get() = "${server}/api_v4/signature/vivo"
		val purchase: String
			get() = "${server}/api_v4/call"
		val prePurchase: String
			get() = "${server}/api_v4/call"
		val postPurchase: String
			get() = "${server}/api_v4/call"
		val refundInfo: String
			get() = "${server}/api_v4/refund/info"
	}

	/**
	 * Kept apart from IapV4 so this endpoint can resolve its host from its own HexUrl class.
	 */
	object IapV4Verify : Server {
		val verifyRepayment: String
			get() = "${server}/api_v4/verify_repayment"
	}

	object Membership : Server {
		val getGdpr: String
			get() = "${server}/server/policy/get-gdpr"
		val login: String
			get() = "${server}/main/login"
		val getView: String
			get() = "${server}/login/gdpr/get-view"
		val getSession: String
			get() = "${server}/api/player/get-session"
		val getId: String
			get() = "${server}/api/token/get-id"
	}

	object TimeZone : Server {
		val getCountryCodeByIp: String
			get() = "${server}/public/api/getCountryCodeByIp"
	}

	object Push : Server {
		val agreeV1Set: String
			get() = "${server}/api/agree/v1/set.php"
		val agreeV1Get: String
			get() = "${server}/api/agree/v1/get.php"
		val tokenReg: String
			get() = "${server}/api/token_reg.php"
		val tokenUnreg: String
			get() = "${server}/api/token_unreg.php"
		val confirm: String
			get() = "${server}/api/confirm.php"
		val sender: String
			get() = "${server}/api/sender.php"
	}

	object PushV4 : Server {
		val tokens: String
			get() = "${server}/push/2/tokens"
		val agreement: String
			get() = "${server}/push/agreement"
		val agreementInfo: String
			get() = "${server}/push/agreement/info"
		val opens: String
			get() = "${server}/push/opens"
		val senderId: String
			get() = "${server}/push/apps/google/senderId"
	}

	object DataStore : Server {
		val get: String
			get() = "${server}/users/get"
		val insert: String
			get() = "${server}/users/insert"
		val getUserKey: String
			get() = "${server}/users/get/userkey"
		val getDataKey: String
			get() = "${server}/users/get/datakey"
	}

	object AuthCP : Server {
		val authIdpToken: String
			get() = "${server}/auth/idp-token"
		val authIdp: String
			get() = "${server}/auth/idp"
	}

	object AuthV4 : Server {
		val idp: String
			get() = "${server}/idp"
		val selectIdp: String
			get() = "${server}/auth/selectidp"
		val viewIdp: String
			get() = "${server}/view/idp"
		val viewSelectIdp: String
			get() = "${server}/view/selectidp"
		val signIn: String
			get() = "${server}/auth/signin"
		val signInIdp: String
			get() = "${server}/auth/signinidp"
		val signInPlayer: String
			get() = "${server}/auth/signinplayer"
		val authIdpToken: String
			get() = "${server}/auth/idp-token"
		val customAuthSignInIdp: String
			get() = "${server}/customauth/signinidp"
		val authIdp: String
			get() = "${server}/auth/idp"
		val connect: String
			get() = "${server}/auth/connect"
		val disconnect: String
			get() = "${server}/auth/disconnect"
		val getIdpUid: String
			get() = "${server}/player/get-idpuid"
		val getToken: String
			get() = "${server}/token/get-token"
		val getUid: String
			get() = "${server}/token/get-uid"
		val getPolicy: String
			get() = "${server}/player/get-policy"
		val isGamerId: String
			get() = "${server}/player/is-gamerid"
		val deviceAdd: String
			get() = "${server}/device/add"
		val deviceDelete: String
			get() = "${server}/device/delete"
		val deviceDeleteUser: String
			get() = "${server}/device/delete-user"
		val deviceGet: String
			get() = "${server}/device/get"
		val deviceGetSeq: String
			get() = "${server}/device/get-seq"
		val deviceModify: String
			get() = "${server}/device/modify"
		val deviceModifyUser: String
			get() = "${server}/device/modify-user"
		val deviceSetUser: String
			get() = "${server}/device/set-user"
		val talkplusGetToken: String
			get() = "${server}/talkplus/get-token"
		val blacklist: String
			get() = "${server}/blacklist"
		val smsSend: String
			get() = "${server}/sms/send"
		val smsVerify: String
			get() = "${server}/sms/verify"
	}

	/**
	 * adultConfirm is the host root with a trailing slash, while adultCheck shares the "/api/call"
	 * path used elsewhere.
	 */
	object AdultConfirm : Server {
		val adultCheck: String
			get() = "${server}/api/call"
		val adultConfirm: String
			get() = "${server}/"
	}

	object CustomerCenter : Server {
		val inquiry: String
			get() = "${server}/"
	}

	object Analytics : Server {
		val analyticsLog: String
			get() = "${server}/v1/recv"
	}

	object ProfileApi : Server {
		val uploadFile: String
			get() = "${server}/v4/profile/upload-file"
		val upload: String
			get() = "${server}/v4/profile/upload"
		val getPlayer: String
			get() = "${server}/v4/profile/get-player"
		val profileGetUser: String
			get() = "${server}/profile/get-user"
	}

	object ProfileWeb : Server {
		val view: String
			get() = "${server}/v4/view/profile/information"
	}

	/**
	 * Returns the resolved host unchanged, with no path or trailing slash added.
	 */
	object Terms : Server {
		/**
		 * If the host lookup fails, this is the empty string rather than a relative path.
		 */
		val deviceManagement: String
			get() = server
	}

	object Provision : Server {
		val getInfo: String
			get() = "${server}/provision/get-info"
		val getMaintenance: String
			get() = "${server}/provision/get-maintenance"
		val getAgreement: String
			get() = "${server}/provision/get-agreement"
		val getWhitelistDomain: String
			get() = "${server}/provision/get-whitelist-domain"
		val getBlockedCountry: String
			get() = "${server}/provision/get-blocked-country"
		val integration: String
			get() = "${server}/provision/integration"
		val addSetInfo: String
			get() = "${server}/provision/addset-info"
		val addDownload: String
			get() = "${server}/provision/add-download"
		val metadataInitInteraction: String
			get() = "${server}/provision/metadata-init-interaction"
		val verifyRemoteLogging: String
			get() = "${server}/configuration/verifyRemoteLogging"
	}

	/**
	 * undefinedRequest is the host root with a trailing slash. SocialApi and SocialOtherApi define
	 * the same property against their own hosts.
	 */
	object SocialWeb : Server {
		val inquiry: String
			get() = "${server}/inquiry"
		val game: String
			get() = "${server}/game"
		val profile: String
			get() = "${server}/profile"
		val editProfilePicture: String
			get() = "${server}/edit/profile/picture"
		val home: String
			get() = "${server}/home"
		val login: String
			get() = "${server}/auth"
		val logout: String
			get() = "${server}/auth/logout_proc"
		val loginByPGS: String
			get() = "${server}/pgs/signup"
		val guestAcquire: String
			get() = "${server}/guest"
		val guestBind: String
			get() = "${server}/guest/bind"
		val editFacebook: String
			get() = "${server}/edit/facebook"
		val undefinedRequest: String
			get() = "${server}/"
	}

	object SocialApi : Server {
		val deviceUsePGS: String
			get() = "${server}/device/use_pgs"
		val socialConnect: String
			get() = "${server}/social/connect"
		val guestStatusSaveData: String
			get() = "${server}/guest/status_savedata"
		val guestAuth: String
			get() = "${server}/guest/auth"
		val guestGenereate: String
			get() = "${server}/guest/generate"
		val guestKey: String
			get() = "${server}/guest/key"
		val guestLogin: String
			get() = "${server}/guest/login"
		val guest: String
			get() = "${server}/guest/create"
		val acaLoginPlayGamesService: String
			get() = "${server}/aca_login_play_games_service"
		val acaLoginPlayGamesServiceSet: String
			get() = "${server}/aca_login_play_games_service_set"
		val userModify: String
			get() = "${server}/user/modify_info"
		val userMeNotifications: String
			get() = "${server}/user/me/notifications"
		val userMe: String
			get() = "${server}/user/me"
		val user: String
			get() = "${server}/user"
		val users: String
			get() = "${server}/users"
		val deviceRegistered: String
			get() = "${server}/device/registered"
		val userV2: String
			get() = "${server}/v2/user"
		val userMeV2: String
			get() = "${server}/v2/user/me"
		val usersV2: String
			get() = "${server}/v2/users"
		val wallWrite: String
			get() = "${server}/wall/write"
		val undefinedRequest: String
			get() = "${server}/"
	}

	object SocialOtherApi : Server {
		val saveDataUpload: String
			get() = "${server}/savedata/upload"
		val saveDataDownload: String
			get() = "${server}/savedata/download"
		val saveDataDelete: String
			get() = "${server}/savedata/delete"
		val uploadImage: String
			get() = "${server}/upload/image_with_json"
		val undefinedRequest: String
			get() = "${server}/"
	}

	object SocialFriendApi : Server {
		val friendsAll: String
			get() = "${server}/api/friends"
		val friendsAllV2: String
			get() = "${server}/api/v2/friends"
		val friendsInGame: String
			get() = "${server}/api/friends/game"
		val friendsInGameV2: String
			get() = "${server}/api/v2/friends/game"
		val friendsOutGame: String
			get() = "${server}/api/friends/other"
		val friendsOutGameV2: String
			get() = "${server}/api/v2/friends/other"
		val friendsInfo: String
			get() = "${server}/api/friends/info"
		val friendsRequestList: String
			get() = "${server}/api/friends/request_list"
		val friendsFacebookRequest: String
			get() = "${server}/api/friends/facebook"
		val friendsReceiveList: String
			get() = "${server}/api/v2/friends/receive_list"
		val friendsRequest: String
			get() = "${server}/api/friends/request"
		val addressBookSync: String
			get() = "${server}/api/addressbook/addressbooksync"
		val addressBookSyncCount: String
			get() = "${server}/api/addressbook/addressbooksynccount"
		val friendsInvite: String
			get() = "${server}/api/message/get_invitations"
		val messageWrite: String
			get() = "${server}/api/message/write"
		val messageNotiCount: String
			get() = "${server}/api/message/noticount"
		val friendsRejectRequest: String
			get() = "${server}/api/friends/reject_request"
	}

	object SocialFriendWeb : Server {
		val message: String
			get() = "${server}/message"
	}

	object Mercury : Server {
		val main: String
			get() = "${server}/mercury_new"
		val notice: String
			get() = "${server}/notice"
		val customBoard: String
			get() = "${server}/custom_board"
		val fullBanner: String
			get() = "${server}/mercury_new/fullbanner"
		val videoClose: String
			get() = "${server}/video/close"
		val videoEnd: String
			get() = "${server}/video/end"
		val review: String
			get() = "${server}/api/review"
		val reviewLogging: String
			get() = "${server}/logging/review"
		val moreGames: String
			get() = "${server}/api/moregames"
		val moreGamesLogging: String
			get() = "${server}/logging/moregames"
		val eventBanner: String
			get() = "${server}/api/eventbanner"
		val init: String
			get() = "${server}/init"
		val checkUid: String
			get() = "${server}/api/checkUid"
		val badge: String
			get() = "${server}/init/badge"
	}

	object ChinaMarketCallbackUrl : Server {
		val vivo: String
			get() = "${server}/vivo"
		val oppo: String
			get() = "${server}/oppo"
		val xiaomi: String
			get() = "${server}/xiaomi"
		val tencent: String
			get() = "${server}/tencent"
	}

	object Chatbot : Server {
		val chat: String
			get() = "${server}/chat/cs"
	}

	object UserEngagement : Server {
		val consumeCoupon: String
			get() = "${server}/ci/coupon/coupon_use/submit"
	}

	object LoginCenter : Server {
		val getUid: String
			get() = "${server}/api/getUid"
		val getVid: String
			get() = "${server}/api/getVid"
		val login: String
			get() = "${server}/api/login"
		val guestLogin: String
			get() = "${server}/api/guestLogin"
		val logout: String
			get() = "${server}/api/logout"
		val preLogin: String
			get() = "${server}/api/preLogin"
		val update: String
			get() = "${server}/api/update"
	}

	/**
	 * The template adds nothing, so this equals server: the bare host with no trailing slash.
	 */
	object WithHive : Server {
		val customerAsk: String
			get() = "${server}"
	}

	/**
	 * All ten properties resolve to the same gateway.php URL on this host.
	 */
	object ActiveUser : Server {
		val getWhiteListDomainByActiveUser: String
			get() = "${server}/gateway.php"
		val agreement: String
			get() = "${server}/gateway.php"
		val download: String
			get() = "${server}/gateway.php"
		val getConfig: String
			get() = "${server}/gateway.php"
		val getNotice: String
			get() = "${server}/gateway.php"
		val getAgreement: String
			get() = "${server}/gateway.php"
		val referrer: String
			get() = "${server}/gateway.php"
		val updateDid: String
			get() = "${server}/gateway.php"
		val sessionLog: String
			get() = "${server}/gateway.php"
		val getDid: String
			get() = "${server}/gateway.php"
	}

	/**
	 * Returns null when no mirror map is stored, when the map or URL cannot be parsed, or when no
	 * key matches. Otherwise it returns the input's protocol followed by the mapped value.
	 */
	fun getMirrorUrl(inputUrl: String): String? {
		val mirrorUrl = Configuration.mirrorUrl
		if (mirrorUrl.isNullOrBlank()) return null
		// Assigned only on a match, so an exception or a full scan without a match leaves it null.
		var result: String? = null

		try {
			// A malformed map throws JSONException and a malformed input throws
			// MalformedURLException. Both are caught below, and the method returns null.
			val jsonObject = JSONObject(mirrorUrl)
			val url = URL(inputUrl)
			// The lookup key is host plus path only; the protocol, port, query and fragment are
			// dropped. An input with host h and path /p yields the key "h/p".
			val targetData = "${url.host}${url.path}"

			// The comparison is exact and case-sensitive, and the first matching key ends the
			// scan.
			for (getKey in jsonObject.keys()) {
				if (getKey == targetData) {
					val getValue = jsonObject.getString(getKey)
					val schemaIdenity = "${url.protocol}://"
					result = "${schemaIdenity}${getValue}"
					// This method only ever sets the flag to true on a match; nothing here sets it
					// back to false.
					Configuration.isMirrorUrlDirect = true
					break
				}
			}
		} catch (e: Exception) {
			// Logged as a protocol warning with the input URL so a bad map entry can be traced.
			Logger.protocolLog("[UrlManager] getMirrorUrl(inputUrl: $inputUrl) \ne: ${e.message}", Logger.LogType.Warning)
		}
		return result
	}

	/**
	 * Replaces the whole stored map with its serialized JSON text. getMirrorUrl parses that text
	 * again on every call, so later lookups see the new map right away.
	 */
	fun setMirrorUrl(mirrorServerDomains: JSONObject) {
		Configuration.mirrorUrl = mirrorServerDomains.toString()
	}
}
