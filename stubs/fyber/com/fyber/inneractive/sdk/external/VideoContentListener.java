// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): video progress events.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int totalDuration, int position);

    void onCompleted();

    void onPlayerError();
}
