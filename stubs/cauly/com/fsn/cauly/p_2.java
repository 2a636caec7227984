// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the interstitial listener (a: failed to receive an ad, b: received one, c: closed).
package com.fsn.cauly;

public interface p_2 {
    void a(o_2 ad, int errorCode, String errorMsg);

    void b(o_2 ad);

    void c(o_2 ad);
}
