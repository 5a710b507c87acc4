/*
 * Plays a finished download in LocalPlayActivity under Robolectric, with the download service
 * bound inside the same process. setUp starts the service, makes it the binder that is returned
 * when FSDownloadService is bound, and records each shadow media player as it is created. The test
 * first finishes two episodes through downloaded(), which also registers each file's media info
 * with ShadowMediaPlayer. It then starts the activity on the first task's id and calls the surface
 * callbacks by hand. Finally it polls with waitForSource until the players' data sources include
 * each file in turn.
 */
package com.obrilor.video.pad.download;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.video.download.DownloadTestSupport;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a finished download, as the download pages and the notification start it, and its next
 * episode after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class)
public class LocalPlayActivityTest {
    /**
     * Owns the test app and the stepping of its work; set fresh in each setUp and released in
     * tearDown.
     */
    private DownloadTestSupport support;
    private FSDownload downloader;
    /**
     * Filled in creation order by the static create listener registered in setUp, so it also holds
     * players the activity made and later dropped.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /**
     * Collects the data source of every recorded player that has been given one. Players that
     * exist but have no source yet are skipped, so the result can be shorter than players.
     */
    private List<DataSource> played() {
        List<DataSource> out = new ArrayList<DataSource>();
        for (ShadowMediaPlayer p : players) {
            if (p.getDataSource() != null) {
                out.add(p.getDataSource());
            }
        }
        return out;
    }

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
        downloader = support.startService();
        // Binding to FSDownloadService then hands back the same downloader the tasks are added to,
        // so the activity sees the tasks this test created.
        shadowOf(support.app).setComponentNameAndServiceForBindService(
                new ComponentName(support.app, FSDownloadService.class), (IBinder) downloader);
        // The listener is static state of ShadowMediaPlayer, which is why tearDown resets it
        // before the next test.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the create listener and every media info added by downloaded(); without this they
        // would carry into later tests.
        ShadowMediaPlayer.resetStaticState();
        support.tearDown();
    }

    /**
     * Steps the app at most 60 times and stops as soon as a player holds this path. For example, a
     * source that shows up after three steps ends the loop at i = 3. The check relies on
     * DataSource values for the same path comparing equal. The final assert fails with the path in
     * its message.
     */
    private void waitForSource(String path) throws Exception {
        DataSource source = DataSource.toDataSource(path);
        for (int i = 0; i < 60 && !played().contains(source); i++) {
            support.step();
        }
        assertTrue(path + " should play", played().contains(source));
    }

    /**
     * Depth-first search in child order that returns the first SurfaceView found, or null when the
     * tree has none.
     */
    private static SurfaceView findSurface(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds an episode task and waits for it to reach state 2. It then registers its file with the
     * shadow player (20000 ms duration, 100 ms preparation delay) so that a player given this path
     * has media to play.
     */
    private P2pDownloadTask downloaded(String num) throws Exception {
        P2pDownloadTask task = DownloadTestSupport.episodeTask(num);
        downloader.addTask(task);
        support.waitForState(task, 2);
        // the host's part: the media player knows the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getFilePath()),
                new ShadowMediaPlayer.MediaInfo(20000, 100));
        return task;
    }

    @Test
    public void aFinishedEpisodePlaysFromItsFileAndTheNextOneFollows() throws Exception {
        // Both episodes are finished before the activity starts, so the next episode is already
        // there when the first one ends.
        P2pDownloadTask first = downloaded("5");
        P2pDownloadTask next = downloaded("6");

        // start_mode plus task_id tell the activity which finished task to open, here episode 5.
        Intent intent = new Intent(support.app, LocalPlayActivity.class)
                .putExtra("start_mode", true).putExtra("task_id", first.getId());
        LocalPlayActivity activity = Robolectric.buildActivity(LocalPlayActivity.class, intent).setup().get();
        // the host's part: the player's surface comes up
        SurfaceView surface = findSurface(activity.findViewById(R.id.local_player_view));
        // Robolectric creates no real surface, so each registered callback gets surfaceCreated
        // with the holder, as the platform would call it.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        waitForSource(first.getFilePath());

        // the episode plays to its end and the next one follows
        waitForSource(next.getFilePath());
        // After switching to the next episode the activity must still be open rather than closing
        // at the first file's end.
        assertTrue(!activity.isFinishing());
    }
}
