package com.obrilor.video.pad.activity;

import android.app.Application;
import android.os.Looper;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.local.FSLocal;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The modules the search, personal and aggregate screens rest on, set up as FSInit does, with the
 * backend stand-in; and waiting for answers while the main looper runs.
 */
public final class BrowseTestEnv {

    private BrowseTestEnv() {
    }

    public static Application init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        FSConfig.getInstance().init(app);
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, FSAppType.APAD.getName(), "2.5.0", "udid-1", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSDas.getInstance().init(app, FSAppType.APAD.getName());
        FSLocal.getInstance().initi(app);
        return app;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
