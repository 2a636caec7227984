// Stand-in for the Tencent QQ Connect SDK: login through the QQ screen (request code 11101) and
// its result. The result intent carries "openid", "access_token" and "nickname"; with none it is a
// cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private static Tencent pendingLogin;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.isEmpty()) return null;
        Tencent t = INSTANCES.get(appId);
        if (t == null) {
            t = new Tencent(appId);
            INSTANCES.put(appId, t);
        }
        return t;
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        synchronized (Tencent.class) {
            pendingLogin = this;
        }
        Intent intent = new Intent("com.tencent.qq.LOGIN").putExtra("appid", qqToken.getAppId()).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        qqToken.setSession(null, null, null);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Tencent target;
        synchronized (Tencent.class) {
            target = pendingLogin;
            pendingLogin = null;
        }
        if (target == null || listener == null) return false;
        String openId = data == null ? null : data.getStringExtra("openid");
        if (openId == null) {
            listener.onCancel();
            return true;
        }
        String token = data.getStringExtra("access_token");
        target.qqToken.setSession(openId, token, data.getStringExtra("nickname"));
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openId);
            if (token != null) response.put("access_token", token);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.toString(), null));
        }
        return true;
    }
}
