/*
 * Bridges a host layer to the social, account and notice features. Each public entry point takes
 * either a JSON string, which Gson parses into a C2SModuleArgument, or a ready argument object.
 * When no completion handler is given, Initialize, Info, Show and SetGameInfo substitute one that
 * forwards to the shared C2SModule.delegate under their own API key. Initialize writes global
 * configuration, creates the shared C2SModule instances, pushes its handler on
 * C2SModule.completionHandlerList and calls the instance initialize, which starts ActiveUser.
 * ActiveUser's result reaches FnActiveUserCB, whose success path runs InitNext to bring the
 * sub-modules up in order and set initStatus from Progress to Initted. The other entry points act
 * on the single C2SModule.social instance and its libActiveUser, branching on a "type" key or on
 * named fields, and answer through a captured handler or by popping the one pushed under their API
 * key.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserNotifier;
import com.daldavel.module.activeuser.useragree.UserAgreeNotifier;
import com.daldavel.module.internal.sns.C2SModuleSnsFactory;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;
import com.daldavel.module.manager.ModuleManager;
import com.prilerex.hivecore.Configuration;
import com.prilerex.hivecore.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvivo.Auth;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.auth.AuthImpl;
import com.galvivo.auth.AuthKeys;
import com.galvivo.base.Property;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.permission.CheckPermission;
import com.galvivo.standalone.HiveLifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class C2SModuleSocial extends C2SModule {
    /**
     * Process-wide flags. useStaging and useSandBox are overwritten by the instance initialize
     * from the top-level "useStaging" and "useSandbox" keys, while useDevelop is written by the
     * static Initialize from "useDevelop". The instance initialize reads useSandBox and useDevelop
     * to choose the ActiveUser server.
     */
    public static boolean useStaging = false;
    public static boolean useSandBox = false;
    public static boolean useDevelop = false;
    /**
     * Both are read from the arguments in initialize. checkAgreement is refreshed on every start,
     * but agreementColorType only on the first start from the None state.
     */
    public boolean checkAgreement;
    public int agreementColorType;

    /**
     * Built once per C2SModuleSocial from whatever activity HiveActivity reports as most recent at
     * construction time. All notice, permission, log and game-info calls go through this object.
     */
    public ActiveUser libActiveUser = null;
    /**
     * Lifecycle of initialization. initialize moves None to Progress before starting ActiveUser,
     * and InitNext sets Initted on full success. FnActiveUserCB and the failing sns, push and
     * promotion steps set it back to None so Initialize can be retried.
     */
    public C2SModuleSocialInitStatus initStatus = C2SModuleSocialInitStatus.None;

    /**
     * Read in InitNext and sent as "isAuthorized" and "autoLoginType" to the sns login step.
     * Within this class they keep these defaults.
     */
    public boolean isAuthorized = false;
    public String autoLoginType = "";

    /**
     * Static, unlike the other argument holders. InitNext reads it to create a tracker when none
     * exists. Initialize builds its tracker from the local "Tracking" value instead and does not
     * write this field.
     */
    public static C2SModuleArgument argTracking = null;
    /**
     * Sub-argument maps that Initialize copies out of the top-level arguments and InitNext later
     * hands to each module. After Initialize, argSns and argPush are never null because a missing
     * section is replaced by an empty argument. argPromotion is assigned only when "HivePromotion"
     * is absent.
     */
    public C2SModuleArgument argSns = null;
    public C2SModuleArgument argInapp = null;
    public C2SModuleArgument argInappV4 = null;
    public C2SModuleArgument argHiveIAP = null;
    public C2SModuleArgument argPostBox = null;
    public C2SModuleArgument argPush = null;
    public C2SModuleArgument argPromotion = null;
    public C2SModuleArgument argHivePromotion = null;

    public boolean useHivePromotion = false;

    public String uid;
    /**
     * Overwritten by SetGameInfo in emergency mode: first from the stored property, then from the
     * live account when the mode switch succeeds.
     */
    public String vid;

    /**
     * The static entry points create this instance lazily and keep it in C2SModule.social, so all
     * calls share one ActiveUser.
     */
    public C2SModuleSocial() {
        super();

        this.libActiveUser = new ActiveUser(HiveActivity.INSTANCE.getRecentActivity());
    }

    /**
     * Holds the activity weakly, so this module does not keep a finished activity from being
     * garbage-collected.
     */
    public static void SetMainActivity(Activity activity) {
        C2SModule.weakActivity = new WeakReference<>(activity);
    }

    /**
     * The default handlers built in Initialize, Info, Show and SetGameInfo call this delegate. If
     * it is still null when one of them fires, that call throws NullPointerException, so set it
     * before using those entry points without a handler.
     */
    public static void SetCommonResultDelegate(C2SModuleResultDelegate delegate) {
        C2SModule.delegate = delegate;
    }

    /**
     * Returns "UNKNOWN" until some entry point has created C2SModule.social. After that it reads
     * the country held by ConfigurationImpl.
     */
    public static String GetHiveCountryCode() {
        if(C2SModule.social == null) {
            return "UNKNOWN";
        }

        return ConfigurationImpl.INSTANCE.getHiveCountry();
    }

    /**
     * Builds an immutable bitmap in which each int is one packed ARGB_8888 pixel, read row by row.
     * pixels must hold at least width*height values, for example 8 for a 4x2 image, or Android
     * throws.
     */
    public static Bitmap createBitmap(int[] pixels, int width, int height) {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The shorter overloads pass a null handler, so the result goes to the shared delegate under
     * SocialInitialize.
     */
    public static C2SModuleError Initialize(String jsonOfargs) {
        return Initialize(jsonOfargs, null);
    }

    public static C2SModuleError Initialize(C2SModuleArgument args) {
        return Initialize(args, null);
    }

    /**
     * A null or empty string leaves args null, which the next overload turns into an empty
     * argument. A string Gson cannot parse returns InvalidJsonFormat with the parser's message,
     * and nothing has been configured or created at that point.
     */
    public static C2SModuleError Initialize(String jsonOfargs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfargs != null && !jsonOfargs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfargs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Initialize(args, completionHandler);
    }

    /**
     * Everything here runs synchronously on the caller's thread. The returned error covers only
     * these setup steps and the immediate result of initialize; the full outcome arrives later
     * through the handler pushed below.
     */
    public static C2SModuleError Initialize(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if(args == null) {
            args = new C2SModuleArgument();
        }

        if(completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.SocialInitialize, result, error);
                }
            };
        }

        // The whole argument tree is handed to ConfigurationImpl first, so the explicit setters
        // below (app id, timeout, zone) override whatever that parse stored.
        ConfigurationImpl.INSTANCE.parseArgConfigurationData(HiveActivity.INSTANCE.getRecentActivity(), args.toJSONObject());
        C2SModuleSnsHub.migrateAccountInfo();

        /** Start HiveLifecycle */
        HiveLifecycle.INSTANCE.setStandAlone(false);

        /** not use interfaceType V2 */
        Configuration.INSTANCE.setInterfaceType(Configuration.InterfaceType.V1);

        // Without "appId", only C2SModuleAppInfo gets the package name; ConfigurationImpl keeps
        // whatever app id the configuration parse produced.
        String appId = args.getString("appId");
        if(appId == null) {
            // set default application id.
            C2SModuleAppInfo.getInstance().setAppId(HiveActivity.INSTANCE.getRecentActivity().getApplicationContext().getPackageName());
        } else {
            ConfigurationImpl.INSTANCE.setAppId(appId);
            C2SModuleAppInfo.getInstance().setAppId(appId);
        }

        // Only a positive value is applied. Zero or a negative number leaves the configured
        // connection timeout unchanged.
        int _httpConnectTimeout = args.getInteger("timeoutSeconds");
        if(_httpConnectTimeout > 0) {
            ConfigurationImpl.INSTANCE.setHttpConnectTimeout(_httpConnectTimeout);
        }

        // A new sns object replaces any earlier one on every call. If the factory yields null, the
        // call ends with Broken before the handler is pushed, so that handler is never invoked.
        C2SModule.sns = C2SModuleSnsFactory.create();
        if(C2SModule.sns == null) {
            return new C2SModuleError("sns lib is missing", C2SModuleError.Code.Broken);
        }

        // The social instance, and with it its ActiveUser, survives repeated Initialize calls. Its
        // initStatus decides what the call at the end does.
        if(C2SModule.social == null) {
            C2SModule.social = new C2SModuleSocial();
        }

        String serverId = args.getString("serverId");
        String gameLanguage = args.getString("gameLanguage");

        // Empty or missing values leave the ActiveUser's current server id and game language
        // untouched.
        if(!TextUtils.isEmpty(serverId) && C2SModule.social.libActiveUser != null) {
            C2SModule.social.libActiveUser.setServerId(serverId);
        }

        if(!TextUtils.isEmpty(gameLanguage) && C2SModule.social.libActiveUser != null) {
            C2SModule.social.libActiveUser.setGameLanguage(gameLanguage);
        }

        // Must follow the creation of C2SModule.social above, because setHiveOrientation works
        // through the static social reference.
        String hiveOrientation = args.getString("hiveOrientation");
        if(!TextUtils.isEmpty(hiveOrientation)) {
            setHiveOrientation(hiveOrientation);
        }

        // From here on, the handler is completed by popping the SocialInitialize entry, either
        // from FnActiveUserCB on an ActiveUser failure or from the InitNext chain.
        C2SModule.completionHandlerList.Push(C2SModuleApi.SocialInitialize, completionHandler);

        // Replaced with an empty argument when absent, so the getBoolean calls below and
        // sns.Initialize in InitNext always receive an object.
        C2SModule.social.argSns = (C2SModuleArgument)args.getObject("Sns");
        if(C2SModule.social.argSns == null) {
            C2SModule.social.argSns = new C2SModuleArgument();
        }

        // These flags come from the "Sns" section, not the top level. The top-level "useStaging"
        // is read separately into this class's own flag in initialize.
        C2SModule.sns.isShowLog = C2SModule.social.argSns.getBoolean("showLog");

        C2SModuleNetwork.useStaging = C2SModule.social.argSns.getBoolean("useStaging");

        // Errors while reading the permission list are only logged, so bad permission data never
        // stops initialization. Empty entries are dropped, and the list is applied only if
        // something remains; for example ["a","","b"] sets two permissions, while [""] sets none.
        try {
            JSONObject jsonArgs = C2SModule.social.argSns.toJSONObject();

            if(jsonArgs != null && jsonArgs.has("facebookPermissions")) {
                Logger.INSTANCE.d("[C2SModuleSocial] Initialize, argSns : " + jsonArgs.toString());
                JSONArray temp_facebookPermissions = jsonArgs.getJSONArray("facebookPermissions");
                ArrayList<String> _facebookPermissions = new ArrayList<String>();
                for(int i=0; i < temp_facebookPermissions.length(); i++)
                {
                    if(!TextUtils.isEmpty(temp_facebookPermissions.getString(i))) {
                        _facebookPermissions.add(temp_facebookPermissions.getString(i));
                    }
                }

                if(_facebookPermissions.size() > 0) {
                    Logger.INSTANCE.d("[C2SModuleSocial] Initialize, setFacebookPermissions with argSns");
                    AuthImpl.INSTANCE.setFacebookPermission(_facebookPermissions);
                }
            }
        } catch(Exception e) {
            Logger.INSTANCE.d("[C2SModuleSocial] Initialize, setFacebookPermissions exception");
        }

        // Sandbox takes priority: useSandbox true gives SANDBOX even when useDevelop is also true;
        // useDevelop alone gives TEST; neither gives REAL. The same precedence picks the
        // ActiveUser server in initialize.
        boolean tmpUseSandBox = args.getBoolean("useSandbox");
        boolean tmpUseDevelop = args.getBoolean("useDevelop");
        useDevelop = tmpUseDevelop;

        if(tmpUseSandBox) {
            ConfigurationImpl.INSTANCE.setZone(Configuration.ZoneType.SANDBOX);
        } else {
            if(tmpUseDevelop) {
                ConfigurationImpl.INSTANCE.setZone(Configuration.ZoneType.TEST);
            } else {
                ConfigurationImpl.INSTANCE.setZone(Configuration.ZoneType.REAL);
            }
        }

        // The Inapp module likewise; its arguments decide the inapp step.
        C2SModule.social.argInapp = (C2SModuleArgument)args.getObject("Inapp");
        if(C2SModule.social.argInapp != null) {
            if(C2SModule.inapp == null) {
                C2SModule.inapp = new C2SModuleInapp();
            }
        }

        // The InappV4 module is created only when its arguments are present. Its presence later
        // decides the inappV4 step.
        C2SModule.social.argInappV4 = (C2SModuleArgument)args.getObject("InappV4");
        if(C2SModule.social.argInappV4 != null) {
            if(C2SModule.inappV4 == null) {
                C2SModule.inappV4 = new C2SModuleInappV4();
            }
        }

        // Push is the only optional section whose module is always created. Missing arguments
        // become an empty map, so InitNext can always initialize push.
        C2SModule.social.argPush = (C2SModuleArgument)args.getObject("Push");
        if(C2SModule.social.argPush == null) {
            C2SModule.social.argPush = new C2SModuleArgument();
        }

        if(C2SModule.push == null) {
            C2SModule.push = new C2SModulePush(C2SModule.social.argPush);
        }

        // The two promotion variants exclude each other within one call. A "HivePromotion" section
        // creates only the hive module and leaves "Promotion" unread. Otherwise argPromotion is
        // defaulted to empty and the plain promotion module is created. InitNext prefers the plain
        // module whenever it exists.
        C2SModule.social.argHivePromotion = (C2SModuleArgument)args.getObject("HivePromotion");

        if(C2SModule.social.argHivePromotion != null) {
            if(C2SModule.hivePromotion == null) {
                C2SModule.hivePromotion = new C2SModuleHivePromotion();
            }
        } else {
            C2SModule.social.argPromotion = (C2SModuleArgument)args.getObject("Promotion");
            if(C2SModule.social.argPromotion == null) {
                C2SModule.social.argPromotion = new C2SModuleArgument();
            }

            if(C2SModule.promotion == null) {
                C2SModule.promotion = new C2SModulePromotion();
            }
        }

        // Created only when "Tracking" is given and no tracker exists yet, so the first arguments
        // that reach this point stay in effect on later calls.
        C2SModuleArgument _tracking = (C2SModuleArgument)args.getObject("Tracking");
        if(_tracking != null) {
            if(C2SModule.tracking == null) {
                C2SModule.tracking = new C2SModuleTracker(_tracking);
            }
        }

        // Engagement logging follows the top-level "showLog" and is set before the engagement
        // module is created.
        C2SModuleEngagement.setLogged(args.getBoolean("showLog"));

        // engagement
        if(C2SModule.engagement == null) {
            C2SModule.engagement = new C2SModuleEngagement();
        }

        // The result of the instance initialize becomes this method's return value; for example a
        // second call made while ActiveUser is still starting returns OperationPending.
        return C2SModule.social.initialize(args, completionHandler);
    }

    public static C2SModuleError Info(String jsonOfArgs) {
        return Info(jsonOfArgs, null);
    }

    public static C2SModuleError Info(C2SModuleArgument args) {
        return Info(args, null);
    }

    /**
     * Same parsing rule as Initialize: a null or empty string yields an empty argument, and
     * unparseable JSON returns InvalidJsonFormat without calling the handler.
     */
    public static C2SModuleError Info(String jsonOfArgs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfArgs != null && !jsonOfArgs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfArgs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return Info(args, completionHandler);
    }

    /**
     * Creates the social instance on demand but not the other modules, so it can run before
     * Initialize. The handler is captured directly, not pushed on completionHandlerList. The
     * default one reports under SocialInfo.
     */
    public static C2SModuleError Info(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if(C2SModule.social == null) {
            C2SModule.social = new C2SModuleSocial();
        }

        if(args == null) {
            args = new C2SModuleArgument();
        }

        if(completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.SocialInfo, result, error);
                }
            };
        }

        // Only "notice" and "permission" are handled; any other value, or no "type" at all, falls
        // to the InvalidArg return.
        String argType = args.getString("type");
        if("notice".equals(argType)) {
            /** notice */
            // C2SSocialInfo(notice)
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;

            // ActiveUser may call back on any thread, so each result is posted to the UI thread of
            // the most recent activity before the handler runs.
            ActiveUser.NoticePopupInfoCBWithData noticeInfo = new ActiveUser.NoticePopupInfoCBWithData(){
                @Override
                public void noticePopupInfoCBWithData(final ActiveUser.SHOW_POPUP show_popup, final String jsonParcedData) {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            C2SModuleArgument delegateArg = new C2SModuleArgument();
                            delegateArg.put("type", "notice");

                            // SHOW requires the payload to be a JSON object. A null payload,
                            // malformed text or a non-object value such as an array throws inside
                            // the try, and the handler gets FailOperation with only "type" set.
                            if(show_popup.getValue() == ActiveUser.SHOW_POPUP.SHOW.getValue()) {
                                /** show notice */
                                JsonObject jsonNoticeData = new JsonObject();

                                try{
                                    JsonElement json = new Gson().fromJson(jsonParcedData, JsonElement.class);
                                    jsonNoticeData = json.getAsJsonObject();
                                } catch(Exception e) {
                                    e.printStackTrace();

                                    handlerForCompletion.onComplete(delegateArg, new C2SModuleError("C2SSocialInfo notice jsonParcedData error", C2SModuleError.Code.FailOperation));
                                    return;
                                }

                                delegateArg.put("show", true);
                                delegateArg.put("data", jsonNoticeData);

                                handlerForCompletion.onComplete(delegateArg, null);
                            } else if(show_popup.getValue() == ActiveUser.SHOW_POPUP.NOT_SHOW.getValue()) {
                                /** not show notice */
                                delegateArg.put("show", false);
                                // NOT_SHOW is a normal result: "show" false with explicit null
                                // "data" and no error.
                                delegateArg.put("data", null);

                                handlerForCompletion.onComplete(delegateArg, null);
                            } else {
                                // Any other popup state is reported as FailOperation, again with
                                // only "type" in the result.
                                handlerForCompletion.onComplete(delegateArg, new C2SModuleError("C2SSocialInfo notice error", C2SModuleError.Code.FailOperation));
                            }
                        }
                    });
                }
            };

            C2SModule.social.libActiveUser.getNoticePopupInfo(noticeInfo);

            // Returns at once; the notice decision reaches the handler later through the callback
            // above.
            return new C2SModuleError();
        } else if("permission".equals(argType)) {
            /** permission */
            // C2SSocialInfo(permission)
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;

            // An empty payload means the default permission view should be used, so only "type" is
            // returned. A non-empty payload is passed on unparsed as the "data" string, unlike the
            // notice branch, which parses it.
            ActiveUser.PermissionViewDataCBWithData permissionData = new ActiveUser.PermissionViewDataCBWithData() {
                @Override
                public void permissionViewDataCBWithData(final String jsonParcedData) {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            C2SModuleArgument delegateArg = new C2SModuleArgument();
                            delegateArg.put("type", "permission");

                            if(TextUtils.isEmpty(jsonParcedData)) {
                                /** Use Hive default view(default). */
                                delegateArg.put("type", "permission");

                                handlerForCompletion.onComplete(delegateArg, null);
                            } else if(!TextUtils.isEmpty(jsonParcedData)) {
                                /** Use outside view. */
                                delegateArg.put("type", "permission");
                                delegateArg.put("data", jsonParcedData);

                                handlerForCompletion.onComplete(delegateArg, null);
                            } else {
                                handlerForCompletion.onComplete(delegateArg, new C2SModuleError("C2SSocialInfo permission error", C2SModuleError.Code.FailOperation));
                            }
                        }
                    });
                }
            };

            // The request runs asynchronously and the method returns before the permission data
            // arrives.
            C2SModule.social.libActiveUser.requestPermissionViewData(permissionData);

            return new C2SModuleError();
        } else {
            // No callback is made in this case; the error return is the only result.
            return new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg);
        }
    }

    public static C2SModuleError Show(String jsonOfArgs) {
        return Show(jsonOfArgs, null);
    }

    public static C2SModuleError Show(C2SModuleArgument args) {
        return Show(args, null);
    }

    public static C2SModuleError Show(String jsonOfArgs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfArgs != null && !jsonOfArgs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfArgs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Show(args, completionHandler);
    }

    /**
     * Unlike Info, this method does not create C2SModule.social; the terms, notice and
     * requestPermissionList branches need Initialize or another entry point to have created it
     * first. Every branch except adultAuth pushes the handler under SocialShow and completes by
     * popping it.
     */
    public static C2SModuleError Show(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if(args == null) {
            args = new C2SModuleArgument();
        }

        if(completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.SocialShow, result, error);
                }
            };
        }

        String argType = args.getString("type");
        if("terms".equals(argType)) {
            /** terms */
            String redirectURL = args.getString("redirectURL");

            // Pushed before the terms screen opens, so the handler is already queued whenever the
            // terms result is popped.
            C2SModule.completionHandlerList.Push(C2SModuleApi.SocialShow, completionHandler);

            // A null or empty "redirectURL" opens the terms with the ActiveUser default; any other
            // value is passed on as given.
            if(redirectURL == null || redirectURL.length() == 0) {
                C2SModule.social.libActiveUser.showUserAgreeTerms();
            } else {
                C2SModule.social.libActiveUser.showUserAgreeTerms(redirectURL);
            }
            return new C2SModuleError();
        } else if("adultAuth".equals(argType)) {
            // The account must carry at least a uid or a vid. With both null, the call fails with
            // InvalidArg, and since this branch never pushes the handler, nothing is left pending.
            HiveLifecycle.HiveAccount hiveAccount = HiveLifecycle.INSTANCE.getAccount();

            final String uid = hiveAccount.getUid();
            final String vid = hiveAccount.getVid();

            if(uid == null && vid == null) {
                return new C2SModuleError("Invalid argument.(uid is null, vid is null.)", C2SModuleError.Code.InvalidArg);
            }

            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;

            // Both outcomes reach the handler with a null error. A failed confirmation appears
            // only as "isAdult" false, with the result code's key in "description", so callers
            // must read the flag rather than the error.
            AuthImpl.INSTANCE.showAdultConfirm(new Auth.AuthAdultConfirmListener() {
                @Override
                public void onAuthAdultConfirm(final ResultAPI result) {
                    if (result.getCode() == ResultAPI.Code.Success) {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                C2SModuleArgument delegateArg = new C2SModuleArgument();
                                delegateArg.put("type", "adultAuth");
                                delegateArg.put("isAdult", true);
                                delegateArg.put("description", result.getCode().getKey());

                                handlerForCompletion.onComplete(delegateArg, null);
                            }
                        });
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                C2SModuleArgument delegateArg = new C2SModuleArgument();
                                delegateArg.put("type", "adultAuth");
                                delegateArg.put("isAdult", false);
                                delegateArg.put("description", result.getCode().getKey());

                                handlerForCompletion.onComplete(delegateArg, null);
                            }
                        });
                    }
                }
            });

            return new C2SModuleError();
        } else if("notice".equals(argType)) {
            /** Notice */
            C2SModule.completionHandlerList.Push(C2SModuleApi.SocialShow, completionHandler);

            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;

            // CLOSE maps to "close" and UNSHOWN to "unshown". Any other popup state completes with
            // FailOperation and only "type" set.
            ActiveUser.NoticeShowPopupCBWithData showPopupData = new ActiveUser.NoticeShowPopupCBWithData(){
                @Override
                public void noticeShowPopupCBWithData(final ActiveUser.POPUP_STATE popup_state) {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            C2SModuleArgument _delegateArg  = new C2SModuleArgument();

                            _delegateArg.put("type", "notice");

                            if(popup_state.getValue() == ActiveUser.POPUP_STATE.CLOSE.getValue()) {
                                _delegateArg.put("state", "close");

                                handlerForCompletion.onComplete(_delegateArg, null);
                            } else if(popup_state.getValue() == ActiveUser.POPUP_STATE.UNSHOWN.getValue()) {
                                _delegateArg.put("state", "unshown");

                                handlerForCompletion.onComplete(_delegateArg, null);
                            } else {
                                handlerForCompletion.onComplete(_delegateArg, new C2SModuleError("C2SSocialShow notice error", C2SModuleError.Code.FailOperation));
                            }
                        }
                    });
                }
            };

            C2SModule.social.libActiveUser.showNoticePopup(showPopupData);
            return new C2SModuleError();
        } else if("requestPermission".equals(argType)) {
            // Runtime permissions start with Android 6.0 (API 23, M). On older systems the request
            // is reported as granted at once with "isChecked" true and no prompt.
            C2SModule.completionHandlerList.Push(C2SModuleApi.SocialShow, completionHandler);

            boolean permissionWriteExternalStoragea = args.getBoolean("permissionWriteExternalStorage");

            C2SModuleArgument delegateArg = new C2SModuleArgument();
            delegateArg.put("type", "requestPermission");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A request is made only once per CheckPermission state. When it has already been
                // checked, the stored flag is popped back immediately without prompting again.
                if (CheckPermission.INSTANCE.isChecked() == false) {
                    Logger.INSTANCE.d("[C2SModuleSocial] requestPermission() lang=" + ConfigurationImpl.INSTANCE.getHiveLanguage());
                    // The storage permission is added before requestPermission runs, since it has
                    // to be part of the batch that call asks for.
                    if (permissionWriteExternalStoragea == true) {
                        CheckPermission.INSTANCE.setEnableRequestStoragePermission();
                    }

                    // The listener is registered before the request starts, so its completion
                    // cannot be missed. It marks the state as checked before reading isChecked,
                    // then pops the handler with a fresh result map rather than the outer
                    // delegateArg.
                    CheckPermission.INSTANCE.setListener(() -> {
                        CheckPermission.INSTANCE.checked();

                        C2SModuleArgument pushArg = new C2SModuleArgument();
                        pushArg.put("type", "requestPermission");
                        pushArg.put("isChecked", CheckPermission.INSTANCE.isChecked());
                        completionHandlerList.Pop(C2SModuleApi.SocialShow, pushArg, null);
                    });

                    // The context comes from com.galvivo.Configuration, not from the most recent
                    // activity used elsewhere in this class.
                    CheckPermission.INSTANCE.requestPermission(com.galvivo.Configuration.INSTANCE.getContext());
                } else {
                    delegateArg.put("isChecked", CheckPermission.INSTANCE.isChecked());

                    completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
                }
            } else {
                delegateArg.put("isChecked", true);

                completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
            }

            return new C2SModuleError();
        } else if("requestPermissionList".equals(argType)) {
            // The handler is pushed first. Every path below, including immediate rejections,
            // completes by popping it under SocialShow with a null error; the outcome is carried
            // by "state".
            C2SModule.completionHandlerList.Push(C2SModuleApi.SocialShow, completionHandler);

            final C2SModuleArgument delegateArg = new C2SModuleArgument();
            delegateArg.put("type", "requestPermissionList");

            // Both payloads are parsed in one try, so a parse failure of the granted payload also
            // leaves the denied object null. In that case "state" still says SUCCESS, but the
            // affected lists come back null.
            ActiveUser.RequestPermissionCBWithData cb = new ActiveUser.RequestPermissionCBWithData() {
                @Override
                public void requestPermissionCBWithData(final ActiveUser.REQUEST_PERMISSION_STATE request_permission_state, final String jsonParcedDataGranted, final String jsonParcedDataDenied) {
                    JSONObject jsonObjGranted = null;
                    JSONObject jsonObjDenied = null;

                    if(request_permission_state == ActiveUser.REQUEST_PERMISSION_STATE.SUCCESS) {
                        try {
                            jsonObjGranted = new JSONObject(jsonParcedDataGranted);
                            jsonObjDenied = new JSONObject(jsonParcedDataDenied);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        /** state */
                        delegateArg.put("state", ActiveUser.REQUEST_PERMISSION_STATE.SUCCESS);

                        /** granted list */
                        if(jsonObjGranted != null && jsonObjGranted.has("grantedList")) {
                            try {
                                // Converts the JSON array into a String array of the same length.
                                // For example {"grantedList":["a","b"]} gives {"a","b"}, an empty
                                // array gives a zero-length array rather than null, and a missing
                                // key gives null.
                                String tmpStringArrayGranted[] = new String[jsonObjGranted.getJSONArray("grantedList").length()];
                                if(jsonObjGranted.getJSONArray("grantedList").length() >= 1) {
                                    for(int i=0; i<jsonObjGranted.getJSONArray("grantedList").length(); i++) {
                                        tmpStringArrayGranted[i] = jsonObjGranted.getJSONArray("grantedList").getString(i);
                                    }
                                }
                                delegateArg.put("grantedList", tmpStringArrayGranted);
                            } catch(Exception e) {
                                e.printStackTrace();
                                delegateArg.put("grantedList", null);
                            }
                        } else {
                            delegateArg.put("grantedList", null);
                        }

                        /** denied list */
                        if(jsonObjDenied != null && jsonObjDenied.has("deniedList")) {
                            try {
                                // Same conversion as the granted list, applied to "deniedList" in
                                // the denied payload.
                                String tmpStringArrayDenied[] = new String[jsonObjDenied.getJSONArray("deniedList").length()];
                                if(jsonObjDenied.getJSONArray("deniedList").length() >= 1) {
                                    for(int i=0; i<jsonObjDenied.getJSONArray("deniedList").length(); i++) {
                                        tmpStringArrayDenied[i] = jsonObjDenied.getJSONArray("deniedList").getString(i);
                                    }
                                }
                                delegateArg.put("deniedList", tmpStringArrayDenied);
                            } catch(Exception e) {
                                e.printStackTrace();
                                delegateArg.put("deniedList", null);
                            }
                        } else {
                            delegateArg.put("deniedList", null);
                        }

                        // A successful request pops with a null error whatever the list
                        // conversions produced.
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
                    } else {
                        // Any non-SUCCESS state from ActiveUser is reported as ERROR with both
                        // lists explicitly null.
                        delegateArg.put("state", ActiveUser.REQUEST_PERMISSION_STATE.ERROR);
                        delegateArg.put("grantedList", null);
                        delegateArg.put("deniedList", null);

                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
                    }
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // "requests" must be an array. Each element is copied into a JSONArray, and a
                // single non-String element rejects the whole request; for example ["a", 5] stops
                // at 5 and reports WRONG_TYPE_DATA.
                Object [] requests = (Object[])args.getObject("requests");
                if(requests != null) {
                    JSONArray convertData = new JSONArray();
                    for(Object item : requests) {
                        if(item instanceof String) {
                            String strItem = (String)item;
                            convertData.put(strItem);
                        } else {
                            requests = null;
                            convertData = null;
                            break;
                        }
                    }

                    if(requests != null) {
                        // ActiveUser takes the list as text shaped like {"requests":["a","b"]}.
                        JSONObject jsonObjForRequested = new JSONObject();
                        try {
                            jsonObjForRequested.put("requests", convertData);
                        } catch(Exception e) {
                            e.printStackTrace();
                            jsonObjForRequested = null;
                        }

                        if(jsonObjForRequested == null) {
                            delegateArg.put("state", ActiveUser.REQUEST_PERMISSION_STATE.WRONG_TYPE_DATA);

                            C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
                        } else {
                            C2SModule.social.libActiveUser.requestUserPermissions(jsonObjForRequested.toString(), cb);
                        }
                    } else {
                        delegateArg.put("state", ActiveUser.REQUEST_PERMISSION_STATE.WRONG_TYPE_DATA);

                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
                    }
                } else {
                    // A missing "requests" value is rejected the same way as an array holding a
                    // non-String element.
                    delegateArg.put("state", ActiveUser.REQUEST_PERMISSION_STATE.WRONG_TYPE_DATA);

                    C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
                }
            } else {
                // Below Android 6.0 the request is never passed to ActiveUser;
                // NOT_SUPPORT_OS_VERSION is returned in "state" instead.
                delegateArg.put("state", ActiveUser.REQUEST_PERMISSION_STATE.NOT_SUPPORT_OS_VERSION);

                C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
            }

            return new C2SModuleError();
        }

        // Reached for a missing or unknown "type". The handler has not been pushed on this path,
        // so nothing is left queued.
        return new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg);
    }

    public static C2SModuleError SendData(String jsonOfArgs) {
        return SendData(jsonOfArgs, null);
    }
    public static C2SModuleError SendData(C2SModuleArgument args) {
        return SendData(args, null);
    }
    /**
     * Parses like the other entry points. The handler is passed through but never used, since
     * SendData reports only through its return value.
     */
    public static C2SModuleError SendData(String jsonOfArgs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfArgs != null && !jsonOfArgs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfArgs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SendData(args, completionHandler);
    }

    /**
     * Creates social on demand. Both log types run synchronously on the caller's thread.
     */
    public static C2SModuleError SendData(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if (C2SModule.social == null) {
            C2SModule.social = new C2SModuleSocial();
        }

        if(args == null) {
            args = new C2SModuleArgument();
        }

        String argType = args.getString("type");
        String argLogData = "";

        if ("funnelsLogs".equals(argType)) {
            // funnelsId is passed on as given, even when missing. A missing or empty "optionTag"
            // is sent as an empty string.
            String funnelsId = args.getString("funnelsId");
            String optionTag = "";

            if (TextUtils.isEmpty(args.getString("optionTag")) == false) {
                optionTag = args.getString("optionTag");
            }

            C2SModule.social.libActiveUser.sendFunnelsLogs(funnelsId, optionTag);

            return new C2SModuleError();
        } else if ("analyticsLog".equals(argType)) {
            if (args.containsKey("analyticsLogData")) {
                // Without "analyticsLogData" an empty string is sent. sendAnalyticsLog returning 1
                // means accepted; any other value becomes InvalidArg.
                argLogData = args.getString("analyticsLogData");
            }
            int analyticsLogResult = C2SModule.social.libActiveUser.sendAnalyticsLog(argLogData);

            if (analyticsLogResult == 1) {
                return new C2SModuleError();
            } else {
                return new C2SModuleError("invalid logData", C2SModuleError.Code.InvalidArg);
            }
        }

        return new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg);
    }

    public static C2SModuleError SetGameInfo(String jsonOfArgs) {
        return SetGameInfo(jsonOfArgs, null);
    }
    public static C2SModuleError SetGameInfo(C2SModuleArgument args) {
        return SetGameInfo(args, null);
    }
    public static C2SModuleError SetGameInfo(String jsonOfArgs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfArgs != null && !jsonOfArgs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfArgs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetGameInfo(args, completionHandler);
    }

    /**
     * Validation needs a non-empty serverId, a non-empty gameLanguage, or an "emergencyMode" key
     * of any value. For example {"emergencyMode":false} passes, changes nothing and returns
     * success, while {} returns InvalidArg.
     */
    public static C2SModuleError SetGameInfo(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if(args == null) {
            args = new C2SModuleArgument();
        }

        if(C2SModule.social == null) {
            C2SModule.social = new C2SModuleSocial();
        }

        if(completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.SocialSetGameInfo, result, error);
                }
            };
        }

        String serverId = args.getString("serverId");
        String gameLanguage = args.getString("gameLanguage");
        boolean emergencyMode = args.getBoolean("emergencyMode");

        if(TextUtils.isEmpty(serverId) && TextUtils.isEmpty(gameLanguage) && !args.containsKey("emergencyMode")) {
            return new C2SModuleError("Invalid argument.", C2SModuleError.Code.InvalidArg);
        }

        // serverId and gameLanguage are applied independently; each one is set only when
        // non-empty.
        if(!TextUtils.isEmpty(serverId) && C2SModule.social.libActiveUser != null) {
            C2SModule.social.libActiveUser.setServerId(serverId);
        }

        if(!TextUtils.isEmpty(gameLanguage) && C2SModule.social.libActiveUser != null) {
            C2SModule.social.libActiveUser.setGameLanguage(gameLanguage);
        }

        // Unlike Info and Show, this path calls the handler synchronously on the caller's thread.
        // vid is first taken from the stored property and, when the mode switch succeeds, replaced
        // by the live account's vid.
        if(emergencyMode) {
            Logger.INSTANCE.d("[C2SModuleSocial] SetGameInfo, emergencyMode");
            boolean result = AuthImpl.INSTANCE.setEmergencyMode();

            C2SModule.social.vid = Property.Companion.getINSTANCE().getValue(AuthKeys.ACCOUNT_VID);

            if (result) {
                Logger.INSTANCE.d("[C2SModuleSocial] SetGameInfo, emergencyMode(true)");

                HiveLifecycle.HiveAccount hiveAccount = HiveLifecycle.INSTANCE.getAccount();

                C2SModule.social.vid = hiveAccount.getVid();

                try {
                    // If the account cannot be converted to JSON, the exception is only printed
                    // and the handler is never called for this request.
                    C2SModuleArgument delegateArg = new C2SModuleArgument(hiveAccount.toJSON());

                    completionHandler.onComplete(delegateArg, null);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.INSTANCE.d("[C2SModuleSocial] SetGameInfo, emergencyMode(false)");
                // This failure reaches only the handler. The method itself still returns the
                // default error below.
                completionHandler.onComplete(null, new C2SModuleError("Account Info is Null", C2SModuleError.Code.Fail));
            }
        }

        return new C2SModuleError();
    }

    public static C2SModuleError UpdateServerId(String jsonOfArgs) {
        return UpdateServerId(jsonOfArgs, null);
    }
    public static C2SModuleError UpdateServerId(C2SModuleArgument args) {
        return UpdateServerId(args, null);
    }
    public static C2SModuleError UpdateServerId(String jsonOfArgs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfArgs != null && !jsonOfArgs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfArgs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return UpdateServerId(args, completionHandler);
    }
    /**
     * Requires a non-empty "serverId". It uses updateServerId, not the setServerId that Initialize
     * and SetGameInfo call. The handler is never used; the result is returned directly.
     */
    public static C2SModuleError UpdateServerId(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if(args == null) {
            args = new C2SModuleArgument();
        }

        if(C2SModule.social == null) {
            C2SModule.social = new C2SModuleSocial();
        }

        String serverId = args.getString("serverId");

        if(TextUtils.isEmpty(serverId)) {
            return new C2SModuleError("Invalid argument.", C2SModuleError.Code.InvalidArg);
        }

        if(C2SModule.social.libActiveUser != null) {
            C2SModule.social.libActiveUser.updateServerId(serverId);

            return new C2SModuleError();
        } else {
            return new C2SModuleError("ActiveUser need initialize.", C2SModuleError.Code.FailOperation);
        }
    }

    public static C2SModuleError UpdateGameLanguage(String jsonOfArgs) {
        return UpdateGameLanguage(jsonOfArgs, null);
    }
    public static C2SModuleError UpdateGameLanguage(C2SModuleArgument args) {
        return UpdateGameLanguage(args, null);
    }
    public static C2SModuleError UpdateGameLanguage(String jsonOfArgs, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument args = null;
        if(jsonOfArgs != null && !jsonOfArgs.isEmpty()) {
            try {
                args = C2SModule.gson.fromJson(jsonOfArgs, C2SModuleArgument.class);
            } catch(Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return UpdateGameLanguage(args, completionHandler);
    }
    /**
     * Mirrors UpdateServerId for "gameLanguage". An empty value gives InvalidArg, and a missing
     * ActiveUser gives FailOperation.
     */
    public static C2SModuleError UpdateGameLanguage(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
        if(args == null) {
            args = new C2SModuleArgument();
        }

        if(C2SModule.social == null) {
            C2SModule.social = new C2SModuleSocial();
        }

        String gameLanguage = args.getString("gameLanguage");

        if(TextUtils.isEmpty(gameLanguage)) {
            return new C2SModuleError("Invalid argument.", C2SModuleError.Code.InvalidArg);
        }

        if(C2SModule.social.libActiveUser != null) {
            C2SModule.social.libActiveUser.updateGameLanguage(gameLanguage);

            return new C2SModuleError();
        } else {
            return new C2SModuleError("ActiveUser need initialize.", C2SModuleError.Code.FailOperation);
        }
    }

    /**
     * sns.Initialize may finish later, so every later step runs inside its completion callback and
     * none of them runs if sns fails.
     */
    public void InitNext() {
        final C2SModuleSocial current = this;

        // Called only from FnActiveUserCB after ActiveUser reports success. Each step below that
        // fails resets initStatus to None and pops the SocialInitialize handler with its error, so
        // Initialize may be called again. Order matters: sns first, then inapp, inappV4, push,
        // promotion, and tracking last.
        C2SModule.sns.Initialize(this.argSns, new C2SModuleSns.C2SModuleSnsInitCompletionHandler() {
            @Override
            public void onComplete(C2SModuleError error) {
                // A null error and an error with the Success code both count as success.
                if(error != null && error.getCode() != C2SModuleError.Code.Success) {
                    current.initStatus = C2SModuleSocialInitStatus.None;
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, error);
                    return;
                }

                // an inapp or inappV4 failure is reported but does not stop initialization
                if(argInapp != null) {
                    // Initialize creates C2SModule.inapp whenever argInapp is non-null, so the
                    // module exists whenever this branch runs.
                    C2SModuleError _error = C2SModule.inapp.initialize(argInapp);

                    if(_error.getCode() != C2SModuleError.Code.Success) {
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, _error);
                    }
                }

                if(C2SModule.inappV4 != null) {
                    C2SModuleError _error = C2SModule.inappV4.initialize(argInappV4);

                    if(_error.getCode() != C2SModuleError.Code.Success) {
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, _error);
                    }
                }

                // Push cannot be skipped. A push failure ends the chain before promotion, leaves
                // initStatus at None and pops the pending handler with that error.
                C2SModuleError _error = C2SModule.push.initialize(argPush);
                if(_error.getCode() != C2SModuleError.Code.Success) {
                    current.initStatus = C2SModuleSocialInitStatus.None;
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, _error);
                    return;
                }


                // The plain promotion module wins whenever it exists. Otherwise hivePromotion is
                // used, which Initialize creates when "HivePromotion" is given, so one of the two
                // must exist by this point.
                if(C2SModule.promotion != null) {
                    _error = C2SModule.promotion.initialize(argPromotion);
                    if(_error.getCode() != C2SModuleError.Code.Success) {
                        current.initStatus = C2SModuleSocialInitStatus.None;

                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, _error);
                        return;
                    }
                }else{
                    _error = C2SModule.hivePromotion.initialize(argHivePromotion);
                    if(_error.getCode() != C2SModuleError.Code.Success) {
                        current.initStatus = C2SModuleSocialInitStatus.None;

                        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, _error);
                        return;
                    }
                }

                // initStatus becomes Initted only on this path, with or without "InappV4"
                // arguments, and the pending SocialInitialize handler gets the login state.
                current.initStatus = C2SModuleSocialInitStatus.Initted;
                // The login state passed to the sns step. "did" is read from ActiveUser after it
                // has reported success, and the sns call gets no handler of its own.
                C2SModuleArgument authPushV4 = new C2SModuleArgument();
                authPushV4.put("isAuthorized", C2SModule.social.isAuthorized);
                authPushV4.put("autoLoginType", C2SModule.social.autoLoginType);
                authPushV4.put("did", ActiveUser.getDID());

                C2SModule.sns.PGSLoginProcInternal(authPushV4, null);

                // Tracking comes last and uses the static argTracking. It is skipped when a
                // tracker already exists, for example one created by Initialize from "Tracking".
                if (argTracking != null) {
                    if (C2SModule.tracking == null) {
                        C2SModule.tracking = new C2SModuleTracker(argTracking);
                    }
                }
            }
        });
    }

    /**
     * Logging, notifiers and analytics settings are reapplied on every call, even while a start is
     * in progress. The notifiers must be set before start so that the ActiveUser result reaches
     * FnActiveUserCB.
     */
    public C2SModuleError initialize(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler)
    {
        boolean showLog = args.getBoolean("showLog");
        // Overwrites the static flags from the top-level keys. useSandBox uses the same
        // "useSandbox" key that set the zone in Initialize, so zone and server agree.
        useStaging = args.getBoolean("useStaging");
        useSandBox = args.getBoolean("useSandbox");
        boolean permissionWriteExternalStoragea = args.getBoolean("permissionWriteExternalStorage");

        C2SModuleNetwork.isShowLog = showLog;
        libActiveUser.setLogged(showLog);

        libActiveUser.setActiveUserNotifier(new FnActiveUserCB());
        libActiveUser.setUserAgreeNotifier(new FnUserAgreeCB());

        // Applied before start, so the storage permission is included when ActiveUser asks for
        // permissions.
        if(permissionWriteExternalStoragea == true) {
            libActiveUser.setEnableRequestStoragePermission();
        }

        // the last key present wins: send limit, then queue limit, then send cycle
        int sendCycleSecond = 0;

        if (args.containsKey("analyticsSendLimit")) {
            sendCycleSecond = args.getInteger("analyticsSendLimit");
        }

        if (args.containsKey("analyticsQueueLimit")) {
            sendCycleSecond = args.getInteger("analyticsQueueLimit");
        }

        if (args.containsKey("analyticsSendCycleSecond")) {
            sendCycleSecond = args.getInteger("analyticsSendCycleSecond");
        }

        libActiveUser.setAnalyticsLogSettings(sendCycleSecond, 0, 0);

        // None starts ActiveUser for the first time, Progress refuses a concurrent start, and
        // Initted starts ActiveUser again.
        switch (this.initStatus) {
            case None:
                // Set to Progress before start, so a second Initialize made before ActiveUser
                // answers takes the Progress branch and does not start it twice.
                this.initStatus = C2SModuleSocialInitStatus.Progress;

                checkAgreement = args.getBoolean("checkAgreement");
                agreementColorType = args.getInteger("agreementColorType");

                // The permission view is turned off only by an explicit false. An absent key or
                // true leaves the ActiveUser default.
                if (args.containsKey("showHivePermissionView") && args.getBoolean("showHivePermissionView") == false) {
                    libActiveUser.setIsShowPermissionView(false);
                }

                // Server choice: useSandBox gives SANDBOX_SERVER, otherwise useDevelop gives
                // STAGING_SERVER, otherwise live. An explicit "showNotice" false adds a false
                // argument. Absent or true uses the shorter overload, and for live that is the
                // no-argument start.
                if (useSandBox) {
                    if (args.containsKey("showNotice")) {
                        if(args.getBoolean("showNotice") == false) {
                            libActiveUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER, false);
                        } else {
                            libActiveUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
                        }
                    } else {
                        libActiveUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
                    }
                } else {
                    if (useDevelop) {
                        if (args.containsKey("showNotice")) {
                            if(args.getBoolean("showNotice") == false) {
                                libActiveUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
                            } else {
                                libActiveUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
                            }
                        } else {
                            libActiveUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
                        }
                    } else {
                        if (args.containsKey("showNotice")) {
                            if(args.getBoolean("showNotice") == false) {
                                libActiveUser.start(ModuleManager.SERVER_STATE.LIVE_SERVER, false);
                            } else {
                                libActiveUser.start();
                            }
                        } else {
                            libActiveUser.start();
                        }
                    }
                }

                return new C2SModuleError();
            // No restart happens here. The handler Initialize just pushed stays queued, and the
            // first start's result will pop it.
            case Progress:
                return new C2SModuleError("init progress", C2SModuleError.Code.OperationPending);
            // Restarting from Initted refreshes checkAgreement only; color type and permission
            // view keep their first values. The status stays Initted, and a successful ActiveUser
            // result runs the whole InitNext chain again.
            case Initted:
                checkAgreement = args.getBoolean("checkAgreement");

                if (useSandBox) {
                    if (args.containsKey("showNotice")) {
                        if(args.getBoolean("showNotice") == false) {
                            libActiveUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER, false);
                        } else {
                            libActiveUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
                        }
                    } else {
                        libActiveUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
                    }
                } else {
                    if (useDevelop) {
                        if (args.containsKey("showNotice")) {
                            if(args.getBoolean("showNotice") == false) {
                                libActiveUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
                            } else {
                                libActiveUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
                            }
                        } else {
                            libActiveUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
                        }
                    } else {
                        if (args.containsKey("showNotice")) {
                            if(args.getBoolean("showNotice") == false) {
                                libActiveUser.start(ModuleManager.SERVER_STATE.LIVE_SERVER, false);
                            } else {
                                libActiveUser.start();
                            }
                        } else {
                            libActiveUser.start();
                        }
                    }
                }
                return new C2SModuleError();
            default:
                break;
        }

        return new C2SModuleError();
    }

    /**
     * These lifecycle overrides of C2SModule have no body here, so this module does nothing on
     * activity events or permission results.
     */
    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onStartInternal()
    {

    }

    @Override
    public void onResumeInternal()
    {
    }

    @Override
    public void onPauseInternal()
    {
    }

    @Override
    public void onNewIntentInternal(Intent intent)
    {

    }

    @Override
    public void onRestartInternal()
    {
    }

    @Override
    public void onStopInternal()
    {
    }

    @Override
    public void onDestroyInternal()
    {
    }

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * None means Initialize may start ActiveUser, Progress means a start is waiting for its
     * result, and Initted means InitNext reached the end of its chain.
     */
    public enum C2SModuleSocialInitStatus {
        None,
        Progress,
        Initted
    }

    /**
     * Matching uses String equality, so only the exact lowercase words change the orientation. Any
     * other value is ignored and the ActiveUser setting stays as it was.
     */
    private static void setHiveOrientation(String orientation) {
        switch(orientation) {
            case "all":
                social.libActiveUser.setModuleOrientation(0);    // all
                break;
            case "portrait":
                social.libActiveUser.setModuleOrientation(1);    // portrait
                break;
            case "landscape":
                social.libActiveUser.setModuleOrientation(2);    // landscape
                break;
            default:    // nothing
                break;
        }
    }

    //=====================================RESULT BACK
    private class FnActiveUserCB implements ActiveUserNotifier {
        /**
         * initialize registers this notifier only on C2SModule.social, so C2SModule.social and
         * C2SModuleSocial.this are the same object here. A result of 0 continues with InitNext.
         * Any other value sets initStatus back to None and pops the SocialInitialize handler with
         * FailOperation, so Initialize can be called again.
         */
        @Override
        public void onActiveUserResult(int result) {
            Log.e("ActiveUserNotifier", "onActiveUserResult");
            if (result != 0) {
                C2SModule.social.initStatus = C2SModuleSocialInitStatus.None;
                C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, new C2SModuleError("ACTIVE_USER_GETDID_FAIL", C2SModuleError.Code.FailOperation));
            } else {
                C2SModuleSocial.this.InitNext();
            }
        }
    }

    private class FnUserAgreeCB implements UserAgreeNotifier {
        /**
         * The agreement result is only logged; it does not change initStatus or any pending
         * handler.
         */
        @Override
        public void onUserAgreeResult(int result) {
            Log.e("UserAgreeNotifier", "onUserAgreeResult");
        }

    }
}
