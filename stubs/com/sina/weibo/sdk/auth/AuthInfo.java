/*
 * Stand-in for the Weibo auth SDK (not to be had here): the app key, redirect URL and scope of an
 * authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String mAppKey;
    private final String mPackageName;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mPackageName = context.getPackageName();
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getScope() {
        return mScope;
    }
}
