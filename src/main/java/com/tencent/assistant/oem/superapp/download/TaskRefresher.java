/*
 * Loads saved download records into the proxy's taskMap on an executor thread when the proxy
 * starts. Records left as DOWNLOADING, FAIL or QUEUING become PAUSED if some bytes were received,
 * or INIT otherwise, and are saved. COMPLETE records whose file is gone and INSTALLED records
 * whose app can't be found are deleted and not loaded. The rest get their percent recomputed from
 * the stored offsets.
 */
package com.tencent.assistant.oem.superapp.download;

import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;
import com.tencent.assistant.oem.superapp.utils.ListUtils;

import java.util.List;

class TaskRefresher
        implements Runnable {

    final DownloadProxy owner;

    TaskRefresher(DownloadProxy dispatcher) {
        owner = dispatcher;
    }

    public void run() {
        List<DownloadInfo> taskList = owner.taskStore.findAll();
        if (!ListUtils.isEmpty(taskList)) {
            for (DownloadInfo taskInfo : taskList) {
                // Float values so the percent division below is not integer division.
                float curSize = taskInfo.progressInfo.startOffset;
                float totalSize = taskInfo.progressInfo.totalSize;
                if (taskInfo.state == InstallState.DOWNLOADING
                        || taskInfo.state == InstallState.FAIL
                        || taskInfo.state == InstallState.QUEUING) { //正在下载, 调整状态
                    if (curSize > 0) { // 大于0，保存进度，调整为暂停
                        taskInfo.state = InstallState.PAUSED;
                    } else { // 否则为初始化状态
                        taskInfo.state = InstallState.INIT;
                    }
                    owner.taskStore.save(taskInfo);
                }
                if (taskInfo.state == InstallState.COMPLETE
                        && !taskInfo.isDownloaded()) {//已下载状态, 判断出文件已删除
                    owner.taskStore.deleteByTicket(taskInfo.taskKey);
                    continue;
                }
                if (taskInfo.state == InstallState.INSTALLED) {//已安装状态
                    // Checks the local app cache first, then asks the package utilities, before
                    // treating the app as gone.
                    LocalAppInfo localApp = LocalResManager.getInstance().getApp(taskInfo.packageName);
                    if (localApp == null) {
                        localApp = AppPackageUtils.getAppInfo(taskInfo.packageName, true);
                    }
                    if (localApp == null) {
                        owner.taskStore.deleteByTicket(taskInfo.taskKey);//从数据库中删除，没找到应用
                        continue;
                    }
                }
                // COMPLETE and INSTALLED records keep their stored percent; for others, 2,500,000
                // of 10,000,000 bytes gives 25.
                if (totalSize > 0 && (taskInfo.state != InstallState.COMPLETE) && (taskInfo.state != InstallState.INSTALLED)) {
                    taskInfo.progress = (int) (100.0F * curSize / totalSize);
                }
                owner.taskMap.put(taskInfo.taskKey, taskInfo);//load task from database into memory
            }
        }
    }
}
