/*
 * Groups the download tasks that belong to one media item under a name, an id and a creation time,
 * along with a selection flag. It can sum the sizes of its tasks into display text, and it sorts
 * folders with several tasks ahead of folders with a single task.
 */
package com.obrilor.video.download;

import com.obrilor.video.download.utils.DownloadUtils;

import java.util.List;

/**
 * 下载任务的项文件夹，以电影、电视剧为维度的同类任务的集合。
 * 
 */
public class DownloadTaskFolder implements Comparable<DownloadTaskFolder>{

	/**
	 * 文件夹（某些能够分多个下载任务）的名字
	 */
	private String mMediaName;

	/**
	 * 唯一ID
	 */
	private String mMediaId;

	/**
	 * 该项所包含的下载任务列表
	 */
	private List<DownloadTask> mDownloadTasks;

	/**
	 * 该项的创建时间
	 * 
	 */
	private long mCreateTime;

	/**
	 * 该项被选中标志
	 */
	private boolean mChecked;

	/**
	 * The task list starts as null and the folder starts unchecked.
	 */
	public DownloadTaskFolder(String mediaName, String mediaId, long createTime) {
		this.mMediaName = mediaName;
		this.mMediaId = mediaId;
		this.mCreateTime = createTime;
	}

	/**
	 * With a null list it returns an empty string. Otherwise it sums totalSize over the non-null
	 * tasks and formats the sum, so an empty list formats 0.
	 */
	public String getTotal() {
		long result = 0;
		String total = "";
		if (mDownloadTasks != null) {
			for (int i = 0; i < mDownloadTasks.size(); i++) {
				if (mDownloadTasks.get(i) != null) {
					result += mDownloadTasks.get(i).getTotalSize();
				}
			}

			total = DownloadUtils.getDownloadedSize(result);
		}

		return total;
	}

	public String getMediaName() {
		return mMediaName;
	}

	public void setMediaName(String mediaName) {
		this.mMediaName = mediaName;
	}

	public String getMediaId() {
		return mMediaId;
	}

	public void setMediaId(String mediaId) {
		this.mMediaId = mediaId;
	}

	public List<DownloadTask> getDownloadTasks() {
		return mDownloadTasks;
	}

	public void setDownloadTasks(List<DownloadTask> downloadTasks) {
		this.mDownloadTasks = downloadTasks;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		this.mCreateTime = createTime;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		this.mChecked = checked;
	}

	@Override
	public int compareTo(DownloadTaskFolder another) {
		int result = 0;
		// Returns 0 when either list is null. Otherwise a folder with more than one task sorts
		// before a folder with exactly one. For example, 3 tasks against 1 task gives -1.
		if (getDownloadTasks() != null && another.getDownloadTasks() != null) {
			int difSize1 = getDownloadTasks().size();
			int difSize2 = another.getDownloadTasks().size();
			if (difSize1 > 1 && difSize2 == 1) {
				result = -1;
			} else if (difSize1 == 1 && difSize2 > 1) {
				result = 1;
			} else {
				// Every other size pairing, including an empty list, falls back to ascending
				// creation time. For example, times 100 and 200 give a negative result, so the
				// older folder comes first.
				result = Long.compare(getCreateTime(), another.getCreateTime());
			}

		}

		return result;
	}

	@Override
	public String toString() {
		return "DownloadTaskFolder [mMediaName=" + mMediaName + ", mMediaId="
				+ mMediaId + ", mDownloadTasks=" + mDownloadTasks
				+ ", mCreateTime=" + mCreateTime + ", mChecked=" + mChecked
				+ "]";
	}
	

}
