// Stand-in for ONE store IAP SDK v21: a response code and message.
package com.gaa.sdk.iap;

public final class IapResult {
    private int responseCode;
    private String message = "";

    public int getResponseCode() { return responseCode; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return responseCode == PurchaseClient.ResponseCode.RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final IapResult r = new IapResult();
        public Builder setResponseCode(int code) { r.responseCode = code; return this; }
        public Builder setMessage(String message) { r.message = message; return this; }
        public IapResult build() { return r; }
    }

    static IapResult of(int code, String message) { return newBuilder().setResponseCode(code).setMessage(message).build(); }

    @Override public String toString() { return "IapResult(" + responseCode + ", " + message + ")"; }
}
