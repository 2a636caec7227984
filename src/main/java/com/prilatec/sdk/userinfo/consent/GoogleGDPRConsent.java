/*
 * Wraps an information object obtained from f.a and a form object delivered by f.b, and reports
 * their callback results through one GoogleGDPRListener held in mListener. The usual order is
 * setDebug (optional), then a listener via setListener or setListenerForCpp, then
 * requestConsentInfoUpdate, loadForm, and finally showForm once loading has stored mConsentForm.
 * Callbacks use mListener without null checks and showForm uses mConsentForm directly, so each
 * step needs its predecessor. getConsentStatus and isConsentFormAvailable read the information
 * object directly.
 */
package com.prilatec.sdk.userinfo.consent;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import p.g.a.d.a_2;
import p.g.a.d.b;
import p.g.a.d.c;
import p.g.a.d.d;
import p.g.a.d.e;
import p.g.a.d.f;

public class GoogleGDPRConsent {
    /**
     * Created lazily by getInstance; instances made with the public constructor are separate and
     * share neither its listener nor its loaded form.
     */
    private static GoogleGDPRConsent sharedInstance = null;

    c mConsentInformation;
    b mConsentForm;
    d.a_2 mParams;
    a_2 debugSettings;
    GoogleGDPRListener mListener;

    Context mContext;
    Activity mActivity;

    public interface ConsentStatus{
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    /**
     * Keeps the activity for UI-thread work and form display, and uses the application context for
     * the information lookup.
     */
    public GoogleGDPRConsent (Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();

        mParams = new d.a_2();
        mConsentInformation = f.a(mContext);
    }

    /**
     * The first activity passed is kept for the life of the singleton; activity arguments on later
     * calls are ignored.
     */
    public static GoogleGDPRConsent getInstance (Activity activity) {
        if (null == sharedInstance)
            sharedInstance = new GoogleGDPRConsent(activity);

        return sharedInstance;
    }

    private void setListenerForUnity() {
        mListener = new GoogleGDPRListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentInfoUpdateSuccess", "");
            }

            @Override
            public void onConsentInfoUpdateFailure(e formError) {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentInfoUpdateFailure", "Error [Message : " + formError.b() + "][Code : " + formError.a() + "]");
            }

            @Override
            public void onConsentFormLoadSuccess() {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormLoadSuccess",  "");
            }

            @Override
            public void onConsentFormLoadFailure(e formError) {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormLoadFailure", "Error [Message : " + formError.b() + "][Code : " + formError.a() + "]");
            }

            @Override
            public void onConsentFormDismissed(e formError) {
                if(formError == null) {
                    UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormDismissed",  "FormError Instance is Null");
                }else{
                    UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormDismissed", "Error [Message : " + formError.b() + "][Code : " + formError.a() + "]");
                }

            }
        };
    }

    /**
     * Starts at UNKNOWN (0), which is kept if there is no information object. After the swap, a
     * raw 1 reports as REQUIRED and a raw 2 as NOT_REQUIRED, while 0 and 3 pass through unchanged.
     */
    public int getConsentStatus () {
        int result = ConsentStatus.UNKNOWN;

        if(mConsentInformation != null) {
            result = mConsentInformation.getConsentStatus();
        }

        // swap status codes 1 and 2
        if(result == 1){
            result = 2;
        } else if (result == 2){
            result = 1;
        }


        return result;
    }

    public boolean isConsentFormAvailable () {
        boolean result = false;

        if(mConsentInformation != null) {
            result = mConsentInformation.isConsentFormAvailable();
        }
        return result;
    }

    public void loadForm () {
        // Loading is posted to the activity's UI thread. On success the form is stored in
        // mConsentForm before the listener is told, so showForm can use it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.b(mContext, new f.b() {
                    @Override
                    public void onConsentFormLoadSuccess(b consentForm) {
                        mConsentForm = consentForm;
                        mListener.onConsentFormLoadSuccess();
                    }
                }, new f.a_2() {
                    @Override
                    public void onConsentFormLoadFailure (e formError) {
                        mListener.onConsentFormLoadFailure(formError);
                    }
                });
            }
        });
    }

    public void requestConsentInfoUpdate () {
        // debugSettings from setDebug reaches mParams only here, so setDebug has an effect only if
        // it is called before this request.
        if(debugSettings != null){
            mParams.b(debugSettings);
        }

        mConsentInformation.requestConsentInfoUpdate(mActivity, mParams.a(), new c.b() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                mListener.onConsentInfoUpdateSuccess();
            }
        }, new c.a_2() {
            @Override
            public void onConsentInfoUpdateFailure(e formError) {
                mListener.onConsentInfoUpdateFailure(formError);
            }
        });
    }

    public void reset() {
        if(mConsentInformation != null) {
            mConsentInformation.reset();
        }
    }
    public void setDebug(String testDevice, boolean isTestEurope) {
        // The local name shadows the field until the result of b() is stored into it below.
        a_2.a_3 debugSettings = new a_2.a_3(mContext).a(testDevice);
        // debug geography: 1 = EEA, 2 = outside EEA
        if(isTestEurope){
            debugSettings.c(1);
        } else{
            debugSettings.c(2);
        }
        this.debugSettings = debugSettings.b();
    }

    public void setListener (GoogleGDPRListener listener) {
        // Replaces any earlier listener, including one from setListenerForCpp; only the latest
        // receives events.
        this.mListener = listener;
    }
    public void showForm () {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConsentForm.show(mActivity, new b.a_2() {
                    @Override
                    public void onConsentFormDismissed(@Nullable e formError) {
                        // Both branches forward formError, null included, so listeners must accept
                        // a null argument.
                        if(formError != null) {
                            mListener.onConsentFormDismissed(formError);
                        }else{
                            mListener.onConsentFormDismissed(null);
                        }
                    }
                });
            }
        });
    }

    public void setListenerForCpp() {
        // Turns each callback into a call to the matching native method. Failures pass the "Error
        // [Message : ...][Code : ...]" text, and a dismissal without error sends "Form closed".
        mListener = new GoogleGDPRListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                onConsentInfoUpdateSuccessCb();
            }

            @Override
            public void onConsentInfoUpdateFailure(e formError) {
                onConsentInfoUpdateFailureCb("Error [Message : " + formError.b() + "][Code : " + formError.a() + "]");
            }

            @Override
            public void onConsentFormLoadSuccess() {
                onConsentFormLoadSuccessCb();
            }

            @Override
            public void onConsentFormLoadFailure(e formError) {
                onConsentFormLoadFailureCb("Error [Message : " + formError.b() + "][Code : " + formError.a() + "]");
            }

            @Override
            public void onConsentFormDismissed(e formError) {
                if (formError == null) {
                    onConsentFormDismissedCb("Form closed");
                } else {
                    onConsentFormDismissedCb("Error [Message : " + formError.b() + "][Code : " + formError.a() + "]");
                }
            }
        };
    }

    /**
     * A loaded native library must provide these before the listener from setListenerForCpp fires,
     * or the JVM throws UnsatisfiedLinkError.
     */
    private native void onConsentInfoUpdateSuccessCb();
    private native void onConsentInfoUpdateFailureCb(String errorMsg);
    private native void onConsentFormDismissedCb(String closedMsg);
    private native void onConsentFormLoadFailureCb(String errorMsg);
    private native void onConsentFormLoadSuccessCb();
}
