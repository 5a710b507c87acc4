/*
 * Robolectric tests of how FSConfig looks up settings by ConfigID. Without a config file in the
 * app's files directory, each ID that is asked for returns its built-in default. A file written
 * under FSConfig.CONFIG_FILE_NAME before init replaces the values it names, using one key=value
 * pair per line. A value that cannot be read as the requested type falls back to the default.
 */
package com.obrilor.video.config;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void defaultsWithoutFetchedConfig() {
        FSConfig.getInstance().init(app);

        assertEquals("0", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
        // The same ID can be read as a string or as an int. The two-argument getInt takes a
        // fallback from the caller, while the one-argument getters use the ID's own default.
        assertEquals(0, FSConfig.getInstance().getInt(FSConfig.ConfigID.CHANNEL_ID, 0));
        assertEquals(10, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS));
        assertEquals(3600000L, FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_CONFIG_UPDATE_TIME_LIMIT));
    }

    @Test
    public void fetchedConfigOverridesDefaultsAndBadValuesFallBack() throws Exception {
        FileWriter w = new FileWriter(new File(app.getFilesDir(), FSConfig.CONFIG_FILE_NAME));
        // channel_id gets a valid number, and localize_sync_step_seconds gets a word that cannot
        // be parsed as an int.
        w.write("channel_id=1270\nlocalize_sync_step_seconds=five\n");
        w.close();

        FSConfig.getInstance().init(app);

        assertEquals("1270", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
        assertEquals(1270, FSConfig.getInstance().getInt(FSConfig.ConfigID.CHANNEL_ID, 0));
        // The unparseable "five" gives the default 5 instead of making init fail.
        assertEquals(5, FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS));
        // An ID that the file does not name keeps its default.
        assertEquals(3, FSConfig.getInstance().getInt(FSConfig.ConfigID.AD_REPORT_MAX_RETRY_COUNT));
    }
}
