/*
 * Holds the outcome of an API call as two numbers: an integer errorCode taken from the companion
 * constants, and a Code enum entry that carries its own numeric value and a resource key. It also
 * holds the latency of the command. Each constructor first runs the field initializers, which load
 * the Success resource text into both message formats. It then reloads both formats through
 * Resource.getString(code.key), falling back to an empty string. getErrorMessage and getMessage
 * expand those formats later, with the optional addtionalMessage as their only argument, and
 * toJson and toString build their output from the expanded messages. isSuccess, isFailure,
 * needExit and the companion's isCommonError classify a result from its numbers and its enum entry
 * alone.
 */
package com.galvivo

import com.prilerex.hivecore.Logger
import com.galvivo.ui.Resource
import org.json.JSONException
import org.json.JSONObject

/**
 * Mutable holder: errorCode, code and latencyMs are public vars, so callers can change them after
 * construction. Assigning a new code later does not reload the message formats, which stay tied to
 * the code given to the constructor. toJson and toString would then pair the new code number with
 * the old text.
 */
class ResultAPI {

	/**
	 * Defaults to SUCCESS (0). The no-argument constructor keeps it at 0, and so does the (code,
	 * message) constructor when given Code.Success. The other two constructors overwrite it with
	 * whatever integer the caller passes, without checking it against code.
	 */
	var errorCode = ResultAPI.SUCCESS
	/**
	 * A separate numbering from errorCode. isSuccess checks each one against zero on its own, and
	 * toJson writes this one as code.value rather than as the entry's name.
	 */
	var code: ResultAPI.Code = ResultAPI.Code.Success
	/**
	 * No constructor sets it, so it stays 0 until a caller assigns it. toString leaves the latency
	 * part out while it is exactly 0, and toJson always writes it, 0 included.
	 */
	var latencyMs = 0L // 요청한 커맨드 수행 시간(ms)

	/**
	 * Format string expanded by getErrorMessage. The initializer gives a default instance the
	 * Success text. A null from Resource.getString becomes an empty string, and an empty format
	 * formats to an empty message. setMessage is the only member that replaces it after
	 * construction.
	 */
	private var errorMessageFormat = Resource.getString(ResultAPI.Code.Success.key) ?: ""
	/**
	 * Loaded from the same key as errorMessageFormat, so the two start out equal. They differ only
	 * after setMessage, which changes errorMessageFormat alone; getMessage and toString keep
	 * reading this resource text.
	 */
	private var messageFormat = Resource.getString(ResultAPI.Code.Success.key) ?: ""
	/**
	 * The single argument given to String.format for both messages. It stays null unless a
	 * constructor that takes it sets it, and no member changes it later. A %s in the format
	 * renders a null argument as the text null. A format with no specifiers ignores the argument
	 * entirely.
	 */
	private var addtionalMessage: String? = null

	companion object {
		/**
		 * The integer errorCode values. Zero and the positive values count as success in isSuccess
		 * whatever the code is, and the negative values are failures unless code.value is
		 * non-negative. They are a different numbering from Code.value even where numbers
		 * coincide: INVALID_PARAM and CommonHTTPConnectionException are both -1.
		 */
		val SUCCESS = 0                 // 성공
		val RESTORE_NOT_OWNED = 10      // 복구 가능한 아이템이 존재하지 않음.
		val NOT_OWNED = RESTORE_NOT_OWNED // RESTORE_NOT_OWNED와 동일 의미.
		val ITEM_DELIVERY_DELAYED = 11  // 지급 지연
		val ITEM_PENDING = 12           // 거래 진행 중
		/**
		 * Like ITEM_DELIVERY_DELAYED, ITEM_PENDING and RESTORE_NOT_OWNED, this value is positive,
		 * so a result carrying it has isSuccess true even when its code is a negative entry.
		 */
		val AUTHORIZED = 20             // 인증됨

		/**
		 * The negative constants from here down to UNKNOWN are failure values for errorCode. None
		 * of them is produced inside this class except UNDEFINED, which one constructor assigns.
		 */
		val INVALID_PARAM = -1          // 잘못된 파라미터
		val NOT_SUPPORTED = -2          // 기능 지원 안함
		val IN_PROGRESS = -3            // 다른 작업 진행중
		val TIMEOUT = -4                // 지정 시간(timeout) 초과
		val NETWORK = -5                // 네트워크 오류
		val CANCELED = -6               // 요청 취소
		val NEED_INITIALIZE = -7        // 초기화가 필요함
		val RESPONSE_FAIL = -8          // 서버 응답이 정상적이지 않음
		val INVALID_SESSION = -9        // session 과 관련된 오류
		val NEED_RESTORE = -10          // 복원가능 아이템이 있어서 복구 단계 필요

		val CONFLICT_PLAYER = -11       // Player 충돌
		val BLACKLIST = -12             // 블랙 리스트에 있으므로 동작 금지
		val DEVELOPER_ERROR = -13       // Developer 오입력 오류
		val DUPLICATED_PROMOTION_CODE = -14 // PromotionCode 중복 오류
		val PLAYER_CHANGE = -15         // Player가 변경됨.
		val USER_OUT = -16              // 사용자 이탈

		/**
		 * The value the (code, message) constructor gives errorCode for every code other than
		 * Success, positive RefundUser included.
		 */
		val UNDEFINED = -98             // 미정의 오류
		val UNKNOWN = -99               // 알 수 없는 오류

		/**
		 * Open-interval test: true only for code values strictly between -999 and 0.
		 * CommonHTTPInvalidJSON (-7) gives -999 < -7 < 0, so true. The test entries at -800 to
		 * -803 also land inside. CommonUnknown (-999) and Success (0) fail the strict comparisons,
		 * RefundUser (2300) lies above the range, and every domain entry, such as
		 * AuthNotInitialized (-1100001), lies below it, so all of these return false.
		 */
		fun isCommonError(code: Code): Boolean {
			return Code.CommonUnknown.value < code.value && code.value < Code.Success.value
		}
	}

	/**
	 * Leaves every field at its initializer: errorCode 0, Code.Success, the Success resource text
	 * in both formats, no additional message and latency 0. isSuccess is therefore true.
	 */
	constructor()

	/**
	 * Stores both numbers exactly as given, without checking that they agree. errorCode NETWORK
	 * (-5) with Code.Success still counts as success in isSuccess, because code.value is 0.
	 */
	constructor(errorCode: Int, code: Code) {
		this.errorCode = errorCode
		this.code = code

		// Replaces the Success text that the initializers loaded. When the key has no resource,
		// the format becomes empty and both getters return an empty string.
		errorMessageFormat = Resource.getString(code.key) ?: ""
		messageFormat = Resource.getString(code.key) ?: ""
	}

	/**
	 * Same as the two-argument form, plus the text that both formats receive as their argument
	 * when they are expanded.
	 */
	constructor(errorCode: Int, code: Code, addtionalMessage: String?) {
		this.errorCode = errorCode
		this.code = code

		errorMessageFormat = Resource.getString(code.key) ?: ""
		messageFormat = Resource.getString(code.key) ?: ""

		this.addtionalMessage = addtionalMessage
	}

	/**
	 * Derives errorCode from code instead of taking it. The initializer has already set errorCode
	 * to SUCCESS, so reading errorCode on the right-hand side yields 0: Code.Success keeps 0, and
	 * any other entry gets UNDEFINED (-98). With RefundUser the result still has isSuccess true,
	 * because its value 2300 is not negative.
	 */
	constructor(code: Code, addtionalMessage: String?) {
		// Code.Success 가 아니면 errorCode 를 UNDEFINED 로 설정
		errorCode = if (code == Code.Success) errorCode else UNDEFINED

		this.code = code
		errorMessageFormat = Resource.getString(code.key) ?: ""
		messageFormat = Resource.getString(code.key) ?: ""

		this.addtionalMessage = addtionalMessage
	}

	/**
	 * Expands errorMessageFormat with addtionalMessage as the only argument, using the default
	 * locale. A format of "Failed: %s" with "timeout" gives "Failed: timeout", and with null gives
	 * "Failed: null". A format that needs a second argument makes String.format throw, because
	 * only one argument is ever passed.
	 */
	fun getErrorMessage(): String {
		return String.format(errorMessageFormat, addtionalMessage)
	}

	/**
	 * Same expansion, applied to messageFormat. setMessage never touches that format, so after
	 * setMessage the two getters can return different text; toString and the message key of toJson
	 * use this one.
	 */
	fun getMessage(): String {
		return String.format(messageFormat, addtionalMessage)
	}

	/**
	 * The exact negation of isSuccess, so it is true only when code.value and errorCode are both
	 * negative.
	 */
	val isFailure: Boolean get() {
		return !isSuccess
	}

	/**
	 * Success if either number is non-negative, so one failing field alone is not enough.
	 * errorCode -98 with AuthV4NetworkError (-1200055) gives false. errorCode ITEM_PENDING (12)
	 * with that same code gives true. errorCode NETWORK (-5) with Code.Success gives true.
	 */
	val isSuccess: Boolean get() {
		return code.value >= 0 || errorCode >= 0
	}

