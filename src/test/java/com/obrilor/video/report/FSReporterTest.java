/*
 * Checks that the start, first-buffer and exit reports reach the stat host carrying the parameters
 * set up in FSApp. It also checks that clarity codes map to report numbers. setUp starts and
 * clears BackendServer, then initialises preference, app and reporter in that order. await polls
 * the recorded requests for a host and path, because the reports go out in the background.
 */
package com.obrilor.video.report;

import android.app.Application;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.play.PlayReporter;
import com.obrilor.video.pad.utils.FSReportUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSReporterTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        server.clearRequests();
        FSPreference.getInstance().init(app);
        // The last argument, 77, is expected back as the exit report's sid. "udid-1" and "2.5.0"
        // return as fudid and ver.
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid-1", "77");
        FSApp.getInstance().setCanonialType("apad_app_main");
        FSReporter.getInstance().init();
    }

    /**
     * Returns the first recorded request with this host and path. It polls up to 200 times at 20
     * ms, then returns null after about 4 s, so the caller's assertNotNull fails rather than
     * hanging.
     */
    static BackendServer.Request await(BackendServer server, String host, String path) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (BackendServer.Request r : server.requests()) {
                if (host.equals(r.host) && path.equals(r.path)) {
                    return r;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void playStartAndExitReportsReachTheStatServerWithTheAppParameters() throws Exception {
        // The boot time 1234 is expected back as btime, and true as isui=yes.
        FSReportUtils.startReport(RuntimeEnvironment.getApplication(), "launcher", 1234L, true);
        // Of these arguments, the test checks only "abc123" as ih, 1500 as btm and "m1" as mid.
        PlayReporter.firstBufferRep("abc123", 0, 0, 1500, 1, "m1", "e1", null, 2000, 0);
        FSReportUtils.exitReport(RuntimeEnvironment.getApplication());

        BackendServer.Request start = await(server, "stat.videostat.example", "/ecom_mobile/bootstrap");
        assertNotNull(start);
        assertEquals("yes", start.param("isui"));
        assertEquals("1234", start.param("btime"));
        assertEquals("udid-1", start.param("fudid"));
        assertEquals("2.5.0", start.param("ver"));
        assertEquals("apad_app_main", start.param("apptype"));
        BackendServer.Request exit = await(server, "stat.videostat.example", "/ecom_mobile/exit");
        assertNotNull(exit);
        assertEquals("77", exit.param("sid"));
        BackendServer.Request fbuffer = await(server, "stat.videostat.example", "/ecom_mobile/fbuffer");
        assertNotNull(fbuffer);
        assertEquals("abc123", fbuffer.param("ih"));
        assertEquals("1500", fbuffer.param("btm"));
        assertEquals("m1", fbuffer.param("mid"));
    }

    @Test
    public void clarityCodesBecomeReportNumbers() {
        assertEquals(1, FSReporter.convertClarityToReportDef("tv"));
        assertEquals(2, FSReporter.convertClarityToReportDef("dvd"));
        assertEquals(3, FSReporter.convertClarityToReportDef("hd"));
        // A null clarity maps to 0 rather than failing.
        assertEquals(0, FSReporter.convertClarityToReportDef(null));
    }
}
