/*
 * Wraps one episode download record and drives it through the shared Transfer engine. A job with
 * no infohash first asks FSLocal to add the task; the callback stores the returned infohash,
 * reloads the database row and calls download(). Once running, a Handler polls Transfer every 1500
 * ms through setProgress(). Each poll copies progress, sizes, status and rate into the job, flags
 * SD or network problems and notifies FSDld observers, until progress reaches 100. User pauses
 * write state 1 to the database, while system pauses only stop the transfer; listeners hear of
 * start, end and pause.
 */
package com.obrilor.video.pad.dld;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalCallback;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;

import java.util.List;

/**
 * 一个下载任务
 */
public class DownloadJob implements Comparable<DownloadJob> {
	private static final String TAG = "XJ";
	
	/** 没有下载任务停止的原因未知 */
	public static final int UNKNOWN = 0;

	/** 没有下载任务停止的原因是普通的暂停 */
	public static final int STOP = 1;

	/** 没有下载任务停止的原因是下载完成  */
	public static final int COMPLETE = 2;

	/** 没有下载任务停止的原因是SD卡不可用 */
	public static final int NO_SD = 4;

	/** 没有下载任务停止的原因是网络不通 */
	public static final int NET_SHUT_DOWN = 5;

	/** 没有下载任务停止的原因是文件未找到 */
	public static final int FILE_NOT_FOUND = 2;

	/** 没有下载任务停止的原因是空间不足 */
	public static final int SD_SPACE_FULL = 3;

	/** 没有下载任务停止的原因是超时 */
	public static final int NET_TIMEOUT = 1;
	
	/** 没有下载任务停止的原因是 添加下载请求失败  */
	public static final int ADD_ERROR = 6;
	
	/** 没有下载任务停止的原因是其他原因  */
	public static final int OTHER_EXCEP = 9;
	
	public static final int BAD = -1;
	
	public static final int START = 0;

	/**
	 * Label built from the entity by DownloadHelper.constructName, shown in logs, toasts and
	 * notifications.
	 */
	private String mDisPalyName;

	/**
	 * Database record ID that keys every updateMediaDownload call; it is re-read after the add
	 * request returns, because the entity is then replaced by the stored row.
	 */
	private int mId;

	/**
	 * Both sizes start from the entity and are then overwritten from the Transfer task on each
	 * poll.
	 */
	private long mTotalSize;
	private long mDownloadedSize;

	/**
	 * mProgress is a percentage, and 100 ends polling; mRate is the raw rate that getRate formats.
	 */
	private int mProgress;
	private int mRate;

	/**
	 * Starts at INIT; polling, the pause methods, download() and the add callback all change it.
	 */
	private TransferConstants.TaskState mStatus = TransferConstants.TaskState.INIT;

	private DownloadJobListener mListener;

	private FSDbDownloadEntity mEntity;

	/**
	 * Holds one of the stop-reason codes above; start(), download(), the add callback and a clean
	 * poll reset it to UNKNOWN.
	 */
	private int mExceptionType = UNKNOWN;

	private FSLocalCallback.AddDTaskCallBack mCallBack;

	/**
	 * The entity may still lack an infohash; start() and startDownload() check for that.
	 */
	public DownloadJob(FSDbDownloadEntity entity) {
		mEntity = entity;
		mDisPalyName = DownloadHelper.constructName(entity);
		mId = entity.getRecordID();
		mTotalSize = entity.getFileSize();

	}

	/**
	 * 停止
	 */
	public void stop() {
		// Removing REFRESH ends the polling loop; unlike pauseByUser, nothing is written to the
		// database.
		mStatus = TransferConstants.TaskState.PAUSE;
		mHandler.removeMessages(REFRESH);
		Transfer.getInstance().stop(mEntity.getInfohash(), false, TransferConstants.TaskState.PAUSE);
	}

