/*
 * Robolectric tests of FSConfig.update against the backend server started in setUp. The tests
 * count requests to the config host that carry fmt=ini to see when update asked for a config. When
 * the server answers with a config, its values replace the defaults, stay in place across a new
 * init, and set PREF_CONFIG_LAST_UPDATE_TIME, after which a second update sends no request. For an
 * app name the server has no config for, the values and the timestamp stay unchanged and each
 * update asks again. FSPreference and FSConfig are initialised in setUp, and FSApp in each test
 * with the app name that case needs.
 */
package com.obrilor.video.config;

import android.app.Application;

import com.obrilor.video.pad.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSConfigUpdateTest {
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        FSPreference.getInstance().init(app);
        FSConfig.getInstance().init(app);
    }

    /**
     * Counts only requests to conf.videoapp.example that carry fmt=ini, so requests to other hosts
     * or without that parameter are left out of the count.
     */
    private int configRequests() {
        int n = 0;
        for (BackendServer.Request r : server.requests()) {
            if ("conf.videoapp.example".equals(r.host) && "ini".equals(r.param("fmt"))) {
                n++;
            }
        }
        return n;
    }

    /** Waits until the server has had the requests and the client has taken their answers. */
    private void waitForRequests(int requests) throws Exception {
        // AppHost.quiet is also required, so the assertions do not run while the answer is still
        // being applied; assertTrue fails the test if await returns false within its limit of
        // 10000.
        assertTrue(AppHost.await(() -> configRequests() >= requests && AppHost.quiet(), 10000));
    }

    @Test
    public void updateTakesTheServersConfigAndKeepsIt() throws Exception {
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        // Drops whatever was sent during init, so that only update's requests are counted.
        server.clearRequests();

        FSConfig.getInstance().update();
        waitForRequests(1);

        assertEquals(20, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS));
        assertTrue(FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME) > 0);
        // The fetched 20 is still there after a fresh init, so update stored it rather than only
        // holding it in memory.
        FSConfig.getInstance().init(app);
        assertEquals(20, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS));

        FSConfig.getInstance().update();
        waitForRequests(1);
        // With an update time now recorded, the second update sends nothing and the count stays at
        // 1.
        assertEquals(1, configRequests());
    }

    @Test
    public void aConfigTheServerLacksLeavesTheValuesAndTheNextUpdateAsksAgain() throws Exception {
        FSApp.getInstance().init(app, "cpad", "2.5.0", "udid", "0");
        server.clearRequests();

        FSConfig.getInstance().update();
        waitForRequests(1);
        FSConfig.getInstance().update();
        // A second request arriving shows that the unanswered first update recorded no time that
        // would hold the next one back.
        waitForRequests(2);

        assertEquals(2, configRequests());
        assertEquals(10, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS));
        // The update time stays at 0, its unset value.
        assertEquals(0L, FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME));
    }
}
