/*
 * Reads a Weibo OAuth token string saved under "access_token" in the private
 * "com_weibo_sdk_android" preferences and wraps it in an Oauth2AccessToken; nothing here writes
 * it.
 */
package com.ralnozo.ecloud.ec.share.sinaapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存在本机的微博授权 Token
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    /**
     * 读出保存的 Token；没有保存过时 Token 为空，不可用
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives the default argument, not null.
        return new Oauth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
    }
}
