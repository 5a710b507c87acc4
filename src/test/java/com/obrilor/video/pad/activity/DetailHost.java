package com.obrilor.video.pad.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The host's side of the detail-page tests: the backend stand-in, a landscape tablet on Wi-Fi,
 * every source the players open registered as playable media (ads short, programmes long), the
 * surfaces of the shown window created as the device does, and time passing on the main looper.
 */
final class DetailHost {
    /** a 10" tablet held in landscape, as the app assumes */
    static final String TABLET = AppStart.TABLET;

    /** the sources the players opened, in order */
    static final List<String> sources = new ArrayList<String>();
    /** how long an ad's video lasts */
    static int adMillis = 3000;
    /** the media players made, in order */
    static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    private static final List<ActivityController<?>> sOpened = new ArrayList<ActivityController<?>>();
    private static View sWindow;
    private static final Set<Object> sCreated = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    private DetailHost() {
    }

    static BackendServer init() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.network(true);
        sources.clear();
        players.clear();
        adMillis = 3000;
        sWindow = null;
        sCreated.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                String source = ReflectionHelpers.<String>getField(dataSource, "dataSource");
                sources.add(source);
                return new ShadowMediaPlayer.MediaInfo(source.contains("/ad/") ? adMillis : 600000, 100);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // the system binds the app's own download service when a page asks for it
        Intent service = new Intent(app, FSDownloadService.class);
        IBinder binder = Robolectric.buildService(FSDownloadService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FSDownloadService.class), binder);
        idle(0);
        return server;
    }

    /**
     * For @After: the pages opened are closed and the media registered here goes, then the app's
     * process ends (AppHost.endProcess).
     */
    static void end() throws Exception {
        for (ActivityController<?> page : sOpened) {
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
        sOpened.clear();
        ShadowMediaPlayer.resetStaticState();
        AppHost.endProcess();
    }

    /** Opens the page with the entity as its "enterEntity" extra, as its start() does. */
    static <T extends Activity> T open(Class<T> page, String id, String name) {
        FSEnterMediaEntity entity = new FSEnterMediaEntity(id, null, null, 0, null, null, null);
        entity.setName(name);
        return open(page, new Intent(RuntimeEnvironment.getApplication(), page).putExtra("enterEntity", entity));
    }

    /** Opens the page with the Intent; end() closes it. */
    static <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        sOpened.add(controller);
        sWindow = controller.get().getWindow().getDecorView();
        idle(0);
        return controller.get();
    }

    /** Leaves the page as the system does when it is closed. */
    static void leave(Activity page) {
        for (ActivityController<?> opened : sOpened) {
            if (opened.get() == page) {
                opened.pause().stop().destroy();
            }
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (sWindow != null) {
            createSurfaces(sWindow);
        }
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                if (sCreated.add(cb)) {
                    cb.surfaceCreated(surface.getHolder());
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                createSurfaces(g.getChildAt(i));
            }
        }
    }

    /**
     * Runs the main looper until the condition holds: 100 ms of its time per 20 ms of real time
     * while the app's background work is done (its time-outs wait on answers in real time).
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(AppHost.quiet() ? 100 : 0);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The last source the players opened, once a player plays it. */
    static String playing() {
        for (int i = players.size() - 1; i >= 0; i--) {
            if (players.get(i).getState() == ShadowMediaPlayer.State.STARTED) {
                return ReflectionHelpers.<String>getField(players.get(i).getDataSource(), "dataSource");
            }
        }
        return null;
    }

    /** Whether the backend was asked for the path on the host with the parameter's value. */
    static boolean asked(String host, String path, String param, String value) {
        for (BackendServer.Request r : BackendServer.get().requests()) {
            if (host.equals(r.host) && path.equals(r.path) && (param == null || value.equals(r.param(param)))) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
