/*
 * Bridges a Flutter MethodChannel to a GoogleGDPRConsent that this class builds from the activity,
 * separate from the shared getInstance singleton. Dart calls arrive in initChannel's handler,
 * which runs the matching wrapper and answers on the Result. setListener installs callbacks that
 * push consent events back to Dart over the same channel with invokeMethod. initChannel must
 * therefore run before any listener event fires, since those callbacks use mChannel.
 */
package com.prilatec.sdk.userinfo.consent;

import android.app.Activity;

import com.prilatec.sdk.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import p.g.a.d.e;

public class FlutterGoogleGDPRConsent {

    /**
     * The Dart side must open a channel with exactly this name for its calls to reach the handler.
     */
    public final String channelNm = "com.bidmad.sdk.GoogleGDPR/Flutter";
    private MethodChannel mChannel;

    private Activity activity;

    private GoogleGDPRConsent googleGDPRConsent;

    public FlutterGoogleGDPRConsent(Activity activity){
        this.activity = activity;
        googleGDPRConsent = new GoogleGDPRConsent(activity);
    }

    /**
     * GoogleGDPRConsent.getConsentStatus already swaps 1 and 2, so this second swap hands Dart the
     * code as mConsentInformation reported it. For example, a source value of 2 becomes 1 there
     * and 2 again here.
     */
    public int getConsentStatus(){
        int result = 0;
        if(googleGDPRConsent != null){
            result = googleGDPRConsent.getConsentStatus();
            // swap status codes 1 and 2
            if(result == 1){
                result = 2;
            } else if (result == 2){
                result = 1;
            }
        }
        return result;
    }

    public void initChannel(BinaryMessenger binaryMessenger){
        // Only the first call creates and registers the channel; later calls, even with a
        // different messenger, are ignored.
        if(mChannel == null){
            mChannel = new MethodChannel(binaryMessenger,channelNm);

            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    LogUtil.write_Log("FlutterReward", "call.method = " + call.method);
                    // isConsentFormAvailable and getConsentStatus reply with a value; the other
                    // known methods reply with success(null).
                    switch (call.method) {
                        case "requestConsentInfoUpdate":
                            requestConsentInfoUpdate();
                            result.success(null);
                            break;

                        case "loadForm":
                            loadForm();
                            result.success(null);
                            break;

                        case "isConsentFormAvailable":
                            result.success(isConsentFormAvailable());
                            break;

                        case "showForm":
                            showForm();
                            result.success(null);
                            break;

                        case "reset":
                            reset();
                            result.success(null);
                            break;
                        case "setDebug":
                            // isTestEurope is unboxed from Boolean to boolean, so a call without
                            // that argument throws NullPointerException before setDebug runs.
                            setDebug((String) call.argument("testDeviceId"), (Boolean) call.argument("isTestEurope"));
                            result.success(null);
                            break;

                        case "getConsentStatus":
                            result.success(getConsentStatus());
                            break;

                        case "setListener":
                            setListener();
                            result.success(null);
                            break;
                        // Any unrecognised method name is reported to Dart as notImplemented.
                        default:
                            result.notImplemented();
                            break;
                    }
                }
            });
        }
    }

    public boolean isConsentFormAvailable(){
        boolean result = false;
        if(googleGDPRConsent != null){
            result = googleGDPRConsent.isConsentFormAvailable();
        }
        return result;
    }

    public void loadForm(){
        if(googleGDPRConsent != null){
            googleGDPRConsent.loadForm();
        }
    }

    public void requestConsentInfoUpdate(){
        if(googleGDPRConsent != null){
            googleGDPRConsent.requestConsentInfoUpdate();
        }
    }

    public void reset(){
        if(googleGDPRConsent != null){
            googleGDPRConsent.reset();
        }
    }

    public void setDebug(String testDeviceId, boolean isTestEurope){
        if(googleGDPRConsent != null){
            googleGDPRConsent.setDebug(testDeviceId, isTestEurope);
        }
    }

    /**
     * Replaces any listener the wrapped object had. It must run before requestConsentInfoUpdate,
     * loadForm or showForm, because GoogleGDPRConsent calls its listener without a null check.
     */
    public void setListener(){
        if(googleGDPRConsent != null){
            googleGDPRConsent.setListener(new GoogleGDPRListener() {
                @Override
                public void onConsentFormDismissed(e formError) {
                    // A dismissal without an error still sends a string, so Dart receives a
                    // non-null argument in both cases.
                    if(formError == null){
                        mChannel.invokeMethod("onConsentFormDismissed","FormError Instance is Null");

                    }else {
                        mChannel.invokeMethod("onConsentFormDismissed","Error [Message : "+ formError.b() + "][Code : " + formError.a() + "]");
                    }

                }

                @Override
                public void onConsentFormLoadFailure(e formError) {
                    // Error payloads use the text "Error [Message : ...][Code : ...]" built from
                    // formError.b() and formError.a(); the load and update success events send
                    // null.
                    mChannel.invokeMethod("onConsentFormLoadFailure","Error [Message : "+ formError.b() + "][Code : " + formError.a() + "]");
                }

                @Override
                public void onConsentFormLoadSuccess() {
                    mChannel.invokeMethod("onConsentFormLoadSuccess",null);
                }

                @Override
                public void onConsentInfoUpdateFailure(e formError) {
                    mChannel.invokeMethod("onConsentInfoUpdateFailure","Error [Message : "+ formError.b() + "][Code : " + formError.a() + "]");
                }

                @Override
                public void onConsentInfoUpdateSuccess() {
                    mChannel.invokeMethod("onConsentInfoUpdateSuccess",null);
                }
            });
        }
    }

    public void showForm(){
        if(googleGDPRConsent != null){
            googleGDPRConsent.showForm();
        }
    }
}
