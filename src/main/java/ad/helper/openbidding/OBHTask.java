/*
 * Fetches a zone's ad list on an IO thread and sorts it on the main thread. The JSON must carry
 * command "ok" and a non-empty ads object, otherwise the result is onFailed. A list holding one
 * entry whose adtype is one of the two known ids becomes a fresh AdEntry, built from that entry
 * plus the zone's own ids. Anything else, whether a longer list or a single entry of another type,
 * goes to onAdList untouched.
 */
package ad.helper.openbidding;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The open-bidding helper's fetch of a zone's ad list (as in BaseRewardInterstitial's task): a
 * lone AdMob or open-bidding entry is loaded by the helper itself; any other list goes to the
 * SDK's waterfall with the fetched JSON.
 */
public class OBHTask {

    /**
     * Every method is called on the main thread, because results are observed there.
     */
    public interface Callback {
        /** The list holds a single AdMob or open-bidding entry, filled in here. */
        void onSingleEntry(AdEntry entry);

        /** The list is for the SDK's waterfall. */
        void onAdList(JSONObject json);

        /** No list: a server failure, a command other than "ok", or no entries. */
        void onFailed();
    }

    /**
     * Adtype ids compared against each entry's "adtype"; an entry with either one makes a
     * one-entry list a single-entry candidate.
     */
    private static final String ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    private static final String OPEN_BIDDING = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    /**
     * Kept so the success handler can dispose of the subscription once the result is delivered.
     */
    private Disposable backgroundTask;

    public void execute(final AdEntry zone, final String country, final Callback callback) {
        final String url = ConnectionUtil.makeUrl(zone, country);
        // A null fetch becomes an empty object, so a failed download fails the "ok" check below
        // and ends in onFailed rather than in the error handler.
        backgroundTask = Single.fromCallable(() -> {
            JSONObject json = ConnectionUtil.getJSONFromUrl(url);
            OBHLog.write(Constant.LOG_NAME, "AD_URL : " + url);
            return json == null ? new JSONObject() : json;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
            try {
                // Any missing field or failed check throws into the catch, so every malformed
                // reply ends in onFailed.
                if (!"ok".equals(json.optString("command"))) throw new Exception("Not the ok command");
                JSONObject ads = json.getJSONObject("ads");
                int dataSize = 0;
                boolean isIncludedAdmob = false;
                String realZoneId = "";
                JSONObject last = null;
                Iterator<String> keys = ads.keys();
                while (keys.hasNext()) {
                    JSONObject ad = ads.getJSONObject(keys.next());
                    String adtype = ad.optString("adtype");
                    // Any entry of either type sets isIncludedAdmob, but the flag only decides the
                    // outcome when there is exactly one entry.
                    if (ADMOB.equals(adtype) || OPEN_BIDDING.equals(adtype)) isIncludedAdmob = true;
                    // The real zone id comes from the entry with order 1 and stays empty if there
                    // is none. Example: ads {a: order 2, b: order 1 with areaidx "77"} gives "77".
                    if (ad.optInt("order") == 1) realZoneId = ad.optString("areaidx");
                    // With one entry, last is that entry; with more it is whatever the iterator
                    // yields last, and it is only used in the single case.
                    last = ad;
                    dataSize++;
                }
                if (dataSize == 0) throw new Exception("No ads");
                // Example: one entry of another adtype goes to onAdList; two entries including an
                // AdMob one go to onAdList; one AdMob entry goes to onSingleEntry.
                if (dataSize > 1 || !isIncludedAdmob) {
                    callback.onAdList(json);
                } else {
                    // Zone id, ad id and cuid come from the requesting zone, the rest from the
                    // single entry, with a fresh UUID for each fetch.
                    AdEntry ai = new AdEntry(zone.getZoneid());
                    ai.setAdid(zone.getAdid());
                    ai.setCuid(zone.getCuid());
                    ai.setUuid(UUID.randomUUID().toString());
                    ai.setAdtype(last.optString("adtype"));
                    ai.setAdcode(last.optString("adcode"));
                    ai.setPubid(last.optString("pubid"));
                    ai.setAdvidx(last.optString("advidx"));
                    ai.setAreaidx(last.optString("areaidx"));
                    ai.setOrder(last.optInt("order"));
                    ai.setWidth(last.optString("width"));
                    ai.setHeight(last.optString("height"));
                    ai.setPrice(last.optString("adv_price"));
                    ai.setPassback(last.optString("passback"));
                    ai.setRealzoneid(realZoneId);
                    callback.onSingleEntry(ai);
                }
            } catch (Exception e) {
                OBHLog.write(Constant.LOG_NAME, "OBHTask error : " + e.getMessage());
                callback.onFailed();
            }
            // Runs after whichever callback was called, including onFailed.
            backgroundTask.dispose();
        }, e -> {
            OBHLog.write(Constant.LOG_NAME, "OBHTask onError : " + e.toString());
            callback.onFailed();
        });
    }
}
