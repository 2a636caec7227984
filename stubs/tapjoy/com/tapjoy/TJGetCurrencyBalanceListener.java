// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): the balance answer.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
