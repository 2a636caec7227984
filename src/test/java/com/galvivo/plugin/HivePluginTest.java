/*
 * Drives HivePlugin the way an engine bridge would. Each test builds a JSON request that names a
 * class and a method and passes it to executeNative. It then checks either the string returned at
 * once or the single message delivered later to the callback given to the plugin's constructor.
 * That callback receives a target and a JSON string, which are stored joined by a space and split
 * apart again by answer(). Before any request, setup gives the core an init context and registers
 * a plain activity with HiveActivity. Every request carries the same target and handler, so each
 * reply can be matched to its request.
 */
package com.galvivo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.game.provider.GameV4ProviderGoogle;
import com.prilerex.hivecore.HiveCoreInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Each plugin class as the engine reaches it: one JSON request to HivePlugin, the answer back. */
@RunWith(RobolectricTestRunner.class)
public class HivePluginTest {
    /**
     * Each asynchronous reply lands here as the target, a space, and the JSON body.
     */
    private final List<String> answers = new ArrayList<>();
    private final HivePlugin plugin = new HivePlugin((target, json) -> answers.add(target + " " + json));

    @Before
    public void hostActivity() {
        // Set before the activity is built, so the core has an application context by the time
        // HiveActivity.onCreate runs.
        HiveCoreInitProvider.Companion.setInitContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HiveActivity.onCreate(activity, null);
    }

    /** Sends one request; returns the synchronous answer ({} for ""). */
    private JSONObject call(String cls, String method, String fields) throws Exception {
        // The caller's fields are parsed first and the routing keys are put on top, so a field
        // named class, method, target or handler would be replaced.
        JSONObject request = new JSONObject(fields).put("class", cls).put("method", method)
                .put("target", "engine").put("handler", "h1");
        String reply = plugin.executeNative(request.toString());
        // Methods that answer only through the callback return an empty string, as
        // authLogoutAnswers shows; it becomes {} so every reply parses the same way.
        return new JSONObject(reply.isEmpty() ? "{}" : reply);
    }

    /** Waits for the one asynchronous answer, checks its address, handler and result, returns it. */
    private JSONObject answer() throws Exception {
        // Polls at most 250 times, each round running due main-looper tasks and then sleeping 20
        // ms. That allows roughly 5 s of sleep plus looper time for work on other threads to post
        // its reply.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Exactly one reply is expected, so a second message for the same request fails here.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("engine {"));
        // Dropping the target and its space leaves the JSON body.
        JSONObject json = new JSONObject(answers.get(0).substring("engine ".length()));
        assertEquals("h1", json.getString("handler"));
        assertTrue(json.getJSONObject("resultAPI").has("code"));
        return json;
    }

    private static int code(JSONObject answer) throws Exception {
        return answer.getJSONObject("resultAPI").getInt("code");
    }

    @Test
    public void analyticsQueuesALog() throws Exception {
        // Read before and after, so logs already queued do not matter; only the increase of one is
        // checked.
        int before = call("Analytics", "getRemainAnalyticsLogCount", "{}").getInt("getRemainAnalyticsLogCount");
        assertTrue(call("Analytics", "sendAnalyticsLog", "{logData:{category:'test'}}").getBoolean("sendAnalyticsLog"));
        assertEquals(before + 1, call("Analytics", "getRemainAnalyticsLogCount", "{}").getInt("getRemainAnalyticsLogCount"));
    }

    @Test
    public void authLogoutAnswers() throws Exception {
        // Unquoted names and values parse because the org.json tokener is lenient. Logout returns
        // nothing at once, and its outcome arrives only through the callback.
        assertEquals("", plugin.executeNative("{class:Auth,method:logout,target:engine,handler:h1}"));
        answer();
    }

