/*
 * Bridges string-named engine requests to the Google game services object
 * com.galvivo.ProviderGoogle and sends results back as JSON strings through the ICallEngine given
 * at construction. executeNative runs the four achievement and leaderboard write calls directly on
 * the calling thread. It posts the achievements screen, leaderboards screen and player id calls to
 * the most recent activity's UI thread, and drops them if no activity is initialized. Each
 * listener builds its reply with HivePlugin.createResponse from the result and the original
 * request parameters, adds any extra fields, and passes the string to callEngine with the
 * request's targetObject.
 */
package com.galvivo.plugin;

import android.text.TextUtils;
import android.util.Base64;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

public class ProviderGoogle
{

    /**
     * Receives every asynchronous reply built in this class; it is set once in the constructor and
     * shared by all handlers and their listeners.
     */
    private ICallEngine callEngine;

    public ProviderGoogle(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Encodes the UTF-8 bytes of src as Base64 with NO_WRAP, so there are no line breaks; for
     * example "ab" becomes "YWI=". A null src throws inside the try, and the catch returns an
     * empty string instead.
     */
    private String getBase64encode(String src) {
        try {
            byte[] data = src.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            return base64;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Always returns an empty string, because any result arrives later through callEngine. An
     * unrecognised method name does nothing, although once the activity check passes it still
     * posts a runnable that matches no branch.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        // These four calls read their arguments only from jsonParam, so they are dispatched on the
        // caller's thread, before the activity check and regardless of its outcome.
        if ("achievementsReveal".equals(method)) {
            achievementsReveal(targetObject, jsonParam);
            return "";
        } else if ("achievementsUnlock".equals(method)) {
            achievementsUnlock(targetObject, jsonParam);
            return "";
        } else if ("achievementsIncrement".equals(method)) {
            achievementsIncrement(targetObject, jsonParam);
            return "";
        } else if ("leaderboardsSubmitScore".equals(method)) {
            leaderboardsSubmitScore(targetObject, jsonParam);
            return "";
        }

        // The remaining methods are run through the activity, so without an initialized one the
        // request is logged and dropped with no reply.
        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            Logger.INSTANCE.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // showAchievements, showLeaderboards and getGooglePlayerId are called inside this
        // runnable, so their listeners are registered from the UI thread.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            public void run() {
                if ("showAchievements".equals(method)) {
                    showAchievements(targetObject, jsonParam);
                } else if ("showLeaderboards".equals(method)) {
                    showLeaderboards(targetObject, jsonParam);
                } else if ("getGooglePlayerId".equals(method)) {
                    getGooglePlayerId(targetObject, jsonParam);
                }
            }
        });

