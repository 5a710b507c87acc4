/*
 * Background service that turns ACTION_ADD_TO_DOWNLOAD intents carrying a serialized entity into
 * DownloadJobs. When the provider accepts a job, the service attaches its listener and starts it.
 * When a job ends, the listener persists completion, shows a toast and a notification that opens
 * local playback, refreshes the SD size display, and stops the service once nothing is unfinished.
 * A network observer, registered from onCreate to onDestroy, system-pauses unfinished jobs off
 * Wi-Fi and resumes system-paused ones on Wi-Fi.
 */
package com.obrilor.video.pad.dld;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.download.LocalPlayActivity;
import com.obrilor.video.pad.play.PlayDownloadData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DownloadService extends Service {

	public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";

	public static final String EXTRA_MEDIAITEM_ENTRY = "download_entity";

	
	private NotificationManager mNotificationManager = null;

	private DownloadProvider mDownloadProvider;

	/**
	 * Shared by displayNotifcation and playFromNotify; the latter fills in its content intent
	 * before it is posted.
	 */
	private Notification mNotification;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadProvider = FSDld.getInstance().getProvider();
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Removed again in onDestroy, so the monitor holds no observer after the service ends.
		FSNetMonitor.getInstance().addObserver(mFSNetObserver);
	}

	@Override
	public void onDestroy() {
		FSNetMonitor.getInstance().delObserver(mFSNetObserver);
		super.onDestroy();
	}

	private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {

		@Override
		public void downloadStarted(DownloadJob job) {
		}

		@Override
		public void downloadEnded(DownloadJob job) {
			// Saves state 2 through the provider before any user-facing feedback.
			mDownloadProvider.downloadCompleted(job);
			String name = job.getDisPalyName();			
			Toast.makeText(DownloadService.this, name + " 已下载完成", Toast.LENGTH_SHORT).show();
			
			displayNotifcation(job);
			
			// The SD space display is refreshed only when the activity's static size manager is
			// set.
			if(DownloadSideActivity.mSizeManager != null){
				DownloadSideActivity.mSizeManager.ansynHandlerSdcardSize();
			}
			
			int countUndownload = FSDld.getInstance().getUnCompletedCount();
			
			// The service stops itself only after the last unfinished job ends.
			if (countUndownload == 0) {
				stopSelf();
			}
		}

		@Override
		public void downloadPaused(DownloadJob job) {
			try {
				if(job != null && mNotificationManager != null){
					// Uses the same id as displayNotifcation, the total size cast to int, so it
					// removes that job's notification; any error is only printed.
					mNotificationManager.cancel((int) job.getTotalSize());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_ADD_TO_DOWNLOAD.equals(intent.getAction())) {
				// Intents with another action or without the entity extra are ignored; the return
				// value still comes from Service.
				FSDbDownloadEntity entry = (FSDbDownloadEntity) intent.getSerializableExtra(EXTRA_MEDIAITEM_ENTRY);
				if (entry != null) {
					addToDownloadQueue(entry, startId);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void addToDownloadQueue(FSDbDownloadEntity entry, int startId) {
		DownloadJob downloadJob = new DownloadJob(entry);
		// Only accepted jobs get the listener and start; a duplicate or keyless job is dropped.
		if (mDownloadProvider.queueDownload(downloadJob)) {
			downloadJob.setListener(mDownloadJobListener);
			downloadJob.startDownload();
		}
	}

	@SuppressLint("SimpleDateFormat")
	protected void displayNotifcation(DownloadJob job) {
		// 创建通知
		int iconId = R.drawable.app;
		mNotification = new Notification(iconId, job.getDisPalyName(), System.currentTimeMillis());
		mNotification.tickerText = job.getDisPalyName()+getString(R.string.download_complete);
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.item_download_notify);
		mNotification.contentView.setImageViewResource(R.id.iv_notify_start, R.drawable.dld_notify_complete);

		mNotification.contentView.setViewVisibility(R.id.tv_already_download, View.GONE);
		mNotification.contentView.setViewVisibility(R.id.tv_complete_download, View.VISIBLE);
		mNotification.contentView.setViewVisibility(R.id.linearLayProcess, View.GONE);
		mNotification.contentView.setViewVisibility(R.id.tv_download_speed, View.GONE);
		mNotification.contentView.setViewVisibility(R.id.tv_total_download, View.GONE);
		
		// Shows the completion time as hours and minutes.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String time = formatter.format(Calendar.getInstance().getTime());
		mNotification.contentView.setTextViewText(R.id.tv_downCount, time);
		mNotification.contentView.setTextViewText(R.id.lblVideoName, job.getDisPalyName());
		// Auto-cancel removes the notification when it is tapped.
		mNotification.flags=Notification.FLAG_AUTO_CANCEL;
		// The id doubles as the PendingIntent request code, so jobs with different sizes get
		// separate intents.
		int id = (int)job.getTotalSize();
		
		// Must run before notify, since it fills mNotification.contentIntent.
		playFromNotify(DownloadService.this, job, id);

		
		mNotificationManager.notify(id, mNotification);
	}

	private void playFromNotify(DownloadService downloadService, DownloadJob job, int id) {
		PlayDownloadData pdData = FSDld.getInstance().convertToPlayDownloadData(job);
		Intent intent = new Intent(this,LocalPlayActivity.class);
		intent.putExtra("rwa_data", pdData);
		intent.putExtra("from_type", 1);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
		// job's data.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
	}
	
	/**
	 * 恢复暂停的下载
	 */
	private void reStartDownload() {
		ArrayList<DownloadFolderJob> folderJobs = mDownloadProvider.getAllDownloadJobs();
		for(DownloadFolderJob folderJob : folderJobs){
			for(DownloadJob job : folderJob.getDownloadJobs()){
				// Resumes only jobs paused by the system, skipping those marked NO_SD or
				// FILE_NOT_FOUND; jobs holding PAUSE stay paused.
				if(job != null && job.getStatus() == TransferConstants.TaskState.NO_USER_PAUSE && job.getExceptionType() != DownloadJob.NO_SD && job.getExceptionType() != DownloadJob.FILE_NOT_FOUND){
					job.start();
				}
			}
		}
		
	}
	
	/**
	 * 暂停所有未完成的下载
	 */
	protected void pauseDownlaod() {
		ArrayList<DownloadFolderJob> folderJobs = mDownloadProvider.getAllDownloadJobs();
		for(DownloadFolderJob folderJob : folderJobs){
			for(DownloadJob job : folderJob.getDownloadJobs()){
				// Each unfinished job goes through pauseByOther, so its database state is left as
				// it was.
				if(job != null && job.getStatus() != TransferConstants.TaskState.COMPLETE){
					job.pauseByOther(TransferConstants.TaskState.NO_USER_PAUSE);
				}
			}
		}
	}

	private FSNetObserver mFSNetObserver = new FSNetObserver() {
		
		@Override
		public void notify(FSNetObserver.NetAction action) {
			// Every action that is not Wi-Fi pauses downloads.
			if(action.isWifi()){
				reStartDownload();
			}else{
				pauseDownlaod();
			}
		}
	};
}
