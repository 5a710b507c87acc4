/*
 * Tests AggregatePlayerActivity in two ways. The first builds an AggregateInfo and creates a
 * download task for it, attaching one downloaded file and a play history. It registers the file's
 * length with ShadowMediaPlayer and launches the player through the download notification's intent
 * action. It then reports the surface as created, so the play position can be polled: it must be
 * at or past the saved point and before the end. The second runs the H5 player for a crack site to
 * get the player's intent and starts the player. It then chooses an episode from the player's
 * download grid and checks that the FSDownload service holds one matching task, which it then
 * deletes. ShadowMediaPlayer's static state is reset after each test.
 */
package com.obrilor.video.pad.aggregate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AdapterView;
import android.content.pm.ResolveInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.playview.AggregatePlayView;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.video.db.FSDbDownloadAggregateFileEntity;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BrowseTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A downloaded aggregate episode played from its download notification: the aggregate player plays
 * the downloaded file from where the play history left it.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregatePlayerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // init returns the application, kept for file paths, package lookups and system services.
        app = BrowseTestEnv.init();
    }

    @After
    public void tearDown() {
        // addMediaInfo registers data statically, so it is cleared after every test to keep it out
        // of the next.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Depth-first search for the first SurfaceView in a view tree; it returns null when there is
     * none.
     */
    private static SurfaceView surfaceOf(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SurfaceView s = surfaceOf(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void theDownloadNotificationPlaysTheFileFromWhereItWasLeft() throws Exception {
        AggregateInfo info = new AggregateInfo();
        info.setMediaId("601");
        info.setMediaName("远山的回声");
        FSChannelDetailEntity detail = new FSChannelDetailEntity();
        FSChannelDetailEntity.Media media = new FSChannelDetailEntity.Media();
        media.setName("远山的回声");
        detail.setDetail(media);
        info.setDetailEntity(detail);
        FSChannelDetailEntity.Site site = new FSChannelDetailEntity.Site();
        site.setId("1");
        site.setName("甲站");
        info.setSite(site);
        FSAggregateEpisodeEntity.Episode episode = new FSAggregateEpisodeEntity.Episode();
        episode.setId("601102");
        episode.setNum("2");
        episode.setName("第2集");
        info.setEpisode(episode);
        FSAggregatePlayEntity play = new FSAggregatePlayEntity();
        play.setUrl("http://sitea.videoapp.example/play/601102.html");
        info.setPlayEntity(play);

        // the episode downloaded to one file of 30 min, and played to 10 min
        AggregateDownloadTask.AggregateAttachObject attach = (AggregateDownloadTask.AggregateAttachObject)
                AggregateUtils.createDownloadTask(info, "normal").getAttachObject();
        // The path only has to match the one registered with ShadowMediaPlayer below, so the
        // player's data source finds the media info.
        String path = new File(app.getFilesDir(), "601102_0.mp4").getPath();
        FSDbDownloadAggregateFileEntity file = new FSDbDownloadAggregateFileEntity();
        file.setPath(path);
        // The file's duration is 1800, i.e. 30 min in seconds. The history and MediaInfo use
        // milliseconds: 1800000 ms in total, with 600000 ms (10 min) played.
        file.setDuration(1800);
        attach.getFileEntities().add(file);
        CommonUtils.saveAggregateHistory(info, 1800000, 600000);
        // the host's part: the file is a 30 min video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1800000, 0));

        Intent notification = new Intent("com.obrilor.video.download.aggregate");
        notification.putExtra("aggregate_attach", attach);
        notification.putExtra("start_mode", "notification");
        // Resolving the action through the package manager checks that the manifest routes it to
        // AggregatePlayerActivity. The resolved class is then set on the intent so Robolectric can
        // build that activity.
        ResolveInfo target = app.getPackageManager().resolveActivity(notification, 0);
        assertNotNull(target);
        assertEquals(AggregatePlayerActivity.class.getName(), target.activityInfo.name);
        notification.setClassName(app, target.activityInfo.name);

        AggregatePlayerActivity activity = Robolectric.buildActivity(AggregatePlayerActivity.class, notification).setup().get();
        final AggregatePlayView view = (AggregatePlayView) activity.findViewById(R.id.aggregate_playview);
        // the device's part: the video surface exists
        SurfaceView surface = surfaceOf(view);
        // Robolectric never creates a surface, so every callback registered on the fake holder is
        // told surfaceCreated by hand.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The position must reach the 600000 ms history point. Staying below 1800000 shows
                // playback resumed from there rather than ending.
                return view.getCurrentPos() >= 600000;
            }
        });
        assertTrue(view.getCurrentPos() < 1800000);
    }

    @Test
    public void anEpisodeIsDownloadedFromThePlayer() throws Exception {
        // the detail page's choice: site 2 (cracked), its three episodes, the first one playing
        AggregateInfo info = new AggregateInfo();
        info.setMediaId("601");
        info.setMediaName("远山的回声");
        FSChannelDetailEntity detail = new FSChannelDetailEntity();
        FSChannelDetailEntity.Media media = new FSChannelDetailEntity.Media();
        media.setName("远山的回声");
        detail.setDetail(media);
        info.setDetailEntity(detail);
        FSChannelDetailEntity.Site site = new FSChannelDetailEntity.Site();
        site.setId("2");
        site.setCode("siteb");
        site.setName("乙站");
        info.setSite(site);
        // Three episodes with ids 601201 to 601203, numbered 1 to 3; the first is set as the one
        // playing.
        FSAggregateEpisodeEntity episodes = new FSAggregateEpisodeEntity();
        episodes.setTemplate("grid");
        List<FSAggregateEpisodeEntity.Episode> list = new ArrayList<FSAggregateEpisodeEntity.Episode>();
        for (int n = 1; n <= 3; n++) {
            FSAggregateEpisodeEntity.Episode e = new FSAggregateEpisodeEntity.Episode();
            e.setId("60120" + n);
            e.setNum(String.valueOf(n));
            e.setName("第" + n + "集");
            list.add(e);
        }
        episodes.setEpisodes(list);
        info.setEpisodeEntity(episodes);
        info.setEpisode(list.get(0));
        // The aggregate config is loaded here, before the H5 player opens site 2's page.
        BrowseTestEnv.aggregateConfig();
        // The download service is bound directly through onBind(null) to get its FSDownload
        // interface, used later to read and remove tasks.
        final FSDownload downloads = (FSDownload) BrowseTestEnv.downloadService().onBind(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one before any download is requested.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the H5 player has the page cracked and hands the episode on to the aggregate player
        Intent h5 = new Intent(app, AggregateH5PlayerActivity.class);
        h5.putExtra("aggregate_info", info);
        final AggregateH5PlayerActivity page = Robolectric.buildActivity(AggregateH5PlayerActivity.class, h5).setup().get();
        // The H5 player finishing marks that it has started the aggregate player, and that started
        // intent is used to build the player.
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        Intent intent = shadowOf(page).getNextStartedActivity();
        final AggregatePlayerActivity activity = Robolectric.buildActivity(AggregatePlayerActivity.class, intent).setup().get();
        BrowseTestEnv.idle(500);

        // the player's download button opens the episodes to download; the third is chosen
        activity.findViewById(R.id.download).performClick();
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.fp_episode);
        // Position 2 is the third episode, 601203, which the new task must name along with media
        // 601 and site 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

        // The filter keeps only aggregate tasks, so exactly one must exist: the one just added.
        List<DownloadTask> tasks = downloads.filter(new DownloadTaskFilter() {
            @Override
            public boolean isEqual(DownloadTask task) {
                return task instanceof AggregateDownloadTask;
            }
        });
        assertEquals(1, tasks.size());
        AggregateDownloadTask.AggregateAttachObject added =
                (AggregateDownloadTask.AggregateAttachObject) tasks.get(0).getAttachObject();
        assertEquals("601", added.getMediaId());
        assertEquals("601203", added.getEpisodeId());
        assertEquals("2", added.getSiteId());
        // The task is deleted so it is not left behind in the download service.
        downloads.deleteTask(tasks.get(0).getId());
    }
}
