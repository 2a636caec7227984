// Stand-in for the Singular SDK (served only from Singular's own repository): takes the install referrer from the INSTALL_REFERRER broadcast.
package com.singular.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingularInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) Singular.setInstallReferrer(referrer);
    }
}
