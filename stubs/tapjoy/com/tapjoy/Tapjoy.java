// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): connect with an SDK key (an empty key fails), placements, and the virtual
// currency balance kept here (starts at 0; spending more than the balance fails; calls need a connection). Answers come
// on the main thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    public static final String CURRENCY_NAME = "Coins";
    private static boolean connected = false;
    private static Activity activity;
    private static int balance = 0;

    private Tapjoy() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        final boolean ok = context != null && sdkKey != null && !sdkKey.isEmpty();
        connected = ok;
        post(() -> {
            if (listener == null) return;
            if (ok) listener.onConnectSuccess();
            else listener.onConnectFailure();
        });
        return ok;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void onActivityStart(Activity a) {
        activity = a;
    }

    public static void onActivityStop(Activity a) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        post(() -> {
            if (!connected) listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
            else listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance);
        });
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        post(() -> {
            if (!connected) {
                listener.onSpendCurrencyResponseFailure("Tapjoy is not connected");
            } else if (amount <= 0 || amount > balance) {
                listener.onSpendCurrencyResponseFailure("Balance too low: " + balance);
            } else {
                balance -= amount;
                listener.onSpendCurrencyResponse(CURRENCY_NAME, balance);
            }
        });
    }

    public static void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        post(() -> {
            if (!connected) {
                listener.onAwardCurrencyResponseFailure("Tapjoy is not connected");
            } else if (amount <= 0) {
                listener.onAwardCurrencyResponseFailure("Invalid amount: " + amount);
            } else {
                balance += amount;
                listener.onAwardCurrencyResponse(CURRENCY_NAME, balance);
            }
        });
    }
}
