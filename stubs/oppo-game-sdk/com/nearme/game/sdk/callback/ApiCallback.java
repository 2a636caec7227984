// Stand-in for OPPO Game Center SDK: callback of a call.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);
    void onFailure(String resultMsg, int resultCode);
}
