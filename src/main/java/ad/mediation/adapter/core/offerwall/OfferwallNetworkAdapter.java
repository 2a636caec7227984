/*
 * Puts the Tapjoy offerwall behind BaseOfferwall. The static methods need no instance: initNetwork
 * connects the SDK, and the currency calls check the connection first and then relay Tapjoy's
 * answer. An instance handles one placement: load keeps the offerwall and entry, then requests
 * content. placementListener turns Tapjoy's events into loadFailed, loadAd or loadClose on the
 * stored offerwall. Show works only after that listener has seen content become ready.
 */
package ad.mediation.adapter.core.offerwall;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.offerwall.BaseOfferwall;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * The Tapjoy offerwall behind BaseOfferwall: connects the SDK (adcode = app key), loads and shows
 * the offerwall placement (pubid = placement name), and reads and spends the user's currency.
 */
public class OfferwallNetworkAdapter {
    /**
     * Constant tag used in logs, returned by load and stored as the success code.
     */
    private static final String NETWORK = "6c470ac8-6069-11eb-8e02-021baddf8c08";

    private BaseOfferwall offerwall;
    private AdEntry adEntry;
    /**
     * Replaced by every load; show acts on whichever placement was requested last.
     */
    private TJPlacement placement;

    /** Connects Tapjoy with the zone's app key; BaseOfferwall hears initSDKSuccess or initSDKFail. */
    public static void initNetwork(final BaseOfferwall offerwall, AdEntry entry) {
        // When the SDK is already connected, success is reported at once and no second connect is
        // started.
        if (Tapjoy.isConnected()) {
            offerwall.initSDKSuccess();
            return;
        }
        // The connect flags are left empty.
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // The application context is passed rather than the activity.
        Tapjoy.connect(offerwall.getCurrentActivity().getApplicationContext(), entry.getAdcode(), connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                LogUtil.write_Log(NETWORK, "offerwall onConnectSuccess");
                offerwall.initSDKSuccess();
            }

            @Override
            public void onConnectFailure() {
                LogUtil.write_Log(NETWORK, "offerwall onConnectFailure");
                offerwall.initSDKFail("Tapjoy connect failed");
            }
        });
    }

    public static void getCurrencyBalance(final BaseOfferwall offerwall) {
        // Without a connection, failure is reported without asking Tapjoy.
        if (!Tapjoy.isConnected()) {
            offerwall.onGetCurrencyBalanceFail("Tapjoy is not connected");
            return;
        }
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                offerwall.onGetCurrencyBalanceSuccess(currencyName, balance);
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                offerwall.onGetCurrencyBalanceFail(error);
            }
        });
    }

    /** Reports the amount spent on success. */
    public static void spendCurrency(final BaseOfferwall offerwall, final int amount) {
        if (!Tapjoy.isConnected()) {
            offerwall.onSpendCurrencyFail("Tapjoy is not connected");
            return;
        }
        Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
            @Override
            public void onSpendCurrencyResponse(String currencyName, int balance) {
                // The balance from the response is not passed on; the offerwall gets the amount
                // that was requested.
                offerwall.onSpendCurrencySuccess(currencyName, amount);
            }

            @Override
            public void onSpendCurrencyResponseFailure(String error) {
                offerwall.onSpendCurrencyFail(error);
            }
        });
    }

    /**
     * Every failure before the request, including the missing connection, goes through the single
     * catch as TYPE_FAIL.
     */
    public String load(BaseOfferwall offerwall, AdEntry entry, AdOption adOpt, ARPMEntry labelInfo) {
        this.offerwall = offerwall;
        this.adEntry = entry;
        try {
            // initNetwork must have connected first; load does not connect by itself.
            if (!Tapjoy.isConnected()) throw new Exception("Tapjoy is not connected");
            ConsentUtil.setTapjoyGdpr(offerwall.getContext());
            // Child-directed options mark the user as below the consent age before the placement
            // is built.
            if (adOpt.isChildDirected()) TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
            // Tapjoy is given the current activity before the placement is created and shown.
            Tapjoy.setActivity(offerwall.getCurrentActivity());
            // The placement name comes from the entry's pubid, and its events go to the shared
            // placementListener.
            placement = Tapjoy.getPlacement(entry.getPubid(), placementListener);
            placement.requestContent();
        } catch (Exception e) {
            LogUtil.write_Log(NETWORK, "Exception offerwall load : " + e.getMessage());
            offerwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return NETWORK;
    }

    /** Shows only when the placement's content is ready. */
    public void show() {
        // Does nothing before onContentReady or after a failed load.
        if (placement != null && placement.isContentReady()) {
            placement.showContent();
            // showAd is reported right after showContent, not from onContentShow.
            offerwall.showAd();
        }
    }

    /**
     * Load success is reported only from onContentReady. A successful request with no content
     * counts as no fill, and a request error counts as a failure.
     */
    private final TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            LogUtil.write_Log(NETWORK, "offerwall onRequestSuccess");
            // When content is available, nothing is reported here; onContentReady reports it
            // instead.
            if (!tjPlacement.isContentAvailable()) offerwall.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            LogUtil.write_Log(NETWORK, "offerwall onRequestFailure : " + tjError.code + " / " + tjError.message);
            offerwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            LogUtil.write_Log(NETWORK, "offerwall onContentReady");
            // The success code is this adapter's network tag.
            offerwall.nSuccesCode = NETWORK;
            offerwall.loadAd();
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            LogUtil.write_Log(NETWORK, "offerwall onContentShow");
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            LogUtil.write_Log(NETWORK, "offerwall onContentDismiss");
            // Closing the offerwall is reported as loadClose.
            offerwall.loadClose();
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            LogUtil.write_Log(NETWORK, "offerwall onClick");
        }
    };
}
