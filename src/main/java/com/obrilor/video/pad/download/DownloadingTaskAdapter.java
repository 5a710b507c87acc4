/*
 * Binds download tasks to list rows or to grid cards with a still image, showing name, size,
 * percent, a state control, a delete toggle and a play button. startTask and stopTask pass each
 * task id to the FSDownload instance and then redraw. getView reuses holders and fills the fields.
 * updateDownloadTaskState then chooses the control's text and icon by task state, and
 * downloadTaskUncompleted and updateDeleteState set the progress bar, the delete toggle and the
 * play button. setDownloadListener must be called before rows are bound or updateTask runs, since
 * the listener is called without a null check.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class DownloadingTaskAdapter extends DownloadBaseSideAdapter {
	
	/**
	 * Set through setDownloadListener and called from updateTaskException and updateTask.
	 */
	private DownloadingListener mDownloadListener;
	
	public DownloadingTaskAdapter(Context context, List<DownloadTask> tasks, boolean isListMode) {
		super(context, tasks, isListMode, false);
	}
	
	public void startTask(FSDownload downloader, List<DownloadTask> tasks) {
		// Makes one downloader call per task and then one redraw. An empty list only redraws.
		for (DownloadTask task : tasks) {
			downloader.startTask(task.getId());
		}
		
		notifyDataSetChanged();
	}
	
	public void stopTask(FSDownload downloader, List<DownloadTask> tasks) {
		for (DownloadTask task : tasks) {
			downloader.stopTask(task.getId());
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled. The layout and the toggle background
		// depend on mIsListMode, and grid cells also get the still image and the mask. The holder
		// is stored as the tag so that recycled views skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			if(mIsListMode) {
				convertView = mInflater.inflate(R.layout.downloading_list_row, null);
				holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.btn_delete);
				holder.btnDelete.setBackgroundResource(R.drawable.localvideoswitchselector);
			} else {
				convertView = mInflater.inflate(R.layout.downloading_still_item, null);
				holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.btn_delete);
				holder.btnDelete.setBackgroundResource(R.drawable.download_still_switch_selector);
				holder.downloadStillView = (ImageView) convertView.findViewById(R.id.still_image_view);
				holder.stillMaskView = convertView.findViewById(R.id.still_mask);
			}
			holder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
			holder.downloadLength = (TextView) convertView.findViewById(R.id.download_length);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.downloadControl  = (TextView) convertView.findViewById(R.id.download_control);
			// The original colors are saved so that each bind can undo the red text that error
			// states set on a recycled view.
			holder.defaultControlColors = holder.downloadControl.getTextColors();
			holder.lblStatus = (TextView) convertView.findViewById(R.id.download_state);
			holder.rightPlay = (TextView) convertView.findViewById(R.id.right_play);
			convertView.setTag(holder);
			adjustView(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			DownloadTask task = null;
			// A position past mList leaves a recycled view showing its old content.
			if (position < mList.size()) {
				task = mList.get(position);
			}
			if (task != null) {
				holder.downloadName.setText(task.getDisPalyName());
				holder.downloadLength.setText(DownloadUtils.getDownloadedSize(task.getDownloadSize()) +"/"+ DownloadUtils.getTotalSize(task.getTotalSize()));
				holder.lblStatus.setText(task.getProgress()+"%");
				// New listeners are made on every bind, so a recycled view acts on its current
				// task and position.
				holder.downloadControl.setOnClickListener(new DownloadTaskControlListener(mDownloadListener, task, holder.downloadControl));
				holder.btnDelete.setOnClickListener(new DownloadTaskEditListener(position));
				holder.rightPlay.setOnClickListener(new DownloadTaskPlayListener(mContext, task));
				
				if (!mIsListMode) {
					holder.stillMaskView.setVisibility(View.VISIBLE);
					String url = DownloadUtils.getTaskStill(task);
					if (TextUtils.isEmpty(url)) {
						// Resetting the cached URL means a later non-empty URL differs from it and
						// gets loaded.
						holder.url = "";
						holder.downloadStillView.setImageResource(R.drawable.icon_media_video_default_icon);
					} else {
						holder.setImage(url);
					}
				}
				
				updateDownloadTaskState(task, holder, position);
			}
		}
		return convertView;
	}

	private void adjustView(View convertView) {
		if(mIsListMode){
			int width =AbsListView.LayoutParams.MATCH_PARENT;
			// Only list rows get a fixed height from the dld_item_height dimension; grid cells
			// keep their inflated size.
			int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dld_item_height);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
			convertView.setLayoutParams(lp);
		}
	}
	
	private void updateDownloadTaskState(DownloadTask task, ViewHolder holder, int position) {
		// Grid mode keeps this default icon for waiting and downloading, since only list mode
		// replaces it there.
		int downloadControlResId = R.drawable.downloading_start;
		if (getDeleteState()) {
			// In delete state the control is hidden and no state text is set.
			holder.downloadControl.setVisibility(View.GONE);
		} else {
			holder.downloadControl.setVisibility(View.VISIBLE);
			holder.downloadControl.setTextColor(holder.defaultControlColors);
			switch (task.getState()) {
			case DownloadConstants.STATE_SYSTEM_PAUSE:
				// System-paused tasks show their error code instead of a plain state.
				updateTaskException(task, holder, position);
				break;
			case DownloadConstants.STATE_PAUSE:
				if (mIsListMode) {
					downloadControlResId = R.drawable.download_controlbtn_selector;
				} else {
					downloadControlResId = R.drawable.downloading_pause;
				}
				holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, downloadControlResId, 0, 0);
				holder.downloadControl.setText(R.string.download_paused);
				break;
			case DownloadConstants.STATE_WAITING:
				holder.downloadControl.setText(R.string.download_watting);
				if (mIsListMode) {
					downloadControlResId = R.drawable.download_waitbtn_selector;
				}
				holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, downloadControlResId, 0, 0);
				break;
			case DownloadConstants.STATE_DOWNLOADING:
				holder.downloadControl.setText(DownloadUtils.getRate(task.getRate()));
				if (mIsListMode) {
					downloadControlResId = R.drawable.download_pausebtn_selector;
				}
				holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, downloadControlResId, 0, 0);
				break;
			case DownloadConstants.STATE_COMPLETE:
				holder.downloadControl.setText(R.string.dlded_completed);
				holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_compeleted, 0, 0);
				break;
			default:

				break;
			}
		}
		// Runs in both branches, so the progress bar, the delete toggle and the play button are
		// updated on every bind.
		downloadTaskUncompleted(task, holder, position);
	}
	
	private void updateTaskException(DownloadTask task, ViewHolder holder, int position) {
		int errorCode = task.getErrorCode();
		// Each error code uses the same icon, and every code except the network error turns the
		// text red.
		switch (errorCode) {
		case DownloadConstants.ERROR_NET_ERROR:
			holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_controlbtn_selector, 0, 0);
			holder.downloadControl.setText(R.string.download_neterror);
			break;
		case DownloadConstants.ERROR_NO_SPACE:
			holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_controlbtn_selector, 0, 0);
			holder.downloadControl.setTextColor(Color.RED);
			holder.downloadControl.setText(R.string.dld_nospace_error);
			break;
		case DownloadConstants.ERROR_FILE_DELETED:
			holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_controlbtn_selector, 0, 0);
			holder.downloadControl.setTextColor(Color.RED);
			holder.downloadControl.setText(R.string.file_removed);
			break;
		case DownloadConstants.ERROR_UNKONW_ERROR:
			holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_controlbtn_selector, 0, 0);
			holder.downloadControl.setTextColor(Color.RED);
			holder.downloadControl.setText(R.string.p2p_file_error);
			break;
		default:
			holder.downloadControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_controlbtn_selector, 0, 0);
			holder.downloadControl.setTextColor(Color.RED);
			holder.downloadControl.setText(R.string.dld_uncatch_error);
			break;
		}
		// The listener hears the error code on every bind of the row, not once per failure.
		mDownloadListener.onDownloadException(errorCode);
	}
	
	private void downloadTaskUncompleted(DownloadTask task, ViewHolder holder, int position) {
		holder.progressBar.setVisibility(View.VISIBLE);
		// The max of 100 reads the progress as a percent, matching the label's percent text.
		holder.progressBar.setMax(100);
		holder.progressBar.setProgress(task.getProgress());
		updateDeleteState(task, holder, position);
	}
	
	private void updateDeleteState(DownloadTask task, ViewHolder holder, int position) {
		if (getDeleteState()) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			// mChecked grows with false entries up to this position. For example, size 3 at
			// position 5 adds indexes 3, 4 and 5.
			if (position >= mChecked.size()) {
				for (int i = mChecked.size()-1; i < position; i++) {
					mChecked.add(false);
				}
				holder.btnDelete.setChecked(false);
			} else {
				holder.btnDelete.setChecked(mChecked.get(position));
			}
			holder.rightPlay.setVisibility(View.GONE);
		} else {
			holder.btnDelete.setVisibility(View.GONE);
			// Aggregate tasks always show the right button: when complete, a play icon with text;
			// otherwise the aggregate icon on the right with no text. Other tasks show play only
			// above 5 percent.
			if(DownloadUtils.isAggregateTask(task)){
				if(task.getState() == DownloadConstants.STATE_COMPLETE){
					holder.rightPlay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_play_selector, 0, 0);  
					holder.rightPlay.setText(R.string.play);
				}else{
					holder.rightPlay.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_aggregate, 0);  
					holder.rightPlay.setText("");
				}
				holder.rightPlay.setVisibility(View.VISIBLE);
			}else if (task.getProgress() > 5) {
				holder.rightPlay.setVisibility(View.VISIBLE);
				holder.rightPlay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_play_selector, 0, 0);  
				holder.rightPlay.setText(R.string.play);
			} else {
				holder.rightPlay.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void updateTask(List<DownloadTask> tasks){
		super.updateTask(tasks);
		// After the base update, the fragment is asked to refresh its controller button.
		mDownloadListener.updateDownloadControlView();
	}
	
	public void setDownloadListener(DownloadingListener listener) {
		mDownloadListener = listener;
	}

	/** ViewHolder class **/
	static class ViewHolder {
		TextView downloadName;
		TextView downloadLength;
		TextView lblStatus;
		TextView downloadControl;
		ColorStateList defaultControlColors;
		TextView rightPlay;
		ProgressBar progressBar;
		ToggleButton btnDelete;
		
		ImageView downloadStillView;
		View stillMaskView;
		/**
		 * Holds the last URL loaded into this holder; an empty string means the default icon is
		 * shown.
		 */
		String url = "";
		
		public void setImage(String url) {
			// A rebind with the same URL skips reloading the poster. The argument must not be
			// null.
			if (!url.equals(this.url)) {
				this.url = url;
				FSImageLoader.displayPoster(url, downloadStillView);
			}
		}
	}
}
