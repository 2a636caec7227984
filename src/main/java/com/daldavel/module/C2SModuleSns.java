/*
 * Static entry points for social-network operations (connect, friends, login, logout, message,
 * post, session, show, unregister, user, PGS login, save/load data and guest info), each of which
 * forwards to the single subclass instance held in C2SModule.sns. Most operations come in four
 * overloads: JSON string, JSON string plus handler, argument object, and argument object plus
 * handler. The string forms parse with C2SModule.gson and return InvalidJsonFormat on a parse
 * failure, and every overload ends in the (argument, handler) form. When no handler is given, the
 * result goes to C2SModule.delegate, tagged with the matching C2SModuleApi value. Login, Logout
 * and Unregister wrap the handler so they can update the shared C2SModule.social fields (vid, uid,
 * autoLoginType) and the login user info before the result is passed on.
 */
package com.daldavel.module;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;
import com.galvivo.base.Property;

import java.util.HashMap;

/**
 * Subclasses supply the *Internal hooks and Initialize, and the static methods reach them only
 * through C2SModule.sns. That field must therefore be set before any static call here; otherwise
 * the dereference throws before any handler runs.
 */
public abstract class C2SModuleSns extends C2SModule {

    public static final String IS_AUTHORIZED = "akfiekslfkeifjalgr";

    private ProgressBar _spinner;
    private ImageView closeButton;
    private TextView closeButtonText;
    private ImageView hiveLogo;
    private RelativeLayout topLayout;

    /**
     * Logging settings that subclasses can read; isShowLog starts false, so logging gated on it
     * stays off until a subclass or caller sets it.
     */
    protected boolean isShowLog = false;
    protected String TAG = "hub log";

    /**
     * Reports only an error from Initialize, with no result argument. This differs from the
     * (result, error) handler used by every other operation here.
     */
    public interface C2SModuleSnsInitCompletionHandler {
        void onComplete(C2SModuleError error);
    }

    public interface IPostWebView {
        void onWebViewFinish(String url);
    }

    private int social_dialog_id = 0;

    /**
     * Public session values that start as null and are left to subclasses and callers to fill in;
     * no static method in this class reads or writes them.
     */
    public String formalVid = null;
    public String sessionToken = null;
    public String selectUrl = null;
    public  String usedVid_userid = null;

    /**
     * Counters that start at zero; nothing in this class changes them.
     */
    public  int newMessageCount = 0;
    public  int newFriendCount = 0;
    public  int newRequestCount = 0;

    /**
     * Two separate maps for the two lookup directions; putting an entry in one does not update the
     * other, so any code writing them must keep both in step.
     */
    public HashMap<String, String> vid2uid = new HashMap<String, String>();
    public HashMap<String, String> uid2vid = new HashMap<String, String>();

    public String appScopedId = null;

    /**
     * Reports its outcome through the init handler instead of a return value, so callers must wait
     * for onComplete before relying on the module.
     */
    public abstract void Initialize(C2SModuleArgument arg, C2SModuleSnsInitCompletionHandler completion);

