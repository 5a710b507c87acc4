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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSUpgradeTest {
    private static volatile boolean serving = false;

    @Test
    public void upgradeFetchesThePlayerP2pConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        BackendServer.start().route("update.example", "/fpupdate/INI/config_update_player.txt",
                new BackendServer.Route() {
                    @Override
                    public BackendServer.Response handle(BackendServer.Request request) {
                        if (!serving) {
                            return null;
                        }
                        return BackendServer.Response.bytes("text/plain", "[p2p]\nmax_peers=30\n".getBytes());
                    }
                });
        File config = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), "p2p_config.ini");

        serving = true;
        try {
            FSUpgrade.upgrade();
            for (int i = 0; i < 100 && config.length() == 0; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
        } finally {
            serving = false;
        }

        assertEquals("[p2p]\nmax_peers=30\n", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
    }
}
