/*
 * Connects native game code to the Promotion module over JNI. Native code calls the static native*
 * methods. Each one translates its integer or string arguments into Promotion calls and registers
 * a listener that answers through one of the declared native callbacks. View results are turned
 * back into single integer codes built from PromotionWebviewNativeResult values. List and object
 * results are sent as JSON strings. The activity and surface wrapper sit in static fields set by
 * the two-argument constructor, and the share and init entry points do nothing until it has run.
 */
package com.daldavel.module.hivepromotion;

import android.app.Activity;

import com.daldavel.module.hivepromotion.Promotion.AppInvitationData;
import com.daldavel.module.hivepromotion.Promotion.AppInvitationDataListener;
import com.daldavel.module.hivepromotion.Promotion.BannerInfoData;
import com.daldavel.module.hivepromotion.Promotion.GetBannerInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadge;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadgeInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionCustomType;
import com.daldavel.module.hivepromotion.Promotion.PromotionShareListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewInfo;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewResultType;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewType;
import com.daldavel.module.hivepromotion.Promotion.PromotionWebviewNativeResult;
import com.daldavel.module.view.SurfaceViewWrapper;
import com.galvivo.ResultAPI;
import com.galvivo.analytics.logger.LoggerImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionJNI {
    /**
     * Log tag passed to every LoggerImpl call in this class.
     */
    public static final String TAG = "PromotionJNI";
    /**
     * Lazily created shared object handed out by getInstance; once set it is never replaced by
     * this class.
     */
    private static PromotionJNI instance = null;

    /**
     * Static, so it is visible to every static bridge method. Only the two-argument constructor
     * assigns it, and nativeShowUAShare and nativePromotionInit skip their work while it is null.
     */
    private static Activity activity = null;
    /**
     * Stored together with the activity. In this class it is read only by getInstance, to decide
     * which constructor to use.
     */
    private static SurfaceViewWrapper glView = null;

    /**
     * Only the first call builds the instance. If an earlier two-argument construction already
     * filled both static fields, the new instance is built with them and the native side is
     * initialized again. Otherwise the no-argument constructor is used and the native side is not
     * registered. Later calls return the cached object, even if the fields are set afterwards.
     */
    public static PromotionJNI getInstance() {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion getInstance");
        if (instance == null) {
            if(activity != null && glView != null){
                instance = new PromotionJNI(activity, glView);
            } else {
                instance = new PromotionJNI();
            }
        }
        return instance;
    }
    /**
     * Leaves the static fields and the native side untouched; only logs.
     */
    public PromotionJNI() {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion Constructor");
    }

    /**
     * Overwrites the shared static fields for the whole class and does not set instance, so a
     * later getInstance call can still create a separate object.
     */
    public PromotionJNI(Activity activity, SurfaceViewWrapper glView) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion Constructor with activity, glview");
        PromotionJNI.activity = activity;
        PromotionJNI.glView =  glView;
        // Runs after both static fields are assigned, so any call the native side makes back into
        // the static methods during initialization already sees the activity.
        nativeHivePromotionInitialize(this);
    }

    /**
     * Implemented by native code. Initialization receives this object, and each listener below
     * ends by calling one of the callbacks that follow.
     */
    public native static void nativeHivePromotionInitialize(PromotionJNI promotionJni);
    /**
     * Receives the SDK error code and the integer view event code worked out by the show methods.
     */
    public native static void nativeHivePromotionViewCallback(int errorCode, int type);
    /**
     * Receives the view info list as a JSON array string.
     */
    public native static void nativeHivePromotionInfoCallback(int errorCode, String result);
    /**
     * Receives banner data as a JSON array string, or an empty string when there is no usable
     * data.
     */
    public native static void nativeHivePromotionBannerInfoCallback(int errorCode, String result);
    public native static void nativeHivePromotionBadgeCallback(int errorCode, String result);
    /**
     * Receives app invitation data as a JSON object string, or an empty string when the listener
     * got null.
     */
    public native static void nativeHivePromotionUAAppInvitationDataCallback(int errorCode, String result);
    /**
     * Carries only the error code, because the share listener delivers no payload.
     */
    public native static void nativeHivePromotionUAShareCallback(int errorCode);

    /**
     * Returns the Promotion module version string unchanged.
     */
    public static String nativeHivePromotionGetVersion() {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeHivePromotionGetVersion");
        return Promotion.getVersion();
    }

    /**
     * Reduces the offerwall state to an int for native code: 0 for ENABLED and 1 for every other
     * state.
     */
    public static int nativeGetOfferwallState() {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetOfferwallState");
        Promotion.OfferwallState offerwallState = Promotion.getOfferwallState();
        // Every path through the switch below assigns this value again; the initial value only
        // documents the default.
        int offerwallStateReturnVal = 1; // Default --->>>> Disabled

        switch(offerwallState){
            case ENABLED:
                offerwallStateReturnVal = 0; // Enabled
                break;
            default:
                offerwallStateReturnVal = 1; // Disabled
                break;
        }

        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetOfferwallState : "+String.valueOf(offerwallStateReturnVal));

        return offerwallStateReturnVal;
    }

    /**
     * Forwards straight to Promotion and has no callback to native.
     */
    public static void nativeUpdatePromotionData() {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeUpdatePromotionData");
        Promotion.updatePromotionData();
    }

    /**
     * The token is passed on before logging, and it is written to the log in full when not null.
     */
    public static void nativeSetAdditionalInfo(String token) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeSetAdditionalInfo");
        Promotion.setAdditionalInfo(token);

        if(token != null) {
            LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeSetAdditionalInfo : "+token);
        }
    }

    /**
     * Reports REVIEW_OPEN for every result type except CLOSED, which reports REVIEW_CLOSE.
     */
    public static void nativeShowReview(String gameId) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowReview");
        Promotion.showReview(gameId, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI, PromotionViewResultType nativeResultType) {
                // Looked up on each callback, so the code sent matches the current enum value.
                int nativeResultTypeNum_REVIEW_OPEN = PromotionWebviewNativeResult.REVIEW_OPEN.getValue();
                int resultViewTypeNum = nativeResultTypeNum_REVIEW_OPEN;

                if (nativeResultType == PromotionViewResultType.CLOSED) {
                    resultViewTypeNum = PromotionWebviewNativeResult.REVIEW_CLOSE.getValue();
                }
                // The native callback fires before the log lines, so native code gets the result
                // even if logging is slow.
                nativeHivePromotionViewCallback(resultAPI.getErrorCode(), resultViewTypeNum);
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowReview, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowReview, result : "+String.valueOf(resultViewTypeNum));
            }
        });
    }

    /**
     * The listener body is empty, so native code gets no callback of any kind for the native
     * review flow.
     */
    public static void nativeShowNativeReview(String gameId) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowNativeReview");
        Promotion.showNativeReview(gameId, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI, PromotionViewResultType nativeResultType) {
            }
        });
    }

    /**
     * Codes -1 and 0 both report BANNER_OPEN (legacy and current banner), 1 reports NEWS_OPEN and
     * 2 reports NOTICE_OPEN. Any other value leaves viewType null and the base code 0, and both
     * are passed on as they are. A non-1 isLandscape value counts as portrait.
     */
    public static void nativeShowPromotion(int promotionViewType, int isLandscape, String mainColor) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowPromotion");

        PromotionViewType viewType = null;
        int resultViewTypeNum = 0;

        switch(promotionViewType){
            case -1:
                viewType = PromotionViewType.BANNERLEGACY;
                resultViewTypeNum = PromotionWebviewNativeResult.BANNER_OPEN.getValue();
                break;
            case 0:
                viewType = PromotionViewType.BANNER;
                resultViewTypeNum = PromotionWebviewNativeResult.BANNER_OPEN.getValue();
                break;
            case 1:
                viewType = PromotionViewType.NEWS;
                resultViewTypeNum = PromotionWebviewNativeResult.NEWS_OPEN.getValue();
                break;
            case 2:
                viewType = PromotionViewType.NOTICE;
                resultViewTypeNum = PromotionWebviewNativeResult.NOTICE_OPEN.getValue();
                break;

        }
        // Final copies so the anonymous listener can capture the chosen type and base code.
        final int resultViewTypeNumFinal = resultViewTypeNum;
        final PromotionViewType vType = viewType;
        Promotion.showPromotion(viewType, isLandscape == 1, mainColor, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI, PromotionViewResultType nativeResultType) {

                // Working copy for each event, so a CLOSED increment in one callback does not
                // carry over to the next.
                int resultViewTypeNum = resultViewTypeNumFinal;

                // View 종료 및 replay 관련 설정
                if (nativeResultType == PromotionViewResultType.CLOSED) {
                    // Relies on each view's close code directly following its open code; for
                    // example, if NEWS_OPEN is n, a closed news view reports n+1.
                    resultViewTypeNum++; // CLOSED 는 OPEN 다음
                }
                // Playback events replace the code entirely, whatever the view type, and also
                // override a CLOSED adjustment because they are tested afterwards.
                if (nativeResultType == PromotionViewResultType.START_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.START_PLAYBACK.getValue();
                } else if (nativeResultType == PromotionViewResultType.FINISH_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.FINISH_PLAYBACK.getValue();
                }

                // View GoBack 관련 설정
                if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionViewType.NEWS) {
                    // GOBACK is remapped only for NEWS and NOTICE; a banner view that reports
                    // GOBACK sends its open code unchanged.
                    resultViewTypeNum = PromotionWebviewNativeResult.NEWS_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionViewType.NOTICE) {
                    resultViewTypeNum = PromotionWebviewNativeResult.NOTICE_GOBACK.getValue();
                }

                // One native callback per listener event, carrying the SDK error code with the
                // final code.
                nativeHivePromotionViewCallback(resultAPI.getErrorCode(), resultViewTypeNum);
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowPromotion, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowPromotion, result : "+String.valueOf(resultViewTypeNum));
            }
        });
    }

    /**
     * The exit view's codes are offsets from MORE_GAMES_OPEN: if it is m, an open reports m,
     * CLOSED reports m+1 and NEED_TO_EXIT reports m+2. Any other result type reports m.
     */
    public static void nativeShowExit(String gameId) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowExit");
        Promotion.showExit(gameId, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI, PromotionViewResultType nativeResultType) {

                int nativeResultTypeNum_MORE_GAMES_OPEN = PromotionWebviewNativeResult.MORE_GAMES_OPEN.getValue();
                int resultViewTypeNum = nativeResultTypeNum_MORE_GAMES_OPEN;

                // CLOSED and NEED_TO_EXIT follow OPEN in order
                switch (nativeResultType) {

                    case CLOSED:
                        resultViewTypeNum++;
                        break;
                    case NEED_TO_EXIT:
                        // Two steps past the open code, so the exit-needed event sits just after
                        // the close event in the numbering.
                        resultViewTypeNum += 2;
                        break;
                    default:
                        break;
                }
                nativeHivePromotionViewCallback(resultAPI.getErrorCode(), resultViewTypeNum);
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowExit, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowExit, result : "+String.valueOf(resultViewTypeNum));
            }
        });
    }

    /**
     * Same remapping as nativeShowPromotion with OFFERWALL_OPEN as the base, except that GOBACK
     * always maps to OFFERWALL_GOBACK because there is only one view type.
     */
    public static void nativeShowOfferwall(String mainColor) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowOfferwall");
        Promotion.showOfferwall(mainColor, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI, PromotionViewResultType nativeResultType) {

                int nativeResultTypeNum_OFFERWALL_OPEN = PromotionWebviewNativeResult.OFFERWALL_OPEN.getValue();
                int resultViewTypeNum = nativeResultTypeNum_OFFERWALL_OPEN;

                // View 종료 및 replay 관련 설정
                if (nativeResultType == PromotionViewResultType.CLOSED) {
                    // Adds one to the open code; this relies on the close code directly following
                    // OFFERWALL_OPEN in the result numbering.
                    resultViewTypeNum++; // CLOSED 는 OPEN 다음
                }
                if (nativeResultType == PromotionViewResultType.START_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.START_PLAYBACK.getValue();
                } else if (nativeResultType == PromotionViewResultType.FINISH_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.FINISH_PLAYBACK.getValue();
                }

                // View GoBack 관련 설정
                if(nativeResultType == PromotionViewResultType.GOBACK) {
                    // Tested last, so a GOBACK event reports OFFERWALL_GOBACK and never the open
                    // or close code.
                    resultViewTypeNum = PromotionWebviewNativeResult.OFFERWALL_GOBACK.getValue();
                }

                nativeHivePromotionViewCallback(resultAPI.getErrorCode(), resultViewTypeNum);
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowOfferwall, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowOfferwall, result : "+String.valueOf(resultViewTypeNum));
            }
        });
    }

    /**
     * Maps 0 to VIEW, 1 to BOARD, 2 to SPOT and 3 to DIRECT, each with its own open code. Any
     * other value sends a null type and base code 0 to Promotion.
     */
    public static void nativeShowCustomContents(int viewType, String tagName, String mainColor) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowCustomContents");
        PromotionCustomType customType = null;
        int resultViewTypeNum = 0;

        switch(viewType){
            case 0:
                customType = PromotionCustomType.VIEW;
                resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_VIEW_OPEN.getValue();
                break;
            case 1:
                customType = PromotionCustomType.BOARD;
                resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_BOARD_OPEN.getValue();
                break;
            case 2:
                customType = PromotionCustomType.SPOT;
                resultViewTypeNum = PromotionWebviewNativeResult.SPOT_OPEN.getValue();
                break;
            case 3:
                customType = PromotionCustomType.DIRECT;
                resultViewTypeNum = PromotionWebviewNativeResult.DIRECT_OPEN.getValue();
                break;
        }
        // Final copies captured by the listener; the type is needed again to choose the right
        // GOBACK code.
        final int resultViewTypeNumFinal = resultViewTypeNum;
        final PromotionCustomType vType = customType;
        Promotion.showCustomContents(customType, tagName, mainColor, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI,
                                        PromotionViewResultType nativeResultType) {
                int resultViewTypeNum = resultViewTypeNumFinal;
                // Close codes follow their open codes in the same way as in nativeShowPromotion,
                // e.g. SPOT_OPEN + 1 for a closed spot view.
                if(nativeResultType == PromotionViewResultType.CLOSED) {
                    resultViewTypeNum++;
                }

                // View 종료 및 replay 관련 설정
                if (nativeResultType == PromotionViewResultType.START_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.START_PLAYBACK.getValue();
                } else if (nativeResultType == PromotionViewResultType.FINISH_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.FINISH_PLAYBACK.getValue();
                }

                // View GoBack 관련 설정
                if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.VIEW) {
                    // Each custom type has its own GOBACK code. With an unmapped type none of
                    // these branches match, and GOBACK reports the base code.
                    resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_VIEW_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.BOARD) {
                    resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_BOARD_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.SPOT) {
                    resultViewTypeNum = PromotionWebviewNativeResult.SPOT_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.DIRECT) {
                    resultViewTypeNum = PromotionWebviewNativeResult.DIRECT_GOBACK.getValue();
                }

                // Fires for every listener event, so one open can produce several callbacks: open,
                // playback, go back and close.
                nativeHivePromotionViewCallback(resultAPI.getErrorCode(), resultViewTypeNum);
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowCustomContents, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowCustomContents, result : "+String.valueOf(resultViewTypeNum));
            }
        });
    }

    /**
     * Same type mapping and result remapping as nativeShowCustomContents; the only difference is
     * the Promotion method that displays the content.
     */
    public static void nativeShowCustomContentsOnGameWindow(int viewType, String tagName, String mainColor) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowCustomContentsOnGameWindow");
        PromotionCustomType customType = null;
        int resultViewTypeNum = 0;

        switch(viewType){
            case 0:
                customType = PromotionCustomType.VIEW;
                resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_VIEW_OPEN.getValue();
                break;
            case 1:
                customType = PromotionCustomType.BOARD;
                resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_BOARD_OPEN.getValue();
                break;
            case 2:
                customType = PromotionCustomType.SPOT;
                resultViewTypeNum = PromotionWebviewNativeResult.SPOT_OPEN.getValue();
                break;
            case 3:
                customType = PromotionCustomType.DIRECT;
                resultViewTypeNum = PromotionWebviewNativeResult.DIRECT_OPEN.getValue();
                break;
        }
        final int resultViewTypeNumFinal = resultViewTypeNum;
        final PromotionCustomType vType = customType;
        // The listener repeats the remapping of nativeShowCustomContents, so native code sees the
        // same codes whichever display path was used.
        Promotion.showCustomContentsOnGameWindow(customType, tagName, mainColor, new PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI resultAPI,
                                        PromotionViewResultType nativeResultType) {
                int resultViewTypeNum = resultViewTypeNumFinal;
                if(nativeResultType == PromotionViewResultType.CLOSED) {
                    resultViewTypeNum++;
                }

                // View 종료 및 replay 관련 설정
                if (nativeResultType == PromotionViewResultType.START_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.START_PLAYBACK.getValue();
                } else if (nativeResultType == PromotionViewResultType.FINISH_PLAYBACK) {
                    resultViewTypeNum = PromotionWebviewNativeResult.FINISH_PLAYBACK.getValue();
                }

                // View GoBack 관련 설정
                if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.VIEW) {
                    resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_VIEW_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.BOARD) {
                    resultViewTypeNum = PromotionWebviewNativeResult.CUSTOM_BOARD_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.SPOT) {
                    resultViewTypeNum = PromotionWebviewNativeResult.SPOT_GOBACK.getValue();
                } else if(nativeResultType == PromotionViewResultType.GOBACK && vType == PromotionCustomType.DIRECT) {
                    resultViewTypeNum = PromotionWebviewNativeResult.DIRECT_GOBACK.getValue();
                }

                nativeHivePromotionViewCallback(resultAPI.getErrorCode(), resultViewTypeNum);
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowCustomContentsOnGameWindow, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowCustomContentsOnGameWindow, result : "+String.valueOf(resultViewTypeNum));
            }
        });
    }

    /**
     * Uses the same 0 to 3 mapping as the custom content methods but computes no open code,
     * because this returns data rather than showing a view.
     */
    public static void nativeGetViewInfo(final int viewType, String tagName, String additionalInfo) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetViewInfo");
        PromotionCustomType customType = null;
        switch(viewType){
            case 0:
                customType = PromotionCustomType.VIEW;
                break;
            case 1:
                customType = PromotionCustomType.BOARD;
                break;
            case 2:
                customType = PromotionCustomType.SPOT;
                break;
            case 3:
                customType = PromotionCustomType.DIRECT;
                break;
        }

        // Results come back through the listener as a list, which is serialized before it crosses
        // to native code.
        Promotion.getViewInfo(
                customType, tagName, additionalInfo,
                new PromotionViewInfoListener() {
                    @Override
                    public void onReceiveInfo(ResultAPI rApi, ArrayList<PromotionViewInfo> data) {
                        // Element i of the list is placed at index i. If toJSON throws part way
                        // through, the elements already added stay, and the partial array is still
                        // sent.
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < data.size(); i++) {
                                jsonArray.put(i, data.get(i).toJSON());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sends a JSON array string even when the list is empty ("[]"), unlike
                        // nativeGetBannerInfo, which sends "" when there is no data.
                        nativeHivePromotionInfoCallback(rApi.getErrorCode(), jsonArray.toString());
                        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetViewInfo, errorCode : "+String.valueOf(rApi.getErrorCode()));
                        if (jsonArray.toString() != null) {
                            LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetViewInfo, result : " + jsonArray.toString());
                        }
                    }
                });
    }

    /**
     * Receives banner data as a raw JSON string, rebuilds each entry through BannerInfoData and
     * sends the serialized result. Null input, or input that cannot be parsed, produces an empty
     * string.
     */
    public static void nativeGetBannerInfo(final String subBundleId, final String imgSize, final String additionalInfo) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBannerInfo");

        Promotion.getBannerInfo(subBundleId, imgSize, additionalInfo, new GetBannerInfoListener() {
            @Override
            public void onGetBannerInfoData(ResultAPI resultAPI, String data) {
                if (data != null) {
                    try {
                        JSONArray returnArray = new JSONArray();
                        // Throws JSONException when the text is not a JSON array, and the catch
                        // below turns that into the empty result.
                        JSONArray jsonArray = new JSONArray(data);

                        for(int i=0, len = jsonArray.length(); i<len; i++) {
                            // The cast requires every element to be a JSON object. A number or
                            // string element throws, and the whole result becomes the empty
                            // string, not a partial array.
                            BannerInfoData bData = new BannerInfoData((JSONObject) jsonArray.get(i));

                            // Re-serializing through BannerInfoData means native code receives the
                            // fields BannerInfoData.toJSON writes, not the raw input text.
                            returnArray.put(bData.toJSON());
                        }

                        nativeHivePromotionBannerInfoCallback(resultAPI.getErrorCode(), returnArray.toString());
                        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBannerInfo, result : "+returnArray.toString());

                        // Ends the method after the successful callback, so the fallback callback
                        // below is not sent as a second one.
                        return;
                    } catch (Exception ex) {
                        // malformed data falls through to the empty result below
                    }
                }
                // Sends the same error code with an empty string, not "[]", so native code has to
                // treat "" as no banner data.
                nativeHivePromotionBannerInfoCallback(resultAPI.getErrorCode(), "");
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBannerInfo, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBannerInfo, result : ");
            }
        });
    }

    /**
     * Works like nativeGetViewInfo: each badge's toJSON output goes at the same index, and the
     * array string is sent even when it is empty or only partly filled.
     */
    public static void nativeGetBadgeInfo(String additionalInfo){
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBadgeInfo");
        Promotion.getBadgeInfo(additionalInfo, new PromotionBadgeInfoListener() {
            @Override
            public void onReceiveInfo(ResultAPI resultAPI, ArrayList<PromotionBadge> badgeInfo) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (int i = 0; i < badgeInfo.size(); i++) {
                        jsonArray.put(i, badgeInfo.get(i).toJSON());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Native code gets the array string together with the SDK error code, even when
                // the list was empty.
                nativeHivePromotionBadgeCallback(resultAPI.getErrorCode(), jsonArray.toString());
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBadgeInfo, errorCode : "+String.valueOf(resultAPI.getErrorCode()));

                if (jsonArray.toString() != null ) {
                    LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetBadgeInfo, result : "+jsonArray.toString());
                }

            }
        });

    }

    /**
     * Sends the invitation data as one JSON object string, or "" when the listener passes null.
     * The error code is logged before either branch runs.
     */
    public static void nativeGetAppInvitationData(final String appId, final String additionalInfo){
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetAppInvitationData");
        Promotion.getAppInvitationData(appId, additionalInfo, new AppInvitationDataListener() {
            @Override
            public void onAppInvitationData(ResultAPI resultAPI, AppInvitationData data) {
                LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetAppInvitationData, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                if(data != null) {
                    // toJson is called separately here and in the log line below, so the logged
                    // text is produced by a second call.
                    nativeHivePromotionUAAppInvitationDataCallback(resultAPI.getErrorCode(), data.toJson().toString());
                    LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetAppInvitationData, result : "+data.toJson().toString());
                }else{
                    // An empty string marks missing data, the same convention nativeGetBannerInfo
                    // uses.
                    nativeHivePromotionUAAppInvitationDataCallback(resultAPI.getErrorCode(), "");
                    LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeGetAppInvitationData, result : ");
                }
            }
        });
    }

    /**
     * The share call is posted to the activity's UI thread. Without a stored activity nothing is
     * posted, and native code gets no share callback at all.
     */
    public static void nativeShowUAShare(final String refCode, final String url) {
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowUAShare");
        if(activity != null) {
            // Share runs on the UI thread while the JNI call returns at once; the result arrives
            // later through the listener.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Promotion.showUAShare(refCode, url, new PromotionShareListener() {
                        @Override
                        public void onPromotionShare(ResultAPI resultAPI) {
                            // Sends only the error code, since the share listener gets nothing
                            // else.
                            nativeHivePromotionUAShareCallback(resultAPI.getErrorCode());
                            LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativeShowUAShare, errorCode : "+String.valueOf(resultAPI.getErrorCode()));
                        }
                    });
                }
            });
        }
    }

    /**
     * Initializes Promotion with the stored activity. If the two-argument constructor has not run
     * yet, this call does nothing and logs nothing beyond its entry line.
     */
    public static void nativePromotionInit(){
        LoggerImpl.INSTANCE.i(TAG,"[HivePromotion JNI] HivePromotion nativePromotionInit");
        if(activity != null){
            Promotion.init(activity);
        }
    }
}