	/**
	 * Checks code only, never errorCode. True for exactly the 19 entries whose names end in
	 * _DoExit: 9 Auth, 6 AuthV4 and 4 IAP entries. The matching ActionDone entries return false. A
	 * _DoExit entry added to Code later also returns false here until it is added to this list.
	 */
	fun needExit(): Boolean {
		return if (
			code == Code.AuthAgreementFail_DoExit ||
			code == Code.AuthMaintenanceActionDefault_DoExit ||
			code == Code.AuthMaintenanceActionExit_DoExit ||
			code == Code.AuthMaintenanceActionOpenURL_DoExit ||
			code == Code.AuthMaintenanceTimeover_DoExit ||
			code == Code.AuthUserInBlacklistActionDefault_DoExit ||
			code == Code.AuthUserInBlacklistActionExit_DoExit ||
			code == Code.AuthUserInBlacklistActionOpenURL_DoExit ||
			code == Code.AuthUserInBlacklistTimeover_DoExit ||
			code == Code.AuthV4AgreementFail_DoExit ||
			code == Code.AuthV4AgreementFailWithWebviewError_DoExit ||
			code == Code.AuthV4MaintenanceActionDefault_DoExit ||
			code == Code.AuthV4MaintenanceActionExit_DoExit ||
			code == Code.AuthV4MaintenanceActionOpenURL_DoExit ||
			code == Code.AuthV4MaintenanceTimeover_DoExit ||
			code == Code.IAPDialogActionDefault_DoExit ||
			code == Code.IAPDialogActionExit_DoExit ||
			code == Code.IAPDialogActionOpenURL_DoExit ||
			code == Code.IAPDialogTimeover_DoExit
		) true
		else false
	}

	/**
	 * Replaces only errorMessageFormat. The given text still goes through String.format, so a
	 * literal percent sign has to be written as %% and a %s in it receives addtionalMessage.
	 * getMessage, toString and the message key of toJson keep the resource text.
	 */
	fun setMessage(message: String) {
		errorMessageFormat = message
	}

	/**
	 * Builds a new object on each call with five keys: errorCode, code, errorMessage, message and
	 * latencyMs. Only JSONException is caught. Exceptions thrown while formatting the messages are
	 * not caught here and reach the caller.
	 */
	fun toJson(): JSONObject {
		val json = JSONObject()

		try {
			json.put("errorCode", errorCode)
			// Written as the entry's number, so a reader of the JSON sees -1200055 rather than
			// AuthV4NetworkError. errorCode is written beside it as a separate number.
			json.put("code", code.value)
			json.put("errorMessage", getErrorMessage())
			json.put("message", getMessage())
			json.put("latencyMs", latencyMs)
		} catch (e: JSONException) {
			// A JSONException is logged as a warning and not rethrown. The object returned below
			// keeps whichever keys were put before the failure.
			Logger.w("[ResultAPI] toJson()\ne: ${e.message}")
		}

		return json
	}

	/**
	 * Prints the enum name, then in parentheses either the word Success or the numeric value, then
	 * getMessage's text, and the latency only when it is non-zero; errorCode does not appear.
	 * AuthV4NetworkError with latency 120 gives ResultAPI { code = AuthV4NetworkError(-1200055),
	 * msg = <message>, latency = 120 } followed by a newline.
	 */
	override fun toString(): String {
		val msg = getMessage()
		// Compares code.value with SUCCESS, an errorCode constant; this works because both
		// numberings use 0 for success. Only Code.Success has value 0, so a default instance
		// prints as Success(Success), and every other entry prints its number.
		val cd = if (code.value == ResultAPI.SUCCESS) "Success" else code.value.toString()
		val stringBuilder =
			if (latencyMs == 0L)
				"ResultAPI { code = $code($cd), msg = $msg }\n"
			else
				"ResultAPI { code = $code($cd), msg = $msg, latency = $latencyMs }\n"

		return stringBuilder
	}

	/**
	 * Each entry pairs a numeric value, used by isSuccess, isCommonError, toString and toJson,
	 * with a key that is passed to Resource.getString to fetch its message format. Values are
	 * grouped by domain in blocks. The common, test and CommonUnknown entries lie between -1 and
	 * -999, and the domain blocks start at -1100001 and run down to -8000008. No code here looks
	 * an entry up by its value.
	 */
	enum class Code(val value: Int, val key: String) {
		/**
		 * The only entry with value 0. It is the exclusive upper bound of isCommonError's range,
		 * it makes isSuccess true by itself, and it is the one code for which the (code, message)
		 * constructor keeps errorCode at 0.
		 */
		Success(0, "Success"),
		/**
		 * The only entry with a positive value, and the only key that differs from its entry name,
		 * since the key contains a space. Because 2300 >= 0, isSuccess is true even with errorCode
		 * UNDEFINED, and isCommonError is false.
		 */
		RefundUser(2300, "Refund User"),

		// Common
		CommonHTTPConnectionException(-1, "CommonHTTPConnectionException"),
		/**
		 * The entries from -1 to -12, through NetFAIL, all fall inside isCommonError's range.
		 * Their numbers repeat the companion's -1 to -12 errorCode constants, but no code here
		 * maps one numbering onto the other.
		 */
		CommonHTTPConnectionOpenException(-2, "CommonHTTPConnectionOpenException"),
		CommonHTTPContentEncodingNotSupported(-3, "CommonHTTPContentEncodingNotSupported"),
		CommonHTTPDecryptionFailed(-4, "CommonHTTPDecryptionFailed"),
		CommonHTTPResponseException(-5, "CommonHTTPResponseException"),
		CommonHTTPInvalidBody(-6, "CommonHTTPInvalidBody"),
		CommonHTTPInvalidJSON(-7, "CommonHTTPInvalidJSON"),
		CommonHTTPInvalidURLRequest(-8, "CommonHTTPInvalidURLRequest"),
		CommonHTTPInvalidURL(-9, "CommonHTTPInvalidURL"),
		CommonHTTPGzipDecodeFailed(-10, "CommonHTTPGzipDecodeFailed"),
		CommonHTTPNetworkError(-11, "CommonHTTPNetworkError"),
		// A request that could not be made at all (Protocol.Response.FAIL)
		NetFAIL(-12, "NetFAIL"),

		// Test
		// For unit test
		TestError(-800, "TestError"),
		/**
		 * The -800 to -803 test entries also sit inside isCommonError's open range, so that check
		 * reports them as common errors too.
		 */
		TestWithNSError(-801, "TestWithNSError"),
		TestWithNSString(-802, "TestWithNSString"),
		TestWithNSDictionary(-803, "TestWithNSDictionary"),

		// 공통 에러
		CommonUnknown(-999, "CommonUnknown"),

