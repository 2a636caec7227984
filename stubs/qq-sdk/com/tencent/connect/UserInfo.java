// Stand-in for the Tencent QQ Connect SDK: the signed-in user's profile, from the session.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            JSONObject response = new JSONObject();
            if (token == null || !token.isSessionValid()) {
                response.put("ret", 100030);
                response.put("msg", "not signed in");
            } else {
                String nickname = token.getNickname() == null ? "" : token.getNickname();
                response.put("ret", 0);
                response.put("nickname", nickname);
                response.put("figureurl", "");
                response.put("figureurl_qq_2", "");
            }
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new com.tencent.tauth.UiError(-1, e.toString(), null));
        }
    }
}
