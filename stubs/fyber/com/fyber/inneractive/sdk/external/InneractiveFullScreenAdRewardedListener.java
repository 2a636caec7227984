// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): the reward callback.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
