/*
 * Connects engine requests to the static Facebook functions in com.galvivo.SocialFacebook and
 * returns results as JSON strings. isLogin is answered synchronously as the return value of
 * executeNative, before any activity check. The profile, friends, message, invitation and post
 * requests are posted to the current activity's UI thread and answer later through callEngine,
 * using the request's targetObject. Profile and invitation replies always include their list key,
 * which holds an empty array when the listener supplies null.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;
import com.galvivo.SocialFacebook.ProfileFacebook;
import com.galvivo.SocialFacebook.SocialFacebookMessage;
import com.galvivo.base.Android;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.galvivo.plugin.HivePlugin.createResponse;

public class SocialFacebook {
    private ICallEngine callEngine;

    public SocialFacebook(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Only isLogin returns a non-empty string. Every other path returns an empty string, and an
     * unknown name runs a runnable that matches no branch.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if ("isLogin".equals(method)) {
            return isLogin(targetObject, jsonParam);
        }

        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            Logger.INSTANCE.d("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            public void run() {
                if ("getMyProfile".equals(method)) {
                    getMyProfile(targetObject, jsonParam);
                } else if ("getFriends".equals(method)) {
                    getFriends(targetObject, jsonParam);
                } else if ("sendMessageFacebook".equals(method)) {
                    sendMessageFacebook(targetObject, jsonParam);
                } else if ("showInvitationDialog".equals(method)) {
                    showInvitationDialog(targetObject, jsonParam);
                } else if ("postFacebookWithContentURL".equals(method)) {
                    postFacebookWithContentURL(targetObject, jsonParam);
                }
            }
        });

        return "";
    }

    /**
     * Each ProfileFacebook is added through its toJSON. A null list still yields an empty
     * "profileList" array, and a failure while putting it is ignored, so the reply is sent anyway.
     */
    public String getFriends(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.SocialFacebook.getFriends(new com.galvivo.SocialFacebook.ProfileListener() {
            public void onProfile(ResultAPI facebookResultAPI, List<ProfileFacebook> profileList) {
                JSONObject json = createResponse(facebookResultAPI, jsonParam);

                JSONArray jsonResult = new JSONArray();

                if (profileList != null) {
                    for (ProfileFacebook profileFacebook : profileList) {
                        jsonResult.put(profileFacebook.toJSON());
                    }
                }

                try {
                    json.put("profileList", jsonResult);
                } catch (JSONException e) {
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    /**
     * Uses the same reply shape as getFriends, a "profileList" array, even though the request is
     * for the player's own profile.
     */
    public String getMyProfile(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.SocialFacebook.getMyProfile(new com.galvivo.SocialFacebook.ProfileListener() {
            public void onProfile(ResultAPI facebookResultAPI, List<ProfileFacebook> profileList) {
                JSONObject json = createResponse(facebookResultAPI, jsonParam);

                JSONArray jsonResult = new JSONArray();

                if (profileList != null) {
                    for (ProfileFacebook profileFacebook : profileList) {
                        jsonResult.put(profileFacebook.toJSON());
                    }
                }

                try {
                    json.put("profileList", jsonResult);
                } catch (JSONException e) {
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    /**
     * Passes a null result to createResponse and adds "isLogin". An exception while adding it is
     * ignored, leaving the reply without that key. targetObject is unused because the string is
     * returned directly.
     */
    public String isLogin(final String targetObject, final JSONObject jsonParam) {
        JSONObject json = createResponse(null, jsonParam);

        try {
            json.put("isLogin", com.galvivo.SocialFacebook.isLogin());
        } catch (Exception e) {
        }

        String stringResult = json.toString();
        return stringResult;
    }

    public String postFacebookWithContentURL(final String targetObject, final JSONObject jsonParam) {
        // A missing "contentURL" is passed on as the empty string that optString returns.
        String contentUrl = jsonParam.optString("contentURL");

        com.galvivo.SocialFacebook.postFacebookWithContentURL(contentUrl, new com.galvivo.SocialFacebook.PostFacebookListener() {
            public void onPostFacebook(ResultAPI facebookResultAPI) {
                String stringResult = createResponse(facebookResultAPI, jsonParam).toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    public String sendMessageFacebook(final String targetObject, final JSONObject jsonParam) {
        // A missing "messageContents" gives null from optJSONObject, and that null is handed to
        // fromJSON unchanged.
        JSONObject jsonMessage = jsonParam.optJSONObject("messageContents");
        SocialFacebookMessage message = Android.INSTANCE.fromJSON(jsonMessage, SocialFacebookMessage.class);

        com.galvivo.SocialFacebook.sendMessageFacebook(message, new com.galvivo.SocialFacebook.SendMessageFacebookListener() {
            public void onSendMessageFacebook(ResultAPI facebookResultAPI) {
                String stringResult = createResponse(facebookResultAPI, jsonParam).toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    public String showInvitationDialog(final String targetObject, final JSONObject jsonParam) {
        // Reads "inviteContents" rather than "messageContents", but converts it to the same
        // SocialFacebookMessage type. The invited users are copied one by one into the
        // "invitedUserList" array.
        JSONObject jsonMessage = jsonParam.optJSONObject("inviteContents");
        SocialFacebookMessage message = Android.INSTANCE.fromJSON(jsonMessage, SocialFacebookMessage.class);

        com.galvivo.SocialFacebook.showInvitationDialog(message, new com.galvivo.SocialFacebook.ShowInvitationDialogListener() {
            public void onShowInvitationDialog(ResultAPI facebookResultAPI, List<String> invitedUserList) {
                JSONObject json = createResponse(facebookResultAPI, jsonParam);

                JSONArray jsonResult = new JSONArray();

                if (invitedUserList != null) {
                    for (String invitedUser : invitedUserList) {
                        jsonResult.put(invitedUser);
                    }
                }

                try {
                    json.put("invitedUserList", jsonResult);
                } catch (JSONException e) {
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }
}
