/*
 * Binds completed download tasks to 60dp-high rows that show a name, a play control and a delete
 * toggle. The constructor passes true as the base adapter's fourth argument. getView reuses rows
 * through ViewHolder, attaches new play and edit listeners on each bind, and updateDeleteState
 * picks which control is visible from the inherited delete state and mChecked list.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSScreen;

import java.util.List;

/**
 * 下载完成界面adapter
 */
public class DownloadedTaskAdapter extends DownloadBaseSideAdapter {

    DownloadedTaskAdapter(Context context, List<DownloadTask> mlist,
            boolean listMode) {
        super(context, mlist, listMode, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only on inflation, and recycled rows reuse the holder kept in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.downloaded_list_row, null);
            TextView info = (TextView)convertView
                    .findViewById(R.id.download_item_info);
            // Hidden once at inflation, so recycled rows keep it hidden.
            info.setVisibility(View.GONE);
            holder.downloadName = (TextView)convertView
                    .findViewById(R.id.download_name);
            holder.downloadPlay = (TextView)convertView
                    .findViewById(R.id.right_play);
            holder.downloadDelete = (ToggleButton)convertView
                    .findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Set on each bind, converting 60dp to pixels for the current screen density.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                FSScreen.dip2px(mContext, 60));
        convertView.setLayoutParams(lp);

        if (mList != null) {
            DownloadTask task = null;
            // A position outside mList leaves task null and the row's views untouched.
            if (position < mList.size()) {
                task = mList.get(position);
            }

            if (task != null) {
                holder.downloadName.setText(task.getDisPalyName());
                // New listeners on each bind make a recycled row act on its current task and
                // position, not a previous one.
                holder.downloadPlay.setOnClickListener(new DownloadTaskPlayListener(mContext,task));
                holder.downloadDelete.setOnClickListener(new DownloadTaskEditListener(position));
                
                // 更新编辑按钮状态
                updateDeleteState(task, holder, position);
            }
        }
        return convertView;
    }

    private void updateDeleteState(DownloadTask task, ViewHolder holder,
            int position) {
        // In delete mode the toggle replaces the play control and mirrors mChecked; otherwise only
        // play is shown.
        if (getDeleteState()) {
            holder.downloadDelete.setVisibility(View.VISIBLE);
            holder.downloadPlay.setVisibility(View.GONE);
            // Grows mChecked with false until this position is a valid index. For example, size 3
            // and position 5 add three entries, giving size 6. In this branch the toggle is then
            // set from mChecked.
            if (position >= mChecked.size()) {
                for (int i = mChecked.size() - 1; i < position; i++)
                    mChecked.add(false);
                holder.downloadDelete.setChecked(mChecked.get(position));
            } else {
                holder.downloadDelete.setChecked(mChecked.get(position));
            }

        } else {
            holder.downloadPlay.setVisibility(View.VISIBLE);
            holder.downloadDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views in the convertView tag so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView    downloadName;
        ToggleButton downloadDelete;
        TextView    downloadPlay;
    }
}
