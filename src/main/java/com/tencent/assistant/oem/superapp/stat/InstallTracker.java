/*
 * Tracks system installs to report how they start and how they end. A 1024 event reports a start
 * record at once, remembers its start time in memory by apkId and persists a start row in the
 * install table. A later 1012 success event for a download that is complete or installed reports a
 * result record that reuses the remembered start time, then deletes that apk's cached row. On
 * construction it also schedules CacheReportTask to resend rows left in the table.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database2.InstallInfoTable;
import com.tencent.assistant.oem.superapp.report.install.InstallStartRecord;
import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.download.DownloadProxy;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.report.record.ClipboardRecord;
import com.tencent.assistant.oem.superapp.report.record.ShareRecord;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.TaskExecutor;
import com.tencent.assistant.util.TimeCalibrator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallTracker implements UiEventListener
{
	private static InstallTracker instance = null;
	/**
	 * In-memory only and never cleared here, so start times are lost when the process restarts,
	 * and each later start for the same apkId overwrites the stored time.
	 */
	private Map<Long, Long> installStartTimes = new ConcurrentHashMap<Long, Long>();
    /**
     * Persistent table shared with CacheReportTask, which reads and deletes its rows.
     */
    InstallInfoTable cache;

    private InstallTracker()
    {
    	// 1012: app install success, 1024: system install start
    	SdkContext.getInstance().getSuperApp().addListener(1012, this);
    	SdkContext.getInstance().getSuperApp().addListener(1024, this);
    	
    	cache = new InstallInfoTable();
    	// Runs once per process, because init builds only one instance, so leftovers from previous
    	// runs are sent soon after startup.
    	scheduleCacheReport();
    }
    
    /**
     * Idempotent; only the first call registers the listeners, opens the table and schedules the
     * cache report.
     */
    public synchronized static void init()
    {
        if (instance == null)
        {
            instance = new InstallTracker();
        }
    }
    
    private void scheduleCacheReport()
    {
        TaskExecutor.getInstance().execute(new CacheReportTask(this));
    }
    
    private void onSystemInstallStart(DownloadInfo stateInfo)
    {
        if (stateInfo != null)
        {
        	ClipboardRecord startModel = new ClipboardRecord();
        	startModel.appId = stateInfo.appId;
        	startModel.apkId = stateInfo.apkId;
        	// packageFlag is 1 for a package that AppPackageUtils reports as a system package,
        	// otherwise 0.
        	startModel.packageFlag = AppPackageUtils.isSystemPackage(stateInfo.packageName)?1:0;
        	startModel.extra = stateInfo.extraParams.extra;
        	startModel.enabled2 = false;
        	startModel.packageName = stateInfo.packageName;
        	startModel.key = stateInfo.extraParams.key;
        	startModel.subtitle = stateInfo.extraParams.subtitle;
        	startModel.source = stateInfo.extraParams.source;
        	startModel.detail = stateInfo.extraParams.detail;
        	startModel.startTime = TimeCalibrator.calibrate(System.currentTimeMillis());
        	startModel.versionCode = stateInfo.versionCode;
        	startModel.footer = stateInfo.extraParams.footer;
        	
            // The start is reported before it is recorded, and the same calibrated startTime goes
            // into the in-memory map and the cached row, so the start report and the result report
            // share one timestamp.
            ReportManager.getInstance().reportLocalRecord(startModel);
            installStartTimes.put(stateInfo.apkId, startModel.startTime);
            InstallStartRecord cached = new InstallStartRecord();
            cached.apkId = stateInfo.apkId;
            cached.appId = stateInfo.appId;
            cached.packageName = stateInfo.packageName;
            cached.versionCode = stateInfo.versionCode;
            cached.startTime = startModel.startTime;
            cached.channelId = stateInfo.extraParams.channelId;
            cached.recommendId = stateInfo.extraParams.recommendId;
            cached.scene = stateInfo.extraParams.scene;
            cached.slot = stateInfo.extraParams.slot;
            cached.sourceScene = stateInfo.extraParams.sourceScene;
            cached.h5AppendStatData = stateInfo.extraParams.appendStatData;
            cache.insert(cached);
        }
    }
    
    private void reportInstallResult(DownloadInfo stateInfo)
    {
        if (stateInfo != null)
        {
            Logger.debug("SDKInstallSTManager", ">>reportInstallResult startModel != null");
            // The start time is null when no 1024 event was seen for this apkId in the current
            // process; in that case r.startTime keeps its default value.
            Long startTime =  installStartTimes.get(stateInfo.apkId);
        	ShareRecord r = new ShareRecord();
        	r.appId = stateInfo.appId;
        	r.extra = stateInfo.extraParams.extra;
        	if(startTime!=null)
        	{
            	r.startTime = startTime;
        	}
        	r.packageName = stateInfo.packageName;
        	r.key = stateInfo.extraParams.key;
        	r.subtitle = stateInfo.extraParams.subtitle;
        	r.source = stateInfo.extraParams.source;
        	r.versionCode = stateInfo.versionCode;
        	r.apkId = stateInfo.apkId;
        	r.packageFlag = AppPackageUtils.isSystemPackage(stateInfo.packageName)?1:0;
        	r.enabled = false;
        	r.detail = stateInfo.extraParams.detail;
        	r.footer = stateInfo.extraParams.footer;
        	ReportManager.getInstance().reportLocalRecord(r);
        }
    }

    @Override
	public void handleUIEvent(Message msg)
	{
		switch (msg.what)
        {
            case 1012:
            {
                Logger.debug("SDKInstallSTManager", ">>handleUIEvent UI_EVENT_APP_INSTALL_SUCCESS");
                LocalAppInfo localInfo = (LocalAppInfo) msg.obj;
                if (localInfo != null)
                {
                    Logger.debug("SDKInstallSTManager", ">>handleUIEvent localInfo != null");
                    // The download task is looked up by the installed package name and version
                    // code; if no task matches, nothing is reported.
                    DownloadInfo downloadInfo = DownloadProxy.getInstance().findTask(localInfo.packageName, localInfo.versionCode);
                    if (downloadInfo != null)
                    {
                        // Only downloads in the COMPLETE or INSTALLED state are reported, so
                        // installs from other sources or other states are ignored.
                        if (downloadInfo.state == InstallState.COMPLETE || downloadInfo.state == InstallState.INSTALLED)
                        {
                            Logger.debug("SDKInstallSTManager", ">>handleUIEvent 状态校验通过，downloadState = " + downloadInfo.state);
                            reportInstallResult(downloadInfo);
                            // Deleting the cached row after reporting stops CacheReportTask from
                            // sending this apk's row again later.
                            cache.deleteByApkId(downloadInfo.apkId);
                        }
                    }
                }
            }
            break;
            
            case 1024:
                Logger.debug("SDKInstallSTManager", ">>handleUIEvent UI_EVENT_SYSTEM_INSTALL_START");
                DownloadInfo stateInfo = (DownloadInfo) msg.obj;
                onSystemInstallStart(stateInfo);
                break;
        }
	}
    
   
    
    
}