	public int getId() {
		return mId;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(long totalSize) {
		this.mTotalSize = totalSize;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.mDownloadedSize = downloadedSize;
	}

	public FSDbDownloadEntity getEntity() {
		return mEntity;
	}

	public void setEntity(FSDbDownloadEntity entity) {
		this.mEntity = entity;
	}

	public String getDisPalyName() {
		return mDisPalyName;
	}

	public void setDisPalyName(String disPalyName) {
		this.mDisPalyName = disPalyName;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress() {

		// Transfer keys tasks by infohash; when it has no task, nothing is updated and no next
		// poll is scheduled, so polling stops.
		Task task = Transfer.getInstance().get(mEntity.getInfohash());

		if (task != null) {
			mProgress = task.getProgress();
			mDownloadedSize = task.getDownloadedSize();
			mTotalSize = task.getFileSize();
			mStatus = task.getStatus();
			mRate = task.getRate();

			// The path is written to the database only the first time Transfer reports one, while
			// the in-memory entity follows every poll.
			if(TextUtils.isEmpty(mEntity.getPath())){
				FSLocal.getInstance().updateMediaDownload(mId, task.getFilePath());
			}
			
			mEntity.setPath(task.getFilePath());
			
			// A DOWNLOADING task is checked against the device; any problem relabels the job
			// NO_USER_PAUSE, but only a full SD card actually stops the transfer.
			if(TransferConstants.TaskState.DOWNLOADING == mStatus){
				if (isExcetpion()) {
					mStatus = TransferConstants.TaskState.NO_USER_PAUSE;
					if(mExceptionType == DownloadJob.SD_SPACE_FULL){
						pauseByOther(mStatus);
					}
				} else {
					mExceptionType = UNKNOWN;
				}
			}
			
			FSDld.getInstance().notifyObservers();

			if (mStatus == TransferConstants.TaskState.PAUSE) {
				notifyDownloadPause();
			}
			// Completion ends polling and saves the path; any other progress, paused or not,
			// schedules the next poll after 1500 ms.
			if (mProgress == 100) {
				notifyDownloadEnded();
			} else {
				mHandler.sendEmptyMessageDelayed(REFRESH, INTERNAL);
			}
		}

	}

	/**判断什么异常
	 * @return
	 */
	private boolean isExcetpion() {
		// Checks run in order and the first hit wins, so a missing card reports NO_SD even when
		// the network is also down; each hit stores its code as a side effect.
		if(!DownloadHelper.isSDcardExist()){
			mExceptionType = DownloadJob.NO_SD;
		} else if(!FSDevice.Network.isAvailable(FSApadApp.getInstance())) {
			mExceptionType = DownloadJob.NET_SHUT_DOWN;
		} else if(DownloadHelper.isSDcardExist() && DownloadHelper.isSdCardNoSpace()){
			mExceptionType = DownloadJob.SD_SPACE_FULL;
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * TODO 这里要考虑mRate等于0时的情况
	 * @return
	 */
	public String getRate() {
		String rateText = "";
		// Rates below 1000 show as bytes, the rest as whole KB by integer division: 2500 gives
		// "2KB/s" and 999 gives "999B/s". A rate of 0 takes the KB branch and gives "0KB/s".
		if (mRate > 0 && mRate < 1000) {
			rateText = mRate + "B/s";
		} else {
			int rate = mRate / 1000;
			rateText = rate + "KB/s";
		}
		return rateText;
	}

	/**
	 * Poll interval in milliseconds for the REFRESH loop.
	 */
	private static final int INTERNAL = 1500;

	private static final int REFRESH = 1;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the job; each REFRESH runs one poll, which reschedules itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				setProgress();
				break;
			}
		}
	};

	public void notifyDownloadStarted() {
		if (mListener != null) {
			mListener.downloadStarted(this);
		}
	}

	/**
	 * The listener runs first; then polling stops, progress is pinned to 100 and the final path is
	 * saved by record ID.
	 */
	public void notifyDownloadEnded() {
		if (mListener != null) {
			mListener.downloadEnded(this);
		}
		mHandler.removeMessages(REFRESH);
		mProgress = 100;
		FSLocal.getInstance().updateMediaDownload(mId, mEntity.getPath());
	}

	public void notifyDownloadPause() {
		if (mListener != null) {
			mListener.downloadPaused(this);
		}
	}

	/**
	 * 开始一个下载
	 */
	public void start() {
		// Without an infohash the job must first be added through FSLocal; otherwise the transfer
		// resumes directly.
		if(TextUtils.isEmpty(mEntity.getInfohash())){
			request();
		} else {
			Transfer.getInstance().start(mEntity.getInfohash(), false, true);
			// Only SD_SPACE_FULL triggers the all-jobs reset in FSDld; any other code is just
			// cleared on this job below.
			if(mExceptionType == SD_SPACE_FULL){
				FSDld.getInstance().reSetAllJobsException();
			}
			mExceptionType = UNKNOWN;
			// Removing before sending keeps a single REFRESH pending, and the immediate send
			// refreshes state without waiting 1500 ms.
			mHandler.removeMessages(REFRESH);
			mHandler.sendEmptyMessage(REFRESH);
		}
	}
	
	/**
	 * Jobs with an infohash call download() and count one toward FSDld's first-add tally. Jobs
	 * without one go through request() and are marked isFromAdd, so the download() that the
	 * callback makes skips the non-Wi-Fi pause.
	 */
	public void startDownload(){
		if (TextUtils.isEmpty(mEntity.getInfohash())) {
			request();
			isFromAdd = true;
		}else{
			download();
			FSDld.getInstance().firstAddCompleted();
			isFromAdd = false;
		}
	}
	
	/** 任务需要先请求infohash时为true，这样的任务在非wifi下也会开始下载 */
	private boolean isFromAdd;
	
	/**
	 * Copies the identifying fields of the entity into a DTask and hands it to FSLocal; the result
	 * arrives in CallBack.
	 */
	private void request(){
		FSLocalType.DTask task = new FSLocalType.DTask();
		mCallBack = new CallBack();
		task.setMediaID(mEntity.getMediaID());
		task.setEpisodeID(mEntity.getEpisodeID());
		task.setMediaName(mEntity.getMediaName());
		task.setEpisodeName(mEntity.getEpisodeName());
		task.setEpisodeNum(mEntity.getEpisodeNum());
		task.setDefinitionCode(mEntity.getDefinitionCode());
		task.setDefinitionName(mEntity.getDefinitionName());
		
		FSLocal.getInstance().addMediaDownload(task, mCallBack);
	}
	
	/**
	 * On success it stores the new infohash and size, swaps in the database row, starts download()
	 * and reports the add. On failure it pauses the job with ADD_ERROR.
	 */
	public class CallBack extends FSLocalCallback.AddDTaskCallBack{

		@Override
		public void onSuccess(FSLocalType.DTask task, FSBaseEntity.Download entity) {
			// An empty infohash is rejected with an exception, since every Transfer call is keyed
			// by it.
			if(TextUtils.isEmpty(entity.getInfohash())){
				throw new IllegalArgumentException("Argument can't be null");
			}
			FSLogcat.d(TAG, "entity.getInfohash():"+entity.getInfohash());
			mExceptionType = UNKNOWN;
			mEntity.setInfohash(entity.getInfohash());
			mEntity.setFileSize(entity.getFilesize());
			mTotalSize = entity.getFilesize();
			// Swaps in the stored row for this episode, or keeps the current entity if none
			// matches; mId then follows that record.
			mEntity = getEntityFromDb();
			mId = mEntity.getRecordID();
			download();
			
			FSReporter.getInstance().report(FSReporter.Type.DOWNLOAD, FSHttpParams.newParams().put("mid", mEntity.getMediaID()).put("ih", mEntity.getInfohash()));// 这里就是添加下载任务的时候就发送统计
		}

		@Override
		public void onFailed(FSLocalType.DTask task, int errCode, String errMsg) {
			FSLogcat.d(TAG, mDisPalyName+":请求下载任务失败:"+errMsg);
			// The job is marked PAUSE with ADD_ERROR for observers to show, and no polling is
			// started.
			mStatus = TransferConstants.TaskState.PAUSE;
			mExceptionType = ADD_ERROR;
			mEntity = getEntityFromDb();
			mId = mEntity.getRecordID();
			FSDld.getInstance().notifyObservers();
		}
	}
		
	/**
	 * Registers the task with Transfer, then picks a state from the stored download state. State
	 * 2, which downloadCompleted writes, marks the job complete and stops the service when nothing
	 * else is unfinished. Otherwise, off Wi-Fi, a job that did not come from a fresh add is
	 * system-paused. State 1, the user-pause value, stays paused, and anything else starts and
	 * begins polling after 1500 ms.
	 */
	public void download(){
		Transfer.getInstance().download(mEntity.getInfohash(), mEntity.getMediaID(), mEntity.getMediaName(), mEntity.getFileSize(), mEntity.getDefinitionName(), mEntity.getEpisodeName());
		FSLogcat.d(TAG, "add:"+mEntity.getInfohash()+":"+mDisPalyName);
		if(mEntity.getDownloadState() == 2){
			mStatus = TransferConstants.TaskState.COMPLETE;
			mProgress = 100;
			FSDld.getInstance().notifyObservers();
			int count = FSDld.getInstance().getUnCompletedCount();
			if(count == 0){
				FSDld.getInstance().stopService();
			}
		} else {
			if(FSDevice.Network.getType(FSApadApp.getInstance()) != FSDevice.Network.Type.WIFI && !isFromAdd){
				pauseByOther(TransferConstants.TaskState.NO_USER_PAUSE);
				FSDld.getInstance().notifyObservers();
			}else {
				if(mEntity.getDownloadState() == 1){
					pauseByOther(TransferConstants.TaskState.PAUSE);
					FSDld.getInstance().notifyObservers();
				}else{
					Transfer.getInstance().start(mEntity.getInfohash(), false, true);
					mExceptionType = UNKNOWN;
					mHandler.removeMessages(REFRESH);
					mHandler.sendEmptyMessageDelayed(REFRESH, INTERNAL);
					FSDld.getInstance().notifyObservers();
				}
			}
		}
	}
	/**
	 * 拿到最新的DpATABASE里面的数据
	 * @return
	 */
	private FSDbDownloadEntity getEntityFromDb() {
		// Matches by episode ID among the media's stored rows; with no match, the current entity
		// is returned unchanged.
		List<FSDbDownloadEntity> entitys = FSLocal.getInstance().getMediaDownloads(mEntity.getMediaID());
		for(FSDbDownloadEntity entity : entitys){
			if(entity.getEpisodeID().equals(mEntity.getEpisodeID())){
				return entity;
			}
		}
		return mEntity;
	}

	/**
	 * 取消该任务：停止传输，数据库中标记为暂停
	 */
	public void cancel() {
		mStatus = TransferConstants.TaskState.PAUSE;
		Transfer.getInstance().stop(mEntity.getInfohash(), false, TransferConstants.TaskState.PAUSE);
		// State 1 is the paused value that download() reads back and keeps paused.
		FSLocal.getInstance().updateMediaDownload(mId, 1);
		mHandler.removeMessages(REFRESH);
	}
	
	/**
	 * 用户的操作，所以要修改数据库
	 */
	public void pauseByUser(){
		// The in-memory status stays PAUSE, and DownloadService's Wi-Fi restart resumes only
		// NO_USER_PAUSE jobs, so it leaves this job alone.
		mStatus = TransferConstants.TaskState.PAUSE;
		Transfer.getInstance().stop(mEntity.getInfohash(), false, TransferConstants.TaskState.PAUSE);
		FSLocal.getInstance().updateMediaDownload(mId, 1);
		mHandler.removeMessages(REFRESH);
		
	}

	/**
	 * 不是用户的操作，而是系统的呀，所以不能修改数据库
	 */
	public void pauseByOther(TransferConstants.TaskState status){
		// The same status goes to Transfer; NO_USER_PAUSE marks the job for DownloadService to
		// resume when Wi-Fi returns.
		mStatus = status;
		Transfer.getInstance().stop(mEntity.getInfohash(), false, status);
		mHandler.removeMessages(REFRESH);
	}
	/**
	 * 播放时处理，方法
	 */
	public void handleWhenPlay() {
		// Forces one immediate poll for a PAUSE or WAITING job, replacing any pending REFRESH;
		// that poll reschedules itself unless progress is 100.
		if (mStatus == TransferConstants.TaskState.PAUSE || mStatus == TransferConstants.TaskState.WAITING) {
			mHandler.removeMessages(REFRESH);
			mHandler.sendEmptyMessage(REFRESH);
		}
	}

	public TransferConstants.TaskState getStatus() {
		return mStatus;
	}

	public void setListener(DownloadJobListener listener) {
		this.mListener = listener;
	}
	
	public void setExceptionType(int excetpionType) {
		mExceptionType = excetpionType;
	}

	public int getExceptionType() {
		return mExceptionType;
	}

	public String getPath() {
		return mEntity.getPath();
	}

	@Override
	public int compareTo(DownloadJob another) {
		// Sorts by episode number ascending: this "3" against another "5" gives 3 - 5 = -2. A null
		// other or entity returns -1, and a non-numeric number throws inside the try and yields 0.
		try {
			if(another  == null || another.getEntity() == null){
				return  -1;
			}
			String anotherNum = another.getEntity().getEpisodeNum();
			String currentNum = mEntity.getEpisodeNum();
			
			int a = Integer.valueOf(anotherNum);
			int b = Integer.valueOf(currentNum);
			
			return b - a;
		} catch (Exception e) {
		}
		return 0;
	}

	
}
