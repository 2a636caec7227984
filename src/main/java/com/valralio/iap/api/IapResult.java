/*
 * Ties each named result to its numeric response code. The codes are sparse (0, 11, 12, 1001,
 * 1002, 1005), so callers compare a raw code with matches or getCode rather than with an ordinal.
 */
package com.valralio.iap.api;

/**
 * Result codes of the store's purchase service; {@link #matches} compares one with a raw code from a
 * response bundle.
 */
public enum IapResult {
    RESULT_OK(0),
    RESULT_NEED_UPDATE(11),
    RESULT_SECURITY_ERROR(12),
    IAP_ERROR_DATA_PARSING(1001),
    IAP_ERROR_SIGNATURE_VERIFICATION(1002),
    IAP_ERROR_SIGNATURE_NOT_VALIDATION(1005);

    private final int code;

    IapResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean matches(int code) {
        return this.code == code;
    }
}
