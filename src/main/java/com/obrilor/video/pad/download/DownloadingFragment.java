/*
 * Shows the unfinished download tasks in a list or a grid, and turns user actions into start, stop
 * and delete calls on the downloader. Messages passed to dispatchMessageCmd add, remove or update
 * tasks. filterAdapterTasks merges new uncompleted tasks into mLocalTasks, refreshes the bottom
 * controller button and restarts any tasks in STATE_SYSTEM_PAUSE. Every start goes through
 * checkDownloadNetwork, which applies the Wi-Fi-only preference before startDownload. The
 * controller button selects or unselects all rows in delete state, and starts or pauses all tasks
 * otherwise; mToggleButtonState remembers which of the two the label last offered.
 */
package com.obrilor.video.pad.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends DownloadBaseSideFragment{

	/**
	 * Set by updateDownloadMode: true when no task is downloading and the label reads start-all,
	 * false when it reads pause-all. handleBatchOperation reads it so that a click does what the
	 * label offered.
	 */
	private boolean mToggleButtonState = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView sets the empty header and the controller listener. initData then builds the
		// adapter and attaches it to the list or the grid.
		initView();
		initData();
	}
	
	private void initView(){
		mEmptyHeader.setText(getResources().getString(R.string.downloading_null));
		mDownloadItemController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete state the click toggles select-all, otherwise it starts or pauses
				// every task. The refresh afterwards updates the label to the new state.
				if(null != mAdapter){
					if (mAdapter.getDeleteState()) {
						handleSelectAllOnClick();
					} else {
						handleBatchOperation();
					}
					refreshItemControlView();
				}
				
			}
		});
	}
	
	private void initData(){
		// The adapter is built from mLocalTasks. Tasks added to that list later are pushed through
		// mAdapter.onChange in filterAdapterTasks.
		mAdapter = new DownloadingTaskAdapter(mContext, mLocalTasks, mListMode);
		((DownloadingTaskAdapter) mAdapter).setDownloadListener(new DownloadingListener() {
			
			@Override
			public void updateDownloadControlView() {
				refreshItemControlView();
			}
			
			// The adapter calls this on every bind of a system-paused row; the fragment does
			// nothing with the error code.
			@Override
			public void onDownloadException(int errorCode) {
				
			}
			
			@Override
			public void onDownloadStop(DownloadTask task) {
				FSLogcat.d("DownloadFragment/Fragment", "onDownloadStop");
				// A stop goes straight to the downloader by task id, with no network check.
				mDownloader.stopTask(task.getId());
			}
			
			@Override
			public void onDownloadConfirm(DownloadTask task) {
				FSLogcat.d("DownloadFragment/Fragment", "onDownloadConfirm");
				// A single task is wrapped in a list so that it passes the same network check as
				// batch starts.
				List<DownloadTask> tasks = new ArrayList<DownloadTask>();
				tasks.add(task);
				checkDownloadNetwork(tasks);
			}
		});
		mAdapter.setDownloadEditListener(this);
		if(mListMode){
			mListView.setAdapter(mAdapter);
		}else{
			mGridView.setAdapter(mAdapter);
		}
	}

	/**
	 * Collects tasks in STATE_SYSTEM_PAUSE and restarts them through the network check. For
	 * example, three local tasks with one system-paused give a one-item list. It runs after every
	 * merge in filterAdapterTasks.
	 */
	private void downloadPausedBySystemTask() {
		if (mLocalTasks == null || mLocalTasks.size() <= 0) {
			return;
		}
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		for (DownloadTask task : mLocalTasks) {
			// tasks paused by the system are resumed
			if (task.getState() == DownloadConstants.STATE_SYSTEM_PAUSE) {
				tasks.add(task);
			}
		}
		if (tasks.size() > 0) {
			checkDownloadNetwork(tasks);
		}
	}

	/**
	 * Despite its name, this returns the adapter's row count, or 0 before initData has created the
	 * adapter.
	 */
	public int getLocalTasks() {
		if (null != mAdapter) {
			return mAdapter.getCount();
		}
		return 0;
	}

	public void checkDownloadNetwork(List<DownloadTask> tasks) {
		// An earlier dialog is closed so that mDialog always refers to the one on screen.
		if (mDialog != null) mDialog.dismiss();
		boolean isAllowWifiDownload = FSPreference.getInstance().getBoolean(
				FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI);
		FSLogcat.d("DownloadFragment/Fragment", "FSPreference isAllowWifiDownload：" + isAllowWifiDownload);

		// If the preference is off, tasks start at once. If it is on: a mobile connection shows a
		// confirm dialog, no network shows a toast and starts nothing, and any other available
		// network starts the tasks.
		if (isAllowWifiDownload) { // only wifi can download
			if (FSDevice.Network.isAvailable(mContext) &&
					FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE) {
				String msg = mContext.getString(R.string.wireless_tip2);
				mDialog = DialogTools.getMessageDialog(
						mContext, R.string.tip, msg,  R.string.continue_download,
						R.string.pause_download,  new DownloadConfirmListener(tasks));
				mDialog.show();
			} else if (!FSDevice.Network.isAvailable(mContext)) {
				Toast.makeText(mContext, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			} else
				startDownload(tasks);

		} else {
			startDownload(tasks);
		}
	}

	/**
	 * Keeps the task list that was pending when the dialog opened, so the confirm button starts
	 * those same tasks.
	 */
	private class DownloadConfirmListener implements DialogTools.DialogOnClickListener {
		private List<DownloadTask> tasks;
		
		private DownloadConfirmListener(List<DownloadTask> tasks) {
			this.tasks = tasks;
		}
		
		@Override
		public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
			// Only a source value of -5 starts the tasks; every other click just closes the
			// dialog.
			if (source == -5) {
				startDownload(tasks);
			}
			mDialog.dismiss();
		}
	}

	private void startDownload(List<DownloadTask> tasks) {
		// A null or empty list is ignored. Otherwise the adapter calls downloader.startTask for
		// each id and then redraws once.
		if (tasks == null || tasks.size() == 0)
			return;
		((DownloadingTaskAdapter)mAdapter).startTask(mDownloader, tasks);
	}
	
	private void stopDownload(List<DownloadTask> tasks) {
		if (tasks == null || tasks.size() == 0)
			return;
		((DownloadingTaskAdapter)mAdapter).stopTask(mDownloader, tasks);
	}
	
	@Override
	public void dispatchMessageCmd(Message msg) {
		// msg.obj must hold a List<DownloadTask>. An empty or null list returns before msg.what is
		// read, so even command 3 needs a non-empty list.
		List<DownloadTask> tasks = (List<DownloadTask>)msg.obj;
		if (tasks == null || tasks.size() == 0)
			return;
		switch (msg.what) {
		case 1:
			filterAdapterTasks(tasks);
			break;
		case 2:
			// After removing the tasks, the empty view is shown if no rows remain.
			mAdapter.removeTask(tasks);
			refreshDataView();
			break;
		case 3:
			refreshItemControlView();
			break;
		case 4:
			// The adapter's updateTask also calls updateDownloadControlView, so the controller
			// label follows the new states.
			mAdapter.updateTask(tasks);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Completed tasks and tasks that DownloadUtils.isTaskExist already finds in mLocalTasks are
	 * skipped, so repeated messages add no duplicate rows. For example, [A done, B new, C present]
	 * appends only B.
	 */
	private void filterAdapterTasks(List<DownloadTask> tasks){
		for (DownloadTask task : tasks) {
			if (!DownloadUtils.isUncompletedTask(task)) {
				continue;
			}
			if (!DownloadUtils.isTaskExist(task, mLocalTasks)) {
				mLocalTasks.add(task);
			}
		}
		int size = mLocalTasks.size();
		FSLogcat.d("DownloadFragment/Fragment", "DownloadingFragment filterAdapterTasks task:"+size);
		// The adapter is only given the list when it is non-empty; otherwise the empty container
		// is shown.
		if(size > 0){
			mAdapter.onChange(mLocalTasks);
			showContainerData(true);
		}else{
			showContainerData(false);
		}
		refreshItemControlView();
		// Resuming comes last, after the rows and the controller reflect the merged list.
		downloadPausedBySystemTask();
	}
	
	/**
	 * Returns a new list and never null. It is empty when mLocalTasks is null or holds only
	 * completed tasks.
	 */
	private List<DownloadTask> getUncompletedTasks() {
		List<DownloadTask> uncompletedTasks = new ArrayList<DownloadTask>();
		if (mLocalTasks != null) {
			for (int i = 0; i < mLocalTasks.size(); i++) {
				DownloadTask task = mLocalTasks.get(i);
				if (DownloadUtils.isUncompletedTask(task)) {
					uncompletedTasks.add(task);
				}
			}
		}
		return uncompletedTasks;
	}
	
	/**
	 * This only hides the container when the adapter is empty; it never shows it again.
	 */
	private void refreshDataView(){
		if(null != mAdapter && mAdapter.getCount() == 0){
			showContainerData(false);
		}
	}
	
	@Override
	public void refreshItemControlView(){
		if(null != mAdapter){
			// With no rows the controller is hidden. Otherwise delete state picks edit mode and
			// normal state picks the start/pause label.
			if (mAdapter.getCount() > 0) {
				if (mAdapter.getDeleteState()) {
					updateEditMode();
				} else {
					updateDownloadMode();
				}
			} else {
				mDownloadItemController.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateDownloadMode() {
		List<DownloadTask> uncompletedTask = getUncompletedTasks();
		// The controller appears only with at least two uncompleted tasks. For example, three
		// uncompleted tasks with none downloading give start-all and toggle true; with one
		// downloading they give pause-all and toggle false.
		if (uncompletedTask == null || uncompletedTask.size() <= 1) {
			mDownloadItemController.setVisibility(View.GONE);
			return;
		} else {
			mDownloadItemController.setVisibility(View.VISIBLE);
			// Downloading tasks are counted over all of mLocalTasks, while handleBatchOperation
			// counts only over the uncompleted list.
			int downloadingTaskNum = DownloadUtils.getDownloadingTaskNum(mLocalTasks);
			if (downloadingTaskNum == 0) {
				mDownloadItemController.setText(R.string.start_all_download);
				mToggleButtonState = true;
			} else if (downloadingTaskNum <= getItemCount()) {
				mDownloadItemController.setText(R.string.pause_all_download);
				mToggleButtonState = false;
			}
		}
	}

	@Override
	public void executeDelete() {
		List<DownloadTask> pendingDeleteTasks = getPendingDeleteTasks();
		// The adapter receives the downloader together with the tasks that getPendingDeleteTasks
		// marks for deletion.
		mAdapter.deleteTask(mDownloader, pendingDeleteTasks);
	}
	
	@Override
	protected void updateEditMode(){
		super.updateEditMode();
		// After the base update, once the adapter has rows and has left delete state, the
		// start/pause label is restored.
		if (mAdapter != null && mAdapter.getCount() > 0 && ! mAdapter.getDeleteState()) {
			updateDownloadMode();
		}
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		if (mAdapter != null) {
			// Delete state is cleared first, so the controller and the icon refresh below read the
			// cleared count and state.
			mAdapter.clearDeleteState();
			refreshItemControlView();
			int deleteNum = mAdapter.getDeleteTaskNum();
			boolean isDelState = mAdapter.getDeleteState();
			if (mListMode) {
				refreshDeleteIcon(deleteNum, isDelState);
			} else {
				refreshMenuIcon(deleteNum, isDelState);
			}
		}
	}
	
	@Override
	public void cancelDelete(boolean deleteState){
		mAdapter.resetDeleteState(false);
	}
	
	public void handleBatchOperation() {
		// Like updateDownloadMode, this acts only with two or more uncompleted tasks.
		List<DownloadTask> uncompletedTask = getUncompletedTasks();
		if (uncompletedTask == null || uncompletedTask.size() <= 1) {
			return;
		} else {
			int startTaskNum = DownloadUtils.getDownloadingTaskNum(uncompletedTask);

			FSLogcat.d("DownloadFragment/Fragment", "uncompletedTaskNum:" + uncompletedTask.size()
					+ " startTaskNum:" + startTaskNum
					+ " mToggleButtonState:" + mToggleButtonState);

			// Start-all only runs when nothing is downloading, and pause-all only when something
			// is. For example, if the label says start-all but a task has started since, the click
			// does nothing.
			if (mToggleButtonState) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "正在缓存->全部开始");
				if (startTaskNum == 0) {
					checkDownloadNetwork(uncompletedTask);
				}
			} else {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "正在缓存->全部暂停");
				if (startTaskNum > 0) {
					stopDownload(uncompletedTask);
				}
			}
		}
	}
	
	public void handleSelectAllOnClick() {
		if (null != mAdapter) {
			// If any row is unchecked, every row is checked. Only when all rows are already
			// checked are they all unchecked and the delete or menu icon refreshed.
			if (mAdapter.getDeleteTaskNum() != mAdapter.getCount()) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "正在缓存->编辑->全选");
				mAdapter.setAllItemChecked(true);
			} else {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "正在缓存->编辑->取消全选");
				mAdapter.setAllItemChecked(false);
				int deleteNum = mAdapter.getDeleteTaskNum();
				boolean isDelState = mAdapter.getDeleteState();
				if (mListMode) {
					refreshDeleteIcon(deleteNum, isDelState);
				} else {
					refreshMenuIcon(deleteNum, isDelState);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(null != mAdapter){
			if(mAdapter.getDeleteState()){
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "缓存管理->正在缓存->编辑->选择->" + position);
				// In delete state a tap flips the checked flag at this position; otherwise it
				// tries to play the task.
				ArrayList<Boolean> checked = mAdapter.getCheckedList();
				if(checked.get(position)){
					mAdapter.setChecked(position, false);
				}else{
					mAdapter.setChecked(position, true);
				}
			}else{
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "缓存管理->正在缓存->播放->" + position);
				DownloadTask task = (DownloadTask) mAdapter.getItem(position);
				if(null != task){
					// A task whose file is missing shows a toast, and only while the fragment is
					// attached to an activity.
					if(! DownloadedFragment.ifDownloadFileExist(task)){
						if(getActivity() != null){
							DownloadedFragment.showFileNotFoundToast(getActivity());
						}
					}else{
						int state = task.getState();
						// Aggregate tasks show a toast when the state is not 2; when it is 2 this
						// branch does nothing.
						if(task instanceof AggregateDownloadTask){											
							if(state != 2){
								Toast.makeText(getActivity(), R.string.aggregate_can_play_tip, Toast.LENGTH_SHORT).show();
							}
						}else{
							// Other tasks play when the state is 2 or progress is at least 5. For
							// example, progress 4 in any other state shows the rate toast.
							if(state == 2 || task.getProgress() >= 5){
								LocalPlayActivity.play(mContext, task.getId());
							}else{
								Toast.makeText(getActivity(), R.string.download_can_play_rate, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemLongClick(parent, view, position, id);
		if(null != mAdapter && !mAdapter.getDeleteState()){
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "缓存管理->正在缓存->长按->" + position);
			// A long press enters delete state and checks the pressed row. It returns true,
			// consuming the event, only when that position lies within the checked list.
			setItemLongClickState();
			ArrayList<Boolean> checked = mAdapter.getCheckedList();
			if(null != checked && position < checked.size()){
				mAdapter.setChecked(position, true);
				return true;
			}
		}
		return false;
	}
}
