/*
 * Connects a Java or JNI caller to the promotion service. Integer show types are mapped to a
 * promotion view type or custom-content type, and the matching screen or data request goes to
 * PromotionImpl. Listener results come back as integer codes: display events go to a MercuryCB if
 * one is set, else to the native event callback. Data replies go to the listener passed with the
 * request, else to the shared mCBWithData, else to the native data callback. Event receivers must
 * be registered before content is shown, because events arriving with none set are dropped.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.daldavel.module.view.SurfaceViewWrapper;
import com.galvivo.HiveActivity;
import com.galvivo.Promotion;
import com.galvivo.Promotion.AppInvitationData;
import com.galvivo.Promotion.PromotionBadge;
import com.galvivo.Promotion.PromotionBadgeInfoListener;
import com.galvivo.Promotion.PromotionCustomType;
import com.galvivo.Promotion.PromotionShareListener;
import com.galvivo.Promotion.PromotionViewListener;
import com.galvivo.Promotion.PromotionViewResultType;
import com.galvivo.Promotion.PromotionViewType;
import com.galvivo.ResultAPI;
import com.galvivo.ResultAPI.Code;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.promotion.PromotionImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mercury {
	private static final String LOG_TAG = "Mercury";
	/**
	 * Process-wide flag, false until initImageLoader() is called and never cleared here;
	 * getPromotionType reads it to choose BANNER over BANNERLEGACY for MERCURY_SHOW_EVENT, so one
	 * instance's call changes every other instance's banners.
	 */
	private static boolean initImageLoader = false;
	/**
	 * Holds only 0 or 1, as setBannerOnGameWindow normalises; when 1, mercuryShowEx shows content
	 * in the game window instead of as a popup. Static, so the setting is shared by all instances.
	 */
	private static int showBannerOnGameWindow = 0;
    private static ArrayList<Promotion.PromotionBadge> promotionBadgeArrayList;
	private Activity activity;
	/**
	 * Set only by the two-argument constructor; the native request methods post their replies
	 * through its queueEvent.
	 */
	private SurfaceViewWrapper viewEx;

	/**
	 * Status codes returned by the public methods and event codes passed to MercuryCB. Several
	 * names share a value, e.g. MERCURY_CUSTOM_OPENED and MERCURY_CUSTOM_BOARD_OPENED are both 7,
	 * so a receiver can't tell them apart.
	 */
	public static final int MERCURY_SUCCESS = 0;
	public static final int MERCURY_FAILED = -1;
	public static final int MERCURY_INVALID_PARAM = -2;
	public static final int MERCURY_FULL_BANNER_OPENED = 1;
	public static final int MERCURY_FULL_BANNER_CLOSED = 2;
	public static final int MERCURY_MAIN_PAGE_OPENED = 3;
	public static final int MERCURY_MAIN_PAGE_CLOSED = 4;
	public static final int MERCURY_NOTICE_ONLY_OPENED = 5;
	public static final int MERCURY_NOTICE_ONLY_CLOSED = 6;
	public static final int MERCURY_CUSTOM_OPENED = 7;
	public static final int MERCURY_CUSTOM_CLOSED = 8;
	public static final int MERCURY_CUSTOM_BOARD_OPENED = 7;
	public static final int MERCURY_CUSTOM_BOARD_CLOSED = 8;
	public static final int MERCURY_CUSTOM_VIEW_OPENED = 9;
	public static final int MERCURY_CUSTOM_VIEW_CLOSED = 10;
	public static final int MERCURY_REVIEW_OPENED = 11;
	public static final int MERCURY_REVIEW_CLOSED = 12;
	public static final int MERCURY_MOREGAMES_OPENED = 13;
	public static final int MERCURY_MOREGAMES_CLOSED = 14;
	public static final int MERCURY_MOREGAMES_CLOSED_WITH_APP_TERMINATION = 15;
	public static final int MERCURY_NETWORK_DISCONNECTED = 16;
	public static final int MERCURY_VIDEO_PROMOTION_START = 17;	//for video promotion
	public static final int MERCURY_VIDEO_PROMOTION_FINISH = 18;	//for video promotion
	public static final int MERCURY_MAIN_PAGE_GOBACK = 19;
	public static final int MERCURY_NOTICE_ONLY_GOBACK = 20;
	public static final int MERCURY_CUSTOM_BOARD_GOBACK = 21;
	public static final int MERCURY_CUSTOM_VIEW_GOBACK = 22;
	/**
	 * Codes for mercuryGetBadge: a FOR_ code picks which badge to look for and is echoed back when
	 * a new badge is found, while MERCURY_BADGE_FOR_NONE means no matching new badge. A custom
	 * view's own show type, 300000 and up, may be passed instead of a FOR_ code.
	 */
	public static final int MERCURY_GET_BADGE_LIST = -10;
	public static final int MERCURY_BADGE_FOR_NONE = -23;
	public static final int MERCURY_BADGE_TYPE_NONE = -24;
	public static final int MERCURY_BADGE_TYPE_NEW = -25;
	public static final int MERCURY_BADGE_TYPE_MAX = -26;
	public static final int MERCURY_BADGE_FOR_FULL_BANNER = -20;
	public static final int MERCURY_BADGE_FOR_MAIN_PAGE = -21;
	public static final int MERCURY_BADGE_FOR_NOTICE_ONLY = -22;
	public static final int MERCURY_BADGE_FOR_ALL = 0;
	
	/**
	 * Show types read by getPromotionType; the negative ones name fixed screens, while values from
	 * the custom bases upward carry their own content key.
	 */
	public static final int MERCURY_SHOW_EVENT_LEGACY = -9;
	public static final int MERCURY_SHOW_NOTICE_TOP = -12;
	public static final int MERCURY_SHOW_NOTICE_BOTTOM = -13;
	public static final int MERCURY_SHOW_FORCED_NOTICE_TOP = -14;
	public static final int MERCURY_SHOW_FORCED_NOTICE_BOTTOM = -15;
	public static final int MERCURY_SHOW_NOTICE_ONLY = -16;
	public static final int MERCURY_SHOW_FORCED_NOTICE_ONLY = -17;
	public static final int MERCURY_SHOW_EVENT = -11;
	/**
	 * Ranges used by getPromotionType, lower bound included and upper excluded: custom boards take
	 * 100000 to 299999 and custom views 300000 to 499999. MERCURY_SHOW_FORCED_CUSTOM_BASE, 200000,
	 * lies inside the board range, so such a value is shown as a board.
	 */
	public static final int MERCURY_SHOW_CUSTOM_BASE = 100000;
	public static final int MERCURY_SHOW_FORCED_CUSTOM_BASE = 200000;
	public static final int MERCURY_SHOW_CUSTOM_VIEW_BASE = 300000;
	public static final int MERCURY_SHOW_CUSTOM_BOARD_BASE = 100000;
	public static final int MERCURY_SHOW_CUSTOM_BOARD_MAX = 300000;
	public static final int MERCURY_SHOW_CUSTOM_VIEW_MAX = 500000;
	
	/**
	 * A non-null mCB always takes precedence over mNativeCB, which is used only while mCB is null;
	 * 0 marks a native callback as unset. The data pair works the same way, and each
	 * mercuryGetCustomViewInfo call replaces mCBWithData.
	 */
	private MercuryCB mCB = null;
	private long mNativeCB = 0;
	private MercuryCBWithData mCBWithData = null;
	private long mNativeCBWithData = 0;
	
	/**
	 * Receives display and badge events, one int code per event.
	 */
	public interface MercuryCB {
		public void mercuryCallBack(int dCode);
	}
	
	/**
	 * Receives MERCURY_SUCCESS or MERCURY_FAILED with a JSON string; the string is empty on
	 * failure.
	 */
	public interface MercuryCBWithData {
		public void mercuryCallBackWithData(int dCode, String data);
	}
	
	/**
	 * Result of getPromotionType. At most one of pViewType and pCustomType is set. contentKey
	 * starts as the show type's decimal string for custom ranges, or empty otherwise, and an
	 * mq_redirect entry may replace it.
	 */
	private class PromotionType {
		public PromotionViewType pViewType;
		public PromotionCustomType pCustomType;
		public String contentKey;
		public boolean isForced;
		
		public PromotionType () {
			pViewType = null;
			pCustomType = null;
			contentKey = "";
			isForced = false;
		}
	}
	
	/**
	 * Builds an instance without the native side: nativeMercuryInitialize isn't called and viewEx
	 * stays null, so the native request methods, which post through viewEx, need the other
	 * constructor.
	 */
	public Mercury(Activity _activity) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[Mercury]");
		
		initialize(_activity);
	}
	
	/**
	 * Also records the surface wrapper and starts the native side, which the native request and
	 * callback methods rely on.
	 */
	public Mercury(Activity _activity, SurfaceViewWrapper _viewEx) {
        LoggerImpl.INSTANCE.i(LOG_TAG, "[Mercury]");
		
		// initialize
		initialize(_activity);
		
		viewEx = _viewEx;
		
		// initilize native code
		nativeMercuryInitialize();
	}
	
	public static boolean getImageLoaderInitState() {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "getImageLoaderInitState :" + initImageLoader);
        return initImageLoader;
    }
	
	private void initialize(Activity _activity){
		LoggerImpl.INSTANCE.i(LOG_TAG, "[initialize]");
	}
	
	public int getBannerInfo(String campaignKey, String deviceType, final MercuryCBWithData _mCBWithData) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getBannerInfo]");
        
		// The reply goes to the listener passed here; the shared data listener is left alone.
		// Empty parameters return MERCURY_INVALID_PARAM at once and no callback follows; any other
		// case returns MERCURY_SUCCESS right away and the real result arrives later through the
		// data callback.
		if(TextUtils.isEmpty(campaignKey) || TextUtils.isEmpty(deviceType))
			return MERCURY_INVALID_PARAM;
		
		// call banner
		PromotionImpl.INSTANCE.getBannerInfoString(campaignKey, deviceType, new Promotion.PromotionBannerInfoListener() {
    		public void onReceiveInfo(@NonNull ResultAPI result, ArrayList<Promotion.PromotionBanner> bannerList) {
    			if(result.getCode() == Code.Success) {
    				LoggerImpl.INSTANCE.i(LOG_TAG, "[getBannerInfo] success");
    				
    				// On success the reply is {"bannerinfo":[...]} with each banner's original
    				// JSON in list order, e.g. two banners give an array of two objects. A null or
    				// empty list leaves the object empty, so the data is "{}". A JSON failure sets
    				// response to null, which is sent as an empty string while the code stays
    				// MERCURY_SUCCESS.
    				JSONObject response = new JSONObject();
    				
    				if(bannerList != null && bannerList.size() > 0){
    				
	    				try {
	    					
							JSONArray bannerJsonArray = new JSONArray();
							
							for(int counter = 0; counter < bannerList.size(); counter++) {
								bannerJsonArray.put(bannerList.get(counter).getOriginBannerJsonObj());
							}
							
							response.put("bannerinfo", bannerJsonArray);
						} catch (Exception e) {
							e.printStackTrace();
							response = null;
						}
	    				
    				}
    				
					operateMercuryCallBackWithData(_mCBWithData, MERCURY_SUCCESS, response != null ? response.toString() : "");
    			} else {
    				LoggerImpl.INSTANCE.i(LOG_TAG, "[getBannerInfo] fail");
    				
    				operateMercuryCallBackWithData(_mCBWithData, MERCURY_FAILED, "");
    			}
    		}
    	});
		
		return MERCURY_SUCCESS;
    }
	
	public String getVersion() {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getVersion]");
        return ConfigurationImpl.INSTANCE.getModuleVersion();
    }
	
	/**
	 * Only raises the static flag; after this call, MERCURY_SHOW_EVENT on any instance opens
	 * BANNER instead of BANNERLEGACY.
	 */
	public void initImageLoader(){
		LoggerImpl.INSTANCE.i(LOG_TAG, "initImageLoader");
		initImageLoader = true;
	}
	
	/**
	 * Looks up badges asynchronously and answers through operateMercuryCallBack, so an event
	 * receiver must be set. mercuryBadgeForWhat picks the target: a custom view code from 300000
	 * to 500000 inclusive, or one of the MERCURY_BADGE_FOR_ codes. Any other value, and
	 * MERCURY_BADGE_FOR_FULL_BANNER, is answered with MERCURY_BADGE_FOR_NONE without looking at
	 * the list.
	 */
	public void mercuryGetBadge(final int mercuryBadgeForWhat) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryGetBadge]");
		
		PromotionImpl.INSTANCE.getBadgeInfo(new PromotionBadgeInfoListener() {
			public void onReceiveInfo(@NonNull ResultAPI result, ArrayList<PromotionBadge> badgeInfoList) {
                String targetString = "";

                // Maps the request to the target string badges carry, e.g. 300005 gives
                // "customview" and -21 (MERCURY_BADGE_FOR_MAIN_PAGE) gives "news".
                if ((mercuryBadgeForWhat >= MERCURY_SHOW_CUSTOM_VIEW_BASE && mercuryBadgeForWhat <= MERCURY_SHOW_CUSTOM_VIEW_MAX)) targetString = "customview";
                else if (mercuryBadgeForWhat == MERCURY_BADGE_FOR_FULL_BANNER) targetString = "fullbanner";
                else if (mercuryBadgeForWhat == MERCURY_BADGE_FOR_MAIN_PAGE) targetString = "news";
                else if (mercuryBadgeForWhat == MERCURY_BADGE_FOR_NOTICE_ONLY) targetString = "notice";
                else if (mercuryBadgeForWhat == MERCURY_BADGE_FOR_ALL) targetString = "all";


                if (TextUtils.isEmpty(targetString) || targetString.equals("fullbanner")) {
                    operateMercuryCallBack(MERCURY_BADGE_FOR_NONE);
                } else {
                    if (result.isSuccess() && badgeInfoList != null && badgeInfoList.size() > 0) {
                        // For MERCURY_BADGE_FOR_ALL, news badges report
                        // MERCURY_BADGE_FOR_MAIN_PAGE, notice badges
                        // MERCURY_BADGE_FOR_NOTICE_ONLY, and custom view badges their contents key
                        // as an int. If no badge is new, no callback is sent at all, unlike the
                        // single-target path, which ends with MERCURY_BADGE_FOR_NONE.
                        if (targetString.equals("all")) {
                            // one callback per new badge
                            for (int i = 0; i < badgeInfoList.size(); i++) {
                                if (badgeInfoList.get(i).getBadgeType().equals("new")) {
                                    if (badgeInfoList.get(i).getTarget().getValue().equals("news")) {
                                        operateMercuryCallBack(MERCURY_BADGE_FOR_MAIN_PAGE);
                                    } else if (badgeInfoList.get(i).getTarget().getValue().equals("notice")) {
                                        operateMercuryCallBack(MERCURY_BADGE_FOR_NOTICE_ONLY);
                                    } else if (badgeInfoList.get(i).getTarget().getValue().equals("customview")) {
                                        // A contents key that isn't a decimal int is skipped
                                        // without a callback.
                                        try {
                                  	      operateMercuryCallBack(Integer.parseInt(badgeInfoList.get(i).getContentsKey()));
                                  	    } catch(Exception e) {
                            	     }
                                    }
                                }
                            }
                        } else {
                            // Single target: the first new badge with that target answers once and
                            // returns. For custom views the contents key must also equal the
                            // requested code, e.g. a new "customview" badge keyed "300005" answers
                            // a request for 300005 but not one for 300006. A full pass with no
                            // match ends in MERCURY_BADGE_FOR_NONE.
                            for (int i = 0; i < badgeInfoList.size(); i++) {
                                if (badgeInfoList.get(i).getTarget().getValue().equals(targetString) && badgeInfoList.get(i).getBadgeType().equals("new")) {
                                    if (targetString.equals("customview")) {
                                        if (badgeInfoList.get(i).getContentsKey().equals(String.valueOf(mercuryBadgeForWhat))) {
                                            operateMercuryCallBack(mercuryBadgeForWhat);
                                            return;
                                        }
                                    } else {
                                        operateMercuryCallBack(mercuryBadgeForWhat);
                                        return;
                                    }
                                }
                            }
                            operateMercuryCallBack(MERCURY_BADGE_FOR_NONE);
                        }
                    } else {
                        // A failed request, or a null or empty list, also means no badge.
                        operateMercuryCallBack(MERCURY_BADGE_FOR_NONE);
                    }
                }
			}
		});
	}
    
    /**
     * Stores the listener as the shared data callback and then requests the content info. A reply
     * still pending from an earlier request also goes to this listener, because the callback is
     * read when a reply arrives. Returns MERCURY_SUCCESS even when showType maps to nothing, and
     * then no reply follows.
     */
    public int mercuryGetCustomViewInfo(String pageUrl, int showType, MercuryCBWithData _mCBWithData) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryGetCustomViewInfo]");
    	
    	mCBWithData = _mCBWithData;
    	
    	PromotionType pType = getPromotionType(showType);
    	
    	getMercuryContentInfo(pType, showType);
    	return MERCURY_SUCCESS;
    }
    
	/**
	 * Native form of getBannerInfo: the reply is posted through viewEx's queueEvent and handed to
	 * jniRequestGetBannerInfoNotifier with lCB. Empty parameters make getBannerInfo return
	 * MERCURY_INVALID_PARAM without a reply, but this method still returns MERCURY_SUCCESS, so the
	 * native caller gets neither an error nor a notification.
	 */
	public int mercuryNativeGetBannerInfo(String campaignKey, String deviceType, final long lCB) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryNativeGetBannerInfo] campaignType : "+campaignKey+", bannerType : "+deviceType);
		
		getBannerInfo(campaignKey, deviceType, new MercuryCBWithData(){
			@Override
			public void mercuryCallBackWithData(final int dCode, final String data) {
				viewEx.queueEvent(new Runnable() {
					@Override
					public void run() {
						jniRequestGetBannerInfoNotifier(lCB, dCode, data);
					}});
			}
		});
		return MERCURY_SUCCESS;
	}
	
	 /**
	  * Records the native data callback and passes a null listener. This clears mCBWithData, so
	  * replies for this request fall through to nativeMercuryCallBackWithData, which is called
	  * directly rather than posted through viewEx.
	  */
	 public int mercuryNativeGetCustomViewInfo(String pageUrl, int showType, long lMercuryCBWithData){
	    	mNativeCBWithData = lMercuryCBWithData;
	    	return mercuryGetCustomViewInfo(pageUrl, showType, null);     
	    }
	 
	 /**
	  * Native form of mercuryRequestUAInfo: additionalInfo is passed as the link, and the reply is
	  * posted through viewEx and handed to jniRequestUAInfoNotifier with lCB.
	  */
	 public int mercuryNativeRequestUAInfo(String uaId, String additionalInfo, final long lCB) {
		 mercuryRequestUAInfo(uaId, additionalInfo, new MercuryCBWithData(){

			public void mercuryCallBackWithData(final int dCode, final String data) {
				viewEx.queueEvent(new Runnable() {
					@Override
					public void run() {
						jniRequestUAInfoNotifier(lCB, dCode, data);
					}});
			}
		});
        return MERCURY_SUCCESS;
    }
    
    /**
     * A non-empty linkUrl is stored as the promotion's additional info before the invitation data
     * is fetched. The reply goes to _mCBWithData, or to the native data callback when that
     * listener is null and one is registered. Always returns MERCURY_SUCCESS; the outcome arrives
     * only through the callback.
     */
    public int mercuryRequestUAInfo(String uaId, String linkUrl, final MercuryCBWithData _mCBWithData) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryRequestUAInfo]");
    	
    	if(!TextUtils.isEmpty(linkUrl)) {
    		PromotionImpl.INSTANCE.setAdditionalInfo(linkUrl);
    	}
    	
    	PromotionImpl.INSTANCE.getAppInvitationData(new Promotion.AppInvitationDataListener(){

			@Override
			public void onAppInvitationData(@NonNull ResultAPI result,
					AppInvitationData appInviData) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryRequestUAinfo] result : "+ result.toString());
            	if(appInviData != null) {
            		LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryRequestUAInfo] appInviData : "+ appInviData.toString());
            	}
            	
				if(result.getCode() == Code.Success && appInviData != null) {
    				LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryRequestUAInfo] success");
    				
    				// Success reply:
    				// {"uainfo":{"result_code":"0","result_message":"success","invite_message":...,"invite_link":...}}.
    				// A null or empty message or link is written as an empty string, and
    				// result_code is the string "0", not a number.
    				JSONObject response = new JSONObject();
    				JSONObject uasubInfo = new JSONObject();
    				
    				try {
						uasubInfo.put("result_code", "0");
						uasubInfo.put("result_message", "success");
						uasubInfo.put("invite_message", TextUtils.isEmpty(appInviData.getInviteMessage()) ? "" : appInviData.getInviteMessage());
						uasubInfo.put("invite_link", TextUtils.isEmpty(appInviData.getInviteCommonLink()) ? "" : appInviData.getInviteCommonLink());
						
	    				response.put("uainfo", uasubInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}

					operateMercuryCallBackWithData(_mCBWithData, MERCURY_SUCCESS, response.toString());
    			} else {
    				operateMercuryCallBackWithData(_mCBWithData, MERCURY_FAILED, "");
    			}
			}
    	});
		
		return MERCURY_SUCCESS;
    }

    /**
     * Opens the share screen on the UI thread of the most recent activity, so it can be called
     * from any thread. The message and link are passed in that order to showUAShare. The share
     * result is not reported, and MERCURY_SUCCESS is returned without waiting for the screen.
     */
    public int mercuryRequestUALinkShare(final String urlLink, final String shareMessage) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryRequestUALinkShare]");
    	
    	HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			PromotionImpl.INSTANCE.showUAShare(shareMessage, urlLink, new PromotionShareListener() {
					
					@Override
					public void onPromotionShare(@NonNull ResultAPI result) {

					}
				});
    			}
    		});
    	
    	return MERCURY_SUCCESS;
    }

    /**
     * Shows content as a popup unless setBannerOnGameWindow(1) was called, in which case it goes
     * to the game window.
     */
    public void mercuryShowEx(String pageUrl, int showType, String additionStr){
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx]");
    	
    	internalMercuryShowEx(showType, additionStr, showBannerOnGameWindow == 1 ? false : true);
    }
    
    /**
     * Always uses the game window, whatever setBannerOnGameWindow holds.
     */
    public void mercuryShowExOnGameWindow(String pageUrl, int showType, String additionStr){
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowExOnGameWindow]");
    	
    	internalMercuryShowEx(showType, additionStr, false);
    }
    
    /**
     * Maps showType, lets an mq_redirect entry in additionStr override the content key, forwards
     * additionStr as additional info, then shows the content.
     */
    private void internalMercuryShowEx(int showType, String additionStr, boolean isPopup) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[internalMercuryShowEx]");
    	
    	PromotionType pType = getPromotionType(showType);
    	
    	// additionStr is forwarded even when it isn't valid JSON; only the mq_redirect lookup
    	// needs it parsed.
    	if(!TextUtils.isEmpty(additionStr)) {
    		JSONObject addiJO = null;
    		
    		try {
    			addiJO = new JSONObject(additionStr);
    		} catch(Exception e) {
    			LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx] toJson with additionalInfo exception : "+ e.toString());
    		}
    		
    		try {
    			// A string or int mq_redirect value replaces contentKey. E.g. showType -16 with
    			// {"mq_redirect":1234} keeps view type NOTICE but gets contentKey "1234", which
    			// makes showMercuryContent open that content directly. A value of any other type,
    			// such as a fractional number, leaves contentKey as it was.
    			if(pType != null && addiJO != null && addiJO.has("mq_redirect")) {
    				Object redirectCode = addiJO.get("mq_redirect");
    				if(redirectCode != null && redirectCode instanceof String) {
    					pType.contentKey = (String)redirectCode;
    					LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx] set mq_redirect(input String) contentKey : "+ pType.contentKey);
    				} else if(redirectCode != null && redirectCode instanceof Integer) {
    					pType.contentKey = String.valueOf((Integer)redirectCode);
    					LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx] set mq_redirect(input int) contentKey : "+ pType.contentKey);
    				} else {
    					LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx] mq_redirect value : invalid type");
    				}
    			}
    		} catch(Exception e) {
            	LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx] get contentKey from additionalInfo(mq_redirect) exception : "+ e.toString());
            	// Reached only after the pType null check has passed, so pType is non-null here.
            	// The empty key makes NEWS and NOTICE fall back to showPromotion.
            	pType.contentKey = "";
            }
    		
    		LoggerImpl.INSTANCE.i(LOG_TAG, "[mercuryShowEx] set additionalInfo : "+ additionStr);
    		PromotionImpl.INSTANCE.setAdditionalInfo(additionStr);
    	}
    	
    	// When getPromotionType returned null for an unknown showType, pType is still null at this
    	// point; the mq_redirect lookup above skips it, and showMercuryContent logs and ignores it.
    	showMercuryContent(pType, isPopup);
    }
	
	/**
	 * Returns a new PromotionType per call, or null for a showType outside every known code and
	 * range. The TOP and BOTTOM variants both map to NEWS, and the FORCED variants differ only in
	 * the forced flag. Custom codes keep their own decimal string as the key, e.g. 100042 gives
	 * BOARD with "100042", 300000 gives VIEW, and 500000 or -1 gives null.
	 */
	private PromotionType getPromotionType(int showType) {
		PromotionType pType = new PromotionType();
		
		switch(showType) {
		case MERCURY_SHOW_EVENT_LEGACY:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_EVENT_LEGACY");
			pType.pViewType = PromotionViewType.BANNERLEGACY;
			pType.isForced = false;
			break;
		case MERCURY_SHOW_NOTICE_TOP:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_NOTICE_TOP");
			pType.pViewType = PromotionViewType.NEWS;
			pType.isForced = false;
			break;
		case MERCURY_SHOW_NOTICE_BOTTOM:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_NOTICE_BOTTOM");
			pType.pViewType = PromotionViewType.NEWS;
			pType.isForced = false;
			break;
		case MERCURY_SHOW_FORCED_NOTICE_TOP:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_FORCED_NOTICE_TOP");
			pType.pViewType = PromotionViewType.NEWS;
			pType.isForced = true;
			break;
		case MERCURY_SHOW_FORCED_NOTICE_BOTTOM:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_FORCED_NOTICE_BOTTOM");
			pType.pViewType = PromotionViewType.NEWS;
			pType.isForced = true;
			break;
		case MERCURY_SHOW_NOTICE_ONLY:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_NOTICE_ONLY");
			pType.pViewType = PromotionViewType.NOTICE;
			pType.isForced = false;
			break;
		case MERCURY_SHOW_FORCED_NOTICE_ONLY:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_FORCED_NOTICE_ONLY");
			pType.pViewType = PromotionViewType.NOTICE;
			pType.isForced = true;
			break;
		case MERCURY_SHOW_EVENT:
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case MERCURY_SHOW_EVENT");
			// The image-based banner is chosen only once initImageLoader() has been called on some
			// instance.
			if(Mercury.getImageLoaderInitState()) {
				pType.pViewType = PromotionViewType.BANNER;
			} else {
				pType.pViewType = PromotionViewType.BANNERLEGACY;
			}
			pType.isForced = false;
			break;
		default:
			if(showType >= MERCURY_SHOW_CUSTOM_BOARD_BASE && showType < MERCURY_SHOW_CUSTOM_BOARD_MAX) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case CUSTOM_BOARD");
				pType.pCustomType = PromotionCustomType.BOARD;
				pType.contentKey = String.valueOf(showType);
			} else if(showType >= MERCURY_SHOW_CUSTOM_VIEW_BASE && showType < MERCURY_SHOW_CUSTOM_VIEW_MAX) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] case CUSTOM_VIEW");
				pType.pCustomType = PromotionCustomType.VIEW;
				pType.contentKey = String.valueOf(showType);
			} else {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[getPromotionType] Invalid Mercury ShowType");
				pType = null;
			}
			break;
		}
		
		return pType;
	}
	
	/**
	 * Requests content info instead of showing it. The reply goes through the shared data
	 * callback, which is read when the reply arrives. View types are queried with showType and the
	 * forced flag, custom types with contentKey. Returns false, and no reply follows, when pType
	 * is null or has neither type set.
	 */
	private boolean getMercuryContentInfo(final PromotionType pType, final int showType) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo]");
		
		boolean ret = false;
		
		if(pType != null) {
			if(pType.pViewType != null || pType.pCustomType != null) {
				ret = true;
				
				if(pType.pViewType != null) {
					PromotionImpl.INSTANCE.getViewInfoWithViewTypeForMercury(showType, pType.pViewType, pType.isForced, new Promotion.PromotionViewInfoWithJSONListener() {
		        		public void onReceiveInfo(ResultAPI result, JSONObject response) {
		        			LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfoForMercuryModule");
		        			
		        			// A success with a null response still reports MERCURY_SUCCESS, with
		        			// empty data.
		        			if(result.getCode() == Code.Success) {
		        				LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfoForMercuryModule, success");
		        				
		        				// call with data
		    					operateMercuryCallBackWithData(MERCURY_SUCCESS, response != null ? response.toString() : "");
		        			} else {
		        				LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfoForMercuryModule fail");
		        				
		        				// call with data
		    					operateMercuryCallBackWithData(MERCURY_FAILED, "");
		        			}
		        			
		        		}
		        	});
				} else if(pType.pCustomType != null) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfo");
					PromotionImpl.INSTANCE.getViewInfoWithCustomTypeForMercury(showType, pType.pCustomType, String.valueOf(pType.contentKey), new Promotion.PromotionViewInfoWithJSONListener() {
		        		public void onReceiveInfo(ResultAPI result, JSONObject response) {
		        			LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfo onReceiveInfo");
		        			
		            			if(result.getCode() == Code.Success) {
		            				LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfo onReceiveInfo success");
		            				
		            				// call with data
		        					operateMercuryCallBackWithData(MERCURY_SUCCESS, response != null ? response.toString() : "");
		            			} else {
		            				LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] getViewInfo onReceiveInfo fail");
		            				
		            				// call with data
		        					operateMercuryCallBackWithData(MERCURY_FAILED, "");
		            			}
		        		}
		        	});
				}
			} else {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] pViewType and pCustomType are null");
			}
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getMercuryContentInfo] pType is null");
		}
		
		return ret;
	}
	
	/**
	 * Shows the content and forwards its view events to the event receiver. For NEWS or NOTICE
	 * with a non-empty contentKey, which only mq_redirect sets, the content opens directly as
	 * DIRECT custom content with isPopup; the forced flag is dropped, and events use the view-type
	 * codes. Other view types go to showPromotion with the forced flag but no popup choice.
	 * Returns whether a screen was requested.
	 */
	private boolean showMercuryContent(final PromotionType pType, boolean isPopup) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents]");
		
		boolean ret = false;
		
		if(pType != null) {
			if(pType.pViewType != null || pType.pCustomType != null) {
				ret = true;
				
				if(pType.pViewType != null) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents] show pViewType");
					
					if(!TextUtils.isEmpty(pType.contentKey) && (pType.pViewType == PromotionViewType.NEWS || pType.pViewType == PromotionViewType.NOTICE)) {
						PromotionImpl.showCustomContents(PromotionCustomType.DIRECT, pType.contentKey, isPopup, new PromotionViewListener() {
	    	        		public void onPromotionView(@NonNull ResultAPI result, @NonNull PromotionViewResultType promotionEventType) {
	    	        			LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents] showCustomContents(Direct) onPromotionView");
	    	        			
	    	        			if(pType.pViewType == PromotionViewType.NEWS || pType.pViewType == PromotionViewType.NOTICE) {
	    	        				sendCallbackWithViewType(pType.pViewType, promotionEventType);
	    	        			} else {
	    	        				sendCallbackWithCustomType(pType.pCustomType, promotionEventType);
	    	        			}
	    	        		}
	    	        	});
					} else {
						PromotionImpl.showPromotion(pType.pViewType, pType.isForced, null, new PromotionViewListener() {
	    	        		public void onPromotionView(ResultAPI result, PromotionViewResultType promotionEventType) {
	    	        			LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents showPromotion onPromotionView");
	    	        			
	    	        			sendCallbackWithViewType(pType.pViewType, promotionEventType);
	    	        		}
	    				});
					}
				} else if(pType.pCustomType != null) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents] show pCustomType");
					// Custom boards and views open their content key with the popup choice.
					PromotionImpl.showCustomContents(pType.pCustomType, pType.contentKey, isPopup, new PromotionViewListener() {
    	        		public void onPromotionView(ResultAPI result, PromotionViewResultType promotionEventType) {
    	        			LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents] showCustomContents onPromotionView");
    	        			
    	        			sendCallbackWithCustomType(pType.pCustomType, promotionEventType);
    	        		}
    	        	});
				}
			} else {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents] pViewType and pCustomType are null");
			}
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "[showMercuryContents] pType is null");
		}
		
		return ret;
	}
	
	/**
	 * Turns a custom content event into a code. BOARD opened, closed and back give 7, 8 and 21,
	 * and VIEW gives 9, 10 and 22. Video start and finish give 17 and 18 for either type.
	 * NEED_TO_EXIT and unknown events are only logged. Returns early when no event receiver is
	 * registered.
	 */
	private void sendCallbackWithCustomType(PromotionCustomType pCustomType, PromotionViewResultType promotionEventType) {
		if(mCB == null && mNativeCB == 0){
            LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] mCB and mNativeCB are null");
			return;
		}
		
		if(promotionEventType != null) {
			if(promotionEventType == PromotionViewResultType.OPENED) {
				if(pCustomType == PromotionCustomType.BOARD) {
					operateMercuryCallBack(MERCURY_CUSTOM_OPENED);
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case OPENED-BOARD");
				} else if(pCustomType == PromotionCustomType.VIEW) {
					operateMercuryCallBack(MERCURY_CUSTOM_VIEW_OPENED);
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case OPENED-VIEW");
				}
			} else if(promotionEventType == PromotionViewResultType.CLOSED) {
				if(pCustomType == PromotionCustomType.BOARD) {
					operateMercuryCallBack(MERCURY_CUSTOM_CLOSED);
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case CLOSED-BOARD");
				} else if(pCustomType == PromotionCustomType.VIEW) {
					operateMercuryCallBack(MERCURY_CUSTOM_VIEW_CLOSED);
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case CLOSED-VIEW");
				}
			} else if(promotionEventType == PromotionViewResultType.GOBACK) {
				if(pCustomType == PromotionCustomType.BOARD) {
					operateMercuryCallBack(MERCURY_CUSTOM_BOARD_GOBACK);
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case GOBACK-BOARD");
				} else if(pCustomType == PromotionCustomType.VIEW) {
					operateMercuryCallBack(MERCURY_CUSTOM_VIEW_GOBACK);
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case GOBACK-VIEW");
				}
			} else if(promotionEventType == PromotionViewResultType.START_PLAYBACK) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case START_PLAYBACK");
				operateMercuryCallBack(MERCURY_VIDEO_PROMOTION_START);
			} else if(promotionEventType == PromotionViewResultType.FINISH_PLAYBACK) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case FINISH_PLAYBACK");
				operateMercuryCallBack(MERCURY_VIDEO_PROMOTION_FINISH);
			} else if(promotionEventType == PromotionViewResultType.NEED_TO_EXIT) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] case NEED_TO_EXIT");
			} else {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] invalid eventType");
			}
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithCustomType] promotionEventType is null");
		}
	}
	
	/**
	 * View-type counterpart: full banners (BANNER or BANNERLEGACY) give 1 when opened and 2 when
	 * closed or left by going back. NEWS gives 3, 4 and 19, and NOTICE 5, 6 and 20. Video playback
	 * events are only logged, unlike on the custom-content path.
	 */
	private void sendCallbackWithViewType(PromotionViewType pViewType, PromotionViewResultType promotionEventType) {
		if(mCB == null && mNativeCB == 0){
            LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] mCB is null");
			return;
		}
		
		if(promotionEventType != null) {
			if(promotionEventType == PromotionViewResultType.OPENED) {
				if(pViewType == PromotionViewType.BANNERLEGACY || pViewType == PromotionViewType.BANNER) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case OPENED-BANNER(or BANNERLAGACY)");
					operateMercuryCallBack(MERCURY_FULL_BANNER_OPENED);
				} else if(pViewType == PromotionViewType.NEWS) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case OPENED-NEWS");
					operateMercuryCallBack(MERCURY_MAIN_PAGE_OPENED);
				} else if(pViewType == PromotionViewType.NOTICE) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case OPENED-NOTICE");
					operateMercuryCallBack(MERCURY_NOTICE_ONLY_OPENED);
				}
			} else if(promotionEventType == PromotionViewResultType.CLOSED) {
				if(pViewType == PromotionViewType.BANNERLEGACY || pViewType == PromotionViewType.BANNER) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case CLOSED-BANNER(or BANNERLAGACY)");
					operateMercuryCallBack(MERCURY_FULL_BANNER_CLOSED);
				} else if(pViewType == PromotionViewType.NEWS) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case CLOSED-NEWS");
					operateMercuryCallBack(MERCURY_MAIN_PAGE_CLOSED);
				} else if(pViewType == PromotionViewType.NOTICE) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case CLOSED-NOTICE");
					operateMercuryCallBack(MERCURY_NOTICE_ONLY_CLOSED);
				}
			} else if(promotionEventType == PromotionViewResultType.GOBACK) {
				if(pViewType == PromotionViewType.BANNERLEGACY || pViewType == PromotionViewType.BANNER) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case GOBACK-BANNER(or BANNERLAGACY)");
					operateMercuryCallBack(MERCURY_FULL_BANNER_CLOSED);
				} else if(pViewType == PromotionViewType.NEWS) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case GOBACK-NEWS");
					operateMercuryCallBack(MERCURY_MAIN_PAGE_GOBACK);
				} else if(pViewType == PromotionViewType.NOTICE) {
					LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case GOBACK-NOTICE");
					operateMercuryCallBack(MERCURY_NOTICE_ONLY_GOBACK);
				}
			} else if(promotionEventType == PromotionViewResultType.START_PLAYBACK) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case START_PLAYBACK");
				/// nothing call back
			} else if(promotionEventType == PromotionViewResultType.FINISH_PLAYBACK) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case FINISH_PLAYBACK");
				/// nothing call back
			} else if(promotionEventType == PromotionViewResultType.NEED_TO_EXIT) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] case NEED_TO_EXIT");
			} else {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] invalid eventType");
			}
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "[sendCallbackWithViewType] promotionEventType is null");
		}
	}
	
	/**
	 * The Java receiver wins when both are registered; with neither registered, the code is
	 * dropped without notice.
	 */
	private void operateMercuryCallBack(int dCode) {
		if(mCB != null) {
        	mCB.mercuryCallBack(dCode);
        } else if(mNativeCB != 0) {
        	nativeMercuryCallBack(dCode);
        }
	}
	
	/**
	 * The shared data callback serves custom view info requests, each of which replaces
	 * mCBWithData; banner and UA info replies are delivered to the listener passed with their own
	 * request.
	 */
	private void operateMercuryCallBackWithData(int dCode, String data) {
		operateMercuryCallBackWithData(mCBWithData, dCode, data);
	}

	/**
	 * An explicit listener takes precedence over the native data callback, so the native callback
	 * gets a reply only when the listener is null, e.g. when mercuryRequestUAInfo is called
	 * directly with null.
	 */
	private void operateMercuryCallBackWithData(MercuryCBWithData cbWithData, int dCode, String data) {
		if(cbWithData != null){
    		cbWithData.mercuryCallBackWithData(dCode, data);
    	} else if(mNativeCBWithData != 0){
    		nativeMercuryCallBackWithData(dCode, data);
    	}
	}

	/**
	 * Screens already open also report to the new listener, because each event looks up the
	 * receiver when it arrives.
	 */
	public void setCallBack(MercuryCB _cb){
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[setCallBack]");
    	
    	mCB = _cb;
    }
	
	/**
	 * Used only while no Java listener is set; passing 0 unregisters it.
	 */
	public void setNativeCallBack(long _nativecb){
        mNativeCB = _nativecb;
    }
	
	/**
	 * Any value other than 1 stores 0, e.g. 2 returns 0. The stored value is returned and is
	 * shared by all instances.
	 */
	public int setBannerOnGameWindow(int isOn){
		if(isOn == 1){
			showBannerOnGameWindow = isOn;
		} else {
			showBannerOnGameWindow = 0;
		}
		LoggerImpl.INSTANCE.i(LOG_TAG, "[setBannerOnGameWindow] isOn : "+showBannerOnGameWindow);
		return showBannerOnGameWindow;
	}
	
	/**
	 * Opens the platform review prompt; no event is reported for it, unlike showReviewPopup.
	 */
	public int showNativeReviewPopup(String resultTitle, String resultSubTitle, String resultContentLink) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[showNativeReviewPopup]");
        
        PromotionImpl.showNativeReview();

        return MERCURY_SUCCESS;
    }

    /**
     * Reports 11 when the review screen opens and 12 when it closes; other events are ignored.
     */
    public int showReviewPopup(String resultTitle, String resultSubTitle, String resultContentLink) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[showReviewPopup]");
    	
    	PromotionImpl.showReview(new PromotionViewListener() {
			@Override
			public void onPromotionView(@NonNull ResultAPI result, @NonNull PromotionViewResultType promotionEventType) {
				if(promotionEventType == PromotionViewResultType.CLOSED) {
					operateMercuryCallBack(MERCURY_REVIEW_CLOSED);
				} else if(promotionEventType == PromotionViewResultType.OPENED) {
					operateMercuryCallBack(MERCURY_REVIEW_OPENED);
				}
			}
		});
    	
    	return MERCURY_SUCCESS;
    }
    
    /**
     * Shows the exit screen and reports 13 on open, 14 on close and 15 when the app is to
     * terminate; this code does not end the app itself.
     */
    public int showMoregamesPopup(String resultTitle, String resultSubTitle, String resultContentLink) {
    	LoggerImpl.INSTANCE.i(LOG_TAG, "[showMoregamesPopup]");
    	
    	PromotionImpl.showExit(new PromotionViewListener() {

			@Override
			public void onPromotionView(@NonNull ResultAPI result, @NonNull PromotionViewResultType promotionEventType) {
				if(promotionEventType == PromotionViewResultType.CLOSED) {
					operateMercuryCallBack(MERCURY_MOREGAMES_CLOSED);
				} else if(promotionEventType == PromotionViewResultType.OPENED) {
					operateMercuryCallBack(MERCURY_MOREGAMES_OPENED);
				} else if(promotionEventType == PromotionViewResultType.NEED_TO_EXIT) {
					operateMercuryCallBack(MERCURY_MOREGAMES_CLOSED_WITH_APP_TERMINATION);
				}
			}
		});
    	
    	return MERCURY_SUCCESS;
    }
    
    /**
     * JNI entry points: the two-argument constructor starts the native side, and
     * nativeMercuryCallBack and nativeMercuryCallBackWithData deliver events and data when no Java
     * receiver is set. Each notifier receives the pointer value given to its own request, along
     * with the code and data.
     */
    public native void nativeMercuryInitialize();
    public native void nativeMercuryCallBack(long native_cb);
    public native void nativeMercuryCallBackWithData(int _code, String data);
    private native void jniRequestUAInfoNotifier(long nativeCallbackPtr, int dCode, String data);
	private native void jniRequestGetBannerInfoNotifier(long nativeCallbackPtr, int dCode, String data);
	
}
