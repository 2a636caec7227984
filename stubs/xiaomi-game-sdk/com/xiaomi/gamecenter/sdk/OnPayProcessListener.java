// Stand-in for Xiaomi Game Center SDK: outcome of a payment (0 paid, -18004 canceled).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
