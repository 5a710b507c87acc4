/*
 * Handles a tap on a download task by checking its file, then playing it or showing why it cannot
 * be played. A missing file gives a not-found toast; an aggregate task plays through
 * AggregateUtils only when its state is 2; any other task opens LocalPlayActivity when its state
 * is 2 or its progress is at least 5.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.aggregate.AggregateUtils;

public class DownloadTaskPlayListener implements View.OnClickListener {
	private final static String TAG = "DownloadTaskPlayListener";

	private Context mContext;
	private final DownloadTask task;
	
	DownloadTaskPlayListener(Context context,DownloadTask task){
		mContext = context;
		this.task = task;
	}
	
	@Override
	public void onClick(View v) {
		int state = task.getState();
		FSLogcat.d(TAG, "onClick task name:"+task.getDisPalyName());
		if (!DownloadedFragment.ifDownloadFileExist(task)) {
			// Without a context no toast is shown.
			if(mContext != null) {
				DownloadedFragment.showFileNotFoundToast(mContext);
			}
		} else {
			// 如果是聚合视频下载，则需要另行处理
			if (task instanceof AggregateDownloadTask) {
				if (state == 2) {
					AggregateDownloadTask.AggregateAttachObject aggregateAttachObject = 
							(AggregateDownloadTask.AggregateAttachObject) task.getAttachObject();
					AggregateUtils.playAggregateDldVideo(mContext, aggregateAttachObject, 0);
				} else {
					Toast.makeText(mContext, R.string.aggregate_can_play_tip, Toast.LENGTH_SHORT).show();
				}
			} else {
				//如果任务完成或进度已足够播放
				if ((state == 2) || (task.getProgress() >= 5)) {
					LocalPlayActivity.play(mContext, task.getId());
				} else {
					Toast.makeText(mContext, R.string.download_can_play_rate, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
