// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the banner listener (a: the banner failed to receive an ad, b: it received one).
package com.fsn.cauly;

public interface m {
    void a(CaulyAdView view, int errorCode, String errorMsg);

    void b(CaulyAdView view);
}
