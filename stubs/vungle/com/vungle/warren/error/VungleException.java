// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): an error with its code (1 = no ad served, 6 = bad app id, 9 = not initialised).
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int INVALID_APP_ID = 6;
    public static final int VUNGLE_NOT_INTIALIZED = 9;

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
