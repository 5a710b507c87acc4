/*
 * Stand-in for the Weibo auth SDK (not to be had here): the token an authorisation hands back
 * (keys uid, access_token, refresh_token, expires_in in seconds).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime = 0;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // A null bundle gives an empty token in this stub, unlike the Weibo SDK, which returns
        // null for a null bundle.
        if (bundle != null) {
            token.mUid = bundle.getString(KEY_UID, "");
            token.mAccessToken = bundle.getString(KEY_ACCESS_TOKEN, "");
            token.mRefreshToken = bundle.getString(KEY_REFRESH_TOKEN, "");
            try {
                long seconds = Long.parseLong(bundle.getString(KEY_EXPIRES_IN, "0"));
                token.mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
            } catch (NumberFormatException e) {
                token.mExpiresTime = 0;
            }
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && mExpiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
