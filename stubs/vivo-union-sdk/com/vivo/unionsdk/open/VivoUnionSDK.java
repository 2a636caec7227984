// Stand-in for vivo Union SDK: payment and missed-order bookkeeping in memory. Not part of the real
// library: payNextPurchase lets a test say whether the next payment is made; without it every payment
// ends canceled (-1). Paid orders stay "missed" until reportOrderComplete.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VivoUnionSDK {
    private static MissOrderEventHandler missOrderHandler;
    private static final Map<String, OrderResultInfo> unreported = new LinkedHashMap<>();
    private static int paidPurchases = 0;
    private static int orderCount = 0;

    private VivoUnionSDK() {}

    public static synchronized void payNextPurchase() { paidPurchases++; }
    public static synchronized void reset() { unreported.clear(); paidPurchases = 0; missOrderHandler = null; }

    public static synchronized void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) { missOrderHandler = handler; }

    public static void queryMissOrderResult(String openId) {
        MissOrderEventHandler handler;
        List<OrderResultInfo> list;
        synchronized (VivoUnionSDK.class) {
            handler = missOrderHandler;
            // The openId is never read, so every paid order that is not yet reported comes back,
            // whoever paid it. The real SDK looks up that account's orders.
            list = new ArrayList<>(unreported.values());
        }
        if (handler != null) new Handler(Looper.getMainLooper()).post(() -> handler.process(list));
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OrderResultInfo info;
            synchronized (VivoUnionSDK.class) {
                if (paidPurchases <= 0) {
                    info = null;
                } else {
                    paidPurchases--;
                    orderCount++;
                    info = new OrderResultInfo(payInfo.cpOrderNo, "TRANS" + orderCount, payInfo.orderAmount);
                    unreported.put(info.getTransNo(), info);
                }
            }
            if (info == null) callback.onVivoPayResult(-1, new OrderResultInfo(payInfo.cpOrderNo, "", payInfo.orderAmount));
            else callback.onVivoPayResult(0, info);
        });
    }

    public static synchronized void reportOrderComplete(List<String> transNoList, boolean isSuccess) {
        for (String transNo : transNoList) unreported.remove(transNo);
    }
}
