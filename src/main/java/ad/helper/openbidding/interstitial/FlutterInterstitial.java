/*
 * Connects a Flutter method channel to one BidmadInterstitialAd. initChannel registers the
 * handler. Dart must call init first: until an ad exists, every other method answers
 * notInitialized. Each init builds a fresh ad for the given zone and attaches a listener that
 * sends its events back on the same channel with no arguments.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;

import com.prilatec.sdk.interstitial.InterstitialListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * The interstitial over a Flutter method channel: Dart calls init(zone id), setCUID, setChildDirected,
 * setMute, load, show and isLoaded; the ad's events go back as onLoadAd, onShowAd, onCloseAd and
 * onFailedAd.
 */
public class FlutterInterstitial {
    private final Activity mActivity;
    private MethodChannel mChannel;
    private BidmadInterstitialAd mInterstitial;

    public FlutterInterstitial(Activity activity) {
        mActivity = activity;
    }

    public void initChannel(BinaryMessenger messenger, String channelName) {
        mChannel = new MethodChannel(messenger, channelName);
        mChannel.setMethodCallHandler((call, result) -> {
            if ("init".equals(call.method)) {
                // The argument is read as the zone id string. A repeated init replaces the
                // previous ad, so later calls and events belong to the new one.
                mInterstitial = new BidmadInterstitialAd(mActivity, call.<String>arguments());
                mInterstitial.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onLoadAd() {
                        // Events are sent on the same channel that receives the calls.
                        mChannel.invokeMethod("onLoadAd", null);
                    }

                    @Override
                    public void onShowAd() {
                        mChannel.invokeMethod("onShowAd", null);
                    }

                    @Override
                    public void onCloseAd() {
                        mChannel.invokeMethod("onCloseAd", null);
                    }

                    @Override
                    public void onFailedAd() {
                        mChannel.invokeMethod("onFailedAd", null);
                    }
                });
                // init answers at once; load results arrive later as event calls.
                result.success(null);
                return;
            }
            // Guards every method except init.
            if (mInterstitial == null) {
                result.error("notInitialized", "call init first", null);
                return;
            }
            switch (call.method) {
                case "setCUID": mInterstitial.setCUID(call.<String>arguments()); result.success(null); break;
                case "setChildDirected": mInterstitial.setChildDirected(call.<Boolean>arguments()); result.success(null); break;
                case "setMute": mInterstitial.setMute(call.<Boolean>arguments()); result.success(null); break;
                // success only confirms the call was made; the result comes later as onLoadAd or
                // onFailedAd.
                case "load": mInterstitial.load(); result.success(null); break;
                case "show": mInterstitial.show(); result.success(null); break;
                // The load state goes back to Dart as a boolean.
                case "isLoaded": result.success(mInterstitial.isLoaded()); break;
                // Any unknown method name gets notImplemented.
                default: result.notImplemented(); break;
            }
        });
    }
}
