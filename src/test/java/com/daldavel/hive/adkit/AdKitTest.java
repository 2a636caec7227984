package com.daldavel.hive.adkit;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdKit's consent and ads start-up, as the host calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdKitTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentFormInTheEeaRecordsConsentThenStartsAds() {
        AdKit.InitializeWithShowGDPRConsent(activity, true, "test-device", true, null);
        for (int i = 0; i < 5; i++) idle();

        assertTrue(AdKit.IsInitialzed());
        assertEquals(1, AdKit.GetConsentState());
    }

    @Test
    public void setConsentStateIsReadBack() {
        AdKit.InitializeWithSetConsentState(activity, false, 1, null);
        assertEquals(1, AdKit.GetConsentState());

        AdKit.SetConsentState(0);
        assertEquals(0, AdKit.GetConsentState());
        assertEquals("https://adnetwork.example/privacy_policy.html", AdKit.GetPrivacyPolicyURL());
    }
}
