/*
 * Pushes the decision from Consent.isInfoUse into the Tapjoy and Unity Ads privacy settings. Each
 * call builds a fresh Consent from the given context, so it reads whatever values are currently
 * stored.
 */
package com.prilatec.sdk.userinfo.consent;

import android.content.Context;

import com.tapjoy.TJPrivacyPolicy;
import com.unity3d.ads.metadata.MetaData;

public class ConsentUtil {

    /**
     * Maps isInfoUse to Tapjoy: allowed sets subject-to-GDPR true with consent "1", otherwise
     * true with "0".
     */
    public static void setTapjoyGdpr(Context context){
        Consent consent = new Consent(context);
        TJPrivacyPolicy tjPrivacyPolicy = TJPrivacyPolicy.getInstance();
        if(consent.isInfoUse()){
            tjPrivacyPolicy.setSubjectToGDPR(true);
            tjPrivacyPolicy.setUserConsent("1");
        }else{
            tjPrivacyPolicy.setSubjectToGDPR(true);
            tjPrivacyPolicy.setUserConsent("0");
        }
    }

    /**
     * Sets "gdpr.consent" to the isInfoUse result; the value is only applied through commit, which
     * runs after either branch.
     */
    public static void setUnityAdsGdpr(Context context){
        MetaData gdprMetaData = new MetaData(context);
        Consent consent = new Consent(context);

        if(consent.isInfoUse()){
            gdprMetaData.set( "gdpr.consent", true );
        }else{
            gdprMetaData.set( "gdpr.consent", false );
        }
        gdprMetaData.commit();
    }

    public static boolean checkSupport(Context context, String network) {
        new Consent(context);

        return true;
    }
}
