// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): the spend answer.
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String error);
}
