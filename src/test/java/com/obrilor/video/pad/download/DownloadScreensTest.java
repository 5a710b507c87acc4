/*
 * Drives the download screens against a running FSDownloadService from DownloadTestSupport. Tasks
 * are added and awaited through its FSDownload interface, and its binder is registered with the
 * shadow application so the screens' bindService calls receive it. Each test builds
 * DownloadSideActivity, a bare FragmentActivity holding PersonalDownloadFragment, or
 * DownloadedMediaActivity. It then runs the main looper so the bound lists fill, and checks the
 * rows, the storage bar, the delete flow driven by a local broadcast, and the side panel's removal
 * from FSLiveObservable.
 */
package com.obrilor.video.pad.download;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.download.DownloadTestSupport;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.FSLiveObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download screens over the download service: the side panel and one media's downloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadScreensTest {
    private DownloadTestSupport support;
    /**
     * The started service's FSDownload interface; the same object is handed to the screens as
     * their binder.
     */
    private FSDownload downloader;

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
        downloader = support.startService();
        // the screens bind the download service: hand them its binder
        shadowOf(support.app).setComponentNameAndServiceForBindService(
                new ComponentName(support.app, FSDownloadService.class), (IBinder) downloader);
    }

    @After
    public void tearDown() {
        support.tearDown();
    }

    private P2pDownloadTask downloaded(String num) throws Exception {
        P2pDownloadTask task = DownloadTestSupport.episodeTask(num);
        downloader.addTask(task);
        // Returns only once the task reaches state 2, which the screens below list among the
        // downloaded rows.
        support.waitForState(task, 2);
        return task;
    }

    private static String rowName(ListAdapter adapter, int position, View parent) {
        // Builds a fresh row (no recycled view) and reads its name label.
        View row = adapter.getView(position, null, (android.view.ViewGroup) parent);
        return ((TextView) row.findViewById(R.id.download_name)).getText().toString();
    }

    @Test
    public void theSidePanelListsDownloadingAndDownloadedTasksWithTheStorageBar() throws Exception {
        downloaded("1");
        P2pDownloadTask paused = DownloadTestSupport.episodeTask("2");
        // A second task added and stopped at once, so it stays among the downloading rows.
        downloader.stopTask(downloader.addTask(paused));

        DownloadSideActivity activity = Robolectric.buildActivity(DownloadSideActivity.class).setup().get();
        // Two seconds of main-looper time let the panel bind the service and fill both lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        DownloadingFragment downloading = null;
        DownloadedFragment downloadedPage = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadingFragment) {
                downloading = (DownloadingFragment) f;
            } else if (f instanceof DownloadedFragment) {
                downloadedPage = (DownloadedFragment) f;
            }
        }
        ListAdapter list = downloading.mListView.getAdapter();
        assertEquals(1, list.getCount());
        // The stopped task is the only downloading row, and the finished one is the only
        // downloaded row.
        assertEquals("山城往事第2集", rowName(list, 0, downloading.mListView));
        ListAdapter folders = downloadedPage.mListView.getAdapter();
        assertEquals(1, folders.getCount());
        assertEquals("山城往事第1集", rowName(folders, 0, downloadedPage.mListView));

        // 8 GB, half of it free
        assertEquals("已缓存4.00G, 剩余4.00G可用",
                ((TextView) activity.findViewById(R.id.available_space_tv)).getText().toString());
        // 4.00G used of 8 GB gives a bar progress of 4 / 8 × 100 = 50.
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.available_space_bar)).getProgress());

        activity.findViewById(R.id.side_download_left).performClick();
        // The left button closes the panel.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theClosedSidePanelNoLongerTakesLiveOrderNotices() throws Exception {
        ActivityController<DownloadSideActivity> panel = Robolectric.buildActivity(DownloadSideActivity.class).setup();
        // The open panel registers exactly one FSLiveObservable observer; destroying it must
        // remove that observer, leaving none.
        assertEquals(1, FSLiveObservable.getInstance().countObservers());
        panel.pause().stop().destroy();
        assertEquals(0, FSLiveObservable.getInstance().countObservers());
    }

    @Test
    public void thePersonalDownloadPageDeletesTheTasksMarkedAfterTheDeleteMenu() throws Exception {
        downloaded("1");
        P2pDownloadTask paused = DownloadTestSupport.episodeTask("2");
        // The task id is kept so the delete can be checked through getTask.
        String pausedId = downloader.addTask(paused);
        downloader.stopTask(pausedId);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PersonalDownloadFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DownloadingFragment downloading = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadingFragment) {
                downloading = (DownloadingFragment) f;
            }
        }
        ListAdapter grid = downloading.mGridView.getAdapter();
        assertEquals(1, grid.getCount());
        assertEquals("山城往事第2集", rowName(grid, 0, downloading.mGridView));

        // the main screen's delete menu item: into delete mode, mark the task, delete it
        Intent delete = new Intent("com.obrilor.download.delete");
        LocalBroadcastManager.getInstance(support.app).sendBroadcast(delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloading.mAdapter.getDeleteState());
        // In delete mode a tap on position 0 marks the stopped task instead of opening it.
        downloading.onItemClick(downloading.mGridView, null, 0, 0);
        LocalBroadcastManager.getInstance(support.app).sendBroadcast(delete);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_item_dialog_ok).performClick();
        // Up to 100 steps for the service to drop the task; getTask returns null once it is gone.
        for (int i = 0; i < 100 && downloader.getTask(pausedId) != null; i++) {
            support.step();
        }
        assertEquals(null, downloader.getTask(pausedId));
        // The grid adapter read before the delete is the same object, and it must be empty once
        // the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void aDownloadedMediaListsItsDownloadedEpisodes() throws Exception {
        downloaded("5");
        downloaded("6");
        // The media id and name reach DownloadedMediaFragment through its key constants.
        Intent intent = new Intent(support.app, DownloadedMediaActivity.class)
                .putExtra(DownloadedMediaFragment.KEY_MEDIA_ID, "104")
                .putExtra(DownloadedMediaFragment.KEY_MEDIA_NAME, "山城往事");
        DownloadedMediaActivity activity = Robolectric.buildActivity(DownloadedMediaActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadedMediaFragment fragment = (DownloadedMediaFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.downloaded_media_container);
        assertEquals("山城往事", ((TextView) fragment.mRootView.findViewById(R.id.fragment_title)).getText().toString());
        ListAdapter list = fragment.mListView.getAdapter();
        assertEquals(2, list.getCount());
        // Both finished episodes are listed, in the order they were downloaded.
        assertEquals("山城往事第5集", rowName(list, 0, fragment.mListView));
        assertEquals("山城往事第6集", rowName(list, 1, fragment.mListView));
    }
}
