/*
 * Checks that an upgrade run writes p2p_config.ini in the config work directory with text that
 * begins with a [p2p] section line. Before the run, BackendServer is started and preferences and
 * directories are set up for the APAD app type.
 */
package com.obrilor.video.upgrade;

import android.app.Application;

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

import standin.backend.BackendServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSUpgradeTest {

    @Test
    public void upgradeFetchesThePlayerP2pConfig() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        File config = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), "p2p_config.ini");

        FSUpgrade.upgrade();
        // The upgrade works in the background, so the file length is polled up to 100 times at 50
        // ms, about five seconds, until something has been written.
        for (int i = 0; i < 100 && config.length() == 0; i++) {
            Thread.sleep(50);
        }
        // A non-zero length may only be the start of the write, so a further 100 ms passes before
        // the whole file is read.
        Thread.sleep(100);

        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("[p2p]\n"));
    }
}
