/*
 * Runs UpdateProcessor's check, download, MD5 check and install under Robolectric. start() brings
 * up BackendServer and initialises preferences, directories, app info for a given installed
 * version, FSDas and a connected network of a given type, with UpdateProcessor last. waitFor polls
 * UpdateState's current state while idling the main looper. completeDownload reads the download id
 * the app stored in PREF_UPDATE_INFO. It fetches that request's URI over HTTP, writes the body
 * (halved when damaged) to the request's destination, marks the request successful and broadcasts
 * ACTION_DOWNLOAD_COMPLETE. The tests read results through UpdateState, the PREF_UPDATE_IS_HAVE
 * preference, the latest AlertDialog and the next started activity.
 */
package com.obrilor.video.pad.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obrilor.updater.FSUpdater;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.fudid.FSAppType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The app-update job as the personal centre starts it: check against the update server (the
 * backend stand-in offers 3.2.0.0 for the tablet), download through the DownloadManager, MD5
 * check, install Intent. The test plays the system's download service: it fetches the requested
 * URL into the requested file and reports the download complete.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateProcessorTest {

    /**
     * Set by start(); every test calls start first, and completeDownload uses it for the download
     * service and the broadcast.
     */
    private Application app;

    /**
     * Each test calls this once, before any UpdateProcessor call; the init calls run in this
     * order, with UpdateProcessor after everything else.
     */
    private void start(String version, int networkType) throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSApp.getInstance().init(app, FSAppType.APAD.getName(), version, "", "");
        FSDas.getInstance().init(app, FSAppType.APAD.getName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkType picks the path: on TYPE_MOBILE the test expects a confirmation dialog, on
        // TYPE_WIFI a download that starts without one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        UpdateProcessor.getInstance().init(app);
    }

    /**
     * Up to 500 rounds of idling the main looper, checking, then sleeping 10 ms of real time,
     * about 5 s in all; throws AssertionError if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Reads UpdateState afresh on each call, so waitFor sees state changes made between rounds.
     */
    private static Callable<Boolean> state(final UpdateState.UpdateStateType type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateState.getInstance().getCurState() == type;
            }
        };
    }

    /** The system's download service: fetches the download the app asked for and reports it done. */
    private File completeDownload(boolean damaged) throws Exception {
        // PREF_UPDATE_INFO must already hold JSON with the enqueued download's id under "id";
        // getLong throws if the key is absent.
        long id = new JSONObject(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UPDATE_INFO)).getLong("id");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // ShadowDownloadManager keeps each enqueued request by id; its ShadowRequest gives the
        // source URI and the destination the app chose.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDm.getRequest(id));
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Fetches the URL the app asked for and fails the test unless it answers 200.
        assertEquals(200, conn.getResponseCode());
        byte[] body;
        try (InputStream in = conn.getInputStream()) {
            body = BackendServer.readAll(in);
        }
        if (damaged) {
            // Keeps only the first half of the bytes (1000 bytes become 500), so the file's MD5 no
            // longer matches the full package.
            body = Arrays.copyOf(body, body.length / 2);
        }
        // The destination is a file URI, so its path names the file to write.
        File file = new File(request.getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        // The status is set before the broadcast, so a query of this download made while handling
        // it reports success.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receivers the broadcast queued on the main looper before the caller checks
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void newerVersionOnMobileDataIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        start("3.1.0.0", ConnectivityManager.TYPE_MOBILE);
        UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onPersonal);
        waitFor(state(UpdateState.UpdateStateType.CHECKED));
        assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE));

        // On mobile data the check stops at a dialog; its positive button is what moves the state
        // to DOWNLOADING.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("on mobile data the user is asked first", dialog);
        assertEquals(app.getString(com.obrilor.video.pad.R.string.update_3G_is_download),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateState.UpdateStateType.DOWNLOADING, UpdateState.getInstance().getCurState());

        File apk = completeDownload(false);
        assertEquals(UpdateState.UpdateStateType.DOWNLOADED, UpdateState.getInstance().getCurState());
        // The install is seen as the next activity started on the application.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("the checked package is handed to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The saved file is named from the apad prefix and the offered version.
        assertEquals("apad_3.2.0.0.apk", apk.getName());
    }

    @Test
    public void latestVersionFindsNoUpdate() throws Exception {
        start("3.2.0.0", ConnectivityManager.TYPE_WIFI);
        UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onPersonal);
        waitFor(state(UpdateState.UpdateStateType.NOUPDATE));
        assertFalse(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void damagedDownloadOnWifiIsNotInstalled() throws Exception {
        start("3.0.0.0", ConnectivityManager.TYPE_WIFI);
        // onLaunch on Wi-Fi is expected to go straight to DOWNLOADING, with no dialog to answer.
        UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
        waitFor(state(UpdateState.UpdateStateType.DOWNLOADING));

        File apk = completeDownload(true);
        assertNull("a package whose MD5 differs is not installed", shadowOf(app).getNextStartedActivity());
        assertEquals("a damaged download is reported as failed", UpdateState.UpdateStateType.PRECHECK,
                UpdateState.getInstance().getCurState());
        // Calling install directly on the truncated file also returns false and starts nothing.
        assertFalse(FSUpdater.getInstance().install("3.2.0.0", apk.getAbsolutePath()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUpdateWhosePackageCannotBeSavedIsReportedAsFailed() throws Exception {
        start("3.1.0.0", ConnectivityManager.TYPE_WIFI);
        // The entry is built by hand, not taken from a backend answer, with a version, URL and MD5
        // of its own.
        FSUpdateObrilorAppEntity entry = new FSUpdateObrilorAppEntity();
        entry.setFlag("prompt");
        entry.setVersion("3.2.0.1");
        entry.setName("");
        entry.setUrl("http://update.videoapp.example/apk/apad_3.2.0.1.apk");
        entry.setMd5("0123456789abcdef0123456789abcdef");

        // as the update processor starts a download
        UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.DOWNLOADING);
        // download is expected to take the state from DOWNLOADING back to PRECHECK when the
        // package cannot be saved.
        FSUpdater.getInstance().download(entry, false);
        assertEquals("a download that cannot start does not stay shown as running",
                UpdateState.UpdateStateType.PRECHECK, UpdateState.getInstance().getCurState());
    }
}
