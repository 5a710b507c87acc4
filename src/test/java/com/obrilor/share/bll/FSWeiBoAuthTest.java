/*
 * Checks that FSWeiBoAuth does not report a sign-in when Weibo's answer carries only a code.
 * SsoHandler is subclassed so that authorizeClientSso calls onComplete synchronously with a Bundle
 * holding just "code". The success callback therefore has already run, or not run, by the time
 * initWeiBoAuthorize returns. That lets the test assert on the list straight away.
 */
package com.obrilor.share.bll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Weibo sign-in: only an authorisation that carries a valid session counts as signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class FSWeiBoAuthTest {

    @Test
    public void anAuthorisationWithNoTokenIsNotASignIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Weibo answers with a code only, no access token.
        SsoHandler weibo = new SsoHandler(activity, new AuthInfo(activity, "2045436852", "http://www.video-site.example", "")) {
            @Override
            public void authorizeClientSso(WeiboAuthListener listener) {
                Bundle values = new Bundle();
                values.putString("code", "21327");
                listener.onComplete(values);
            }
        };
        // Collects every token passed to the success callback; an empty list at the end means none
        // was accepted.
        final List<Oauth2AccessToken> signedIn = new ArrayList<Oauth2AccessToken>();

        new FSWeiBoAuth(activity).initWeiBoAuthorize(weibo, new FSWeiBoAuth.OnAuthSuccess() {
            @Override
            public void handleOnAuthSuccess(Oauth2AccessToken token) {
                signedIn.add(token);
            }
        });

        assertEquals(0, signedIn.size());
    }
}
