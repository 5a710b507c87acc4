/*
 * Plays URLs through the player from FSPlayerFactory.create on Robolectric's ShadowMediaPlayer,
 * where each URL's duration and preparation delay come from registered media info. Recorder is
 * both the player's callback and the source of its surface holder, and it logs events in order.
 * Tests advance main-looper time with idle and then read what Recorder saw. tearDown resets the
 * shadow's static media info and providers, so one test's setup does not reach the next.
 */
package com.obrilor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The playback engine every screen plays through: FSPlayerFactory's player on MediaPlayer, with
 * its resume seek, the switch to the soft player after a system player error and the soft
 * player's prepare timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSPlayerTest {

    /**
     * A loopback URL whose content is never fetched; ShadowMediaPlayer plays whatever media info
     * is registered for it.
     */
    private static final String URL = "http://127.0.0.1:8300/play/a.mp4";

    /** Records what the player tells its owner. */
    static class Recorder implements FSPlayerCallback {
        /**
         * Built from a SurfaceView on the application context; the same holder is passed to play
         * and returned from getSurfaceHolder.
         */
        final SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        /**
         * Order matters: tests check the first entry or compare the whole list through toString.
         */
        final List<String> events = new ArrayList<String>();
        IFSPlayer prepared;
        boolean preparedOnSoft;
        /**
         * Stays -1 until the player reports a resume position through seekData.
         */
        int seekData = -1;

        public void onPrepared(IFSPlayer mp) {
            events.add("prepared");
            prepared = mp;
            preparedOnSoft = mp.isSoftPlayer();
        }

        public boolean onInfo(IFSPlayer mp, int what, int extra) {
            return false;
        }

        public boolean onError(IFSPlayer mp, int what, int extra) {
            events.add("error " + what);
            return true;
        }

        public void onSeekComplete(IFSPlayer mp) {
            events.add("seek complete");
        }

        public void onCompletion(IFSPlayer mp) {
            events.add("completion");
        }

        public void onBufferingUpdate(IFSPlayer mp, int percent) {
        }

        public void onVideoSizeChanged(IFSPlayer mp, int width, int height) {
        }

        public boolean onCached(IFSPlayer mp, int cache, String path, String localCachePath) {
            return true;
        }

        public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer mp) {
        }

        public void seekData(int position) {
            seekData = position;
        }

        public SurfaceHolder getSurfaceHolder() {
            return holder;
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void playsFromTheHistoryPositionAndCompletes() {
        // 60 000 ms of media with a 100 ms preparation delay, which the one-second idle below
        // easily covers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
        Recorder cb = new Recorder();
        IFSPlayer player = FSPlayerFactory.create(cb);

        player.play(URL, cb.holder, 30000);
        idle(1000);

        // The resume point is sought before the owner hears of the prepared player.
        assertEquals(30000, cb.seekData);
        assertEquals("prepared", cb.events.get(0));
        assertEquals(60000, player.getDuration());
        assertFalse(cb.preparedOnSoft);

        player.start();
        // From the 30 000 ms resume point, 10 s of looper time must reach at least 40 000; 30 s
        // more pass the 60 000 ms end, so completion must have been reported.
        idle(10000);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 40000);

        idle(30000);
        assertTrue(cb.events.contains("completion"));
        player.release();
    }

    @Test
    public void theNextVideoDoesNotReportAnUnfinishedSeekOfThePreviousOne() {
        String next = "http://127.0.0.1:8300/play/b.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(60000, 100));
        Recorder cb = new Recorder();
        IFSPlayer player = FSPlayerFactory.create(cb);
        player.play(URL, cb.holder, 0);
        idle(1000);
        player.start();
        idle(1000);

        // a seek, and the next video chosen before the seek completes
        player.seekTo(30000);
        // The seek to 30 000 is still pending when play switches to the next video; after a 1 s
        // prepare and 2 s of play, a position under 10 000 shows the old seek was not applied to
        // the new one.
        player.play(next, cb.holder, 0);
        idle(1000);
        player.start();
        idle(2000);

        assertTrue("position " + player.getCurrentPosition(), player.getCurrentPosition() < 10000);
        player.release();
    }

    @Test
    public void systemPlayerErrorReplaysOnTheSoftPlayer() {
        // The first data source is refused (the system player), the second (soft) plays.
        final int[] calls = { 0 };
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // calls counts provider queries: the first returns null so that data source fails,
                // and every later one gets 60 s of media.
                return calls[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(60000, 100);
            }
        });
        Recorder cb = new Recorder();
        IFSPlayer player = FSPlayerFactory.create(cb);

        player.play(URL, cb.holder, 0);
        idle(1000);

        // The only event is "prepared": the first player's error never reaches the owner, and the
        // player that prepared reports itself as the soft player.
        assertEquals("[prepared]", cb.events.toString());
        assertTrue(cb.preparedOnSoft);
        player.release();
    }

    @Test
    public void softPlayerPrepareTimeoutIsAnError() {
        // A negative preparation delay never prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, -1));
        Recorder cb = new Recorder();
        IFSPlayer player = FSPlayerFactory.create(cb);
        // With the timeout set to 5, nothing has happened at 4 s and the error has arrived by 6 s,
        // so this value is in seconds.
        player.setTimeout(IFSPlayer.FSTimeoutType.FSPLAYER_PREPARE_TIMEOUT, 5);

        player.playAD(URL, cb.holder, 0, null);
        idle(4000);
        assertTrue(cb.events.isEmpty());
        idle(2000);

        // The timeout arrives as exactly one onError with this what code, with no prepared event
        // before it, and the player is left not playing.
        assertEquals("[error -11100]", cb.events.toString());
        assertFalse(player.isPlaying());
    }
}