		// Auth
		AuthNotInitialized(-1100001, "AuthNotInitialized"),
		/**
		 * The Auth block runs from -1100001 to -1100047 without gaps. Like every domain block
		 * below it, its values are under -999, so isCommonError returns false for all of them.
		 */
		AuthInvalidServerResponse(-1100002, "AuthInvalidServerResponse"),
		AuthServerResponseNotSuccessful(-1100003, "AuthServerResponseNotSuccessful"),
		AuthInvalidUser(-1100004, "AuthInvalidUser"),
		AuthUserCanceled(-1100005, "AuthUserCanceled"),
		AuthInProgressLoginLogout(-1100006, "AuthInProgressLoginLogout"),
		AuthInvalidSelectedAccountURL(-1100007, "AuthInvalidSelectedAccountURL"),
		AuthInvalidSelectedVID(-1100008, "AuthInvalidSelectedVID"),
		AuthOnRunningV4(-1100009, "AuthOnRunningV4"),
		AuthInvalidConfigurationXml(-1100010, "AuthInvalidConfigurationXml"),
		AuthInvalidParamLoginType(-1100011, "AuthInvalidParamLoginType"),
		AuthInvalidParamVID(-1100012, "AuthInvalidParamVID"),
		AuthInvalidParamSessionKey(-1100013, "AuthInvalidParamSessionKey"),
		AuthInvalidGuestSession(-1100014, "AuthInvalidGuestSession"),
		AuthUserInBlacklist(-1100015, "AuthUserInBlacklist"),
		AuthInvalidAccountSession(-1100016, "AuthInvalidAccountSession"),
		AuthJsonException(-1100017, "AuthJsonException"),
		AuthCanceled(-1100018, "AuthCanceled"),
		AuthDialogAlreadyUsing(-1100019, "AuthDialogAlreadyUsing"),
		AuthNetworkErrorShowLoginSelection(-1100020, "AuthNetworkErrorShowLoginSelection"),
		AuthNetworkErrorCheckMaintenance(-1100021, "AuthNetworkErrorCheckMaintenance"),
		AuthResponseFailCheckMaintenance(-1100022, "AuthResponseFailCheckMaintenance"),
		AuthResponseFailMaintenanceDialog(-1100023, "AuthResponseFailMaintenanceDialog"),
		AuthNetworkErrorProcessLoginType(-1100024, "AuthNetworkErrorProcessLoginType"),
		AuthNetworkErrorGuestLogin(-1100025, "AuthNetworkErrorGuestLogin"),
		AuthHIVESocialLoginCancelled(-1100026, "AuthHIVESocialLoginCancelled"),
		AuthNetworkErrorLoginCenterLogin(-1100027, "AuthNetworkErrorLoginCenterLogin"),
		AuthNetworkErrorRequestUpdate(-1100028, "AuthNetworkErrorRequestUpdate"),
		AuthNetworkErrorRequestAdultConfirm(-1100029, "AuthNetworkErrorRequestAdultConfirm"),
		AuthInvalidParamVIDList(-1100030, "AuthInvalidParamVIDList"),
		/**
		 * The first _DoExit entry. needExit names each _DoExit entry one by one, so renaming or
		 * adding one means editing that list as well.
		 */
		AuthAgreementFail_DoExit(-1100031, "AuthAgreementFail_DoExit"),
		AuthMaintenanceActionDefault_DoExit(-1100032, "AuthMaintenanceActionDefault_DoExit"),
		AuthMaintenanceActionOpenURL_DoExit(-1100033, "AuthMaintenanceActionOpenURL_DoExit"),
		AuthMaintenanceActionExit_DoExit(-1100034, "AuthMaintenanceActionExit_DoExit"),
		/**
		 * Numbered between the _DoExit entries but absent from needExit's list, so a result with
		 * this code returns false there. The same holds for AuthUserInBlacklistActionDone.
		 */
		AuthMaintenanceActionDone(-1100035, "AuthMaintenanceActionDone"),
		AuthMaintenanceTimeover_DoExit(-1100036, "AuthMaintenanceTimeover_DoExit"),
		AuthUserInBlacklistActionDefault_DoExit(-1100037, "AuthUserInBlacklistActionDefault_DoExit"),
		AuthUserInBlacklistActionOpenURL_DoExit(-1100038, "AuthUserInBlacklistActionOpenURL_DoExit"),
		AuthUserInBlacklistActionExit_DoExit(-1100039, "AuthUserInBlacklistActionExit_DoExit"),
		AuthUserInBlacklistActionDone(-1100040, "AuthUserInBlacklistActionDone"),
		AuthUserInBlacklistTimeover_DoExit(-1100041, "AuthUserInBlacklistTimeover_DoExit"),
		AuthInProgressInitialize(-1100042, "AuthInProgressInitialize"),
		AuthSkipPermissionView(-1100043, "AuthSkipPermissionView"),
		AuthInProgressRequestPermissionViewData(-1100044, "AuthInProgressRequestPermissionViewData"),
		AuthNetworkErrorRequestPermissionViewData(-1100045, "AuthNetworkErrorRequestPermissionViewData"),
		AuthProviderMissingKey(-1100046, "AuthProviderMissingKey"),
		AuthResponseFailLogoutOnlyPGSConnectedUser(-1100047, "AuthResponseFailLogoutOnlyPGSConnectedUser"),

		// Auth v4
		AuthV4InvalidServerResponse(-1200001, "AuthV4InvalidServerResponse"),
		/**
		 * The AuthV4 base entries run without gaps from -1200001 to -1200063. The blank lines
		 * before -1200038 do not break the numbering.
		 */
		AuthV4OnRunningV1(-1200002, "AuthV4OnRunningV1"),
		AuthV4InProgressSignIn(-1200003, "AuthV4InProgressSignIn"),
		AuthV4InvalidConfigurationXml(-1200004, "AuthV4InvalidConfigurationXml"),
		AuthV4InvalidSavedPlayerInfo(-1200005, "AuthV4InvalidSavedPlayerInfo"),
		AuthV4AlreadyAuthorized(-1200006, "AuthV4AlreadyAuthorized"),
		AuthV4ConflictPlayer(-1200007, "AuthV4ConflictPlayer"),
		AuthV4UserInBlacklist(-1200008, "AuthV4UserInBlacklist"),
		AuthV4InvalidSession(-1200009, "AuthV4InvalidSession"),
		AuthV4ConflictPlayerHandlingFail(-1200010, "AuthV4ConflictPlayerHandlingFail"),
		AuthV4InvalidParamDid(-1200011, "AuthV4InvalidParamDid"),
		AuthV4NotInitialized(-1200012, "AuthV4NotInitialized"),
		AuthV4SessionExist(-1200013, "AuthV4SessionExist"),
		AuthV4SessionNotExist(-1200014, "AuthV4SessionNotExist"),
		AuthV4InvalidProviderType(-1200015, "AuthV4InvalidProviderType"),
		AuthV4SigninFirst(-1200016, "AuthV4SigninFirst"),
		AuthV4ProviderAlreadyConnected(-1200017, "AuthV4ProviderAlreadyConnected"),
		AuthV4ProviderAlreadyDisconnected(-1200018, "AuthV4ProviderAlreadyDisconnected"),
		AuthV4InvalidParamSelectedPlayerid(-1200019, "AuthV4InvalidParamSelectedPlayerid"),
		AuthV4InvalidConflictInfo(-1200020, "AuthV4InvalidConflictInfo"),
		AuthV4InvalidPlayeridList(-1200021, "AuthV4InvalidPlayeridList"),
		AuthV4JsonException(-1200022, "AuthV4JsonException"),
		AuthV4InvalidSigninSelection(-1200023, "AuthV4InvalidSigninSelection"),
		AuthV4NotSupportedProviderType(-1200024, "AuthV4NotSupportedProviderType"),
		AuthV4WebviewDialogError(-1200025, "AuthV4WebviewDialogError"),
		AuthV4InProgressAuthDialog(-1200026, "AuthV4InProgressAuthDialog"),
		AuthV4InvalidParamViewID(-1200027, "AuthV4InvalidParamViewID"),
		AuthV4InvalidParamPlayerID(-1200028, "AuthV4InvalidParamPlayerID"),
		AuthV4NetworkErrorSigninGuest(-1200029, "AuthV4NetworkErrorSigninGuest"),
		AuthV4ResponseFailProviderUserID(-1200030, "AuthV4ResponseFailProviderUserID"),
		AuthV4ResponseFailSelectedPlayerID(-1200031, "AuthV4ResponseFailSelectedPlayerID"),
		AuthV4CancelDialog(-1200032, "AuthV4CancelDialog"),
		AuthV4ResponseFailSocialDialog(-1200033, "AuthV4ResponseFailSocialDialog"),
		AuthV4ProfileNetworkError(-1200034, "AuthV4ProfileNetworkError"),
		AuthV4ProfileResponseFail(-1200035, "AuthV4ProfileResponseFail"),
		AuthV4MembershipNetworkError(-1200036, "AuthV4MembershipNetworkError"),
		AuthV4MembershipResponseFail(-1200037, "AuthV4MembershipResponseFail"),


		AuthV4ResponseFailSigninProvider(-1200038, "AuthV4ResponseFailSigninProvider"),
		AuthV4ResponseFailCheckProvider(-1200039, "AuthV4ResponseFailCheckProvider"),
		AuthV4ResponseFailGetFriendList(-1200040, "AuthV4ResponseFailGetFriendList"),
		AuthV4ResponseFailSigninGuest(-1200041, "AuthV4ResponseFailSigninGuest"),
		AuthV4InProgressConnect(-1200042, "AuthV4InProgressConnect"),
		AuthV4InProgressShowLeaderboard(-1200043, "AuthV4InProgressShowLeaderboard"),
		AuthV4InProgressShowAchievements(-1200044, "AuthV4InProgressShowAchievements"),
		AuthV4PlayerChange(-1200045, "AuthV4PlayerChange"),
		AuthV4HelperImplifiedLoginFail(-1200046, "AuthV4HelperImplifiedLoginFail"),
		AuthV4PlayerResolved(-1200047, "AuthV4PlayerResolved"),
		/**
		 * The six AuthV4 _DoExit entries, the WithWebviewError variant among them, are all in
		 * needExit's list. AuthV4MaintenanceActionDone (-1200053) is not.
		 */
		AuthV4AgreementFail_DoExit(-1200048, "AuthV4AgreementFail_DoExit"),
		AuthV4AgreementFailWithWebviewError_DoExit(-1200049, "AuthV4AgreementFailWithWebviewError_DoExit"),
		AuthV4MaintenanceActionDefault_DoExit(-1200050, "AuthV4MaintenanceActionDefault_DoExit"),
		AuthV4MaintenanceActionOpenURL_DoExit(-1200051, "AuthV4MaintenanceActionOpenURL_DoExit"),
		AuthV4MaintenanceActionExit_DoExit(-1200052, "AuthV4MaintenanceActionExit_DoExit"),
		AuthV4MaintenanceActionDone(-1200053, "AuthV4MaintenanceActionDone"),
		AuthV4MaintenanceTimeover_DoExit(-1200054, "AuthV4MaintenanceTimeover_DoExit"),
		AuthV4NetworkError(-1200055, "AuthV4NetworkError"),
		AuthV4InvalidResponseData(-1200056, "AuthV4InvalidResponseData"),
		AuthV4ServerResponseError(-1200057, "AuthV4ServerResponseError"),
		AuthV4NeedSignIn(-1200058, "AuthV4NeedSignIn"),
		AuthV4InProgress(-1200059, "AuthV4InProgress"),
		AuthV4InvalidParam(-1200060, "AuthV4InvalidParam"),
		AuthV4SkipPermissionView(-1200061, "AuthV4SkipPermissionView"),
		AuthV4InvalidCertification(-1200062, "AuthV4InvalidCertification"),
		AuthV4LastProviderCantDisconnect(-1200063, "AuthV4LastProviderCantDisconnect"),

