/*
 * Runs the FSDld download chain end to end under Robolectric. Episodes are added through the FSDld
 * singleton; runService takes the DownloadService start it requested and drives the service, and
 * DownloadTestSupport.step advances the work until a job reaches 100. Screens are then built over
 * the stored jobs: activities directly, fragments inside DownloadSideActivity through host.
 * Playback is checked by feeding LocalPlayActivity a fake surface and looking for a MediaPlayer
 * whose data source is the file. State that outlives a test (the FSDld instance, the service
 * controller, ShadowMediaPlayer statics, the process) is torn down after each one.
 */
package com.obrilor.video.pad.dld;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.download.DownloadTestSupport;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.DownloadJobActivity;
import com.obrilor.video.pad.activity.DownloadJobSideActivity;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.download.LocalPlayActivity;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.pad.fragment.DownListSideFragment;
import com.obrilor.video.pad.fragment.DownloadListFragment;
import com.obrilor.video.pad.fragment.LocalVideoListSideFragment;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.play.PlayDownloadData;
import com.obrilor.video.pad.utils.ScanLocalVideoTask;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;
import com.obrilor.video.pad.widget.DownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old download chain (FSDld, its DownloadService and DownloadJob): an episode added through the
 * manager is downloaded by the service; the list of one media's jobs and the side panel show, play
 * and delete them; the media page's download dialog adds the episode chosen in it. The side panel's
 * lists show the media folders and the videos a storage scan finds; the full folder grid plays a
 * folder's one episode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class)
public class OldDownloadChainTest {
    /**
     * Shared download environment. Its app receives the service and activity starts, step advances
     * the running downloads, and startService supplies the FSDownloadService binder used by host.
     */
    private DownloadTestSupport support;
    /**
     * Created on the first DownloadService start and reused for later ones, the way the system
     * keeps one running service. It stays null in tests that never add an episode, and is
     * destroyed in tearDown.
     */
    private ServiceController<DownloadService> service;
    /**
     * Every ShadowMediaPlayer created during the test, gathered by the create listener; played
     * searches these for a data source.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
        // The listener must be set before any activity creates a player, or that player would be
        // missed by played.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // the manager lives as long as the process: the next test's process makes its own
        Field instance = FSDld.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears the static ShadowMediaPlayer state, which includes the create listener set in
        // setUp and the media info registered by assertPlays, before the next test.
        ShadowMediaPlayer.resetStaticState();
        support.tearDown();
        AppHost.endProcess();
    }

    /** Adds the episode of 山城往事 as the manager's callers do; the system runs the service it starts. */
    private DownloadJob add(String num) {
        // Arguments are media id, media name, episode id, definition name, episode number, episode
        // name and definition code. For num "2" they are "104", "10402", "第2集".
        FSDld.getInstance().add("104", "山城往事", "1040" + num, "流畅", num, "第" + num + "集", "tv");
        return runService(num);
    }

