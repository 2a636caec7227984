/*
 * Gives the app one rewarded ad per zone by wrapping a BaseReward and passing every call,
 * including the lifecycle calls, straight through. The constructor sets the zone first, so setCUID
 * and load are valid right after construction.
 */
package ad.helper.openbidding.reward;

import android.app.Activity;

import com.prilatec.sdk.reward.RewardListener;

/** The app-facing rewarded ad of a zone (unit id). */
public class BidmadRewardAd {
    private final BaseReward mReward;

    public BidmadRewardAd(Activity activity, String unitId) {
        mReward = new BaseReward(activity);
        // This meets BaseReward's need for an entry before setCUID or load.
        mReward.setAdInfo(unitId);
    }

    public void setRewardListener(RewardListener listener) {
        mReward.setRewardListener(listener);
    }

    public void setCUID(String cuid) {
        mReward.setCUID(cuid);
    }

    public void setUserId(String userId) {
        mReward.setUserId(userId);
    }

    public void setChildDirected(boolean flag) {
        mReward.setChildDirected(flag);
    }

    public void setMute(boolean flag) {
        mReward.setMute(flag);
    }

    public void load() {
        mReward.load();
    }

    public boolean isLoaded() {
        return mReward.isLoaded();
    }

    public void show() {
        mReward.show();
    }

    public void onPause() {
        // Reaches the SDK's reward only while it is loaded.
        mReward.onPause();
    }

    public void onResume() {
        mReward.onResume();
    }
}
