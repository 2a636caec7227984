// Stand-in for the Tencent QQ Connect SDK: the app's session (open id, token, nickname).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private String nickname;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() { return appId; }

    public String getOpenId() { return openId; }

    public String getAccessToken() { return accessToken; }

    public String getNickname() { return nickname; }

    public void setSession(String openId, String accessToken, String nickname) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickname = nickname;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && !accessToken.isEmpty();
    }
}
