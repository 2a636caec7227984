// Stand-in for vivo Union SDK: outcome of a payment (0 paid, -1 canceled, -100 failed).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