		// Auth v4 Provider
		AuthV4ProviderLoginError(-1200101, "AuthV4ProviderLoginError"),
		/**
		 * From here AuthV4 splits into sub-blocks, each taking its own hundred: the generic
		 * provider entries start at -1200101, then one hundred per prefix up to -1201206. No entry
		 * falls in the -1200900 range, and -1201300 stands alone for the device entry.
		 */
		AuthV4ProviderLogoutError(-1200102, "AuthV4ProviderLogoutError"),
		AuthV4ProviderNotSupportGetFriends(-1200103, "AuthV4ProviderNotSupportGetFriends"),
		AuthV4ProviderLoginCancel(-1200104, "AuthV4ProviderLoginCancel"),
		AuthV4ProviderMissingKey(-1200105, "AuthV4ProviderMissingKey"),
		AuthV4ProviderNotSupportedMyInquiry(-1200106, "AuthV4ProviderNotSupportedMyInquiry"),

		// Auth v4 Facebook
		AuthV4FacebookUserCanceled(-1200201, "AuthV4FacebookUserCanceled"),
		AuthV4FacebookResponseFailGetFriends(-1200202, "AuthV4FacebookResponseFailGetFriends"),
		AuthV4FacebookNetworkErrorUploadProfile(-1200203, "AuthV4FacebookNetworkErrorUploadProfile"),
		AuthV4FacebookResponseFailUploadProfile(-1200204, "AuthV4FacebookResponseFailUploadProfile"),
		AuthV4FacebookResponseError(-1200205, "AuthV4FacebookResponseError"),
		AuthV4FacebookInvalidResponseData(-1200206, "AuthV4FacebookInvalidResponseData"),
		AuthV4FacebookNetworkError(-1200207, "AuthV4FacebookNetworkError"),
		AuthV4FacebookCancel(-1200208, "AuthV4FacebookCancel"),

		// Auth v4 Google
		AuthV4GoogleResponseFailLogin(-1200301, "AuthV4GoogleResponseFailLogin"),
		AuthV4GoogleResponseFailLogout(-1200302, "AuthV4GoogleResponseFailLogout"),
		AuthV4GoogleNetworkErrorUploadProfile(-1200303, "AuthV4GoogleNetworkErrorUploadProfile"),
		AuthV4GoogleResponseFailUploadProfile(-1200304, "AuthV4GoogleResponseFailUploadProfile"),
		AuthV4GoogleResponseFailShowAchievements(-1200305, "AuthV4GoogleResponseFailShowAchievements"),
		AuthV4GoogleResponseFailShowLeaderboards(-1200306, "AuthV4GoogleResponseFailShowLeaderboards"),
		AuthV4GoogleNotSupported(-1200307, "AuthV4GoogleNotSupported"),
		AuthV4GoogleLoginCancel(-1200308, "AuthV4GoogleLoginCancel"),
		AuthV4GoogleNetworkError(-1200309, "AuthV4GoogleNetworkError"),
		AuthV4GoogleLogout(-1200310, "AuthV4GoogleLogout"),
		AuthV4GoogleResponseFailAchievementsReveal(-1200311, "AuthV4GoogleResponseFailAchievementsReveal"),
		AuthV4GoogleResponseFailAchievementsUnlock(-1200312, "AuthV4GoogleResponseFailAchievementsUnlock"),
		AuthV4GoogleResponseFailAchievementsIncrement(-1200313, "AuthV4GoogleResponseFailAchievementsIncrement"),
		AuthV4GoogleResponseFailLeaderboardsSubmitScore(-1200314, "AuthV4GoogleResponseFailLeaderboardsSubmitScore"),
		AuthV4GoogleNeedSignIn(-1200315, "AuthV4GoogleNeedSignIn"),
		AuthV4GoogleNeedSettingOption(-1200316, "AuthV4GoogleNeedSettingOption"),
		AuthV4GoogleResponseFailPGSGetServerAccessToken(-1200317, "AuthV4GoogleResponseFailPGSGetServerAccessToken"),
		AuthV4GoogleResponseFailPGSGetPlayerId(-1200318, "AuthV4GoogleResponseFailPGSGetPlayerId"),
		AuthV4GoogleObjectNotReady(-1200319, "AuthV4GoogleObjectNotReady"),

		// Auth v4 Apple
		AuthV4AppleLoginCancel(-1200401, "AuthV4AppleLoginCancel"),
		AuthV4AppleResponseFailLogin(-1200402, "AuthV4AppleResponseFailLogin"),
		AuthV4AppleTimeOut(-1200403, "AuthV4AppleTimeOut"),
		AuthV4AppleResponseFailReportScore(-1200404, "AuthV4AppleResponseFailReportScore"),
		AuthV4AppleInProgressGameCenterVC(-1200405, "AuthV4AppleInProgressGameCenterVC"),
		AuthV4AppleResponseFailLoadAchievements(-1200406, "AuthV4AppleResponseFailLoadAchievements"),
		AuthV4AppleResponseFailReportAchievements(-1200407, "AuthV4AppleResponseFailReportAchievements"),
		AuthV4AppleResponseFailResetAchievements(-1200408, "AuthV4AppleResponseFailResetAchievements"),
		AuthV4AppleNotSupported(-1200409, "AuthV4AppleNotSupported"),
		AuthV4AppleInProgress(-1200410, "AuthV4AppleInProgress"),
		AuthV4AppleResponseError(-1200411, "AuthV4AppleResponseError"),
		AuthV4AppleCancel(-1200412, "AuthV4AppleCancel"),

		// Auth v4 VK
		AuthV4VKResponseFailLogin(-1200501, "AuthV4VKResponseFailLogin"),
		AuthV4VKInvalidParamSDK(-1200502, "AuthV4VKInvalidParamSDK"),
		AuthV4VKNotInitialized(-1200503, "AuthV4VKNotInitialized"),
		AuthV4VKCancelLogin(-1200504, "AuthV4VKCancelLogin"),
		AuthV4VKInvalidSession(-1200505, "AuthV4VKInvalidSession"),
		AuthV4VKResponseFailGetFriends(-1200506, "AuthV4VKResponseFailGetFriends"),
		AuthV4VKResponseFailLogout(-1200507, "AuthV4VKResponseFailLogout"),
		AuthV4VKResponseFailUploadProfile(-1200508, "AuthV4VKResponseFailUploadProfile"),
		AuthV4VKNetworkErrorUploadProfile(-1200509, "AuthV4VKNetworkErrorUploadProfile"),
		AuthV4VKInProgress(-1200510, "AuthV4VKInProgress"),
		AuthV4VKResponseError(-1200511, "AuthV4VKResponseError"),
		AuthV4VKNetworkError(-1200512, "AuthV4VKNetworkError"),
		AuthV4VKInvalidParam(-1200513, "AuthV4VKInvalidParam"),
		AuthV4VKCancel(-1200514, "AuthV4VKCancel"),
		AuthV4VKTokenResponseError(-1200515, "AuthV4VKTokenResponseError"),

		// Auth v4 Wechat
		AuthV4WechatInProgressLoginLogout(-1200601, "AuthV4WechatInProgressLoginLogout"),
		AuthV4WechatResponseFailLogin(-1200602, "AuthV4WechatResponseFailLogin"),
		AuthV4WechatNotSupportedRequest(-1200603, "AuthV4WechatNotSupportedRequest"),
		AuthV4WechatResponseFailUserInfo(-1200604, "AuthV4WechatResponseFailUserInfo"),
		AuthV4WechatNetworkErrorUserInfo(-1200605, "AuthV4WechatNetworkErrorUserInfo"),
		AuthV4WechatNetworkError(-1200606, "AuthV4WechatNetworkError"),
		AuthV4WechatResponseFail(-1200607, "AuthV4WechatResponseFail"),
		AuthV4WechatNetworkErrorLogin(-1200608, "AuthV4WechatNetworkErrorLogin"),
		AuthV4WechatLoginCancel(-1200609, "AuthV4WechatLoginCancel"),
		AuthV4WechatInProgress(-1200610, "AuthV4WechatInProgress"),
		AuthV4WechatResponseError(-1200611, "AuthV4WechatResponseError"),
		AuthV4WechatInvalidResponseData(-1200612, "AuthV4WechatInvalidResponseData"),
		AuthV4WechatInvalidAppKey(-1200613, "AuthV4WechatInvalidAppKey"),

