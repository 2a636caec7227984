package ad.bidmad.adapter.banner;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.l;
import com.fsn.cauly.m;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * CaulyBannerAdapter가 AdView Ad를 로드합니다.
 */
public class CaulyBannerAdapter {

    /**
     * Loads a Cauly banner and guards its callbacks with a 3-second timeout. The state is
     * kept in SharedPreferences under keys with a random prefix for each load.
     */
    private CaulyAdView caulyAdView;
    private BaseAdView baseAdView;
    private ARPMEntry arpmEntry;
    private AdEntry adEntry = null;

    private String adKeyPrefix; //광고 key 접두사.
    private String viewParentKey; //광고 요청 BaseAdView key.
    private String callbackResponseKey; //광고 콜백 여부 key.
    private String timeoutKey; //광고 타임아웃 key.
    private SPUtil spUtil;
    private ViewParent viewParent; //광고 요청 BaseAdView의 부모.
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;

    m listener = new m() {
        @Override
        public void a(CaulyAdView view, int errorCode, String errorMsg) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onFailedToReceiveAd Code : " + errorCode + ", Msg : " + errorMsg);
            // 0 is the default when the key is missing, for example after resetStorage.
            int recoverId = spUtil.getData(viewParentKey, 0); //광고 요청 시 저장한 BaseAdView 부모 id.

            // A failure is reported only if it belongs to this load's parent view and the timeout
            // has not already reported one, so each load fails at most once.
            if(viewParent != null && ((ViewGroup) viewParent).getId() == recoverId && !spUtil.getData(timeoutKey, false)) { //callback이 온 baseadview와 현재 baseadview가 같고, 타임아웃도 발생하지 않은경우.
                // 요청한 BaseAdView와 동일한 BaseAdView.
                AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "vaild onFailedToReceiveAd callback.");

                // 200: no ad
                if (errorCode == 200) {
                    baseAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }

            // This runs even for a failure that was ignored, and it also clears this load's keys.
            stopTimer();
        }

        @Override
        public void b(CaulyAdView view) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onReceiveAd");
            stopTimer();
            if (viewParent == null) {
                return;
            }
            baseAdView.mArpmLabel.labelInBanner(arpmEntry, baseAdView, "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
            baseAdView.loadSuccess(adEntry);
        }
    };

    public View loadCaulyBanner(BaseAdView adView, AdEntry adEntry, ARPMEntry arpmEntry) {
        baseAdView = adView;
        this.adEntry = adEntry;
        this.arpmEntry = arpmEntry;
        handler  = new Handler();

        try {
            spUtil = new SPUtil(baseAdView.getContext(), "adopCaulyAD");

            // The ad code of the entry seeds the Cauly info builder.
            l adInfoBuilder = new l(adEntry.getAdcode())
                    .g("None")
                    .d(false);

            // "320x100" gives 320,100 and "300x250" gives 300,250. Any other value, including an
            // unknown size, gives 320,50.
            switch(adEntry.getbSize()){
                case "320x100": //배너
                    adInfoBuilder.k(320, 100);
                    break;
                case "300x250": //직사각형
                    adInfoBuilder.k(300, 250);
                    break;
                default: //고정사이즈 지정안었을경우 320x50 배너.
                    adInfoBuilder.k(320, 50);
                    break;
            }

            // Use of user data follows the stored consent, and the child-directed flag comes from
            // the host's options.
            boolean useUserData = new Consent(baseAdView.getContext()).isInfoUse();
            adInfoBuilder.h(useUserData);
            adInfoBuilder.m(baseAdView.adOpt.isChildDirected());
            caulyAdView = new CaulyAdView(adView.getContext());
            caulyAdView.setAdInfo(adInfoBuilder.e());
            caulyAdView.setAdViewListener(listener);
            // The view is attached right away; its load is reported when the ad is received.
            adView.addView(adView.setPlaceCenter(caulyAdView, this.adEntry));
            // The timer has to start after the view is attached, because it reads the parent of
            // baseAdView.
            startTimer();

        } catch (Exception e) {
            AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadAdview : " + e.getMessage());
            baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        return caulyAdView;
    }

    public void pause() {
        if (caulyAdView != null) {
            caulyAdView.f();
        }
    }

    public void resume() {
        // Resuming marks the callback as received and cancels the pending timeout.
        stopTimer();

        if (caulyAdView != null) {
            caulyAdView.g();
        }
    }

    /**
     * 저장소 초기화.
     */
    private void resetStorage() {
        // Resets the values but not the keys, so a late callback finds parent id 0 and is ignored.
        spUtil.setData(viewParentKey, 0);
        spUtil.setData(callbackResponseKey, false);
        spUtil.setData(timeoutKey, false);
    }

    /**
     * 광고 로드동안 동작할 타이머.
     */
    private void startTimer() {
        AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63","AD Load Timer Start");

        // A new random prefix for each load keeps separate loads from sharing stored flags.
        adKeyPrefix = UUID.randomUUID().toString();
        viewParentKey = adKeyPrefix + "viewParent";
        callbackResponseKey = adKeyPrefix + "isCallbackResponse";
        timeoutKey = adKeyPrefix + "isTimeout";
        viewParent = baseAdView.getParent();

        // Casts the parent to ViewGroup. baseAdView must already be attached, or this throws.
        spUtil.setData(viewParentKey, ((ViewGroup)viewParent).getId());
        spUtil.setData(callbackResponseKey, false); //콜백 여부 저장.
        spUtil.setData(timeoutKey, false); //타임아웃 여부 저장.

        timerTask = new TimerTask() { //타이머 시작
            @Override
            public void run() {
                AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "AD Load Timer run : " + spUtil.getData(callbackResponseKey, false));
                onLoadTimeout();
            }
        };

        // The timeout is 3000 ms after the load starts.
        int loadTimerInterval = 3000; //기본타임아웃 3초
        timer = new Timer();
        // The task runs on the Timer thread, so UI work is posted through the handler.
        timer.schedule(timerTask, loadTimerInterval);
    }

    /**
     * 광고요청 콜백이 온 이후에 동작할 타이머 종료 함수. 저장소 초기화.
     */
    private void stopTimer() {
        AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Call stopTimer");

        // Set before resetStorage, which clears the flag again right away.
        spUtil.setData(callbackResponseKey, true); //콜백 여부 저장.

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        resetStorage();
    }

    /**
     * 타임아웃 발생시 저장소 초기화 하는 함수.
     */
    private void onLoadTimeout() {
        AdLogger.log("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "AD Load Timeout : ");

        // Marks the timeout so that a later failure callback is ignored.
        spUtil.setData(timeoutKey, true); //타임아웃 여부 저장.

        // Failure is reported only if no callback arrived before the timer fired.
        if(!spUtil.getData(callbackResponseKey, false)){ //콜백이 도달하지 않았을 경우에만 실패 처리.
            // The handler was created on the loading thread, so loadFailed runs there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            });
        }

        resetStorage();
    }
}
