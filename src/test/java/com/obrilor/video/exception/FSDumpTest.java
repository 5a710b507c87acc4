/*
 * Checks FSDump's crash handling. After init, a crash passed to the default uncaught-exception
 * handler writes a dump_ file into the log directory and is handed on to the handler that was
 * installed before. upload posts the dump to the config log route of BackendServer and deletes the
 * dump once the server has taken it. setUp installs a recording handler before FSDump.init runs,
 * so FSDump finds it as the one to hand on to. tearDown restores the handler found before the
 * test.
 */
package com.obrilor.video.exception;

import android.app.Application;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSDumpTest {
    /**
     * These are static and volatile because the route is registered once for the class and its
     * handler runs on the server's thread. The handler reads accepting and writes uploaded, which
     * the test thread then reads.
     */
    private static volatile boolean accepting = false;
    private static volatile String uploaded = null;
    /**
     * The route is registered on the first setUp only. Later tests reach the same handler through
     * the static fields above.
     */
    private static boolean routed = false;

    private Thread.UncaughtExceptionHandler original;
    private final List<Throwable> handedOn = new ArrayList<Throwable>();
    private File logDir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSConfig.getInstance().init(app);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid42", "0");
        logDir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG));
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        BackendServer server = BackendServer.start();
        if (!routed) {
            routed = true;
            server.route("po.videoapp.example", "/v5/config/log", new BackendServer.Route() {
                @Override
                public BackendServer.Response handle(BackendServer.Request request) {
                    // Uploads are taken only while a test has set accepting and only for POST.
                    // Anything else gets null instead of a response.
                    if (!accepting || !"POST".equals(request.method)) {
                        return null;
                    }
                    uploaded = new String(request.body, StandardCharsets.UTF_8);
                    return BackendServer.Response.json("{}");
                }
            });
        }
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        // With accepting reset, the route refuses uploads until the next test turns it on.
        accepting = false;
        uploaded = null;
    }

    private File[] dumps() {
        // Only dump_ files are counted, so other logs in the directory don't change the counts.
        return logDir.listFiles((dir, name) -> name.startsWith("dump_"));
    }

    @Test
    public void anUncaughtExceptionIsDumpedAndHandedOn() throws Exception {
        // init is called twice. One crash must still reach the recording handler exactly once and
        // leave exactly one dump file.
        FSDump.getInstance().init(RuntimeEnvironment.getApplication());
        FSDump.getInstance().init(RuntimeEnvironment.getApplication());
        IllegalStateException crash = new IllegalStateException("boom");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        assertEquals(1, dumps().length);
        String text = new String(Files.readAllBytes(dumps()[0].toPath()), StandardCharsets.UTF_8);
        // The dump carries the fudid given to FSApp.init in setUp, plus the exception's class and
        // message.
        assertTrue(text, text.contains("fudid: udid42"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void uploadDeletesTheDumpsTheServerTook() throws Exception {
        FSDump.getInstance().init(RuntimeEnvironment.getApplication());
        File dump = FSDump.getInstance().dump(Thread.currentThread(), new RuntimeException("earlier crash"));
        accepting = true;

        FSDump.getInstance().upload();
        // The dump's removal is polled for up to 100 × 50 ms, five seconds, before the check.
        for (int i = 0; i < 100 && dump.exists(); i++) {
            Thread.sleep(50);
        }

        assertTrue(!dump.exists());
        assertTrue(uploaded, uploaded.contains("java.lang.RuntimeException: earlier crash"));
    }
}
