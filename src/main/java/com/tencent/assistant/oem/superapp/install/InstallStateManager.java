/*
 * Works out whether an app is waiting, downloading, downloaded, installed or needs an update by
 * combining its download task, if any, with the version installed on the device. queryState
 * fetches the task from DownloadProxy and passes it to resolveState; callers that already hold a
 * task can call resolveState directly. Whenever the answer depends on the device, the installed
 * app is looked up in LocalResManager first and in AppPackageUtils second. Each call returns a new
 * InstallInfo, and the single shared instance keeps no state of its own.
 */
package com.tencent.assistant.oem.superapp.install;

import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.download.DownloadProxy;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;

/**
 * 根据下载任务与本地已安装应用计算应用的下载、安装、升级状态
 */
public class InstallStateManager 
{
	private static InstallStateManager instance = null;
	
	/**
	 * Lazily creates the one instance; synchronized so two threads calling at the same moment
	 * still get the same object.
	 */
	public static synchronized InstallStateManager getInstance()
	{
		if(instance == null)
		{
			instance = new InstallStateManager();
		}
		
		return instance;
	}
	
	private InstallStateManager() {}


	/**
	 * 根据appid与versioncode查询当前应用的状态
	 * @param appid 
	 * @param eVersionCode 最新版本的versioncode
	 * @return InstallInfo
	 */
	public InstallInfo queryState(String appid, int eVersionCode)
	{
		DownloadInfo taskInfo = DownloadProxy.getInstance().findTask(appid, eVersionCode);
		
		return resolveState(appid, eVersionCode, taskInfo);
	}
	
	/**
	 * 根据本地应用信息与task info计算当前应用的状态
	 * 
	 * @param appid 
	 * @param eVersionCode 最新版本的versioncode
	 * @param taskInfo task info
	 * @return InstallInfo
	 */
	public InstallInfo resolveState(String appid, int eVersionCode, DownloadInfo taskInfo)
	{
		// Fields not set on a path keep InstallInfo's defaults, so installedVersion stays 0 when
		// no installed app is found.
		InstallInfo installInfo = new InstallInfo();
		
		if(taskInfo != null)
		{
			// targetVersion is the task's own version code, which can differ from eVersionCode.
			installInfo.targetVersion = taskInfo.versionCode;
			installInfo.sourceType = 1;
			installInfo.hasDownloadRecord = 1;
			installInfo.downloadProgress = taskInfo.progress;
			switch(taskInfo.state)
			{
				case COMPLETE:
				{
					//判断本地软件是否安装, LocalApplicationManager处理；判断版本信息，并作相应设置
					LocalAppInfo localInfo = LocalResManager.getInstance().getApp(appid);
					if(localInfo == null)
					{
						localInfo = AppPackageUtils.getAppInfo(appid, true);
					}
					
					// A finished file outranks the installed app unless the device already has
					// eVersionCode or newer: with version 5 installed and eVersionCode 7 the state
					// is COMPLETE, meaning ready to install, not UPDATE.
					if(taskInfo.isDownloaded())
					{
						if(localInfo == null || localInfo.versionCode < eVersionCode)
						{
							installInfo.state = InstallState.COMPLETE;
							return installInfo;
						}

					}
					
					// Reached when the task does not report a downloaded file, or when the
					// installed version is already current.
					if(localInfo != null)
					{
						if(localInfo.versionCode >= eVersionCode)
						{
							installInfo.state = InstallState.INSTALLED;
						}
						else
						{
							installInfo.state = InstallState.UPDATE;
						}
						
						installInfo.installedVersion = localInfo.versionCode;
					}
					else
					{
						installInfo.state = InstallState.INIT;
					}
				}
				break;

				case INSTALLED:
				{
					// 判断应用是否仍在本地安装
					LocalAppInfo localInfo = LocalResManager.getInstance().getApp(appid);
					if(localInfo == null)
					{
						localInfo = AppPackageUtils.getAppInfo(appid, true);
					}
					
					if(localInfo != null)
					{
						if(localInfo.versionCode >= eVersionCode)
						{
							installInfo.state = InstallState.INSTALLED;
						}
						else
						{
							installInfo.state = InstallState.UPDATE;
						}
						
						installInfo.installedVersion = localInfo.versionCode;
					}
					else
					{
						// The app is no longer installed; report COMPLETE if the task still
						// reports a downloaded file so it can be installed again, otherwise start
						// over at INIT.
						if(taskInfo.isDownloaded())
						{
							installInfo.state = InstallState.COMPLETE;
						}
						else
						{
							installInfo.state = InstallState.INIT;
						}
					}
				}
				break;

				case DOWNLOADING:
				case PAUSED:
				case QUEUING:
				case INIT:
				case FAIL:
				{
					// In-progress, queued and failed tasks pass their own state through without
					// looking at the installed app.
					installInfo.state = taskInfo.state;		
				}
				break;

				default:
					// Covers the task states not listed above, such as UPDATE and UNINSTALLED.
					installInfo.state = InstallState.INIT;
				break;
			}
		}
		else
		{
			LocalAppInfo localInfo = LocalResManager.getInstance().getApp(appid);
			if(localInfo == null)
			{
				localInfo = AppPackageUtils.getAppInfo(appid, true);
			}
			
			if(localInfo != null)
			{
				// No task: with version 5 installed and eVersionCode 7 the state is UPDATE with
				// installedVersion 5; an equal or newer install is INSTALLED.
				if(eVersionCode > localInfo.versionCode)
				{
					installInfo.state = InstallState.UPDATE; 
				}
				else
				{
					installInfo.state = InstallState.INSTALLED;
				}
				
				installInfo.installedVersion = localInfo.versionCode;
			}
			else
			{
				installInfo.state = InstallState.INIT;
			}
		}
		
		return installInfo;
	}
	
	/**
	 * 应用的安装状态信息
	 */
	public static class InstallInfo
	{
		public InstallState state = InstallState.INIT;
		public int installedVersion = 0;
		public int targetVersion = 0;
		public int sourceType = 0;
		/** 1 when a download task exists for the app. */
		public int hasDownloadRecord = 0;
		/** Percent of that download. */
		public int downloadProgress = 0;
	}
	
	/**
	 * 应用的安装状态
	 */
	public static enum InstallState
	{
		INIT,
		DOWNLOADING,
		PAUSED,
		FAIL,
		QUEUING,
		COMPLETE,
		INSTALLED,
		UPDATE,
		UNINSTALLED;
		
		/**
		 * Returns a copy, so callers may change the array without affecting other callers.
		 */
		public static InstallState[] valuesCopy()
		{
			return values().clone();
		}		
	}
}
