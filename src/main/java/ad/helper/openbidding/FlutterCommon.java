/*
 * Connects a Flutter method channel to the native ad SDK, consent storage and per-ad channels. The
 * plugin binding is given at construction, and setActivity supplies the activity that consent
 * calls and new ad objects use. initChannel must run before Dart can call anything. Calls on the
 * common channel either change SDK settings and consent, or create a banner, interstitial, reward
 * or consent object that opens its own channel and whose name is sent back to Dart. The banner
 * view factory is registered on the binding at most once per instance.
 */
package ad.helper.openbidding;

import ad.helper.openbidding.adview.FlutterAdView;
import ad.helper.openbidding.adview.flutterwidget.FlutterBannerWidgetFactory;
import ad.helper.openbidding.interstitial.FlutterInterstitial;
import ad.helper.openbidding.reward.FlutterReward;

import android.app.Activity;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.prilatec.sdk.userinfo.consent.FlutterGoogleGDPRConsent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.UUID;

public class FlutterCommon {
    private String chanNmPrefix = "com.bidmad.sdk/"; //채널명 prefix
    private String defualtChannelNm = "com.bidmad.sdk.common/Flutter"; //채널명 기본값(공통)
    /**
     * Per instance, so the banner view factory is registered at most once per engine binding,
     * and a later engine gets its own registration.
     */
    private boolean initBannerWidgetFactory = false;

    /**
     * Set only through setActivity and null until then; consent methods check it and log instead
     * of acting, while ad objects receive it as it is.
     */
    private Activity mActivity = null;
    private MethodChannel mChannel;
    /**
     * Supplies the messenger for every channel and the platform view registry for the banner
     * widget.
     */
    private FlutterPlugin.FlutterPluginBinding mFlutterBinding = null;

