// Stand-in for Amazon Appstore SDK 3.x: the Amazon Coins a product rewards.
package com.amazon.device.iap.model;

public final class CoinsReward {
    private final int amount;
    public CoinsReward(int amount) { this.amount = amount; }
    public int getAmount() { return amount; }
}
