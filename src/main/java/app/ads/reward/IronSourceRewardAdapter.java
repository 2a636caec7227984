/*
 * Bridges ironSource rewarded video, loaded manually, to the BaseReward that asked for it, one
 * request at a time. loadAd stores the request in a shared static map under the reward's hash code
 * and marks it as pendingId, then sets up the SDK and starts the load. The ready callback moves
 * that id to activeId and either shows the ad at once or hands it back to the reward, and show()
 * then plays the active ad. Later show callbacks find the request by activeId and report open,
 * click, reward, skip and close to the same reward. Because the map and both ids are static, every
 * instance shares them.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import app.adapter.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class IronSourceRewardAdapter {
    /**
     * Returned from every loadAd, written into nSuccesCode when an ad is ready, and used as the
     * tag for each log call and for the ARPM label.
     */
    private static final String REQNUM = "defa83bc-d2e0-11ea-8e02-021baddf8c08";

    /**
     * Keyed by String.valueOf(reward.hashCode()). An entry is added in loadAd and removed on a
     * load failure, a show failure or a close; onResume and onPause walk it to reach the stored
     * Activities.
     */
    private static HashMap<String, PendingAd> pendingAds = new HashMap<String, PendingAd>();
    /**
     * pendingId is the request whose load is in flight and activeId is the loaded one waiting to
     * be shown or showing. loadAd refuses new requests while pendingId is set and never starts the
     * SDK while activeId is set.
     */
    private static String pendingId, activeId;

    /* 화면모드(가로/세로)값이 달라질 경우 로딩된 광고를 제거한다. */
    static ArrayList<String> orientationHistory = new ArrayList<>();

    /**
     * Adds the current system orientation to a window of the last three samples and clears both
     * ids whenever that window mixes landscape and portrait. Example: loads in portrait, portrait,
     * then landscape give P,P,L with countL 1 of 3, so the ids are cleared. The next landscape
     * load gives P,L,L and clears them again, and only L,L,L leaves them alone. Map entries are
     * not touched here.
     */
    private void resetOnOrientationChange() {
        int orientation = Resources.getSystem().getConfiguration().orientation;
        String curMode;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            curMode = "L";
        } else {
            curMode = "P";
        }

        orientationHistory.add(curMode);
        if (orientationHistory.size() > 3) {
            orientationHistory.remove(0);
        }
        int countL = 0;
        for (String history : orientationHistory) {
            if (history.equals("L")) {
                countL++;
            }
        }

        if (countL < orientationHistory.size() && countL > 0) {
            pendingId = null;
            activeId = null;
        }
    }

    /**
     * 로딩함수.
     */
    public String loadAd(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry) {
        // Runs before the checks below so that a rotation can release a stuck pendingId or
        // activeId.
        resetOnOrientationChange();
        // 기존 광고가 로드되지 않았는데 새로운 광고가 들어온 경우 새 요청은 실패 처리한다.
        if (pendingId != null) {
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "already prepared ad failed : " + pendingId);
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
            return IronSourceRewardAdapter.REQNUM;
        }

        pendingId = String.valueOf(reward.hashCode());
        // appId is taken from the entry's adcode and zoneId from its pubid; completed starts
        // false.
        PendingAd pendingWork = new PendingAd(reward, entry, option, arpmEntry, reward.getCurrentActivity(), entry.getAdcode(), entry.getPubid(), false);
        pendingAds.put(pendingId, pendingWork);
        PendingAd item = pendingAds.get(pendingId);
        try {
            // The SDK is started only when no loaded ad is waiting and the zone id is not empty. A
            // null pubid throws here, and the catch below handles it like any other failure.
            if (activeId == null && !item.getZoneId().equals("")) {
                String advertisingId = IronSource.getAdvertiserId(item.getActivity());

                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
                IronSource.setUserId(advertisingId);
                // The manual-load listener is registered before init and before loadRewardedVideo,
                // so the ready or failed result of this load reaches rewardListener.
                IronSource.setManualLoadRewardedVideo(rewardListener);
                IronSource.init(item.getActivity(), item.getAppId());
                if (item.getOption().isChildDirected()) {
                    IronSource.setMetaData("is_child_directed", "true");
                } else {
                    IronSource.setMetaData("is_child_directed", "false");
                }

                item.getReward();
                // The result arrives later through onRewardedVideoAdReady or
                // onRewardedVideoAdLoadFailed, and pendingId stays set until one of them runs.
                IronSource.loadRewardedVideo();
            } else {
                // The request fails at once and pendingId is released, so a later call can try
                // again.
                AdLogger.log(IronSourceRewardAdapter.REQNUM, "ironSource prepared loadFailed ");
                item.getReward().loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), item.getEntry());
                pendingAds.remove(pendingId);
                pendingId = null;
            }
        } catch (Exception e) {
            // Any exception during setup is reported as a plain failure and releases the request
            // in the same way.
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "loadFailed load preprare Exception e : " + e.getMessage());
            item.getReward().loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), item.getEntry());
            pendingAds.remove(pendingId);
            pendingId = null;
        }
        // REQNUM is returned whatever happens; success or failure reaches the caller only through
        // the BaseReward callbacks.
        return IronSourceRewardAdapter.REQNUM;
    }

    /**
     * Plays the ad that onRewardedVideoAdReady promoted, using the zone id as the placement name,
     * then tells the parent it was shown. If nothing is active or the SDK has no video, the method
     * does nothing and reports nothing.
     */
    public void show() {
        AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource Show() hashCode : " + activeId);
        // 기존에 로딩이 된적이 없을 경우... 해당값은 없을 수 있다.
        if (activeId != null && IronSource.isRewardedVideoAvailable()) {
            PendingAd item = pendingAds.get(activeId);
            BaseReward parent = item.getReward();
            IronSource.showRewardedVideo(item.getZoneId());
            parent.showAd(item.getEntry());
            parent.mArpmLabel.labelInReward(item.getArpmEntry(), parent, IronSourceRewardAdapter.REQNUM);
        }
    }

    /*
     *
     * p1. ironsource rewardManual Listener를 초기화한다.
     */
    private RewardedVideoManualListener rewardListener = new RewardedVideoManualListener() {
        // Availability changes are only logged. Load callbacks below work on pendingId and show
        // callbacks on activeId, and each returns quietly when its request is not in the map.
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAvailabilityChanged : " + available);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            // 광고가 나왔을때
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            // 광고가 끝났을 때
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdEnded");
        }

        @Override
        public void onRewardedVideoAdReady() {
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdReady");
            // Promotion happens only while the SDK also reports a video available. Otherwise
            // pendingId stays set, and loadAd keeps refusing new requests until a failure callback
            // or an orientation reset clears it.
            if (IronSource.isRewardedVideoAvailable()) {
                // Moving the id to activeId lets the next loadAd get past its first check, while
                // the activeId check still stops a second SDK load.
                activeId = pendingId;
                pendingId = null;
                PendingAd item = pendingAds.get(activeId);
                if (item == null) { return; }
                BaseReward parent = item.getReward();
                parent.nSuccesCode = IronSourceRewardAdapter.REQNUM;
                // A direct request is shown at once through the parent. Otherwise parent.loadAd
                // hands the loaded entry back, so the parent can call show() later.
                if (item.getOption().isDirect()) {
                    parent.show();
                } else {
                    AdLogger.log(IronSourceRewardAdapter.REQNUM, "onRewardedVideoAdReady loadAd : " + item.getEntry() + " / BaseReward hashCode : " + parent.hashCode());
                    parent.loadAd(item.getEntry());
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdLoadFailed ironSourceError : " + ironSourceError.getErrorCode() + "/ m : " + ironSourceError.getErrorMessage());
            PendingAd item = pendingAds.get(pendingId);
            if (item == null) { return; }
            BaseReward parent = item.getReward();
            // Error code 1058 is reported as no-fill and every other code as a plain failure.
            if (ironSourceError.getErrorCode() == 1058) {
                parent.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), item.getEntry());
            } else {
                parent.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), item.getEntry());
            }
            pendingAds.remove(pendingId);
            pendingId = null;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // 광고 보여질때.
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdOpened hashCode : " + activeId);
            PendingAd item = pendingAds.get(activeId);
            if (item == null) { return; }
            item.getReward().loadOpened(item.getEntry());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // 광고 닫았을때..
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdClosed hashCode : " + activeId);
            PendingAd item = pendingAds.get(activeId);
            if (item == null) { return; }
            BaseReward parent = item.getReward();
            // Only onRewardedVideoAdRewarded sets completed, so a close with no reward callback
            // before it is reported as a skip and then as a close.
            if (!item.isCompleted()) {
                parent.loadSkipped(item.getEntry());
            }
            parent.loadClosed(item.getEntry());

            // This ends the cycle; until activeId is cleared, loadAd fails every new request at
            // its activeId check.
            pendingAds.remove(activeId);
            activeId = null;
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdShowFailed ironSourceError : " + ironSourceError.getErrorMessage() + " / hashCode : " + activeId);
            PendingAd item = pendingAds.get(activeId);
            if (item == null) { return; }
            BaseReward parent = item.getReward();
            // Uses the same mapping as a load failure, then drops the active request so loading
            // can start again.
            if (ironSourceError.getErrorCode() == 1058) {
                parent.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), item.getEntry());
            } else {
                parent.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), item.getEntry());
            }
            pendingAds.remove(activeId);
            activeId = null;
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            // 광고 클릭했을때.
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdClicked placement : " + placement + " / hashCode : " + activeId);
            PendingAd item = pendingAds.get(activeId);
            if (item == null) { return; }
            item.getReward().loadClicked(item.getEntry());
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // 광고 리워드 할때...
            AdLogger.log(IronSourceRewardAdapter.REQNUM, "IronSource onRewardedVideoAdRewarded hashCode : " + activeId);
            PendingAd item = pendingAds.get(activeId);
            if (item == null) { return; }
            BaseReward parent = item.getReward();
            // Marks the request so that the close callback does not also report a skip.
            item.setCompleted(true);
            parent.loadCompleted(item.getEntry());
        }
    };

    /*
     *
     * p4. Runtime resume 해줌
     */
    public void onResume() {
        // Forwards the event once for each stored request, so an Activity shared by several
        // entries is passed more than once.
        if (pendingAds != null) {
            for (String key : pendingAds.keySet()) {
                IronSource.onResume(pendingAds.get(key).getActivity());
            }
        }
    }

    /*
     *
     * p5. Runtime pause 해줌
     */
    public void onPause() {
        if (pendingAds != null) {
            for (String key : pendingAds.keySet()) {
                IronSource.onPause(pendingAds.get(key).getActivity());
            }
        }
    }

    /**
     * Holds the state of one request in the shared map: the reward to call back, the load inputs,
     * the Activity used for init and lifecycle calls, and the flag that tells a rewarded close
     * from a skip.
     */
    private class PendingAd {
        private BaseReward reward;
        private AdEntry entry = null;
        private AdOption option = null;
        private ARPMEntry arpmEntry;
        private Activity activity;
        private String appId = null;
        private String zoneId = null;
        private boolean completed = false;

        public PendingAd(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry, Activity activity, String appId, String zoneId, boolean completed) {
            this.reward = reward;
            this.entry = entry;
            this.option = option;
            this.arpmEntry = arpmEntry;
            this.activity = activity;
            this.appId = appId;
            this.zoneId = zoneId;
            this.completed = completed;
        }

        public String getAppId() {
            return appId;
        }

        public AdEntry getEntry() {
            return entry;
        }

        public AdOption getOption() {
            return option;
        }

        public boolean isCompleted() {
            return completed;
        }

        public String getZoneId() {
            return zoneId;
        }

        public Activity getActivity() {
            return activity;
        }

        public ARPMEntry getArpmEntry() {
            return arpmEntry;
        }

        public BaseReward getReward() {
            return reward;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }
    }
}
