// Stand-in for Samsung In-App Purchase SDK 6.x: the error code and texts of a call (0 is success).
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private int errorCode = 0;
    private String errorString = "";
    private String errorDetailsString = "";

    public ErrorVo() {}

    public void setError(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public void setErrorDetailsString(String details) { this.errorDetailsString = details; }

    public int getErrorCode() { return errorCode; }
    public String getErrorString() { return errorString; }
    public String getErrorDetailsString() { return errorDetailsString; }

    public String dump() { return "ErrorCode: " + errorCode + "\nErrorString: " + errorString + "\nErrorDetailsString: " + errorDetailsString; }
}
