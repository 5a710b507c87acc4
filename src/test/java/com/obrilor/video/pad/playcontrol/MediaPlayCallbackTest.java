/*
 * Opens MediaInfoActivity under Robolectric with Wi-Fi reported connected, BackendServer running,
 * and every ShadowMediaPlayer given a duration that depends on its URL. runUntil drives the main
 * looper in 100 ms steps of virtual time. Before each step, createSurfaces calls surfaceCreated on
 * every SurfaceView callback not yet seen, so players attached to surfaces can go on. The test
 * waits for a /v5/media/play request for one episode id and a started 20 s player. It then waits
 * for the request for the following id and for a new player to start. tearDown destroys the
 * activity, clears the shadow's static hooks and resets FSApadInit's static isInit, so the next
 * test starts from scratch.
 */
package com.obrilor.video.pad.playcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.FSApadInit;
import com.obrilor.video.pad.activity.MediaInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Next episode on the media page: when an episode ends, the page's play callback picks the next
 * one and the player plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MediaPlayCallbackTest {

    /**
     * Every ShadowMediaPlayer created during the test, in creation order, filled by the create
     * listener set in setUp; its size tells a later player from those made before.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /**
     * Callbacks already given surfaceCreated, compared by identity rather than equals, so two
     * distinct callbacks that compare equal each still get their one call.
     */
    private final Set<Object> created = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private ActivityController<MediaInfoActivity> controller;

    /**
     * Runs once for the class, so the backend is up before any activity is built.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // Robolectric has no active network by default; marking Wi-Fi as the connected active
        // network means any connectivity check the page makes sees a network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The host's part: ads are 3 s videos, programmes 20 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                String url = ReflectionHelpers.getField(dataSource, "dataSource");
                return new ShadowMediaPlayer.MediaInfo(url.contains("127.0.0.1") ? 20000 : 3000, 100);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Ends the activity's lifecycle before the static shadow state below is cleared.
        controller.pause().stop().destroy();
        // Drops the info provider and create listener set in setUp, so they do not carry into
        // other tests.
        ShadowMediaPlayer.resetStaticState();
        // isInit is static, hence setBoolean(null, ...); putting it back to false keeps the next
        // test's app start from finding it already set.
        Field isInit = FSApadInit.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
    }

    /** The device's part: each surface shown is created once. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            // Iterates over a copy because surfaceCreated may add or remove callbacks on the same
            // holder while the loop runs.
            for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(
                    shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                // add returns false for a callback already seen, so repeated passes over the
                // window call each callback at most once.
                if (created.add(cb)) {
                    cb.surfaceCreated(surface.getHolder());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns true as soon as done holds; each step creates new surfaces, checks done, sleeps 20
     * ms of real time, then advances the main looper 100 ms. maxMs is virtual time: 30000 gives
     * 300 steps plus the final check after the loop.
     */
    private boolean runUntil(View window, long maxMs, Callable<Boolean> done) throws Exception {
        for (long t = 0; t < maxMs; t += 100) {
            createSurfaces(window);
            if (done.call()) {
                return true;
            }
            // Real time for threads outside the main looper to make progress, since idleFor only
            // advances the looper's clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.call();
    }

    /** Whether a programme from the P2P transfer plays, for the media server's episode. */
    private static boolean asked(String episodeId) {
        // Looks through every request the backend recorded since clearRequests for path
        // /v5/media/play with an id parameter equal to episodeId.
        for (BackendServer.Request r : BackendServer.get().requests()) {
            if ("/v5/media/play".equals(r.path) && episodeId.equals(r.param("id"))) {
                return true;
            }
        }
        return false;
    }

    private boolean programmePlays() {
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED && p.getDurationRaw() == 20000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theNextEpisodePlaysWhenOneEnds() throws Exception {
        // Removes requests from earlier tests so asked only sees this test's.
        BackendServer.get().clearRequests();
        FSEnterMediaEntity entity = new FSEnterMediaEntity("104", null, "5", 0, null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaInfoActivity.class)
                .putExtra("enterEntity", entity);
        controller = Robolectric.buildActivity(MediaInfoActivity.class, intent).setup();
        final View window = controller.get().getWindow().getDecorView();

        // First phase: within 30000 ms the page must have asked for episode 10405 and a 20000 ms
        // player must be started.
        assertTrue(runUntil(window, 30000, () -> asked("10405") && programmePlays()));
        // Players counted now; the check below needs one created after this point.
        final int before = players.size();
        // 60000 ms leaves room for the 20000 ms programme to reach its end before the page asks
        // for 10406.
        assertTrue(runUntil(window, 60000, () -> asked("10406")));
        // A STARTED programme alone is not enough, since the first player may still count; the
        // player count must have grown too.
        assertTrue(runUntil(window, 30000, () -> players.size() > before && programmePlays()));
    }
}
