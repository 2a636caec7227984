// Stand-in for Amazon Appstore SDK 3.x: builds UserData.
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.UserData;

public final class UserDataBuilder {
    private String userId, marketplace;
    public UserDataBuilder setUserId(String v) { userId = v; return this; }
    public UserDataBuilder setMarketplace(String v) { marketplace = v; return this; }
    public UserData build() { return new UserData(userId, marketplace); }
}
