// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the interstitial listener (a: failed to receive an ad).
package com.fsn.cauly;

public interface p_2 {
    void a(o_2 ad, int errorCode, String errorMsg);
}
