/*
 * Adapter over download folders, each holding one or more downloaded tasks, shown as list rows or
 * poster tiles. A folder with several tasks shows its media name, total and task count, while a
 * folder with one task shows that task's name and size or poster. Selection is kept on each
 * folder's checked flag, but mDeletedNum counts tasks rather than folders, so checking a folder
 * adds its task count. getView binds a DeleteListener for each position, and
 * updateDownloadTaskState shows the toggles only in delete state.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFolder;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

public class DownloadFolderAdapter extends DownloadBaseAdapter<DownloadTaskFolder> {

    public DownloadFolderAdapter(Context context, List<DownloadTaskFolder> tasks, boolean mode) {
        // Folders are always treated as downloaded, so isDownloaded is passed as true.
        super(context, tasks, mode, true);
    }
    
    @Override
    public void setAllItemChecked(boolean check) {
        if (mList != null) {
            // Sums task counts over all folders. For folders of 3 and 1 tasks, checking all gives
            // 4 and unchecking gives 0.
            int deleteNum = 0;
            for (DownloadTaskFolder taskFolder : mList) {
                taskFolder.setChecked(check);
                int size = taskFolder.getDownloadTasks().size();
                if (check) {
                    deleteNum += size;
                }
            }
            if (!check) {
                deleteNum = 0;
            }     
            mDeletedNum =  deleteNum;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setChecked(int position, boolean bChecked) {
        // No bounds check is made, so position must be within mList. Each call moves the count by
        // the folder's task count; checking a 3-task folder raises it by 3.
        DownloadTaskFolder folderJob = mList.get(position);
        folderJob.setChecked(bChecked);
        int size = folderJob.getDownloadTasks().size();
        if (bChecked) {
            folderJob.setChecked(true);
            mDeletedNum += size;
        } else {
            folderJob.setChecked(false);
            mDeletedNum -= size;
        }
        notifyDataSetChanged();
        mDownloadEditListener.onDeleteViewSelect(mDeletedNum);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each holder gets only the views of the layout it was inflated from, so the binding below
        // touches only the fields for the current mode.
        if (convertView == null) {
            holder = new ViewHolder();
            if (mIsListMode) {
                convertView = mInflater.inflate(R.layout.downloaded_list_row, null);
                holder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
                holder.downloadInfo = (TextView) convertView.findViewById(R.id.download_item_info);   
                //如果是单个视频，显示"播放"文本
                holder.downloadPlay = (TextView) convertView.findViewById(R.id.right_play);
                holder.downloadItemMore = (ImageView) convertView.findViewById(R.id.item_more);             
                holder.downloadDelete = (ToggleButton) convertView.findViewById(R.id.btn_delete);
                
                holder.downloadDelete.setBackgroundResource(R.drawable.localvideoswitchselector);
            } else {             
                convertView = mInflater.inflate(R.layout.downloaded_still_item, null);
                holder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
                holder.downloadStillView = (ImageView) convertView.findViewById(R.id.still_image_view);
                holder.downloadMaskView = convertView.findViewById(R.id.still_mask);
                holder.downloadInfoContainer = (LinearLayout) convertView.findViewById(R.id.download_info);
                holder.downloadTaskFolderSize = (TextView) convertView.findViewById(R.id.task_size);
                holder.downloadTaskFolderNum = (TextView) convertView.findViewById(R.id.task_num);     
                holder.downloadDelete = (ToggleButton) convertView.findViewById(R.id.btn_delete);
                
                holder.downloadDelete.setBackgroundResource(R.drawable.download_still_switch_selector);
            }
            adjustView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row shows another folder: its delete box must toggle that one.
        holder.downloadDelete.setOnClickListener(new DeleteListener(position));

        /* 位置超出列表范围时直接返回 */
        if (position >= mList.size()) {
            // Positions past the list return the recycled row without binding it.
            return convertView;
        }
        
        DownloadTaskFolder taskFolder;
        if (mList != null) {
            taskFolder = mList.get(position);
        } else {
            return null;
        }
        // get(0) requires each folder to hold at least one task.
        if (taskFolder.getDownloadTasks() != null) {
            int size = taskFolder.getDownloadTasks().size();
            DownloadTask task = taskFolder.getDownloadTasks().get(0);
            // Several tasks show folder-level data; a single task is shown directly as that task.
            if (size > 1) {
                /*****列表模式与缩略图模式特殊处理开始********************************************************/
                if (mIsListMode) {
                    holder.downloadName.setText(taskFolder.getMediaName());
                    holder.downloadInfo.setText(taskFolder.getTotal() + " | " + mContext.getString(R.string.downloaded_item_info, size));
                    holder.downloadItemMore.setVisibility(View.VISIBLE);
                    holder.downloadPlay.setVisibility(View.GONE);
                } else {
                    holder.downloadName.setText(taskFolder.getMediaName());
                    String url = DownloadUtils.getTaskStill(task);
                    if (TextUtils.isEmpty(url)) {
                        // Clearing the remembered url makes a later setImage with any real url
                        // load again.
                        holder.url = "";
                        holder.downloadStillView.setImageResource(R.drawable.icon_media_video_default_icon);
                    } else {
                        // setImage skips the reload when this holder already shows the same url.
                        holder.setImage(url);                                     
                    }
                    holder.downloadMaskView.setVisibility(View.VISIBLE);
                    holder.downloadInfoContainer.setVisibility(View.VISIBLE);
                    holder.downloadTaskFolderSize.setText(taskFolder.getTotal());
                    holder.downloadTaskFolderNum.setText(mContext.getString(R.string.downloaded_item_info, size));
                }
                /*****列表模式与缩略图模式特殊处理结束********************************************************/
            } else {
                /*****列表模式与缩略图模式特殊处理开始********************************************************/
                holder.downloadName.setText(task.getDisPalyName());
                
                if (mIsListMode) {
                    holder.downloadInfo.setText(DownloadUtils.getDownloadedSize(task.getTotalSize()));
                    holder.downloadItemMore.setVisibility(View.GONE);
                    holder.downloadPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadMaskView.setVisibility(View.GONE);
                    holder.downloadInfoContainer.setVisibility(View.GONE);
                    String url = DownloadUtils.getTaskStill(task);
                    // The url is recorded here as well, so setImage's comparison stays correct
                    // when this holder is reused for a multi-task folder.
                    holder.url = url;
                    FSImageLoader.displayPoster(url, holder.downloadStillView);
                }
                /*****列表模式与缩略图模式特殊处理结束********************************************************/
            }
        }
        // Delete state is applied last so its visibility changes override the ones set above; in
        // list mode it hides the play and more views.
        updateDownloadTaskState(holder, taskFolder);      
        return convertView;
    }
    
    private void adjustView(View convertView) {
        // Only list rows get a fixed height; grid tiles keep the layout params from inflation.
        if (mIsListMode) {
            // The row height is taken from the dld_item_height dimension.
            int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dld_item_height);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(lp);
        }
    }
    
    private void updateDownloadTaskState(ViewHolder holder, DownloadTaskFolder taskFolder) {
        if (getDeleteState()) {
            holder.downloadDelete.setChecked(taskFolder.isChecked());
            holder.downloadDelete.setVisibility(View.VISIBLE);
            if (mIsListMode) {
                holder.downloadPlay.setVisibility(View.GONE);
                holder.downloadItemMore.setVisibility(View.GONE);
            }
        } else {
            holder.downloadDelete.setVisibility(View.GONE);
        }
    }
    
    /**
     * url holds the last poster requested for this holder and lets setImage skip repeated loads.
     */
    static class ViewHolder {
        TextView downloadName;
        TextView downloadInfo;
        TextView downloadPlay;
        ImageView downloadItemMore;
        ImageView downloadStillView;
        TextView downloadTaskFolderSize;
        TextView downloadTaskFolderNum;
        View downloadMaskView;
        LinearLayout downloadInfoContainer;        
        ToggleButton downloadDelete;
        String url = "";
        public void setImage(final String url) {
            if(url.equals(this.url))return;
            this.url = url;          
            FSImageLoader.displayPoster(url, downloadStillView);
            downloadStillView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Driven by the toggle's new state, it checks or unchecks the folder at its position and moves
     * the count by the folder's task count. Positions no longer in the list are ignored. It does
     * not redraw the list, since the toggle already shows the new state.
     */
    private class DeleteListener implements View.OnClickListener {
        public int mPosition;

        public DeleteListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ToggleButton) {
                ToggleButton buttonView = (ToggleButton) v;
                if (mPosition < mList.size()) {
                    DownloadTaskFolder folderJob = mList.get(mPosition);
                    int size = folderJob.getDownloadTasks().size();
                    if (buttonView.isChecked()) {
                        folderJob.setChecked(true);
                        mDeletedNum += size;
                    } else {
                        folderJob.setChecked(false);
                        mDeletedNum -= size;
                    }
                    FSLogcat.d("DownloadBaseAdapter/Adapter", "DeleteListener onClick >> current size:" + size + " total delete num:" + mDeletedNum);
                    mDownloadEditListener.onDeleteViewSelect(mDeletedNum);
                }
            }
        }
    }
}
