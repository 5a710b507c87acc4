/*
 * Drives a two-segment aggregate episode through AggregatePlayView under Robolectric and checks
 * that the segments behave as one 30 s timeline. setUp initialises preferences and local storage,
 * reports a connected Wi-Fi network, and registers each segment URL with ShadowMediaPlayer. It
 * then attaches the view to an activity's FrameLayout and fires the surface callbacks by hand. The
 * test starts play and advances the main looper through runUntil, which holds the clock still
 * while the player's command executor is busy. It asserts on position and seek bar progress
 * mid-way, then on the activity finishing after the last segment.
 */
package com.obrilor.playview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.obrilor.nplayer.iplay.IFSPlay;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Aggregate play: an episode of a third-party site given as several segments, played one after
 * another as one timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AggregatePlayViewTest {

    /**
     * The same constants feed both the episode's address list and ShadowMediaPlayer.addMediaInfo,
     * so the shadow player knows a duration for exactly the URLs the view will open.
     */
    private static final String SEG1 = "http://v1.videoapp.example/seg/1.mp4";
    private static final String SEG2 = "http://v1.videoapp.example/seg/2.mp4";

    private Activity activity;
    private AggregatePlayView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSLocal.getInstance().initi(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives ConnectivityManager an active, connected Wi-Fi network, so any network check made
        // during initPlay or play sees the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The host's part: the two segments are a 10 s and a 20 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SEG1), new ShadowMediaPlayer.MediaInfo(10000, 100));
        // MediaInfo takes a duration and a preparation delay in milliseconds, so these 10000 and
        // 20000 ms match the "10" and "20" second durations given in episode().
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SEG2), new ShadowMediaPlayer.MediaInfo(20000, 100));

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new AggregatePlayView(activity);
        // The view is initialised into the activity's root FrameLayout, and the segment list comes
        // from episode().
        view.initPlay(root, episode(), null);
        // The device's part: the video surface exists.
        SurfaceView surface = findSurface(view);
        // Robolectric's fake surface holder never creates a surface by itself, so each callback
        // the view registered is told of one here.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
    }

    @After
    public void tearDown() {
        // Clears the media info registered in setUp, so one test's entries do not carry over into
        // the next.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Depth-first search that returns the first SurfaceView under v, or null when the tree has
     * none.
     */
    private static SurfaceView findSurface(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SurfaceView s = findSurface(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Builds a complete AggregateInfo whose JS result is an "ok" list of two addresses. The
     * durations are strings in seconds, "10" and "20", 30 s in all, and they line up with the
     * 10000 and 20000 ms registered in setUp.
     */
    private static AggregateInfo episode() {
        AggregateInfo info = new AggregateInfo();
        info.setMediaId("301");
        info.setMediaName("山间小城");
        info.setCrackType("player");
        FSChannelDetailEntity.Site site = new FSChannelDetailEntity.Site();
        site.setName("示例网");
        info.setSite(site);
        FSAggregateEpisodeEntity.Episode ep = new FSAggregateEpisodeEntity.Episode();
        ep.setName("第1集");
        ep.setNum("1");
        info.setEpisode(ep);
        FSChannelDetailEntity detail = new FSChannelDetailEntity();
        FSChannelDetailEntity.Media media = new FSChannelDetailEntity.Media();
        media.setName("山间小城");
        detail.setDetail(media);
        info.setDetailEntity(detail);
        FSAggregatePlayEntity play = new FSAggregatePlayEntity();
        play.setUrl("http://v1.videoapp.example/play/1.html");
        info.setPlayEntity(play);
        AggregateUrlListEntity urls = new AggregateUrlListEntity();
        urls.setCode("ok");
        List<AggregateUrlListEntity.Address> list = new ArrayList<AggregateUrlListEntity.Address>();
        AggregateUrlListEntity.Address a1 = new AggregateUrlListEntity.Address();
        a1.setUrl(SEG1);
        a1.setDuration("10");
        AggregateUrlListEntity.Address a2 = new AggregateUrlListEntity.Address();
        a2.setUrl(SEG2);
        a2.setDuration("20");
        list.add(a1);
        list.add(a2);
        urls.setAddresses(list);
        info.setJsResult(urls);
        return info;
    }

    /**
     * Runs the main looper in 100 ms steps, for maxMs of its time; its time stands still while the
     * player's commands (run on their own thread) are under way.
     */
    private boolean runUntil(long maxMs, Callable<Boolean> done) throws Exception {
        // Follows the view's mFSPlay, then that object's mExecutor, then its inner mExecutor, down
        // to the ThreadPoolExecutor, so the loop can tell whether player commands are still
        // running or queued.
        ThreadPoolExecutor commands = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(view, "mFSPlay"), "mExecutor"), "mExecutor");
        // t counts simulated looper time up to maxMs, while end caps real time at 60 s, so a
        // command that never completes cannot hang the test.
        for (long t = 0, end = System.currentTimeMillis() + 60000; t < maxMs && System.currentTimeMillis() < end; ) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(5);
            // While a command is running or queued, idleFor(0) runs only tasks already due, so
            // simulated playback cannot race ahead of prepare or start. For example, maxMs 15000
            // allows at most 150 idle steps of 100 ms.
            boolean idle = commands.getActiveCount() == 0 && commands.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idle ? 100 : 0));
            t += idle ? 100 : 0;
        }
        // One last check after the loop ends, so runUntil(1500, () -> false) simply lets 1.5 s of
        // looper time pass and returns false.
        return done.call();
    }

    @Test
    public void segmentsPlayAsOneTimeline() throws Exception {
        final SeekBar progress = (SeekBar) view.findViewById(R.id.fp_player_seekbar);
        final IFSPlay play = ReflectionHelpers.getField(view, "mFSPlay");
        view.play(0);

        // Into the second segment: 10 s of the first and 5 s of the second make half of 30 s
        // (until the second one plays, its player still stands at the end of the first).
        assertTrue(runUntil(15000, () -> play.isPlaying() && view.getCurrentPos() > 14000));
        runUntil(1500, () -> false);
        // About 14 s plus the extra 1.5 s puts the timeline near 15.5 s of 30 s, just past half.
        // The 45 to 55 window absorbs the 100 ms stepping on either side.
        assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 45 && progress.getProgress() <= 55);

        // The end of the last segment ends the episode.
        assertTrue(runUntil(20000, () -> activity.isFinishing()));
    }
}