		// Auth v4 HIVE
		AuthV4HIVEDialogCancel(-1200701, "AuthV4HIVEDialogCancel"),
		AuthV4HIVENetworkErrorUploadProfile(-1200702, "AuthV4HIVENetworkErrorUploadProfile"),
		AuthV4HIVEResponseFailUploadProfile(-1200703, "AuthV4HIVEResponseFailUploadProfile"),
		AuthV4HIVEInProgress(-1200704, "AuthV4HIVEInProgress"),
		AuthV4HIVEResponseError(-1200705, "AuthV4HIVEResponseError"),
		AuthV4HIVENetworkError(-1200706, "AuthV4HIVENetworkError"),
		AuthV4HIVEInvalidParam(-1200707, "AuthV4HIVEInvalidParam"),
		AuthV4HIVECancel(-1200708, "AuthV4HIVECancel"),

		// Auth v4 QQ
		AuthV4QQInProgressLoginLogout(-1200801, "AuthV4QQInProgressLoginLogout"),
		AuthV4QQResponseFailLogin(-1200802, "AuthV4QQResponseFailLogin"),
		AuthV4QQCancelLogin(-1200803, "AuthV4QQCancelLogin"),
		AuthV4QQNetworkError(-1200804, "AuthV4QQNetworkError"),
		AuthV4QQNetworkErrorUploadProfile(-1200805, "AuthV4QQNetworkErrorUploadProfile"),
		AuthV4QQResponseFailUploadProfile(-1200806, "AuthV4QQResponseFailUploadProfile"),
		AuthV4QQCancelUploadProfile(-1200807, "AuthV4QQCancelUploadProfile"),
		AuthV4QQResponseFailLogout(-1200808, "AuthV4QQResponseFailLogout"),
		AuthV4QQNotInitialized(-1200809, "AuthV4QQNotInitialized"),
		AuthV4QQInProgress(-1200810, "AuthV4QQInProgress"),
		AuthV4QQResponseError(-1200811, "AuthV4QQResponseError"),
		AuthV4QQInvalidResponseData(-1200812, "AuthV4QQInvalidResponseData"),
		AuthV4QQInvalidParam(-1200813, "AuthV4QQInvalidParam"),
		AuthV4QQCancel(-1200814, "AuthV4QQCancel"),

		// Auth v4 Line
		AuthV4LineInvalidParam(-1201001, "AuthV4LineInvalidParam"),
		AuthV4LineCancel(-1201002, "AuthV4LineCancel"),
		AuthV4LineResponseError(-1201003, "AuthV4LineResponseError"),
		AuthV4LineNetworkError(-1201004, "AuthV4LineNetworkError"),

		// Auth v4 Twitter
		AuthV4TwitterResponseError(-1201101, "AuthV4TwitterResponseError"),
		AuthV4TwitterInvalidParam(-1201102, "AuthV4TwitterInvalidParam"),

		// Auth v4 Weverse
		AuthV4WeverseInProgressLoginLogout(-1201201, "AuthV4WeverseInProgressLoginLogout"),
		AuthV4WeverseResponseFailLogin(-1201202, "AuthV4WeverseResponseFailLogin"),
		AuthV4WeverseNotSupported(-1201203, "AuthV4WeverseNotSupported"),
		AuthV4WeverseNetworkError(-1201204, "AuthV4WeverseNetworkError"),
		AuthV4WeverseLoginCancel(-1201205, "AuthV4WeverseLoginCancel"),
		AuthV4WeverseResponseError(-1201206, "AuthV4WeverseResponseError"),

		// Auth v4 Device
		AuthV4NotRegisteredDevice(-1201300, "AuthV4NotRegisteredDevice"),

		// Social
		SocialResponseFailDismissDialog(-2000001, "SocialResponseFailDismissDialog"),
		/**
		 * The Social block starts at -2000001 with general entries up to -2000011. Its prefixed
		 * sub-blocks start at -2000101, -2000201 and -2000301, and the last of them ends at
		 * -2000355.
		 */
		SocialCancelDismissDialog(-2000002, "SocialCancelDismissDialog"),
		SocialCancelConnect(-2000003, "SocialCancelConnect"),
		SocialResponseFailConnect(-2000004, "SocialResponseFailConnect"),
		SocialCancelGetPictureFromGallery(-2000005, "SocialCancelGetPictureFromGallery"),
		SocialResponseFailGetPictureFromGallery(-2000006, "SocialResponseFailGetPictureFromGallery"),
		SocialCancelSharePhoto(-2000007, "SocialCancelSharePhoto"),
		SocialResponseFailSharePhoto(-2000008, "SocialResponseFailSharePhoto"),
		SocialInvalidParam(-2000009, "SocialInvalidParam"),
		SocialProviderNotInitialized(-2000010, "SocialProviderNotInitialized"),
		SocialNeedSignIn(-2000011, "SocialNeedSignIn"),

		// Social Google
		SocialGoogleNotInitialized(-2000101, "SocialGoogleNotInitialized"),
		SocialGoogleResponseFailGetProfile(-2000102, "SocialGoogleResponseFailGetProfile"),
		SocialGoogleInProgressConnect(-2000103, "SocialGoogleInProgressConnect"),
		SocialGoogleResponseFailConnect(-2000104, "SocialGoogleResponseFailConnect"),
		SocialGoogleCancelGetProfile(-2000105, "SocialGoogleCancelGetProfile"),
		SocialGoogleCancelConnect(-2000106, "SocialGoogleCancelConnect"),
		SocialGoogleNetworkErrorUpdateServerFlag(-2000107, "SocialGoogleNetworkErrorUpdateServerFlag"),
		SocialGoogleResponseFailUpdateServerFlag(-2000108, "SocialGoogleResponseFailUpdateServerFlag"),
		SocialGoogleCancelGetFriends(-2000109, "SocialGoogleCancelGetFriends"),

		// Social Facebook
		SocialFacebookNotInitialized(-2000201, "SocialFacebookNotInitialized"),
		SocialFacebookResponseFailGetProfile(-2000202, "SocialFacebookResponseFailGetProfile"),
		SocialFacebookCancelGetProfile(-2000203, "SocialFacebookCancelGetProfile"),
		SocialFacebookResponseFailGetFriends(-2000204, "SocialFacebookResponseFailGetFriends"),
		SocialFacebookCancelGetFriends(-2000205, "SocialFacebookCancelGetFriends"),
		SocialFacebookResponseFailSendMessage(-2000206, "SocialFacebookResponseFailSendMessage"),
		SocialFacebookCancelSendMessage(-2000207, "SocialFacebookCancelSendMessage"),
		SocialFacebookMessageDialogShowFail(-2000208, "SocialFacebookMessageDialogShowFail"),
		SocialFacebookResponseFailShowInvitation(-2000209, "SocialFacebookResponseFailShowInvitation"),
		SocialFacebookCancelShowInvitation(-2000210, "SocialFacebookCancelShowInvitation"),
		SocialFacebookInvalidParamPost(-2000211, "SocialFacebookInvalidParamPost"),
		SocialFacebookPostDialogShowFail(-2000212, "SocialFacebookPostDialogShowFail"),
		SocialFacebookShareFail(-2000213, "SocialFacebookShareFail"),
		SocialFacebookShareCancelled(-2000214, "SocialFacebookShareCancelled"),
		SocialFacebookSendInvitationFail(-2000215, "SocialFacebookSendInvitationFail"),
		SocialFacebookSendInvitationCancelled(-2000216, "SocialFacebookSendInvitationCancelled"),
		SocialFacebookCancelPost(-2000217, "SocialFacebookCancelPost"),
		SocialFacebookResponseFailPost(-2000218, "SocialFacebookResponseFailPost"),
		SocialFacebookOperationException(-2000219, "SocialFacebookOperationException"),
		SocialFacebookServiceException(-2000220, "SocialFacebookServiceException"),
		SocialFacebookException(-2000221, "SocialFacebookException"),

