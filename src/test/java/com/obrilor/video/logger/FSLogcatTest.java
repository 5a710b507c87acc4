/*
 * Checks that FSLogcat writes to a file only lines whose tag is enabled and whose level is at or
 * above the file log level. Preferences, FSApp and FSDirMgmt are initialised first, so the log
 * directory path is known. Three lines are logged, and then the directory is polled for the single
 * log file with the expected name prefix.
 */
package com.obrilor.video.logger;

import android.app.Application;
import android.util.Log;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSLogcatTest {

    @Test
    public void fileLogKeepsTheEnabledTagsFromTheAllowedLevelOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        File logDir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG));

        // File logging is a static switch, so the finally block turns it off again for later
        // tests.
        FSLogcat.setLogToFile(true);
        try {
            FSLogcat.enableFileLogTag("sdcard");
            // With INFO as the level, i passes and d falls below it.
            FSLogcat.setFileLogLevel(Log.INFO);
            FSLogcat.i("sdcard", "volume found");
            FSLogcat.d("sdcard", "below the level");
            // Error is above the level, but the "other" tag was never enabled.
            FSLogcat.e("other", "tag not enabled");
            File[] logs = null;
            // The file appears asynchronously; this waits up to about five seconds (100 × 50 ms)
            // until exactly one non-empty file is there.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(50);
                logs = logDir.listFiles((dir, name) -> name.startsWith("fslog_apad_2.5.0_"));
                if (logs != null && logs.length == 1 && logs[0].length() > 0) {
                    break;
                }
            }

            assertEquals(1, logs.length);
            String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            // Lines are written comma-separated as level letter, tag, message, ending in a
            // newline.
            assertTrue(text, text.contains(",I,sdcard,volume found\n"));
            assertFalse(text, text.contains("below the level"));
            assertFalse(text, text.contains("tag not enabled"));
        } finally {
            FSLogcat.setLogToFile(false);
        }
    }
}
