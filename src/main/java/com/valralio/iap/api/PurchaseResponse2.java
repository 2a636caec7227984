/*
 * Wraps a purchase history bundle. The constructor applies response-code checks and keeps the
 * detail and signature lists. getPurchase checks one entry's signature against the stored public
 * key before parsing its JSON into a Purchase2. getPurchaseCount bounds the index passed to
 * getPurchase, and getContinuationKey reads the paging key from the kept bundle.
 */
package com.valralio.iap.api;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResponse2 {
    private final Bundle bundle;
    private String publicKey;
    private List<String> purchaseDetails;
    private List<String> purchaseSignatures;

    PurchaseResponse2(Bundle bundle, String publicKey)
            throws PurchaseClient.IapException, PurchaseClient.SecurityException,
            PurchaseClient.NeedUpdateException {
        if (bundle == null) {
            throw new PurchaseClient.IapException(IapResult.IAP_ERROR_DATA_PARSING);
        }

        final int responseCode = bundle.getInt("responseCode");
        if (IapResult.RESULT_SECURITY_ERROR.matches(responseCode)) {
            throw new PurchaseClient.SecurityException();
        }
        if (IapResult.RESULT_NEED_UPDATE.matches(responseCode)) {
            throw new PurchaseClient.NeedUpdateException();
        }
        if (!IapResult.RESULT_OK.matches(responseCode)) {
            throw new PurchaseClient.IapException(responseCode);
        }

        // Fields are set only after every check passes, so a constructed instance always came from
        // an OK response code.
        this.bundle = bundle;
        this.publicKey = publicKey;
        // The two lists are matched by position: detail i is checked against signature i. Either
        // list is null when its key is absent from the bundle.
        this.purchaseDetails = bundle.getStringArrayList("purchaseDetailList");
        this.purchaseSignatures = bundle.getStringArrayList("purchaseSignatureList");
    }

    String getContinuationKey() {
        // Returns null when the bundle carries no continuation key.
        return bundle.getString("continuationKey");
    }

    int getPurchaseCount() {
        return purchaseDetails.size();
    }

    /**
     * Each call verifies and parses again, with nothing cached. An index outside either list
     * throws IndexOutOfBoundsException from List.get.
     */
    Purchase2 getPurchase(int index) throws PurchaseClient.IapException {
        String signature = purchaseSignatures.get(index);
        String signedData = purchaseDetails.get(index);

        try {
            // Verification runs on the raw string before any parsing, so an entry whose signature
            // does not match is rejected unparsed. Empty key, data or signature also give false
            // here.
            if (!SignatureVerifier.verify(publicKey, signedData, signature)) {
                throw new PurchaseClient.IapException(IapResult.IAP_ERROR_SIGNATURE_VERIFICATION);
            }

            JSONObject jsonObject = new JSONObject(signedData);

            // The signature and raw JSON are passed through unchanged alongside the parsed fields.
            // Missing numeric keys become 0 and missing string keys become empty.
            return Purchase2.builder()
                    .orderId(jsonObject.optString("orderId"))
                    .packageName(jsonObject.optString("packageName"))
                    .productId(jsonObject.optString("productId"))
                    .purchaseTime(jsonObject.optLong("purchaseTime"))
                    .purchaseState(jsonObject.optInt("purchaseState"))
                    .recurringState(jsonObject.optInt("recurringState"))
                    .purchaseId(jsonObject.optString("purchaseId"))
                    .developerPayload(jsonObject.optString("developerPayload"))
                    .signature(signature)
                    .purchaseData(signedData)
                    .build();
        } catch (JSONException e) {
            throw new PurchaseClient.IapException(IapResult.IAP_ERROR_DATA_PARSING);
        }
    }
}
