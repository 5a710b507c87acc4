/*
 * Base fragment for side-panel download lists that drives the adapter's delete mode. It reads the
 * adapter's delete state and selected count to switch the controller text between select all and
 * deselect all, and to highlight either a delete icon in list mode or a shared menu item
 * otherwise. dispatchDeleteEvent toggles the mode: entering resets the delete state, leaving with
 * selections asks for confirmation through deleteTasksTip, and leaving with none clears the state.
 * A back press in delete mode goes through the same method.
 */
package com.obrilor.video.pad.download;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.DeleteViewItem;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadBaseSideFragment extends DownloadBaseFragment {
    
    protected static final String TAG = "DownloadFragment/Fragment";    
    // 本地正在下载的任务
    protected List<DownloadTask> mLocalTasks = new ArrayList<DownloadTask>();  
    protected DownloadBaseSideAdapter mAdapter;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }  
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);
    }
    
    protected void setItemLongClickState() {
        if (mAdapter != null) {
            mAdapter.resetDeleteState(false);
            refreshItemControlView();
        }
    }
    
    /**
     * Counts mLocalTasks, not adapter rows; onDeleteViewSelect compares the selection count
     * against this number.
     */
    protected int getItemCount() {
        if (mLocalTasks != null) {
            return mLocalTasks.size();
        }
        return 0;
    }
    
    protected void refreshDeleteIcon(ImageView deleteIcon) {
        if (mAdapter != null) {
            if (mAdapter.getDeleteState() && mAdapter.getDeleteTaskNum() > 0) {
                deleteIcon.setImageResource(R.drawable.pic_delete_highlight_normal);
            } else {
                deleteIcon.setImageResource(R.drawable.pic_delete_normal);
            }
        }
    }    
    
    /**
     * Pairs each true flag with the task at the same index in the adapter's list and skips flags
     * past the end of that list. For example, flags [true, false, true] over two tasks yield only
     * the first task. Needs mAdapter and its checked list to be non-null.
     */
    protected List<DownloadTask> getPendingDeleteTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        ArrayList<Boolean> bools = mAdapter.getCheckedList();
        List<DownloadTask> uncompletedTasks = mAdapter.getTasks();
        for (int i = 0; i < bools.size(); i++) {
            if (bools.get(i) && i < uncompletedTasks.size()) {
                tasks.add(uncompletedTasks.get(i));
            }
        }
        return tasks;
    }
    
    @Override
    public void onDeleteViewSelect(int num) {
        FSLogcat.d(TAG, "onDeleteViewSelect" + " num:" + num);
        // Once every item is selected, the controller offers deselect all instead.
        if (num == getItemCount()) {
            mDownloadItemController.setText(R.string.deselect_all);
        } else {
            mDownloadItemController.setText(R.string.select_all);
        }
        if (mListMode) {
            refreshDeleteIcon(num, mAdapter.getDeleteState());
        } else {
            refreshMenuIcon(num, mAdapter.getDeleteState());
        }
    }
    
    protected void updateEditMode() {
        if (mAdapter != null) {
            boolean isDelState = mAdapter.getDeleteState();
            // The controller shows only in delete state with more than one row. When not in list
            // mode, the menu icon is refreshed only while getCurrentIndex() is 0.
            if (mAdapter.getCount() > 1 && isDelState) {
                int deleteNum = mAdapter.getDeleteTaskNum();
                if (mListMode) {
                    refreshDeleteIcon(deleteNum, isDelState);
                } else {
                    if (getCurrentIndex() == 0) {
                        refreshMenuIcon(deleteNum, isDelState);
                    }
                }
                mDownloadItemController.setVisibility(View.VISIBLE);
                if (deleteNum == mAdapter.getCount()) {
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
    public void updateUI() {
        // Only hides the data container when the list is empty; it is never shown again here.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            showContainerData(false);
        }
    }
    
    /**
     * Returns true so the back press is consumed after leaving delete mode; returns false outside
     * delete mode.
     */
    public boolean handleBackOnDelete() {
        if (mAdapter != null && (mAdapter.getDeleteState())) {
            dispatchDeleteEvent();
            return true;
        }
        return false;
    }

    protected void refreshMenuIcon(int num, boolean delState) {
        // The delete menu item is held by the DeleteViewItem singleton and may be absent, in which
        // case nothing changes. It is highlighted only with a positive count while in delete
        // state.
        if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
            if (num > 0 && delState) {
                DeleteViewItem.getInstance().getmDeleteItem().setIcon(R.drawable.pic_delete_highlight_normal);
            } else {
                DeleteViewItem.getInstance().getmDeleteItem().setIcon(R.drawable.pic_delete_normal);
            }
        }
    }
    
    @Override
    public void dispatchDeleteEvent() {
        if (mAdapter != null) {
            boolean deleteState = mAdapter.getDeleteState();
            FSLogcat.d(TAG, "dispatchDeleteEvent current mDeleteState state is " + deleteState);
            // In delete mode, a positive count leads to the confirmation tip, while zero just
            // leaves the mode and refreshes the controls.
            if (deleteState) {
                int deleteNum = mAdapter.getDeleteTaskNum();
                if (deleteNum > 0) {
                    deleteTasksTip(deleteNum);
                } else {
                    mAdapter.clearDeleteState();
                    refreshItemControlView();
                }
            } else {
                mAdapter.resetDeleteState(false);
                refreshItemControlView();
            }
        }
    }
}
