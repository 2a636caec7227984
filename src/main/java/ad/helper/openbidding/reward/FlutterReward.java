/*
 * Connects a Flutter method channel to one BidmadRewardAd. initChannel registers the handler. Dart
 * must call init first: every other method answers notInitialized until an ad exists. Each init
 * builds a fresh ad for the given zone and attaches a listener that sends every event back on the
 * same channel. onPause and onResume are not reachable over the channel.
 */
package ad.helper.openbidding.reward;

import android.app.Activity;

import com.prilatec.sdk.reward.RewardListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * The rewarded ad over a Flutter method channel: Dart calls init(zone id), setCUID, setUserId,
 * setChildDirected, setMute, load, show and isLoaded; the ad's events go back by their listener
 * names (onLoadAd ... onCloseAd) with the zone id.
 */
public class FlutterReward {
    private final Activity mActivity;
    private MethodChannel mChannel;
    private BidmadRewardAd mReward;

    public FlutterReward(Activity activity) {
        mActivity = activity;
    }

    public void initChannel(BinaryMessenger messenger, String channelName) {
        mChannel = new MethodChannel(messenger, channelName);
        mChannel.setMethodCallHandler((call, result) -> {
            if ("init".equals(call.method)) {
                // The argument is read as the zone id string. A repeated init replaces the
                // previous ad, so later calls and events belong to the new one.
                mReward = new BidmadRewardAd(mActivity, call.<String>arguments());
                mReward.setRewardListener(new RewardListener() {
                    // Each event passes the zone id as its only argument, so Dart can tell zones
                    // apart.
                    @Override public void onLoadAd(String zoneId) { mChannel.invokeMethod("onLoadAd", zoneId); }
                    @Override public void onShowAd(String zoneId) { mChannel.invokeMethod("onShowAd", zoneId); }
                    @Override public void onFailedAd(String zoneId) { mChannel.invokeMethod("onFailedAd", zoneId); }
                    @Override public void onCompleteAd(String zoneId) { mChannel.invokeMethod("onCompleteAd", zoneId); }
                    @Override public void onSkippedAd(String zoneId) { mChannel.invokeMethod("onSkippedAd", zoneId); }
                    @Override public void onClickAd(String zoneId) { mChannel.invokeMethod("onClickAd", zoneId); }
                    @Override public void onOpenAd(String zoneId) { mChannel.invokeMethod("onOpenAd", zoneId); }
                    @Override public void onCloseAd(String zoneId) { mChannel.invokeMethod("onCloseAd", zoneId); }
                });
                // init answers at once; load results arrive later as event calls.
                result.success(null);
                return;
            }
            // Guards every method except init.
            if (mReward == null) {
                result.error("notInitialized", "call init first", null);
                return;
            }
            switch (call.method) {
                case "setCUID": mReward.setCUID(call.<String>arguments()); result.success(null); break;
                // The user id reaches the AdMob ad's server-side verification at its next load,
                // and reaches the SDK's reward only through a list load that starts after this
                // call.
                case "setUserId": mReward.setUserId(call.<String>arguments()); result.success(null); break;
                case "setChildDirected": mReward.setChildDirected(call.<Boolean>arguments()); result.success(null); break;
                case "setMute": mReward.setMute(call.<Boolean>arguments()); result.success(null); break;
                // success only confirms the call was made; the result comes later as onLoadAd or
                // onFailedAd.
                case "load": mReward.load(); result.success(null); break;
                case "show": mReward.show(); result.success(null); break;
                // The load state goes back to Dart as a boolean.
                case "isLoaded": result.success(mReward.isLoaded()); break;
                // Any unknown method name gets notImplemented.
                default: result.notImplemented(); break;
            }
        });
    }
}
