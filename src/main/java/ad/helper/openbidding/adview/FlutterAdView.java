/*
 * Serves one Flutter method channel that holds at most one current banner. init must come first:
 * it builds a BidmadBannerAd for the zone id argument, sends its events back as channel calls, and
 * adds its view to the bottom of the activity's content. Any other method called before init gets
 * a notInitialized error, and unknown methods get notImplemented.
 */
package ad.helper.openbidding.adview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilatec.sdk.adview.AdViewListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * A banner over a Flutter method channel, placed at the bottom of the activity: Dart calls
 * init(zone id), setCUID, setInterval, load, remove, onPause and onResume; the banner's events go
 * back as onLoadAd(network), onFailedAd and onClickAd.
 */
public class FlutterAdView {
    private final Activity mActivity;
    private MethodChannel mChannel;
    private BidmadBannerAd mBanner;

    public FlutterAdView(Activity activity) {
        mActivity = activity;
    }

    public void initChannel(BinaryMessenger messenger, String channelName) {
        mChannel = new MethodChannel(messenger, channelName);
        mChannel.setMethodCallHandler((call, result) -> {
            if ("init".equals(call.method)) {
                mBanner = new BidmadBannerAd(mActivity, call.<String>arguments());
                mBanner.setAdViewListener(new AdViewListener() {
                    // Events go back on the same channel; onLoadAd carries the network name and
                    // the others carry no argument.
                    @Override public void onLoadAd(String network) { mChannel.invokeMethod("onLoadAd", network); }
                    @Override public void onFailedAd() { mChannel.invokeMethod("onFailedAd", null); }
                    @Override public void onClickAd() { mChannel.invokeMethod("onClickAd", null); }
                });
                mActivity.addContentView(mBanner.getView(), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                // init only creates and places the banner; Dart must still call load to fetch an
                // ad.
                result.success(null);
                return;
            }
            if (mBanner == null) {
                result.error("notInitialized", "call init first", null);
                return;
            }
            switch (call.method) {
                case "setCUID": mBanner.setCUID(call.<String>arguments()); result.success(null); break;
                // The argument must arrive as an Integer in seconds, which the standard codec
                // gives for Dart ints that fit in 32 bits.
                case "setInterval": mBanner.setInterval(call.<Integer>arguments()); result.success(null); break;
                case "load": mBanner.load(); result.success(null); break;
                case "onPause": mBanner.onPause(); result.success(null); break;
                case "onResume": mBanner.onResume(); result.success(null); break;
                // remove only detaches the view from its parent; mBanner is kept, so later calls
                // still reach it.
                case "remove": {
                    ViewGroup parent = (ViewGroup) mBanner.getView().getParent();
                    if (parent != null) parent.removeView(mBanner.getView());
                    result.success(null);
                    break;
                }
                default: result.notImplemented(); break;
            }
        });
    }
}
