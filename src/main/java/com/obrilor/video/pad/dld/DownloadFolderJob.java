/*
 * Groups the download jobs of one media under its name and id, and sums their sizes into a display
 * string; the job list is set separately from construction and may stay null.
 */
package com.obrilor.video.pad.dld;

import com.obrilor.video.download.utils.DownloadUtils;

import java.util.ArrayList;

/**
 * 一个媒体的下载任务文件夹（同一mediaID的DownloadJob）
 */
public class DownloadFolderJob {

	private String mMediaName;

	private String mMediaId;

	/**
	 * Null until setDownloadJobs; the getter hands out this same list.
	 */
	private ArrayList<DownloadJob> mDownloadJobs;

	public DownloadFolderJob(String mediaName, String mediaId) {
		this.mMediaName = mediaName;
		this.mMediaId = mediaId;
	}

	/**
	 * 文件夹内所有任务的总大小
	 */
	public String getTotal() {
		long result = 0;
		// A null list or null entries add nothing; e.g. jobs of 100 and 250 bytes pass 350 to
		// getDownloadedSize.
		if (mDownloadJobs != null) {
			for (DownloadJob job : mDownloadJobs) {
				if (job != null) {
					result += job.getTotalSize();
				}
			}
		}
		return DownloadUtils.getDownloadedSize(result);
	}

	public String getMediaName() {
		return mMediaName;
	}

	public String getMediaId() {
		return mMediaId;
	}

	public ArrayList<DownloadJob> getDownloadJobs() {
		return mDownloadJobs;
	}

	public void setDownloadJobs(ArrayList<DownloadJob> downloadJobs) {
		this.mDownloadJobs = downloadJobs;
	}
}
