package com.obrilor.video.pad.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.aggregate.FSAggregateGlobalConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The aggregate sites' configuration (methods, parser scripts) fetched, as at start when the
     * user-centre settings change.
     */
    public static void aggregateConfig() throws Exception {
        final FSAggregateGlobalConfig config = FSAggregateGlobalConfig.getInstance();
        // an earlier test's fetch, still running, would write the same scripts as this one
        await(() -> AppHost.quiet(), 30000);
        // once fetched, init keeps that test's preferences, whose script path would end the wait below
        ReflectionHelpers.setField(config, "mInitialized", false);
        config.init(RuntimeEnvironment.getApplication());
        config.preferenceChanged(FSPreference.PrefID.PREF_UC);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "player".equals(config.getMethod("1")) && config.getJsContent("1") != null && AppHost.quiet();
            }
        }, 30000);
    }

    /**
     * The download service running, and binding to it handing over its binder (Robolectric binds
     * to nothing unless told).
     */
    public static FSDownloadService downloadService() {
        Application app = RuntimeEnvironment.getApplication();
        FSDownloadService service = Robolectric.setupService(FSDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FSDownloadService.class),
                service.onBind(new Intent(app, FSDownloadService.class)));
        return service;
    }

    /** For tests run in the app's own application (FSApadApp): AppHost.endProcess. For @After. */
    public static void endProcess() throws Exception {
        AppHost.endProcess();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    /** Runs the main looper until the condition holds (at most ms of real time). */
    public static void await(Callable<Boolean> condition, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for ms of real time (background answers arrive in real time). */
    public static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the player stores when an episode plays (media 104, episode 3, at 600 s of 2700 s). */
    public static void played() throws Exception {
        FSLocalType.VHistory history = new FSLocalType.VHistory();
        history.setMediaType(FSDbType.MediaType.MEDIA.getName());
        history.setMediaID("104");
        history.setMediaName("山城往事");
        history.setEpisodeID("10403");
        history.setEpisodeNum("3");
        history.setEpisodeName("第3集");
        FSLocal.getInstance().addMediaHistory(history);
        FSLocal.getInstance().updateMediaHistory("104", "3", 600, 2700);
        Thread.sleep(5);
        FSLocal.getInstance().addVideoHistory("203", "吉他弹唱 远方");
        Thread.sleep(5);
        FSLocal.getInstance().addVideoHistory("201", "猫咪的早晨");
    }
}
