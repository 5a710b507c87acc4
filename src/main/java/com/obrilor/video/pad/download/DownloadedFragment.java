/*
 * Shows completed downloads grouped into folders in a list or grid, and handles playing them and
 * deleting them in batches. Task lists arrive through dispatchMessageCmd. Completed tasks collect
 * in mDownloadedTasks, DownloadUtils.addDownloadTaskFolder groups them into mTaskMap, and the
 * map's folders are copied into mLocalTasks, which is the list the adapter displays. The adapter
 * holds edit mode and the checked count. A long press or a delete event enters edit mode, item
 * clicks toggle checks, and the controller view toggles select-all. executeDelete then hands the
 * id of every task in each checked folder to mDownloader.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFolder;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.aggregate.AggregateUtils;
import com.obrilor.video.pad.manager.DeleteViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DownloadedFragment extends DownloadBaseFragment {

    /**
     * Created in initData after the view exists, so it is null before then; nearly every method
     * checks for null before using it.
     */
    private DownloadFolderAdapter mAdapter;

    /**
     * Holds tasks, not folders, so the select-all logic compares the adapter's checked count
     * against the number of tasks.
     */
    private List<DownloadTask> mDownloadedTasks = new ArrayList<DownloadTask>();

    /**
     * This same instance is handed to the adapter in initData and is only cleared and refilled
     * afterwards, never reassigned, so the adapter's reference stays valid.
     */
    private List<DownloadTaskFolder> mLocalTasks = new ArrayList<DownloadTaskFolder>();

    /**
     * Keyed by string and passed to DownloadUtils, which fills it; the display order still comes
     * from sorting mLocalTasks, not from the order of these keys.
     */
    private Map<String, DownloadTaskFolder> mTaskMap = new TreeMap<String, DownloadTaskFolder>();

    /**
     * 数据初始化或者更新处理
     */
    private boolean mInitialized = false;

    /**
     * Highlights the given icon only when edit mode is on and at least one item is checked; with
     * no adapter yet the icon is left alone.
     */
    protected void refreshDeleteIcon(ImageView deleteIcon) {
        if (mAdapter != null) {
            if (mAdapter.getDeleteState() && mAdapter.getDeleteTaskNum() > 0) {
                deleteIcon.setImageResource(R.drawable.pic_delete_highlight_normal);
            } else {
                deleteIcon.setImageResource(R.drawable.pic_delete_normal);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        mEmptyHeader.setText(getResources().getString(R.string.downloaded_null));
        // Select-all is toggled only in edit mode, but the controller view is refreshed on every
        // click.
        mDownloadItemController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    if (mAdapter.getDeleteState()) {
                        handleSelectAllOnClick();
                    }
                    refreshItemControlView();
                }
            }
        });
    }

    private void initData() {
        // mListMode chooses both the adapter's layout and whether the list or the grid view
        // receives it.
        mAdapter = new DownloadFolderAdapter(mContext, mLocalTasks, mListMode);
        mAdapter.setDownloadEditListener(this);
        if (mListMode) {
            mListView.setAdapter(mAdapter);
        } else {
            mGridView.setAdapter(mAdapter);
        }
    }
    
    /**
     * Counts adapter entries, which are folders, and returns 0 before the adapter exists.
     */
    public int getLocalTasks(){
    	return mAdapter != null?mAdapter.getCount():0;
    }

    /**
     * With 5 downloaded tasks and 2 checked, num 2 differs from 5, so every item is checked; once
     * all 5 are checked, the same click unchecks them all.
     */
    public void handleSelectAllOnClick() {
        if (mAdapter != null) {
            int num = mAdapter.getDeleteTaskNum();
            FSLogcat.d("DownloadFragment/Fragment", "handleSelectAllOnClick Adapter delete num = "
                    + mAdapter.getDeleteTaskNum() + " size:" + mDownloadedTasks.size());
            boolean isDelState = mAdapter.getDeleteState();
            // 全选/取消全选
            if (num != mDownloadedTasks.size()) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "已缓存->编辑->全选");
                mAdapter.setAllItemChecked(true);
                if (mListMode) {
                    refreshDeleteIcon(0, isDelState);
                } else {
                    refreshMenuIcon(0, isDelState);
                }
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "已缓存->编辑->取消全选");
                mAdapter.setAllItemChecked(false);
                if (mListMode) {
                    refreshDeleteIcon(num, isDelState);
                } else {
                    refreshMenuIcon(num, isDelState);
                }
            }
        }
    }

    @Override
    public void dispatchMessageCmd(final Message msg) {
        // Unchecked cast of the message payload; a null or empty list is ignored whatever the
        // message code.
        List<DownloadTask> tasks = (List<DownloadTask>) msg.obj;
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        switch (msg.what) {
        // Code 1 carries the initial full task list, code 2 tasks to remove, and code 3 tasks to
        // add.
        case 1:
            if (!mInitialized) {
                filterAdapterTasks(tasks);
                mInitialized = true;
            }
            break;
        case 2:
            removeTasks(tasks);
            break;
        case 3:
            addTaskFolder(tasks);
            break;
        default:
            break;
        }
    }

    /**
     * Appends to mDownloadedTasks and mTaskMap without clearing them first, so it depends on
     * mInitialized to be run only once; only mLocalTasks is rebuilt here.
     */
    private void filterAdapterTasks(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            if (DownloadUtils.isCompletedTask(task)) {
                mDownloadedTasks.add(task);
            }
        }
        mLocalTasks.clear();
        DownloadUtils.addDownloadTaskFolder(mTaskMap, mDownloadedTasks);
        for (DownloadTaskFolder folder : mTaskMap.values()) {
            mLocalTasks.add(folder);
        }
        FSLogcat.d("DownloadFragment/Fragment", "DownloadedFragment filterAdapterTasks taskFolder size:"
                + mLocalTasks.size() + " mDownloadedTasks size:" + mDownloadedTasks.size());
        if (mLocalTasks.size() > 0) {
            // Ordered by DownloadTaskFolder's own compareTo, not by the map's key order.
            Collections.sort(mLocalTasks);
            mAdapter.notifyDataSetChanged();
            showContainerData(true);
        } else {
            showContainerData(false);
        }
        refreshItemControlView();
    }
    
    /**
     * For each checked folder, every newly added task that belongs to it raises the adapter's
     * delete count by one, so a checked folder that gains 2 tasks adds 2 to mDeletedNum.
     */
    private void updateDeleteNum(List<DownloadTask> tasks){
        if(tasks == null || mAdapter == null || mTaskMap == null){
            return;
        }
        for(DownloadTaskFolder folder: mTaskMap.values()){
            for(DownloadTask task: tasks){
                if(folder.isChecked() && DownloadUtils.isInDownloadedTaskFolder(folder, task)){
                    mAdapter.mDeletedNum++;
                }
            }
        }
    }

    /**
     * Only completed tasks not already in mDownloadedTasks are merged in, and only folders not yet
     * in mLocalTasks are appended; contains relies on DownloadTaskFolder equality.
     */
    private void addTaskFolder(List<DownloadTask> tasks) {
        List<DownloadTask> addedTasks = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (DownloadUtils.isCompletedTask(task)) {
                if (!DownloadUtils.isTaskExist(task, mDownloadedTasks)) {
                    mDownloadedTasks.add(task);
                    addedTasks.add(task);
                }
            }
        }
        // Runs before the new tasks are grouped into mTaskMap, so the count covers only folders
        // that existed before this call.
        updateDeleteNum(addedTasks);//避免任务数目变化导致删除失效
        DownloadUtils.addDownloadTaskFolder(mTaskMap, addedTasks);
        for (DownloadTaskFolder folder : mTaskMap.values()) {
            if (!mLocalTasks.contains(folder)) {
                mLocalTasks.add(folder);
            }
        }
        if (mLocalTasks.size() > 0) {
            Collections.sort(mLocalTasks);
            mAdapter.notifyDataSetChanged();
            showContainerData(true);
        } else {
            showContainerData(false);
        }
        refreshItemControlView();
    }

    /**
     * Instead of patching the folders, this clears both the map and the displayed list and
     * regroups them from the tasks that remain.
     */
    private void removeTasks(List<DownloadTask> tasks) {
        FSLogcat.d("DownloadFragment/Fragment", "removeTasks mDownloadedTasks size:" + mDownloadedTasks.size());
        for (DownloadTask task : tasks) {
            if (mDownloadedTasks.contains(task)) {
                mDownloadedTasks.remove(task);
            }
        }
        mLocalTasks.clear();
        mTaskMap.clear();
        DownloadUtils.addDownloadTaskFolder(mTaskMap, mDownloadedTasks);
        for (DownloadTaskFolder folder : mTaskMap.values()) {
            mLocalTasks.add(folder);
        }
        FSLogcat.d("DownloadFragment/Fragment", "mLocalTasks size:" + mLocalTasks.size());
        if (mLocalTasks.size() > 0) {
            Collections.sort(mLocalTasks);
            mAdapter.notifyDataSetChanged();
        } else {
            showContainerData(false);
        }
        
    }

    /**
     * Grid mode uses the menu item shared through the DeleteViewItem singleton; nothing changes
     * while no item is registered.
     */
    protected void refreshMenuIcon(int num, boolean delState) {
        if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
            if (num > 0 && delState) {
                DeleteViewItem.getInstance().getmDeleteItem().setIcon(R.drawable.pic_delete_highlight_normal);
            } else {
                DeleteViewItem.getInstance().getmDeleteItem().setIcon(R.drawable.pic_delete_normal);
            }
        }
    }

    protected void updateEditMode() {
        if (mAdapter != null) {
            boolean isDelState = mAdapter.getDeleteState();
            // The controller appears only in edit mode with more than one folder; with 3 tasks and
            // 3 checked it reads deselect_all, and with 2 checked it reads check_all.
            if (mAdapter.getCount() > 1 && isDelState) {
                // 删除状态更新
                int deleteNum = mAdapter.getDeleteTaskNum();
                FSLogcat.d("DownloadFragment/Fragment", "updateEditMode deleteNum = " + deleteNum
                        + " adapter delete num = " + mDownloadedTasks.size());
                if (mListMode) {
                    refreshDeleteIcon(deleteNum, isDelState);
                } else {
                    refreshMenuIcon(deleteNum, isDelState);
                }
                mDownloadItemController.setVisibility(View.VISIBLE);
                if (deleteNum >= mDownloadedTasks.size()) {
                    mDownloadItemController.setText(R.string.deselect_all);
                } else {
                    mDownloadItemController.setText(R.string.check_all);
                }
            } else {
                mDownloadItemController.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dispatchDeleteEvent() {
        if (mAdapter != null) {
            FSLogcat.d("DownloadFragment/Fragment", "dispatchDeleteEvent current mDeleteState state is "
                    + mAdapter.getDeleteState());
            if (mAdapter.getDeleteState()) {
                int deleteNum = mAdapter.getDeleteTaskNum();
                if (deleteNum > 0) {
                    deleteTasksTip(deleteNum);
                } else {
                    mAdapter.clearDeleteState();
                    refreshItemControlView();
                }
            } else {
                mAdapter.resetDeleteState(false);
                mAdapter.setDownloadEditListener(this);
                refreshItemControlView();
            }
        }
    }

    @Override
    public void executeDelete() {
        List<String> deleteList = new ArrayList<String>();
        for (DownloadTaskFolder folder : mLocalTasks) {
            if (folder.isChecked()) {
                List<DownloadTask> tasks = folder.getDownloadTasks();
                for (DownloadTask task : tasks) {
                    if (task instanceof AggregateDownloadTask) {
                        AggregateDownloadTask ag = (AggregateDownloadTask) task;
                        AggregateDownloadTask.AggregateAttachObject agObj = (AggregateDownloadTask.AggregateAttachObject) ag.getAttachObject();
                        FSLocal.getInstance().deleteAggregateHistory(agObj.getMediaId(), agObj.getEpisodeNum());
                    }
                    deleteList.add(task.getId());
                }
            }
        }
        // Ids are collected first, so all checked folders are fully scanned before mDownloader
        // deletes anything.
        for (String taskId : deleteList) {
            mDownloader.deleteTask(taskId);
        }
        deleteList.clear();
    }

    @Override
    public void updateUI() {
        if (mAdapter != null) {
            mAdapter.clearDeleteState();
            int deleteNum = mAdapter.getCount();
            boolean isDelState = mAdapter.getDeleteState();
            if (mListMode) {
                refreshDeleteIcon(deleteNum, isDelState);
            } else {
                refreshMenuIcon(deleteNum, isDelState);
            }
            if (deleteNum == 0) {
                showContainerData(false);
            }
            refreshItemControlView();
        }
    }

    /**
     * Returns true to consume the back press only in edit mode; if items are checked, the
     * confirmation appears instead of edit mode ending.
     */
    public boolean handleBackOnDelete() {
        // back消息事件
        boolean result = false;
        if (mAdapter != null && mAdapter.getDeleteState()) {
            dispatchDeleteEvent();
            result = true;
        }
        return result;
    }

    @Override
    public void cancelDelete(boolean isAdapterEmpty) {
        mAdapter.setAllItemChecked(false);
    }

    @Override
    public void refreshItemControlView() {
        // 刷新编辑栏及菜单删除图标
        if (mAdapter != null && mAdapter.getCount() > 0) {
            updateEditMode();
        } else {
            mDownloadItemController.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onDeleteViewSelect(int deleteNum){
        FSLogcat.d("DownloadFragment/Fragment", "onDeleteViewSelect num:" + deleteNum + " all downloaded task size:" + mDownloadedTasks.size());
        if (deleteNum >= mDownloadedTasks.size()) {
            mDownloadItemController.setText(R.string.deselect_all);
        } else {
            mDownloadItemController.setText(R.string.select_all);
        }
        boolean isDelState = mAdapter.getDeleteState();
        if (mListMode) {
            refreshDeleteIcon(deleteNum, isDelState);
        } else {
            refreshMenuIcon(deleteNum, isDelState);
        }
    }

    private int getItemCount() {
        return (mLocalTasks != null) ? mLocalTasks.size() : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadTaskFolder taskFolder = (DownloadTaskFolder) parent.getAdapter().getItem(position);
        if (taskFolder == null || taskFolder.getDownloadTasks() == null || mAdapter == null) {
            return;
        }
        if (mAdapter.getDeleteState()) {
            if (taskFolder.isChecked()) {
                mAdapter.setChecked(position, false);
            } else {
                mAdapter.setChecked(position, true);
            }
        } else {
            if (taskFolder.getDownloadTasks().size() == 1) {
                DownloadTask task = taskFolder.getDownloadTasks().get(0);
                // Playback stops when the file is missing, and the toast appears only while the
                // fragment is attached to an activity.
                if(!ifDownloadFileExist(task)){
                    if (getActivity()!= null){
                        showFileNotFoundToast(getActivity());
                    }
                    return;
                }
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "个人中心->缓存->已缓存->播放->" + taskFolder.getMediaId() + "|" + task.getDisPalyName());
                // Aggregate tasks play through AggregateUtils using their attach object; other
                // tasks play by id in LocalPlayActivity.
                if (task instanceof AggregateDownloadTask) {
                    AggregateUtils.playAggregateDldVideo(getActivity(), (AggregateDownloadTask.AggregateAttachObject) task.getAttachObject(),
                            0);
                } else {
                    LocalPlayActivity.play(mContext, task.getId());
                }
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "个人中心->缓存->已缓存->进入合集->" + taskFolder.getMediaId() + "|" + taskFolder.getMediaName());
                DownloadedMediaActivity.startActivity(mContext, taskFolder.getMediaId(), taskFolder.getMediaName());
            }
        }
    }

    private void setItemLongClickState() {
        if (mAdapter != null) {
            mAdapter.resetDeleteState(false);
            refreshItemControlView();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemLongClick(parent, view, position, id);
        if (mAdapter != null && !mAdapter.getDeleteState()) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "缓存管理->已缓存->长按->" + position);
            setItemLongClickState();
            mAdapter.setChecked(position, true);
            return true;
        }
        return false;
    }
    /**
     * Uses a custom layout centred on screen instead of the default text toast.
     */
    public static void showFileNotFoundToast(Context context){
        Toast toast = new Toast(context);
        View toastContent = LayoutInflater.from(context).inflate(R.layout.download_file_not_exist, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastContent);
        toast.show();
    }
    
    /**
     * For aggregate tasks only the first file entity's path is checked. Other tasks count as
     * present if either the file path or that path with ".fc!" appended exists. Any exception is
     * printed and leaves the result true.
     */
    public static boolean ifDownloadFileExist(DownloadTask downloadTask){
        boolean ifExist = true;
        try {
            if (AggregateDownloadTask.class.isInstance(downloadTask)) {
                AggregateDownloadTask.AggregateAttachObject attachObject = (AggregateDownloadTask.AggregateAttachObject) downloadTask.getAttachObject();
                if (attachObject.getFileEntities() == null || attachObject.getFileEntities().size() == 0){
                    return false;
                }
                File aggregateFile = new File(attachObject.getFileEntities().get(0).getPath());
                if (!aggregateFile.exists()) {
                    return false;
                }
            } else {
                File fileMp4 = new File(downloadTask.getFilePath());
                if(!fileMp4.exists()){
                    File fileFC = new File(downloadTask.getFilePath() + ".fc!");
                    if(!fileFC.exists()){
                        ifExist = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifExist;
    }
}
