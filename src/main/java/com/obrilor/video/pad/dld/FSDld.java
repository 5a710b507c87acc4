/*
 * Declares the operations of the download manager and keeps one process-wide FSDldImpl behind it.
 * The operations cover adding and running downloads, observers, jobs grouped into
 * DownloadFolderJob, counts, and playing a finished job with its neighbouring episodes.
 * getInstance creates the object on first use and calls init with the application before returning
 * it, so callers that go through getInstance get an initialised manager.
 */
package com.obrilor.video.pad.dld;

import android.content.Context;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.play.PlayDownloadData;

import java.util.ArrayList;

/**
 * 下载管理：下载任务按媒体分组（DownloadFolderJob），由DownloadService执行
 */
public abstract class FSDld {

	/**
	 * Written and read only inside the synchronized getInstance; once set it is never replaced.
	 */
	private static FSDld instance;

	/**
	 * Creates the FSDldImpl on the first call and initialises it with the application, which loads
	 * the stored downloads; returns the same object afterwards.
	 */
	public static synchronized FSDld getInstance() {
		if (instance == null) {
			instance = new FSDldImpl();
			// init runs before the lock is released, so a second thread calling getInstance waits
			// and then gets the initialised object.
			instance.init(FSApadApp.getInstance());
		}
		return instance;
	}

	public abstract void init(Context context);

	public abstract void add(String mediaID, String mediaName, String episodeID,
			String definition, String episodeNum, String episodeName, String definitionCode);

	public abstract void download(FSDbDownloadEntity entity);

	public abstract void stopService();

	public abstract DownloadProvider getProvider();

	public abstract void registerDownloadObserver(DownloadObserver.DObserver observer);

	public abstract void deregisterDownloadObserver(DownloadObserver.DObserver observer);

	public abstract void notifyObservers();

	public abstract void deleteDownload(DownloadJob job);

	public abstract ArrayList<DownloadFolderJob> getAllDownloads();

	public abstract void firstAddCompleted();

	public abstract void reSetAllJobsException();

	public abstract int getMaxDownloadNum();

	public abstract int getUnCompletedCount();

	public abstract void playVideo(DownloadJob job);

	public abstract PlayDownloadData convertToPlayDownloadData(DownloadJob job);

	public abstract FSDbDownloadEntity queryDownloadJob(String mediaId, String segmentNum);

	public abstract PlayDownloadData getPreData(String mediaID, String episodeNum);

	public abstract PlayDownloadData getNextData(String mediaID, String episodeNum);

	public abstract void destroy();

	public abstract void stopAll();

	public abstract int getDownloadingCount();
}
