// Stand-in for Xiaomi Game Center SDK: sign-in state and payment. Not part of the real library:
// signIn and payNextPurchase let tests sign a player in and say whether the next payment is made;
// without it every payment ends canceled (-18004).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public final class MiCommplatform {
    private static final MiCommplatform instance = new MiCommplatform();
    private static MiAccountInfo account;
    private static int paidPurchases = 0;

    private MiCommplatform() {}

    public static MiCommplatform getInstance() { return instance; }

    public static synchronized void signIn(String uid) { account = uid == null ? null : new MiAccountInfo(uid); }
    public static synchronized void payNextPurchase() { paidPurchases++; }
    public static synchronized void reset() { account = null; paidPurchases = 0; }

    public static synchronized boolean isIsLoggedIn() { return account != null; }

    public synchronized MiAccountInfo getMiAccountInfo() { return account; }

    /**
     * The activity and buyInfo are ignored here: no payment screen is shown, and the result comes
     * only from the sign-in state and payNextPurchase credits, while the Xiaomi SDK runs its own
     * payment flow.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code;
            synchronized (MiCommplatform.class) {
                if (account == null) code = -102;
                else if (paidPurchases > 0) { paidPurchases--; code = 0; }
                else code = -18004;
            }
            listener.finishPayProcess(code);
        });
    }
}
