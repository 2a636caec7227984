// Stand-in for Google reCAPTCHA for Android: a handle made for one site key.
package com.google.android.gms.recaptcha;

public class RecaptchaHandle {
    private final String siteKey;

    RecaptchaHandle(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getSiteKey() {
        return siteKey;
    }
}
