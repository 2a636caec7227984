// Stand-in for Google Play Billing 5.x: the account id given to the billing flow.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    AccountIdentifiers(String obfuscatedAccountId) { this.obfuscatedAccountId = obfuscatedAccountId; }
    public String getObfuscatedAccountId() { return obfuscatedAccountId; }
}
