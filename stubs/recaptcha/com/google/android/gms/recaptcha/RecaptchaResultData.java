// Stand-in for Google reCAPTCHA for Android: the token an execute call returns.
package com.google.android.gms.recaptcha;

public class RecaptchaResultData {
    private final String tokenResult;

    RecaptchaResultData(String tokenResult) {
        this.tokenResult = tokenResult;
    }

    public String getTokenResult() {
        return tokenResult;
    }
}
