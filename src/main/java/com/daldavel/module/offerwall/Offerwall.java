/*
 * Connects the promotion library's offerwall to the host app, reporting events through either Java
 * listeners or native callback handles. An initialize call stores the caller's listeners or
 * handles. It then reports the current offerwall state and a fixed reward notification right away.
 * showEx opens the offerwall and turns its OPENED and CLOSED results into the same event and
 * reward dispatch. The most recently constructed object is kept as the static instance that
 * getInstance returns.
 */
package com.daldavel.module.offerwall;

import android.app.Activity;
import android.text.TextUtils;

import com.daldavel.module.view.SurfaceViewWrapper;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.promotion.PromotionImpl;

public class Offerwall {
    /**
     * Reward results are small positive codes, while the offerwall events below are negative. This
     * lets both share the single int passed to callback listeners.
     */
    public static final int OFFERWALL_REWARD_CANCEL = 1;
    public static final int OFFERWALL_REWARD_FINISH = 2;
    public static final int OFFERWALL_REWARD_IN_PROGRESS = 3;
    public static final int OFFERWALL_REWARD_SUCCESS = 4;

    public static final int OFFERWALL_OPEN = -11;
    public static final int OFFERWALL_CLOSE = -12;
    public static final int OFFERWALL_NETWORK_DISCONNECT = -13;
    public static final int OFFERWALL_ACTIVATION = -14;
    public static final int OFFERWALL_DEACTIVATION = -15;

    private OfferwallCBforMercury mCBforMercury = null;
    /**
     * Holds the object built most recently; getInstance returns null until a constructor has run.
     */
    private static Offerwall instance = null;

	private static final String LOG_TAG = "Offerwall";

    private OfferwallCB mCB = null;
    private OfferwallCB mCBforShowRequest = null;
    private OfferwallRewardCB mRewardCB = null;

    /**
     * getPermission returns this array itself, so callers share the same array object.
     */
    String[] PERMISSION = { "android.permission.INTERNET"};

    /**
     * A value of 0 means no native event handle is registered; a nonzero value is passed back to
     * nativeOfferwallCallBack.
     */
    private long mNativeCB = 0;
    private long mNativeRewardCB = 0;

    public native void nativeOfferwallInitialize();
    public native void nativeOfferwallCallBack(long nativeid, int arg1);
    public native void nativeOfferwallRewardCallBack(long nativeid, int result, String uid, int rewardValue, String rewardTitle, String serverCode, int rewardFlag);

    public static Offerwall getInstance() {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[getInstance]");
        return instance;
	}

	public Offerwall(Activity activity) {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[Offerwall]");
		instance = this;
	}

    /**
     * Only this constructor runs nativeOfferwallInitialize. The Activity-only constructor just
     * records the instance.
     */
    public Offerwall(Activity activity, SurfaceViewWrapper surface) {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[Offerwall]");
        instance = this;

        nativeOfferwallInitialize();
    }

	public String getName() {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[getName]");
        return "Offerwall";
	}
	
	public String[] getPermission() {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[getPermission]");
        return PERMISSION;
	}
	
	public String getVersion() {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[getVersion]");
        return ConfigurationImpl.INSTANCE.getModuleVersion();
	}
	

    /**
     * Dispatch follows a fixed precedence. A Mercury listener, when set, takes every event.
     * Otherwise exactly one of the Java listener or the native handle must be registered. With
     * both or neither registered, only the log line runs. For example, with mCB set and mNativeCB
     * 0, the event reaches mCB and then the optional show-request listener.
     */
    private void callback(int val){
        LoggerImpl.INSTANCE.i(LOG_TAG,"[callback]");

        if( null != mCBforMercury ) {
            mCBforMercury.offerwallCallBackforMercury(val);
        } else if ( (null == mCB) && (0 != mNativeCB) ){
            nativeOfferwallCallBack(mNativeCB, val);
        } else if( (null != mCB) && (0 == mNativeCB)) {
            mCB.offerwallCallBack(val);
            if(null != mCBforShowRequest) {
                mCBforShowRequest.offerwallCallBack(val);
            }
        } else {
            LoggerImpl.INSTANCE.i(LOG_TAG,"[callback] Offerwall-Callback didn't register");
        }
    }


    /**
     * The string arguments are parsed with Integer.valueOf, so a non-numeric result, rewardValue
     * or rewardFlag throws NumberFormatException. As with events, a Java reward listener and a
     * native reward handle must not both be registered.
     */
    private void rewardCallback(String result, String uid, String rewardValue, String rewardTitle, String serverCode, String rewardFlag){
        LoggerImpl.INSTANCE.i(LOG_TAG,"[rewardCallback]");

        if ( (null == mRewardCB) && (0 != mNativeRewardCB) ){
            nativeOfferwallRewardCallBack(mNativeRewardCB, Integer.valueOf(result), uid, Integer.valueOf(rewardValue), rewardTitle, serverCode, Integer.valueOf(rewardFlag));
        } else if ((null != mRewardCB) && (0 == mNativeRewardCB)) {
            mRewardCB.offerwallRewardCallBack(Integer.valueOf(result), uid, Integer.valueOf(rewardValue), rewardTitle, serverCode, Integer.valueOf(rewardFlag));

        } else {
            LoggerImpl.INSTANCE.i(LOG_TAG,"[rewardCallback] Reward-Callback didn't register");
        }
    }


