/*
 * Loads a Cauly native ad into a BaseNativeAd. It builds ad info from the entry's ad code, the
 * consent info-use flag and the child-directed option, attaches a failure listener, and adds the
 * Cauly ad view as a child of the native ad. Errors from the listener or from setup are reported
 * through nativeAd.loadFailed.
 */
package adapter.nativead;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.l;
import com.fsn.cauly.n;
import com.fsn.cauly.q_2;
import com.fsn.cauly.r_2;

public class CaulyNativeAdapter {
    private BaseNativeAd nativeAd;
    private ARPMEntry arpmEntry;
    private boolean loaded = false;
    private AdEntry adEntry = null;

    // Cauly 광고 객체
    private CaulyCustomAd caulyAd;

    /**
     * Cauly SDK로 광고 Load한다.
     */
    public void loadNativeAd(final BaseNativeAd adapter, AdEntry _adEntry, ViewGroup container, ImageView iconView, TextView titleView, TextView descriptionView, ImageView bannerView, ARPMEntry _arpmEntry) {

        nativeAd = adapter;
        adEntry = _adEntry;
        arpmEntry = _arpmEntry;

        try {
            Consent consent = new Consent(nativeAd.getContext());
            l adInfo = new r_2(_adEntry.getAdcode()).o(-1).p(-1);
            adInfo.h(consent.isInfoUse());
            adInfo.m(nativeAd.adOpt.isChildDirected());

            // The Cauly ad object is created once and reused on later calls; each call replaces
            // its ad info and listener.
            if (caulyAd == null) {
                caulyAd = new CaulyCustomAd(nativeAd.getContext());
            }
            caulyAd.setAdInfo(adInfo.e());
            caulyAd.setCustomAdListener(new n() {
                @Override
                public void a() {
                }
                @Override
                public void b(int errorCode, String errorMsg) {
                    LogUtil.write_Log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", " onFailedAd " + errorCode + "  " + errorMsg);
                    // Error code 200 is reported as no-fill; any other code is reported as a
                    // general failure.
                    if(errorCode == 200) {
                        nativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    }else {
                        nativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }
            });
            caulyAd.h(3, 1);
            nativeAd.addView(caulyAd);
        } catch (Exception e) {
            LogUtil.write_Log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadNativeAd : " + e.getMessage());
            nativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    // Cauly 광고를 파기.
    public void destroy() {
        // Runs only if loadNativeAd has created caulyAd; the field itself stays set.
        if (caulyAd != null) q_2.b().a();
    }
}
