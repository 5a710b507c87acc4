/*
 * Tests FSApk's handling of ad APK downloads through the system DownloadManager, with
 * Robolectric's shadow in place. start initialises the FSApk singleton with a fresh temporary
 * folder and keeps the DownloadManager and its shadow. lastId finds the newest request id, and
 * complete sets a request's status then broadcasts ACTION_DOWNLOAD_COMPLETE. The tests expect a
 * repeated request for a partly written file to enqueue nothing and open nothing, and a successful
 * download to open the installer. A failed download should open nothing and allow a new request.
 * tearDown destroys the singleton after each test.
 */
package com.obrilor.video.apk;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSApkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        FSApk.getInstance().destroy();
    }

    private DownloadManager dm;
    private ShadowDownloadManager sdm;

    private void complete(long id, int status) {
        // The status is set before the broadcast, so anything that queries the download on
        // receiving it sees the final state.
        shadowOf(sdm.getRequest(id)).setStatus(status);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long lastId() {
        Cursor cursor = dm.query(new DownloadManager.Query());
        // Stays -1 when no download has been queued; otherwise it ends as the largest id in the
        // query.
        long id = -1;
        while (cursor.moveToNext()) {
            id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        cursor.close();
        return id;
    }

    private String start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets its own folder, so files from one test never appear in another's download
        // directory.
        String dir = tmp.newFolder("ad_apk").getPath();
        FSApk.getInstance().init(app, dir);
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        sdm = shadowOf(dm);
        return dir;
    }

    @Test
    public void anAdApkIsDownloadedOnceAndThenOpenedInTheInstaller() throws Exception {
        String dir = start();

        FSApk.getInstance().download("http://ad.videoapp.example/game.apk", "Game", false);
        long id = lastId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(id));
        // the system's download service has written part of the file when it is asked for again
        try (FileOutputStream out = new FileOutputStream(request.getDestination().getPath())) {
            out.write(new byte[1024]);
        }
        FSApk.getInstance().download("http://ad.videoapp.example/game.apk", "Game", false);

        assertNull("a partly written APK is not opened", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // One request in total means the second download call queued nothing new.
        assertEquals(1, sdm.getRequestCount());
        assertEquals("Game", request.getTitle());
        // The third argument of download sets whether metered networks are allowed: false here,
        // true in the second test.
        assertFalse(request.getAllowedOverMetered());
        assertTrue(request.getDestination().getPath().startsWith(dir + "/"));

        complete(id, DownloadManager.STATUS_SUCCESSFUL);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer Intent points at the same URI the download was written to.
        assertEquals(request.getDestination(), install.getData());
    }

    @Test
    public void aFailedDownloadOpensNothingAndCanBeStartedAgain() throws Exception {
        start();
        FSApk.getInstance().download("http://ad.videoapp.example/other.apk", "Other", true);
        long id = lastId();
        assertTrue(shadowOf(sdm.getRequest(id)).getAllowedOverMetered());

        complete(id, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        FSApk.getInstance().download("http://ad.videoapp.example/other.apk", "Other", true);
        // After the failure, the same URL is queued again, giving two requests.
        assertEquals(2, sdm.getRequestCount());
    }
}