    /**
     * Only stores the binding; no channel exists until initChannel is called.
     */
    public FlutterCommon(FlutterPlugin.FlutterPluginBinding mFlutterBinding) {
        this.mFlutterBinding = mFlutterBinding;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public int getGDPRSetting() {
        // Stays -2 when no activity is set, so Dart receives -2 instead of a stored consent value.
        int result = -2;
        if (mActivity != null) {
            result = new Consent(mActivity.getApplicationContext()).getGdprConsentForOtherPlatform();
        } else {
            LogUtil.write_Log("FlutterCommon", "Activity is Null");
        }
        return result;
    }

    public void initChannel() {
        // Guards against a second registration: later calls leave the existing channel and handler
        // in place.
        if (mChannel == null) {
            // Captured by the handler and handed to each per-ad channel, so all channels share the
            // common channel's messenger.
            final BinaryMessenger binaryMessenger = mFlutterBinding.getBinaryMessenger();
            mChannel = new MethodChannel(binaryMessenger, defualtChannelNm);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                    LogUtil.write_Log("FlutterCommon", "FlutterCommon - OBH ");
                    // Note: this method is invoked on the main thread.
                    switch (call.method) {
                        case "getActivity": {
                            Activity activity =getActivity();
                            // Without an activity the call ends with an error reply and no success
                            // is sent.
                            if (activity == null) {
                                result.error("s1", "s2", "");
                                return;
                            }
                            result.success(activity);
                            break;
                        }
                        // This call and the setters below reply with an empty success.
                        case "initializeSdk": {
                            initializeSdk();
                            result.success(null);
                            break;
                        }
                        case "setDebugging": {
                            // Reads a map argument keyed isDebug, unlike the two consent setters
                            // below, which take a bare boolean as the whole argument.
                            boolean isDebug = call.argument("isDebug");
                            setDebugging(isDebug);
                            result.success(null);
                            break;
                        }
                        case "setUseArea": {
                            boolean isEU = call.arguments();
                            setUseArea(isEU);
                            result.success(null);
                            break;
                        }
                        case "setGDPRSetting": {
                            boolean isEU = call.arguments();
                            setGDPRSetting(isEU);
                            result.success(null);
                            break;
                        }
                        case "getGDPRSetting": {
                            result.success(getGDPRSetting());
                            break;
                        }
                        case "initBannerWidget":
                            // This branch replies with an empty success once the factory is registered.
                            initChannel("BannerWidget", binaryMessenger, result);
                            break;

                        case "initInterstitialChannel":
                            initChannel("Interstitial", binaryMessenger, result);
                            break;
                        case "initRewardChannel":
                            initChannel("Reward", binaryMessenger, result);
                            break;
                        case "initBannerChannel":
                            initChannel("Banner", binaryMessenger, result);
                            break;
                        case "initGDPRforGoogle":
                            initChannel("GoogleGDPR", binaryMessenger, result);
                            break;
                        default:
                            result.notImplemented();
                            break;
                    }
                }
            });
        }
    }

    public void initializeSdk() {
        // Passes whichever activity setActivity last stored, so setActivity should come before
        // initializeSdk.
        Common.initializeSdk(mActivity);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }


    public void setDebugging(boolean bLog) {
        Common.setDebugging(bLog);
    }

    public void setGDPRSetting(boolean isEU) {
        if (mActivity != null) {
            // Builds a fresh Consent from the application context on each call; nothing is cached
            // here.
            new Consent(mActivity.getApplicationContext()).setGdprConsent(isEU);
        } else {
            LogUtil.write_Log("FlutterCommon", "Activity is Null");
        }
    }

    public void setUseArea(boolean isEU) {
        if (mActivity != null) {
            // Constructs a Consent with the area flag and keeps no reference to it.
            new Consent(mActivity.getApplicationContext(), isEU);
        } else {
            LogUtil.write_Log("FlutterCommon", "Activity is Null");
        }
    }

    /**
     * 중계 채널 초기화
     * @param channelType
     * @param flutterBinding
     * @param result
     */
    private void initChannel(String channelType, BinaryMessenger flutterBinding, MethodChannel.Result result) {
        // Built once per call as the prefix plus a random UUID, for example com.bidmad.sdk/
        // followed by 36 UUID characters, so each ad object listens on its own channel;
        // BannerWidget and GoogleGDPR ignore it.
        String genChannelNm = chanNmPrefix + UUID.randomUUID().toString();
        switch (channelType) {
            case "Banner":
                // Dart gets the generated name back and must open a channel with it to talk to
                // this banner; the same pattern holds for interstitial and reward, and each object
                // receives the activity current at this call.
                FlutterAdView adView = new FlutterAdView(getActivity());
                adView.initChannel(flutterBinding, genChannelNm);
                result.success(genChannelNm);
                break;
            case "Interstitial":
                FlutterInterstitial interstitial = new FlutterInterstitial(getActivity());
                interstitial.initChannel(flutterBinding, genChannelNm);
                result.success(genChannelNm);
                break;
            case "Reward":
                FlutterReward reward = new FlutterReward(getActivity());
                reward.initChannel(flutterBinding, genChannelNm);
                result.success(genChannelNm);
                break;
            case "BannerWidget": {
                if (!initBannerWidgetFactory) {
                    // Dart platform views must use the view type BidmadBannerWidget; the factory
                    // receives the activity and messenger current at first registration only.
                    mFlutterBinding.getPlatformViewRegistry().registerViewFactory("BidmadBannerWidget", new FlutterBannerWidgetFactory(getActivity(), flutterBinding));
                    initBannerWidgetFactory = true;
                }
                result.success(null);
                break;
            }

            case "GoogleGDPR": {
                FlutterGoogleGDPRConsent gdprConsent = new FlutterGoogleGDPRConsent(getActivity());
                gdprConsent.initChannel(flutterBinding);
                // Replies with the consent object's own channelNm, not the generated name.
                result.success(gdprConsent.channelNm);
                break;
            }
            default:
                // Any other channel type ends in an error reply.
                result.error("s1", "s2", null);
                break;
        }

    }

}
