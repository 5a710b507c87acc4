package com.obrilor.video.config;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSConfigUpdateTest {
    private static volatile String answer = null;
    private static final AtomicInteger requests = new AtomicInteger();
    private static boolean routed = false;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSConfig.getInstance().init(app);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        BackendServer server = BackendServer.start();
        if (!routed) {
            routed = true;
            server.route("conf.videoapp.example", "/interface/config", new BackendServer.Route() {
                @Override
                public BackendServer.Response handle(BackendServer.Request request) {
                    if (answer == null || !"apad-config".equals(request.param("file"))) {
                        return null;
                    }
                    requests.incrementAndGet();
                    return BackendServer.Response.bytes("text/plain", answer.getBytes());
                }
            });
        }
        requests.set(0);
    }

    @After
    public void tearDown() {
        answer = null;
    }

    @Test
    public void updateTakesTheFetchedConfigAndKeepsIt() throws Exception {
        answer = "localize_sync_delay_seconds=30\nchannel_id=1270\n";

        FSConfig.getInstance().update();
        for (int i = 0; i < 100 && FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS) != 30; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);

        assertEquals(30, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS));
        assertTrue(FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME) > 0);
        FSConfig.getInstance().init(app);
        assertEquals("1270", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));

        FSConfig.getInstance().update();
        Thread.sleep(300);
        assertEquals(1, requests.get());
    }

    @Test
    public void aFailedUpdateLeavesTheValuesAndTriesAgainNextTime() throws Exception {
        FSConfig.getInstance().update();
        Thread.sleep(500);

        assertEquals(10, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS));
        assertEquals(0L, FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME));
    }
}
