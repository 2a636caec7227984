// Stand-in for Amazon Appstore SDK 3.x: builds a PurchaseResponse.
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

public final class PurchaseResponseBuilder {
    private RequestId requestId;
    private PurchaseResponse.RequestStatus requestStatus;
    private UserData userData;
    private Receipt receipt;
    public PurchaseResponseBuilder setRequestId(RequestId v) { requestId = v; return this; }
    public PurchaseResponseBuilder setRequestStatus(PurchaseResponse.RequestStatus v) { requestStatus = v; return this; }
    public PurchaseResponseBuilder setUserData(UserData v) { userData = v; return this; }
    public PurchaseResponseBuilder setReceipt(Receipt v) { receipt = v; return this; }
    public PurchaseResponse build() { return new PurchaseResponse(requestId, requestStatus, userData, receipt); }
}
