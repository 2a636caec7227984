// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): an interstitial (e sets the info, f the listener, d(activity) requests, g()
// shows the received ad once; it is closed right after).
package com.fsn.cauly;

import android.app.Activity;

public class o_2 {
    private CaulyAdInfo info;
    private p_2 listener;
    private boolean received = false;
    private boolean shown = false;

    public void e(CaulyAdInfo info) {
        this.info = info;
    }

    public void f(p_2 listener) {
        this.listener = listener;
    }

    public void d(Activity activity) {
        CaulyAdInfo requested = info;
        CaulyAdInfo.post(() -> {
            received = activity != null && requested != null && requested.fills();
            if (listener == null) return;
            if (received) listener.b(this);
            else listener.a(this, CaulyAdInfo.ERROR_NO_AD, "No filled AD");
        });
    }

    public void g() {
        if (received) {
            received = false;
            shown = true;
            CaulyAdInfo.post(() -> {
                if (listener != null) listener.c(this);
            });
        }
    }
}
