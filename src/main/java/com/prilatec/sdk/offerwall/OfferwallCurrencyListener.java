/*
 * Callbacks for offerwall currency queries and spends: successes carry the currency name and
 * amount, failures a message.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallCurrencyListener {
    void onGetCurrencyBalanceSuccess(String currencyName, int balance);

    void onGetCurrencyBalanceFail(String msg);

    void onSpendCurrencySuccess(String currencyName, int spentCurrency);

    void onSpendCurrencyFail(String msg);
}
