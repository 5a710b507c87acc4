/*
 * Drives the download service through its bound FSDownload handle: each test adds a task built the
 * way the download window builds it, lets DownloadTestSupport advance the service's polling, then
 * checks the task's state, the file on disk, the row in the local store and the notification. P2P
 * episodes, a standalone video and an episode of another site handled by the Lua crack parser all
 * go through the same add, poll and finish path. Other tests pause and resume a download, delete
 * one, and switch the network type. setUp rebuilds the modules and starts the service before each
 * test, and tearDown removes the tasks that the transfer layer keeps for the life of the process.
 */
package com.obrilor.video.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.fslua.FSLuaParser;
import com.obrilor.video.db.FSDbDownloadAggregateEntity;
import com.obrilor.video.db.FSDbDownloadAggregateFileEntity;
import com.obrilor.video.db.FSDbDownloadVideoEntity;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.download.tasks.VideoDownloadTask;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download service: episodes added as the download window adds them, run by the P2P engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSDownloadServiceTest {
    /**
     * Rebuilt for every test. Its tearDown deletes the transfer layer's tasks, which would
     * otherwise carry over into the next test.
     */
    private DownloadTestSupport support;
    private FSDownload downloader;

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
        downloader = support.startService();
    }

    @After
    public void tearDown() {
        support.tearDown();
    }

    /**
     * Scans the stored rows of media 104, the series that episodeTask builds, for the given
     * episode number. The first match wins, and null comes back when there is none, which the
     * delete test relies on.
     */
    private FSDbDownloadEntity storedRow(String episodeNum) {
        List<FSDbDownloadEntity> rows = FSLocal.getInstance().getMediaDownloads("104");
        for (FSDbDownloadEntity row : rows) {
            if (episodeNum.equals(row.getEpisodeNum())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void anAddedEpisodeIsDownloadedStoredAndNotified() throws Exception {
        P2pDownloadTask task = DownloadTestSupport.episodeTask("1");
        // The returned id is the one that stopTask, startTask, deleteTask, getTask and the
        // notification's task_id extra all use. The add itself puts the task in state 3 before any
        // poll runs.
        String id = downloader.addTask(task);
        assertNotNull(id);
        assertEquals(3, task.getState());

        // State 2 is the finished state these tests wait for: it comes with progress 100 and the
        // full 49152-byte file. waitForState takes at most 150 steps of 2000 ms looper time each,
        // so the service gets up to 300 seconds of its own time before the assertion fails.
        support.waitForState(task, 2);
        assertEquals(100, task.getProgress());
        File file = new File(task.getFilePath());
        assertTrue(file.getPath(), file.isFile());
        assertEquals(49152, file.length());
        assertEquals(49152, task.getTotalSize());

        // The stored row must match the task: the finished state, the file's path, and the
        // infohash that the download wrote into the attach object.
        FSDbDownloadEntity row = storedRow("1");
        assertEquals(2, row.getDownloadState());
        assertEquals(file.getPath(), row.getPath());
        assertEquals(((P2pDownloadTask.P2pAttachObject) task.getAttachObject()).getInfohash(), row.getInfohash());

        NotificationManager nm = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        // Exactly one notification, for the finished download. Its ticker starts with the display
        // name, and its content intent carries the play action and the id that addTask returned.
        assertEquals(1, notifications.size());
        assertTrue(notifications.get(0).tickerText.toString().startsWith("山城往事第1集"));
        Intent play = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("com.obrilor.video.pad.download.play", play.getAction());
        assertEquals(id, play.getStringExtra("task_id"));
    }

    @Test
    public void anEpisodeInADefinitionNotOfferedStoresTheHashOfTheOneDownloaded() throws Exception {
        P2pDownloadTask task = DownloadTestSupport.episodeTask("5");
        P2pDownloadTask.P2pAttachObject attach = (P2pDownloadTask.P2pAttachObject) task.getAttachObject();
        // Requests a definition other than the "tv" that episodeTask sets. After the download the
        // attach object reads "tv" again, and the stored row holds that attach object's infohash.
        attach.setDefinitionCode("super");
        attach.setDefinitionName("超清");
        downloader.addTask(task);

        support.waitForState(task, 2);
        assertEquals("tv", attach.getDefinitionCode());
        assertEquals(attach.getInfohash(), storedRow("5").getInfohash());
    }

    @Test
    public void aVideoIsDownloadedUnderTheHashDerivedFromItsFile() throws Exception {
        // A video task instead of an episode: it carries a video id and a name but no media or
        // episode fields.
        VideoDownloadTask.VideoDownloadTaskAttachObject attach = new VideoDownloadTask.VideoDownloadTaskAttachObject();
        attach.setVideoId("201");
        attach.setName("猫咪的早晨");
        attach.setDefinitionCode("dvd");
        attach.setDefinitionName("标清");
        VideoDownloadTask task = new VideoDownloadTask();
        task.setState(0);
        task.setDisPalyName("猫咪的早晨");
        task.setAttachObject(attach);
        String id = downloader.addTask(task);

        support.waitForState(task, 2);
        // Two hashes are kept apart here. The file is named after the upper-cased infohash plus
        // ".MP4", while the row stores FInfohash, which must be non-empty and differ from the
        // infohash.
        assertTrue(attach.getFInfohash().length() > 0);
        assertFalse(attach.getInfohash().equals(attach.getFInfohash()));
        File file = new File(task.getFilePath());
        assertEquals(attach.getInfohash().toUpperCase(Locale.US) + ".MP4", file.getName());
        assertEquals(98304, file.length());
        // getDbIntId turns the string task id into the integer record id that the store's video
        // table is queried by; the first row returned is used.
        FSDbDownloadVideoEntity row = FSLocal.getInstance().seleteVideoDownload(DownloadConstants.getDbIntId(id)).get(0);
        assertEquals(2, row.getDownloadState());
        assertEquals(file.getPath(), row.getPath());
        assertEquals(attach.getFInfohash(), row.getFInfohash());
    }

    @Test
    public void anEpisodeOfAnotherSiteIsDownloadedSegmentBySegment() throws Exception {
        // the crack parser with the app's script, as the app's start sets it up
        InputStream in = support.app.getAssets().open("crack_a3_0.lua");
        // The parser is set up before addTask so it is ready when the task runs. The "\\A"
        // delimiter makes the Scanner return the whole asset as one string.
        FSLuaParser.getInstance().init(support.app);
        FSLuaParser.getInstance().setLuaScript(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        AggregateDownloadTask.AggregateAttachObject attach = new AggregateDownloadTask.AggregateAttachObject();
        attach.setMediaId("601");
        attach.setName("远山的回声");
        attach.setEpisodeId("601101");
        attach.setEpisodeNum("1");
        attach.setEpisodeName("第1集");
        attach.setSiteId("1");
        attach.setSiteCode("sitea");
        attach.setClarityCode("normal");
        AggregateDownloadTask task = new AggregateDownloadTask();
        task.setDisPalyName("远山的回声第1集");
        task.setAttachObject(attach);
        String id = downloader.addTask(task);

        support.waitForState(task, 2);
        assertEquals(100, task.getProgress());
        File file = new File(task.getFilePath());
        assertEquals(49152, file.length());
        int recordId = DownloadConstants.getDbIntId(id);
        FSDbDownloadAggregateEntity row = FSLocal.getInstance().seleteAggregateDownload(recordId).get(0);
        assertEquals(2, row.getDownloadState());
        // After finishing, the record shows one part in total and a current part index of 1, and
        // there is a single file row whose path matches the task's output file.
        assertEquals(1, row.getTotalPartNum());
        assertEquals(1, row.getCurrentPartIndex());
        List<FSDbDownloadAggregateFileEntity> files = FSLocal.getInstance().selectAllAggregateFileByAggregateId(recordId);
        assertEquals(1, files.size());
        assertEquals(file.getPath(), files.get(0).getPath());
    }

    @Test
    public void aPausedDownloadKeepsItsBytesAndGoesOnWhenResumed() throws Exception {
        // Throttles the transfer so the download is still partial when it is paused. tearDown sets
        // the speed back to 0.
        Transfer.getInstance().setDownloadSpeed(16);
        P2pDownloadTask task = DownloadTestSupport.episodeTask("2");
        String id = downloader.addTask(task);
        support.waitForProgress(task);

        downloader.stopTask(id);
        // stopTask sets state 1 at once, without waiting for a poll.
        assertEquals(1, task.getState());
        // One step lets bytes already in flight land before the size is recorded. The next 40
        // steps, 80 seconds of service time, must add nothing.
        support.step();
        long kept = task.getDownloadSize();
        for (int i = 0; i < 40; i++) {
            support.step();
        }
        assertEquals(1, task.getState());
        assertEquals(kept, task.getDownloadSize());
        assertTrue(kept < 49152);
        // A partial download keeps a companion file with the ".fc!" suffix next to its path, and
        // that file must be gone once the download completes.
        assertTrue(new File(task.getFilePath() + ".fc!").isFile());

        // Setting the speed back to 0 lets the resumed transfer finish within waitForState's
        // limit.
        Transfer.getInstance().setDownloadSpeed(0);
        downloader.startTask(id);
        support.waitForState(task, 2);
        assertEquals(49152, new File(task.getFilePath()).length());
        assertFalse(new File(task.getFilePath() + ".fc!").exists());
    }

    @Test
    public void aDeletedDownloadLosesItsFileRowAndNotification() throws Exception {
        P2pDownloadTask task = DownloadTestSupport.episodeTask("3");
        String id = downloader.addTask(task);
        support.waitForState(task, 2);
        File file = new File(task.getFilePath());
        assertTrue(file.isFile());

        // One poll runs after deleteTask, and then the file, the stored row, the service's task
        // and the notification must all be gone. storedRow and getTask both report the missing
        // task as null.
        downloader.deleteTask(id);
        support.step();
        assertFalse(file.exists());
        assertEquals(null, storedRow("3"));
        assertEquals(null, downloader.getTask(id));
        NotificationManager nm = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void onMobileDataTheWifiOnlySettingPausesUntilWifiComes() throws Exception {
        Transfer.getInstance().setDownloadSpeed(16);
        P2pDownloadTask task = DownloadTestSupport.episodeTask("4");
        downloader.addTask(task);
        support.waitForProgress(task);

        // the settings screen's broadcast, on mobile data
        support.setNetwork(ConnectivityManager.TYPE_MOBILE);
        support.app.sendBroadcast(new Intent(FSDownloadService.ONLY_DOWNLOAD_ON_WIFI_ACTION)
                .putExtra(FSDownloadService.IS_DOWNLOAD_ONLY_WIFI, true));
        // idle runs the broadcast receiver without moving the clock. So state -1 with
        // ERROR_NET_ERROR comes from the broadcast itself and not from a poll.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, task.getState());
        assertEquals(DownloadConstants.ERROR_NET_ERROR, task.getErrorCode());
        // As with a pause, one step settles the size, and the 40 steps after it must leave both
        // the size and state -1 unchanged.
        support.step();
        long kept = task.getDownloadSize();
        for (int i = 0; i < 40; i++) {
            support.step();
        }
        assertEquals(-1, task.getState());
        assertEquals(kept, task.getDownloadSize());

        Transfer.getInstance().setDownloadSpeed(0);
        // Wifi is restored before the connectivity broadcast is sent, so the service finds a wifi
        // network when it handles the broadcast and takes the task on to state 2 with the full
        // file.
        support.setNetwork(ConnectivityManager.TYPE_WIFI);
        support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        support.waitForState(task, 2);
        assertEquals(49152, new File(task.getFilePath()).length());
    }
}