    /**
     * Reports the state first and then a reward notification in which every field is "1". This
     * means listeners hear from the offerwall as soon as they register.
     */
    private void initialize(){
        LoggerImpl.INSTANCE.i(LOG_TAG,"[initialize](private)");

        callback(getOfferwallState());
        rewardCallback("1", "1", String.valueOf(1), "1", "1", "1");
    }

    public void initialize(String userId, boolean debug_mode, OfferwallCB callback){
        LoggerImpl.INSTANCE.i(LOG_TAG,"[initialize]");

        mCB = callback;
        initialize();
        return;
    }

    /**
     * Sets only the native event handle. If a Java listener was stored by an earlier initialize,
     * both are now set and callback reaches neither of them.
     */
    public void nativeInitialize(String userId, int debug_mode, long uid){
        LoggerImpl.INSTANCE.i(LOG_TAG,"offerwall nativeInitialize(uid, isStaging, callback)");

        mNativeCB = uid;
        initialize();

        return;
    }

    public void initializeEx(String userId, boolean debug_mode, OfferwallCB callback, OfferwallRewardCB rewardCB){
        LoggerImpl.INSTANCE.i(LOG_TAG,"[initializeEx]");

        mCB = callback;
        mRewardCB = rewardCB;
        initialize();
        return;
    }

    /**
     * Both handles are stored before initialize runs, so the immediate state and reward
     * notifications can already reach native code.
     */
    public void nativeInitializeEx(String userId, int debug_mode, long uid, long rewardCBId){
        mNativeCB = uid;
        mNativeRewardCB = rewardCBId;
        initialize();

        return;
    }

    public void showEx(String additionalInfo) {
        LoggerImpl.INSTANCE.i(LOG_TAG,"[showEx]");

        // A null or empty string is not passed to setAdditionalInfo.
        if (!TextUtils.isEmpty(additionalInfo)) {
            PromotionImpl.INSTANCE.setAdditionalInfo(additionalInfo);
        }
        PromotionImpl.showOfferwall(new Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI, Promotion.PromotionViewResultType resultType) {
                LoggerImpl.INSTANCE.i(LOG_TAG,"[showEx] onPromotionView");

                if (resultType != null) {
                    if (resultType == Promotion.PromotionViewResultType.OPENED) {
                        callback(OFFERWALL_OPEN);
                    }
                    // On close, the fixed reward notification is sent before OFFERWALL_CLOSE.
                    // Listeners therefore see the reward first. Result types other than OPENED and
                    // CLOSED are ignored.
                    if (resultType == Promotion.PromotionViewResultType.CLOSED) {
                        rewardCallback("1", "1", String.valueOf(1), "1", "1", "1");
                        callback(OFFERWALL_CLOSE);
                    }
                }
            }
        });
        return;
    }

    /**
     * Only ENABLED maps to OFFERWALL_ACTIVATION (-14). DISABLED, UNKNOWN, null and any other value
     * all yield OFFERWALL_DEACTIVATION (-15).
     */
    public int getOfferwallState(){
        LoggerImpl.INSTANCE.i(LOG_TAG,"[getOfferwallState]");
        Promotion.OfferwallState state = PromotionImpl.INSTANCE.getOfferwallState();
        if (state == Promotion.OfferwallState.ENABLED) {
            LoggerImpl.INSTANCE.i(LOG_TAG,"[getOfferwallState] case ENABLED");
            return OFFERWALL_ACTIVATION;
        } else if (state == Promotion.OfferwallState.DISABLED) {
            LoggerImpl.INSTANCE.i(LOG_TAG,"[getOfferwallState] case DISABLED");
            return OFFERWALL_DEACTIVATION;
        } else if (state == Promotion.OfferwallState.UNKNOWN) {
            LoggerImpl.INSTANCE.i(LOG_TAG,"[getOfferwallState] case UNKNOWN");
            return OFFERWALL_DEACTIVATION;
        } else {
            LoggerImpl.INSTANCE.i(LOG_TAG,"[getOfferwallState] not in case");
            return OFFERWALL_DEACTIVATION;
        }
    }


	public interface OfferwallCB {
		void offerwallCallBack(int result);
	}

    public interface OfferwallRewardCB {
        void offerwallRewardCallBack(int result, String uid, int rewardValue, String rewardTitle, String serverCode, int rewardFlag);
    }

    public interface OfferwallCBforMercury {
        void offerwallCallBackforMercury(int result);
    }


}