		// Social HIVE
		SocialHIVENotInitialized(-2000301, "SocialHIVENotInitialized"),
		SocialHIVENetworkErrorGetMyProfile(-2000302, "SocialHIVENetworkErrorGetMyProfile"),
		SocialHIVEInvalidParamSetMyProfile(-2000303, "SocialHIVEInvalidParamSetMyProfile"),
		SocialHIVENetworkErrorSetMyProfile(-2000304, "SocialHIVENetworkErrorSetMyProfile"),
		SocialHIVENetworkErrorGetFriends(-2000305, "SocialHIVENetworkErrorGetFriends"),
		SocialHIVEInvalidSession(-2000306, "SocialHIVEInvalidSession"),
		SocialHIVEInvalidParamVID(-2000307, "SocialHIVEInvalidParamVID"),
		SocialHIVENetworkErrorGetVIDByUIDList(-2000308, "SocialHIVENetworkErrorGetVIDByUIDList"),
		SocialHIVENetworkErrorGetUIDByVIDList(-2000309, "SocialHIVENetworkErrorGetUIDByVIDList"),
		SocialHIVEInvalidParamContentSendMessage(-2000310, "SocialHIVEInvalidParamContentSendMessage"),
		SocialHIVENetworkErrorSendMessage(-2000311, "SocialHIVENetworkErrorSendMessage"),
		SocialHIVEInvalidParamReceiptSendMessage(-2000312, "SocialHIVEInvalidParamReceiptSendMessage"),
		SocialHIVEInvalidParamUID(-2000313, "SocialHIVEInvalidParamUID"),
		SocialHIVEInProgressSocialDialog(-2000314, "SocialHIVEInProgressSocialDialog"),
		SocialHIVESocialDialogClosed(-2000315, "SocialHIVESocialDialogClosed"),
		SocialHIVENetworkErrorGetBadgeInfo(-2000316, "SocialHIVENetworkErrorGetBadgeInfo"),
		SocialHIVEResponseFailGetMyProfile(-2000317, "SocialHIVEResponseFailGetMyProfile"),
		SocialHIVEResponseFailSetMyProfile(-2000318, "SocialHIVEResponseFailSetMyProfile"),
		SocialHIVEResponseFailGetFriends(-2000319, "SocialHIVEResponseFailGetFriends"),
		SocialHIVEResponseFailGetVID(-2000320, "SocialHIVEResponseFailGetVID"),
		SocialHIVEResponseFailInvalidVIDList(-2000321, "SocialHIVEResponseFailInvalidVIDList"),
		SocialHIVEResponseFailGetUID(-2000322, "SocialHIVEResponseFailGetUID"),
		SocialHIVEResponseFailInvalidUIDList(-2000323, "SocialHIVEResponseFailInvalidUIDList"),
		SocialHIVEResponseFailSendMessage(-2000324, "SocialHIVEResponseFailSendMessage"),
		SocialHIVEResponseFailGetBadgeInfo(-2000325, "SocialHIVEResponseFailGetBadgeInfo"),
		SocialHIVEResponseFailDialogWebView(-2000326, "SocialHIVEResponseFailDialogWebView"),
		SocialHIVEResponseFailSocialDialog(-2000327, "SocialHIVEResponseFailSocialDialog"),
		SocialHIVEInvalidParamFriendType(-2000328, "SocialHIVEInvalidParamFriendType"),
		SocialHIVEResponseFailGetProfiles(-2000329, "SocialHIVEResponseFailGetProfiles"),
		SocialHIVEInvalidParamGetProfiles(-2000330, "SocialHIVEInvalidParamGetProfiles"),
		SocialHIVEResponseFail(-2000331, "SocialHIVEResponseFail"),
		SocialHIVEInvalidParamSendMessage(-2000332, "SocialHIVEInvalidParamSendMessage"),
		SocialHIVEInvalidParamSendInvitationMessage(-2000333, "SocialHIVEInvalidParamSendInvitationMessage"),
		SocialHIVEResponseFailGetPictureFromGallery(-2000334, "SocialHIVEResponseFailGetPictureFromGallery"),
		SocialHIVEResponseFailGetPictureFromCamera(-2000335, "SocialHIVEResponseFailGetPictureFromCamera"),
		SocialHIVENetworkErrorSendInvitationMessage(-2000336, "SocialHIVENetworkErrorSendInvitationMessage"),
		SocialHIVENetworkErrorDeviceRegistered(-2000337, "SocialHIVENetworkErrorDeviceRegistered"),
		SocialHIVENetworkErrorGuestKey(-2000338, "SocialHIVENetworkErrorGuestKey"),
		SocialHIVENetworkErrorGuestGenerate(-2000339, "SocialHIVENetworkErrorGuestGenerate"),
		SocialHIVENetworkErrorGuestCreate(-2000340, "SocialHIVENetworkErrorGuestCreate"),
		SocialHIVENetworkErrorGuestLogin(-2000341, "SocialHIVENetworkErrorGuestLogin"),
		SocialHIVENetworkErrorGuestAuth(-2000342, "SocialHIVENetworkErrorGuestAuth"),
		SocialHIVENetworkErrorSaveDataUpload(-2000343, "SocialHIVENetworkErrorSaveDataUpload"),
		SocialHIVENetworkErrorSaveDataDownload(-2000344, "SocialHIVENetworkErrorSaveDataDownload"),
		SocialHIVENetworkErrorSaveDataDelete(-2000345, "SocialHIVENetworkErrorSaveDataDelete"),
		SocialHIVENetworkErrorUploadImage(-2000346, "SocialHIVENetworkErrorUploadImage"),
		SocialHIVENetworkErrorWallWrite(-2000347, "SocialHIVENetworkErrorWallWrite"),
		SocialHIVENetworkErrorFriendsRejectRequest(-2000348, "SocialHIVENetworkErrorFriendsRejectRequest"),
		SocialHIVENetworkErrorFriendsRequest(-2000349, "SocialHIVENetworkErrorFriendsRequest"),
		SocialHIVENetworkErrorFriendsReceiveList(-2000350, "SocialHIVENetworkErrorFriendsReceiveList"),
		SocialHIVENetworkErrorGuestStatusSaveData(-2000351, "SocialHIVENetworkErrorGuestStatusSaveData"),
		SocialHIVENetworkErrorUserMeNotification(-2000352, "SocialHIVENetworkErrorUserMeNotification"),
		SocialHIVESocialRequestError(-2000353, "SocialHIVESocialRequestError"),
		SocialHIVENetworkErrorMessageNotiCount(-2000354, "SocialHIVENetworkErrorMessageNotiCount"),
		SocialHIVEResponseFailGetPictureFromChooser(-2000355, "SocialHIVEResponseFailGetPictureFromChooser"),

		// Promotion
		PromotionNotInitialized(-3000001, "PromotionNotInitialized"),
		/**
		 * Promotion runs from -3000001 to -3000010. UserEngagement starts at -3200001, and the
		 * playback entries start at -3300001.
		 */
		PromotionAlreadyShowing(-3000002, "PromotionAlreadyShowing"),
		PromotionNetworkErrorShowCustomContents(-3000003, "PromotionNetworkErrorShowCustomContents"),
		PromotionNetworkErrorShowOfferwall(-3000004, "PromotionNetworkErrorShowOfferwall"),
		PromotionShowDialogFail(-3000005, "PromotionShowDialogFail"),
		PromotionResponseFailGetViewInfo(-3000006, "PromotionResponseFailGetViewInfo"),
		PromotionNetworkError(-3000007, "PromotionNetworkError"),
		PromotionServerResponseError(-3000008, "PromotionServerResponseError"),
		PromotionInvalidResponseData(-3000009, "PromotionInvalidResponseData"),
		PromotionShareFailed(-3000010, "PromotionShareFailed"),

		// UserEngagement
		UserEngagementResponseFail(-3200001, "UserEngagementResponseFail"),
		/**
		 * UserEngagement runs from -3200001 to -3200007. Its entries are not checked by needExit
		 * and fall below isCommonError's range.
		 */
		UserEngagementAlreadySetReady(-3200002, "UserEngagementAlreadySetReady"),
		UserEngagementHandlerNotRegistered(-3200003, "UserEngagementHandlerNotRegistered"),
		UserEngagementNotLogined(-3200004, "UserEngagementNotLogined"),
		UserEngagementEmptyCouponId(-3200005, "UserEngagementEmptyCouponId"),
		UserEngagementEmptyMarketPid(-3200006, "UserEngagementEmptyMarketPid"),
		UserEngagementListenerNotRegistered(-3200007, "UserEngagementListenerNotRegistered"),

		// Youtube
		PromotionStartPlayback(-3300001, "PromotionStartPlayback"),
		/**
		 * These four entries carry the Promotion prefix yet sit in their own -3300001 to -3300004
		 * block rather than the -3000xxx Promotion block, so grouping by value and grouping by
		 * name disagree for them.
		 */
		PromotionFinishPlayback(-3300002, "PromotionFinishPlayback"),
		PromotionYTPlayerError(-3300003, "PromotionYTPlayerError"),
		PromotionCancelPlayback(-3300004, "PromotionCancelPlayback"),

		// Push
		PushNotInitialized(-4000001, "PushNotInitialized"),
		/**
		 * Push runs from -4000001 to -4000008 without gaps.
		 */
		PushInvalidParamLocalPush(-4000002, "PushInvalidParamLocalPush"),
		PushInvalidParamRemotePush(-4000003, "PushInvalidParamRemotePush"),
		PushNetworkError(-4000004, "PushNetworkError"),
		PushAgeGateUnder13(-4000005, "PushAgeGateUnder13"),
		PushInvalidResponseData(-4000006, "PushInvalidResponseData"),
		PushServerResponseError(-4000007, "PushServerResponseError"),
		PushNeedSignIn(-4000008, "PushNeedSignIn"),

