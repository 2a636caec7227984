// Stand-in for Google reCAPTCHA for Android (com.google.android.gms:play-services-recaptcha):
// the client entry point.
package com.google.android.gms.recaptcha;

import android.app.Activity;

public final class Recaptcha {
    private static final RecaptchaClient CLIENT = new RecaptchaClient();

    private Recaptcha() {}

    public static RecaptchaClient getClient(Activity activity) {
        return CLIENT;
    }
}
