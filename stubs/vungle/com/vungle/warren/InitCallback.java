// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): the init callback.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
