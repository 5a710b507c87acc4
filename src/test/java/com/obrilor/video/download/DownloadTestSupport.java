package com.obrilor.video.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.net.FSNetMonitor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import standin.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up what the download service needs (the modules the app's start initialises, the backend
 * stand-in, a network and a storage volume with room) and drives the time: the service polls its
 * tasks every two seconds on the main looper, while the transfers run on threads of their own.
 */
public class DownloadTestSupport {
    public final Application app;
    public ServiceController<FSDownloadService> service;
    public FSDownload downloader;

    public DownloadTestSupport() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, FSAppType.APAD.getName(), "2.5.0", "fudid-test", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSDas.getInstance().init(app, FSAppType.APAD.getName());
        FSLocal.getInstance().initi(app);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        FSNetMonitor.getInstance().init(app);
        // 8 GB, half of it free
        ShadowStatFs.registerStats(FSDirMgmt.getInstance().getMediaDirVolume(), 2 * 1024 * 1024, 1024 * 1024,
                1024 * 1024);
        Transfer.TransferInitParam param = new Transfer.TransferInitParam();
        param.ip = "192.168.1.20";
        param.mac = "a0b1c2d3e4f5";
        param.version = "2.5.0";
        param.appType = 200;
        Transfer.getInstance().init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
                FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA), 3, app, param);
        Transfer.getInstance().changeMediaPath(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA));
    }

    /** Starts the download service as the app does and binds it. */
    public FSDownload startService() {
        service = Robolectric.buildService(FSDownloadService.class).create();
        downloader = (FSDownload) service.get().onBind(new Intent(app, FSDownloadService.class));
        return downloader;
    }

    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        Transfer.getInstance().setDownloadSpeed(0);
        // the transfer layer lives as long as the process: drop this test's tasks
        for (Task task : Transfer.getInstance().get()) {
            Transfer.getInstance().delete(task.getHashid(), task.isPlay());
            Transfer.getInstance().delete(task.getHashid(), false);
        }
        FSNetMonitor.getInstance().destory();
        FSLocal.getInstance().destroy();
    }

    public void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** An episode of the series "山城往事" (media 104) in the "tv" definition, as the download window builds it. */
    public static P2pDownloadTask episodeTask(String num) {
        P2pDownloadTask.P2pAttachObject attach = new P2pDownloadTask.P2pAttachObject();
        attach.setMediaID("104");
        attach.setMediaName("山城往事");
        attach.setEpisodeID("1040" + num);
        attach.setEpisodeNum(num);
        attach.setEpisodeName("第" + num + "集");
        attach.setDefinitionCode("tv");
        attach.setDefinitionName("流畅");
        P2pDownloadTask task = new P2pDownloadTask();
        task.setState(0);
        task.setDisPalyName("山城往事第" + num + "集");
        task.setAttachObject(attach);
        return task;
    }

    /** Lets the service poll (two seconds of its time per step) until the task is in the state. */
    public void waitForState(DownloadTask task, int state) throws Exception {
        for (int i = 0; i < 150 && task.getState() != state; i++) {
            step();
        }
        assertTrue(task + " should be in state " + state, task.getState() == state);
    }

    /** Lets the service poll until the task has some bytes. */
    public void waitForProgress(DownloadTask task) throws Exception {
        for (int i = 0; i < 150 && task.getDownloadSize() == 0; i++) {
            step();
        }
        assertTrue(task + " should have started", task.getDownloadSize() > 0);
    }

    public void step() throws Exception {
        Thread.sleep(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
