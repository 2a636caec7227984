/*
 * Wraps the layout-based BaseAdView behind a smaller surface. The constructor creates the view and
 * sets the zone, and every other method forwards one call. Because setAdInfo runs in the
 * constructor, setCUID may be called at any time. getView always returns the same view, so the app
 * places it once and reloads through load.
 */
package ad.helper.openbidding.adview;

import android.app.Activity;
import android.view.View;

import com.prilatec.sdk.adview.AdViewListener;

/** The app-facing banner of a zone (unit id); getView() is the view to place. */
public class BidmadBannerAd {
    private final BaseAdView mAdView;

    public BidmadBannerAd(Activity activity, String unitId) {
        mAdView = new BaseAdView(activity);
        mAdView.setAdInfo(unitId);
    }

    public void setAdViewListener(AdViewListener listener) {
        mAdView.setAdViewListener(listener);
    }

    public void setCUID(String cuid) {
        mAdView.setCUID(cuid);
    }

    public void setChildDirected(boolean flag) {
        mAdView.setChildDirected(flag);
    }

    public void setInterval(int seconds) {
        mAdView.setInterval(seconds);
    }

    public View getView() {
        return mAdView;
    }

    public void load() {
        mAdView.load();
    }

    public void onPause() {
        mAdView.onPause();
    }

    public void onResume() {
        mAdView.onResume();
    }
}