		// IAP
		IAPNotInitialize(-6000001, "IAPNotInitialize"),
		/**
		 * The first IAP block starts at -6000001. Its four _DoExit entries near the end are the
		 * only IAP entries that make needExit true.
		 */
		IAPAlreadyInInitialize(-6000002, "IAPAlreadyInInitialize"),
		IAPNetworkError(-6000003, "IAPNetworkError"),
		IAPNotSupportedMarket(-6000004, "IAPNotSupportedMarket"),
		IAPNeedLogin(-6000005, "IAPNeedLogin"),
		IAPNeedShopInitialize(-6000006, "IAPNeedShopInitialize"),
		IAPNotSupportedOSVersion(-6000007, "IAPNotSupportedOSVersion"),
		IAPNeedRestore(-6000008, "IAPNeedRestore"),
		/**
		 * No entry takes -6000009: the numbering skips from IAPNeedRestore (-6000008) straight to
		 * this entry.
		 */
		IAPNothingToRestore(-6000010, "IAPNothingToRestore"),
		IAPFailRestore(-6000011, "IAPFailRestore"),
		IAPRestrictPayments(-6000012, "IAPRestrictPayments"),
		IAPNetworkJsonException(-6000013, "IAPNetworkJsonException"),
		IAPMarketNotSupportedAPI(-6000014, "IAPMarketNotSupportedAPI"),
		IAPFailMarketInitialize(-6000015, "IAPFailMarketInitialize"),
		IAPResponseError(-6000016, "IAPResponseError"),
		/**
		 * These three, together with IAPDialogTimeover_DoExit, are the IAP entries listed in
		 * needExit. IAPDialogActionDone (-6000020), between them, is not listed.
		 */
		IAPDialogActionDefault_DoExit(-6000017, "IAPDialogActionDefault_DoExit"),
		IAPDialogActionOpenURL_DoExit(-6000018, "IAPDialogActionOpenURL_DoExit"),
		IAPDialogActionExit_DoExit(-6000019, "IAPDialogActionExit_DoExit"),
		IAPDialogActionDone(-6000020, "IAPDialogActionDone"),
		IAPDialogTimeover_DoExit(-6000021, "IAPDialogTimeover_DoExit"),

		// IAP
		IAPInProgressPurchasing(-6000101, "IAPInProgressPurchasing"),
		/**
		 * The second IAP block is numbered by hundreds, from -6000101 through -6000604.
		 * Store-specific entries follow at -6000701, -6000801 and -6000901 and their successors.
		 */
		IAPInProgressRestoring(-6000102, "IAPInProgressRestoring"),
		IAPInProgressCheckPromotePurchase(-6000103, "IAPInProgressCheckPromotePurchase"),
		IAPInProgressConnectingAppStore(-6000104, "IAPInProgressConnectingAppStore"),
		IAPInProgressMarketSelection(-6000105, "IAPInProgressMarketSelection"),
		IAPAppStoreError(-6000201, "IAPAppStoreError"),
		IAPAppStoreResponseEmpty(-6000202, "IAPAppStoreResponseEmpty"),
		IAPCannotFindGamePID(-6000301, "IAPCannotFindGamePID"),
		IAPProductNotExist(-6000302, "IAPProductNotExist"),
		IAPEmptyMarketPID(-6000303, "IAPEmptyMarketPID"),
		IAPFailCreateSKPayment(-6000304, "IAPFailCreateSKPayment"),
		IAPEmptyTransaction(-6000305, "IAPEmptyTransaction"),
		IAPEmptyProduct(-6000306, "IAPEmptyProduct"),
		IAPCancelPayment(-6000307, "IAPCancelPayment"),
		IAPFailPayment(-6000308, "IAPFailPayment"),
		IAPInvalidMarketPID(-6000309, "IAPInvalidMarketPID"),
		IAPPurchaseParamJsonException(-6000310, "IAPPurchaseParamJsonException"),
		IAPShopInfoParamJsonException(-6000311, "IAPShopInfoParamJsonException"),
		IAPBadgeParamJsonException(-6000312, "IAPBadgeParamJsonException"),
		IAPInvalidParamEmptyMarketPID(-6000401, "IAPInvalidParamEmptyMarketPID"),
		IAPInvalidParamLocationCode(-6000402, "IAPInvalidParamLocationCode"),
		IAPBlockedUser(-6000501, "IAPBlockedUser"),
		IAPPromoCodeMatchMultiMarketPID(-6000502, "IAPPromoCodeMatchMultiMarketPID"),
		IAPPromoCodeNotMatchMarketPID(-6000503, "IAPPromoCodeNotMatchMarketPID"),
		IAPPromoCodeAlreadyUsed(-6000504, "IAPPromoCodeAlreadyUsed"),
		IAPAppleReceiptNotConnected(-6000505, "IAPAppleReceiptNotConnected"),
		IAPServerDefaultError(-6000506, "IAPServerDefaultError"),
		IAPInitializeMarketListIsEmpty(-6000601, "IAPInitializeMarketListIsEmpty"),
		IAPInitializeMarketURLISEmpty(-6000602, "IAPInitializeMarketURLISEmpty"),
		IAPEmptyMarketURL(-6000603, "IAPEmptyMarketURL"),
		IAPNotSelectedMarket(-6000604, "IAPNotSelectedMarket"),

		// PlayStore Error
		IAPPlayStoreLaunchPurchaseFlowException(-6000701, "IAPPlayStoreLaunchPurchaseFlowException"),
		IAPPlayStoreSetupFail(-6000702, "IAPPlayStoreSetupFail"),
		IAPPlayStoreQueryInventoryFail(-6000703, "IAPPlayStoreQueryInventoryFail"),
		IAPPlayStorePending(-6000704, "IAPPlayStorePending"),
		IAPOneStoreProductListEmpty(-6000801, "IAPOneStoreProductListEmpty"),
		IAPOneStoreProductNetworkError(-6000802, "IAPOneStoreProductNetworkError"),
		IAPOneStoreProductInfoError(-6000803, "IAPOneStoreProductInfoError"),
		IAPOneStoreInvalidRequestID(-6000804, "IAPOneStoreInvalidRequestID"),
		IAPOneStorePurchaseError(-6000805, "IAPOneStorePurchaseError"),
		IAPOneStoreNetworkNullError(-6000806, "IAPOneStoreNetworkNullError"),
		IAPOneStoreNetworkInvalidError(-6000807, "IAPOneStoreNetworkInvalidError"),

		/**
		 * The IAP sub-block from -6000901 to -6000911. The IAPV4 section repeats the same names
		 * with a V4 prefix from -6100901 onward.
		 */
		IAPLebiInitializeNetworkError(-6000901, "IAPLebiInitializeNetworkError"),
		IAPLebiInitializeJsonException(-6000902, "IAPLebiInitializeJsonException"),
		IAPLebiPurchaseNetworkError(-6000903, "IAPLebiPurchaseNetworkError"),
		IAPLebiPurchaseJsonException(-6000904, "IAPLebiPurchaseJsonException"),
		IAPLebiVerifyOrderNetworkError(-6000905, "IAPLebiVerifyOrderNetworkError"),
		IAPLebiVerifyOrderJsonException(-6000906, "IAPLebiVerifyOrderJsonException"),
		IAPLebiBalanceNetworkError(-6000907, "IAPLebiBalanceNetworkError"),
		IAPLebiBalanceParamJsonException(-6000908, "IAPLebiBalanceParamJsonException"),
		IAPLebiPostException(-6000909, "IAPLebiPostException"),
		IAPLebiInternalRequestException(-6000910, "IAPLebiInternalRequestException"),
		IAPLebiRestoreNetworkError(-6000911, "IAPLebiRestoreNetworkError"),

		/**
		 * IAPV4 follows the IAP layout one block lower. Base entries run from -6100001 to
		 * -6100012, and hundred-numbered groups start at -6100101, -6100201, -6100301, -6100401,
		 * -6100501, -6100701, -6100801 and -6100901.
		 */
		IAPV4NotInitialize(-6100001, "IAPV4NotInitialize"),
		IAPV4NetworkError(-6100002, "IAPV4NetworkError"),
		IAPV4NotSupportedMarket(-6100003, "IAPV4NotSupportedMarket"),
		IAPV4NeedSignIn(-6100004, "IAPV4NeedSignIn"),
		IAPV4NeedMarketConnect(-6100005, "IAPV4NeedMarketConnect"),
		IAPV4NeedRestore(-6100006, "IAPV4NeedRestore"),
		IAPV4NothingToRestore(-6100007, "IAPV4NothingToRestore"),
		IAPV4FailToRestore(-6100008, "IAPV4FailToRestore"),
		IAPV4RestrictPayments(-6100009, "IAPV4RestrictPayments"),
		IAPV4FailMarketConnect(-6100010, "IAPV4FailMarketConnect"),
		IAPV4ResponseError(-6100011, "IAPV4ResponseError"),