    /** Runs the DownloadService start the manager asked for; the job of the episode it queued. */
    private DownloadJob runService(String num) {
        // Each call takes starts off the shadow's queue, so a second add finds its own
        // DownloadService start rather than the first one's.
        Intent started;
        do {
            // the app's start starts services of its own first
            started = shadowOf(support.app).getNextStartedService();
        } while (!DownloadService.class.getName().equals(started.getComponent().getClassName()));
        // The first start builds and creates the service. Later starts only swap in the new
        // intent, so the one running service gets another onStartCommand.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started).create();
        } else {
            service.withIntent(started);
        }
        // Flags 0 and start id 1; the service queues the episode the intent names.
        service.startCommand(0, 1);
        // Looks up the job by episode number across every media folder. This is also how the dated
        // episode, numbered "20260101", is found.
        for (DownloadFolderJob folder : FSDld.getInstance().getAllDownloads()) {
            for (DownloadJob job : folder.getDownloadJobs()) {
                if (num.equals(job.getEntity().getEpisodeNum())) {
                    return job;
                }
            }
        }
        // Reached when no folder holds a job with that number after the start command ran.
        throw new AssertionError("episode " + num + " not queued");
    }

    private void waitForEnd(DownloadJob job) throws Exception {
        // At most 150 steps; stops early once the job reports progress 100, and the assertion
        // after it fails if the job never does.
        for (int i = 0; i < 150 && job.getProgress() != 100; i++) {
            support.step();
        }
        assertEquals(100, job.getProgress());
    }

    @Test
    public void theServiceDownloadsAnAddedEpisodeStoresAndNotifiesIt() throws Exception {
        DownloadJob job = add("1");
        waitForEnd(job);

        File file = new File(job.getPath());
        assertTrue(file.getPath(), file.isFile() && file.length() > 0);
        FSDbDownloadEntity row = FSLocal.getInstance().getMediaDownloads("104").get(0);
        assertEquals("10401", row.getEpisodeID());
        // The stored row must record the download state 2, the episode id built by add, and the
        // same file path as the job.
        assertEquals(2, row.getDownloadState());
        assertEquals(job.getPath(), row.getPath());

        NotificationManager nm = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is shown for the one finished download. Its tap intent opens
        // LocalPlayActivity on the job's file.
        assertEquals(1, shown.size());
        Intent play = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(job.getPath(), ((PlayDownloadData) play.getSerializableExtra("rwa_data")).localPath);
        // nothing is left to download
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void anEpisodeWithoutANameIsNamedByItsDateNumber() throws Exception {
        // The episode name is null and the number is a date, so the display name is expected to be
        // the media name followed by the number.
        FSDld.getInstance().add("104", "山城往事", "10409", "流畅", "20260101", null, "tv");
        DownloadJob job = runService("20260101");
        assertEquals("山城往事20260101", job.getDisPalyName());
    }

    /**
     * Waits for the background delete of a list, running the main looper meanwhile (the deleted
     * rows leave the adapter's list there), then lets the main looper take its result.
     */
    private static void awaitDeleted(String episodeNum) throws Exception {
        // Bounded to 500 rounds of 20 ms, about 10 s; each round also runs the main looper,
        // because the adapter drops the deleted rows there.
        for (int i = 0; i < 500 && FSDld.getInstance().queryDownloadJob("104", episodeNum) != null; i++) {
            Thread.sleep(20);
            AppHost.idle(0);
        }
        assertNull(FSDld.getInstance().queryDownloadJob("104", episodeNum));
        AppHost.idle(500);
    }

    @Test
    public void theMediaListShowsItsJobsPlaysOneAndDeletesOne() throws Exception {
        DownloadJob first = add("1");
        DownloadJob second = add("2");
        waitForEnd(first);
        waitForEnd(second);

        Intent open = new Intent(support.app, DownloadJobActivity.class)
                .putExtra("mediaId", "104").putExtra("mediaName", "山城往事");
        // The activity lists the jobs of the media named by the mediaId extra, here the two
        // episodes added above.
        DownloadJobActivity activity = Robolectric.buildActivity(DownloadJobActivity.class, open).setup().get();
        assertEquals("山城往事", ((TextView) activity.findViewById(R.id.download_middle_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.DownloadListView);
        assertEquals(2, list.getAdapter().getCount());
        // A fresh row for position 1 (no recycled view) is the second episode, which is finished
        // by the time the screen opens.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第2集", ((TextView) row.findViewById(R.id.downloadName)).getText().toString());
        assertEquals("已完成", ((TextView) row.findViewById(R.id.downloadStatus)).getText().toString());

        // Tapping position 1 must start LocalPlayActivity on the second episode's file, and that
        // file must actually play.
        list.performItemClick(row, 1, 1);
        Intent play = shadowOf(support.app).getNextStartedActivity();
        assertPlays(play, second.getPath());

        // a long press marks the first episode, the delete button asks, OK deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        activity.findViewById(R.id.delete_layout).performClick();
        AppHost.shownDialog().findViewById(R.id.delete_item_dialog_ok).performClick();
        // Only episode 1 was marked, so the stored row of episode 2 and one adapter row must
        // remain.
        awaitDeleted("1");
        assertEquals(1, FSLocal.getInstance().getMediaDownloads("104").size());
        assertEquals("10402", FSLocal.getInstance().getMediaDownloads("104").get(0).getEpisodeID());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theSidePanelListsAFoldersJobsAndDeletesTheMarkedOne() throws Exception {
        DownloadJob first = add("1");
        DownloadJob second = add("2");
        waitForEnd(first);
        waitForEnd(second);
        Intent open = new Intent(support.app, DownloadJobSideActivity.class)
                .putExtra("index", 0).putExtra("mediaId", "104").putExtra("mediaName", "山城往事");
        DownloadJobSideActivity activity = Robolectric.buildActivity(DownloadJobSideActivity.class, open).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.DownloadListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("第2集", ((DownloadJob) list.getAdapter().getItem(1)).getEntity().getEpisodeName());

        // The long press at position 1 marks the second episode and shows the delete bar; the row
        // view is not needed, so null is passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userselectdeleteitem).getVisibility());
        activity.findViewById(R.id.delete_layout).performClick();
        AppHost.shownDialog().findViewById(R.id.delete_item_dialog_ok).performClick();
        awaitDeleted("2");
        assertEquals(1, list.getAdapter().getCount());
        // After episode 2 is deleted, only episode 1's stored row is left.
        assertEquals("10401", FSLocal.getInstance().getMediaDownloads("104").get(0).getEpisodeID());
    }

    @Test
    public void theDownloadDialogDownloadsTheChosenEpisode() throws Exception {
        // A media with two numbered episodes and the grid template, which makes the dialog show
        // its episodes in the GridView.
        FSMediaEpisodeEntity episodes = JSON.parseObject("{\"media\":\"104\",\"name\":\"山城往事\",\"template\":\"grid\","
                + "\"definition\":[{\"code\":\"tv\",\"name\":\"流畅\"}],\"episodes\":[{\"id\":\"10401\",\"num\":\"1\","
                + "\"name\":\"第1集\"},{\"id\":\"10402\",\"num\":\"2\",\"name\":\"第2集\"}]}", FSMediaEpisodeEntity.class);
        MediaPlayCallback callback = new MediaPlayCallback(Robolectric.buildActivity(MediaInfoActivity.class).get());
        callback.setmFSMediaEpisodeEntity(episodes);
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        dialog.show();

        GridView grid = (GridView) dialog.findViewById(R.id.mp_dl_gv_episode);
        // Position 1 is episode "2". OK must close the dialog after asking the manager to add it,
        // which queues a DownloadService start.
        grid.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.mp_dl_ok_btn).performClick();
        assertTrue(!dialog.isShowing());

        DownloadJob job = runService("2");
        // The queued job takes its episode id from the episode JSON and its definition name from
        // the one definition listed.
        assertEquals("10402", job.getEntity().getEpisodeID());
        assertEquals("流畅", job.getEntity().getDefinitionName());
        // Only the chosen episode is queued, not both.
        assertEquals(1, FSDld.getInstance().getAllDownloads().get(0).getDownloadJobs().size());
        waitForEnd(job);
    }

    @Test
    public void theDownloadDialogListsAnEpisodeNumberedWithWords() throws Exception {
        // The list template makes the dialog use its ListView. The second episode's number is
        // words rather than digits.
        FSMediaEpisodeEntity episodes = JSON.parseObject("{\"media\":\"104\",\"name\":\"山城往事\",\"template\":\"list\","
                + "\"definition\":[{\"code\":\"tv\",\"name\":\"流畅\"}],\"episodes\":[{\"id\":\"10401\",\"num\":\"20261120\","
                + "\"name\":\"第1期\"},{\"id\":\"10402\",\"num\":\"花絮\",\"name\":\"幕后花絮\"}]}", FSMediaEpisodeEntity.class);
        MediaPlayCallback callback = new MediaPlayCallback(Robolectric.buildActivity(MediaInfoActivity.class).get());
        callback.setmFSMediaEpisodeEntity(episodes);
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        dialog.show();

        ListView list = (ListView) dialog.findViewById(R.id.mp_dl_lv_episode);
        View extra = list.getAdapter().getView(1, null, list);
        // The row for the word-numbered episode shows that episode's name.
        assertEquals("幕后花絮", ((TextView) extra.findViewById(R.id.mp_dl_text1)).getText().toString());
    }

    @Test
    public void theDownloadDialogOfAMediaWithoutEpisodesClosesOnCancel() throws Exception {
        // No episode entity is given to the callback, so the dialog opens with nothing to list and
        // must still close on Cancel.
        MediaPlayCallback callback = new MediaPlayCallback(Robolectric.buildActivity(MediaInfoActivity.class).get());
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        dialog.show();

        dialog.findViewById(R.id.mp_dl_cancel_btn).performClick();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Controller of the side panel made by host; tests use it to pause, resume or destroy the
     * fragment's activity.
     */
    private ActivityController<DownloadSideActivity> sidePanel;

    /** Puts the fragment in the download side panel, the host it casts its activity to (it binds the download service). */
    private <T extends Fragment> T host(T fragment) {
        // The fragment binds FSDownloadService, so the binder from support.startService is
        // registered as the answer before the panel is built.
        shadowOf(support.app).setComponentNameAndServiceForBindService(
                new ComponentName(support.app, FSDownloadService.class), (IBinder) support.startService());
        sidePanel = Robolectric.buildActivity(DownloadSideActivity.class).setup();
        DownloadSideActivity panel = sidePanel.get();
        // Runs the add now and idles the main looper, so the fragment's view exists and its lists
        // are filled when host returns.
        panel.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        panel.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void theSideFolderListShowsAMediaAndOpensItsJobsOnATap() throws Exception {
        waitForEnd(add("1"));
        waitForEnd(add("2"));
        DownListSideFragment fragment = host(new DownListSideFragment());
        ListView list = (ListView) fragment.getView().findViewById(R.id.DownloadListView);
        // Two episodes of one media make a single folder row, titled with the media name.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("山城往事", ((TextView) row.findViewById(R.id.downloadName)).getText().toString());

        // Tapping the folder opens DownloadJobSideActivity with the media id and name as extras.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(support.app).getNextStartedActivity();
        assertEquals(DownloadJobSideActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("104", open.getStringExtra("mediaId"));
        assertEquals("山城往事", open.getStringExtra("mediaName"));
    }

    @Test
    public void theFolderGridPlaysAOneEpisodeFolderOnATap() throws Exception {
        DownloadJob job = add("1");
        waitForEnd(job);
        DownloadListFragment fragment = host(new DownloadListFragment());
        GridView grid = (GridView) fragment.getView().findViewById(R.id.downloadListView);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        // The size label must match DownloadUtils.getTotalSize applied to the job's total size.
        assertEquals(DownloadUtils.getTotalSize(job.getTotalSize()),
                ((TextView) row.findViewById(R.id.downloadLength)).getText().toString());

        // A folder with a single episode plays it directly instead of opening its job list.
        grid.performItemClick(row, 0, 0);
        assertPlays(shadowOf(support.app).getNextStartedActivity(), job.getPath());
    }

    @Test
    public void theFolderGridFinishesADeleteAfterItsScreenIsLeft() throws Exception {
        waitForEnd(add("1"));
        DownloadListFragment fragment = host(new DownloadListFragment());
        // Marks position 0, the only folder, for deletion before delete is called.
        DeleteViewItem.getInstance().addDeleteCount(0);
        fragment.delete();
        // the screen is left once the delete runs in the background, which first stops observing
        List<?> observers = ReflectionHelpers.getField(FSDld.getInstance(), "mObservers");
        // Up to 500 waits of 10 ms, about 5 s, for the fragment to leave FSDld's observer list.
        for (int i = 0; i < 500 && observers.contains(fragment); i++) {
            Thread.sleep(10);
        }
        sidePanel.pause().stop().destroy();
        awaitDeleted("1");
        // The delete still completes after the panel is destroyed, leaving no folders.
        assertEquals(0, FSDld.getInstance().getAllDownloads().size());
    }

    @Test
    public void theLocalListShowsTheVideosItsScanFindsAndPlaysOne() throws Exception {
        // The scan only looks at storage that reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/holiday.mp4");
        video.getParentFile().mkdirs();
        // An empty video file and a text file in the same folder. The one expected row shows that
        // only the .mp4 is listed.
        new FileOutputStream(video).close();
        new File(video.getParentFile(), "notes.txt").createNewFile();
        final LocalVideoListSideFragment fragment = host(new LocalVideoListSideFragment());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.localVideoListView);

        fragment.refresh();
        // The scan runs off the main thread; AppHost.await waits up to 10000 ms for the adapter to
        // show a row.
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() > 0, 10000));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(video.getPath(), ((TextView) row.findViewById(R.id.localvideo_path)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(support.app).getNextStartedActivity();
        assertPlays(play, video.getPath());
    }

    @Test
    public void theLocalListFindsVideosInAFolderNamedLikeTheAppsOwn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder sits next to the app's work directory's parent and has that parent's path
        // plus "_videos" as its name. The scan must still list the video inside it.
        File work = new File(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR)).getParentFile();
        File video = new File(work.getPath() + "_videos", "holiday.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        final LocalVideoListSideFragment fragment = host(new LocalVideoListSideFragment());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.localVideoListView);

        fragment.refresh();
        // Waits until the scan flag is clear and a row is shown, so the row read next comes from a
        // finished scan.
        assertTrue(AppHost.await(() -> !ScanLocalVideoTask.mIsScaning && list.getAdapter().getCount() > 0, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(video.getPath(), ((TextView) row.findViewById(R.id.localvideo_path)).getText().toString());
    }

    @Test
    public void theLocalListShowsAScanThatEndedWhileItWasInTheBackground() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/holiday.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        final LocalVideoListSideFragment fragment = host(new LocalVideoListSideFragment());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.localVideoListView);

        // The panel is paused before the scan starts, so the scan ends while the list is in the
        // background.
        sidePanel.pause();
        fragment.refresh();
        // The scan's result is checked in FSLocal rather than the list, which is not expected to
        // update while paused.
        assertTrue(AppHost.await(() -> !ScanLocalVideoTask.mIsScaning && !FSLocal.getInstance().getAllLocalVideos().isEmpty(), 10000));
        sidePanel.resume();
        // Resuming must bring the scanned video into the list.
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 1, 10000));
    }

    /** Opens the player the intent names on its surface; it plays the file. */
    private void assertPlays(Intent play, String path) throws Exception {
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        // the host's part: the media player knows the file
        DataSource source = DataSource.toDataSource(path);
        // Tells the shadow player the file exists, with a duration of 20000 ms and a preparation
        // delay of 100 ms; without this the player does not know the data source.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(20000, 100));
        LocalPlayActivity player = Robolectric.buildActivity(LocalPlayActivity.class, play).setup().get();
        SurfaceView surface = findSurface(player.findViewById(R.id.local_player_view));
        // Robolectric never creates a real surface, so each registered callback is told the
        // surface exists, which lets the activity start playback.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // At most 60 steps, stopping once any created player holds the file as its data source.
        for (int i = 0; i < 60 && !played(source); i++) {
            support.step();
        }
        assertTrue(path + " should play", played(source));
    }

    /**
     * True when any player created since setUp has this data source; players from earlier in the
     * same test count too.
     */
    private boolean played(DataSource source) {
        for (ShadowMediaPlayer p : players) {
            if (source.equals(p.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search in child order; returns the first SurfaceView found, or null when the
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
}