    /**
     * The public wrappers always pass a non-null handler to these hooks, and every hook except
     * LoadDataInternal also always gets a non-null argument. Whatever error a hook returns is
     * returned unchanged to the caller of the public method, while the operation result reaches
     * the handler.
     */
    protected abstract C2SModuleError LoginInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError LogoutInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError UnregisterInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError ConnectInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError FriendsInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError MessageInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError PostInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError SessionInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError ShowInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError UserInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError PGSLoginProcInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);

    protected abstract C2SModuleError SaveDataInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);
    protected abstract C2SModuleError LoadDataInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completion);


    /**
     * Always returns 0 and reads no state.
     */
    public static int GetIsPGS() {
        return 0;
    }

    /**
     * Returns "" when C2SModule.social is null or its autoLoginType is null or empty. Otherwise it
     * returns the stored type, for example "platform" after a login result that carried a uid, or
     * "guest" after one without.
     */
    public static String GetLoginType() {
        if( C2SModule.social == null)
            return "";

        return !TextUtils.isEmpty(C2SModule.social.autoLoginType) ? C2SModule.social.autoLoginType : "";
    }

    /**
     * A null or empty string leaves the argument null, which the argument overload rejects with
     * InvalidArg; for example, passing "" returns InvalidArg. Malformed JSON returns
     * InvalidJsonFormat with the parser's exception message.
     */
    public static C2SModuleError SetGuestUserInfo(String arg) {
        C2SModuleArgument a = null;
        if(arg != null && !arg.isEmpty()) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return SetGuestUserInfo(a);
    }

    /**
     * Same parsing rules as the single-argument string form; the handler is passed through to the
     * argument overload.
     */
    public static C2SModuleError SetGuestUserInfo(String arg, C2SModuleCompletionHandler completion) {
        C2SModuleArgument a = null;
        if(arg != null && !arg.isEmpty()) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return SetGuestUserInfo(a, completion);
    }

    /**
     * Passes a null handler; the result is returned directly rather than through the delegate.
     */
    public static C2SModuleError SetGuestUserInfo(C2SModuleArgument arg) {
        return SetGuestUserInfo(arg, null);
    }

    /**
     * Success is signalled by a default-constructed C2SModuleError returned to the caller. A null
     * argument fails with InvalidArg before any stored value is touched.
     */
    public static C2SModuleError SetGuestUserInfo(C2SModuleArgument arg, C2SModuleCompletionHandler completion) {
        if( arg == null ) {
            return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
        }

        // "remove" clears the stored guest credentials
        String type = arg.getString("type");
        // The match is exact and case-sensitive, so "Remove" or "REMOVE" falls through to the
        // store path and then fails unless both guest fields are present. Both keys are removed,
        // so no half-cleared guest identity is left behind.
        if( !TextUtils.isEmpty(type) && type.equals("remove") ) {
            Property.Companion.getINSTANCE().removeValue(C2SModuleSnsHub.getGuestVidKey());
            Property.Companion.getINSTANCE().removeValue(C2SModuleSnsHub.getGuestVidSessionKey());
            return new C2SModuleError();
        }

        // Both values are required. For example, guestVid "v1" with an empty guestSessionToken
        // returns InvalidArg and leaves the stored values as they were.
        String guestVid = arg.getString("guestVid");
        String guestSessionToken = arg.getString("guestSessionToken");
        if(TextUtils.isEmpty(guestVid) || TextUtils.isEmpty(guestSessionToken)) {

            return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
        }

        // Both values are known to be non-empty at this point, so the SaveEmptyString option does
        // not change what is written. The vid and its session token are written under the paired
        // keys from C2SModuleSnsHub.
        Property.Companion.getINSTANCE().setValue(C2SModuleSnsHub.getGuestVidKey(), guestVid, Property.PropertySaveOption.SaveEmptyString);
        Property.Companion.getINSTANCE().setValue(C2SModuleSnsHub.getGuestVidSessionKey(), guestSessionToken, Property.PropertySaveOption.SaveEmptyString);

        return new C2SModuleError();
    }

    /**
     * A null or empty string is not an error here: it becomes a null argument, which the full
     * overload replaces with an empty C2SModuleArgument.
     */
    public static C2SModuleError Connect(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && !arg.isEmpty()) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Connect(a);
    }

    /**
     * Parses like Connect(String), then passes the caller's handler, which may be null, to the
     * full overload.
     */
    public static C2SModuleError Connect(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && !arg.isEmpty()) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Connect(a, completion);
    }

    /**
     * Passes a null handler, so the result goes to the delegate.
     */
    public static C2SModuleError Connect(C2SModuleArgument arg)
    {
        return Connect(arg, null);
    }

    /**
     * Substitutes an empty argument for null and a delegate-forwarding handler tagged SnsConnect
     * for a null handler, then returns ConnectInternal's error unchanged. The delegate handler
     * dereferences C2SModule.delegate when it fires, so the delegate must be set whenever no
     * handler is given.
     */
    public static C2SModuleError Connect(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsConnect, result, err);
            }
        } : completion;

        return C2SModule.sns.ConnectInternal(arguments, social_completion);
    }

    /**
     * Same parse-then-forward pattern as Connect(String).
     */
    public static C2SModuleError Friends(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Friends(a);
    }

    public static C2SModuleError Friends(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Friends(a, completion);
    }

    public static C2SModuleError Friends(C2SModuleArgument arg)
    {
        return Friends(arg, null);
    }

    /**
     * Same defaults as Connect, except that the fallback handler reports under SnsFriends.
     */
    public static C2SModuleError Friends(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsFriends, result, err);
            }
        } : completion;

        return C2SModule.sns.FriendsInternal(arguments, social_completion);
    }

    /**
     * Same parse-then-forward pattern; an empty string ends up as an empty argument.
     */
    public static C2SModuleError Login(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Login(a);
    }

    public static C2SModuleError Login(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Login(a, completion);
    }

    public static C2SModuleError Login(C2SModuleArgument arg)
    {
        return Login(arg, null);
    }

    /**
     * Two handlers are layered: the caller's handler, or the SnsLogin delegate fallback, sits
     * inside an internal handler that LoginInternal actually receives.
     */
    public static C2SModuleError Login(C2SModuleArgument arg, final C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        final C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsLogin, result, err);
            }
        } : completion;

        // This wrapper runs first, so C2SModule.social and the login user info are already updated
        // by the time the caller's handler sees the result.
        C2SModuleCompletionHandler complete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                // Shared state changes only on success; a failed login leaves the previous vid,
                // uid and autoLoginType as they were.
                if(err == null) {
                    String vid = result.getString("vid");
                    String uid = result.getString("uid");
                    String sessionToken = result.getString("sessionToken");
                    String uidSession = result.getString("uidSession");

                    // A result without a vid keeps the vid from before, instead of clearing it.
                    if(vid != null) {
                        C2SModule.social.vid = vid;
                    }

                    // The presence of uid decides the login type. For example, a result {vid:"v1"}
                    // with no uid sets vid to "v1" and autoLoginType to "guest", and social.uid
                    // keeps its earlier value.
                    if(uid != null) {
                        C2SModule.social.autoLoginType = "platform";
                        C2SModule.social.uid = uid;
                    } else {
                        C2SModule.social.autoLoginType = "guest";
                    }

                    // Records all four values even when some are null, so the login user info can
                    // differ from C2SModule.social; for example, a guest login stores a null uid
                    // here while social.uid keeps its earlier value.
                    C2SModuleLoginUserInfo.getInstance().setLoginUserInfo(uid, uidSession, vid, sessionToken);
                }

                // Called for both success and failure, with the unmodified result and error.
                social_completion.onComplete(result, err);
            }
        };

        return C2SModule.sns.LoginInternal(arguments, complete);
    }

    /**
     * Requires a handler and returns InvalidArg without one; unlike the other operations, there is
     * no delegate fallback. The argument may be null and is passed to LoadDataInternal as it is.
     */
    public static C2SModuleError LoadData(C2SModuleArgument arg, final C2SModuleCompletionHandler completion) {
        if(completion == null) {
            return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
        }

        return C2SModule.sns.LoadDataInternal(arg, completion);
    }

    /**
     * Same parse-then-forward pattern; an empty string ends up as an empty argument.
     */
    public static C2SModuleError Logout(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Logout(a);
    }

    public static C2SModuleError Logout(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Logout(a, completion);
    }

    public static C2SModuleError Logout(C2SModuleArgument arg)
    {
        return Logout(arg, null);
    }

    /**
     * As with Login, the internal handler updates shared state before calling the caller's handler
     * or the SnsLogout delegate fallback.
     */
    public static C2SModuleError Logout(C2SModuleArgument arg, final C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        final C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsLogout, result, err);
            }
        } : completion;

        C2SModuleCompletionHandler complete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                // The reset runs whether or not err is set, unlike Login and Unregister. It is
                // skipped only when the result's service is exactly "facebook"; a result with no
                // service still clears state, because the constant-first equals accepts a null
                // value.
                if(!"facebook".equals(result.getString("service"))) {
                    // Drops back to "authorized" when the social object is still marked
                    // authorized, and otherwise to "", which GetLoginType then reports as "".
                    C2SModule.social.autoLoginType = C2SModule.social.isAuthorized ? "authorized" : "";
                    C2SModule.social.vid = null;
                    C2SModule.social.uid = null;

                    // Tracking is reset only if a tracking module exists; a null tracking field is
                    // skipped.
                    if(C2SModule.tracking != null) {
                        C2SModule.tracking.reset();
                    }

                    C2SModuleLoginUserInfo.getInstance().clear();
                }

                // Called after the reset, with the unmodified result and error.
                social_completion.onComplete(result, err);
            }
        };

        return C2SModule.sns.LogoutInternal(arguments, complete);
    }

    /**
     * Same parse-then-forward pattern as the other string overloads.
     */
    public static C2SModuleError Message(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Message(a);
    }

    public static C2SModuleError Message(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Message(a, completion);
    }

    public static C2SModuleError Message(C2SModuleArgument arg)
    {
        return Message(arg, null);
    }

    /**
     * Default empty argument, plus a delegate fallback tagged SnsMessage, before calling
     * MessageInternal.
     */
    public static C2SModuleError Message(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsMessage, result, err);
            }
        } : completion;

        return C2SModule.sns.MessageInternal(arguments, social_completion);
    }

    /**
     * Same parse-then-forward pattern as the other string overloads.
     */
    public static C2SModuleError Post(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Post(a);
    }

    public static C2SModuleError Post(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Post(a, completion);
    }

    public static C2SModuleError Post(C2SModuleArgument arg)
    {
        return Post(arg, null);
    }

    /**
     * Default empty argument, plus a delegate fallback tagged SnsPost, before calling
     * PostInternal.
     */
    public static C2SModuleError Post(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsPost, result, err);
            }
        } : completion;

        return C2SModule.sns.PostInternal(arguments, social_completion);
    }

    /**
     * Same parse-then-forward pattern as the other string overloads.
     */
    public static C2SModuleError Session(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Session(a);
    }

    public static C2SModuleError Session(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Session(a, completion);
    }

    public static C2SModuleError Session(C2SModuleArgument arg)
    {
        return Session(arg, null);
    }

    /**
     * Default empty argument, plus a delegate fallback tagged SnsSession; no shared state is
     * touched.
     */
    public static C2SModuleError Session(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsSession, result, err);
            }
        } : completion;

        return C2SModule.sns.SessionInternal(arguments, social_completion);
    }

    /**
     * Same parse-then-forward pattern as the other string overloads.
     */
    public static C2SModuleError Show(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Show(a);
    }

    public static C2SModuleError Show(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Show(a, completion);
    }

    public static C2SModuleError Show(C2SModuleArgument arg)
    {
        return Show(arg, null);
    }

    /**
     * Default empty argument, plus a delegate fallback tagged SnsShow, before calling
     * ShowInternal.
     */
    public static C2SModuleError Show(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsShow, result, err);
            }
        } : completion;

        return C2SModule.sns.ShowInternal(arguments, social_completion);
    }

    /**
     * Unlike LoadData, both the argument and the handler are required; either one missing returns
     * InvalidArg without calling SaveDataInternal.
     */
    public static C2SModuleError SaveData(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        if( completion == null || arg == null ) {
            return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
        }

        return C2SModule.sns.SaveDataInternal(arg, completion);
    }

    /**
     * Same parse-then-forward pattern as the other string overloads.
     */
    public static C2SModuleError Unregister(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Unregister(a);
    }

    public static C2SModuleError Unregister(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Unregister(a, completion);
    }

    public static C2SModuleError Unregister(C2SModuleArgument arg)
    {
        return Unregister(arg, null);
    }

    /**
     * The internal handler clears identity before passing the result to the caller's handler or
     * the SnsUnregister delegate fallback.
     */
    public static C2SModuleError Unregister(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        final C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsUnregister, result, err);
            }
        } : completion;

        C2SModuleCompletionHandler complete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                // Only vid and uid are cleared, and only on success. autoLoginType and the login
                // user info keep their values, unlike after Logout.
                if (err == null) {
                    C2SModule.social.vid = null;
                    C2SModule.social.uid = null;
                }

                social_completion.onComplete(result, err);
            }
        };

        return C2SModule.sns.UnregisterInternal(arguments, complete);
    }

    /**
     * Same parse-then-forward pattern as the other string overloads.
     */
    public static C2SModuleError User(String arg)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return User(a);
    }

    public static C2SModuleError User(String arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return User(a, completion);
    }

    public static C2SModuleError User(C2SModuleArgument arg)
    {
        return User(arg, null);
    }

    /**
     * Default empty argument, plus a delegate fallback tagged SnsUser, before calling
     * UserInternal.
     */
    public static C2SModuleError User(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsUser, result, err);
            }
        } : completion;

        return C2SModule.sns.UserInternal(arguments, social_completion);
    }

    /**
     * Same parse-then-forward pattern; invalid JSON returns InvalidJsonFormat.
     */
    public static C2SModuleError PGSLoginProc(String arg) {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return PGSLoginProc(a);
    }

    public static C2SModuleError PGSLoginProc(String arg, C2SModuleCompletionHandler completion) {
        C2SModuleArgument a = null;

        if(arg != null && arg.isEmpty() == false) {
            try {
                a = C2SModule.gson.fromJson(arg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return PGSLoginProc(a, completion);
    }


    public static C2SModuleError PGSLoginProc(C2SModuleArgument arg) {
        return PGSLoginProc(arg, null);
    }

    /**
     * Default empty argument, plus a delegate fallback tagged SnsPGSLoginProc. Unlike Login, it
     * does not wrap the handler, so C2SModule.social is not updated here.
     */
    public static C2SModuleError PGSLoginProc(C2SModuleArgument arg, C2SModuleCompletionHandler completion)
    {
        C2SModuleArgument arguments = (arg == null) ? new C2SModuleArgument() : arg;

        C2SModuleCompletionHandler social_completion = (completion == null) ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError err) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.SnsPGSLoginProc, result, err);
            }
        } : completion;

        return C2SModule.sns.PGSLoginProcInternal(arguments, social_completion);

    }
}
