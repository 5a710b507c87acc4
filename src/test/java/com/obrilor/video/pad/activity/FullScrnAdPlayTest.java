/*
 * Runs the full-screen ad page under a plain Application, so the test starts the executor and
 * timer itself, reports a connected Wi-Fi network, and registers the ad's source as a 15 s video.
 * The page is started through its start helper, built from the recorded Intent, and its surface
 * callbacks are fired by hand. runUntil then moves the main looper's clock until the last player
 * starts and until the page finishes, and destroying the page must leave that player in END.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.obrilor.video.pad.R;
import com.obrilor.video.task.FSExecutor;

import org.junit.After;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Full-screen ad play: the ad video opened by path plays from the start and the page closes when
 * it ends, releasing its player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullScrnAdPlayTest {

    private static final String AD = "http://pub.videoapp.example/material/ad_full.mp4";

    @After
    public void tearDown() {
        // Drops the media info and create listener registered by the test, so they do not carry
        // into other tests.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Each pass sleeps 50 ms of real time, then moves the looper 100 ms; maxMs counts looper time,
     * so 8000 gives 80 passes.
     */
    private static boolean runUntil(long maxMs, Callable<Boolean> done) throws Exception {
        for (long t = 0; t < maxMs; t += 100) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One last check after the final advance.
        return done.call();
    }

    @Test
    public void playsTheAdAndClosesAtItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The plain Application set by @Config does not start these, so they are started here.
        FSExecutor.getInstance().init();
        com.obrilor.video.task.FSTimer.getInstance().init();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The host's part: the ad is a 15 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), new ShadowMediaPlayer.MediaInfo(15000, 100));
        // Filled in creation order; the last entry is the page's player.
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });

        android.app.Activity opener = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FullScrnAdPlay.start(opener, "新品上市", AD);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        ActivityController<FullScrnAdPlay> controller = Robolectric.buildActivity(FullScrnAdPlay.class, intent);
        final FullScrnAdPlay activity = controller.setup().get();
        // The device's part: the surface exists.
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.ad_display_view);
        // Iterates over a copy so callbacks added or removed inside surfaceCreated do not break
        // the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(surface.getHolder());
        }
        assertEquals("新品上市", ((TextView) activity.findViewById(R.id.player_flscreen_media_title)).getText().toString());

        assertTrue(runUntil(8000, () -> !players.isEmpty()
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        // 20000 ms of looper time exceeds the ad's 15000 ms, leaving 5 s for the page to react to
        // the end.
        assertTrue(runUntil(20000, () -> activity.isFinishing()));
        // closed: the player is released
        controller.pause().stop().destroy();
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }
}
