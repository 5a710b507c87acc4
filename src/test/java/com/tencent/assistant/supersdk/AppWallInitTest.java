/*
 * Checks the host's two entry points, initSDK against the server route and showSDKView. A good key
 * and secret initialise the SDK, store the scene page URLs, and after GetSetting store the stat
 * timer values. showSDKView then starts HomeActivity, which loads the page in its WebView and
 * starts AppMonitorService. A bad key or secret answers false and leaves the SDK uninitialised.
 * showSDKView is then refused, and a later initSDK asks the server again.
 */
package com.tencent.assistant.supersdk;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.assistant.AppWallTestEnv;
import com.tencent.assistant.ConfigStore;
import com.tencent.assistant.SdkContext;
import com.tencent.assistant.error.SdkNotInitException;
import com.tencent.assistant.oem.superapp.activity.HomeActivity;
import com.tencent.assistant.oem.superapp.monitor.AppMonitorService;
import com.tencent.assistant.protocol.jce.SuperAppSDK.TimerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.AppWallRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's entry points: initSDK against the SDK's server, then showSDKView. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AppWallInitTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppWallTestEnv.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppWallTestEnv.stopMonitor();
    }

    @Test
    public void initReachesTheServerAndOpensTheWallPage() throws Exception {
        // results records every answer the host callback receives, so "[true]" means exactly one
        // success.
        AppWallTestEnv.HostCallback cb = AppWallTestEnv.init(app, AppWallTestEnv.APP_KEY, AppWallTestEnv.APP_SECRET, "u1");

        assertEquals("[true]", cb.results.toString());
        assertTrue(TADownloadSdkManager.getInstance().isInit());
        // the scene pages the server answered
        assertEquals(AppWallRoute.pageUrl(AppWallTestEnv.APP_KEY, 0), SdkContext.getInstance().getMessage(0));
        assertEquals(AppWallRoute.pageUrl(AppWallTestEnv.APP_KEY, 1), SdkContext.getInstance().getMessage(1));
        // GetSetting, sent once initialised, stores the server's stat timing
        assertTrue(AppWallTestEnv.await(() -> ConfigStore.getInstance().getTimerConfig() != null, 10));
        TimerConfig timer = ConfigStore.getInstance().getTimerConfig();
        // The delay for records sent at once and the batch cycle are the values the server route
        // answers.
        assertEquals(200, timer.reportIntimeCacheDelay);
        assertEquals(10000, timer.reportBatchCycle);

        TADownloadSdkManager.getInstance().showSDKView(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppWallRoute.pageUrl(AppWallTestEnv.APP_KEY, 0), started.getStringExtra("extra_url"));
        // Only create is run, which is enough for the WebView to have loaded the extra_url.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).create().get();
        WebView page = AppWallTestEnv.findWebView(home.getWindow().getDecorView());
        assertEquals(started.getStringExtra("extra_url"), shadowOf(page).getLastLoadedUrl());
        // the page's monitor of reward tasks is started with it
        assertEquals(AppMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void errorAnswerLeavesTheSdkUninitialisedAndTheWallClosed() throws Exception {
        // An unknown key gets one false answer, and no scene URL is stored.
        AppWallTestEnv.HostCallback cb = AppWallTestEnv.init(app, "unknown_key", "whatever", "u1");

        assertEquals("[false]", cb.results.toString());
        assertFalse(TADownloadSdkManager.getInstance().isInit());
        assertNull(SdkContext.getInstance().getMessage(0));
        // showSDKView throws SdkNotInitException rather than opening the wall.
        try {
            TADownloadSdkManager.getInstance().showSDKView(0);
            fail("showSDKView before init");
        } catch (SdkNotInitException expected) {
            // refused, with a toast
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        // HomeActivity.start also returns false while the SDK is not initialised.
        assertFalse(HomeActivity.start(AppWallRoute.pageUrl(AppWallTestEnv.APP_KEY, 0)));

        // back to UNINIT: the next initSDK asks the server again (and hears the same answer)
        int before = AppWallTestEnv.requestsTo("server.example");
        // Empty arguments are enough for this call; the test expects a second false answer and a
        // new request to the server.
        TADownloadSdkManager.getInstance().initSDK(app, "", "", "", null, cb);
        assertTrue(AppWallTestEnv.await(() -> cb.results.size() == 2, 10));
        assertEquals("[false, false]", cb.results.toString());
        assertTrue(AppWallTestEnv.requestsTo("server.example") > before);
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        // A known key with the wrong secret is refused just like an unknown key.
        AppWallTestEnv.HostCallback cb = AppWallTestEnv.init(app, AppWallTestEnv.APP_KEY, "not_the_secret", "u1");
        assertEquals("[false]", cb.results.toString());
        assertFalse(TADownloadSdkManager.getInstance().isInit());
    }
}
