// Stand-in for the Kakao AdFit SDK (com.kakao.adfit:ads-base): the SDK's error reporter; keeps the last reported error.
package com.kakao.adfit.common.matrix;

import android.util.Log;

public final class ErrorReporter {
    private static Throwable last;

    private ErrorReporter() {
    }

    public static void report(Throwable t) {
        last = t;
        Log.w("AdFit", "error reported", t);
    }
}
