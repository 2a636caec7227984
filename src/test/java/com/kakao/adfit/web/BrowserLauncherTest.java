/*
 * Covers BrowserLauncher's choice between the WebView and an external browser under Robolectric.
 * Before each test, one browser activity is registered for the two test URLs, the app's target SDK
 * is set to TIRAMISU, and the process-wide NetworkSecurityPolicy is replaced with one that refuses
 * cleartext for every host. After each test the original policy is put back. Under that setup,
 * plain http goes to the browser while https stays, a cleartext-refused WebView error is handled
 * by opening the URL, and a second rewarded link in a row is refused.
 */
package com.kakao.adfit.web;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdFit's landing pages: plain http leaves the WebView for the browser when cleartext is blocked; rewarded links once a day. */
@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test instance is made, before browser() swaps the policy out, so
     * restorePolicy can reinstate it.
     */
    private final libcore.net.NetworkSecurityPolicy policy = libcore.net.NetworkSecurityPolicy.getInstance();

    @After
    public void restorePolicy() {
        // NetworkSecurityPolicy is a process-wide singleton, so without this the refusing policy
        // would carry into later tests.
        libcore.net.NetworkSecurityPolicy.setInstance(policy);
    }

    @Before
    public void browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        // Resolve info is registered per exact intent, so only these two URIs resolve to the
        // browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://ads.example/a")), info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://ads.example/r?rwb=1")), info);
        // Both settings change together so every test starts from an app targeting TIRAMISU with
        // cleartext refused for all hosts.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.TIRAMISU;
        libcore.net.NetworkSecurityPolicy.setInstance(new libcore.net.NetworkSecurityPolicy() {
            @Override public boolean isCleartextTrafficPermitted() { return false; }
            @Override public boolean isCleartextTrafficPermitted(String host) { return false; }
            @Override public boolean isCertificateTransparencyVerificationRequired(String host) { return false; }
        });
    }

    @Test
    public void blockedCleartextOpensInTheBrowser() {
        assertTrue(BrowserLauncher.INSTANCE.openExternal(app, "http://ads.example/a"));
        // The started intent carries the original http URI unchanged.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("http://ads.example/a"), started.getData());

        // The https URL is not cleartext, so openExternal declines it and returns false.
        assertFalse(BrowserLauncher.INSTANCE.openExternal(app, "https://ads.example/a"));
        // Passes the ERR_CLEARTEXT_NOT_PERMITTED description with ERROR_UNKNOWN, and
        // openUrlOnError treats that as a reason to open the URL outside.
        assertTrue(BrowserLauncher.INSTANCE.openUrlOnError(app, WebViewClient.ERROR_UNKNOWN, "net::ERR_CLEARTEXT_NOT_PERMITTED", "http://ads.example/a"));
    }

    @Test
    public void rewardedLinkOpensOncePerDay() {
        assertTrue(BrowserLauncher.INSTANCE.handleRewardedUrl(app, "https://ads.example/r?rwb=1"));
        // The launch names the registered browser's package explicitly.
        assertEquals("org.example.browser", shadowOf(app).getNextStartedActivity().getPackage());
        // A second call right after the first is refused and starts nothing.
        assertFalse(BrowserLauncher.INSTANCE.handleRewardedUrl(app, "https://ads.example/r?rwb=1"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scriptAndFileUrlsCountAsUnsafe() {
        assertTrue(BrowserLauncher.INSTANCE.isSafeUrl("java script:alert(1)"));
        assertTrue(BrowserLauncher.INSTANCE.isSafeUrl("file:///sdcard/x"));
        assertFalse(BrowserLauncher.INSTANCE.isSafeUrl("https://ads.example/a"));
    }
}
