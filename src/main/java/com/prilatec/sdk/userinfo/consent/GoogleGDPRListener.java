/*
 * Declares five callbacks reporting consent-info update and form-load outcomes, and form dismissal
 * with an optional error.
 */
package com.prilatec.sdk.userinfo.consent;

import p.g.a.d.e;

public interface GoogleGDPRListener {
    void onConsentInfoUpdateSuccess ();
    void onConsentInfoUpdateFailure (e formError);

    void onConsentFormLoadSuccess ();
    void onConsentFormLoadFailure (e formError);

    void onConsentFormDismissed (e formError);
}
