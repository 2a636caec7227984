// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): the privacy settings.
package com.tapjoy;

public class TJPrivacyPolicy {
    private static final TJPrivacyPolicy INSTANCE = new TJPrivacyPolicy();
    private boolean belowConsentAge = false;
    private boolean subjectToGDPR = false;
    private String userConsent = null;

    public static TJPrivacyPolicy getInstance() {
        return INSTANCE;
    }

    public void setBelowConsentAge(boolean value) {
        belowConsentAge = value;
    }

    public void setSubjectToGDPR(boolean value) {
        subjectToGDPR = value;
    }

    public void setUserConsent(String value) {
        userConsent = value;
    }
}
