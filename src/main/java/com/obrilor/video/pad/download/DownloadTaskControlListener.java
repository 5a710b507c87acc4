/*
 * Handles a tap on a download task's control button by its current state: a task paused by the
 * user or by the system is handed to the listener to confirm restarting, while a waiting or
 * running task has its button switched at once to the paused image and text before the listener is
 * asked to stop it.
 */
package com.obrilor.video.pad.download;

import android.view.View;
import android.widget.TextView;

import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;

public class DownloadTaskControlListener implements View.OnClickListener {

	private final DownloadTask task;
	private final DownloadingListener downloadingListener;
	private final TextView downloadControl;
	
	public DownloadTaskControlListener(DownloadingListener downloadingListener,
			DownloadTask task, TextView downloadControl) {
		this.downloadingListener = downloadingListener;
		this.task = task;
		this.downloadControl = downloadControl;
	}
	
	@Override
	public void onClick(View v) {
		switch (task.getState()){
			case DownloadConstants.STATE_SYSTEM_PAUSE:
			case DownloadConstants.STATE_PAUSE:{
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u7f13\u5b58->\u5f00\u59cb->"+task.getDisPalyName());
				downloadingListener.onDownloadConfirm(task);
				break;
			}
			case DownloadConstants.STATE_WAITING:
			case DownloadConstants.STATE_DOWNLOADING:{
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u7f13\u5b58->\u505c\u6b62->"+task.getDisPalyName());
				downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_controlbtn_selector, 0, 0);
				downloadControl.setText(R.string.download_paused);
				downloadingListener.onDownloadStop(task);			
				break;
			}
		}
		// Runs for every state, including ones that match no case, so the control view is
		// refreshed after each tap.
		downloadingListener.updateDownloadControlView();
	}
}
