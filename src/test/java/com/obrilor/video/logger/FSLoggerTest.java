/*
 * Checks FSLogger's two outputs and its upload. A logged line goes to every added transmit and,
 * after flush, to logger.log. upload POSTs the closed "logger_" files to a route on the
 * BackendServer and deletes them only when the server accepts. The route is added once and reads
 * the static uploadStatus on each request, so every test steers the server's answer by setting
 * that field.
 */
package com.obrilor.video.logger;

import android.app.Application;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSLoggerTest {
    /**
     * How the test's log upload route answers; null while no test of this class runs.
     */
    private static volatile Integer uploadStatus = null;
    /**
     * Body of the last POST the route took. Volatile, since the server thread writes it while the
     * test thread reads it.
     */
    private static volatile String uploaded = null;
    /**
     * BackendServer.start is called in each setUp, so this flag keeps the route from being added
     * twice.
     */
    private static boolean routed = false;

    private File logDir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSConfig.getInstance().init(app);
        FSLogger.getInstance().init();
        logDir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG));
        BackendServer server = BackendServer.start();
        if (!routed) {
            routed = true;
            server.route("po.videoapp.example", "/v5/config/log", new BackendServer.Route() {
                @Override
                public BackendServer.Response handle(BackendServer.Request request) {
                    // The volatile field is read once, so the null check and the response use the
                    // same value.
                    Integer status = uploadStatus;
                    if (status == null || !"POST".equals(request.method)) {
                        return null;
                    }
                    uploaded = new String(request.body, StandardCharsets.UTF_8);
                    // Answers with whatever status the test set, and an empty JSON object as the
                    // body.
                    return new BackendServer.Response(status, "application/json", "{}".getBytes());
                }
            });
        }
    }

    @After
    public void tearDown() {
        // Clearing the fields leaves the route silent between tests.
        uploadStatus = null;
        uploaded = null;
    }

    /**
     * Closed logs are the "logger_"-prefixed files, apart from the live logger.log.
     */
    private File[] closedLogs() {
        return logDir.listFiles((dir, name) -> name.startsWith("logger_"));
    }

    @Test
    public void aLoggedLineReachesTheTransmitsAndTheFile() throws Exception {
        final List<String> transmitted = new ArrayList<String>();
        FSLogger.getInstance().addLogTransmit(new FSLogger.LogTransmit() {
            @Override
            public void transmit(String msg) {
                transmitted.add(msg);
            }
        });

        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索页->热门搜索->1");
        // flush puts the buffered line on disk before the file is read.
        FSLogger.getInstance().flush();

        String text = new String(Files.readAllBytes(new File(logDir, "logger.log").toPath()), StandardCharsets.UTF_8);
        // The file line ends in "|I|ACTION|message" and a newline. The transmit gets the same line
        // without the newline, hence endsWith.
        assertTrue(text, text.contains("|I|ACTION|搜索页->热门搜索->1\n"));
        assertEquals(1, transmitted.size());
        assertTrue(transmitted.get(0).endsWith("|I|ACTION|搜索页->热门搜索->1"));
    }

    @Test
    public void uploadPostsTheLogAndDeletesItOnlyWhenTaken() throws Exception {
        // A 403 refuses the upload. After the body arrives, a further 200 ms gives any deletion
        // time to happen, and the one closed log must still be there.
        uploadStatus = 403;
        FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL, "load material failed");
        FSLogger.getInstance().upload();
        for (int i = 0; i < 100 && uploaded == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(1, closedLogs().length);

        // With 200 accepted, the poll ends once no closed log is left, for up to about five
        // seconds.
        uploadStatus = 200;
        uploaded = null;
        FSLogger.getInstance().upload();
        for (int i = 0; i < 100 && closedLogs().length > 0; i++) {
            Thread.sleep(50);
        }

        assertEquals(0, closedLogs().length);
        assertTrue(uploaded, uploaded.contains("|F|AD_LOAD_MATERIAL|load material failed"));
    }
}
