package com.obrilor.video.pad.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.dld.DownloadFolderJob;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;

/**
 * 侧边栏的下载文件夹列表：多集的文件夹显示集数和总大小，单集的显示该任务的进度和控制。
 * mChecked按位置记录删除模式下选中的文件夹，deletedNum是选中文件夹内的任务数。
 */
public class DownloadFolderSideAdapter extends ArrayListAdapter<DownloadFolderJob> {

    private boolean deleteState;
    public ArrayList<Boolean> mChecked;
    public int deletedNum;

    public DownloadFolderSideAdapter(ArrayList<DownloadFolderJob> list, Activity context) {
        super(list, context);
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < getCount(); i++) {
            mChecked.add(false);
        }
    }

    public boolean isDeleteState() {
        return deleteState;
    }

    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mContext.getLayoutInflater().inflate(R.layout.download_side_row, null);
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
        DownloadFolderJob folderJob = mList.get(position);
        ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
        boolean showControl = false;
        if (jobs.size() > 1) {
            holder.folderBg.setVisibility(View.VISIBLE);
            holder.downloadName.setText(folderJob.getMediaName());
            holder.downloadLength.setText("共" + jobs.size() + "个视频 | " + folderJob.getTotal());
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        } else {
            DownloadJob job = jobs.get(0);
            holder.folderBg.setVisibility(View.GONE);
            holder.downloadName.setText(job.getDisPalyName());
            if (job.getProgress() == 100) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                if (DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
                    holder.downloadLength.setText("已完成/" + mContext.getString(R.string.file_has_been_removed));
                } else {
                    holder.downloadLength.setText(DownloadUtils.getTotalSize(job.getTotalSize()) + "  完成");
                }
            } else {
                showControl = true;
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(job.getProgress());
                holder.downloadLength.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize()) + "/"
                        + DownloadUtils.getTotalSize(job.getTotalSize()));
                switch (job.getStatus()) {
                case DOWNLOADING:
                    holder.progressText.setText("  |  " + job.getRate());
                    holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
                    break;
                case NO_USER_PAUSE:
                case PAUSE:
                    holder.progressText.setText(job.getExceptionType() == DownloadJob.ADD_ERROR ? "  任务添加失败" : "  暂停中...");
                    holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                    break;
                case WAITING:
                    holder.progressText.setText("  等待中...");
                    holder.downloadControl.setImageResource(R.drawable.download_waitbtn_selector);
                    break;
                default:
                    break;
                }
                holder.downloadControl.setOnClickListener(new DownloadControlListener(job, holder));
            }
        }
        if (deleteState) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            while (mChecked.size() <= position) {
                mChecked.add(false);
            }
            holder.btnDelete.setChecked(mChecked.get(position));
            holder.downloadControl.setVisibility(View.GONE);
            holder.rlDownLayout.setBackgroundResource(R.drawable.video_listview_bg);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.downloadControl.setVisibility(showControl ? View.VISIBLE : View.GONE);
            holder.rlDownLayout.setBackgroundResource(R.drawable.download_folder_selector);
        }
        holder.btnDelete.setOnClickListener(new DeleteListener(position));
        return convertView;
    }

    /**
     * 在宿主的标题栏显示“已选择N个视频”；没有选中时恢复标题
     */
    public void showUserSelecedItem() {
        View title = mContext.findViewById(R.id.download_middle_title);
        View selectedLayout = mContext.findViewById(R.id.userselectdeleteitem);
        TextView selectedCount = (TextView) mContext.findViewById(R.id.deletecount);
        View deleteIcon = mContext.findViewById(R.id.deleteicon);
        boolean selected = deletedNum > 0;
        if (title != null) {
            title.setVisibility(selected ? View.GONE : View.VISIBLE);
        }
        if (selectedLayout != null) {
            selectedLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if (selectedCount != null) {
            selectedCount.setText(mContext.getString(R.string.selected_up) + " " + deletedNum + " "
                    + mContext.getString(R.string.selected_below));
        }
        if (deleteIcon != null) {
            deleteIcon.setBackgroundResource(selected ? R.drawable.pic_delete_highlight_normal
                    : R.drawable.pic_delete_normal);
        }
    }

    private class DeleteListener implements View.OnClickListener {
        private final int mPosition;

        private DeleteListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            boolean checked = ((ToggleButton) v).isChecked();
            int size = mList.get(mPosition).getDownloadJobs().size();
            deletedNum += checked ? size : -size;
            mChecked.set(mPosition, checked);
            showUserSelecedItem();
        }
    }

    private class DownloadControlListener implements View.OnClickListener {
        private final DownloadJob job;
        private final ViewHolder holder;

        private DownloadControlListener(DownloadJob job, ViewHolder holder) {
            this.job = job;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (job.getStatus()) {
            case DOWNLOADING:
            case WAITING:
                job.pauseByUser();
                holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                holder.progressText.setText("  暂停中...");
                break;
            case NO_USER_PAUSE:
            case PAUSE:
                // 移动网络下先询问是否继续下载
                if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE) {
                    new AlertDialog.Builder(mContext).setTitle(R.string.tip).setMessage(R.string.wireless_tip)
                            .setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    start();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.pause_download, null).create().show();
                } else {
                    start();
                }
                break;
            default:
                break;
            }
        }

        private void start() {
            job.start();
            holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
            holder.progressText.setText("  |  0.0KB/s");
        }
    }

    private static class ViewHolder {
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
