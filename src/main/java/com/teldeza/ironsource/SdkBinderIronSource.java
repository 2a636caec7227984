/*
 * Connects the ironSource offerwall to the SDK's callback style. initialize registers this object
 * as the offerwall listener, starts ironSource for the offerwall unit and sets mInit.
 * showOfferwall parks its callback, applies custom parameters parsed from a JSON string and opens
 * the wall. The listener methods then report "open", "close" or "fail" to that callback, while
 * credit and availability events are only logged.
 */
package com.teldeza.ironsource;

import android.app.Activity;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.teldeza.PerpleLog;
import com.teldeza.PerpleSDK;
import com.teldeza.SdkBinderCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBinderIronSource implements OfferwallListener {

    private final String LOG_TAG = "SdkBinderIronSource";
    /**
     * Set only after init returns; isOfferwallAvailable checks it, but showOfferwall does not.
     */
    private boolean mInit = false;
    private SdkBinderCallback mShowOWCallback = null;

    protected Activity getMainActivity() {
        return PerpleSDK.getInstance().getMainActivity();
    }

    public void initialize(SdkBinderCallback callback, String appKey, String userID) {
        PerpleLog.d(LOG_TAG, "Initializing ironSource.");
        if (appKey == null || appKey.equals(""))
            appKey = "YOUR_IRONSOURCE_APP_KEY";

        if (userID != null && !userID.equals(""))
            setUserId(userID);

        // The listener is set before init, so no offerwall event raised by init can miss this
        // object.
        IronSource.setOfferwallListener(this);
        IronSource.init(getMainActivity(), appKey, IronSource.AD_UNIT.OFFERWALL);

        if (callback != null) {
            // Reports "success" as soon as init returns, without waiting for onOfferwallAvailable.
            callback.onFinish("success", "");
        }

        mInit = true;
        PerpleLog.e(LOG_TAG, "ironSource is initialized.");
    }

    public boolean isOfferwallAvailable() {
        if (!mInit) {
            PerpleLog.e(LOG_TAG, "isOfferwallAvailable - ironSource is not initialized.");
            return false;
        }

        boolean isAvailable = IronSource.isOfferwallAvailable();
        PerpleLog.e(LOG_TAG, "isOfferwallAvailable : " + String.valueOf(isAvailable));
        return isAvailable;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
        PerpleLog.e(LOG_TAG, "onGetOfferwallCreditsFailed : " + ironSourceError.getErrorMessage());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        PerpleLog.e(LOG_TAG, "onOfferwallAdCredited - credits : " + String.valueOf(credits) + ", totalCredits : " + String.valueOf(totalCredits) + ", totalCreditsFlag : " + String.valueOf(totalCreditsFlag));
        // Logs the credit amounts and returns false; no credit is passed to any callback.
        return false;
    }

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        PerpleLog.e(LOG_TAG, "onOfferwallAvailable - isAvailable : " + String.valueOf(isAvailable));
    }

    @Override
    public void onOfferwallClosed() {
        PerpleLog.e(LOG_TAG, "onOfferwallClosed");
        if(mShowOWCallback != null) {
            mShowOWCallback.onFinish("close", "");
            mShowOWCallback = null;
        }
    }

    @Override
    public void onOfferwallOpened() {
        PerpleLog.e(LOG_TAG, "onOfferwallOpened");
        if(mShowOWCallback != null) {
            // Not cleared here, so the same caller later also receives "close" or "fail" after
            // "open".
            mShowOWCallback.onFinish("open", "");
        }
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {
        PerpleLog.e(LOG_TAG, "onOfferwallShowFailed : " + ironSourceError.getErrorMessage());
        if(mShowOWCallback != null) {
            mShowOWCallback.onFinish("fail", ironSourceError.getErrorMessage());
            mShowOWCallback = null;
        }
    }

    public void onDestroy() {

    }

    public void onPause() {
        IronSource.onPause(getMainActivity());
    }

    public void onResume() {
        IronSource.onResume(getMainActivity());
    }

    public void setUserId(String userID) {
        PerpleLog.e(LOG_TAG, "setUserId : " + userID);
        IronSource.setUserId(userID);
    }

    public void showOfferwall(SdkBinderCallback callback, String placementName, String customParameter) {
        // Checks availability directly and reports "fail" without storing the callback.
        if (!IronSource.isOfferwallAvailable()) {
            PerpleLog.e(LOG_TAG, "showOfferwall - Offerwall not available.");
            callback.onFinish("fail", "Offerwall not available");
            return;
        }
        // Stored before the wall opens so the events it triggers find it; a newer call replaces an
        // older callback that never got "close".
        mShowOWCallback = callback;

        try {
            // Each JSON key becomes one string parameter, e.g. {"a":"1","b":"2"} gives a=1 and
            // b=2. Malformed JSON is only printed, the previous custom params stay as they were,
            // and the wall still opens.
            JSONObject paramsObj = new JSONObject(customParameter);
            Iterator<String> keys = paramsObj.keys();
            Map<String, String> customParams = new HashMap<String, String>();
            while(keys.hasNext()) {
                String key = keys.next();
                customParams.put(key, paramsObj.getString(key));
            }
            SupersonicConfig.getConfigObj().setOfferwallCustomParams(customParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null or empty placement opens the offerwall with no placement name; any other name is
        // passed through.
        if(placementName == null || placementName.equals("")) {
            IronSource.showOfferwall();
            PerpleLog.e(LOG_TAG, "showOfferwall");
        }
        else {
            IronSource.showOfferwall(placementName);
            PerpleLog.e(LOG_TAG, "showOfferwall : " + placementName);
        }
    }
}
