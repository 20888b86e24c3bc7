// Stand-in for the Weibo SDK's access token; no Weibo login here, so never valid.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    public boolean isSessionValid() {
        return false;
    }
}
