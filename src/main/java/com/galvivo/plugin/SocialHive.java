/*
 * Bridges string-named social calls from a game engine to the com.galvivo.SocialHive singleton and
 * sends each result back as JSON. executeNative picks a handler by method name and posts it to the
 * recent activity's UI thread. Each handler reads its arguments from jsonParam and calls the
 * matching SocialHive method with a listener. That listener builds a response with
 * HivePlugin.createResponse, adds any payload, and passes the serialized text to callEngine with
 * the caller's targetObject. Apart from the invalid-parameter paths, each method returns an empty
 * string, and results reach the engine through callEngine.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive.FriendType;
import com.galvivo.SocialHive.HiveDialogType;
import com.galvivo.SocialHive.MessageContent;
import com.galvivo.SocialHive.ProfileHive;
import com.galvivo.SocialHive.ProfileListener;
import com.galvivo.SocialHive.SendMessageListener;
import com.galvivo.SocialHive.ShowHiveDialogListener;
import com.galvivo.SocialHive.SocialBadge;
import com.galvivo.SocialHive.SocialBadgeListener;
import com.galvivo.base.Android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialHive
{
    /**
     * Receives every serialized response, addressed by the targetObject each request supplied; it
     * is set once in the constructor and shared by all listeners.
     */
    private ICallEngine callEngine;
    
    public SocialHive(final ICallEngine callEngine)
    {
        this.callEngine = callEngine;
    }

    /**
     * Dispatches to the handler named by method. Because the handler is posted to the UI thread,
     * this may return its empty string before the handler runs. An unknown method name matches no
     * branch, so no callback is ever sent for it.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam)
    {
        // Without an initialized activity there is no thread to post to, so the call is logged and
        // dropped, and the engine gets no callback for it.
        if(HiveActivity.INSTANCE.isActivityInitialized() == false)
        {
            Logger.INSTANCE.d("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        
        // Posting here means every handler, and so every SocialHive call, starts on the UI thread
        // whichever thread the engine called from.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Method names are matched case-sensitively with equals.
                if ("getMyProfile".equals(method))
                {
                    getMyProfile(targetObject, jsonParam);
                }
                else if ("setMyProfile".equals(method))
                {
                    setMyProfile(targetObject, jsonParam);
                }
                else if ("getProfiles".equals(method))
                {
                    getProfiles(targetObject, jsonParam);
                }
                else if ("getFriends".equals(method))
                {
                    getFriends(targetObject, jsonParam);
                }
                else if ("sendMessage".equals(method))
                {
                    sendMessage(targetObject, jsonParam);
                }
                else if ("sendInvitationMessage".equals(method))
                {
                    sendInvitationMessage(targetObject, jsonParam);
                }
                else if ("showHiveDialog".equals(method))
                {
                    showHiveDialog(targetObject, jsonParam);
                }
                else if ("getBadgeInfo".equals(method))
                {
                    getBadgeInfo(targetObject, jsonParam);
                }
            }
        });        
        
        return "";
    }
    
    public String getBadgeInfo(final String targetObject, final JSONObject jsonParam)
    {
        com.galvivo.SocialHive.INSTANCE.getBadgeInfo(new SocialBadgeListener()
        {
            @Override
            public void onSocialBadge(final ResultAPI resultAPI, final SocialBadge socialBadge)
            {
                // createResponse derives the base response from resultAPI and jsonParam. The badge
                // is added only when one was returned, so a null badge yields a response without a
                // socialBadge key.
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                if(socialBadge != null)
                {
                    // A JSONException here is ignored, so the callback still fires, just without
                    // the badge.
                    try
                    {
                        jsonResponse.put("socialBadge", socialBadge.toJSON());
                    }
                    catch (JSONException e)
                    {
                    }
                }
                
                final String callbackParam = jsonResponse.toString();
                // This is the listener's only output: the engine receives the whole response as
                // one JSON string addressed to targetObject.
                callEngine.callEngine(targetObject, callbackParam);                
            }
        });
        
        return "";
    }
    
    public String getFriends(final String targetObject, final JSONObject jsonParam)
    {
        // optString gives "" when friendType is missing, and valueOf("") throws
        // IllegalArgumentException. Any name not in FriendType also throws; such a call is logged
        // and answered with INVALID_PARAM before a listener is registered. Upper-casing with Locale.US keeps "friend" mapping to
        // "FRIEND" whatever the device locale; some locales change the case of i differently.
        String friendTypeString = jsonParam.optString("friendType").toUpperCase(Locale.US);
        FriendType friendType;
        try
        {
            friendType = FriendType.valueOf(friendTypeString);
        }
        catch (IllegalArgumentException e)
        {
            Logger.INSTANCE.d("Plugin", "unknown friendType: " + friendTypeString);
            // The string from answerInvalidParam becomes this method's result instead of the usual
            // empty string.
            return HivePlugin.answerInvalidParam(callEngine, targetObject, jsonParam, ResultAPI.Code.SocialHIVEInvalidParamFriendType);
        }
        com.galvivo.SocialHive.INSTANCE.getFriends(friendType, new ProfileListener()
        {
            @Override
            public void onProfile(final ResultAPI resultAPI, final ArrayList<ProfileHive> profileList)
            {
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                
                // A null profileList still produces an empty array, so the response carries
                // profileList unless the put below fails. For example, two profiles give a
                // two-element array in list order.
                final JSONArray jsonProfileArray = new JSONArray();
                if(profileList != null)
                {
                    final Iterator<ProfileHive> localIterator = profileList.iterator();
                    while(localIterator.hasNext())
                    {
                        jsonProfileArray.put(localIterator.next().toJSON());
                    }
                }
                
                try
                {
                    jsonResponse.put("profileList", jsonProfileArray);
                }
                catch (JSONException e)
                {
                }
                
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }              
        });

        return "";
    }
    
    public String getMyProfile(final String targetObject, final JSONObject jsonParam)
    {
        // No arguments are read from jsonParam; it only feeds createResponse.
        com.galvivo.SocialHive.INSTANCE.getMyProfile(new ProfileListener()
        {
            @Override
            public void onProfile(final ResultAPI resultAPI, final ArrayList<ProfileHive> profileList)
            {
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                
                // This has the same shape as getFriends: a null list becomes [], so profileList is
                // present even when nothing came back.
                final JSONArray jsonProfileArray = new JSONArray();
                if(profileList != null)
                {
                    final Iterator<ProfileHive> localIterator = profileList.iterator();
                    while(localIterator.hasNext())
                    {
                        jsonProfileArray.put(localIterator.next().toJSON());
                    }
                }
                
                try
                {
                    jsonResponse.put("profileList", jsonProfileArray);
                }
                catch (JSONException e)
                {
                }
                
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }              
        });

        return "";
    }
    
    public String getProfiles(final String targetObject, final JSONObject jsonParam)
    {
        JSONArray array = new JSONArray();
        String[] uidArrayList = null;
        
        try
        {
            // vidList must be a JSON array. If it is missing or not an array, getJSONArray throws,
            // the exception is swallowed, and uidArrayList stays null, which is what
            // SocialHive.getProfiles then receives.
            JSONArray uidJSONArray = jsonParam.getJSONArray("vidList");
            // The array is sized to the input, so vidList ["a","b"] gives a two-slot String[]
            // filled in order. If getString fails midway, the slots after it stay null.
            uidArrayList = new String[uidJSONArray.length()];
            for(int index = 0; index < uidJSONArray.length(); index++)
            {
                uidArrayList[index] = uidJSONArray.getString(index);
            }
        }
        catch (JSONException e)
        {
        }
        
        com.galvivo.SocialHive.INSTANCE.getProfiles(uidArrayList, new ProfileListener()
        {
            @Override
            public void onProfile(final ResultAPI resultAPI, final ArrayList<ProfileHive> profileList)
            {
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                
                final JSONArray jsonProfileArray = new JSONArray();
                if(profileList != null)
                {
                    final Iterator<ProfileHive> localIterator = profileList.iterator();
                    while(localIterator.hasNext())
                    {
                        jsonProfileArray.put(localIterator.next().toJSON());
                    }
                }
                
                try
                {
                    jsonResponse.put("profileList", jsonProfileArray);
                }
                catch (JSONException e)
                {
                }
                
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }            
        });
        
        return "";
    }

    public String sendInvitationMessage(final String targetObject, final JSONObject jsonParam)
    {
        // inviteContents is optional. When it is absent or not an object, optJSONObject gives
        // null, and null is passed on as the content.
        JSONObject inviteContentsJSONObject = jsonParam.optJSONObject("inviteContents");
        MessageContent inviteContents = null;
        if(null != inviteContentsJSONObject)
        {
            inviteContents = Android.INSTANCE.fromJSON(inviteContentsJSONObject, MessageContent.class);
        }
        
        com.galvivo.SocialHive.INSTANCE.sendInvitationMessage(inviteContents, new SendMessageListener()
        {
            @Override
            public void onSendMessage(final ResultAPI resultAPI)
            {
                // A send reports only the status built by createResponse; there is no payload.
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }    
        });
        
        return "";
    }
    
    public String sendMessage(final String targetObject, final JSONObject jsonParam)
    {
        // This works as sendInvitationMessage does but reads messageContent; a missing key passes
        // null to sendMessage.
        JSONObject messageContentJSONObject = jsonParam.optJSONObject("messageContent");
        MessageContent messageContent = null;
        if(null != messageContentJSONObject)
        {
            messageContent = Android.INSTANCE.fromJSON(messageContentJSONObject, MessageContent.class);
        }
        
        com.galvivo.SocialHive.INSTANCE.sendMessage(messageContent, new SendMessageListener()
        {
            @Override
            public void onSendMessage(final ResultAPI resultAPI)
            {
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }    
        });
        
        return "";
    }
    
    public String setMyProfile(final String targetObject, final JSONObject jsonParam)
    {
        // optString yields an empty string, not null, when comment is absent, so a missing comment
        // is sent as "".
        String comment = jsonParam.optString("comment");
        
        com.galvivo.SocialHive.INSTANCE.setMyProfile(comment, new ProfileListener()
        {
            @Override
            public void onProfile(final ResultAPI resultAPI, final ArrayList<ProfileHive> profileList)
            {
                // The reply carries the resulting profile list in the same profileList shape as
                // getFriends.
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                
                final JSONArray jsonProfileArray = new JSONArray();
                if(profileList != null)
                {
                    final Iterator<ProfileHive> localIterator = profileList.iterator();
                    while(localIterator.hasNext())
                    {
                        jsonProfileArray.put(localIterator.next().toJSON());
                    }
                }
                
                try
                {
                    jsonResponse.put("profileList", jsonProfileArray);
                }
                catch (JSONException e)
                {
                }
                
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }    
        });
        
        return "";
    }

    public String showHiveDialog(final String targetObject, final JSONObject jsonParam)
    {
        // As in getFriends, an empty or unknown hiveDialogType makes valueOf throw; the call is
        // logged and answered with INVALID_PARAM before any dialog is asked for.
        String hiveDialogTypeString = jsonParam.optString("hiveDialogType").toUpperCase(Locale.US);
        HiveDialogType hiveDialogType;
        try
        {
            hiveDialogType = HiveDialogType.valueOf(hiveDialogTypeString);
        }
        catch (IllegalArgumentException e)
        {
            Logger.INSTANCE.d("Plugin", "unknown hiveDialogType: " + hiveDialogTypeString);
            return HivePlugin.answerInvalidParam(callEngine, targetObject, jsonParam, ResultAPI.Code.SocialInvalidParam);
        }
        // vid and additionalInfo default to empty strings; an empty vid is still passed through
        // unchanged.
        String uid = jsonParam.optString("vid");
        String additionalInfo = jsonParam.optString("additionalInfo");
        // The listener is built once so that both showHiveDialog overloads below report through
        // the same callback.
        ShowHiveDialogListener showHiveDialogListener = new ShowHiveDialogListener()
        {
            @Override
            public void onShowHiveDialog(final ResultAPI resultAPI)
            {
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }               
        };

        // additionalInfo chooses the overload. When it is empty or absent, the three-argument form
        // is used; any other value, for example "x", is passed as the extra argument.
        if(TextUtils.isEmpty(additionalInfo) == true)
        {
            com.galvivo.SocialHive.INSTANCE.showHiveDialog(hiveDialogType, uid, showHiveDialogListener);
        }
        else
        {
            com.galvivo.SocialHive.INSTANCE.showHiveDialog(hiveDialogType, uid, additionalInfo, showHiveDialogListener);
        }
        
        return "";
    }
}
