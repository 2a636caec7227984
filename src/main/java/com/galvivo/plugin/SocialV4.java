/*
 * Bridges two engine calls, showCommunity and sharePhoto, to the com.galvivo.SocialV4 singleton.
 * executeNative posts the named handler to the recent activity's UI thread. Each handler turns the
 * providerType string into a ProviderType and calls SocialV4 with a listener, and the listener
 * sends the createResponse JSON to callEngine under targetObject. An empty providerType returns
 * without calling SocialV4 or the engine, and an unknown name is answered through
 * answerInvalidParam.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;
import com.galvivo.SocialV4.ProviderType;
import com.galvivo.SocialV4.SocialV4SharePhotoListener;
import com.galvivo.SocialV4.SocialV4ShowCommunityListener;
import com.galvivo.SocialV4.ViewType;

import java.util.Locale;

import org.json.JSONObject;

class SocialV4
{
    private ICallEngine callEngine;
    
    public SocialV4(final ICallEngine callEngine)
    {
        this.callEngine = callEngine;
    }

    /**
     * This returns an empty string whether or not a handler was posted; results arrive only
     * through callEngine.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam)
    {
        // A missing activity is logged at error level, and the request is dropped with no
        // callback.
        if(HiveActivity.INSTANCE.isActivityInitialized() == false)
        {
            Logger.INSTANCE.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        
        // Only the two names below dispatch; any other method is ignored without a callback.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(() -> {
                if ("showCommunity".equals(method))
                {
                    showCommunity(targetObject, jsonParam);
                }
                else if ("sharePhoto".equals(method))
                {
                    sharePhoto(targetObject, jsonParam);
                }
        });

        return "";
    }
    
    public String sharePhoto(final String targetObject, final JSONObject jsonParam)
    {
        final String providerNameString = jsonParam.optString("providerType");
        
        // An absent providerType reads as "" through optString, so the request ends here and the
        // engine is never answered.
        if(TextUtils.isEmpty(providerNameString))
        {
            return "";
        }
        
        // Locale.US keeps the upper-casing independent of the device locale. A name that is not a
        // ProviderType is answered with SocialInvalidParam.
        final String providerName = providerNameString.toUpperCase(Locale.US);
        if(TextUtils.isEmpty(providerName))
        {
            return "";
        }
        
        // For example, "abc" becomes "ABC". When no ProviderType constant has that name, valueOf
        // throws and the caller gets answerInvalidParam's result.
        ProviderType providerType;
        try
        {
            providerType = ProviderType.valueOf(providerName);
        }
        catch (IllegalArgumentException e)
        {
            return answerInvalidParam(targetObject, jsonParam, providerName);
        }
        
        com.galvivo.SocialV4.INSTANCE.sharePhoto(providerType, new SocialV4SharePhotoListener()
        {
            @Override
            public void onShare(ResultAPI resultAPI)
            {
                // The share reply carries only the status from createResponse.
                JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                final String callbackParam = jsonResponse.toString();
                callEngine.callEngine(targetObject, callbackParam);
            }

        });

        return "";
    }
    
    public String showCommunity(final String targetObject, final JSONObject jsonParam)
    {
        // Provider parsing matches sharePhoto, including the silent return on an empty value.
        final String providerNameString = jsonParam.optString("providerType");
        
        if(TextUtils.isEmpty(providerNameString))
        {
            return "";
        }
        
        final String providerName = providerNameString.toUpperCase(Locale.US);
        if(TextUtils.isEmpty(providerName))
        {
            return "";
        }
        
        ProviderType providerType;
        try
        {
            providerType = ProviderType.valueOf(providerName);
        }
        catch (IllegalArgumentException e)
        {
            return answerInvalidParam(targetObject, jsonParam, providerName);
        }
        
        // viewType is optional; when it is absent or empty, the overload without a ViewType is
        // used.
        String viewTypeName = jsonParam.optString("viewType");
        if(TextUtils.isEmpty(viewTypeName))
        {
            com.galvivo.SocialV4.INSTANCE.showCommunity(providerType, new SocialV4ShowCommunityListener()
            {
                @Override
                public void onShowCommunity(ResultAPI resultAPI)
                {
                    JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                    final String callbackParam = jsonResponse.toString();
                    callEngine.callEngine(targetObject, callbackParam);
                }

            });
        }
        else
        {
            // Unlike providerType, viewType is not upper-cased, so it must match the ViewType
            // constant's case exactly or it is answered with SocialInvalidParam.
            ViewType viewType;
            try
            {
                viewType = ViewType.valueOf(viewTypeName);
            }
            catch (IllegalArgumentException e)
            {
                return answerInvalidParam(targetObject, jsonParam, viewTypeName);
            }
            com.galvivo.SocialV4.INSTANCE.showCommunity(providerType, viewType, new SocialV4ShowCommunityListener()
            {
                @Override
                public void onShowCommunity(ResultAPI resultAPI)
                {
                    JSONObject jsonResponse = HivePlugin.createResponse(resultAPI, jsonParam);
                    final String callbackParam = jsonResponse.toString();
                    callEngine.callEngine(targetObject, callbackParam);
                }
                
            });
        }

        return "";
    }    

    /**
     * A providerType or viewType naming no constant is logged and answered with
     * SocialInvalidParam instead of throwing on the UI thread.
     */
    private String answerInvalidParam(final String targetObject, final JSONObject jsonParam, final String name)
    {
        Logger.INSTANCE.e("Plugin", "unknown type: " + name);
        // The returned string becomes the calling handler's return value, replacing its usual
        // empty string.
        return HivePlugin.answerInvalidParam(callEngine, targetObject, jsonParam, ResultAPI.Code.SocialInvalidParam);
    }
}