    @Test
    public void configurationSetThenGet() throws Exception {
        call("Configuration", "setServerId", "{setServerId:'server-7'}");
        JSONObject reply = call("Configuration", "getServerId", "{}");
        // A synchronous reply echoes the handler and carries the value under a key named after the
        // method.
        assertEquals("h1", reply.getString("handler"));
        assertEquals("server-7", reply.getString("getServerId"));
    }

    @Test
    public void dataStoreRejectsAnEmptyKey() throws Exception {
        // No key field is sent, and DataStore answers through the callback with its
        // invalid-parameter code.
        call("DataStore", "get", "{}");
        assertEquals(ResultAPI.Code.DataStoreInvalidParam.getValue(), code(answer()));
    }

    @Test
    public void iapv4MarketConnectAnswers() throws Exception {
        call("IAPV4", "marketConnect", "{}");
        answer();
    }

    @Test
    public void loggerSetThenGetFilter() throws Exception {
        call("Logger", "setLogFilter", "{logFilter:{coreLog:Debug,serviceLog:Info}}");
        JSONObject filter = call("Logger", "getLogFilter", "{}").getJSONObject("logFilter");
        assertEquals("Debug", filter.getString("coreLog"));
        assertEquals("Info", filter.getString("serviceLog"));
    }

    @Test
    public void platformHelperRejectsAnEmptyPermissionList() throws Exception {
        // An empty requests array is refused, and the reply still carries an empty denied list.
        call("PlatformHelper", "requestUserPermissions", "{requests:[]}");
        JSONObject answer = answer();
        assertEquals(ResultAPI.Code.PlatformHelperEmptyPermissions.getValue(), code(answer));
        assertEquals(0, answer.getJSONArray("denied").length());
    }

    @Test
    public void providerGoogleUnlockWithoutSignIn() throws Exception {
        // The Google provider is installed explicitly; with no signed-in account, the unlock is
        // refused with the need-sign-in code.
        com.galvivo.ProviderGoogle.INSTANCE.setProvider(GameV4ProviderGoogle.INSTANCE);
        call("ProviderGoogle", "achievementsUnlock", "{achievementId:a1}");
        assertEquals(ResultAPI.Code.AuthV4GoogleNeedSignIn.getValue(), code(answer()));
    }

    @Test
    public void pushRegisterLocalPushAnswers() throws Exception {
        call("Push", "registerLocalPush", "{localPush:{noticeID:3,title:t,msg:m,after:60}}");
        answer();
    }

    @Test
    public void socialFacebookIsLogin() throws Exception {
        assertFalse(call("SocialFacebook", "isLogin", "{}").getBoolean("isLogin"));
    }

    @Test
    public void socialGoogleTakesCallsAndAnswersNothing() throws Exception {
        // SocialGoogle accepts any method name without error, and it sends nothing now or after
        // the looper has run.
        assertEquals("", plugin.executeNative("{class:SocialGoogle,method:anything,target:engine,handler:h1}"));
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void socialHiveGetMyProfileAnswers() throws Exception {
        call("SocialHive", "getMyProfile", "{}");
        assertTrue(answer().has("profileList"));
    }

    @Test
    public void socialV4CommunityOnlyForHive() throws Exception {
        // Asking for the community with the facebook provider type is answered with the social
        // invalid-parameter code.
        call("SocialV4", "showCommunity", "{providerType:facebook}");
        assertEquals(ResultAPI.Code.SocialInvalidParam.getValue(), code(answer()));
    }

    @Test
    public void requestNamingNoMethod() throws Exception {
        // With no method key, the plugin answers at once with the handler and the generic
        // invalid-parameter value under errorCode, and sends nothing through the callback.
        JSONObject reply = new JSONObject(plugin.executeNative("{class:Configuration,handler:h1}"));
        assertEquals("h1", reply.getString("handler"));
        assertEquals(ResultAPI.Companion.getINVALID_PARAM(), reply.getJSONObject("resultAPI").getInt("errorCode"));
        assertTrue(answers.isEmpty());
    }
}
