/*
 * Runnable posted 300 ms after a task is added or resumed. If the task's n() holds, it marks the
 * record QUEUING, saves it and posts message 1008 through the proxy. Otherwise it does nothing and
 * leaves the state to the downloader callbacks.
 */
package com.tencent.assistant.oem.superapp.download;

import android.os.Message;

import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.halley.downloader.b_2;

class TaskStarter
        implements Runnable {

    final DownloadProxy owner;
    final b_2 task;
    final DownloadInfo info;

    TaskStarter(DownloadProxy dispatcher, b_2 downloadTask, DownloadInfo downloadInfo) {
        owner = dispatcher;
        this.task = downloadTask;
        this.info = downloadInfo;
    }

    public void run() {
        if (task.n()) {
            info.state = InstallState.QUEUING;
            owner.taskStore.save(info);
            final Message message = owner.handler.obtainMessage(1008, info); // download queuing
            owner.dispatchMessage(message);
        }
    }
}
