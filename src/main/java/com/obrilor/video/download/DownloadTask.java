/*
 * Abstract base for one download. It holds progress, sizes, rate, state, error code and creation
 * time, and subclasses supply the lifecycle actions: start, stop, delete, update, cloneTask, exist
 * and onLoadedFromDb. Default values start a task in STATE_WAITING with ERROR_NO_ERROR, and the
 * creation time is taken when the object is built. equals compares a subset of the progress
 * fields, so comparing two tasks shows whether any tracked field has changed.
 */
package com.obrilor.video.download;

import android.content.Context;
import android.util.SparseArray;

import com.obrilor.video.download.utils.DownloadUtils;

public abstract  class DownloadTask implements Cloneable {
	private String id;
	/**
	 * 当前下载进度
	 */
	private int progress = 0;
	/**
	 * 总大小
	 */
	private long totalSize = 0;
	/**
	 * 当前已下载
	 */
	private long downloadSize = 0;
	/**
	 * 当前下载速度
	 */
	private int rate = 0;
	/**
	 * 显示名称
	 */
	private String disPalyName = "";
	/**
	 * 文件名称，含路径
	 */
	private String filePath = "";
	/**
	 * 状态{@link DownloadConstants#STATE_PAUSE},
	 * {@link DownloadConstants#STATE_COMPLETE}
	 */
	private int state = DownloadConstants.STATE_WAITING;
	/**
	 * 用户自定义数据
	 */
	private Object attachObject;
	/**
	 * 删除标志
	 */
	private boolean delete = false;

	/**
	 * 错误码状态{@link com.obrilor.video.download.DownloadConstants}
	 */
	private int errorCode = DownloadConstants.ERROR_NO_ERROR;

	/**
	 * 创建任务的时间
	 */
	private long createTime = System.currentTimeMillis();
	

	/**
	 * Stored and returned as is; nothing in this class reads it.
	 */
	private int notifyId;
	
	public int getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	/**
	 * Kept by reference; this class neither copies it nor reads it.
	 */
	private DownloadTask lastStateOfTask;
	
	public DownloadTask getLastStateOfTask() {
		return lastStateOfTask;
	}

	public void setLastStateOfTask(DownloadTask lastStateOfTask) {
		this.lastStateOfTask = lastStateOfTask;
	}

	/**
	 * The class declares Cloneable, but copying goes through this abstract method, which each
	 * subclass provides.
	 */
	public abstract DownloadTask cloneTask();
	
	public abstract void start(Context context);
	
	public abstract void stop(int state);
	
	public abstract void delete();
	
	public abstract void update();
	
	/**
	 * 是否已经存在该id
	 * @param arrays
	 * @return
	 */
	public abstract boolean exist(SparseArray<DownloadTask> arrays);
	
	/**
	 * 从DB载入内存存储后的返回函数。
	 */
	public abstract void onLoadedFromDb();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		// Setting downloadSize or totalSize does not recompute progress; callers keep these fields
		// consistent.
		this.downloadSize = downloadSize;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getDisPalyName() {
		return disPalyName;
	}

	public void setDisPalyName(String disPalyName) {
		this.disPalyName = disPalyName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Object getAttachObject() {
		return attachObject;
	}

	public void setAttachObject(Object attachObject) {
		this.attachObject = attachObject;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int error) {
		errorCode = error;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Leaves out errorCode, createTime, notifyId and lastStateOfTask.
		return "DownloadTask [id=" + id + ", progress=" + progress
				+ ", totalSize=" + totalSize + ", downloadSize=" + downloadSize
				+ ", rate=" + rate + ", disPalyName=" + disPalyName
				+ ", filePath=" + filePath + ", state=" + state
				+ ", attachObject=" + attachObject + ", delete=" + delete + "]";
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		// isInstance accepts any DownloadTask subclass, so tasks of different subclasses with the
		// same compared values are equal.
		if (o != null && DownloadTask.class.isInstance(o)) {
			DownloadTask task = (DownloadTask) o;
			result = DownloadUtils.isEqual(this.getId(), task.getId())
					&& this.getProgress() == task.getProgress()
					&& this.getRate() == task.getRate()
					&& this.getDownloadSize() == task.getDownloadSize()
					&& this.getTotalSize() == task.getTotalSize()
					&& this.getState() == task.getState()
					&& DownloadUtils.isEqual(this.getFilePath(),
							task.getFilePath());
		}
		return result;
	}

}
