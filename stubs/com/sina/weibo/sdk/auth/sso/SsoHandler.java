/*
 * Stand-in for the Weibo auth SDK (not to be had here). The Weibo app's sign-in screen is not
 * rebuilt: an authorisation is granted at once and handed to the listener on the main thread,
 * with a user id made from the app key and the asking app's package (the same account each time)
 * and a new access token valid for one day.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static final long EXPIRES_IN_SECONDS = 24 * 3600;

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        grant(listener);
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        grant(listener);
    }

    /** Answers of the Weibo app's screen come back here; this stand-in answers at once instead. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private void grant(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        String account = mAuthInfo.getAppKey() + "/" + mAuthInfo.getPackageName();
        String uid = String.valueOf(1000000000L + (account.hashCode() & 0x7fffffffL));
        final Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_UID, uid);
        values.putString("userName", "weibo_" + uid);
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_REFRESH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
