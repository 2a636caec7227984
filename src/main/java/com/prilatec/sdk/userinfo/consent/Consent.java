/*
 * Keeps a GDPR consent answer and a use-area flag in SPUtil storage and turns them into a four-way
 * status. The two-argument constructor, reached through getInstance, writes the area flag, and
 * setGdprConsent writes the answer. getGdprConsent, getGdprConsentForOtherPlatform and isInfoUse
 * only read both keys, so every Consent object sees the values last written through any other.
 */
package com.prilatec.sdk.userinfo.consent;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.userinfo.SPUtil;

public class Consent {

    Context mContext;

    SPUtil spu;

    /**
     * setGdprConsent only ever writes the YES and NO codes; UNKWON and UNUSE are derived on read
     * from the area flag.
     */
    public enum GDPRConsentStatus {
        YES(1),
        NO(0),
        UNKWON(-1),
        UNUSE(-2);

        private int typeNum;

        GDPRConsentStatus(int typeNum){
            this.typeNum = typeNum;
        }
        public int getTypeNum(){
            return typeNum;
        }
    }

    public String getPRIVACYURL(){
        return "https://adnetwork.example/privacy_policy.html";
    }

    public Consent(Context context){
        this.mContext = context;
        spu = new SPUtil(context);
    }

    /**
     * Overwrites the stored "gdprConsentUseArea" flag on each construction, so the latest caller's
     * isUseArea applies to all later reads.
     */
    public Consent(Context context, boolean isUseArea) {
        this.mContext = context;
        spu = new SPUtil(context);
        spu.setData("gdprConsentUseArea", isUseArea);
    }


    /**
     * Builds a new Consent from the application context on each call, re-recording isUseArea each
     * time.
     */
    public static Consent getInstance(Activity activity, boolean isUseArea) {
        return Consent.unityInstatnce(activity.getApplicationContext(), isUseArea);
    }

    private static Consent unityInstatnce(Context context, boolean isUseArea) {
        return new Consent(context,isUseArea);
    }

    private static Consent unityInstatnce(Context context) {
        return new Consent(context);
    }

    /**
     * Stores 1 for true or 0 for false under "gdprConsent".
     */
    public void setGdprConsent(boolean isConsent){
        int setType = GDPRConsentStatus.UNKWON.getTypeNum();
        if(isConsent){
            setType = GDPRConsentStatus.YES.getTypeNum();
        }else{
            setType = GDPRConsentStatus.NO.getTypeNum();
        }
        spu.setData("gdprConsent", setType);
    }
    public GDPRConsentStatus getGdprConsent(){
        // A never-written key reads as -1, and any code other than 1 or 0 falls through to the
        // area flag. For example, with no answer saved, a false flag gives UNUSE and a true flag
        // gives UNKWON.
        int gdprConsent = spu.getData("gdprConsent", GDPRConsentStatus.UNKWON.getTypeNum());
        boolean isGDPRConsentUseArea = spu.getData("gdprConsentUseArea", false);

        if(gdprConsent == GDPRConsentStatus.YES.getTypeNum()){
            return GDPRConsentStatus.YES;
        }else if(gdprConsent == GDPRConsentStatus.NO.getTypeNum()){
            return GDPRConsentStatus.NO;
        }else{
            if(isGDPRConsentUseArea) {
                return GDPRConsentStatus.UNKWON;
            }else {
                return GDPRConsentStatus.UNUSE;
            }
        }
    }

    /**
     * Applies the same mapping as getGdprConsent but returns the integer codes, e.g. no saved
     * answer with the area flag true yields -1.
     */
    public int getGdprConsentForOtherPlatform(){
        int gdprConsent = spu.getData("gdprConsent", GDPRConsentStatus.UNKWON.getTypeNum());
        boolean isGDPRConsentUseArea = spu.getData("gdprConsentUseArea", false);

        if(gdprConsent == GDPRConsentStatus.YES.getTypeNum()){
            return GDPRConsentStatus.YES.getTypeNum();
        }else if(gdprConsent == GDPRConsentStatus.NO.getTypeNum()){
            return GDPRConsentStatus.NO.getTypeNum();
        }else{
            if(isGDPRConsentUseArea) {
                return GDPRConsentStatus.UNKWON.getTypeNum();
            }else {
                return GDPRConsentStatus.UNUSE.getTypeNum();
            }
        }
    }

    /**
     * True for YES and for UNUSE (no answer while the area flag is off); false for NO and UNKWON.
     */
    public boolean isInfoUse(){
        GDPRConsentStatus consent = getGdprConsent();
        if(consent == GDPRConsentStatus.YES || consent == GDPRConsentStatus.UNUSE){
            return true;
        }else{
            return false;
        }
    }
}
