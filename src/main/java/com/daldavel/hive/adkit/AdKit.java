/*
 * Static entry point that stores the host activity, settles ad-privacy consent, and then starts
 * the ad SDKs. Consent comes either from a value the caller supplies or from a consent-form flow.
 * Both Initialize methods write the activity, debug flag and test id into shared static fields.
 * AdMobInitialize and the consent helpers read those fields later, so an Initialize call has to
 * come first. In the form flow, control moves through listener callbacks: an info update loads a
 * form or initializes, a loaded form is shown or skipped by status, and a dismissed form
 * initializes once consent is obtained.
 */
package com.daldavel.hive.adkit;

import ad.helper.openbidding.BidmadCommon;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.prilatec.sdk.userinfo.consent.Consent;
import com.prilatec.sdk.userinfo.consent.GoogleGDPRConsent;
import com.prilatec.sdk.userinfo.consent.GoogleGDPRListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.json.JSONObject;

import p.g.a.d.e;

public class AdKit {

	static private Activity activity = null;
	static private GoogleGDPRConsent gdprGoogle = null;
	static private boolean bDebug = false;
	static private Consent consent = null;
	/**
	 * Set only from the MobileAds completion callback, so it stays false while that asynchronous
	 * initialization is still pending.
	 */
	static private boolean bInit = false;
	static private String TAG = "HIVEAdKit";
	/**
	 * When non-null, AdMobInitialize also passes the debug flag and this id to BidmadCommon.
	 */
	static private String admobTestDeviceId = null;

