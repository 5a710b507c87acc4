/*
 * Builds one row per download job in a side list, showing name, size, progress and a control
 * button, and lets the user pause, resume or cancel a job or tick rows for deletion. getView picks
 * the completed or unfinished path by progress, and both paths end in deleteStateHandler, which
 * reads the public deleteState flag and the mChecked list to switch each row between delete mode
 * and control mode. Listeners created on each bind act on the job and call back into the owning
 * activity, which shows or hides the SD-full view and refreshes its title after a tick. mChecked
 * is indexed by row position, so it has to stay in step with the job list.
 */
package com.obrilor.video.pad.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.DownloadJobSideActivity;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;

public class DownloadJobSideAdapter extends ArrayListAdapter<DownloadJob> {
    private DownloadJobSideActivity downloadJobActivity;
    private LayoutInflater mInflater;

    /**
     * getView reads this on every bind, so a change only shows after the list redraws its rows.
     */
    public boolean deleteState; // 删除模式
    /**
     * One ticked flag per row position; it starts as false for each initial job,
     * deleteStateHandler pads it when a row index is past its end, and DeleteListener writes into
     * it.
     */
    public ArrayList<Boolean> mChecked = null;
    /**
     * Count of ticked rows, moved by one on each delete toggle click.
     */
    public int deletedNum;

