/*
 * Binds download folders to list rows, where each folder groups one or more download jobs. A
 * folder with several jobs shows as a folder row with its job count and total size, while a folder
 * with one job shows that job's progress, status and a control button that pauses it or, after a
 * network check, resumes it. A shared DeleteViewItem singleton decides whether rows are in delete
 * mode and holds their checked states, which the row toggles update. Listener objects capture the
 * row position or the job when the row is bound and act on them when clicked.
 */
package com.obrilor.video.pad.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.DownloadJobActivity;
import com.obrilor.video.pad.dld.DownloadFolderJob;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadFolderAdapter extends ArrayListAdapter<DownloadFolderJob> {

    public DownloadFolderAdapter(ArrayList<DownloadFolderJob> list, Activity context) {
        super(list, context);
        // Stores the Activity as mContext; getView relies on its getLayoutInflater, and the
        // listeners use it for dialogs, toasts and starting activities.
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when there is no recycled view; a recycled row keeps its ViewHolder
        // in the tag and still shows the previous row's values, so everything shown must be set
        // again below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mContext.getLayoutInflater().inflate(R.layout.download_listview_item, null);
            holder.poster = (ImageView) convertView.findViewById(R.id.poster);
            holder.downloadName = (TextView) convertView.findViewById(R.id.downloadName);
            holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.btnDelete);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBar);
            holder.downloadLength = (TextView) convertView.findViewById(R.id.downloadLength);
            holder.progressText = (TextView) convertView.findViewById(R.id.rowProgress);
            holder.downloadStatus = (TextView) convertView.findViewById(R.id.downloadStatus);
            holder.downloadControl = (Button) convertView.findViewById(R.id.downloadControl);
            holder.timeLength = (TextView) convertView.findViewById(R.id.timelength);
            holder.completebody = (RelativeLayout) convertView.findViewById(R.id.completebody);
            holder.folderBg = (ImageView) convertView.findViewById(R.id.iv_folder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadFolderJob downloadFolder = mList.get(position);
        // The first job supplies the poster and, for a one-job folder, is the job the row shows.
        // Each folder must hold at least one job, since get(0) on an empty list throws.
        DownloadJob downloadJob = downloadFolder.getDownloadJobs().get(0);
        FSImageLoader.displayPoster(downloadJob.getEntity().getPoster(), holder.poster);
        // Runs before the branches below, which set downloadControl's visibility again for each
        // kind of row.
        deleteStateHandler(holder, position);
        // Several jobs: the folder badge, the media name and a line giving the job count and the
        // folder total, for example 共3个视频 | and the total for a three-job folder; every per-job
        // widget is hidden.
        if (downloadFolder.getDownloadJobs().size() > 1) {
            holder.folderBg.setVisibility(View.VISIBLE);
            holder.downloadName.setText(downloadFolder.getMediaName());

            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText("共" + downloadFolder.getDownloadJobs().size() + "个视频 | " + downloadFolder.getTotal());

            holder.progressBar.setVisibility(View.GONE);
            holder.downloadLength.setVisibility(View.GONE);
            holder.downloadStatus.setVisibility(View.GONE);
            holder.downloadControl.setVisibility(View.GONE);
            holder.timeLength.setVisibility(View.GONE);
        } else {
            holder.folderBg.setVisibility(View.GONE);
            holder.downloadName.setText(downloadJob.getDisPalyName());
            holder.progressText.setVisibility(View.GONE);
            // Only progress of exactly 100 counts as finished; any other value shows the progress
            // layout and the control button.
            if (downloadJob.getProgress() == 100) {
                downloadJobCompleted(holder, downloadJob, position);
            } else {
                downloadJobUnCompleted(holder, downloadJob, position);
                // The status only picks the labels: DOWNLOADING and WAITING offer pause, both
                // pause states offer continue, and any other status keeps the rate text and
                // whatever control label the recycled view had.
                switch (downloadJob.getStatus()) {
                case DOWNLOADING:
                    holder.downloadControl.setText("暂停");
                    break;
                case NO_USER_PAUSE:
                case PAUSE:
                    holder.downloadStatus.setText("  暂停中...");
                    holder.downloadControl.setText("继续下载");
                    // Called after the paused label is set so an add failure can replace it.
                    showExceptionPause(holder, downloadJob);
                    break;
                case WAITING:
                    holder.downloadStatus.setText("  等待中...");
                    holder.downloadControl.setText("暂停");
                    break;
                default:
                    break;
                }
                // A new listener is bound for each row, holding this job and this holder.
                holder.downloadControl.setOnClickListener(new DownloadControlListener(downloadJob, holder));
            }
        }

        // The position is captured at bind time; on click the listener looks the folder up again
        // by that position in mList.
        holder.btnDelete.setOnClickListener(new DeleteListener(position));

        return convertView;
    }

    private void downloadJobUnCompleted(ViewHolder holder, DownloadJob downloadJob, int position) {
        holder.timeLength.setVisibility(View.VISIBLE);
        holder.downloadControl.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.downloadStatus.setVisibility(View.VISIBLE);
        holder.downloadLength.setVisibility(View.VISIBLE);
        holder.downloadStatus.setText(downloadJob.getRate());
        // Progress is read as a percentage, so the bar runs from 0 to 100.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(downloadJob.getProgress());
        // Shows the downloaded and total sizes as "<downloaded>MB|<total>MB" (the sizes carry their unit).
        holder.downloadLength.setText(DownloadUtils.getDownloadedSize(downloadJob.getDownloadedSize()) + "|"
                + DownloadUtils.getTotalSize(downloadJob.getTotalSize()));
    }

    private void downloadJobCompleted(ViewHolder holder, DownloadJob downloadJob, int position) {
        holder.timeLength.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.downloadStatus.setVisibility(View.VISIBLE);
        holder.downloadStatus.setText("已完成");
        holder.downloadLength.setVisibility(View.VISIBLE);
        // A size of 0 at the job's path is taken as the file having been removed, and the removal
        // message replaces the size.
        if (DownloadHelper.getDownloadedFileSize(downloadJob.getPath()) == 0) {
            holder.downloadLength.setText(mContext.getString(R.string.file_has_been_removed));
        } else {
            holder.downloadLength.setText(DownloadUtils.getTotalSize(downloadJob.getTotalSize()));
        }
        holder.downloadControl.setVisibility(View.GONE);
    }

    private void showExceptionPause(ViewHolder holder, DownloadJob downloadJob) {
        // Only an ADD_ERROR exception changes the text; any other exception type keeps the paused
        // label.
        if(downloadJob.getExceptionType() == DownloadJob.ADD_ERROR) {
            holder.downloadStatus.setText("  任务添加失败");
        }
    }

    private class DownloadControlListener implements View.OnClickListener {

        private final DownloadJob downloadJob;
        private final ViewHolder holder;

        private DownloadControlListener(DownloadJob downloadJob, ViewHolder holder) {
            this.downloadJob = downloadJob;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The status is read at click time, so the action follows the job's current state
            // rather than the one shown at bind time. For DOWNLOADING and WAITING the labels
            // switch to paused before stop is called.
            switch (downloadJob.getStatus()) {
            case DOWNLOADING:
                holder.downloadStatus.setText("  暂停中...");
                holder.downloadControl.setText("继续下载");
                downloadJob.stop();
                break;
            case NO_USER_PAUSE:
            case PAUSE:
                popIfContinueDownloadDialog();
                break;
            case WAITING:
                holder.downloadStatus.setText("  暂停中...");
                holder.downloadControl.setText("继续下载");
                downloadJob.stop();
                break;
            default:
                break;
            }

        }

        private void popIfContinueDownloadDialog() {
            // Any network type other than Wi-Fi asks for confirmation before resuming; on Wi-Fi
            // the job starts at once.
            if (FSDevice.Network.getType(mContext) != FSDevice.Network.Type.WIFI) {
                checkIfContinueDownloadDialog();
            } else {
                start(downloadJob, holder);
            }
        }

        private void checkIfContinueDownloadDialog() {
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
            customBuilder
            .setTitle(R.string.tip)
            .setMessage(R.string.wireless_tip)
            .setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    start(downloadJob, holder);
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.pause_download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key dismisses the dialog on its first press only, when the repeat
                    // count is 0; returning false still leaves the key to the dialog's own
                    // handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            Dialog dialog1 = customBuilder.create();
            dialog1.show();
        }
    }

    /**
     * Starts the job and updates the row's labels, with the status line showing the job's rate in
     * place of the paused text.
     */
    public void start(DownloadJob downloadJob, ViewHolder holder) {
        downloadJob.start();
        holder.downloadControl.setText("暂停");
        holder.downloadStatus.setText(downloadJob.getRate());
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups; it is stored as
     * the row view's tag.
     */
    static class ViewHolder {
        ImageView poster;
        TextView downloadLength;
        Button downloadControl;
        ToggleButton btnDelete;
        ProgressBar progressBar;
        TextView downloadName;
        TextView downloadStatus;
        TextView timeLength;
        RelativeLayout completebody;
        TextView progressText;
        ImageView folderBg;
        Button btnPlay;
    }

    /**
     * In delete mode the toggle is shown with the checked state stored for this position and
     * completebody is offered focus before its children. Otherwise the toggle is INVISIBLE, which
     * keeps its layout space, and completebody's children are blocked from taking focus.
     */
    private void deleteStateHandler(ViewHolder holder, int position) {
        if (DeleteViewItem.getInstance().isDeleteState()) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            // Rows at or beyond the checked list's size are shown unchecked.
            if (position < DeleteViewItem.getInstance().getmCheckedList().size()) {
                holder.btnDelete.setChecked(DeleteViewItem.getInstance().getmCheckedList().get(position));
            } else {
                holder.btnDelete.setChecked(false);
            }
            holder.downloadControl.setVisibility(View.GONE);
            holder.completebody.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        } else {
            holder.btnDelete.setVisibility(View.INVISIBLE);
            holder.downloadControl.setVisibility(View.VISIBLE);
            holder.completebody.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    public class DeleteListener implements View.OnClickListener {
        private int mPosition = 0;

        public DeleteListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // A ToggleButton flips its state before the click listener runs, so isChecked here is
            // the new state.
            ToggleButton deleteBtn = (ToggleButton) v;
            DownloadFolderJob mDownloadFolderJob = mList.get(mPosition);
            // Passes the position together with the folder's job count, so a three-job folder at
            // row 2 sends 2 and 3 whether it is being checked or unchecked.
            int size = mDownloadFolderJob.getDownloadJobs().size();
            if (deleteBtn.isChecked()) {
                DeleteViewItem.getInstance().addDeleteCount(mPosition, size);
            } else {
                DeleteViewItem.getInstance().minusDeleteCount(mPosition, size);
            }
            // After each toggle the select-all state is recomputed and, when a delete listener is
            // registered, its title is refreshed.
            DeleteViewItem.getInstance().updateDeleteAllState();
            if (DeleteViewItem.getInstance().getmOnDeleteListener() != null) {
                DeleteViewItem.getInstance().getmOnDeleteListener().setDeleteTitle();
            }
        }
    }

    
    public class DownloadPlayListener implements View.OnClickListener {
        private int mPosition = 0;

        public DownloadPlayListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            DownloadFolderJob downloadFolder = mList.get(mPosition);
            // A one-job folder plays that job directly; a folder with more jobs opens
            // DownloadJobActivity to list them.
            if(downloadFolder.getDownloadJobs().size() == 1) {
                DownloadJob job = downloadFolder.getDownloadJobs().get(0);
                // Playback needs progress of at least 5; a job at 4, for example, shows the
                // can-play-rate toast instead.
                if (job.getProgress() >= 5) {
                    // A completed job whose file at its path has size 0 is reported as removed;
                    // any other job past the threshold is handed to FSDld for playback.
                    if (job.getStatus() == TransferConstants.TaskState.COMPLETE
                            && DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
                        Toast.makeText(mContext, R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
                    } else {
                        FSDld.getInstance().playVideo(job);
                    }
                } else {
                    Toast.makeText(mContext, R.string.download_can_play_rate, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(mContext, DownloadJobActivity.class);
                // The job list screen receives the folder's position in mList along with its media
                // name and media id.
                intent.putExtra("index", mPosition);
                intent.putExtra("mediaName", downloadFolder.getMediaName());
                intent.putExtra("mediaId", downloadFolder.getMediaId());

                mContext.startActivity(intent);
            }

        }
    }
    
    /**
     * 统计所有下载文件夹中的下载任务总数
     * 
     * @return
     */
    public int getItemCount() {
        // Sums job counts over the provider's current folder list, not over mList, so the result
        // can differ from the adapter's rows; folders of 3, 1 and 2 jobs give 6, and no folders
        // give 0.
        int mCount = 0;
        ArrayList<DownloadFolderJob> downloadTmpList = FSDld.getInstance().getProvider().getAllDownloadJobs();
        Iterator<DownloadFolderJob> iterator = downloadTmpList.iterator();
        while (iterator.hasNext()) {
            DownloadFolderJob downloadFolder = iterator.next();
            ArrayList<DownloadJob> subList = downloadFolder.getDownloadJobs();
            mCount += subList.size();
        }
        return mCount;
    }

}
