/*
 * Keeps the DownloadTask rows of a side-panel download list, plus a list of checked flags indexed
 * by row position for multi-select delete. Add and update calls append only tasks that are not
 * already listed. Remove and delete calls drop a row together with its flag. Every
 * notifyDataSetChanged re-sorts the rows with EpisodeNumComparator before the base adapter
 * redraws. Check changes move the inherited mDeletedNum count and report it to
 * mDownloadEditListener, while subclasses supply getView.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DownloadBaseSideAdapter extends DownloadBaseAdapter<DownloadTask>{
    
    protected static final String TAG = "DownloadSideBaseAdapter/Adapter";    
    // 多选删除状态检测
    protected ArrayList<Boolean> mChecked;
    
    public DownloadBaseSideAdapter(Context context,
            List<DownloadTask> tasks, boolean isListMode, boolean isDownloaded) {
        super(context, tasks, isListMode, isDownloaded);
    }

    /**
     * 从列表中移除任务
     * 
     * @param taskList 要移除的任务
     */
    public void removeTask(List<DownloadTask> taskList) {
        for (DownloadTask downloadTask : taskList) {
            removeRow(downloadTask);
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * For aggregate tasks, this also deletes the stored aggregate history keyed by the attached
     * media id and episode number, then drops the row and asks the downloader to delete the task
     * by id. Unlike removeTask it does not call notifyDataSetChanged, so the caller must refresh
     * the list.
     */
    public void deleteTask(FSDownload downloader, List<DownloadTask> taskList) {
        for (DownloadTask downloadTask : taskList) {
            if (downloadTask instanceof AggregateDownloadTask) {
                AggregateDownloadTask ag = (AggregateDownloadTask) downloadTask;
                AggregateDownloadTask.AggregateAttachObject agobj = (AggregateDownloadTask.AggregateAttachObject) ag.getAttachObject();
                FSLocal.getInstance().deleteAggregateHistory(agobj.getMediaId(), agobj.getEpisodeNum());
            }
            removeRow(downloadTask);
            downloader.deleteTask(downloadTask.getId());
        }
    }
    
    /**
     * Behaves the same as addTask: only tasks that DownloadUtils.isTaskExist reports as missing
     * from mList are appended, and rows already listed keep their old objects.
     */
    public void updateTask(List<DownloadTask> updatedList) {
        for (DownloadTask downloadTask : updatedList) {
            if (!DownloadUtils.isTaskExist(downloadTask, mList)) {
                mList.add(downloadTask);
            }
        }
        this.notifyDataSetChanged();
    }

    public void addTask(List<DownloadTask> addtaskList) {
        for (DownloadTask downloadTask : addtaskList) {
            if (!DownloadUtils.isTaskExist(downloadTask, mList)) {
                mList.add(downloadTask);
            }
        }
        this.notifyDataSetChanged();
    }

    // 更新判断用
    public void onChange(List<DownloadTask> changedTask) {
        // An empty list clears every row. Otherwise rows are overwritten position by position, so
        // mList must already hold at least as many rows as changedTask, and rows past that count
        // are kept. mChecked is rebuilt with one false flag per changed task.
        if (changedTask != null && changedTask.size() == 0) {
            this.mList.clear();
        }
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < changedTask.size(); i++) {
            DownloadTask task = changedTask.get(i);
            this.mList.set(i, task);
            mChecked.add(false);
        }
        this.notifyDataSetChanged();
    }

    public ArrayList<Boolean> getCheckedList() {
        return mChecked;
    }

    @Override
    public void setAllItemChecked(boolean check) {
        if (mChecked != null) {
            for (int i = 0; i < mChecked.size(); i++) {
                mChecked.set(i, check);
            }
            if (check) {
                // Selecting all sets the count to getCount(), the number of rows.
                mDeletedNum = getCount();
            } else {
                mDeletedNum = 0;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void setChecked(int position, boolean bChecked) {
        // A position out of range, or no flag list yet, is ignored, so the count does not change
        // and the listener is not called.
        if (mChecked != null && position >= 0 && position < mChecked.size()) {
            mChecked.set(position, bChecked);
            if (bChecked) {
                mDeletedNum++;
            } else {
                mDeletedNum--;
            }
            notifyDataSetChanged();
            mDownloadEditListener.onDeleteViewSelect(mDeletedNum);
        }
    }
    
    @Override
    public void notifyDataSetChanged() {
        try {
            // Sorting on every refresh keeps rows in episode order whatever order tasks were added
            // in. A failing sort is only logged, and the base refresh still runs.
            EpisodeNumComparator<DownloadTask> compare = new EpisodeNumComparator<DownloadTask>(mIsDownloaded);
            Collections.sort(mList, compare);
        } catch (Exception e) {
            FSLogcat.e(TAG, "notifyDataSetChanged exception");
        }
        super.notifyDataSetChanged();
    }
    
    /**
     * Finds the task by indexOf, then removes the row and, when present, the flag at the same
     * index so the later flags still line up with their rows. Tasks that are not listed are
     * ignored.
     */
    private void removeRow(DownloadTask task) {
        int index = mList.indexOf(task);
        if (index < 0) {
            return;
        }
        mList.remove(index);
        if (mChecked != null && index < mChecked.size()) {
            mChecked.remove(index);
        }
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Bound to one row position: it moves the deleted count by the toggle's new state, stores that
     * state in mChecked and reports the count, without redrawing the list.
     */
    public class DownloadTaskEditListener implements View.OnClickListener {
        private int mPosition;

        public DownloadTaskEditListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ToggleButton) {
                ToggleButton deleteBtn = (ToggleButton) v;
                if (deleteBtn.isChecked()) {
                    mDeletedNum++;
                } else {    
                    mDeletedNum--;
                }
                mChecked.set(mPosition, deleteBtn.isChecked());
                mDownloadEditListener.onDeleteViewSelect(mDeletedNum);
            }
        }
    }

}
