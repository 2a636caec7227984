/*
 * Makes one banner per Flutter platform view. create reads the zone id and opens a channel named
 * after the view id for events. It then wraps the banner's view in a FrameLayout, starts load at
 * once, and returns a PlatformView over that layout. dispose pauses the banner and empties the
 * layout. The activity and messenger given to the factory are shared by every view it makes.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.adview.BidmadBannerAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.prilatec.sdk.adview.AdViewListener;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Makes "BidmadBannerWidget" platform views: each widget (creation arguments {"zoneId": ...})
 * holds a banner that loads at once and reports onLoadAd, onFailedAd and onClickAd on the channel
 * "com.bidmad.sdk.BannerWidget/Flutter/{view id}".
 */
public class FlutterBannerWidgetFactory extends PlatformViewFactory {
    private final Activity mActivity;
    private final BinaryMessenger mMessenger;

    public FlutterBannerWidgetFactory(Activity activity, BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        mActivity = activity;
        mMessenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Accepts either a map with "zoneId" or a bare value; String.valueOf turns a missing key
        // into the text "null".
        String zoneId = args instanceof Map ? String.valueOf(((Map<?, ?>) args).get("zoneId")) : String.valueOf(args);
        // The view id in the name keeps each widget's events apart when several are on screen at
        // once.
        final MethodChannel channel = new MethodChannel(mMessenger, "com.bidmad.sdk.BannerWidget/Flutter/" + viewId);
        final BidmadBannerAd banner = new BidmadBannerAd(mActivity, zoneId);
        banner.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd(String network) { channel.invokeMethod("onLoadAd", network); }
            @Override public void onFailedAd() { channel.invokeMethod("onFailedAd", null); }
            @Override public void onClickAd() { channel.invokeMethod("onClickAd", null); }
        });
        // The banner is built on the activity rather than on the context Flutter passes in, and it
        // sits inside its own FrameLayout that Flutter hosts.
        final FrameLayout layout = new FrameLayout(mActivity);
        layout.addView(banner.getView());
        banner.load();
        return new PlatformView() {
            @Override
            public View getView() {
                return layout;
            }

            @Override
            public void dispose() {
                // dispose pauses the banner before its view is removed from the layout.
                banner.onPause();
                layout.removeAllViews();
            }
        };
    }
}
