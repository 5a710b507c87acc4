/*
 * Lazy singleton that turns DownloadInfo records into downloader tasks, keeps the records in
 * taskMap by taskKey and writes record changes to a DownloadInfoTable. Downloader callbacks look
 * up the record by the task's c() value, update its state, progress or error, save it, and post
 * numbered UI messages to the main thread through MessagePoster. A disconnect or a move off Wi‑Fi
 * pauses every task, and reconnecting on Wi‑Fi resumes them. App install and uninstall events move
 * matching records to INSTALLED, back to COMPLETE, or out of memory and the table. init restores
 * saved records on an executor thread.
 */
package com.tencent.assistant.oem.superapp.download;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database2.DownloadInfoTable;
import com.tencent.assistant.manager.ManagerRegistry;
import com.tencent.assistant.manager.NetworkMonitor.NetworkChangeListener;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.net.NetworkType;
import com.tencent.assistant.oem.superapp.event.UiEventHandler;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.stat.DownloadStatParams;
import com.tencent.assistant.oem.superapp.utils.ListUtils;
import com.tencent.assistant.oem.superapp.utils.ParseUtils;
import com.tencent.assistant.util.ApkStorageSelector;
import com.tencent.assistant.util.FileUtils;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.MainThreadHandler;
import com.tencent.assistant.util.TaskExecutor;
import com.tencent.assistant.util.TimeCalibrator;
import com.tencent.halley.DownloaderConfig;
import com.tencent.halley.downloader.DownloaderFactory;
import com.tencent.halley.downloader.a_2;
import com.tencent.halley.downloader.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadProxy extends DownloadListenerAdapter implements NetworkChangeListener, UiEventListener {
	
	private static final String TAG = DownloadProxy.class.getSimpleName();
	
	private static DownloadProxy instance = null;
	
	/**
	 * Concurrent map because TaskRefresher fills it on an executor thread while UI calls and
	 * downloader callbacks read it; a callback whose key is missing here is ignored.
	 */
	Map<String, DownloadInfo> taskMap = new ConcurrentHashMap<String, DownloadInfo>();
	DownloadInfoTable taskStore;
	
	/**
	 * Maps taskKey to the id returned by task.b(); cancel and older-version removal use this id to
	 * remove the task from the downloader.
	 */
	private Map<String, String> taskKeyMap = new ConcurrentHashMap<String, String>();
	private a_2 downloader;
	
	UiEventHandler handler;
	
	private DownloadProxy(){
		init();
	}
	
	/**
	 * Synchronized lazy creation; the first call runs init, which registers this object with the
	 * network monitor, the super app and the downloader.
	 */
	public static synchronized DownloadProxy getInstance(){
		
		if(instance == null){
			instance = new DownloadProxy();
		}
		
		return instance;
	}
	
	private void init() {
        // If downloader setup throws, the exception is only printed and downloader stays null;
        // only pauseAll and resumeAll check for that.
        try {
            com.tencent.halley.a_2.a(SdkContext.getInstance().getContext2(), "", SdkContext.getInstance().getContext2().getPackageName(), TimeCalibrator.calibrate(com.a.a.a.b.c.b(SdkContext.getInstance().getContext2())), null, new DownloaderConfig(2,
					2));
            downloader = DownloaderFactory.getDownloader();
            downloader.a(1000);
        } catch (com.tencent.halley.a.a_2 e) {
            e.printStackTrace();
        }

        taskStore = new DownloadInfoTable();

        ManagerRegistry.getInstance().registerNetworkListener(this);  //register listener

        // Runs asynchronously, so taskMap may still be empty for calls made right after
        // getInstance returns.
        TaskExecutor.getInstance().execute(new TaskRefresher(this));//find out tasks from database
        
        registerListeners();
        
        handler = SdkContext.getInstance().getDispatcher();
    }
	
	private void registerListeners() {
        SdkContext.getInstance().getSuperApp().addListener(1012, this); // app installed
        SdkContext.getInstance().getSuperApp().addListener(1013, this); // app uninstalled
    }
	
	@Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            // Stops at the first record whose package and versionCode both match the installed
            // app, marks it INSTALLED and saves it; no UI message is sent.
            case 1012: { // app installed
                LocalAppInfo localAppInfo = (LocalAppInfo) msg.obj;

                if (localAppInfo != null) {
                    Iterator<DownloadInfo> iterator = taskMap.values().iterator();
                    while (iterator.hasNext()) {//判断是否安装完成， 从已下载列表中移除到已安装列表
                        DownloadInfo downloadInfo = iterator.next();
                        if (downloadInfo.packageName.equals(localAppInfo.packageName)
                                && downloadInfo.versionCode == localAppInfo.versionCode) {
                            downloadInfo.state = InstallState.INSTALLED;//已安装
                            taskStore.save(downloadInfo);
                            break;
                        }
                    }
                }
                break;
            }

            // For the matching record, a file still on disk moves it back to COMPLETE; otherwise
            // the record is dropped from memory and the table. Removing from a ConcurrentHashMap
            // while iterating its values is allowed, and the loop ends right after.
            case 1013: { // app uninstalled
            	 LocalAppInfo localAppInfo = (LocalAppInfo) msg.obj;

                 if (localAppInfo != null) {
                     Iterator<DownloadInfo> iterator = taskMap.values().iterator();
                     while (iterator.hasNext()) {// find the task of the uninstalled app
                         DownloadInfo downloadInfo = iterator.next();
                         if (downloadInfo.packageName.equals(localAppInfo.packageName)
                                 && downloadInfo.versionCode == localAppInfo.versionCode) {
                        	 if (downloadInfo.isDownloaded()){ // 已下载
                        		 downloadInfo.state = InstallState.COMPLETE;//未安装，移到已下载列表
                                 taskStore.save(downloadInfo);
                                 break;
                        	 } else {
                        		 taskMap.remove(downloadInfo.taskKey);
                        		 taskStore.deleteByTicket(downloadInfo.taskKey);
                        		 break;
                        	 }
                         }
                     }
                 }
                 break;
            }

            default:
                break;
        }
    }
	
	/**
	 * Starts a new download; without a network it only shows a toast. fillDefaults must run first
	 * because removeOlderVersions, the downloader call and the maps all use the taskKey and
	 * fileName it may set.
	 */
	public void startDownload2(DownloadInfo downloadInfo){
		Logger.d("DownloadProxy", ">>startDownload(" + downloadInfo.packageName+")");
		if (!NetworkMonitor.isConnected()) {
            Toast.makeText(SdkContext.getInstance().getContext2(), "请确认网络是否畅通", Toast.LENGTH_SHORT).show();
            return;
        }

        // apkId matters because the default taskKey is its text, e.g. apkId 42 with no taskKey
        // gives key "42"; a negative apkId passes this check but leaves taskKey null.
        if (downloadInfo == null || downloadInfo.apkId == 0 || ListUtils.isEmpty(downloadInfo.apkUrlList)) {
            Logger.i("Averyk", "DownloadProxy>>startDownload info == null || info.apkId == 0 || ListUtil.isEmpty(info.apkUrlList) failed");
            return;
        }
        fillDefaults(downloadInfo);

        // Drops same-package records with a lower versionCode: starting version 12 removes a saved
        // version 10 task and its downloader task, while records for version 12 or 13 stay.
        removeOlderVersions(downloadInfo);//移除老版本任务

        String downloadUrl = null;

        // Only the first non-empty URL is handed to the downloader; later entries are not tried
        // here.
        for (String url : downloadInfo.apkUrlList) {
            if (!TextUtils.isEmpty(url)) {
                downloadUrl = url;
                break;
            }
        }

        if (downloadUrl != null) {
            try {
                b_2 task = downloader.a(downloadInfo.type, downloadInfo.taskKey, downloadUrl, downloadInfo.getDownloadDir(), downloadInfo.fileName, this, false, -1L);
                // The record goes into both maps and the table before the task is handed over, so
                // callbacks fired at once can find it.
                downloadInfo.startTime = TimeCalibrator.calibrate(System.currentTimeMillis());
                taskKeyMap.put(downloadInfo.taskKey, task.b());
                taskMap.put(downloadInfo.taskKey, downloadInfo);
                taskStore.save(downloadInfo);
                // started once known: a download that ends at once finds its task
                downloader.a(task);
                scheduleTaskCheck(downloadInfo, task);//检查
            } catch (com.tencent.halley.downloader.e.a_2 e) {
                Logger.e("Averyk", "DownloadProxy>>startDownload DownloaderAddTaskException msg = " + e.getMessage());
            }
        } else {
            Logger.i("Averyk", "DownloadProxy>>startDownload downloadUrl is " + downloadUrl);
        }
	}
	
	/**
	 * Posted to the main thread after 300 ms; TaskStarter then may mark the record QUEUING.
	 */
	private void scheduleTaskCheck(DownloadInfo downloadInfo, b_2 task) {
        MainThreadHandler.getHandler().postDelayed(new TaskStarter(this, task, downloadInfo), 300L);
    }
	
	private void removeOlderVersions(DownloadInfo downloadInfo) {
        for (DownloadInfo taskInfo: getTasksByPackage(downloadInfo.packageName)) {
            if (taskInfo.versionCode < downloadInfo.versionCode) {
                taskMap.remove(taskInfo.taskKey);
                taskStore.deleteByTicket(taskInfo.taskKey);
                if (taskKeyMap.containsKey(taskInfo.taskKey)) {
                    String taskId = taskKeyMap.get(taskInfo.taskKey);
                    downloader.a(taskId, true);
                }
            }
        }
    }
	
	/**
	 * Only fills empty fields, so a key, directory or file name given by the caller is kept; the
	 * built file name embeds the current time, so two fresh records of the same app get different
	 * names.
	 */
	private void fillDefaults(DownloadInfo taskInfo) {
        if (TextUtils.isEmpty(taskInfo.taskKey)) {
            taskInfo.taskKey = DownloadTaskUtil.getApkIdString(taskInfo);
        }
        if (TextUtils.isEmpty(taskInfo.saveDir)) {
            taskInfo.saveDir = ApkStorageSelector.getApkStorageDir();
        }
        if (TextUtils.isEmpty(taskInfo.fileName)) {
            taskInfo.fileName = DownloadTaskUtil.buildApkName(taskInfo);
        }
    }
	
	/**
	 * Looks in the downloader's a() list for a task whose c() equals taskKey and calls k() on it,
	 * returning true only when such a task is found. The record is saved either way, taken from
	 * memory or else the table, with extraParams replaced only when non-null; any state change
	 * comes later from the d callback.
	 */
	public boolean pauseDownload2(String taskKey, DownloadStatParams extraParams) {
        Logger.d("DownloadProxy", ">>pauseDownload(" + taskKey + ")");

        boolean isSuccess = false;
        if (!TextUtils.isEmpty(taskKey)) {
            List<b_2> tasks = downloader.a();
            b_2 task = null;
            for (b_2 t : tasks) {
                if (taskKey.equals(t.c())) {
                    task = t;
                    break;
                }
            }

            if (task != null) {
                isSuccess = true;
                task.k();
            }

            DownloadInfo taskInfo = taskMap.get(taskKey);
            if (taskInfo == null) {
                taskInfo = taskStore.findByTicket(taskKey);
            }

            if (taskInfo != null) {
                if (extraParams != null) {
                    taskInfo.extraParams = extraParams;
                }
                taskStore.save(taskInfo);
            }
        }

        return isSuccess;
    }
	
	/**
	 * Calls k() on every task from the downloader's a() and b() lists combined.
	 */
	private void pauseAll() {
        if (downloader != null) {
            List<b_2> tasks = downloader.a();
            tasks.addAll(downloader.b());
            if (!ListUtils.isEmpty(tasks)) {
                for (b_2 task : tasks) {
                    task.k();
                }
            }
        }
    }
	
	/**
	 * Calls l() on every task from c(); a task that throws is printed and the loop goes on to the
	 * next.
	 */
	private void resumeAll() {
        if (downloader != null) {
            List<b_2> tasks = downloader.c();
            if (!ListUtils.isEmpty(tasks)) {
                for (b_2 task : tasks) {
                    try {
                        task.l();
                    } catch (com.tencent.halley.downloader.e.a_2 e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
	
	/**
	 * First looks for a live downloader task with this key in d(): if o() holds it is deleted; if
	 * m() holds it is left alone; otherwise l() is called and its result returned. In every case
	 * except a successful l() call, isFind stays false, so the second path loads the record and
	 * adds a fresh task for the same key from its first non-empty URL.
	 */
	public boolean continueDownload2(String taskKey, DownloadStatParams extraParams) {
        Logger.d("DownloadProxy", ">>continueDownload(" + taskKey + ")");

        boolean isSuccess = false;

        if (!TextUtils.isEmpty(taskKey)) {

            if (!NetworkMonitor.isConnected()) {
                Toast.makeText(SdkContext.getInstance().getContext2(), "请确认网络是否畅通", Toast.LENGTH_SHORT).show();
                return isSuccess;
            }

            List<b_2> tasks = downloader.d();

            b_2 task = null;

            boolean isFind = false;

            if (!ListUtils.isEmpty(tasks)) {
                for (b_2 t : tasks) {
                    if (taskKey.equals(t.c())) {
                        task = t;
                        if (task.o()) {
                            downloader.a(task, true); // 直接删除
                            break;
                        } else if (task.m()) {
                            break;
                        }
                        try {
                            isSuccess = task.l();
                            isFind = true;
                            DownloadInfo taskInfo = taskMap.get(taskKey);
                            if (taskInfo != null && extraParams != null) {
                                taskInfo.extraParams = extraParams;
                                taskStore.save(taskInfo);
                            }
                            scheduleTaskCheck(taskInfo, task);
                            break;
                        } catch (com.tencent.halley.downloader.e.a_2 e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (!isFind) {
                DownloadInfo taskInfo = taskMap.get(taskKey);
                if (taskInfo == null) {
                    taskInfo = taskStore.findByTicket(taskKey);
                }
                if (taskInfo != null) {
                    if (extraParams != null) {
                        taskInfo.extraParams = extraParams;
                    }
                    taskStore.save(taskInfo);
                    // fillDefaults runs after the save, so any defaults it fills live in memory
                    // and reach the table only on a later save.
                    fillDefaults(taskInfo);
                    String downloadUrl = null;

                    for (String url : taskInfo.apkUrlList) {
                        if (!TextUtils.isEmpty(url)) {
                            downloadUrl = url;
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(downloadUrl)) {
                        try {
                            task = downloader.a(taskInfo.type, taskInfo.taskKey, downloadUrl, taskInfo.getDownloadDir(), taskInfo.fileName, this, false, -1L);
                            // Unlike startDownload2, startTime is kept and the record is not saved
                            // again, and taskKeyMap is filled only after the task is handed to the
                            // downloader.
                            taskMap.put(taskInfo.taskKey, taskInfo);
                            downloader.a(task);
                            taskKeyMap.put(taskInfo.taskKey, task.b());
                            isSuccess = true;
                            scheduleTaskCheck(taskInfo, task);
                        } catch (com.tencent.halley.downloader.e.a_2 e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return isSuccess;
    }
	
	/**
	 * Removes the downloader task, the record, its table row and the downloaded file, then reports
	 * error -1001 with message 1009.
	 */
	public void cancelDownload2(String taskKey) {
        Logger.d("DownloadProxy", ">>cancelDownload(" + taskKey + ")");

        if (!TextUtils.isEmpty(taskKey)) {
            String taskId = taskKeyMap.remove(taskKey);
            if (!TextUtils.isEmpty(taskId)) {
                downloader.a(taskId, true);
            }
            final DownloadInfo taskInfo = taskMap.remove(taskKey);
            if (taskInfo != null) {
                taskInfo.state = InstallState.INIT;
                taskStore.deleteByTicket(taskKey);
                FileUtils.deleteFile(taskInfo.getSavePath());

                taskInfo.errorInfo.code = -1001;
                taskInfo.errorInfo.message = "User cancel download";
                // Calls the handler's dispatchMessage directly rather than this class's
                // dispatchMessage, which posts through MessagePoster.
                Message message = handler.obtainMessage(1009, taskInfo); // download cancelled
                handler.dispatchMessage(message);
            }
        }
    }
	
	/**
	 * Checks memory first, then the table; a record found only in the table is not added to
	 * taskMap.
	 */
	public DownloadInfo getTask(String taskKey) {
        DownloadInfo task = taskMap.get(taskKey);
        return task != null ? task : taskStore.findByTicket(taskKey);
    }

    /**
     * Searches memory only; returns null for an empty package name, a versionCode of zero or less,
     * or no match.
     */
    public DownloadInfo findTask(String packageName, int versionCode) {
        DownloadInfo task = null;
        if (!TextUtils.isEmpty(packageName) && versionCode > 0) {
            for (String taskKey : taskMap.keySet()) {
                DownloadInfo taskInfo = taskMap.get(taskKey);
                if (packageName.equals(taskInfo.packageName) && taskInfo.versionCode == versionCode) {
                    task = taskInfo;
                    break;
                }
            }
        }

        return task;
    }

    /**
     * Returns null for an empty package name; otherwise a new list, empty when no record matches.
     */
    public List<DownloadInfo> getTasksByPackage(String packageName) {
        List<DownloadInfo> tasks = null;
        if (!TextUtils.isEmpty(packageName)) {
            tasks = new ArrayList<DownloadInfo>();
            for (String taskKey : taskMap.keySet()) {
                DownloadInfo task = taskMap.get(taskKey);
                if (packageName.equals(task.packageName)) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

	/**
	 * Completion callback: if the file exists, the record becomes COMPLETE and message 1010 is
	 * posted. Otherwise the download restarts: cancel deletes the record and its file, sets INIT
	 * and sends 1009, then startDownload2 reuses the same object, keeping its taskKey and
	 * fileName.
	 */
	@Override
	public void a(b_2 task) {
		Logger.d("SuperAppSDK", ">>onTaskCompletedSubloop");
		DownloadInfo info = taskMap.get(task.c());
		if(info != null){
			if(info.isDownloaded()){
				info.state = InstallState.COMPLETE;//下载完成
				taskStore.save(info);
				Message msg = handler.obtainMessage(1010, info); // download finished
				dispatchMessage(msg);
			} else { // 重新下载
				cancelDownload2(info.taskKey);
				startDownload2(info);
			}
		}
	}

	/**
	 * Stores the total size from e() and a calibrated timestamp; no UI message is sent.
	 */
	@Override
	public void b(b_2 task) {
		DownloadInfo info = taskMap.get(task.c());
		if(info != null){
			info.progressInfo.totalSize = task.e();
			info.progressInfo.updateTime = TimeCalibrator.calibrate(System.currentTimeMillis());
			taskStore.save(info);
		}
	}

	/**
	 * Failure callback: codes -40 and -12 post the storage toast and -18 refreshes storage paths
	 * asynchronously, even when no record matches. The downloader task is deleted before the
	 * record is marked FAIL, and "|" in the message becomes "&", e.g. "a|b" is saved as "a&b".
	 */
	@Override
	public void c(b_2 task) {
		Logger.d("SuperAppSDK", ">>onTaskFailedSubloop failCode = " + task.p() + " failMsg = " + task.q());
		DownloadInfo info = taskMap.get(task.c());
		if(task.p() == -40 || task.p() == -12){
			MainThreadHandler.getHandler().post(new StorageFullToast(this));
		}
		
		downloader.a(task, true);
		if(info != null){
			info.errorInfo.code = task.p();
			info.errorInfo.message = task.q().replace("|","&");
			info.state = InstallState.FAIL;
			taskStore.save(info);
			dispatchMessage(handler.obtainMessage(1007, info)); // download failed
		}
		
	    if(task.p() == -18) {
	    	ApkStorageSelector.refreshPathAsync();
        }
	}

	/**
	 * Copies percent, offset, total size and the task's error fields into the record, marks it
	 * PAUSED, saves it and posts 1005.
	 */
	@Override
	public void d(b_2 task) {
		Logger.d("SuperAppSDK", ">>onTaskPausedSubloop");
		DownloadInfo info = taskMap.get(task.c());
		if(info != null){
			info.progress = task.g();
			info.progressInfo.startOffset = task.f();
			info.progressInfo.totalSize = task.e();
			info.progressInfo.updateTime = System.currentTimeMillis();
			info.state = InstallState.PAUSED;
			info.errorInfo.code = task.p();
			info.errorInfo.message = task.q();
			taskStore.save(info);
			dispatchMessage(handler.obtainMessage(1005, info)); // download paused
		}
	}

	/**
	 * Each progress callback writes the record to the table and posts 1003; the speed text is
	 * formatted from r() divided by 1024.
	 */
	@Override
	public void e(b_2 task) { // 下载进度
		DownloadInfo info = taskMap.get(task.c());
		if(info != null){
			info.progress = task.g();
			info.progressInfo.startOffset = task.f();
			info.progressInfo.totalSize = task.e();
			info.progressInfo.speed = ParseUtils.formatSpeed(task.r() / 1024);
			info.progressInfo.updateTime = TimeCalibrator.calibrate(System.currentTimeMillis());
			info.state = InstallState.DOWNLOADING;
			Logger.d(TAG,"downloadProgress = " + info.progress + " receivedLength = " + info.progressInfo.startOffset + " totalLength = "+ info.progressInfo.totalSize +" speed = "+info.progressInfo.speed);
			taskStore.save(info);
			dispatchMessage(handler.obtainMessage(1003, info)); // download progress
		}
	}

	/**
	 * Start versus resume is chosen by f(): 0 posts 1002, while an offset such as 5000 posts 1011.
	 */
	@Override
	public void f(b_2 task) {
		Logger.d("SuperAppSDK", ">>onTaskStartedSubloop");
		DownloadInfo info = taskMap.get(task.c());
		if(info != null){
			info.state = InstallState.DOWNLOADING;
			taskStore.save(info);
			Message msg = null;
			if(task.f() > 0){
				msg = handler.obtainMessage(1011, info); // download resumed
			} else{
				msg = handler.obtainMessage(1002, info); // download started
			}
			
			dispatchMessage(msg);
		}
	}

	/**
	 * Posts to the main thread, where MessagePoster passes the message on to handler.sendMessage.
	 */
	void dispatchMessage(Message msg) {
        MainThreadHandler.getHandler().post(new MessagePoster(this, msg));
    }
	
	/**
	 * Only a Wi‑Fi connection resumes tasks; other network types leave paused tasks alone.
	 */
	@Override
	public void onConnected(NetworkType type) {
		if (type == NetworkType.WIFI) {
            resumeAll();
        }
	}

	@Override
	public void onDisconnected(NetworkType lastType) {
		pauseAll();
	}

	/**
	 * Only a move from Wi‑Fi to another type pauses; a move onto Wi‑Fi does not resume here.
	 */
	@Override
	public void onConnectivityChanged(NetworkType fromType, NetworkType toType) {
		if (fromType == NetworkType.WIFI && toType != NetworkType.WIFI) {
            pauseAll();
        }
	}
}
