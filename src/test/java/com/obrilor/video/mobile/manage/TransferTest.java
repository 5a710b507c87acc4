/*
 * Checks Transfer, the download and playback layer over the P2P engine, with the engine's fetches
 * answered by BackendServer. setUp initialises the Transfer singleton on a fresh temporary root
 * and media folder and limits it to one running download. episodeFile asks the media server for an
 * episode's file entry, which gives each test a real infohash and file size. The tests cover
 * queueing and completion, a local play URL that holds back downloads, and an encoded file name in
 * the play URL. They also cover re-asking task states when an answer is lost, and stopping a
 * download that no peer knows.
 */
package com.obrilor.video.mobile.manage;

import android.app.Application;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.video.mobile.p2p.CallBackManager;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The transfer layer over the P2P engine (its stand-in fetches from the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferTest {
    /**
     * A new temporary folder for each test, so no test sees another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Transfer transfer;
    private String mediaPath;

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        transfer = Transfer.getInstance();
        mediaPath = tmp.newFolder("media").getPath();
        Transfer.TransferInitParam param = new Transfer.TransferInitParam();
        param.ip = "192.168.1.20";
        param.mac = "a0b1c2d3e4f5";
        param.version = "2.5.0";
        param.appType = 200;
        transfer.init(tmp.getRoot().getPath(), mediaPath, 1, RuntimeEnvironment.getApplication(), param);
        transfer.changeMediaPath(mediaPath);
        // With one download at a time, a second started task has to wait.
        transfer.setMaxDownloadCount(1);
    }

    /** The file entry of an episode in a definition, as the media server answers a download request. */
    static JSONObject episodeFile(String mediaId, String num, String code) throws Exception {
        // The answer's "mp4" array has one entry per definition, and the loop picks the entry
        // whose code matches. An AssertionError is thrown when none does.
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "http://pm.videoapp.example/v5/media/mdownload?id=" + mediaId + "&num=" + num).openConnection();
        JSONArray files = JSON.parseObject(new String(read(conn.getInputStream()), "UTF-8")).getJSONArray("mp4");
        for (int i = 0; i < files.size(); i++) {
            if (code.equals(files.getJSONObject(i).getString("code"))) {
                return files.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + code + " file for " + mediaId + "/" + num);
    }

    static byte[] read(InputStream in) throws Exception {
        return BackendServer.readAll(in);
    }

    /**
     * Polls up to about ten seconds (200 × 50 ms), then asserts the state, with the task's hash as
     * the message.
     */
    static void waitFor(Task task, TransferConstants.TaskState state) throws Exception {
        for (int i = 0; i < 200 && task.getStatus() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(task.getHashid(), state, task.getStatus());
    }

    @Test
    public void downloadsRunOneAtATimeAndCompleteIntoTheirFiles() throws Exception {
        JSONObject ep1 = episodeFile("104", "1", "tv");
        JSONObject ep2 = episodeFile("104", "2", "tv");
        String h1 = ep1.getString("infohash");
        String h2 = ep2.getString("infohash");
        // Arguments are hash, media ID, media name, file size, definition code and episode number.
        transfer.download(h1, "104", "shancheng", ep1.getLongValue("filesize"), "tv", "1");
        transfer.download(h2, "104", "shancheng", ep2.getLongValue("filesize"), "tv", "2");
        transfer.start(h1, false, true);
        transfer.start(h2, false, true);
        Task t1 = transfer.get(h1);
        Task t2 = transfer.get(h2);
        // The first started task takes the single slot, and the second waits.
        assertEquals(TransferConstants.TaskState.DOWNLOADING, t1.getStatus());
        assertEquals(TransferConstants.TaskState.WAITING, t2.getStatus());

        waitFor(t1, TransferConstants.TaskState.COMPLETE);
        waitFor(t2, TransferConstants.TaskState.COMPLETE);
        for (Task t : new Task[]{t1, t2}) {
            assertEquals(100, t.getProgress());
            File file = new File(t.getFilePath());
            // Files go under a folder named from the media name followed by the definition code,
            // here "shancheng" + "tv" = "shanchengtv".
            assertEquals(new File(mediaPath, "shanchengtv"), file.getParentFile());
            // Each finished file is 49152 bytes long, and the task reports the same downloaded
            // size.
            assertEquals(49152, file.length());
            assertEquals(49152, t.getDownloadedSize());
        }
        transfer.delete(h1, false);
        transfer.delete(h2, false);
    }

    @Test
    public void aPlayedMediaIsServedToThePlayerAndHoldsBackDownloads() throws Exception {
        JSONObject play = episodeFile("104", "3", "dvd");
        JSONObject other = episodeFile("104", "4", "dvd");
        final AtomicReference<String> url = new AtomicReference<String>();
        // The play URL comes back asynchronously through the callback.
        transfer.playMedia(play.getString("infohash"), "104", "shancheng", play.getLongValue("filesize"), "dvd",
                new TransferCallBack.PlayCallback() {
                    @Override
                    public void onRecievePlayURL(String hashid, String playUrl) {
                        url.set(playUrl);
                    }
                });
        transfer.download(other.getString("infohash"), "104", "shancheng", other.getLongValue("filesize"), "dvd", "4");
        // This download is started while the play task is active.
        transfer.start(other.getString("infohash"), false, true);
        for (int i = 0; i < 100 && url.get() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(url.get());
        // The player is served from a loopback server at a path built from the played hash plus
        // ".mp4".
        assertTrue(url.get(), url.get().startsWith("http://127.0.0.1:"));
        assertTrue(url.get(), url.get().contains("/movie/" + play.getString("infohash") + ".mp4"));
        // NO_PROXY makes the connection go straight to the loopback server, bypassing any default
        // proxy.
        HttpURLConnection conn = (HttpURLConnection) new URL(url.get()).openConnection(Proxy.NO_PROXY);
        assertEquals(200, conn.getResponseCode());
        // The whole file, 98304 bytes, comes through the play URL.
        assertEquals(98304, read(conn.getInputStream()).length);

        Task waiting = transfer.get(other.getString("infohash"));
        // While the played media is active, the other download stays waiting.
        assertEquals(TransferConstants.TaskState.WAITING, waiting.getStatus());
        // Stopping and deleting the played task frees the slot, and only then does the waiting
        // download run to completion.
        transfer.stop(play.getString("infohash"), true, TransferConstants.TaskState.PAUSE);
        transfer.delete(play.getString("infohash"), true);
        waitFor(waiting, TransferConstants.TaskState.COMPLETE);
        transfer.delete(other.getString("infohash"), false);
    }

    @Test
    public void aPlayedVideoGivesThePlayerItsTaskNameWhole() throws Exception {
        String hash = "89abcdef0123456789abcdef0123456789abcdef";
        final AtomicReference<String> url = new AtomicReference<String>();
        // The task name holds '#' and '&'. Unencoded in the URL, the '#' would start a fragment
        // and the '&' would end the parameter.
        transfer.playVideo(hash, null, "v9", "clips", 1000, "tv", "Clip #2 & more",
                new TransferCallBack.PlayCallback() {
                    @Override
                    public void onRecievePlayURL(String hashid, String playUrl) {
                        url.set(playUrl);
                    }
                });
        for (int i = 0; i < 100 && url.get() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(url.get());
        // Uri.parse decodes file_name back to the whole name, "Clip #2 & more", which holds only
        // if the URL encoded it.
        assertEquals(url.get(), "Clip #2 & more", Uri.parse(url.get()).getQueryParameter("file_name"));
        transfer.delete(hash, true);
    }

    @Test
    public void taskStatesAreAskedForAgainAfterAnUnansweredRequest() throws Exception {
        final AtomicInteger answers = new AtomicInteger();
        // The engine's own callback, which the wrapping listener delegates to after its first
        // call.
        final NativeCallback.GetTaskSimpleInfoCallbak engine = new NativeCallback.GetTaskSimpleInfoCallbak();
        CallBackManager.getIntance().setOnGetTaskSimpleInfoCallbackLinstener(
                new CallBackManager.OnGetTaskSimpleInfoCallbackLinstener() {
                    @Override
                    public int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> info) {
                        // the first answer is lost on its way
                        return answers.getAndIncrement() == 0 ? 0 : engine.getTaskSimpleInfo(info);
                    }
                });
        try {
            // Waits up to about ten seconds for a second request, which can only come if the lost
            // answer is followed by another ask.
            for (int i = 0; i < 200 && answers.get() < 2; i++) {
                Thread.sleep(50);
            }
            assertTrue("asked " + answers.get() + " times", answers.get() >= 2);
        } finally {
            // NativeCallback is re-initialised whether or not the assertion passed.
            NativeCallback.getIntance().init();
        }
    }

    @Test
    public void aDownloadThePeersDoNotKnowIsStopped() throws Exception {
        String unknown = "0123456789abcdef0123456789abcdef01234567";
        // A hash and media ID that the server has no file for.
        transfer.download(unknown, "999", "nothing", 1000, "tv", "1");
        transfer.start(unknown, false, true);
        Task task = transfer.get(unknown);
        // With no peer to fetch from, the task ends in NO_USER_PAUSE and its progress stays at 0.
        waitFor(task, TransferConstants.TaskState.NO_USER_PAUSE);
        assertEquals(0, task.getProgress());
        transfer.delete(unknown, false);
        // After delete, Transfer no longer knows the hash.
        assertEquals(null, transfer.get(unknown));
    }
}
