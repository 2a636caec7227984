/*
 * Groups three checked exceptions for failed responses. IapException carries any numeric code
 * through getCode. SecurityException and NeedUpdateException each stand for one fixed IapResult
 * and hold its code only in their message.
 */
package com.valralio.iap.api;

/**
 * Purchase client of the store's purchase service; holds the exceptions its responses raise.
 */
public class PurchaseClient {

    /** A response that failed with a result code. */
    public static class IapException extends Exception {
        private final int code;

        public IapException(int code) {
            // The message embeds the code, e.g. code 1002 gives "IapException: 1002".
            super("IapException: " + code);
            this.code = code;
        }

        public IapException(IapResult result) {
            this(result.getCode());
        }

        public int getCode() {
            return code;
        }
    }

    /** The store reported a security error. */
    public static class SecurityException extends Exception {
        public SecurityException() {
            super("SecurityException: " + IapResult.RESULT_SECURITY_ERROR.getCode());
        }
    }

    /** The store's purchase service must be updated first. */
    public static class NeedUpdateException extends Exception {
        public NeedUpdateException() {
            super("NeedUpdateException: " + IapResult.RESULT_NEED_UPDATE.getCode());
        }
    }
}