        return "";
    }

    /**
     * Both the player id and the auth code are Base64-encoded before they are added, so the engine
     * side must decode them. If adding them fails, the reply is still sent with whatever fields
     * were set. An exception from the registration call itself is swallowed by the outer catch,
     * and then no reply is sent.
     */
    public String getGooglePlayerId(final String targetObject, final JSONObject jsonParam) {
        try {
            com.galvivo.ProviderGoogle.INSTANCE
                    .getGooglePlayerId(new com.galvivo.ProviderGoogle.GooglePlayerIdListener() {
                        public void onPlayerIdResult(ResultAPI result, String playerId, String authCode) {
                            JSONObject json = HivePlugin.createResponse(result, jsonParam);
                            try {
                                json.put("googlePlayerId", getBase64encode(playerId));
                                json.put("authCode", getBase64encode(authCode));
                            } catch (Exception e) {}
                            String stringResult = json.toString();
                            callEngine.callEngine(targetObject, stringResult);
                        }
                    });
        } catch (Exception e) {}

        return "";
    }

    /**
     * The listener forwards only the createResponse fields. The method returns before the result
     * arrives.
     */
    public String showAchievements(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.INSTANCE
                .showAchievements(new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                    public void onAchievementsResult(ResultAPI result) {
                        String stringResult = HivePlugin.createResponse(result, jsonParam).toString();
                        callEngine.callEngine(targetObject, stringResult);
                    }
                });

        return "";
    }

    /**
     * Same flow as showAchievements, but the listener interface is for the leaderboards screen.
     */
    public String showLeaderboards(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.INSTANCE
                .showLeaderboards(new com.galvivo.ProviderGoogle.GoogleLeaderboardsListener() {
                    public void onLeaderboardsResult(ResultAPI result) {
                        String stringResult = HivePlugin.createResponse(result, jsonParam).toString();
                        callEngine.callEngine(targetObject, stringResult);
                    }
                });

        return "";
    }

    /**
     * An empty or absent "handler" value selects the overload without a listener, so no reply
     * reaches the engine. Any other value makes the result be forwarded. A missing achievementId
     * becomes an empty string through optString.
     */
    public String achievementsReveal(final String targetObject, final JSONObject jsonParam) {
        String achievementId = jsonParam.optString("achievementId");

        if (TextUtils.isEmpty(jsonParam.optString("handler"))) {
            com.galvivo.ProviderGoogle.INSTANCE.achievementsReveal(achievementId);
        } else {
            com.galvivo.ProviderGoogle.INSTANCE.achievementsReveal(achievementId, new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                public void onAchievementsResult(ResultAPI result) {
                    String stringResult = HivePlugin.createResponse(result, jsonParam).toString();
                    callEngine.callEngine(targetObject, stringResult);
                }
            });
        }

        return "";
    }

    /**
     * Follows the same "handler" rule as achievementsReveal.
     */
    public String achievementsUnlock(final String targetObject, final JSONObject jsonParam) {
        String achievementId  = jsonParam.optString("achievementId");

        if (TextUtils.isEmpty(jsonParam.optString("handler"))) {
            com.galvivo.ProviderGoogle.INSTANCE.achievementsUnlock(achievementId);
        } else {
            com.galvivo.ProviderGoogle.INSTANCE.achievementsUnlock(achievementId, new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                public void onAchievementsResult(ResultAPI result) {
                    String stringResult = HivePlugin.createResponse(result, jsonParam).toString();
                    callEngine.callEngine(targetObject, stringResult);
                }
            });
        }

        return "";
    }

    /**
     * The id is read from "incrementalAchievementId", not "achievementId". A missing or
     * non-numeric "value" becomes 0, and the "handler" rule matches achievementsReveal.
     */
    public String achievementsIncrement(final String targetObject, final JSONObject jsonParam) {
        String achievementId = jsonParam.optString("incrementalAchievementId");
        int value =  jsonParam.optInt("value");

        if (TextUtils.isEmpty(jsonParam.optString("handler"))) {
            com.galvivo.ProviderGoogle.INSTANCE.achievementsIncrement(achievementId, value);
        } else {
            com.galvivo.ProviderGoogle.INSTANCE.achievementsIncrement(achievementId, value, new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                public void onAchievementsResult(ResultAPI result) {
                    String stringResult = HivePlugin.createResponse(result, jsonParam).toString();
                    callEngine.callEngine(targetObject, stringResult);
                }
            });
        }

        return "";
    }

    public String leaderboardsSubmitScore(final String targetObject, final JSONObject jsonParam) {
        String leaderboardId = jsonParam.optString("leaderboardId");
        // A missing or non-numeric score becomes 0 and is boxed to Long before the call.
        Long score = jsonParam.optLong("score");

        if (TextUtils.isEmpty(jsonParam.optString("handler"))) {
            com.galvivo.ProviderGoogle.INSTANCE
                    .leaderboardsSubmitScore(leaderboardId, score);
        } else {
            com.galvivo.ProviderGoogle.INSTANCE
                    .leaderboardsSubmitScore(leaderboardId, score, new com.galvivo.ProviderGoogle.GoogleLeaderboardsListener() {
                        public void onLeaderboardsResult(ResultAPI result) {
                            String stringResult = HivePlugin.createResponse(result, jsonParam).toString();
                            callEngine.callEngine(targetObject, stringResult);
                        }
                    });
        }

        return "";
    }
}
