package com.obrilor.video.pad.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;

/**
 * 一个媒体的下载任务列表（DownloadJobActivity）。删除模式和选中状态来自DeleteViewItem。
 */
public class DownloadJobAdapter extends ArrayListAdapter<DownloadJob> {

    public DownloadJobAdapter(ArrayList<DownloadJob> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        DownloadJob job = mList.get(position);
        FSImageLoader.displayPoster(job.getEntity().getPoster(), holder.poster);
        holder.folderBg.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        holder.timeLength.setVisibility(View.GONE);
        holder.downloadName.setText(job.getEntity().getEpisodeName());
        if (job.getProgress() == 100) {
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadStatus.setText("已完成");
            if (DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
                holder.downloadLength.setText(mContext.getString(R.string.file_has_been_removed));
            } else {
                holder.downloadLength.setText(DownloadUtils.getTotalSize(job.getTotalSize()));
            }
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(job.getProgress());
            holder.downloadLength.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize()) + "|"
                    + DownloadUtils.getTotalSize(job.getTotalSize()));
            switch (job.getStatus()) {
            case DOWNLOADING:
                holder.downloadStatus.setText(job.getRate());
                holder.downloadControl.setText("暂停");
                break;
            case NO_USER_PAUSE:
            case PAUSE:
                holder.downloadStatus.setText(job.getExceptionType() == DownloadJob.ADD_ERROR ? "  任务添加失败" : "  暂停中...");
                holder.downloadControl.setText("继续下载");
                break;
            case WAITING:
                holder.downloadStatus.setText("  等待中...");
                holder.downloadControl.setText("暂停");
                break;
            default:
                break;
            }
            holder.downloadControl.setOnClickListener(new DownloadControlListener(job, holder));
        }
        // 删除模式：显示选择框，隐藏下载控制
        DeleteViewItem deleteItem = DeleteViewItem.getInstance();
        if (deleteItem.isDeleteState()) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            if (position < deleteItem.getmCheckedList().size()) {
                holder.btnDelete.setChecked(deleteItem.getmCheckedList().get(position));
            } else {
                holder.btnDelete.setChecked(false);
            }
            holder.downloadControl.setVisibility(View.GONE);
            holder.completebody.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        } else {
            holder.btnDelete.setVisibility(View.INVISIBLE);
            holder.downloadControl.setVisibility(job.getProgress() == 100 ? View.GONE : View.VISIBLE);
            holder.completebody.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        holder.btnDelete.setOnClickListener(deleteItem.new DeleteListener(position));
        return convertView;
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
                holder.downloadStatus.setText("  暂停中...");
                holder.downloadControl.setText("继续下载");
                break;
            case NO_USER_PAUSE:
            case PAUSE:
                // 非WiFi网络下先询问是否继续下载
                if (FSDevice.Network.getType(mContext) != FSDevice.Network.Type.WIFI) {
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
            holder.downloadControl.setText("暂停");
            holder.downloadStatus.setText(job.getRate());
        }
    }

    static class ViewHolder {
        ImageView poster;
        TextView downloadName;
        ToggleButton btnDelete;
        ProgressBar progressBar;
        TextView downloadLength;
        TextView progressText;
        TextView downloadStatus;
        Button downloadControl;
        TextView timeLength;
        RelativeLayout completebody;
        ImageView folderBg;
    }
}