		IAPV4MarketNotSupportedAPI(-6100012, "IAPV4MarketNotSupportedAPI"),

		IAPV4InProgressMarketConnect(-6100101, "IAPV4InProgressMarketConnect"),
		IAPV4InProgressPurchasing(-6100102, "IAPV4InProgressPurchasing"),
		IAPV4InProgressRestoring(-6100103, "IAPV4InProgressRestoring"),
		IAPV4InProgressCheckPromote(-6100104, "IAPV4InProgressCheckPromote"),
		IAPV4InProgressConnectAppStore(-6100105, "IAPV4InProgressConnectAppStore"),
		IAPV4InProgressMarketSelect(-6100106, "IAPV4InProgressMarketSelect"),


		/**
		 * The IAPV4 store-error group holds only -6100201 to -6100203, and the next group restarts
		 * at -6100301.
		 */
		IAPV4AppStoreError(-6100201, "IAPV4AppStoreError"),
		IAPV4AppStoreResponseEmpty(-6100202, "IAPV4AppStoreResponseEmpty"),
		IAPV4ProductNotExsitInAppStore(-6100203, "IAPV4ProductNotExsitInAppStore"),

		IAPV4FinishMarketPidEmpty(-6100301, "IAPV4FinishMarketPidEmpty"),
		IAPV4PromoteMarketPidEmpty(-6100302, "IAPV4PromoteMarketPidEmpty"),
		IAPV4FailCreateSKPayment(-6100303, "IAPV4FailCreateSKPayment"),
		IAPV4FailToConvertNSSet(-6100304, "IAPV4FailToConvertNSSet"),
		IAPV4InvalidLogType(-6100305, "IAPV4InvalidLogType"),
		IAPV4ProductNotExist(-6100306, "IAPV4ProductNotExist"),
		IAPV4RequestProductJsonException(-6100307, "IAPV4RequestProductJsonException"),
		IAPV4PurchaseParamJsonException(-6100308, "IAPV4PurchaseParamJsonException"),
		IAPV4RequestMarketJsonException(-6100309, "IAPV4RequestMarketJsonException"),
		IAPV4ProductInfoJsonException(-6100310, "IAPV4ProductInfoJsonException"),
		IAPV4CancelPayment(-6100311, "IAPV4CancelPayment"),
		IAPV4FailPayment(-6100312, "IAPV4FailPayment"),

		IAPV4EmptyParamMarketPID(-6100401, "IAPV4EmptyParamMarketPID"),

		IAPV4EmptyMarketList(-6100501, "IAPV4EmptyMarketList"),
		IAPV4EmptyMarketURL(-6100502, "IAPV4EmptyMarketURL"),
		IAPV4MarketPidListEmptyInIAPServer(-6100503, "IAPV4MarketPidListEmptyInIAPServer"),
		IAPV4EmptyProductList(-6100504, "IAPV4EmptyProductList"),
		IAPV4ProductNotExistInIAPServer(-6100505, "IAPV4ProductNotExistInIAPServer"),

		IAPV4PlayStoreLaunchPurchaseFlowException(-6100701, "IAPV4PlayStoreLaunchPurchaseFlowException"),
		IAPV4PlayStoreSetupFail(-6100702, "IAPV4PlayStoreSetupFail"),
		IAPV4PlayStoreQueryInventoryFail(-6100703, "IAPV4PlayStoreQueryInventoryFail"),
		IAPV4PlayStoreFinishFail(-6100704, "IAPV4PlayStoreFinishFail"),
		IAPV4PlayStorePending(-6100705, "IAPV4PlayStorePending"),

		/**
		 * This IAPV4 sub-block runs without gaps from -6100801 to -6100818.
		 */
		IAPV4OneStoreV5RemoteException(-6100801, "IAPV4OneStoreV5RemoteException"),
		IAPV4OneStoreV5SecurityException(-6100802, "IAPV4OneStoreV5SecurityException"),
		IAPV4OneStoreV5NeedUpdateException(-6100803, "IAPV4OneStoreV5NeedUpdateException"),
		IAPV4OneStoreCancelPayment(-6100804, "IAPV4OneStoreCancelPayment"),
		IAPV4OneStoreNetworkError(-6100805, "IAPV4OneStoreNetworkError"),
		IAPV4OneStoreResponseError(-6100806, "IAPV4OneStoreResponseError"),
		IAPV4OneStoreProductNotExist(-6100807, "IAPV4OneStoreProductNotExist"),
		IAPV4OneStoreFailPayment(-6100808, "IAPV4OneStoreFailPayment"),
		IAPV4OneStoreError(-6100809, "IAPV4OneStoreError"),
		IAPV4OneStoreNeedRestore(-6100810, "IAPV4OneStoreNeedRestore"),
		IAPV4OneStoreNothingToRestore(-6100811, "IAPV4OneStoreNothingToRestore"),
		IAPV4OneStoreUnablePayment(-6100812, "IAPV4OneStoreUnablePayment"),
		IAPV4OneStoreNeedSignIn(-6100813, "IAPV4OneStoreNeedSignIn"),
		IAPV4OneStoreException(-6100814, "IAPV4OneStoreException"),
		IAPV4OneStoreInvalidResponseData(-6100815, "IAPV4OneStoreInvalidResponseData"),
		IAPV4OneStoreInvalidParam(-6100816, "IAPV4OneStoreInvalidParam"),
		IAPV4OneStoreFinishFail(-6100817, "IAPV4OneStoreFinishFail"),
		IAPV4OneStoreRefund(-6100818, "IAPV4OneStoreRefund"),

		IAPV4LebiInitializeNetworkError(-6100901, "IAPV4LebiInitializeNetworkError"),
		IAPV4LebiInitializeJsonException(-6100902, "IAPV4LebiInitializeJsonException"),
		IAPV4LebiPurchaseNetworkError(-6100903, "IAPV4LebiPurchaseNetworkError"),
		IAPV4LebiPurchaseJsonException(-6100904, "IAPV4LebiPurchaseJsonException"),
		IAPV4LebiVerifyOrderNetworkError(-6100905, "IAPV4LebiVerifyOrderNetworkError"),
		IAPV4LebiVerifyOrderJsonException(-6100906, "IAPV4LebiVerifyOrderJsonException"),
		IAPV4LebiBalanceNetworkError(-6100907, "IAPV4LebiBalanceNetworkError"),
		IAPV4LebiBalanceParamJsonException(-6100908, "IAPV4LebiBalanceParamJsonException"),
		IAPV4LebiPostException(-6100909, "IAPV4LebiPostException"),
		IAPV4LebiInternalRequestException(-6100910, "IAPV4LebiInternalRequestException"),
		IAPV4LebiRestoreNetworkError(-6100911, "IAPV4LebiRestoreNetworkError"),
		IAPV4LebiCancel(-6100912, "IAPV4LebiCancel"),
		IAPV4LebiFinishFail(-6100913, "IAPV4LebiFinishFail"),

		/**
		 * Continues the numbering of the sub-block above: -6100914 follows -6100913 even though
		 * the name does not share that block's prefix.
		 */
		IAPV4CancelMarketSelect(-6100914, "IAPV4CancelMarketSelect"),

		/**
		 * Takes -6100915, the next number after IAPV4CancelMarketSelect.
		 */
		IAPV4ServerResponseError(-6100915, "IAPV4ServerResponseError"),

		// PlatformHelper
		PlatformHelperOSNotSupported(-7000001, "PlatformHelperOSNotSupported"),
		/**
		 * PlatformHelper holds three entries, from -7000001 to -7000003.
		 */
		PlatformHelperOSVersionNotSupported(-7000002, "PlatformHelperOSVersionNotSupported"),
		PlatformHelperEmptyPermissions(-7000003, "PlatformHelperEmptyPermissions"),

		// DataStore
		DataStoreNotExistKey(-8000001, "DataStoreNotExistKey"),
		/**
		 * DataStore runs from -8000001 to -8000008, the most negative values in the enum.
		 */
		DataStoreNotExistColumn(-8000002, "DataStoreNotExistColumn"),
		DataStoreNotExistPublicKey(-8000003, "DataStoreNotExistPublicKey"),
		DataStoreNotInitialized(-8000004, "DataStoreNotInitialized"),
		DataStoreNeedSignIn(-8000005, "DataStoreNeedSignIn"),
		DataStoreDisabled(-8000006, "DataStoreDisabled"),
		DataStoreResponseError(-8000007, "DataStoreResponseError"),
		/**
		 * The last entry. Its semicolon ends the entry list, and the enum declares no further
		 * members, so value and key are all that any entry carries.
		 */
		DataStoreInvalidParam(-8000008, "DataStoreInvalidParam");
	}
}
