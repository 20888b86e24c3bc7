// Stand-in for the Weibo SDK's access token; no Weibo login here, so never valid.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return false;
    }
}