    /**
     * mList must not be null here, because its size seeds mChecked.
     */
    public DownloadJobSideAdapter(ArrayList<DownloadJob> mList, DownloadJobSideActivity mContext) {
        super(mList, mContext);
        downloadJobActivity = mContext;
        mInflater = mContext.getLayoutInflater();

        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < mList.size(); i++) {
            mChecked.add(false);
        }
    }

    /**
     * Reuses the recycled row's ViewHolder when one is given, then rebinds the widgets from the
     * job at this position, since a recycled view still carries the previous row's text,
     * visibility and listeners.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 初始化ViewHolder
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.download_side_row, null);

            holder.downloadName = (TextView) convertView.findViewById(R.id.downloadName);
            holder.downloadLength = (TextView) convertView.findViewById(R.id.downloadLength);
            holder.progressText = (TextView) convertView.findViewById(R.id.rowProgress);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBar);
            holder.rlDownLayout = (RelativeLayout) convertView.findViewById(R.id.videolayout_new);
            holder.downloadControl = (ImageButton) convertView.findViewById(R.id.downloadControl);
            holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.btnDelete);
            holder.folderBg = (ImageView) convertView.findViewById(R.id.iv_folder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            // 添加一个判断,防止ArrayIndexOutOfBoundsException;
            DownloadJob job = null;

            // The instanceof test also rejects null entries, so a missing or null job leaves the
            // row as it was.
            if (position < mList.size() && mList.get(position) instanceof DownloadJob) {
                job = mList.get(position);
            }

            if (job != null) {
                holder.folderBg.setVisibility(View.GONE);
                holder.downloadName.setText(job.getEntity().getEpisodeName());
                holder.downloadLength.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize())
                        + "/" + DownloadUtils.getTotalSize(job.getTotalSize()));
                // 删除按钮事件
                holder.btnDelete.setOnClickListener(new DeleteListener(position));
                // 这里开始分状态显示UI
                if (job.getProgress() == 100) {
                    // Only a progress of exactly 100 counts as finished; any other value takes the
                    // unfinished path.
                    downloadJobCompleted(holder, job, position);
                } else {
                    downloadJobUnCompleted(holder, job, position);

                    // Only DOWNLOADING, the two pause states and WAITING change the button and
                    // text; any other status keeps the rate text from downloadJobUnCompleted and
                    // whatever image the recycled button had.
                    switch (job.getStatus()) {
                        case DOWNLOADING:
                            holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
                            break;
                        // The pause text is set before showExceptionPause so that a known
                        // exception reason can overwrite it.
                        case NO_USER_PAUSE:
                        case PAUSE:
                            holder.progressText.setText("  暂停中...");
                            showExceptionPause(holder, job);

                            holder.downloadControl
                                    .setImageResource(R.drawable.download_controlbtn_selector);
                            break;
                        case WAITING:
                            holder.progressText.setText("  " + "等待中...");
                            holder.downloadControl.setImageResource(R.drawable.download_waitbtn_selector);
                            break;
                    }

                    // Bound anew on each bind so the click acts on the job this row shows now;
                    // completed rows skip this because their button is hidden.
                    holder.downloadControl.setOnClickListener(new DownloadControlListener(job, holder));
                    // An exception type of 0 on an unfinished row hides the SD-full view that
                    // type 3 turned on, unless another unfinished job still has type 3.
                    if (job.getExceptionType() == DownloadJob.UNKNOWN && !hasStorageFullJob()) {
                    	downloadJobActivity.toggleSDFullView(false);
					}
                }
            }
        }

        return convertView;
    }

    /**
     * Scans the whole list and returns true at the first non-null, unfinished job whose exception
     * type is SD_SPACE_FULL.
     */
    private boolean hasStorageFullJob() {
        for (DownloadJob j : mList) {
            if (j != null && j.getProgress() != 100 && j.getExceptionType() == DownloadJob.SD_SPACE_FULL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores the progress views that a completed row may have hidden and shows progress on a 0
     * to 100 scale; the status switch in getView may then replace the rate text.
     */
    private void downloadJobUnCompleted(ViewHolder viewholder, DownloadJob job, int position) {
        viewholder.progressText.setVisibility(View.VISIBLE);
        viewholder.downloadControl.setVisibility(View.VISIBLE);
        viewholder.progressBar.setVisibility(View.VISIBLE);

        viewholder.progressBar.setMax(100);
        viewholder.progressBar.setProgress(job.getProgress());
        viewholder.progressText.setText("  |  " + job.getRate());

        // Runs last so that delete mode can hide the control button made visible just above.
        deleteStateHandler(viewholder, position);
    }

    /**
     * A finished file whose size on disk reads as 0 is shown as removed; the check runs again on
     * every bind.
     */
    private void downloadJobCompleted(ViewHolder viewholder, DownloadJob job, int position) {
        viewholder.progressBar.setVisibility(View.GONE);
        viewholder.progressText.setVisibility(View.GONE);
        // show the downloaded path none file, and warning, if has removed by user manually
        if (DownloadHelper.getDownloadedFileSize(job.getPath()) == 0)
            viewholder.downloadLength.setText("已完成" + "/" + mContext.getString(R.string.file_has_been_removed));
        else
            viewholder.downloadLength.setText(DownloadUtils.getTotalSize(job.getTotalSize()) + "  " + "完成");

        deleteStateHandler(viewholder, position);
        // Must follow deleteStateHandler, which shows the button outside delete mode; swapping the
        // two would leave a control on finished rows.
        viewholder.downloadControl.setVisibility(View.GONE);
    }

    /**
     * Delete mode lets the row's children, such as the toggle, take focus; normal mode blocks them
     * so focus stays on the row itself.
     */
    private void deleteStateHandler(ViewHolder viewholder, int position) {
        if (deleteState) {
            viewholder.btnDelete.setVisibility(View.VISIBLE);
            // Adds position - size + 1 entries so that index position becomes valid: with size 3
            // and position 5, i runs 2, 3, 4, adding three entries for a size of 6.
            if (position >= mChecked.size()) {
                for (int i = (mChecked.size() - 1); i < position; i++) {
                    mChecked.add(false);
                }
            }
            // Setting the toggle from mChecked overrides the checked state left on a recycled
            // view.
            if (position < mChecked.size()) {
                viewholder.btnDelete.setChecked(mChecked.get(position));
            }
            viewholder.downloadControl.setVisibility(View.GONE);
            viewholder.rlDownLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            viewholder.rlDownLayout.setBackgroundResource(R.drawable.video_listview_bg);
        } else {
            viewholder.btnDelete.setVisibility(View.GONE);
            viewholder.downloadControl.setVisibility(View.VISIBLE);
            viewholder.rlDownLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            viewholder.rlDownLayout.setBackgroundResource(R.drawable.download_folder_selector);
        }
    }

    /**
     * Exception types not matched here keep the pause text. SD_SPACE_FULL changes no text and
     * turns on the activity's SD-full view instead, which getView hides once no unfinished job has
     * that type.
     */
    private void showExceptionPause(ViewHolder viewholder, DownloadJob job) {
         if (job.getExceptionType() == DownloadJob.NET_SHUT_DOWN) {
             viewholder.progressText.setText("  " + mContext.getString(R.string.net_shutdown));
         }
         if (job.getExceptionType() == DownloadJob.NO_SD) {
             viewholder.progressText.setText("  " + mContext.getString(R.string.no_sdcard_added));
         }
         if (job.getExceptionType() == DownloadJob.SD_SPACE_FULL) {
        	 downloadJobActivity.toggleSDFullView(true);
         }
         if (job.getExceptionType() == DownloadJob.FILE_NOT_FOUND) {
             viewholder.progressText.setText("  " + mContext.getString(R.string.no_sdcard_added));
         }
         if (job.getExceptionType() == DownloadJob.ADD_ERROR) {
             viewholder.progressText.setText("  任务添加失败");
         }
    }

    // 下载控制绑定事件
    private class DownloadControlListener implements View.OnClickListener {
        private final DownloadJob job;
        private final ViewHolder holder;

        private DownloadControlListener(DownloadJob job, ViewHolder holder) {
            this.job = job;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reads the status at click time, not bind time: downloading pauses, waiting cancels,
            // and paused states go through the network check before starting.
            switch (job.getStatus()) {
            case DOWNLOADING:
                holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                job.pauseByUser();
                holder.progressText.setText("  暂停中...");
                break;
            case NO_USER_PAUSE:
            case PAUSE:
            	popIfContinueDownloadDialog();
                break;
            case WAITING:
                holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                // A waiting job is cancelled rather than paused, yet shows the same pause text and
                // resume image.
                job.cancel();
                holder.progressText.setText("  暂停中...");
                break;
            }
        }
        
        private void popIfContinueDownloadDialog() {
        	// On mobile data the start waits for the user's answer in a dialog; on any other
        	// network type it starts at once.
        	if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE) {
				// 如果是移动网络，则需要弹出提示框，让用户选择是否要继续下载
				checkIfContinueDownloadDialog();
			} else {
				start(job, holder);
			}
        }
        
		/**
		 * Only the positive button starts the job; the negative button and the Back key just
		 * dismiss the dialog and leave the job paused.
		 */
		private void checkIfContinueDownloadDialog() {

			AlertDialog.Builder customBuilder = new AlertDialog.Builder(
					mContext);
			customBuilder
					.setTitle(R.string.tip)
					.setMessage(R.string.wireless_tip)
					.setPositiveButton(R.string.continue_download,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									start(job, holder);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.pause_download,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Acts only on the first Back event, not on auto-repeats; returning
							// false lets the dialog's own key handling run too.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								dialog.dismiss();
							}
							return false;
						}
					});
			Dialog dialog = customBuilder.create();
			dialog.show();
		}

    }

    // 删除按钮事件
    private class DeleteListener implements View.OnClickListener {
        /**
         * Row position fixed at bind time; it indexes mChecked.
         */
        public int mPosition;

        public DeleteListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The click has already flipped the toggle, so isChecked is the new state: a tick adds
            // one to deletedNum and an untick takes one away.
            ToggleButton deleteBtn = (ToggleButton) v;
            if (deleteBtn.isChecked())
                ++deletedNum;
            else
                --deletedNum;

            // Needs mPosition < mChecked.size(), which the padding in deleteStateHandler gives
            // rows bound in delete mode.
            mChecked.set(mPosition, deleteBtn.isChecked());
            downloadJobActivity.setTitle();
        }
    }

    /**
     * Shows the pause image and a zero rate at once; the next bind replaces it with job.getRate().
     */
    private void start(DownloadJob job, ViewHolder holder) {
        holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
        job.start();
        holder.progressText.setText("  |  0.0KB/s");
    }

    /**
     * Holds one row's widgets so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        TextView downloadName;
        TextView downloadLength;
        TextView progressText;
        ProgressBar progressBar;
        ImageButton downloadControl;
        RelativeLayout rlDownLayout;
        ToggleButton btnDelete;
        ImageView folderBg;
    }

}
