/*
 * Callbacks from DownloadingTaskAdapter to its fragment: control refresh, error codes, stop and
 * start requests.
 */
package com.obrilor.video.pad.download;

import com.obrilor.video.download.DownloadTask;

public interface DownloadingListener {
	
	public void updateDownloadControlView();

	public void onDownloadException(int errorCode);
	
	public void onDownloadStop(DownloadTask task);
	
	public void onDownloadConfirm(DownloadTask task);
	
}
