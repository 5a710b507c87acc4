/*
 * Lists the videos recorded in the local-video database inside a side panel of
 * DownloadSideActivity, plays a tapped item, rescans storage on request and deletes selected
 * items. A rescan runs a ScanLocalVideoTask on FSExecutor and reports back through refreshFinish;
 * that callback only posts to LocalVideoHandler, which reloads the list from the database on the
 * UI thread. mScanPending covers scans that finish while the fragment is paused. Delete mode lives
 * in the adapter (flag, selected count, checked list), and the fragment keeps it in step with
 * refresh and delete controls that belong to the activity layout. Confirmed deletions run in
 * DeleteLocalVideoTask, which removes files and records and then rebuilds the list.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.download.LocalPlayActivity;
import com.obrilor.video.pad.adapter.LocalVideoSideAdapter;
import com.obrilor.video.pad.utils.FsLocalVideo;
import com.obrilor.video.pad.utils.ScanLocalVideoTask;
import com.obrilor.video.task.FSExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListSideFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FsLocalVideo.ScanLocalVideoOberver {

    /**
     * Set by casting getActivity() in onCreateView, so the fragment must be hosted by a
     * DownloadSideActivity or that cast throws.
     */
    private DownloadSideActivity mContext;
    private ListView mLocalVideoListView;
    private Dialog mTipDialog;

    /**
     * Rebuilt on every getDataFromDB call, so any delete-mode selection is lost whenever the list
     * is reloaded.
     */
    public LocalVideoSideAdapter mLocalVideoAdapter;
    private LinearLayout mScanTipLayout;
    /** 扫描时的提示内容 **/
    private TextView mScanTipContent;
    /** 数据库内的所有本地视频 **/
    private ArrayList<FSDbLocalVideoEntity> mLocalVideoEntityList = null;
    /**
     * Created in initView, which runs in onActivityCreated, so messages posted to it are handled
     * on the UI thread whichever thread sends them.
     */
    private Handler mHandler = null;
    /** 扫描本地视频的后台任务 **/
    private ScanLocalVideoTask mScanLocalVideoTask = null;
    /** 正在等待扫描结束 **/
    private boolean mScanPending = false;
    /** 刷新按钮区域 **/
    private LinearLayout mRefreshLayout;
    /** 刷新按钮 **/
    private ImageView mRefreshIcon;
    /** 删除按钮区域 **/
    private LinearLayout mDelete_layout;
    /** 删除按钮 **/
    private ImageView mDeleteIcon;
    /**
     * This view, the count label and the title below come from the activity layout, not from this
     * fragment's view.
     */
    private RelativeLayout mUserDeletecount;
    private TextView mUserDeleteContent;

    private TextView mTitle;

    private static final String TAG = "LocalVideoListSideFragment";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = (DownloadSideActivity) getActivity();
        final View rooView = inflater.inflate(R.layout.localvideo_side, container, false);
        return rooView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    @Override
    public void onResume() {
        // Scan-finished callbacks only reach this fragment between onResume and onPause. A scan
        // that ends while the fragment is paused is picked up here on the next resume.
        FsLocalVideo.getInstance().registerScanLocalVideoObserver(this);
        // mIsScaning is a static flag shared with the scan task; if a scan is still running, the
        // reload waits for its refreshFinish.
        if (mScanPending && !ScanLocalVideoTask.mIsScaning) {
            mHandler.sendEmptyMessage(0);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        FsLocalVideo.getInstance().deregisterScanLocalVideoObserver(this);
    }

    private void initView() {
        mLocalVideoListView = (ListView) getView().findViewById(R.id.localVideoListView);
        mScanTipLayout = (LinearLayout) getView().findViewById(R.id.tv_localitem_none);
        mScanTipContent = (TextView) getView().findViewById(R.id.tv_tip);
        mHandler = new LocalVideoHandler();
        // These lookups go through the activity, so they return null when its layout lacks the
        // ids; the later null checks allow for that.
        mRefreshLayout = (LinearLayout) mContext.findViewById(R.id.refresh_layout);
        mRefreshIcon = (ImageView) mContext.findViewById(R.id.refreshicon);
        mDelete_layout = (LinearLayout) mContext.findViewById(R.id.delete_layout);
        mDeleteIcon = (ImageView) mContext.findViewById(R.id.deleteicon);
        mUserDeletecount = (RelativeLayout) mContext.findViewById(R.id.userselectdeleteitem);
        mUserDeleteContent = (TextView) getActivity().findViewById(R.id.deletecount);
        mTitle = (TextView) getActivity().findViewById(R.id.download_middle_title);
    }

    private void setListener() {
        mLocalVideoListView.setOnItemClickListener(this);
        mLocalVideoListView.setOnItemLongClickListener(this);
    }

    private void initData() {
        // If a scan is already running, the database is not read yet; the tip shows "scanning" and
        // the reload happens once that scan reports back.
        if (ScanLocalVideoTask.mIsScaning) {
            mScanPending = true;
            showScanTipLayout(R.string.scaning);
        } else {
            getDataFromDB();
        }

    }

    /**
     * 重置成正常状态
     */
    public void resetDeleteList() {
        // The delete controls are always hidden, but adapter state and the refresh button are
        // restored only when delete mode was actually on.
        mDelete_layout.setVisibility(View.GONE);
        mUserDeletecount.setVisibility(View.GONE);
        if (mLocalVideoAdapter.isDeleteState()) {
            mLocalVideoAdapter.setDeleteState(false);
            mLocalVideoAdapter.setDeleteNum(0);
            mLocalVideoAdapter.initChecked();
            mLocalVideoAdapter.notifyDataSetChanged();
            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
            setRefreshIconVisible(true);
        }
    }

    public void resetDeleteIconVisiable() {
        if (mDelete_layout != null && mLocalVideoEntityList != null) {
            // The delete button needs at least one video and no running scan; before the list or
            // view exists nothing changes.
            if (mLocalVideoEntityList.size() > 0 && !ScanLocalVideoTask.mIsScaning) {
                mDelete_layout.setVisibility(View.VISIBLE);
            } else {
                mDelete_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes the same list object handed to the adapter in getDataFromDB, so rows
        // and entities stay aligned.
        FSDbLocalVideoEntity entity = mLocalVideoEntityList.get(position);
        File localFile = new File(entity.getPath());
        // When the file has gone from disk, its record is dropped and the list reloaded, which
        // also replaces the adapter and leaves delete mode.
        if (!localFile.exists()) {
            Toast.makeText(mContext, R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
            List<FSDbLocalVideoEntity> entityList = new ArrayList<FSDbLocalVideoEntity>();
            entityList.add(entity);
            FSLocal.getInstance().deleteLocalVideos(entityList);
            getDataFromDB();
        } else {
            // Otherwise the file path goes to LocalPlayActivity under "rwa_data", with from_type
            // 2.
            Intent intent = new Intent(mContext, LocalPlayActivity.class);
            intent.putExtra("rwa_data", entity.getPath());
            intent.putExtra("from_type", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /** 长按进入删除状态并选中当前项 **/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Pattern {0, 20}: start at once and vibrate for 20 ms; repeat index -1 plays it only
        // once.
        long[] vibratorPatter = new long[] {
                0, 20
        };

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(vibratorPatter, -1);
        }

        // A long press only enters delete mode; in delete mode it just vibrates. Returning true
        // keeps onItemClick from also firing.
        if (!mLocalVideoAdapter.isDeleteState()) {
            mLocalVideoAdapter.setDeleteState(true);

            ArrayList<Boolean> checked = mLocalVideoAdapter.getmCheckedList();
            // Guards against a missing or shorter checked list before marking the pressed row.
            if (checked != null && position < checked.size()) {
                checked.set(position, true);
            }

            // The count starts at 1 because only the pressed row is checked.
            mLocalVideoAdapter.setDeleteNum(1);
            mLocalVideoAdapter.showUserSelecedItem();
            setRefreshIconVisible(false);
            mLocalVideoAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * 显示或者隐藏刷新图标
     */
    public void setRefreshIconVisible(boolean flag) {
        if (mRefreshLayout != null) {
            if (flag) {
                mRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                mRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    private void cancelLoadingView() {
        if (null != mTipDialog && mTipDialog.isShowing()) {
            mTipDialog.cancel();
        }
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // Ignored while any scan is running, so two scan tasks are never started from here.
        if (!ScanLocalVideoTask.mIsScaning) {
            // Needs mounted external storage; otherwise it only shows the "no local data" toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                showScanTipLayout(R.string.scaning);
                if (mDelete_layout != null) {
                    mDelete_layout.setVisibility(View.GONE);
                }
                if (mContext != null) {
                    mContext.startRotateAni();
                    // Set before the task is submitted so a scan finishing while paused is still
                    // picked up in onResume.
                    mScanPending = true;
                    mScanLocalVideoTask = new ScanLocalVideoTask(mContext);
                    FSExecutor.getInstance().submit(mScanLocalVideoTask);
                }
            } else {
                Toast.makeText(mContext, R.string.nolocaldata, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 刷新或者进入页面的时候重新获取数据
     */
    private void getDataFromDB() {
        // Each call reads a fresh list and builds a new adapter around that same list object.
        mLocalVideoEntityList = (ArrayList<FSDbLocalVideoEntity>) FSLocal.getInstance().getAllLocalVideos();
        mLocalVideoAdapter = new LocalVideoSideAdapter(mLocalVideoEntityList, mContext);
        mLocalVideoListView.setAdapter(mLocalVideoAdapter);
        // A null or empty result shows the "no local data" tip in place of the list.
        if (mLocalVideoEntityList != null && mLocalVideoEntityList.size() > 0) {
            mScanTipLayout.setVisibility(View.GONE);
            mLocalVideoListView.setVisibility(View.VISIBLE);
        } else {
            showScanTipLayout(R.string.nolocaldata);
        }
    }

    /**
     * 显示扫描提示信息
     * 
     * @param resId 提示文字
     */
    public void showScanTipLayout(int resId) {
        // Does nothing when any of the three views is not bound yet.
        if (mScanTipLayout == null || mScanTipContent == null || mLocalVideoListView == null) {

        } else {
            mLocalVideoListView.setVisibility(View.GONE);
            mScanTipContent.setText(resId);
            mScanTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载
     */
    public void showLoadingView(int strId) {
        // The dialog cannot be dismissed by touch or back, so it stays until cancelLoadingView
        // runs.
        mTipDialog = new Dialog(mContext, R.style.waiting);
        mTipDialog.setContentView(R.layout.dialog_waiting);
        TextView textView = (TextView) mTipDialog.findViewById(R.id.waiting_text);
        textView.setText(strId);
        mTipDialog.setCanceledOnTouchOutside(false);
        mTipDialog.setCancelable(false);
        if (!mTipDialog.isShowing()) {
            mTipDialog.show();
        }
    }

    /**
     * 更新删除部分的状态
     */
    public void updateDeleteView() {

        // Returns early when the view has not been set up yet.
        if (null == mLocalVideoListView) {
            return;
        }

        // Acts as a toggle: in delete mode with items selected it asks for confirmation, e.g. 3
        // selected gives a dialog naming 3; in delete mode with none selected it leaves the mode;
        // otherwise it enters the mode only when the list is non-empty.
        if (mLocalVideoAdapter.isDeleteState()) {
            if (mLocalVideoAdapter.getDeletedNum() > 0) {
                showDeleteTip(mLocalVideoAdapter);
            } else {
                setRefreshIconVisible(true);
                mLocalVideoAdapter.setDeleteState(false);
                mLocalVideoAdapter.notifyDataSetChanged();
            }
        } else {
            if (mLocalVideoAdapter.getCount() > 0) {
                setRefreshIconVisible(false);
                mLocalVideoAdapter.setDeleteState(true);
                mLocalVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示删除提示
     */
    private void showDeleteTip(LocalVideoSideAdapter localVideoAdapter) {
        Dialog dialog;
        try {
            if (mContext != null) {
                // The message wraps the selected count between two string resources, e.g. the
                // prefix, then 2, then the suffix.
                String deleteTipContent = mContext.getString(R.string.selected_up)
                        + localVideoAdapter.getDeletedNum()
                        + mContext.getString(R.string.selected_below);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.tip)
                        .setMessage(deleteTipContent)
                        .setPositiveButton(mContext.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Confirm starts the background deletion; the cancel
                                        // listener adds nothing, so the dialog simply closes.
                                        new DeleteLocalVideoTask().execute();
                                    }
                                }).setNegativeButton(mContext.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                });
                dialog = builder.create();
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

    }

    /**
     * 开启线程去删除
     */
    private class DeleteLocalVideoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the blocking dialog is up before any
            // file is touched.
            showLoadingView(R.string.deleting);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // File and database deletion run off the UI thread.
            executeDelete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread; resetDeleteList works on the old adapter before getDataFromDB
            // replaces it, then the delete button is re-evaluated against the new list.
            super.onPostExecute(result);
            cancelLoadingView();
            resetDeleteList();
            getDataFromDB();
            resetDeleteIconVisiable();
        }
    }

    /**
     * 全选之后删除数据库中的数据，选取其中的几个项删除，删除数据库和多选框中对应的项
     */
    private void executeDelete() {
        if (mLocalVideoAdapter != null) {
            // When every row is selected, e.g. 5 of 5, the whole table is cleared in one call;
            // otherwise, e.g. 2 of 5, only the checked records are removed.
            if (mLocalVideoAdapter.getDeletedNum() == mLocalVideoAdapter.getCount()) {
                deleteAllLocalVideo();
            } else {
                deleteLocalVideoFiles();
            }
        }
    }

    /**
     * 删除所有的本地视频和记录
     */
    private void deleteAllLocalVideo() {
        int allSize = mLocalVideoEntityList.size();
        for (int index = 0; index < allSize; index++) {
            FSDbLocalVideoEntity entity = mLocalVideoEntityList.get(index);
            // The checked list is read by the same index as the entity list, so both must have the
            // same length.
            if (mLocalVideoAdapter.getmCheckedList().get(index)) {
                File file = new File(entity.getPath());
                file.delete();
            }
        }
        FSLocal.getInstance().deleteAllVideos();
    }

    /**
     * 删除选中的视频
     */
    private void deleteLocalVideoFiles() {
        // Checked entities are collected while their files are deleted, then their records are
        // removed in one call; a failed file delete does not stop the record removal.
        List<FSDbLocalVideoEntity> deleteItems = new ArrayList<FSDbLocalVideoEntity>();
        int allSize = mLocalVideoEntityList.size();
        for (int index = 0; index < allSize; index++) {
            FSDbLocalVideoEntity entity = mLocalVideoEntityList.get(index);
            if (mLocalVideoAdapter.getmCheckedList().get(index)) {
                deleteItems.add(entity);
                File file = new File(entity.getPath());
                file.delete();
            }
        }
        FSLocal.getInstance().deleteLocalVideos(deleteItems);
    }

    /**
     * 在点击时选择视频
     */
    public void selectDownloadVideo() {
        // Select-all toggle: with 2 of 4 selected, the count becomes 4, the label is updated and
        // every row is checked; with 4 of 4, the count becomes 0, every row is unchecked, the
        // count bar is hidden and the title is shown again.
        String content = "";
        if (mLocalVideoAdapter != null) {
            ArrayList<Boolean> userChecked = mLocalVideoAdapter.mCheckedList;
            if (mLocalVideoAdapter.deletedNum != mLocalVideoAdapter.getCount()) {
                mLocalVideoAdapter.deletedNum = mLocalVideoAdapter.getCount();
                content = getActivity().getString(R.string.selected_up)
                        + mLocalVideoAdapter.deletedNum + " "
                        + getActivity().getString(R.string.selected_below);
                if (mUserDeleteContent != null) {
                    mUserDeleteContent.setText(content);
                }

                // The checked list must hold at least getCount() entries or set throws.
                for (int j = 0; j < mLocalVideoAdapter.getCount(); j++) {
                    userChecked.set(j, true);
                }
            } else {
                if (mLocalVideoAdapter != null) {
                    mTitle.setVisibility(View.VISIBLE);
                }
                if (mUserDeletecount != null) {
                    mUserDeletecount.setVisibility(View.GONE);
                }
                if (mDeleteIcon != null) {
                    mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
                }
                mLocalVideoAdapter.deletedNum = 0;
                for (int j = 0; j < mLocalVideoAdapter.getCount(); j++) {
                    userChecked.set(j, false);
                }
            }
            mLocalVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every message, whatever its what value, is treated as "scan finished".
     */
    @SuppressLint("HandlerLeak")
    private class LocalVideoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Records that at least one scan has completed.
            FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_LOCAL_VIDEO_HAS_SCANED, true);
            if (mRefreshLayout != null) {
                mRefreshLayout.setClickable(true);
                // Stops the refresh animation started in refresh and lets the button be tapped
                // again.
                mRefreshIcon.clearAnimation();
            }
            getDataFromDB();
            resetDeleteIconVisiable();
            // Drops the reference so the finished task is not kept.
            mScanLocalVideoTask = null;
            mScanPending = false;
        }
    }

    /**
     * 通知扫描本地视频的结果
     */
    @Override
    public void refreshFinish() {
        // May be called off the UI thread, so it only posts; the handler does the reload.
        mHandler.sendEmptyMessage(0);
    }
}
