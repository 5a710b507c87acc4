/*
 * Shows the completed download tasks that belong to one media id, under a header with a title and
 * an edit/delete label. getDownloadedMediaFragment stores the id and name as arguments, onCreate
 * reads them, and onActivityCreated wires the header and binds a DownloadedTaskAdapter over the
 * inherited mLocalTasks list. Task lists arrive through dispatchMessageCmd, which refreshes,
 * removes or appends rows, keeping only tasks that match mMediaId. In delete mode, clicks toggle
 * per-row checks and the edit label becomes a delete trigger. Outside it, a row click plays the
 * task if its file exists and its state or progress allows.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.utils.DownloadUtils;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.aggregate.AggregateUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadedMediaFragment extends DownloadBaseSideFragment implements OnClickListener {
    public final static String KEY_MEDIA_ID   = "media_id";
    public final static String KEY_MEDIA_NAME = "media_name";
    public final static String KEY_MODE       = "mode";

    private LinearLayout       mHeader;
    private TextView           mTitle;
    private TextView           mEdit;
    /**
     * Filter key passed to DownloadUtils.isCurrentMidea for every refresh and append; it stays
     * null when no arguments bundle was set.
     */
    private String             mMediaId;
    private String             mMediaName;

    /**
     * Values go into the arguments bundle rather than fields, so Android restores them when it
     * re-creates the fragment.
     */
    public static DownloadedMediaFragment getDownloadedMediaFragment(String mediaId, String mediaName) {
        DownloadedMediaFragment fragment = new DownloadedMediaFragment();
        Bundle data = new Bundle();
        data.putBoolean(KEY_MODE, true);
        data.putString(KEY_MEDIA_ID, mediaId);
        data.putString(KEY_MEDIA_NAME, mediaName);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mMediaId = data.getString(KEY_MEDIA_ID);
            mMediaName = data.getString(KEY_MEDIA_NAME);
        }
        FSLogcat.d("DownloadFragment/Fragment", "onCreate media id is: " + mMediaId + " media name is: " + mMediaName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The select-all listener set in initView reads mAdapter only when clicked, so creating
        // the adapter afterwards in initData still works.
        initView();
        initData();
    }

    private void initView() {
        // In delete mode a click flips between checking and clearing every row, and
        // refreshItemControlView then updates the edit controls if rows remain.
        mDownloadItemController.setOnClickListener(new OnClickListener() {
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
        mHeader = (LinearLayout)mRootView.findViewById(R.id.header);
        mHeader.setVisibility(View.VISIBLE);
        mTitle = (TextView)mHeader.findViewById(R.id.fragment_title);
        mTitle.setText(mMediaName);
        mEdit = (TextView)mHeader.findViewById(R.id.fragment_edit);
        mEdit.setOnClickListener(this);
        showContainerData(true);
    }

    private void initData() {
        // The adapter is built over mLocalTasks, the same list that filterAdapterTasks clears,
        // refills and hands to onChange.
        mAdapter = new DownloadedTaskAdapter(mContext, mLocalTasks, mListMode);
        mAdapter.setDownloadEditListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void dispatchMessageCmd(Message msg) {
        // msg.obj is cast to a task list without checking. A null or empty list, or a missing
        // adapter, drops the message whatever msg.what is.
        List<DownloadTask> tasks = (List<DownloadTask>)msg.obj;
        if (tasks == null || tasks.size() == 0 || mAdapter == null) {
            return;
        }
        switch (msg.what) {
        // 刷新
            case 1:
                filterAdapterTasks(tasks);
                break;

            // 删除
            case 2:
                mAdapter.removeTask(tasks);
                break;

            // Unlike case 1, appended tasks are filtered by media only, with no state check.
            case 3:
                List<DownloadTask> cmpTasks = new ArrayList<DownloadTask>();
                for (DownloadTask task : tasks) {
                    if (DownloadUtils.isCurrentMidea(task, mMediaId)) {
                        cmpTasks.add(task);
                    }
                    
                }
                if (cmpTasks.size() > 0) {
                    mAdapter.addTask(cmpTasks);
                    // Scrolls to the last row so the tasks just appended at the end are visible.
                    mListView.setSelection(mAdapter
                            .getCount() - 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleteViewSelect(int num) {
        // num is the count of checked rows. When it equals getItemCount the controller offers
        // deselect-all, otherwise select-all. For example, 0 checked of 4 shows select-all and
        // keeps the edit label white.
        if (num == getItemCount()) {
            mDownloadItemController.setText(R.string.deselect_all);
        } else {
            mDownloadItemController.setText(R.string.select_all);
        }
        if (num > 0) {
            mEdit.setTextColor(getResources().getColor(R.color.download_manager_textcolor_select));
        } else {
            mEdit.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void refreshItemControlView() {
        // Acts only when rows exist and delete mode is on.
        if (mAdapter != null && mAdapter.getCount() > 0 && mAdapter.getDeleteState()) {
            updateEditMode();
        }
    }

    private void filterAdapterTasks(List<DownloadTask> tasks) {
        // Cleared first, so the list ends up holding only tasks that are both in STATE_COMPLETE
        // and match mMediaId.
        mLocalTasks.clear();
        for (DownloadTask task : tasks) {
            if (task.getState() == DownloadConstants.STATE_COMPLETE) {
                if (DownloadUtils.isCurrentMidea(task, mMediaId)) {
                    mLocalTasks.add(task);
                }
            }
        }
        FSLogcat.d("DownloadFragment/Fragment", "DownloadedMediaFragment filterAdapterTasks task:" + mLocalTasks.size());
        // The adapter is notified only when at least one task matched.
        if (mLocalTasks.size() > 0) {
            mAdapter.onChange(mLocalTasks);
        }
    }

    @Override
    public void executeDelete() {
       // The pending tasks and mDownloader are inherited, and the adapter carries out the
       // deletion.
       List<DownloadTask> pendingDeleteTasks =  getPendingDeleteTasks();
       mAdapter.deleteTask(mDownloader, pendingDeleteTasks);
    }

    @Override
    public void updateUI() {
        if (mAdapter != null) {
            // With two or more rows the list leaves delete mode and stays. With one or zero rows
            // the hosting activity is finished.
            if (mAdapter.getCount() > 1) {
                mAdapter.clearDeleteState();
                refreshItemControlView();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void cancelDelete(boolean deleteState) {
        // The deleteState argument is ignored, and the adapter is always reset with false.
        mAdapter.resetDeleteState(false);
    }

    public void handleSelectAllOnClick() {
        if (mAdapter != null) {
            // If any row is unchecked, all rows become checked; otherwise all are cleared. For
            // example, 2 of 5 checked selects all five, and 5 of 5 clears them.
            if (mAdapter.getDeleteTaskNum() != mAdapter.getCount()) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "已缓存->编辑->全选");
                mEdit.setTextColor(getResources().getColor(R.color.download_manager_textcolor_select));
                mAdapter.setAllItemChecked(true);
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "已缓存->编辑->取消全选");
                mEdit.setTextColor(Color.WHITE);
                mAdapter.setAllItemChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In delete mode with checked rows, the label asks for confirmation through
        // deleteTasksTip, and with none it leaves delete mode. Outside delete mode it enters that
        // mode and relabels itself as delete.
        if (v.getId() == R.id.fragment_edit) {
            FSLogcat.d("DownloadFragment/Fragment", "onClick current edit state is:" + mAdapter.getDeleteState());
            if (mAdapter.getDeleteState()) {
                int deleteNum = mAdapter.getDeleteTaskNum();
                if (deleteNum > 0) {
                    deleteTasksTip(deleteNum);
                } else {
                    mAdapter.clearDeleteState();
                    mEdit.setText(R.string.edit);
                }
            } else {
                mEdit.setText(R.string.delete);
                mAdapter.resetDeleteState(false);
                // Registers this fragment again as the edit listener, as initData did, before the
                // controls are refreshed.
                mAdapter.setDownloadEditListener(this);
                refreshItemControlView();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            if (mAdapter.getDeleteState()) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "缓存管理->正在缓存->编辑->选择->" + position);
                // Toggles the check at this position, relying on getView having grown the check
                // list while it drew rows in delete mode.
                ArrayList<Boolean> checked = mAdapter.getCheckedList();
                if (checked.get(position)) {
                    mAdapter.setChecked(position, false);
                } else {
                    mAdapter.setChecked(position, true);
                }
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "缓存管理->正在缓存->播放->" + position);
                DownloadTask task = (DownloadTask)mAdapter.getItem(position);
                if (task != null) {
                    // A missing file shows a toast and returns before any state is examined.
                    if (!DownloadedFragment.ifDownloadFileExist(task)) {
                        if (getActivity() != null)
                            DownloadedFragment
                                    .showFileNotFoundToast(getActivity());
                        return;
                    }
                    int state = task.getState();
                    if (task instanceof AggregateDownloadTask) {
                        // Aggregate tasks play only when their state is exactly 2, and any other
                        // state shows a tip toast.
                        if (state == 2) {
                            AggregateDownloadTask.AggregateAttachObject attach = (AggregateDownloadTask.AggregateAttachObject)task
                                    .getAttachObject();
                            AggregateUtils.playAggregateDldVideo(getActivity(),
                                    attach, 0);
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.aggregate_can_play_tip,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Plain tasks play when their state is 2 or their progress is at least 5.
                        // For example, progress 4 in another state shows a toast, while progress 5
                        // plays by task id.
                        if (state == 2
                                || task.getProgress() >= 5) {
                            LocalPlayActivity.play(mContext, task.getId());
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.download_can_play_rate,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (mAdapter != null) {
            // In delete mode the long press is not consumed, so the normal click toggles the row
            // instead.
            if (mAdapter.getDeleteState()) {
                return false;
            }

            // No delay, then 20 ms of vibration; repeat index -1 in vibrate plays the pattern
            // once.
            long pattern[] = {
                    0, 20
            };
            Vibrator vibrator = (Vibrator)getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(pattern, -1);
            }
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    "缓存管理->已缓存->长按->" + position);
            mEdit.setText(R.string.delete);
            setItemLongClickState();
            ArrayList<Boolean> checked = mAdapter.getCheckedList();
            // If the check list does not reach this position, nothing is checked and false is
            // returned, although the label already reads delete.
            if (checked != null && position < checked.size()) {
                mAdapter.setChecked(position, true);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

}
