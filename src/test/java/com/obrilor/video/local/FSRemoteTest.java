/*
 * Checks that the local store fills in favourites, praises, histories and download rows from the
 * server's answers under Robolectric. Before each test, the setup writes a config file,
 * initialises config, preferences, executor and FSDas, and then calls FSLocal.initi. Each test
 * then adds favourites or download tasks through FSLocal, or inserts bare rows straight through
 * the DAOs. It then polls with waitFor until the answers posted to the main looper have landed. A
 * second local.init call starts the start-up syncs that fill in details and count new episodes.
 */
package com.obrilor.video.local;

import android.content.Context;
import android.os.Looper;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbPraiseEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.db.FSPraiseDao;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.task.FSExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local store's rows filled in from the server (the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSRemoteTest {
    /**
     * The FSLocal singleton, taken afresh in each setUp and destroyed after each test.
     */
    private FSLocal local;
    private Context context;

    /**
     * Runs once for the class, so every test's HTTP calls are answered by the same BackendServer.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @Before
    public void setUp() throws IOException {
        // The config file is written before FSConfig.getInstance().init runs, so that init can
        // find it in the files dir.
        context = RuntimeEnvironment.getApplication();
        // the syncs at start run at once instead of seconds later
        FileWriter config = new FileWriter(new File(context.getFilesDir(), "fs_config.ini"));
        config.write("localize_sync_delay_seconds=0\nlocalize_sync_step_seconds=0\n");
        config.close();
        // The singletons are initialised before FSLocal.initi.
        FSConfig.getInstance().init(context);
        FSPreference.getInstance().init(context);
        FSExecutor.getInstance().init();
        FSDas.getInstance().init(context, "apad");
        local = FSLocal.getInstance();
        local.initi(context);
    }

    @After
    public void tearDown() {
        // FSLocal is a singleton that outlives the test, so it is torn down after each one.
        local.destroy();
    }

    /**
     * Each round runs whatever is due on the main looper and then checks the condition. Background
     * answers arrive in real time, so the 20 ms sleep gives them room. 500 rounds add up to about
     * ten seconds of sleep before the AssertionError.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Linear scan of getFavorites by media ID; returns null when no favourite has that ID.
     */
    private FSDbFavoriteEntity favorite(String mediaID) {
        for (FSDbFavoriteEntity favorite : local.getFavorites()) {
            if (favorite.getMediaID().equals(mediaID)) {
                return favorite;
            }
        }
        return null;
    }

    @Test
    public void favouriteGetsItsDetailsAndNewEpisodesAreCounted() throws Exception {
        // 105 is a series still airing, 101 a film
        local.addMediaFavorite("105", "");
        local.addMediaFavorite("101", "");
        // Both rows exist at once, but their posters stay empty until the server's details arrive,
        // so a non-empty poster on both means both answers landed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(favorite("105").getPoster()) && !"".equals(favorite("101").getPoster());
            }
        });
        assertEquals("0", favorite("105").getIsEnd());
        assertEquals("1", favorite("101").getIsEnd());
        assertFalse("".equals(favorite("105").getMediaName()));
        // Right after adding, nothing counts as a new update yet.
        assertEquals(0, local.getFavoriteNewUpdateNum());

        // at start the store asks which unfinished favourites have new episodes
        local.init(context);
        // Only the unfinished favourite can have new episodes, so the count settles at exactly 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return local.getFavoriteNewUpdateNum() == 1;
            }
        });
        // A check flag of "1" marks the favourite that has new episodes. Marking its record as
        // checked drops the count back to 0.
        assertEquals("1", favorite("105").getCheckFlag());
        local.updateFavoriteRecordCheckked(favorite("105").getRecordID());
        assertEquals(0, local.getFavoriteNewUpdateNum());
    }

    @Test
    public void startFillsInPraisesAndHistoriesStoredWithoutDetails() throws Exception {
        // The praise carries only a type and a media ID, so its name and poster start out empty.
        // That is what the start-up sync must fill in.
        FSDbPraiseEntity praise = new FSDbPraiseEntity();
        praise.setType(FSDbType.MediaType.MEDIA.getName());
        praise.setMediaID("104");
        ((FSPraiseDao) FSDb.getInstance().open(FSDao.Dao.PRAISE)).insert(praise);
        FSDbHistoryEntity history = new FSDbHistoryEntity();
        history.setType(FSDbType.MediaType.MEDIA.getName());
        history.setMediaID("104");
        history.setEpisodeNum("1");
        ((FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY)).insert(history);

        // A second init runs the start-up syncs, which find the detail-less rows.
        local.init(context);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The praise inserted above is the only one, so index 0 is it.
                return !"".equals(local.getPraises().get(0).getMediaName())
                        && !"".equals(local.getMediaHistory("104", null).getMediaName());
            }
        });
        assertFalse("".equals(local.getPraises().get(0).getPoster()));
        // The details are filled in, but the history's own episode number is kept.
        assertEquals("1", local.getMediaHistory("104", null).getEpisodeNum());
    }

    @Test
    public void newDownloadTaskGetsTheFileOfItsDefinition() throws Exception {
        // Slot 0 takes the success's Download and slot 1 the failure message. An array lets the
        // anonymous callback write to them.
        final Object[] result = new Object[2];
        FSLocalCallback.AddDTaskCallBack callBack = new FSLocalCallback.AddDTaskCallBack() {
            @Override
            public void onSuccess(FSLocalType.DTask task, FSBaseEntity.Download download) {
                result[0] = download;
            }

            @Override
            public void onFailed(FSLocalType.DTask task, int errCode, String errMsg) {
                result[1] = errMsg;
            }
        };
        // Either outcome ends the wait.
        Callable<Boolean> answered = new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        };
        FSLocalType.DTask task = new FSLocalType.DTask();
        task.setMediaID("105");
        task.setEpisodeNum("2");
        task.setDefinitionCode("dvd");
        local.addMediaDownload(task, callBack);
        waitFor(answered);
        FSBaseEntity.Download download = (FSBaseEntity.Download) result[0];
        assertEquals("dvd", download.getCode());
        // The stored row is looked up by media ID, episode and definition code, and must carry the
        // infohash and size that the callback reported.
        FSDbDownloadEntity stored = local.getMediaDownload(local.getRecordID("105", "2", "dvd"));
        assertEquals(download.getInfohash(), stored.getInfohash());
        assertEquals(download.getFilesize(), stored.getFileSize());

        // an episode the server does not have fails the task and leaves the row without a file
        FSLocalType.DTask missing = new FSLocalType.DTask();
        missing.setMediaID("105");
        missing.setEpisodeNum("99");
        missing.setDefinitionCode("dvd");
        // Slot 0 is cleared so the earlier success cannot satisfy the wait; slot 1 is still null,
        // so only the new answer ends it.
        result[0] = null;
        local.addMediaDownload(missing, callBack);
        waitFor(answered);
        assertNull(result[0]);
        // The failed task still leaves a row, whose infohash stays empty.
        assertEquals("", local.getMediaDownload(local.getRecordID("105", "99", "dvd")).getInfohash());
    }
}
