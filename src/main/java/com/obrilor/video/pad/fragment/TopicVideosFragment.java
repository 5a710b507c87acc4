/*
 * Lists the videos of the entered topic and tracks which one is selected. initData requests page 1
 * with up to 100 videos, and profileHandler hands them to TopicVideosAdapter, resetting the
 * selection to row 0 on a reload. When the play callback has a player, it also shows the relation
 * parent view and notifies the callback's inner interface. A click logs the video, posts it to
 * mCallHandler with what 2 and the row in arg1, and marks that row selected. setmPlayCallback
 * links a VideoPlayCallback and gives it mPlayedHandler; a message to that handler moves the
 * selection to the row in its arg1.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.TopicVideosAdapter;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.playcontrol.VideoPlayCallback;

/**
 * 专题视频集
 */
public class TopicVideosFragment extends MediaVideoBaseFragment {

    private final String TAG = "TopicVideosFragment";

    // 节目列表视图
    private ListView mVideosListView;

    // 节目适配器
    private TopicVideosAdapter mTopicVideosAdapter;

    // 专题视频展示数量
    private final String TOPIC_VIDEO_NUMBER = "100";

    // 专题实体
    private FSVideoTopicEntity mVideoTopicEntity;
    
    //播放回调控制
    private VideoPlayCallback mPlayCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_videos, container, false);
    }

    @Override
    public void initView() {
        mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);
        mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
        mNoDataScrollView = (ScrollView) getView().findViewById(R.id.scrollView2);
        mVideosListView = (ListView) getView().findViewById(R.id.topic_videos_listview);
        initNoDataView();
    }

    @Override
    public void setListener() {
        mFSErrorView.setOnRetryClick(onRetryClick);
        mVideosListView.setOnItemClickListener(onItemClickListener);
    }
    /**
     * Delegates every row click to onListItemClick with the same arguments.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(parent, view, position, id);
        }
    };
    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs the clicked video's id and name as a user action. position indexes the video list
        // from the latest response, the list given to the adapter.
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "专题页->相关->"+mVideoTopicEntity.getVideos().get(position).getId()+"|"+mVideoTopicEntity.getVideos().get(position).getName());
        // 回调
        callHandler(mVideoTopicEntity.getVideos().get(position), position);
        // 记录点击位置
        mTopicVideosAdapter.setmCurPosition(position);
        // The callback is posted before the adapter is told about the new selection; this redraw
        // moves the selection mark to the clicked row.
        mTopicVideosAdapter.notifyDataSetChanged();
    }
    @Override
    public void initData() {
        try {
            // Same request as the introduction fragment: page 1, up to 100 videos of the entered
            // topic; nothing is sent without an entered id.
            if (mEnterEntity != null && ! TextUtils.isEmpty(mEnterEntity.getId())) {
                requestHttpData(FSDasReq.PV_VIDEO_TOPIC,FSHttpParams
                        .newParams().put("id", mEnterEntity.getId())
                        .put("pg", "1")
                        .put("sz", TOPIC_VIDEO_NUMBER),profileHandler);
            }
        } catch (FSDasException e) {
            // A request that fails to start is only logged; no error view is shown.
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    // 强制刷新
    @Override
    public void refreshFragment() {

        // Reloads only when mIsForceRequest is set, then clears the flag whatever its value.
        if (mIsForceRequest) {
            initNoDataView();
            initData();
        }

        mIsForceRequest = false;
    }

    /**
     * 专题详情请求回调
     */
    private FSHandler profileHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp s) {
            try {
                removeNoDataView();
                // Replaced on every success, including by null, in which case sayNoData shows the
                // empty state.
                mVideoTopicEntity = (FSVideoTopicEntity) s.getEntity();

                if (mVideoTopicEntity == null) {
                    sayNoData();
                } else {
                    if (mVideoTopicEntity.getVideos() != null) {
                        // The first load builds the adapter. Later loads reset the selection to
                        // row 0 before swapping the items, so a mark from the old list does not
                        // point into the new one.
                        if (mTopicVideosAdapter == null) {
                            // 缓存并展示
                            mTopicVideosAdapter = new TopicVideosAdapter(mVideoTopicEntity.getVideos());
                            mVideosListView.setAdapter(mTopicVideosAdapter);
                        } else {
                            mTopicVideosAdapter.setmCurPosition(0);
                            mTopicVideosAdapter.setItems(mVideoTopicEntity.getVideos());
                        }

                        mTopicVideosAdapter.notifyDataSetChanged();
                        try {
                            // The inner catch keeps a failure on the player side apart from the
                            // list update, which has already happened. setmPlayCallback is
                            // expected before the first response; otherwise this block only logs.
                            if (mPlayCallback.getmPlayer() != null) {
                                mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, true);
                                // Notifies the inner interface with null data and this fragment as
                                // the source.
                                mPlayCallback.getmInnerInterralate().notifyDataChanged(null, TopicVideosFragment.this);
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "loaddata", e);
                        }
                    }
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "Load topic detail failed:" + e.getMessage());
            }
        }

        @Override
        public void onFailed(FSHandler.EResp e) {
            try {
                hideProgressView();
                // Error code 100 selects error view variant 0; any other code selects variant 1.
                if (e.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }

            } catch (Exception ex) {
                FSLogcat.e(TAG, ex.getMessage());
            }
        }
    };

    /**
     * 专题视频数据回调
     */
    private void callHandler(FSBaseEntity.Video video, int position) {
        // what 2 carries the video in obj and its row in arg1. Without an mCallHandler nothing is
        // posted, though onListItemClick still marks the row selected.
        if (null != mCallHandler) {
            Message msg = mCallHandler.obtainMessage();
            msg.what = 2;
            msg.obj = video;
            msg.arg1 = position;
            mCallHandler.sendMessage(msg);
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * lint warning about the anonymous handler holding the fragment is suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mPlayedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 播放完，更新选中图标状态
            if (!mPlayCallback.isVideosNull()) {
                // Skips the update when the callback reports no videos or before the adapter
                // exists. Example: a message with arg1 3 selects row 3 and redraws the list.
                if (mTopicVideosAdapter != null) {
                    mTopicVideosAdapter.setmCurPosition(msg.arg1);
                    mTopicVideosAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Stores the callback and hands it mPlayedHandler, the only place in this file the handler is
     * passed out; onSuccess and handleMessage both read the stored callback.
     */
    public void setmPlayCallback(VideoPlayCallback playCallback) {
        mPlayCallback = playCallback;
        mPlayCallback.setmPlayedHandler(mPlayedHandler);
    }
}
