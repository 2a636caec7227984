// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the native ads in use (b() gets the registry, a() destroys them all).
package com.fsn.cauly;

import java.util.ArrayList;
import java.util.List;

public class q_2 {
    private static final q_2 INSTANCE = new q_2();
    private final List<CaulyCustomAd> ads = new ArrayList<>();

    public static q_2 b() {
        return INSTANCE;
    }

    void add(CaulyCustomAd ad) {
        ads.add(ad);
    }

    public void a() {
        for (CaulyCustomAd ad : ads) ad.removeAllViews();
        ads.clear();
    }
}
