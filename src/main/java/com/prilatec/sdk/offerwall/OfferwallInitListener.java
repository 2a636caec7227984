/*
 * Reports offerwall setup: success comes without arguments, failure with a message.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallInitListener {
    void onInitSuccess();

    void onInitFail(String msg);
}
