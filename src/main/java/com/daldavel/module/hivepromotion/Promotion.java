/*
 * Wraps the promotion features of a singleton PromotionImpl behind static methods and converts
 * each result into this class's own enums, listener types and data classes before the app's
 * listener sees it. A call is forwarded with a wrapper listener, the core result is mapped by one
 * of the private converters at the end, and then the app's listener is called. The additional-info
 * string lives inside PromotionImpl and is shared by every caller; getAppInvitationData overrides
 * it for one request and puts the previous value back in its callback. The nested data classes
 * also turn themselves into JSON and, in some cases, parse themselves from server JSON.
 */
package com.daldavel.module.hivepromotion;

import android.app.Activity;
import android.text.TextUtils;

import com.prilerex.hivecore.Logger;
import com.galvivo.ResultAPI;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.base.DataModel;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.promotion.PromotionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <PRE>
 * Promotion module class.
 * </PRE>
 * 
 */
public class Promotion {
	/** Tag for Log */
	public static final String TAG = "HivePromotion";
	/**
	 * Used only by setLogged, with the same text as TAG.
	 */
	private static final String LOG_TAG = "HivePromotion";
	/*
	 * * Public activities of module ***********************************************************************************
	 */

	/**
	 * Module initialization entry point. Nothing needs to be done here.
	 * 
	 * @param activity
	 *            Activity object passed from the App.
	 */
	public static void init(Activity activity) {
	}

	/**
	 * Get version of module.
	 * 
	 * @return Version of module.
	 */
	public static String getVersion() {
		// The version is read from the configuration singleton, not from any value held here.
		return ConfigurationImpl.INSTANCE.getModuleVersion();
	}

	/*
	 * * public methods of Promotion ***********************************************************************************
	 */

	public static String getAdditionalInfo() {
		// Returns whatever value is currently stored in PromotionImpl, so it reflects the last
		// setAdditionalInfo call by any caller.
		return PromotionImpl.INSTANCE.getAdditionalInfo();
	}

	/**
	 * Sets additionalInfo for this one request and restores the previous value when the result
	 * arrives. The listener gets this class's AppInvitationData, or null when the core data is
	 * null.
	 */
	public static void getAppInvitationData(String option, String additionalInfo, final AppInvitationDataListener listener) {
		// Captured before any change so that the callback can restore it later.
		final String cachedAdditionalInfo = getAdditionalInfo();
		// A null or empty argument leaves the stored value alone, so the request uses whatever was
		// set earlier.
		if (!TextUtils.isEmpty(additionalInfo))
			setAdditionalInfo(additionalInfo);
		PromotionImpl.INSTANCE.getAppInvitationData(new com.galvivo.Promotion.AppInvitationDataListener() {

			@Override
			public void onAppInvitationData(ResultAPI result, com.galvivo.Promotion.AppInvitationData data) {
				listener.onAppInvitationData(result, getAppInvitationData(data));
				// The restore runs after the app's listener returns, so any setAdditionalInfo call
				// made inside that listener is overwritten here.
				setAdditionalInfo(cachedAdditionalInfo);
			}
		});
	}

