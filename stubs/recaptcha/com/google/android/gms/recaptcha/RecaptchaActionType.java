// Stand-in for Google reCAPTCHA for Android: an action name such as "SIGNIN".
package com.google.android.gms.recaptcha;

public class RecaptchaActionType {
    private final String name;

    public RecaptchaActionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
