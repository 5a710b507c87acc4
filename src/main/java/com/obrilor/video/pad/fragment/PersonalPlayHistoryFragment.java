/*
 * Shows the user's watch history in a grid, reopens an entry on tap and deletes entries through a
 * long-press mode run by the DeleteViewItem singleton. When the activity is created, the fragment
 * finds its views, loads the histories from FSLocal into an adapter it shares with DeleteViewItem,
 * binds the download service and scales the grid spacing to the window width. A tap sends the
 * entry, by its type string, to a media or video detail screen, or plays a matching aggregate
 * download. Deletion reads DeleteViewItem's checked flags by position, removes the records, then
 * updateView reloads the list and switches the empty view and delete menu item.
 */
package com.obrilor.video.pad.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.PersonalPlayHistoryAdapter;
import com.obrilor.video.pad.aggregate.AggregateUtils;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.ArrayList;
import java.util.List;

public class PersonalPlayHistoryFragment extends PersonalBaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PersonalPlayHistoryFragment";
    /**
     * Starts empty so it is never null before initData. It is later replaced by the list from
     * FSLocal, and its positions must match the adapter's items and DeleteViewItem's checked
     * flags.
     */
    private List<FSDbHistoryEntity> mPlayHistoryDatas = new ArrayList<FSDbHistoryEntity>();
    private PersonalPlayHistoryAdapter mPlayHistoryAdapter;
    private LinearLayout mPlayHistoryLayout;
    private GridView mPlayHistoryView;
    private FSNoContentView mNoContentView;
    /**
     * Null until the service connects and after it disconnects. Taps on aggregate entries do
     * nothing while it is null.
     */
    private FSDownload mDownloader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_play_history, container, false);
        return rootView;
    }

    /**
     * Only sets or clears mDownloader. The binder is cast directly to FSDownload.
     */
    private ServiceConnection mdldServiceConnect = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloader = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloader = (FSDownload) service;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initView must run before initData, which sets the adapter on the
        // grid. The listeners and padding also need the views found here.
        initView(getView());
        initData();
        setViewlistener();
        setGridViewPadding();
    }

    private void initView(View view) {
        mPlayHistoryLayout = (LinearLayout) view.findViewById(R.id.personal_paly_history_layout);
        mPlayHistoryView = (GridView) view.findViewById(R.id.personal_play_history_gv);
        mNoContentView = (FSNoContentView) view.findViewById(R.id.personal_play_history_no_content);
        // Asks the activity to rebuild its options menu so menu items reflect this fragment.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void initData() {
        mPlayHistoryDatas = FSLocal.getInstance().getViewHistories();
        mPlayHistoryAdapter = new PersonalPlayHistoryAdapter(getActivity().getApplicationContext(),
                mPlayHistoryDatas);
        // DeleteViewItem gets the same adapter, so its selection state follows this data.
        DeleteViewItem.getInstance().initData(getActivity(), mPlayHistoryAdapter);
        mPlayHistoryView.setAdapter(mPlayHistoryAdapter);

        Intent intent = new Intent(getActivity(), FSDownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later,
        // so an aggregate tap made right after opening can find mDownloader still null.
        getActivity().bindService(intent, mdldServiceConnect, Context.BIND_AUTO_CREATE);
    }

    private void setViewlistener() {
        mPlayHistoryView.setOnItemClickListener(this);
        mPlayHistoryView.setOnItemLongClickListener(DeleteViewItem.getInstance());
        DeleteViewItem.getInstance().setDeleteListener(this);
    }

    private void setGridViewPadding() {
        // The spacing scales from a design width using integer math, multiplying before dividing.
        // If windowWidth is twice DEFAULTWIDTH, the spacing is 40 px.
        int itemwidthSpace = (FSMediaConstant.windowWidth * 20 / FSMediaConstant.DEFAULTWIDTH);
        mPlayHistoryView.setVerticalSpacing(itemwidthSpace);
        mPlayHistoryView.setHorizontalSpacing(itemwidthSpace);
        int paddingLeftRight = (FSMediaConstant.windowWidth * 20 / FSMediaConstant.DEFAULTWIDTH);
        // The top padding scales the same way from 30 units. The bottom padding stays 0.
        int paddingTop = (FSMediaConstant.windowWidth * 30 / FSMediaConstant.DEFAULTWIDTH);
        mPlayHistoryLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
    }

    @Override
    public void onDestroy() {
        FSLogcat.i(TAG, "PersonalPlayHistoryFragment  onDestroy");
        DeleteViewItem.getInstance().handleOnDestroyView();
        setDeleteTitle();
        mPlayHistoryAdapter.recycleData();
        // The field is nulled after unbinding, so a second pass through here does not unbind
        // again.
        if (mdldServiceConnect != null) {
            getActivity().unbindService(mdldServiceConnect);
            mdldServiceConnect = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        // Taps do nothing while delete mode is on.
        if (!DeleteViewItem.getInstance().isDeleteState()) {
            // The bounds check guards against the list having been replaced with a shorter one by
            // updateView.
            if (null != mPlayHistoryDatas && postion >= 0 && postion < mPlayHistoryDatas.size()) {

                FSLogger.getInstance().logi(
                        FSLogger.LT.ACTION,
                        "个人->观看历史" + postion + "->" + mPlayHistoryDatas.get(postion).getMediaName() + "|"
                                + mPlayHistoryDatas.get(postion).getMediaID());

                FSDbHistoryEntity historyEntity = mPlayHistoryDatas.get(postion);
                // Carries the episode and saved play position so the next screen can resume. The
                // other fields are left null, and the VIP type is unknown.
                FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(historyEntity.getMediaID(),
                        historyEntity.getEpisodeID(), historyEntity.getEpisodeNum(), historyEntity.getPlayPos(), null,
                        null, null, FSEnterMediaEntity.VIP_TYPE.UNKNOW);

                // The three type checks are independent. An entry whose type matches none of them
                // does nothing.
                if (FSDbType.MediaType.MEDIA.getName().equals(historyEntity.getType())) {
                    MediaInfoActivity.start(getActivity(), enterMediaEntity);
                }

                if (FSDbType.MediaType.VIDEO.getName().equals(historyEntity.getType())) {
                    VideoInfoActivity.start(getActivity(), enterMediaEntity);
                }

                if (FSDbType.MediaType.AGGREGATE.getName().equals(historyEntity.getType()) && mDownloader != null) {
                    final String mediaId = historyEntity.getMediaID();
                    final String episodeNum = historyEntity.getEpisodeNum();
                    // Keeps only aggregate tasks whose attach object has the same media id and
                    // episode number as the entry.
                    List<DownloadTask> aggregateTasks = mDownloader.filter(new DownloadTaskFilter() {
                        @Override
                        public boolean isEqual(DownloadTask entity) {
                            if (entity instanceof AggregateDownloadTask) {
                                AggregateDownloadTask dld = (AggregateDownloadTask) entity;
                                AggregateDownloadTask.AggregateAttachObject obj = (AggregateDownloadTask.AggregateAttachObject) dld.getAttachObject();
                                if (obj.getMediaId().equals(mediaId) && obj.getEpisodeNum().equals(episodeNum)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    // Plays only when exactly one task matches. Zero or several matches do
                    // nothing.
                    if (aggregateTasks != null && aggregateTasks.size() == 1) {
                        int historyPlayPos = historyEntity.getPlayPos();
                        // Restarts from 0 when the duration is 0, which also avoids dividing by
                        // zero, or when at least 99% has been watched. For example, pos 5940 of
                        // 6000 gives 99 and restarts, while 5900 gives 98 and resumes.
                        if (historyEntity.getMediaTime() == 0
                                || historyPlayPos * 100 / historyEntity.getMediaTime() >= 99) {
                            historyPlayPos = 0;
                        }
                        AggregateUtils.playAggregateDldVideo(getActivity(),
                                (AggregateDownloadTask.AggregateAttachObject) aggregateTasks.get(0).getAttachObject(), historyPlayPos);
                    }
                }
            }

        }
    }

    @Override
    public void delete() {

        try {
            // The flags are positional and are read with the same index as mPlayHistoryDatas, so
            // this list must be at least as long as the data list.
            List<Boolean> checkedStateList = DeleteViewItem.getInstance().getmCheckedList();
            if (checkedStateList != null && checkedStateList.size() != 0) {
                // Delete-all clears both the in-memory list and storage.
                if (DeleteViewItem.getInstance().isDeleteAll()) {
                    mPlayHistoryDatas.clear();
                    FSLocal.getInstance().clearViewHistory();
                } else {
                    // Only storage is changed here. The in-memory list is reloaded afterwards by
                    // updateView.
                    for (int i = 0; i < mPlayHistoryDatas.size(); i++) {
                        if (checkedStateList.get(i)) {
                            int recordID = mPlayHistoryDatas.get(i).getRecordID();
                            FSLocal.getInstance().delViewHistory(recordID);
                        }
                    }
                }
                updateView();
                DeleteViewItem.getInstance().initDeleteState();
            }
        } catch (Exception e) {
            // Any exception, such as an index mismatch, is only logged. The view refresh and the
            // reset of the delete state are then skipped.
            FSLogcat.e(TAG, "delete:" + e.getMessage());
        }
    }

    @Override
    protected void updateView() {
        boolean isEmpty = true;
        DeleteViewItem deleteViewItem = DeleteViewItem.getInstance();
        // A null adapter means initData has not run yet. Otherwise the list is reloaded from
        // storage and the existing adapter reused.
        if (mPlayHistoryAdapter != null) {
            mPlayHistoryDatas = FSLocal.getInstance().getViewHistories();
            mPlayHistoryAdapter.setmItemDatas(mPlayHistoryDatas);
            // DeleteViewItem is reinitialised so its state matches the reloaded list.
            deleteViewItem.initData(getActivity(), mPlayHistoryAdapter);
            mPlayHistoryAdapter.notifyDataSetChanged();
        } else {
            initData();
        }

        // The list counts as empty when it is null or has size 0.
        if (null == mPlayHistoryDatas || (null != mPlayHistoryDatas && mPlayHistoryDatas.size() == 0)) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        // The no-content view is shown when the list is empty and hidden otherwise.
        if (isEmpty && mNoContentView != null) {
            mNoContentView.setImageAndText(R.drawable.pic_no_history, R.string.no_play_history);
            mNoContentView.setVisibility(View.VISIBLE);
        } else if (mNoContentView != null) {
            mNoContentView.setVisibility(View.GONE);
        }

        // The delete menu item is hidden when there is nothing to delete.
        if (deleteViewItem.getmDeleteItem() != null) {
            deleteViewItem.getmDeleteItem().setVisible(!isEmpty);
        }

        // Registers this fragment again as the delete listener if the singleton no longer has one.
        if (deleteViewItem.getmOnDeleteListener() == null) {
            deleteViewItem.setDeleteListener(this);
        }
    }
}
