/*
 * Callbacks a banner view uses to report fill, failure and click.
 */
package com.prilatec.sdk.adview;

public interface AdViewListener {
    /** @param network the name of the network that filled, or "HouseAd" */
    void onLoadAd(String network);

    void onFailedAd();

    void onClickAd();
}
