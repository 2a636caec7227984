/*
 * Success listener for a Huawei owned-purchases task: onSuccess passes the stored Function3
 * callback, the HuaweiStoreHelper and the OwnedPurchasesReq, together with the
 * OwnedPurchasesResult, to the helper's internalObtainOwnedPurchasesSuccess.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import kotlin.jvm.functions.Function3;

public final class HuaweiOwnedPurchasesListener implements OnSuccessListener<OwnedPurchasesResult> {
    public final Function3 callback;
    public final HuaweiStoreHelper storeHelper;
    public final OwnedPurchasesReq request;

    /**
     * The request that started the task is kept here, so the handler receives it together with the
     * result the task produced.
     */
    public HuaweiOwnedPurchasesListener(Function3 callback, HuaweiStoreHelper storeHelper, OwnedPurchasesReq request) {
        this.callback = callback;
        this.storeHelper = storeHelper;
        this.request = request;
    }

    @Override
    public void onSuccess(OwnedPurchasesResult result) {
        storeHelper.internalObtainOwnedPurchasesSuccess(callback, storeHelper, request, result);
    }
}
