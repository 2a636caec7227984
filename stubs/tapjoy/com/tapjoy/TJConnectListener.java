// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): the connect callback.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