	/**
	 * Called for each consent outcome and needs activity already stored.
	 * BidmadCommon.initializeSdk runs on every call, but MobileAds.initialize is skipped once an
	 * earlier initialization has reported completion.
	 */
	protected static void AdMobInitialize() {

		BidmadCommon.initializeSdk(activity);

		// The debug flag only reaches BidmadCommon when a test id was given, so bDebug alone does
		// not change SDK debugging.
		if (admobTestDeviceId != null) {
			BidmadCommon.setDebugging(bDebug);
			BidmadCommon.setGgTestDeviceid(admobTestDeviceId);
		}

		if (!bInit) {
			MobileAds.initialize(activity, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
					bInit = true;
				}
			});
		}
	}

	/**
	 * Builds a Consent from the stored activity only when none exists yet; a Consent created by
	 * SetConsentState is reused as it is.
	 */
	public static int GetConsentState() {
		if (activity != null && consent == null)
			consent = new Consent(activity);
		return consent.getGdprConsentForOtherPlatform();
	}

	public static String GetPrivacyPolicyURL() {
		if (activity != null && consent == null)
			consent = new Consent(activity);
		
		return consent.getPRIVACYURL();
	}

	/**
	 * Skips the consent form. The caller's int is mapped by SetConsentState(int) before the SDKs
	 * start, and activity must be stored first because SetConsentState does nothing without it.
	 */
	public static void InitializeWithSetConsentState(@NonNull Activity myActivity, boolean bDebug, int myConsentState, String testId) {
		activity = myActivity;
		admobTestDeviceId = testId;
		AdKit.bDebug = bDebug;
		AdKit.SetConsentState(myConsentState);
		AdKit.AdMobInitialize();
	}

	public static void InitializeWithShowGDPRConsent(@NonNull Activity myActivity, boolean bDebug) {
		AdKit.InitializeWithShowGDPRConsent(myActivity, bDebug, null, false, null);
	}

	/**
	 * A non-null testDeviceId resets stored consent and puts the form into debug mode with the
	 * given geography flag. The final requestConsentInfoUpdate call starts the callback chain
	 * below.
	 */
	public static void InitializeWithShowGDPRConsent(@NonNull Activity myActivity, boolean bDebug, String testDeviceId, boolean geography, String testId) {
		activity = myActivity;
		admobTestDeviceId = testId;
		AdKit.bDebug = bDebug;

		gdprGoogle = new GoogleGDPRConsent(myActivity);

		if (testDeviceId != null) {
			gdprGoogle.reset();
			gdprGoogle.setDebug(testDeviceId, geography);
		}

		// Consent status values: 0 not required, 1 unknown, 2 required, 3 obtained
		gdprGoogle.setListener(new GoogleGDPRListener(){
			@Override
			public void onConsentFormDismissed(e error) {
				if (AdKit.bDebug && error != null) {
					Log.d(TAG, "onConsentFormDismissed : " + error.b());
				}

				// A dismissed form starts the SDKs only if consent ended as obtained (3); any
				// other status initializes nothing here.
				if(gdprGoogle.getConsentStatus() == 3) {
					SetConsentState(true, true);
					AdMobInitialize();
				}
			}

			// Neither load-failure nor info-update-failure callbacks call AdMobInitialize, so this
			// flow starts no ads after such a failure.
			@Override
			public void onConsentFormLoadFailure(e error) {
				if (AdKit.bDebug && error != null) Log.d(TAG, "onConsentFormLoadFailure : " + error.b());
			}

			@Override
			public void onConsentFormLoadSuccess() {
				if (AdKit.bDebug) Log.d(TAG, "onConsentFormLoadSuccess");

				// Status 2 shows the form and leaves initialization to onConsentFormDismissed.
				// Status 0 initializes without recording consent, 3 records personal consent, and
				// 1 records consent as not set before initializing.
				if(gdprGoogle.getConsentStatus() == 2) {
					if (AdKit.bDebug) Log.d(TAG, "ConsentStatus.REQUIRED");
					gdprGoogle.showForm();
				}else if(gdprGoogle.getConsentStatus() == 0) {
					if (AdKit.bDebug) Log.d(TAG, "ConsentStatus.NOT_REQUIRED");
					AdMobInitialize();
				}else if(gdprGoogle.getConsentStatus() == 3) {
					if (AdKit.bDebug) Log.d(TAG, "ConsentStatus.OBTAINED");
					SetConsentState(true, true);
					AdMobInitialize();
				}else if (gdprGoogle.getConsentStatus() == 1) {
					if (AdKit.bDebug) Log.d(TAG, "ConsentStatus.UNKNOWN");
					SetConsentState(false, false);
					AdMobInitialize();
				}
			}

			@Override
			public void onConsentInfoUpdateFailure(e error) {
				if (AdKit.bDebug) Log.d(TAG, "onConsentInfoUpdateFailure : " + error.b());
			}

			@Override
			public void onConsentInfoUpdateSuccess() {
				if (AdKit.bDebug) Log.d(TAG, "onConsentInfoUpdateSuccess");

				// When no form is available, ads start at once and no consent state is recorded.
				if(gdprGoogle.isConsentFormAvailable()) {
					if (AdKit.bDebug) Log.d(TAG, "loadForm");
					gdprGoogle.loadForm();
				} else {
					AdMobInitialize();
				}
			}
		});

		gdprGoogle.requestConsentInfoUpdate();
	}

	/**
	 * True only after MobileAds reports completion, not when initialization was merely requested.
	 */
	public static boolean IsInitialzed() {
		return bInit;
	}

	/**
	 * @param myConsentState An int to set the ConsentState
	 * 	1 sets the consent state with the user's personal consent
	 * 	0 sets the consent state without personal consent
	 * -1, -2 mark the consent state as not set
	 */
	public static void  SetConsentState(int myConsentState)
	{
		// Example: 1 records consent as set with personal consent, 0 as set without it, and -1 or
		// -2 as not set; any other value changes nothing.
		switch (myConsentState) {
			case 1:
				SetConsentState(true, true);
				break;
			case 0:
				SetConsentState(true, false);
				break;
			case -1:
			case -2:
				SetConsentState(false, false);
			default:
				break;
		}
	}

	/**
	 * Each call replaces the shared Consent with a new one built from the application context.
	 * With no stored activity the call does nothing, so the value is dropped rather than kept for
	 * later.
	 */
	public static void SetConsentState(boolean bSetConsentState, boolean bPersonalState)
	{
		if (activity != null) {
			consent = new Consent(activity.getApplicationContext(), bSetConsentState);
			consent.setGdprConsent(bPersonalState);
		}		
	}

	/**
	 * Analytics Log Only
	 * @param additionalInfo extra body attached to each ad log
	 */
	public static void SetAdditionalInfo(JSONObject additionalInfo)
	{
		// The object is kept and attached as extraLogBody to every later ad log until it is
		// replaced.
		HIVEAnalyticsLogPlugin.SetAdditionalInfo(additionalInfo);
	}
}
