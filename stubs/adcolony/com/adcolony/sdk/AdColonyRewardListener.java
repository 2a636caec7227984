// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): the reward callback.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
