/*
 * Loads one Pangle feed ad and binds it to native ad views supplied by the caller. loadNativeAd
 * stores the entry and the views, builds an SDK config whose GDPR flag comes from user consent,
 * and initialises the SDK. Init success calls loadFeedAd. Its listener passes the first result to
 * putNativeAds, which attaches the video listener and calls linkNativeAdView. That method fills
 * the views, moves the native container into place, reports success and registers the views for
 * clicks. Failures at any step go to nativeAd.loadFailed, with code 20001 reported as no-fill.
 * linkNativeAdView reads the view fields, so loadNativeAd must set them before the load completes.
 */
package adapter.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class PangleNativeAdapter {
    private BaseNativeAd nativeAd;
    private ARPMEntry arpmEntry;

    private AdEntry adEntry = null;
    private AdOption adOption = null;

    private TTAdNative adNative;
    /**
     * The feed ad currently bound to the views; it is replaced each time a load result arrives.
     */
    private TTFeedAd feedAd;

    private String adCode = null;
    private String pubId = null;

    /**
     * Views passed in by loadNativeAd; linkNativeAdView fills them and registers them with the
     * SDK.
     */
    private ViewGroup container;
    private ImageView iconView;
    private TextView titleView, descView;
    private ImageView imageView;
    private Button ctaButton;

    // Pangle SDK에 광고를 요청 및 응답 리스너.
    private TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onError code : " + code + " / message : " + message);
            if(code == 20001) nativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            else nativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onFeedAdLoad loaded list size : " + list.size());
            // Only the first ad is bound. An empty list makes list.get(0) throw inside
            // putNativeAds, which then reports a general failure.
            putNativeAds(list, 0);
        }
    };

    private TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdShow(TTNativeAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdShow");
        }

        // Clicks on creative views and on plain click views both report the same click to
        // nativeAd.
        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdCreativeClick");
            nativeAd.onClicked("640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdClicked");
            nativeAd.onClicked("640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        }
    };

    private TTFeedAd.VideoAdListener videoAdListener = new TTFeedAd.VideoAdListener() {
        @Override
        public void onVideoLoad(TTFeedAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoLoad");
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoError");
            // A video playback error is reported as a load failure, with the same 20001 no-fill
            // mapping as onError.
            if(errorCode == 20001) nativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            else nativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdStartPlay");
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdPaused");
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdContinuePlay");
        }

        @Override
        public void onProgressUpdate(long current, long duration) {
        }

        @Override
        public void onVideoAdComplete(TTFeedAd ad) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdComplete");
        }
    };

    // Pangle SDK를 이용해서 파라미터로 넘어온 NativeAdView 단에 광고를 연결한다.
    private void linkNativeAdView(Context context, TTFeedAd ad) {

        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "linkedNativeAdView start");

        /* 클릭 이벤트가 발생하는 곳 리스트 */
        List<View> creativeViewList = new ArrayList<>();
        /* 광고 Data로 광고 mainView 발생 시키는 곳 리스트 */
        List<View> clickViewList = new ArrayList<>();

        // ICON
        titleView.setText(ad.getTitle());
        titleView.setVisibility(View.VISIBLE);
        descView.setText(ad.getButtonText());
        TTImage icontag = ad.getIcon();
        // The icon is loaded only when the SDK returns a valid image; otherwise iconView keeps
        // what it showed before.
        if (icontag != null && icontag.isValid()) {
            Glide.with(nativeAd.getCurrentActivity().getApplicationContext()).load(icontag.getImageUrl()).into(iconView);
        }
        // With a null button text, the CTA button keeps its current label.
        if (ad.getButtonText() != null) {
            ctaButton.setText(ad.getButtonText());
        }
        // MAIN
        if (imageView != null) {
            ViewGroup ParentView = (ViewGroup) imageView.getParent();
            // The child index is kept so the SDK view can be inserted in the exact slot the image
            // held.
            int index = ParentView.indexOfChild(imageView);     //자식의 인덱스를 확인한다.

            // 모드 5, 50: SDK가 만든 광고 View로 이미지 자리를 교체, 모드 3, 33: 첫 번째 이미지를 로드
            if (ad.getImageMode() == 5 || ad.getImageMode() == 50) {
                View videoView = ad.getAdView();
                // A view that already has a parent cannot be added to another one. A video view
                // still attached elsewhere is therefore skipped, and the image stays in place.
                if (videoView != null && videoView.getParent() == null) {
                    ParentView.removeView(imageView);
                    ParentView.addView(videoView, index);
                    // getChildAt(index) now returns the SDK view just inserted, so that view
                    // becomes the click area.
                    clickViewList.add(ParentView.getChildAt(index));
                }
            } else if ((ad.getImageMode() == 3 || ad.getImageMode() == 33)
                    && ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                TTImage image = ad.getImageList().get(0);
                if (image != null && image.isValid()) {
                    Glide.with(context).load(image.getImageUrl()).into(imageView);
                    clickViewList.add(imageView);
                }
            }
        }

        // When no main view was added, the icon's parent becomes the click area instead. This
        // happens, e.g., with image mode 3 and an invalid first image, or with any mode other than
        // 5, 50, 3 and 33.
        if (clickViewList.isEmpty()) {
            clickViewList.add((ViewGroup) iconView.getParent());
        }
        creativeViewList.add(ctaButton);
        creativeViewList.add(iconView);
        creativeViewList.add(titleView);

        // The inner container is first detached from any current parent, because Android throws
        // when adding a view that already has one. This also lets a reload move it into container
        // again.
        ViewGroup adViewParent = (ViewGroup) nativeAd.getNativeAdInnerContainer().getParent();
        if(adViewParent != null) {
            adViewParent.removeView(nativeAd.getNativeAdInnerContainer());
        }
        container.addView(nativeAd.getNativeAdInnerContainer());

        // Success is reported after the container is in place. Registration then ties the
        // container, click views and creative views to interactionListener.
        nativeAd.loadSuccess();
        ad.registerViewForInteraction(container, clickViewList, creativeViewList, interactionListener);

        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "linkedNativeAdView end");
    }

    // Pangle SDK로 광고 load
    private void loadFeedAd() {
        // The native loader is created from the current activity and asks for a single ad under
        // pubId.
        adNative = TTAdSdk.getAdManager().createAdNative(nativeAd.getCurrentActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(pubId)
                .setAdCount(1)
                .build();
        adNative.loadFeedAd(adSlot, feedAdListener);
    }

    private void putNativeAds(List<TTFeedAd> list, int index) {
        // Any exception from picking the ad or binding its views is logged and reported as a
        // general failure.
        try {
            feedAd = list.get(index);
            feedAd.setVideoAdListener(videoAdListener);
            linkNativeAdView(nativeAd.getCurrentActivity().getApplicationContext(), feedAd);
        } catch (Exception e) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception putNativeAds : " + e.getMessage());
            nativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * nativeAd의 정보를 이용해서 Pangle SDK를 통해 광고를 Load
     */
    public void loadNativeAd(final BaseNativeAd adapter, AdEntry _adEntry, ViewGroup container, ImageView iconView, TextView titleView, TextView descriptionView, ImageView bannerView, Button btnCTA, ARPMEntry _arpmEntry) {
        // Fields are assigned before SDK init, so the later callbacks, which run only after init
        // succeeds, see the entry, pubId and views.
        try {
            nativeAd = adapter;
            adEntry = _adEntry;
            arpmEntry = _arpmEntry;

            adCode = adEntry.getAdcode();
            pubId = adEntry.getPubid();

            this.container = container;
            this.iconView = iconView;
            this.titleView = titleView;
            this.descView = descriptionView;
            this.imageView = bannerView;
            this.ctaButton = btnCTA;

            TTAdConfig.Builder ttAdConfig = new TTAdConfig.Builder()
                    .appId(adCode)
                    .supportMultiProcess(false);

            Consent consent = new Consent(adapter.getContext());
            // The GDPR flag is 0 only with info use on and consent status UNUSE; every other
            // combination gives 1.
            if(consent.isInfoUse()) {
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    ttAdConfig.setGDPR(0);
                }else {
                    ttAdConfig.setGDPR(1);
                }
            }else {
                ttAdConfig.setGDPR(1);
            }

            TTAdSdk.init(adapter.getContext(), ttAdConfig.build(), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int i, String s) {
                    // An init failure is logged and reported as a plain failure.
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Fail : [" + i + "][" + s + "]");
                    adapter.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }

                @Override
                public void success() {
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Success : ");
                    loadFeedAd();
                }
            });
        } catch (Exception e) {
            // Exceptions during setup, such as a null entry, are reported as a general failure and
            // no SDK load is started.
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception loadAdview : " + e.getMessage());
            adapter.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }
}
