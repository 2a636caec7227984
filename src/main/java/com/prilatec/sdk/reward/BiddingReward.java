/*
 * Runs a reward-ad auction: it reads a server JSON list of ad networks, starts a load on each
 * supported one, and picks the loaded entry with the highest floor price as the one to show.
 * load() starts a BiddingTask, which builds AdEntry objects on an IO thread and then, on the main
 * thread, calls callAdNetwork for each entry and starts a 4000 ms timer. Adapters report back
 * through BiddingRewardListener, which the constructor installs on the BaseReward. Bidding closes
 * in bidComplete, either when every entry has reported a load or when the timer fires. bidComplete
 * then tells the RewardListener whether an ad loaded, and show() plays the winning entry.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prilatec.adapter.tapjoy.reward.AdopRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.AtomRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.GomRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.InneractiveRewardAdapter;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import app.adapter.FcNetworkConnect;
import app.ads.reward.AdColonyReward;
import ad.bidmad.adapter.AdapterVersion;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

// 비딩 광고 로딩 클래스
public class BiddingReward {
    /**
     * Each adapter field holds the most recent instance created for its ad type, and a later entry
     * of the same type replaces it. onPause and onResume read these fields.
     */
    private RewardGoogleAdMob AdnetworkGoogleAdMob = null;
    private RewardGoogleAdManager AdNetworkGoogleAdManager = null;
    private AtomRewardAdapter AdNetworkAdop = null;
    private AdopRewardAdapter AdNetworkAdopNew = null;
    private GomRewardAdapter AdNetworkAdpie = null;
    private InneractiveRewardAdapter AdNetworkFyber = null;
    private AdColonyReward AdNetworkAdColony = null;

    private BaseReward mReward = null;
    private Context mContext;
    protected AdEntry rewardAdinfo;
    private Activity mActivity;
    private RewardListener listener;
    private JSONObject jObj = null;

    /**
     * Maps entry ids from getEntryId to their BiddingRewardEntry. Entries are added in
     * callAdNetwork and removed in loadFailed, so a failed network can no longer win.
     */
    private HashMap mBiddingMap = new HashMap();
    private BiddingRewardEntry BiddingAd = null;
    /**
     * Starts at -1, so any parsed floor price of 0 or more beats it. A price that fails to parse
     * also stays at -1 and never wins.
     */
    private int mHighestBidPrice = -1;
    /**
     * Becomes true once bidComplete runs. After that, loadAd still counts reports but no longer
     * changes the winner.
     */
    private boolean mBidTimeOver = false;
    protected ARPMLabel mArpmLabel;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Counts loadAd reports only. Failed loads are not counted, so if any network fails, bidding
     * ends when the timer fires rather than early.
     */
    private int loadCnt = 0;
    protected List<AdEntry> adList;

    /**
     * Pulls context, activity, ad info and listener from the base reward. It then replaces the
     * base's bridge listener, so every adapter callback for this load arrives in
     * BiddingRewardListener. Build this object before calling load().
     */
    public BiddingReward(BaseReward base, JSONObject jsonObj) {
        mReward = base;
        jObj = jsonObj;
        mContext = mReward.getContext();
        mActivity = mReward.getCurrentActivity();
        rewardAdinfo = mReward.adinfo;
        listener = mReward.getRewardListener();
        mReward.mBridgemRewardListener = new BiddingRewardListener();
    }

    /**
     * Handles ad types whose adapters live in optional libraries. Each try block first constructs
     * a class from one library. If that library is absent, NoClassDefFoundError is caught and the
     * entry is not added. Otherwise the entry joins the list only when ConsentUtil.checkSupport
     * allows its type. Each listed type appears in just one switch, so one call adds an entry at
     * most once.
     */
    private void checkAdapter(Context context, String adType, AdEntry entry, List<AdEntry> list) {

        try {
            // FC 어댑터 없는 경우 예외처리
            FcNetworkConnect mFcNetworkConnect = new FcNetworkConnect();
            LogUtil.write_Log("", "Attach Adapter : " + "FCNetworkConnect");
            switch (adType) {
                case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                    if (ConsentUtil.checkSupport(context, adType)) {
                        list.add(entry);
                        LogUtil.write_Log("", "FcAdapter add List");
                    }
                default:
                    break;
            }

        } catch (Exception e) {
            e.getMessage();
            LogUtil.write_Log("", "Dettach FncAdapter");
        } catch (NoClassDefFoundError e) {
            e.getMessage();
            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError");
        }

        try {
            // FNC 어댑터 없는 경우 예외처리
            AdapterVersion adapterVersion = new AdapterVersion();
            LogUtil.write_Log("", "Attach Adapter : " + "FNCNetworkConnect");
            switch (adType) {
                case "143e7311-4538-11e9-9e1d-02c31b446301":
                case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
                case "c7923801-a94e-11ea-8e02-021baddf8c08":
                case "b0745bea-6069-11eb-8e02-021baddf8c08":
                    if (ConsentUtil.checkSupport(context, adType)) {
                        LogUtil.write_Log("", "FncAdapter add List");
                        list.add(entry);
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            e.getMessage();
            LogUtil.write_Log("", "Dettach FncAdapter");
        } catch (NoClassDefFoundError e) {
            e.getMessage();
            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError");
        }
    }

    class BiddingRewardListener implements BridgeRewardListener {

        @Override
        public void loadAd(AdEntry entryId) {
            loadCnt++;
            LogUtil.write_Log("", "Bidding mBidTimeOver = " + mBidTimeOver);
            if (mBidTimeOver == false) {
                String entry_id = getEntryId(entryId);
                LogUtil.write_Log("", "Bidding entryId = " + entry_id);
                BiddingRewardEntry bidNativeEntry = (BiddingRewardEntry) mBiddingMap.get(entry_id);
                // The floor price string from the ad entry is parsed here, so a price that is
                // empty or not an integer counts as no bid. The map lookup returns null when
                // loadFailed already removed this entry id, which also counts as no bid.
                int adPrice = -1;
                if (bidNativeEntry != null) {
                    try {
                        adPrice = Integer.parseInt(bidNativeEntry.getFloorPrice());
                    } catch (NumberFormatException e) {
                        LogUtil.write_Log("", "Bidding adPrice error : " + e.toString());
                    }
                }
                LogUtil.write_Log("", "Bidding adPrice = " + adPrice);
                if (mHighestBidPrice < adPrice) {
                    mHighestBidPrice = adPrice;
                    BiddingAd = bidNativeEntry;
                }
            }
            // When the count reaches the number of requested entries, bidding ends early through
            // stopTimer. Otherwise it waits for the 4000 ms timer.
            if (loadCnt == adList.size()) {
                stopTimer();
            }
        }

        @Override
        public void loadFailed(String failedType, AdEntry entryId) {
            String entry_id = getEntryId(entryId);
            mBiddingMap.remove(entry_id);
        }

        @Override
        public void loadCompleted() {
            if (listener != null) {
                listener.onCompleteAd(rewardAdinfo.getZoneid());
            }
        }

        @Override
        public void loadSkipped() {
            if (listener != null) {
                listener.onSkippedAd(rewardAdinfo.getZoneid());
            }
        }

        @Override
        public void showAd() {
            if (listener != null) {
                listener.onShowAd(rewardAdinfo.getZoneid());
            }
        }

        @Override
        public void loadClosed() {
            if (listener != null) {
                listener.onCloseAd(rewardAdinfo.getZoneid());
            }
        }

        @Override
        public void loadOpened() {
            if (listener != null) {
                listener.onOpenAd(rewardAdinfo.getZoneid());
            }
        }

        @Override
        public void loadClicked() {
            if (listener != null) {
                listener.onClickAd(rewardAdinfo.getZoneid());
            }
        }
    }

    /**
     * Converts the server JSON into the list of ad entries that take part in the auction. The
     * string constants are the JSON keys read from each ad object.
     */
    private class BiddingTask {
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String PUBID = "pubid";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ADUNITID = "ad_unit_id";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";
        static final String REGION = "region";
        static final String ADCODE = "adcode";
        static final String PASSBACK = "passback";

        private JSONObject _jsonObj;
        private boolean isHouseAd = false;
        private boolean isCancelled = false;
        private String _zoneid = "";
        private String _adid = "";
        private String _cuid = "";
        private String _realzoneid = "";
        io.reactivex.disposables.Disposable backgroundTask;

        public BiddingTask(JSONObject jsonObj, AdEntry entry){
            super();
            _jsonObj = jsonObj;
            _zoneid = entry.getZoneid();
            _adid = entry.getAdid();
            _cuid = entry.getCuid();
        }

        /**
         * Reports failure to the base reward only when no usable entry was produced. It passes a
         * null entry because no network was chosen.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("", "Fail Load AD");
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected void execute() {
            // The callable runs on an IO thread and returns the entry list. The subscriber runs on
            // the main thread, so callAdNetwork, the adapters' loads and startTimer all start
            // there.
            backgroundTask = Single.fromCallable(() -> {
                List<AdEntry> tempList = new ArrayList<>();
                boolean priorityJSON = false;

                try {
                    JSONObject resultJSONObj = _jsonObj.getJSONObject("ads");
                    // One UUID is shared by every entry built in this run.
                    String uuid = UUID.randomUUID().toString();

                    // 첫 번째 순위(order == 1) 광고의 areaidx를 실제 zone id로 사용
                    Iterator<String> list = resultJSONObj.keys();
                    // Stops at the first object with order 1 that has an areaidx. That areaidx
                    // becomes the real zone id given to every entry.
                    while (list.hasNext() && !priorityJSON) {
                        JSONObject cJSON = resultJSONObj.getJSONObject(list.next());
                        if (cJSON.has(AREAIDX)) {
                            if (cJSON.has(ORDER)) {
                                int order = cJSON.getInt(ORDER);
                                if (order == 1) {
                                    _realzoneid = cJSON.getString(AREAIDX);
                                    priorityJSON = true;
                                }
                            }
                        }
                    }

                    JSONObject adObj = null;
                    Iterator<String> keys = resultJSONObj.keys();
                    try {
                        while (keys.hasNext()) {
                            // Missing keys default to an empty string, or to 0 for order. A
                            // JSONException from any object lands in the inner catch, which
                            // cancels the whole list rather than skipping that object.
                            adObj = resultJSONObj.getJSONObject(keys.next());
                            String adcode = "";
                            if (adObj.has(ADCODE))
                                adcode = adObj.getString(ADCODE);

                            String pubId = "";
                            if (adObj.has(PUBID))
                                pubId = adObj.getString(PUBID);

                            String passBack = "";
                            if (adObj.has(PASSBACK))
                                passBack = adObj.getString(PASSBACK);

                            String adtype = "";
                            if (adObj.has(ADTYPE))
                                adtype = adObj.getString(ADTYPE);

                            String advidx = "";
                            if (adObj.has(ADVIDX))
                                advidx = adObj.getString(ADVIDX);

                            String areaidx = "";
                            if (adObj.has(AREAIDX))
                                areaidx = adObj.getString(AREAIDX);

                            String adweight = "";
                            if (adObj.has(ADWEIGHT))
                                adweight = adObj.getString(ADWEIGHT);

                            int order = 0;
                            if (adObj.has(ORDER))
                                order = adObj.getInt(ORDER);

                            String width = "";
                            if (adObj.has(WIDTH))
                                width = adObj.getString(WIDTH);

                            String height = "";
                            if (adObj.has(HEIGHT))
                                height = adObj.getString(HEIGHT);

                            String price = "";
                            if (adObj.has(PRICE))
                                price = adObj.getString(PRICE);

                            String region = "";
                            if (adObj.has(REGION))
                                region = adObj.getString(REGION);

                            // Ad id, zone id and cuid come from the base entry, so every network
                            // entry reports the same zone id later in bidComplete.
                            AdEntry entry = new AdEntry("");
                            entry.setAdid(_adid);
                            entry.setUuid(uuid);
                            entry.setZoneid(_zoneid);
                            entry.setCuid(_cuid);

                            entry.setWidth(width);
                            entry.setHeight(height);
                            entry.setAdcode(adcode);
                            entry.setPubid(pubId);
                            entry.setAdtype(adtype);
                            entry.setAdvidx(advidx);
                            entry.setAreaidx(areaidx);
                            entry.setOrder(order);
                            entry.setPrice(price);
                            entry.setRegion(region);
                            entry.setRealzoneid(_realzoneid);
                            entry.setPassback(passBack);

                            // Adapter-library types are added by checkAdapter. The switch below
                            // adds the two in-package types, which also need consent support.
                            checkAdapter(mContext, adtype, entry, tempList);

                            switch (adtype) {
                                case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                                    if (ConsentUtil.checkSupport(mContext, adtype))
                                        tempList.add(entry);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // An empty list is treated as a failure. The exception turns it into the
                        // cancelled path, so the subscriber reports failure through cancel().
                        if (tempList.size() < 1) {
                            LogUtil.write_Log("", "adList null");
                            isHouseAd = true;
                            throw new Exception("BiddingTask size 0");
                        }
                    } catch (Exception e) {
                        isHouseAd = true;
                        isCancelled = true;
                    }

                } catch (Exception e) {
                    isHouseAd = true;
                    isCancelled = true;
                }

                // Clearing on cancel makes the subscriber skip the network calls and the timer.
                if (isCancelled) {
                    tempList.clear();
                }

                if (!tempList.isEmpty()) {
                    // Sorting by ascending order puts the entries in server order.
                    Collections.sort(tempList, new AdEntry.CompareOrderAsc());
                    Iterator<AdEntry> log = tempList.iterator();
                    while (log.hasNext()) {
                        LogUtil.write_Log("", "BaseReward log : " + log.next().toString());
                    }
                }

                return tempList;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adList -> {
                        // A cancelled run ends here with a failure report. The list is empty in
                        // that case, so the block below is skipped.
                        if (isCancelled) {
                            cancel();
                        }

                        if (!adList.isEmpty()) {
                            try {
                                // adList must be set before any adapter reports, because loadAd
                                // compares loadCnt with its size and bidComplete searches it.
                                BiddingReward.this.adList = adList;
                                for (int i = 0; i < adList.size(); i++) {
                                    AdEntry obj_adinfo = adList.get(i);

                                    callAdNetwork(obj_adinfo);
                                }
                                // The timer starts only after every load request has been issued.
                                // It bounds the auction at 4000 ms from that point.
                                startTimer();
                            } catch (Exception e) {
                                LogUtil.write_Log("", "BiddingReward onPostExecute Error");
                                e.printStackTrace();
                            }
                        }

                        // Disposing after delivery releases the subscription, since a Single emits
                        // once.
                        backgroundTask.dispose();
                    }, e -> {
                        LogUtil.write_Log("", "BiddingReward subscribe onError : " + e.toString());
                        isCancelled = true;
                        isHouseAd = true;
                        cancel();
                    });
        }
    }

    /**
     * Logs the request, then registers the bid entry in the map before starting the adapter load.
     * That way loadAd can find the entry's floor price when the adapter reports. The adapter
     * instance is stored both in its field and on the bid entry, and show() uses the one on the
     * entry. An unknown type is reported to the base reward as a failed load.
     */
    private void callAdNetwork(AdEntry adinfo) {

        String adType = adinfo.getAdtype();
        String entryId = getEntryId(adinfo);
        LogUtil.write_Log("", "callAdNetwork");

        ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        BiddingRewardEntry mBidding = new BiddingRewardEntry();
        mBidding.setEntryId(entryId);
        mBidding.setFloorPrice(adinfo.getPrice());
        mBiddingMap.put(entryId, mBidding);
        // 네트워크 id별로 해당 어댑터를 생성해 로드
        switch (adType) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                mBidding.setAdnetworkGoogleAdMob(AdnetworkGoogleAdMob = new RewardGoogleAdMob());
                AdnetworkGoogleAdMob.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                mBidding.setAdNetworkGoogleAdManager(AdNetworkGoogleAdManager = new RewardGoogleAdManager());
                AdNetworkGoogleAdManager.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case "143e7311-4538-11e9-9e1d-02c31b446301":
                mBidding.setAdNetworkAdop(AdNetworkAdop = new AtomRewardAdapter());
                AdNetworkAdop.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
                mBidding.setAdNetworkAdopNew(AdNetworkAdopNew = new AdopRewardAdapter());
                AdNetworkAdopNew.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case "c7923801-a94e-11ea-8e02-021baddf8c08":
                mBidding.setAdNetworkAdpie(AdNetworkAdpie = new GomRewardAdapter());
                AdNetworkAdpie.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case "b0745bea-6069-11eb-8e02-021baddf8c08":
                mBidding.setAdNetworkFyber(AdNetworkFyber = new InneractiveRewardAdapter());
                AdNetworkFyber.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                mBidding.setAdNetworkAdColony(AdNetworkAdColony = new AdColonyReward());
                AdNetworkAdColony.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            default:
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                break;
        }
    }

    private String getEntryId(AdEntry adinfo) {
        StringBuilder bandingType = new StringBuilder();
        // The entry id is network name, price and order joined by "_", for example "name_120_3".
        // bidComplete compares this id with the ids of the adList entries to find the winner.
        bandingType.append(ADS.getNetworkName(adinfo.getAdtype())).append("_").append(adinfo.getPrice()).append("_")
                .append(adinfo.getOrder());
        return bandingType.toString();
    }

    /**
     * The Timer runs on its own thread, so the task posts bidComplete to the main looper. That
     * keeps the auction state on the main thread with the other callbacks.
     */
    private void startTimer() {
        LogUtil.write_Log("", "Bidding AD Load Timer Start");
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                LogUtil.write_Log("", "Bidding AD run Timer action");
                new Handler(Looper.getMainLooper()).post(() -> bidComplete());
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 4000);
    }

    /**
     * Acts only while a timer exists. It cancels the timer and settles the auction immediately,
     * and it is reached when every entry has reported a load.
     */
    private void stopTimer() {
        if (mTimer != null) {
            LogUtil.write_Log("", "Bidding AD Load Timer Stop");
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;

            bidComplete();
        }
    }

    /**
     * Chooses the outcome. With a winner, the matching adList entry is the one reported. With no
     * winner, the last entry in the sorted list, the one with the highest order, is used only to
     * log the no-show and give the zone id. For example, entries at prices 100 and 150 that both
     * load produce two reports, which equals the list size; stopTimer then calls this method and
     * the 150 entry wins.
     */
    private void bidComplete() {
        LogUtil.write_Log("", "Bidding AD Load bidComplete");
        // This guard makes bidComplete act once, because both the timer task and stopTimer can
        // reach it.
        if (mBidTimeOver == false) {
            mBidTimeOver = true;
            LogUtil.write_Log("", "Bidding Timeout mHighestBidPrice = " + mHighestBidPrice);
            AdEntry obj_adfitInfo = null;
            String bandingType = null;
            if (BiddingAd != null) {
                bandingType = BiddingAd.getEntryId();
                LogUtil.write_Log("", "Bidding Timeout BiddingAd = " + BiddingAd.getEntryId());
            }
            if (bandingType != null) {
                // The winning entry is the adList entry whose entry id matches the winner's.
                for (AdEntry entry : adList) {
                    if (getEntryId(entry).equals(bandingType)) {
                        obj_adfitInfo = entry;
                        break;
                    }
                }
            } else {
                obj_adfitInfo = adList.get(adList.size() - 1);
            }

            String networkZoneId = obj_adfitInfo.getZoneid();

            if (bandingType != null) {
                // The loaded status and the load log are set only once, even if the base was
                // already marked loaded. The listener is notified in either case.
                if (!mReward.isLoaded()) {
                    mReward.loadStatus = ADS.LOADSTATUS.LOADED.getName();
                    ConnectionUtil.send_Log(mReward.getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), obj_adfitInfo);
                }
                if (listener != null) {
                    listener.onLoadAd(networkZoneId);
                }
            } else {
                // With no winner, the status returns to IDLE and the listener gets onFailedAd.
                mReward.loadStatus = ADS.LOADSTATUS.IDLE.getName();
                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), obj_adfitInfo);
                if (listener != null) {
                    listener.onFailedAd(networkZoneId);
                }
            }
        }
    }

    /**
     * Pause and resume reach only the two adapters that expose them, and only when an activity was
     * captured at construction.
     */
    public void onPause() {
        if (mActivity != null) {
            if (AdNetworkGoogleAdManager != null) {
                AdNetworkGoogleAdManager.onPause();
            }
            if (AdNetworkAdop != null) {
                AdNetworkAdop.pause();
            }
        }
    }

    public void onResume() {
        if (mActivity != null) {
            if (AdNetworkGoogleAdManager != null) {
                AdNetworkGoogleAdManager.onResume();
            }
            if (AdNetworkAdop != null) {
                AdNetworkAdop.resume();
            }
        }
    }

    /**
     * Clears the bid map, then starts a new BiddingTask. The outcome arrives later through the
     * listener, not through this call.
     */
    public void load() {
        try {
            mBiddingMap.clear();
            BiddingTask task = new BiddingTask(jObj, rewardAdinfo);
            task.execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BiddingReward load error : " + e.toString());
        }
    }

    /**
     * Plays the winning entry's ad. Nothing happens when no network has won.
     */
    public void show() {
        if (BiddingAd != null)
            BiddingAd.show();
    }
}
