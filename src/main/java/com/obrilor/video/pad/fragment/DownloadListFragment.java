/*
 * Shows the download folders in a grid, keeps it current from download observer callbacks, and
 * lets the user play a download or open a folder. It also runs multi-select deletion together with
 * the shared DeleteViewItem singleton. The views come from onCreateView, and onActivityCreated
 * binds them, builds the adapter and hooks up the delete listener. The observer is registered in
 * onResume and dropped in onPause. A delete runs in ExecuteDelete: the jobs are removed on a
 * background thread, then the selection state is reset and the observer re-registered on the main
 * thread.
 */
package com.obrilor.video.pad.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.activity.DownloadJobActivity;
import com.obrilor.video.pad.adapter.DownloadFolderAdapter;
import com.obrilor.video.pad.download.PersonalDownloadFragment;
import com.obrilor.video.pad.dld.DownloadFolderJob;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.manager.DeleteViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * DownloadListFragment是下载中的Fragment
 */
public class DownloadListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DownloadObserver.DObserver, DeleteViewItem.onDeleteListener {

    private static final String TAG = "DownloadListFragment";
    /**
     * Set true only once onActivityCreated has bound the views; setUserVisibleHint checks it
     * before clearing delete state.
     */
    private boolean isInitFragment = false;

    public GridView mGridView;
    private ViewFlipper mViewFlipper;
    private DownloadFolderAdapter adapter;
    private Handler mHandler;
    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_download, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handler() binds to the calling thread's looper, the main thread here, so runnables
        // posted from onChange or executeDelete touch views on the UI thread.
        mHandler = new Handler();
        if (rootView != null) {
            mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.downloadViewFlipper);
            mGridView = (GridView) rootView.findViewById(R.id.downloadListView);
            mGridView.setOnItemClickListener(this);
            mGridView.setOnItemLongClickListener(this);
            // The adapter is built before setViewListener, so DeleteViewItem.initData has already
            // received it.
            updateListView();
            setViewListener();
            isInitFragment = true;
        }
    }

    /**
     * The three delete-bar views are set only in initDeleteCountView, so that must have run before
     * this is called with an activity attached.
     */
    public void setViewListener() {
        FSLogcat.i(TAG, " mFsDeleteViewItem.setDeleteListener(this); ");
        DeleteViewItem d = DeleteViewItem.getInstance();
        d.setDeleteListener(this);

        if ((BaseFragmentActivity) getActivity() != null) {
            d.updateActionBar((BaseFragmentActivity) getActivity());
            mSelectDeleteCountTv.setOnClickListener(d);
            mMoreData.setOnClickListener(d);
            mDeleteSelectlayout.setOnClickListener(d);
        }
    }


    /**
     * One shared Runnable, so every refresh posted by onChange runs the same full updateListView.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateListView();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Deregistering here stops onChange from posting refreshes while the fragment is paused;
        // onResume registers it again.
        FSDld.getInstance().deregisterDownloadObserver(this);
    }

    @Override
    public void onResume() {
        FSDld.getInstance().registerDownloadObserver(this);
        updateListView();
        super.onResume();
    }

    @Override
    public void onChange(int cmd, List<DownloadTask> tasks) {
        // Refreshes are posted only while PersonalDownloadFragment.mCurrItem is 0; other values
        // drop the change.
        if (PersonalDownloadFragment.mCurrItem == 0) {
            mHandler.post(mUpdateTimeTask);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A folder with exactly one job is played directly; zero or several jobs go to
        // DownloadJobActivity.
        DownloadFolderJob floderJob = getJob(position);
        if (floderJob.getDownloadJobs().size() == 1) {
            DownloadJob job = floderJob.getDownloadJobs().get(0);
            // Progress below 5 blocks playback: 3 shows the toast, 5 goes on to the checks below.
            if (job.getProgress() < 5) {
                Toast.makeText(getActivity(), R.string.download_can_play_rate, Toast.LENGTH_SHORT).show();
            } else {
                if (job.getStatus() == TransferConstants.TaskState.COMPLETE) {
                    // A completed job whose file now measures 0 bytes is reported as removed and
                    // not played.
                    if (DownloadHelper.getDownloadedFileSize(job.getPath()) == 0L) {
                        Toast.makeText(getActivity(), R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                FSDld.getInstance().playVideo(job);
            }

        } else {
            Intent intent = new Intent(getActivity(), DownloadJobActivity.class);
            intent.putExtra("index", position);
            intent.putExtra("mediaName", floderJob.getMediaName());
            intent.putExtra("mediaId", floderJob.getMediaId());
            startActivity(intent);

        }
    }

    /**
     * If the adapter already holds as many folders as the provider returns, it is only redrawn and
     * keeps its own list. For example, 3 before and 3 now gives just a redraw, while 3 before and
     * 4 now gives a new adapter and resets the DeleteViewItem selection data. A null job list also
     * builds a new adapter.
     */
    protected void updateListView() {
        ArrayList<DownloadFolderJob> jobs = FSDld.getInstance().getProvider().getAllDownloadJobs();
        adapter = (DownloadFolderAdapter) mGridView.getAdapter();
        if (adapter != null && jobs != null && jobs.size() == adapter.getCount()) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new DownloadFolderAdapter(jobs, getActivity());
            adapter.setList(jobs);
            mGridView.setAdapter(adapter);
            DeleteViewItem.getInstance().initData(getActivity(), adapter);
        }

        setupListView();
    }

    private void setupListView() {
        // Flipper child 0 is shown when the grid has items, child 1 when it is empty.
        if (mGridView.getCount() > 0) {
            mViewFlipper.setDisplayedChild(0);
        } else {
            mViewFlipper.setDisplayedChild(1);
        }
    }

    private DownloadFolderJob getJob(int position) {
        return (DownloadFolderJob) mGridView.getAdapter().getItem(position);
    }


    /**
     * 初始化 "已选择x个视频 "的视图
     */

    private TextView mSelectDeleteCountTv;
    /**
     * These stay null until initDeleteCountView inflates the delete-count bar.
     */
    private ImageView mMoreData;
    private RelativeLayout mDeleteSelectlayout;

    @Override
    public View initDeleteCountView(Context context) {
        // The layout is inflated with no parent; the count TextView is also handed to
        // DeleteViewItem so the singleton can update it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_select_delete, null);
        mSelectDeleteCountTv = ((TextView) view.findViewById(R.id.user_select_delete_count));
        DeleteViewItem.getInstance().setSelectDeleteCountTv(mSelectDeleteCountTv);
        mMoreData = (ImageView) view.findViewById(R.id.user_select_delete_more);
        mDeleteSelectlayout = (RelativeLayout) view.findViewById(R.id.user_select_delete_layout);
        return view;
    }

    /**
     * 显示"已选择x个视频"
     */

    @Override
    public void setDeleteTitle() {
        // With nothing selected the bar hides, the icon goes back to normal, and the delete menu
        // item stays visible only when any download exists. A positive count shows the bar; a
        // negative count changes nothing.
        if (DeleteViewItem.getInstance().getmDeleteCount() == 0) {
            mDeleteSelectlayout.setVisibility(View.GONE);
            setMenuIcon(R.drawable.pic_delete_normal);
            if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
                if (FSDld.getInstance().getAllDownloads().size() == 0) {
                    DeleteViewItem.getInstance().getmDeleteItem().setVisible(false);
                } else {
                    DeleteViewItem.getInstance().getmDeleteItem().setVisible(true);
                }
            }
        } else if (DeleteViewItem.getInstance().getmDeleteCount() > 0) {
            if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
                DeleteViewItem.getInstance().getmDeleteItem().setVisible(true);
            }
            showUserSelecedItem();
        }
    }


    private void showUserSelecedItem() {
        mDeleteSelectlayout.setVisibility(View.VISIBLE);
        mSelectDeleteCountTv.setVisibility(View.VISIBLE);
        // A count of 2 gives "已选择 2 个视频".
        String content = "已选择 " + DeleteViewItem.getInstance().getmDeleteCount() + " 个视频";
        mSelectDeleteCountTv.setText(content);
        setMenuIcon(R.drawable.pic_delete_highlight_normal);
    }

    /**
     * 根据当前选择状态，设置菜单的图标
     *
     * @param resDrawable 菜单图标资源
     */
    public void setMenuIcon(int resDrawable) {
        // The menu item may not exist yet, so the icon is set only when it does.
        if (DeleteViewItem.getInstance() != null && DeleteViewItem.getInstance().getmDeleteItem() != null) {
            DeleteViewItem.getInstance().getmDeleteItem().setIcon(resDrawable);
        }

    }

    /**
     * 删除接口
     */
    @Override
    public void delete() {
        // The delete runs through an AsyncTask so removing jobs stays off the UI thread.
        new ExecuteDelete().execute();
    }


    /**
     * 从下载中删除选择的下载任务
     */

    protected void executeDelete() {
        // Runs in doInBackground. Positions in the checked list match positions in the adapter's
        // list, so index pos picks the selected folder.
        ArrayList<Boolean> bools = DeleteViewItem.getInstance().getmCheckedList();
        // Deregistering keeps each deleteDownload from triggering refreshes mid-delete;
        // onPostExecute registers it again.
        FSDld.getInstance().deregisterDownloadObserver(this);
        final ArrayList<DownloadFolderJob> jobs = adapter.getList();
        final ArrayList<DownloadFolderJob> needToDels = new ArrayList<DownloadFolderJob>();
        for (int pos = 0; pos < bools.size(); pos++) {
            if (bools.get(pos)) {
                DownloadFolderJob job = jobs.get(pos);
                needToDels.add(job);
                // The selected count is lowered by the number of jobs in that folder, not by one.
                DeleteViewItem.getInstance().minusDeleteCount(pos, job.getDownloadJobs().size());
            }
        }

        for (DownloadFolderJob jobss : needToDels) {
            // Every job inside each selected folder is deleted, not just the folder entry.
            for (DownloadJob job : jobss.getDownloadJobs()) {
                FSDld.getInstance().deleteDownload(job);
            }
        }
        // The adapter's list is changed on the main thread, before onPostExecute runs.
        mHandler.post(new Runnable() {
            public void run() {
                for (DownloadFolderJob jobss : needToDels) {
                    jobs.remove(jobss);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Rebinds the selection data to the current adapter and redraws it, clearing any per-position
     * checked state the singleton holds.
     */
    public void resetFSDeleteItem() {
        DeleteViewItem.getInstance().initData(getActivity(), adapter);
        adapter.notifyDataSetChanged();
    }

    public void hideDeleteSelectlayout() {
        // Null until initDeleteCountView has run.
        if (mDeleteSelectlayout != null) {
            mDeleteSelectlayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // Leaving the page after init clears the singleton's delete state and redraws the
            // title. Becoming visible, or any call before init, only syncs the delete menu item
            // with whether downloads exist.
            if (!isVisibleToUser && isInitFragment) {
                DeleteViewItem.getInstance().handleOnDestroyView();
                setDeleteTitle();
            } else {
                hideDelItem();
            }
        } catch (Exception e) {

        }

    }


    public void hideDelItem() {
        // The delete menu item is shown only when at least one download exists.
        if (FSDld.getInstance().getAllDownloads().size() == 0) {
            if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
                DeleteViewItem.getInstance().getmDeleteItem().setVisible(false);
            }
        } else {
            if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
                DeleteViewItem.getInstance().getmDeleteItem().setVisible(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The shared delete state is cleared before the fragment goes away, and isInitFragment is
        // reset.
        DeleteViewItem.getInstance().handleOnDestroyView();
        setDeleteTitle();
        isInitFragment = false;
        super.onDestroy();
    }

    class ExecuteDelete extends AsyncTask<Object, Object, Object> {
        /**
         * Runs on the main thread before the background delete, showing the loading view with the
         * deleting message.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            DeleteViewItem.getInstance().showLoadingView(getActivity(), false, R.string.deleting);
        }

        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // A fragment already left has no activity to show the toast in.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            }
            // mSizeManager is static and may be unset, so the storage-size refresh is skipped in
            // that case.
            if (PersonalDownloadFragment.mSizeManager != null) {
                PersonalDownloadFragment.mSizeManager.ansynHandlerSdcardSize();
            }
            DeleteViewItem.getInstance().initDeleteState();
            setDeleteTitle();
            DeleteViewItem.getInstance().setDeleteState(false);
            // Registering before notifyObservers makes this fragment receive the resulting
            // onChange, which posts a grid refresh if mCurrItem is 0.
            FSDld.getInstance().registerDownloadObserver(DownloadListFragment.this);
            FSDld.getInstance().notifyObservers();
            DeleteViewItem.getInstance().cancelLoadingView();
        }

        protected Object doInBackground(Object... params) {
            executeDelete();
            return null;
        }
    }
}