	public static void getBadgeInfo(String badgeTypes, final PromotionBadgeInfoListener listener) {
		// The core badge list is mapped by getPromotionBadgeInfoList, and a null list reaches the
		// listener as null.
		PromotionImpl.INSTANCE.getBadgeInfo(new com.galvivo.Promotion.PromotionBadgeInfoListener() {

			@Override
			public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionBadge> infoList) {
				listener.onReceiveInfo(result, getPromotionBadgeInfoList(infoList));
			}
		});
	}

	public static void getBannerInfo(String type, String group, String additionalInfo, final GetBannerInfoListener listener) {
		// Only type and group are passed on. The listener receives a JSON array string built by
		// getBannerData, or null when there are no banners.
		PromotionImpl.INSTANCE.getBannerInfoString(type, group, new com.galvivo.Promotion.PromotionBannerInfoListener() {

			@Override
			public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionBanner> infoList) {
				listener.onGetBannerInfoData(result, getBannerData(infoList));
			}
		});
	}

	/**
	 * Maps the core state one to one for ENABLED and DISABLED. Any other core value, including
	 * null, becomes UNKNOWN.
	 */
	public static OfferwallState getOfferwallState() {

		if (PromotionImpl.INSTANCE.getOfferwallState() == com.galvivo.Promotion.OfferwallState.ENABLED)
			return OfferwallState.ENABLED;
		else if (PromotionImpl.INSTANCE.getOfferwallState() == com.galvivo.Promotion.OfferwallState.DISABLED)
			return OfferwallState.DISABLED;
		else
			return OfferwallState.UNKNOWN;
	}

	/**
	 * Uses the same mapping as getOfferwallState but returns the string form: "enabled",
	 * "disabled" or "unknown".
	 */
	public static String getOfferwallStateValue() {
		if (PromotionImpl.INSTANCE.getOfferwallState() == com.galvivo.Promotion.OfferwallState.ENABLED)
			return OfferwallState.ENABLED.getValue();
		else if (PromotionImpl.INSTANCE.getOfferwallState() == com.galvivo.Promotion.OfferwallState.DISABLED)
			return OfferwallState.DISABLED.getValue();
		else
			return OfferwallState.UNKNOWN.getValue();
	}

	/**
	 * All four PromotionCustomType constants have a core counterpart, so only a null contentType
	 * makes the guard return. In that case nothing is requested and the listener is never called.
	 */
	public static void getViewInfo(PromotionCustomType contentType, String additionalInfo, String option, final PromotionViewInfoListener listener) {

		if (getPromotionCustomType(contentType) == null)
			return;

		// additionalInfo goes straight into this request rather than through the shared value that
		// setAdditionalInfo writes.
		PromotionImpl.INSTANCE.getViewInfo(getPromotionCustomType(contentType), additionalInfo, new com.galvivo.Promotion.PromotionViewInfoListener() {

			@Override
			public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionViewInfo> infoList) {
				// The conversion keeps null as null and drops null entries, so the list may be
				// shorter than the core list.
				listener.onReceiveInfo(result, getPromotionViewInfoList(infoList));
			}
		});
	}

	/**
	 * Writes the shared value that later requests read from PromotionImpl.
	 */
	public static void setAdditionalInfo(String additionalInfo) {
		PromotionImpl.INSTANCE.setAdditionalInfo(additionalInfo);
	}

	/**
	 * The line is logged through the analytics logger before the core logger's enable flag is
	 * changed. It is logged whether logging is being turned on or off.
	 */
	public static void setLogged(boolean isLogging) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[setLogged]"); //$NON-NLS-1$
		Logger.INSTANCE.setLogEnable(isLogging);
	}

	/**
	 * Passes true as the third core argument, where showCustomContentsOnGameWindow passes false. A
	 * null contentType returns early with no callback.
	 */
	public static void showCustomContents(PromotionCustomType contentType, String withBadge, String option, String additionalInfo, final PromotionViewListener listener) {

		if (getPromotionCustomType(contentType) == null)
			return;

		PromotionImpl.INSTANCE.showCustomContents(getPromotionCustomType(contentType), withBadge, true, new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {
				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}

		});
	}

	/**
	 * Same as showCustomContents except that it passes false for the third core argument.
	 */
	public static void showCustomContentsOnGameWindow(PromotionCustomType contentType, String withBadge, String option, final PromotionViewListener listener) {

		if (getPromotionCustomType(contentType) == null)
			return;

		PromotionImpl.INSTANCE.showCustomContents(getPromotionCustomType(contentType), withBadge, false, new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {
				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}

		});
	}

	/**
	 * The core result type is mapped by getPromotionViewResultType; a core value with no
	 * counterpart reaches the listener as null.
	 */
	public static void showExit(String additionalInfo, final PromotionViewListener listener) {
		PromotionImpl.INSTANCE.showExit(new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {

				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}
		});
	}

	public static void showNativeReview(String additionalInfo, final PromotionViewListener listener) {
		PromotionImpl.INSTANCE.showNativeReview();
	}

	/**
	 * The view type is fixed to NEWS and the market-gate flag to true, and additionalInfo is
	 * forwarded. getPromotionViewType cannot return null for NEWS, so there is no guard here.
	 */
	public static void showNews(String additionalInfo, final PromotionViewListener listener) {

		PromotionImpl.INSTANCE.showPromotion(getPromotionViewType(PromotionViewType.NEWS), true, additionalInfo, new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {

				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}
		});
	}

	/**
	 * Ends in the same core showOfferwall call as the one-argument overload below, with the same
	 * result conversion.
	 */
	public static void showOfferwall(String additionalInfo1, String additionalInfo2, final PromotionViewListener listener) {
		PromotionImpl.INSTANCE.showOfferwall(new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {

				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}
		});
	}

	/**
	 * A null viewType is the only input that maps to null, and then the method returns without
	 * calling the listener.
	 */
	public static void showPromotion(PromotionViewType viewType, Boolean useAppMarketGate, String additionalInfo, final PromotionViewListener listener) {
		if (getPromotionViewType(viewType) == null)
			return;
		PromotionImpl.INSTANCE.showPromotion(getPromotionViewType(viewType), useAppMarketGate, null, new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {

				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}
		});
	}

	/**
	 * The review result is converted the same way as in the other show methods.
	 */
	public static void showReview(String additionalInfo, final PromotionViewListener listener) {
		PromotionImpl.INSTANCE.showReview(new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {

				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}
		});
	}

	/**
	 * ResultAPI is shared with the core layer, so the result is passed through without conversion.
	 */
	public static void showUAShare(String source, String campaign, final PromotionShareListener listener) {
		PromotionImpl.INSTANCE.showUAShare(source, campaign, new com.galvivo.Promotion.PromotionShareListener() {

			@Override
			public void onPromotionShare(ResultAPI result) {
				listener.onPromotionShare(result);
			}
		});
	}

	/**
	 * Triggers the core navigation request; no callback reports when it finishes.
	 */
	public static void updatePromotionData() {
		PromotionImpl.INSTANCE.requestNavigation();
	}

	public static void showOfferwall(String additionalInfo, final PromotionViewListener listener) {
		PromotionImpl.INSTANCE.showOfferwall(new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {

				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}
		});
	}

	/**
	 * Differs from the other showUAShare only in the listener's type. A call that passes a literal
	 * null as the listener therefore matches both overloads and does not compile without a cast.
	 */
	public static void showUAShare(String campaign, String option, final com.galvivo.Promotion.PromotionShareListener listener) {
		PromotionImpl.INSTANCE.showUAShare(campaign, option, new com.galvivo.Promotion.PromotionShareListener() {
			@Override
			public void onPromotionShare(ResultAPI result) {

				listener.onPromotionShare(result);
			}
		});
	}

	/**
	 * Behaves like the five-argument showCustomContents without the additionalInfo parameter; both
	 * pass true as the third core argument.
	 */
	public static void showCustomContents(PromotionCustomType contentType, String withBadge, String option, final PromotionViewListener listener) {
		if (getPromotionCustomType(contentType) == null)
			return;

		PromotionImpl.INSTANCE.showCustomContents(getPromotionCustomType(contentType), withBadge, true, new com.galvivo.Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType resultType) {
				listener.onPromotionView(result, getPromotionViewResultType(resultType));
			}

		});

	}

	/**
	 * Maps each open, close, goback and playback event to a fixed code from 0 to 29. Each code
	 * currently equals the constant's ordinal, but callers should read getValue, because the
	 * number is stored separately from the declaration order.
	 */
	public enum PromotionWebviewNativeResult {
		NEWS_OPEN(0), NEWS_CLOSE(1), NOTICE_OPEN(2), NOTICE_CLOSE(3), BANNER_OPEN(4), BANNER_CLOSE(5), CUSTOM_VIEW_OPEN(6), CUSTOM_VIEW_CLOSE(7), CUSTOM_BOARD_OPEN(8), CUSTOM_BOARD_CLOSE(9), SPOT_OPEN(10), SPOT_CLOSE(
				11), DIRECT_OPEN(12), DIRECT_CLOSE(13), OFFERWALL_OPEN(14), OFFERWALL_CLOSE(15), REVIEW_OPEN(16), REVIEW_CLOSE(17), MORE_GAMES_OPEN(18), MORE_GAMES_CLOSE(
				19), MORE_GAMES_EXIT(20), START_PLAYBACK(21), FINISH_PLAYBACK(22), NEWS_GOBACK(23), NOTICE_GOBACK(24), CUSTOM_VIEW_GOBACK(25), CUSTOM_BOARD_GOBACK(26), SPOT_GOBACK(
				27), DIRECT_GOBACK(28), OFFERWALL_GOBACK(29);

		private int value;

		private PromotionWebviewNativeResult (int value) {
			setValue(value);
		}

		/**
		 * Private and called only from the constructor, so a constant's code cannot change after
		 * the enum is loaded.
		 */
		private void setValue(int value) {

			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Each constant carries its lowercase wire string, and get performs the reverse lookup through
	 * a static map.
	 */
	public enum PromotionViewType {
		BANNERLEGACY("bannerlegacy"), BANNER("banner"), NEWS("news"), NOTICE("notice");

		private String value;
		/**
		 * The map is filled by the static block once every constant exists. Lookups are exact and
		 * case-sensitive: get("news") returns NEWS, while get("News") or an unknown string returns
		 * null.
		 */
		private static Map<String, PromotionViewType> map = new HashMap<String, PromotionViewType>();
		static {
			for (PromotionViewType enumViewType : PromotionViewType.values()) {
				map.put(enumViewType.value, enumViewType);
			}
		}

		private PromotionViewType (String value) {
			this.value = value;
		}

		public static PromotionViewType get(String value) {
			return map.get(value);
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * Built the same way as PromotionViewType: wire strings "view", "board", "spot" and "direct",
	 * with a case-sensitive reverse lookup that returns null for unknown strings.
	 */
	public enum PromotionCustomType {
		VIEW("view"), BOARD("board"), SPOT("spot"), DIRECT("direct");

		private String value;
		private static Map<String, PromotionCustomType> map = new HashMap<String, PromotionCustomType>();
		static {
			for (PromotionCustomType enumViewType : PromotionCustomType.values()) {
				map.put(enumViewType.value, enumViewType);
			}
		}

		private PromotionCustomType (String value) {
			this.value = value;
		}

		public static PromotionCustomType get(String value) {
			return map.get(value);
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * These string values are what getOfferwallStateValue returns.
	 */
	public enum OfferwallState {
		// namespace for offerwall state
		ENABLED("enabled"), DISABLED("disabled"), UNKNOWN("unknown");

		private OfferwallState (String value) {
			this.value = value;
		}

		private String value;

		public String getValue() {
			return this.value;
		}

	}

	/**
	 * Each constant has a core counterpart of the same name, matched in
	 * getPromotionViewResultType.
	 */
	public enum PromotionViewResultType {
		OPENED, CLOSED, START_PLAYBACK, FINISH_PLAYBACK, NEED_TO_EXIT, GOBACK
	}

	public enum PromotionBadgeTarget {
		/**
		 * Each target pairs its wire string with a second key string, which getPromotionKey
		 * returns.
		 */
		NEWS("news", "promotion.time_requested_new"), NOTICE("notice", "promotion.time_requested_notice"), CUSTOMVIEW("customview", "promotion.time_requested_customview"), CUSTOMBOARD(
				"customboard", "promotion.time_requested_customboard");

		private String value;
		private String mPmKey;

		private PromotionBadgeTarget (String value, String pmKey) {
			this.value = value;
			this.mPmKey = pmKey;
		}

		public String getPromotionKey() {
			return mPmKey;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * The data argument is null when the core layer delivers no invitation data.
	 */
	public interface AppInvitationDataListener {
		void onAppInvitationData(ResultAPI result, AppInvitationData data);
	}

	/**
	 * Shared by every show method. resultType is null when the core result type has no counterpart
	 * here.
	 */
	public interface PromotionViewListener {
		void onPromotionView(ResultAPI result, PromotionViewResultType resultType);
	}

	/**
	 * infoList is null when the core list is null.
	 */
	public interface PromotionViewInfoListener {
		void onReceiveInfo(ResultAPI result, ArrayList<PromotionViewInfo> infoList);
	}

	public interface PromotionBadgeInfoListener {
		void onReceiveInfo(ResultAPI result, ArrayList<PromotionBadge> infoList);
	}

	/**
	 * Called once per getBannerInfo request.
	 */
	public interface GetBannerInfoListener {
		/**
		 * @param data JSON array string of the banner data, or null if there is none
		 */
		public void onGetBannerInfoData(ResultAPI result, String data);
	}

	public interface PromotionShareListener {
		void onPromotionShare(ResultAPI result);
	}

	/**
	 * Holds one invitation campaign. goalCount and goalTotal only matter when isEachCampaign is
	 * true.
	 */
	public static class AppInvitationCampaign {

		public String title;
		public String description;
		public String imageUrl;
		public JSONObject item;
		public int count;
		public int limit;
		/**
		 * Only the JSON constructor sets this to true, when the input has a goal entry. The field
		 * constructor and the converter getAppInvitationData leave it false, so their toJson
		 * output has no goal keys.
		 */
		public boolean isEachCampaign = false;
		public int goalCount;
		public int goalTotal;

		public AppInvitationCampaign() {
		}

		public AppInvitationCampaign(String title, String description, String imageUrl, JSONObject item, int count, int limit, int goalCount, int goalTotal) {
			this.title = title;
			this.description = description;
			this.imageUrl = imageUrl;
			this.item = item;
			this.count = count;
			this.limit = limit;
			this.goalCount = goalCount;
			this.goalTotal = goalTotal;
		}

		/**
		 * Writes camelCase keys. The goal keys are added only when isEachCampaign is set. A
		 * JSONException is printed, and the object built so far is still returned.
		 */
		public JSONObject toJson() {
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("title", this.title);
				jsonObj.put("description", this.description);
				jsonObj.put("imageUrl", this.imageUrl);
				jsonObj.put("item", this.item);
				jsonObj.put("count", this.count);
				jsonObj.put("limit", this.limit);

				if (this.isEachCampaign) {
					jsonObj.put("goalCount", this.goalCount);
					jsonObj.put("goalTotal", this.goalTotal);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObj;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(toJson().toString());
			return sb.toString();
		}

		/**
		 * Parses the server layout, which reads the image from "img" and the goals from a nested
		 * goal object. That differs from the keys toJson writes, so toJson output fed back here
		 * leaves imageUrl empty and isEachCampaign false.
		 */
		public AppInvitationCampaign(String jsonCampaignInfo) throws JSONException {
			if (TextUtils.isEmpty(jsonCampaignInfo)) {
				throw new JSONException("jsonCampaignInfo is null"); //$NON-NLS-1$
			}

			JSONObject json = new JSONObject(jsonCampaignInfo);
			this.title = json.optString("title");
			this.description = json.optString("description");
			this.imageUrl = json.optString("img");
			this.item = json.optJSONObject("item");
			// optInt yields 0 when a key is missing or not numeric, so absent counts read as 0.
			this.count = json.optInt("count");
			this.limit = json.optInt("limit");

			if (json.has("goal")) {
				this.goalCount = json.optJSONObject("goal").optInt("count");
				this.goalTotal = json.optJSONObject("goal").optInt("total");
				this.isEachCampaign = true;
			}
		}

	}

	/**
	 * Holds the invitation links, the QR code bytes and two campaign arrays. It can be filled from
	 * the core data by the converter or parsed from server JSON.
	 */
	public static class AppInvitationData {

		/**
		 * Raw bytes. toJson writes them as lowercase hex, and the JSON constructor reads them back
		 * from hex.
		 */
		public byte[] qrcode;
		public String inviteCommonLink;
		public String inviteHivemsgLink;
		public String inviteFacebookLink;
		public String inviteMessage;
		public AppInvitationCampaign[] eachCampaigns;
		public AppInvitationCampaign[] stageCampaigns;
		/**
		 * Set to the exact input text by the JSON constructor, or to the core object's JSON by
		 * getAppInvitationData.
		 */
		public String originalJson;

		public AppInvitationData() {
		}

		public AppInvitationData(String inviteCommonLink, String inviteHivemsgLink, String inviteFacebookLink, String inviteMessage, byte[] qrcode, AppInvitationCampaign[] eachCampaigns,
				AppInvitationCampaign[] stageCampaigns) {

			this.qrcode = qrcode;
			this.inviteCommonLink = inviteCommonLink;
			this.inviteHivemsgLink = inviteHivemsgLink;
			this.inviteFacebookLink = inviteFacebookLink;
			this.inviteMessage = inviteMessage;
			this.eachCampaigns = eachCampaigns;
			this.stageCampaigns = stageCampaigns;
			this.originalJson = originalJson;
		}

		/**
		 * Produces two lowercase hex digits per byte, so the bytes {0x0A, 0xFF} become "0aff". A
		 * null or empty array returns null, and toJson then leaves the qrcode key out.
		 */
		String byteArrayToHex(byte[] byteArray) {
			if (byteArray == null || byteArray.length == 0) {
				return null;
			}

			try {
				String result;
				StringBuffer hex = new StringBuffer();
				for (int i = 0; i < byteArray.length; i++) {
					// Masking with 0xff turns the signed byte -1 into 255, so it prints as "ff"
					// and not "-1". Values below 16 get a leading zero to keep two digits per
					// byte.
					if ((0xff & byteArray[i]) < 0x10) {
						hex.append("0"); //$NON-NLS-1$
					}
					hex.append(Long.toString(0xff & byteArray[i], 16));
				}
				result = hex.toString();
				return result;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Reverses byteArrayToHex. An odd-length string is padded with a leading zero, so "abc"
		 * becomes "0abc" and decodes to {0x0a, 0xbc}. Null or empty input returns null.
		 */
		byte[] hexToByteArray(String hexString) {
			byte[] byteArray;
			int index;

			if (hexString == null || hexString.length() == 0) {
				return null;
			}

			if (hexString.length() % 2 != 0) {
				hexString = "0" + hexString; //$NON-NLS-1$
			}

			try {
				byteArray = new byte[hexString.length() / 2];
				index = 0;

				for (int i = 0; i < hexString.length();) {
					// The high digit is shifted into the top four bits, then the low digit is
					// added. For "bc", 11 << 4 gives 176, which is -80 as a byte, and adding 12
					// gives -68, the byte 0xbc.
					byteArray[index] = (byte) (Character.digit(hexString.charAt(i++), 16) << 4);
					byteArray[index] += (byte) Character.digit(hexString.charAt(i++), 16);
					index++;
				}
				return byteArray;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * A null array throws, so the JSON constructor needs both an each array and a stage array.
		 * Each element is re-serialised and parsed by the campaign's string constructor, and a
		 * non-object element makes getJSONObject throw.
		 */
		AppInvitationCampaign[] createCampaignList(JSONArray jsonCampaignList) throws JSONException {

			if (jsonCampaignList == null) {
				throw new JSONException("Invalid campaign list"); //$NON-NLS-1$
			}

			int length = jsonCampaignList.length();
			AppInvitationCampaign[] campaignList = new AppInvitationCampaign[length];

			for (int i = 0; i < length; i++) {
				campaignList[i] = new AppInvitationCampaign(jsonCampaignList.getJSONObject(i).toString());
			}
			return campaignList;
		}

		/**
		 * The campaign keys are always written, as empty arrays when a field is null. Null string
		 * fields and a null qrcode hex are left out, because JSONObject.put with a null value
		 * removes the key.
		 */
		public JSONObject toJson() {
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("inviteCommonLink", this.inviteCommonLink);
				jsonObj.put("inviteHivemsgLink", this.inviteHivemsgLink);
				jsonObj.put("inviteFacebookLink", this.inviteFacebookLink);
				jsonObj.put("inviteMessage", this.inviteMessage);
				jsonObj.put("qrcode", this.byteArrayToHex(this.qrcode));

				JSONArray jsonArrayEachCampaigns = new JSONArray();
				if (this.eachCampaigns != null) {
					for (AppInvitationCampaign c : this.eachCampaigns) {
						jsonArrayEachCampaigns.put(c.toJson());
					}
				}
				jsonObj.put("eachCampaigns", jsonArrayEachCampaigns);

				JSONArray jsonArrayStageCampaigns = new JSONArray();
				if (this.stageCampaigns != null) {
					for (AppInvitationCampaign c : this.stageCampaigns) {
						jsonArrayStageCampaigns.put(c.toJson());
					}
				}
				jsonObj.put("stageCampaigns", jsonArrayStageCampaigns);
				jsonObj.put("originalJson", this.originalJson);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObj;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(toJson().toString());
			return sb.toString();
		}

		/**
		 * The input must hold an invite_link object and a campaigns object with each and stage
		 * arrays. An empty or null string throws JSONException before anything is parsed.
		 */
		public AppInvitationData(String jsonCampaignInfo) throws JSONException {

			if (TextUtils.isEmpty(jsonCampaignInfo)) {
				throw new JSONException("jsonCampaignInfo is null"); //$NON-NLS-1$
			}

			this.originalJson = jsonCampaignInfo;
			JSONObject json = new JSONObject(jsonCampaignInfo);

			this.inviteMessage = json.optString("invite_message"); //$NON-NLS-1$

			JSONObject inviteLink = json.optJSONObject("invite_link"); //$NON-NLS-1$
			// The QR code arrives as hex text. A missing key gives an empty string, which
			// hexToByteArray turns into null.
			this.qrcode = hexToByteArray(inviteLink.optString("qrcode")); //$NON-NLS-1$
			this.inviteCommonLink = inviteLink.optString("common"); //$NON-NLS-1$
			this.inviteHivemsgLink = inviteLink.optString("hivemsg"); //$NON-NLS-1$
			this.inviteFacebookLink = inviteLink.optString("facebook"); //$NON-NLS-1$

			JSONObject campaign = json.optJSONObject("campaigns"); //$NON-NLS-1$
			this.eachCampaigns = createCampaignList(campaign.optJSONArray("each")); //$NON-NLS-1$
			this.stageCampaigns = createCampaignList(campaign.optJSONArray("stage")); //$NON-NLS-1$
		}
	}

	/**
	 * url is the address to open, and postString is the already-parsed JSON body that goes with
	 * it.
	 */
	public static class PromotionViewInfo extends DataModel {

		public String url;
		public JSONObject postString;

		public PromotionViewInfo(String url, JSONObject postString) {
			this.url = url;
			this.postString = postString;
		}
	}

	/**
	 * contentsKey and badgeType are set to "" rather than null when the converter finds them
	 * empty.
	 */
	public static class PromotionBadge extends DataModel {

		public String contentsKey;
		public PromotionBadgeTarget target;
		public String badgeType;

		public PromotionBadge() {
		}

		public PromotionBadge(PromotionBadgeTarget target, String contentsKey, String badgeType) {
			this.target = target;
			this.contentsKey = contentsKey;
			this.badgeType = badgeType;
		}
	}

	/**
	 * pid defaults to 0. The two utc fields hold whole seconds as int, as read by optInt.
	 */
	public static class BannerInfoData {

		public int pid = 0;
		public String imageUrl;
		public String linkUrl;
		public String displayStartDate;
		public String displayEndDate;
		public int utcStartDate;
		public int utcEndDate;
		public String typeLink;
		public String typeBanner;
		public String interworkData;

		public BannerInfoData() {
		}

		/**
		 * Writes camelCase keys, unlike the server keys that the JSON constructor reads.
		 * Exceptions are swallowed, and the object built so far is returned.
		 */
		public JSONObject toJSON() {

			JSONObject json = new JSONObject();

			try {
				json.put("pid", this.pid); //$NON-NLS-1$
				json.put("imageUrl", this.imageUrl); //$NON-NLS-1$
				json.put("linkUrl", this.linkUrl); //$NON-NLS-1$
				json.put("displayStartDate", this.displayStartDate); //$NON-NLS-1$
				json.put("displayEndDate", this.displayEndDate); //$NON-NLS-1$
				json.put("utcStartDate", this.utcStartDate); //$NON-NLS-1$
				json.put("utcEndDate", this.utcEndDate); //$NON-NLS-1$
				json.put("typeLink", this.typeLink); //$NON-NLS-1$
				json.put("typeBanner", this.typeBanner); //$NON-NLS-1$
				json.put("interworkData", this.interworkData); //$NON-NLS-1$
			} catch (Exception e) {
			}

			return json;
		}

		public BannerInfoData(int pid, String imageUrl, String linkUrl, String displayStartDate, String displayEndDate, int utcStartDate, int utcEndDate, String typeLink, String typeBanner,
				String interworkData) {
			this.pid = pid;
			this.imageUrl = imageUrl;
			this.linkUrl = linkUrl;
			this.displayStartDate = displayStartDate;
			this.displayEndDate = displayEndDate;
			this.utcStartDate = utcStartDate;
			this.utcEndDate = utcEndDate;
			this.typeLink = typeLink;
			this.typeBanner = typeBanner;
			this.interworkData = interworkData;
		}

		/**
		 * A null object leaves every field at its default. A pid that is not a decimal integer
		 * throws inside the try, so every later field keeps its default of null or 0.
		 */
		public BannerInfoData(JSONObject json) {
			if (json == null) {
				return;
			}

			try {
				// optString returns "" for a missing pid, so pid stays 0 without attempting a
				// parse.
				if (!TextUtils.isEmpty(json.optString("pid"))) { //$NON-NLS-1$
					this.pid = Integer.parseInt(json.optString("pid")); //$NON-NLS-1$
				}

				this.imageUrl = json.optString("image"); //$NON-NLS-1$
				this.linkUrl = json.optString("link"); //$NON-NLS-1$
				this.displayStartDate = json.optString("start_date"); //$NON-NLS-1$
				this.displayEndDate = json.optString("end_date"); //$NON-NLS-1$
				// A missing or non-numeric timestamp reads as 0.
				this.utcStartDate = json.optInt("start_unixtimstamp"); //$NON-NLS-1$
				this.utcEndDate = json.optInt("end_unixtimstamp"); //$NON-NLS-1$
				this.typeLink = json.optString("type_link"); //$NON-NLS-1$
				this.typeBanner = json.optString("type_banner"); //$NON-NLS-1$
				this.interworkData = json.optString("interworkData"); //$NON-NLS-1$
			} catch (Exception e) {
			}
		}
	}

	/*
	 * Conversion helpers between this module's types and the com.galvivo.Promotion types
	 */

	/**
	 * get HivePromotion Interface enum Promotion View Type
	 */
	private static com.galvivo.Promotion.PromotionViewType getPromotionViewType(PromotionViewType enumPromotionViewType) {

		// Maps one to one by name; only null falls through and returns null, which the callers
		// treat as "do nothing".
		if (enumPromotionViewType == PromotionViewType.BANNERLEGACY)
			return com.galvivo.Promotion.PromotionViewType.BANNERLEGACY;
		else if (enumPromotionViewType == PromotionViewType.BANNER)
			return com.galvivo.Promotion.PromotionViewType.BANNER;
		else if (enumPromotionViewType == PromotionViewType.NEWS)
			return com.galvivo.Promotion.PromotionViewType.NEWS;
		else if (enumPromotionViewType == PromotionViewType.NOTICE)
			return com.galvivo.Promotion.PromotionViewType.NOTICE;
		else
			return null;

	}

	/**
	 * convert HivePromotion view result type to Promotion view result type enum
	 */
	private static PromotionViewResultType getPromotionViewResultType(com.galvivo.Promotion.PromotionViewResultType hivePromotionViewResult) {

		// Any core value without a counterpart, including null, returns null and is passed to the
		// app's listener as is.
		if (hivePromotionViewResult == com.galvivo.Promotion.PromotionViewResultType.OPENED)
			return PromotionViewResultType.OPENED;
		else if (hivePromotionViewResult == com.galvivo.Promotion.PromotionViewResultType.CLOSED)
			return PromotionViewResultType.CLOSED;
		else if (hivePromotionViewResult == com.galvivo.Promotion.PromotionViewResultType.START_PLAYBACK)
			return PromotionViewResultType.START_PLAYBACK;
		else if (hivePromotionViewResult == com.galvivo.Promotion.PromotionViewResultType.FINISH_PLAYBACK)
			return PromotionViewResultType.FINISH_PLAYBACK;
		else if (hivePromotionViewResult == com.galvivo.Promotion.PromotionViewResultType.NEED_TO_EXIT)
			return PromotionViewResultType.NEED_TO_EXIT;
		else if (hivePromotionViewResult == com.galvivo.Promotion.PromotionViewResultType.GOBACK)
			return PromotionViewResultType.GOBACK;
		else
			return null;

	}

	/**
	 * get HivePromotion Interface enum Promotion Custom Type
	 */
	private static com.galvivo.Promotion.PromotionCustomType getPromotionCustomType(PromotionCustomType hivePromotionCustom) {

		// A null input is the only one that returns null. The three callers check for that and
		// return early.
		if (hivePromotionCustom == PromotionCustomType.VIEW)
			return com.galvivo.Promotion.PromotionCustomType.VIEW;
		else if (hivePromotionCustom == PromotionCustomType.BOARD)
			return com.galvivo.Promotion.PromotionCustomType.BOARD;
		else if (hivePromotionCustom == PromotionCustomType.SPOT)
			return com.galvivo.Promotion.PromotionCustomType.SPOT;
		else if (hivePromotionCustom == PromotionCustomType.DIRECT)
			return com.galvivo.Promotion.PromotionCustomType.DIRECT;
		else
			return null;
	}

	/**
	 * convert HivePromotion badge info list to Promotion badge list
	 */
	private static ArrayList<PromotionBadge> getPromotionBadgeInfoList(ArrayList<com.galvivo.Promotion.PromotionBadge> hivePromotionBadgeinfoList) {

		// A null list returns null, and an empty list returns an empty list. Any target that is
		// not NEWS, NOTICE or CUSTOMVIEW, including a null target, becomes CUSTOMBOARD. Empty or
		// null keys and types become "".
		if (hivePromotionBadgeinfoList == null)
			return null;

		ArrayList<PromotionBadge> liPromotionBadgeinfoLi = new ArrayList<PromotionBadge>();
		for (int i = 0; i < hivePromotionBadgeinfoList.size(); i++) {
			PromotionBadge promotionBadge = new PromotionBadge();

			if (hivePromotionBadgeinfoList.get(i).getTarget() == com.galvivo.Promotion.PromotionBadgeTarget.NEWS)
				promotionBadge.target = PromotionBadgeTarget.NEWS;
			else if (hivePromotionBadgeinfoList.get(i).getTarget() == com.galvivo.Promotion.PromotionBadgeTarget.NOTICE)
				promotionBadge.target = PromotionBadgeTarget.NOTICE;
			else if (hivePromotionBadgeinfoList.get(i).getTarget() == com.galvivo.Promotion.PromotionBadgeTarget.CUSTOMVIEW)
				promotionBadge.target = PromotionBadgeTarget.CUSTOMVIEW;
			else
				promotionBadge.target = PromotionBadgeTarget.CUSTOMBOARD;

			if (!TextUtils.isEmpty(hivePromotionBadgeinfoList.get(i).getContentsKey()))
				promotionBadge.contentsKey = hivePromotionBadgeinfoList.get(i).getContentsKey();
			else
				promotionBadge.contentsKey = "";

			if (!TextUtils.isEmpty(hivePromotionBadgeinfoList.get(i).getBadgeType()))
				promotionBadge.badgeType = hivePromotionBadgeinfoList.get(i).getBadgeType();
			else
				promotionBadge.badgeType = "";
			liPromotionBadgeinfoLi.add(promotionBadge);
		}
		return liPromotionBadgeinfoLi;
	}

	/**
	 * get Promotion View Info List
	 */
	private static ArrayList<PromotionViewInfo> getPromotionViewInfoList(ArrayList<com.galvivo.Promotion.PromotionViewInfo> hivePromotionViewInfoList) {

		// Null entries are skipped, so two core entries with one null give a one-element list. A
		// postString that fails to parse, such as an empty or null string, becomes an empty
		// JSONObject instead of failing the whole list.
		if (hivePromotionViewInfoList == null)
			return null;

		ArrayList<PromotionViewInfo> liPromotionViewInfoList = new ArrayList<PromotionViewInfo>();
		for (int i = 0; i < hivePromotionViewInfoList.size(); i++) {
			PromotionViewInfo promotionViewInfoList = new PromotionViewInfo("", null);

			if (hivePromotionViewInfoList.get(i) != null) {

				if (!TextUtils.isEmpty(hivePromotionViewInfoList.get(i).getUrl()))
					promotionViewInfoList.url = hivePromotionViewInfoList.get(i).getUrl();
				else
					promotionViewInfoList.url = "";

				try {
					promotionViewInfoList.postString = new JSONObject(hivePromotionViewInfoList.get(i).getPostString());
				} catch (Exception e) {
					promotionViewInfoList.postString = new JSONObject();
				}
				liPromotionViewInfoList.add(promotionViewInfoList);
			}
		}
		return liPromotionViewInfoList;
	}

	/**
	 * A null or empty list returns null rather than "[]". Each entry is the banner's original JSON
	 * object, so the keys follow the server layout, not BannerInfoData.toJSON.
	 */
	private static String getBannerData(ArrayList<com.galvivo.Promotion.PromotionBanner> assetBannerList) {
		if (assetBannerList == null || assetBannerList.size() <= 0)
			return null;

		JSONArray banarArray = new JSONArray();
		for (int i = 0; i < assetBannerList.size(); i++) {
			JSONObject object = new JSONObject();
			object = assetBannerList.get(i).getOriginBannerJsonObj();
			banarArray.put(object);
		}
		return banarArray.toString();
	}

	/**
	 * Copies the links, QR bytes and campaign fields from the core object. A campaign array stays
	 * null when its core list is null or empty. The goal fields and isEachCampaign are not copied,
	 * so these campaigns serialise without goal keys.
	 */
	private static AppInvitationData getAppInvitationData(com.galvivo.Promotion.AppInvitationData invitation) {

		if (invitation == null)
			return null;

		AppInvitationData invitationData = new AppInvitationData();
		invitationData.qrcode = invitation.getQrcode();
		invitationData.inviteCommonLink = invitation.getInviteCommonLink();
		invitationData.inviteHivemsgLink = invitation.getInviteHivemsgLink();
		invitationData.inviteFacebookLink = invitation.getInviteFacebookLink();
		invitationData.inviteMessage = invitation.getInviteMessage();

		if (invitation.getEachCampaignList() != null && invitation.getEachCampaignList().size() > 0) {

			AppInvitationCampaign[] appInvitationCampaignEacList = new AppInvitationCampaign[invitation.getEachCampaignList().size()];

			for (int i = 0; i < invitation.getEachCampaignList().size(); i++) {

				appInvitationCampaignEacList[i] = new AppInvitationCampaign();
				appInvitationCampaignEacList[i].title = invitation.getEachCampaignList().get(i).getTitle();
				appInvitationCampaignEacList[i].description = invitation.getEachCampaignList().get(i).getDescription();
				appInvitationCampaignEacList[i].imageUrl = invitation.getEachCampaignList().get(i).getImageUrl();
				appInvitationCampaignEacList[i].item = invitation.getEachCampaignList().get(i).getItem();
				appInvitationCampaignEacList[i].count = invitation.getEachCampaignList().get(i).getCount();
				appInvitationCampaignEacList[i].limit = invitation.getEachCampaignList().get(i).getLimit();
			}
			invitationData.eachCampaigns = appInvitationCampaignEacList;
		}

		if (invitation.getStageCampaignList() != null && invitation.getStageCampaignList().size() > 0) {

			AppInvitationCampaign[] appInvitationCampaignStageList = new AppInvitationCampaign[invitation.getStageCampaignList().size()];

			for (int i = 0; i < invitation.getStageCampaignList().size(); i++) {

				appInvitationCampaignStageList[i] = new AppInvitationCampaign();
				appInvitationCampaignStageList[i].title = invitation.getStageCampaignList().get(i).getTitle();
				appInvitationCampaignStageList[i].description = invitation.getStageCampaignList().get(i).getDescription();
				appInvitationCampaignStageList[i].imageUrl = invitation.getStageCampaignList().get(i).getImageUrl();
				appInvitationCampaignStageList[i].item = invitation.getStageCampaignList().get(i).getItem();
				appInvitationCampaignStageList[i].count = invitation.getStageCampaignList().get(i).getCount();
				appInvitationCampaignStageList[i].limit = invitation.getStageCampaignList().get(i).getLimit();
			}

			invitationData.stageCampaigns = appInvitationCampaignStageList;
		}

		// originalJson comes from the core object's own JSON form, not from raw server text.
		invitationData.originalJson = invitation.toJson().toString();
		return invitationData;
	}

}
