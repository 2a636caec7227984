/*
 * Holds process-wide SDK settings in static fields and provides device ID lookup, adapter version
 * lookup and Mobile Ads start-up. getADID returns a persistent random UUID unless the advertising
 * ID can be used, and records in the isGetAdid flag whether it was. makeUrl in ConnectionUtil
 * sends that flag, so getADID should run before URLs are built. initializeSdk starts the Google
 * Mobile Ads SDK and then loads one rewarded ad whose outcome is only logged.
 */
package com.prilatec.sdk;

import ad.helper.openbidding.Constant;
import ad.bidmad.adapter.AdapterVersion;
import app.adapter.FcNetworkConnect;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class Common {

    public static final String LOG_NAME = "Bidmad";
    private static final String API_VERSION = "2.5.0.0-androidx";
    private static boolean DEBUG = false;
    /**
     * Y until getADID does not use the advertising ID; this class only ever sets it to N, so it
     * then stays N for the life of the process.
     */
    private static String isGetAdid = "Y";
    private static String APPLOVIN_SDK_KEY = "";
    private static String GG_TEST_DEVICEID = "";

    public static String getSDKVersion(){
        return API_VERSION;
    }

    /**
     * Returns the stored UUID when consent status is NO, when the advertising ID equals the zero
     * ID checked below, or when any exception occurs; otherwise it returns the advertising ID. The
     * advertising ID lookup blocks, and the library rejects calls on the main thread, so call this
     * from a background thread. If reading the stored UUID itself fails, null is returned.
     */
    public static String getADID(Context context) {
        String ADID = null;
        try {
            // The UUID is read first so it is the fallback result for every later failure.
            ADID = getUUID(context);
            String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();

            Consent consent = new Consent(context);
            if (Consent.GDPRConsentStatus.NO == consent.getGdprConsent()){
                isGetAdid = "N";
            }else if (!"00000000-0000-0000-0000-000000000000".equals(adId)){
                ADID = adId;
            }else{
                isGetAdid = "N";
            }
        } catch (IOException e) {
            isGetAdid = "N";
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            isGetAdid = "N";
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            isGetAdid = "N";
            e.printStackTrace();
        }
        catch(Exception e){
            isGetAdid = "N";
            e.printStackTrace();
        }

        return ADID;
    }

    /**
     * Reads the UUID saved through SPUtil and treats the default "None" as absent. On first use it
     * generates and saves a random UUID, so later calls return the same value.
     */
    private static String getUUID(Context context) {
        String androidID = "None";
        SPUtil sp = new SPUtil(context);
        androidID = sp.getData("BidmadUUID", androidID);

        if ("None".equals(androidID)){
            androidID = UUID.randomUUID().toString();
            sp.setData("BidmadUUID", androidID);
        }

        return androidID;
    }

    public static String isGetAdid() {
        return isGetAdid;
    }

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void setDebugging(boolean debug) {
        DEBUG = debug;
    }

    public static String getApplovinSDKKey() {
        return APPLOVIN_SDK_KEY;
    }

    public static void setApplovinSDKKey(String applovinSDKKey) {
        APPLOVIN_SDK_KEY = applovinSDKKey;
    }

    public static String getGgTestDeviceid() {
        return GG_TEST_DEVICEID;
    }

    public static void setGgTestDeviceid(String ggTestDeviceid) {
        GG_TEST_DEVICEID = ggTestDeviceid;
    }

    /**
     * Returns the version of the adapter selected by flag.
     * @param flag : 0 open bidding, 1 and 2 other adapters
     * @return version number, or an empty string if it is unavailable
     */
    public static String getAdapterVersion(int flag) {
        // Stays empty for any flag other than 0, 1 or 2, and when the chosen adapter's class
        // cannot be loaded.
        String version = "";
        switch (flag) {
            case 0:
                try {
                    version = Constant.getSDKVersion();
                } catch (Exception e) {
                    e.getMessage();
                } catch (NoClassDefFoundError ex) {
                    ex.getMessage();
                }
                break;
            case 1:
                try {
                    version = FcNetworkConnect.getVersion();
                } catch (Exception e) {
                    e.getMessage();
                } catch (NoClassDefFoundError ex) {
                    ex.getMessage();
                }
                break;

            case 2:
                try {
                    version = AdapterVersion.getVersion();
                } catch (Exception e) {
                    e.getMessage();
                } catch (NoClassDefFoundError ex) {
                    ex.getMessage();
                }
                break;
        }

        return version;
    }

    /**
     * Initializes the Mobile Ads SDK and loads a test rewarded ad.
     * @param activity An activity context.
     */
    public static void initializeSdk(Activity activity){
        LogUtil.write_Log("","Common initializeSdk");
        // Initialize the Google Mobile Ads SDK
        Context appContext =  activity.getApplicationContext();
        // The listener runs after initialization completes; only then is the request built and the
        // load started.
        MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtil.write_Log("","Common onInitializationComplete");

                AdRequest adRequest = new AdRequest.Builder().build();

                // The load runs on the activity's UI thread, and the callback keeps a reference to
                // the activity until then.
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The loaded ad is only logged, not stored, so this code never
                                // shows it.
                                RewardedAd.load(appContext, "ca-app-pub-3940256099942544/5224354917", adRequest, new RewardedAdLoadCallback(){
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError){
                                        super.onAdFailedToLoad(loadAdError);
                                        LogUtil.write_Log("","Common TEST AD onAdFailedToLoad : "+loadAdError.toString());
                                    }

                                    @Override
                                    public void onAdLoaded(RewardedAd rewardedAd){
                                        super.onAdLoaded(rewardedAd);
                                        LogUtil.write_Log("","Common TEST AD onAdLoaded");
                                    }
                                });
                            }
                        });
            }
        });
    }
}
