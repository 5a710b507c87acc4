/*
 * Contract for holding jobs grouped into folder jobs, filtering duplicates on queue, and keeping
 * the database state in step with starts, stops, completion and removal.
 */
package com.obrilor.video.pad.dld;

import java.util.ArrayList;

/**
 * 提供下载相关的方法
 */
public interface DownloadProvider {

	/**
	 * 添加任务，加到下载列表里面去
	 * @param downloadJob 下载任务
	 */
	boolean queueDownload(DownloadJob downloadJob);

	void downloadCompleted(DownloadJob downloadJob);

	void removeDownload(DownloadJob downloadJob);

	void downloadStop(DownloadJob downloadJob);

	void downloadStart(DownloadJob downloadJob);

	ArrayList<DownloadFolderJob> getAllDownloadJobs();

	public void firstAddCompleted();
	
}
