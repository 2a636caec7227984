// Stand-in for OPPO Game Center SDK: token lookup and payment. Not part of the real library: setSsoid
// and payNextPurchase let tests sign a player in and say whether the next payment is made; without it
// every payment ends canceled (1004).
package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameCenterSDK {
    private static final GameCenterSDK instance = new GameCenterSDK();
    private static String ssoid;
    private static int paidPurchases = 0;
    private static final List<PayInfo> paid = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GameCenterSDK() {}

    public static GameCenterSDK getInstance() { return instance; }

    public static synchronized void setSsoid(String id) { ssoid = id; }
    public static synchronized void payNextPurchase() { paidPurchases++; }
    public static synchronized List<PayInfo> paidOrders() { return new ArrayList<>(paid); }
    public static synchronized void reset() { ssoid = null; paidPurchases = 0; paid.clear(); }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        handler.post(() -> {
            String id;
            synchronized (GameCenterSDK.class) { id = ssoid; }
            if (id == null) { callback.onFailure("not signed in", 1010); return; }
            try {
                callback.onSuccess(new JSONObject().put("token", "token-" + id).put("ssoid", id).toString());
            } catch (JSONException e) {
                callback.onFailure(e.toString(), -1);
            }
        });
    }

    /**
     * Shows no payment screen, unlike the real SDK; the outcome rests only on the payNextPurchase
     * count, and each paid PayInfo is kept for paidOrders.
     */
    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        handler.post(() -> {
            boolean ok;
            synchronized (GameCenterSDK.class) {
                ok = paidPurchases > 0;
                if (ok) { paidPurchases--; paid.add(payInfo); }
            }
            if (ok) callback.onSuccess("pay success");
            else callback.onFailure("not paid", 1004);
        });
    }
}
