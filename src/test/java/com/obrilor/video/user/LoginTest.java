/*
 * Drives LoginActivity under Robolectric against BackendServer and checks what signing in and out
 * leaves behind: FSUser, the saved preferences, toasts and the activity's result. setUp starts the
 * server and initialises preferences, the data service and FSUser, then logs out, so each test
 * begins signed out whatever earlier tests saved. The helpers fill and click the form, read a
 * saved string, and poll a condition while running the main looper. Login answers arrive
 * asynchronously and reach the UI only when that looper runs.
 */
package com.obrilor.video.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.entity.FSUserVipInfoEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.LoginActivity;
import com.obrilor.video.pad.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Signing in on LoginActivity against the backend stand-in's accounts (alice / alice123), with a
 * password or through the QQ, Weibo and WeChat SDK stand-ins; auto-login and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        FSPreference.getInstance().init(RuntimeEnvironment.getApplication());
        FSDas.getInstance().init(RuntimeEnvironment.getApplication(), FSAppType.APAD.getName());
        FSUser.getInstance().init();
        // FSUser is a singleton that outlives each test; logging out clears any login an earlier
        // test left in it and in the preferences.
        FSUser.getInstance().logout();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds. The main looper is idled before
     * each check so posted callbacks run first. Throws AssertionError if the condition never
     * holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static LoginActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void submit(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_name)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private static String pref(FSPreference.PrefID id) {
        return FSPreference.getInstance().getString(id);
    }

    /**
     * A successful login finishes the activity, so the tests wait on isFinishing before reading
     * FSUser or the preferences.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    @Test
    public void passwordLoginWithAKnownAccount() throws Exception {
        final LoginActivity activity = open();
        submit(activity, "alice", "alice123");
        // The progress alert is shown as soon as the form is submitted, before any answer from the
        // server.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_alert).getVisibility());
        waitFor(finishing(activity));

        FSUser user = FSUser.getInstance();
        assertTrue(user.isLogin());
        assertFalse(user.isVip());
        assertEquals("9001", user.getUserInfo().getUser_id());
        assertEquals("9001", pref(FSPreference.PrefID.PREF_USER_ID));
        assertEquals("Alice", pref(FSPreference.PrefID.PREF_USER_NAME));
        // A password login records "obrilor" as the platform type.
        assertEquals("obrilor", pref(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE));
        assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED));
        assertEquals(activity.getString(R.string.vip_login_success), ShadowToast.getTextOfLatestToast());
        // Result code 1 and the extras tell the caller the login succeeded and that this account
        // is not VIP. vip_status defaults to true here, so a missing extra would fail the check.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("result_status", false));
        assertFalse(result.getBooleanExtra("vip_status", true));
    }

    @Test
    public void wrongOrMissingPasswordShowsAnErrorAndStaysLoggedOut() throws Exception {
        final LoginActivity activity = open();
        // An empty password is rejected before any request: the toast appears at once and the
        // alert never shows.
        submit(activity, "alice", "");
        assertEquals(activity.getString(R.string.login_error_pass_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.login_alert).getVisibility());

        submit(activity, "alice", "not-her-password");
        // The alert returns to GONE when the server's rejection has been handled, which marks the
        // end of this attempt.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.login_alert).getVisibility() == View.GONE;
            }
        });
        assertEquals(activity.getString(R.string.login_error_wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(FSUser.getInstance().isLogin());
        // Nothing is saved on failure, so the user id preference reads as the empty string.
        assertEquals("", pref(FSPreference.PrefID.PREF_USER_ID));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachThirdPartyLoginSignsInThroughTheAccountServer() throws Exception {
        LoginActivity activity = open();
        // Each third-party button completes a login with no further input here, and the activity
        // finishing marks success.
        activity.findViewById(R.id.login_auth_qq).performClick();
        waitFor(finishing(activity));
        assertTrue(FSUser.getInstance().isLogin());
        assertEquals("qq", pref(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE));
        String qqUser = FSUser.getInstance().getUserInfo().getUser_id();

        FSUser.getInstance().logout();
        activity = open();
        activity.findViewById(R.id.login_auth_weibo).performClick();
        waitFor(finishing(activity));
        assertTrue(FSUser.getInstance().isLogin());
        assertEquals("sina", pref(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE));
        // The two platforms lead to different account ids on the server.
        assertFalse(qqUser.equals(FSUser.getInstance().getUserInfo().getUser_id()));

        // WeChat: not installed first, then its answer comes back through WXEntryActivity
        FSUser.getInstance().logout();
        activity = open();
        activity.findViewById(R.id.login_auth_weixin).performClick();
        // With no matching package installed, the login_auth_weixin button only shows a toast.
        assertEquals(activity.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.applicationInfo = new ApplicationInfo();
        weixin.applicationInfo.packageName = "com.tencent.mm";
        // Installing the package in Robolectric's package manager lets a freshly opened activity
        // take the other path; the earlier activity is left behind.
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        activity = open();
        activity.findViewById(R.id.login_auth_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer comes back as an intent started for WXEntryActivity. Building that activity
        // with the intent delivers the answer, after which the LoginActivity finishes.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(finishing(activity));
        assertTrue(FSUser.getInstance().isLogin());
        assertEquals("weixin", pref(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE));
    }

    @Test
    public void autoLoginAtStartChecksTheSavedLogin() throws Exception {
        final FSUser user = FSUser.getInstance();
        LoginActivity activity = open();
        submit(activity, "alice", "alice123");
        waitFor(finishing(activity));
        String token = user.getUserInfo().getToken();

        // next start: the saved login is restored and checked with the server
        user.init();
        // init restores the login from the saved preferences, and isLogin is true before the
        // server has been asked.
        assertTrue(user.isLogin());
        final List<String> events = new ArrayList<String>();
        FSUser.Login listener = new FSUser.Login() {
            @Override
            public void login(FSUserInfoEntity userInfo, FSUserVipInfoEntity vip) {
                events.add("login " + userInfo.getUser_id());
            }

            @Override
            public void logout() {
                events.add("logout");
            }
        };
        user.register(listener);
        try {
            // registering tells of the kept login
            assertEquals("[login 9001]", events.toString());
            // autoLogin checks the saved login with the server and reports the outcome to the
            // listener as a second event. For a valid token the token stays unchanged.
            user.autoLogin(true);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() > 1;
                }
            });
            assertEquals("login 9001", events.get(1));
            assertEquals(token, user.getUserInfo().getToken());

            // a saved login the server no longer knows is dropped at the next start
            FSUserInfoEntity stale = user.getUserInfo();
            // The changed entity is written as JSON into PREF_USER_INFO, so the following init
            // restores a login whose token the server rejects.
            stale.setToken("expired-token");
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_INFO,
                    com.alibaba.fastjson.JSON.toJSONString(stale));
            user.init();
            user.autoLogin(true);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() > 2;
                }
            });
            // A rejected token logs the user out: the listener gets logout and the saved token
            // becomes the empty string.
            assertEquals("logout", events.get(2));
            assertFalse(user.isLogin());
            assertEquals("", pref(FSPreference.PrefID.PREF_USER_TOKEN));
        } finally {
            // Unregistering in finally keeps this listener off the shared singleton for later
            // tests.
            user.unRegister(listener);
        }
    }

    @Test
    public void logoutWhileTheStartCheckIsPendingStaysLoggedOut() throws Exception {
        LoginActivity activity = open();
        submit(activity, "alice", "alice123");
        waitFor(finishing(activity));
        FSUser user = FSUser.getInstance();
        user.init();
        user.autoLogin(true);
        // The logout comes right after autoLogin starts its check, so the server's answer can only
        // arrive afterwards.
        user.logout();
        // the check's answer reaches the main thread after the logout
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(user.isLogin());
        assertEquals("", pref(FSPreference.PrefID.PREF_USER_TOKEN));
    }

    @Test
    public void logoutForgetsTheUserAndTellsTheListeners() throws Exception {
        LoginActivity activity = open();
        submit(activity, "alice", "alice123");
        waitFor(finishing(activity));
        final List<String> events = new ArrayList<String>();
        FSUser.Login listener = new FSUser.Login() {
            @Override
            public void login(FSUserInfoEntity userInfo, FSUserVipInfoEntity vip) {
                events.add("login");
            }

            @Override
            public void logout() {
                events.add("logout");
            }
        };
        // Registering while logged in reports login at once, so the events are login and then
        // logout.
        FSUser.getInstance().register(listener);
        FSUser.getInstance().logout();
        FSUser.getInstance().unRegister(listener);

        assertEquals("[login, logout]", events.toString());
        assertFalse(FSUser.getInstance().isLogin());
        // Logout sets the user info to null and clears the saved id and the logged-in flag.
        assertEquals(null, FSUser.getInstance().getUserInfo());
        assertEquals("", pref(FSPreference.PrefID.PREF_USER_ID));
        assertFalse(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED));
        // With nothing saved, init after logout has no login to restore.
        FSUser.getInstance().init();
        assertFalse("nothing is restored at the next start", FSUser.getInstance().isLogin());
        assertNotNull(activity);
    }
}
