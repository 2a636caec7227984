// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): the award answer.
package com.tapjoy;

public interface TJAwardCurrencyListener {
    void onAwardCurrencyResponse(String currencyName, int balance);

    void onAwardCurrencyResponseFailure(String error);
}
