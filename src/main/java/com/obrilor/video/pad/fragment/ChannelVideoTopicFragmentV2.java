/*
 * Shows a channel's topics as a paged grid, and a tap opens that topic's detail page.
 * onActivityCreated clears mIsDestroy, reads the channel id and names from the arguments, binds
 * the views and listeners, and builds the AutoScrollLoadingController last; that controller's
 * resetLoadingData starts the first request. The controller calls getLoadingData for each page and
 * passes the result to loadingSuccess or loadingFailed. loadingSuccess replaces the topic list on
 * page "1" and appends to it otherwise. Pull-to-refresh and the error view's retry both restart
 * through resetLoadingData, and mIsDestroy keeps responses from touching views after
 * onDestroyView.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.ChannelSpecialVtopicActivity;
import com.obrilor.video.pad.adapter.ChannelMediaSpecialAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class ChannelVideoTopicFragmentV2 extends Fragment implements FSErrorView.OnRetryClick, AutoScrollLoadingController.ScrollLoadingListener {

    private final static String TAG = "ChannelVideoTopicFragmentV2";
    private final static String CHANNEL_TAG = "频道页";
    // 视频数据分页显示的gridView
    private PullToRefreshGridView mDisplayGridView;
    /**
     * Taken from the first or page-1 response; later pages are added into this same list, and taps
     * index into it.
     */
    private List<FSBaseEntity.Topic> mTopicData;
    private ChannelMediaSpecialAdapter mAdapter;
    // 提示框log
    private FSNoDataView mErrorLoadingView;
    // channel id
    private String mChannelId;
    // channel name
    private String mChannelName;
    // tab name
    private String mChannelTabName;
    /**
     * Set false when the activity is created and true in onDestroyView; the load callbacks check
     * it before touching the grid or the error view.
     */
    private boolean mIsDestroy;
    /**
     * Built in initData after the listeners exist and destroyed with the view; its page number is
     * sent as "pg" and compared with "1".
     */
    private AutoScrollLoadingController mScrollController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared before initData starts loading, so responses for a re-created view are handled
        // again.
        mIsDestroy = false;
        if (this.getArguments() != null) {
            // 获取参数
            mChannelId = getArguments().getString("channel id");
            mChannelName = getArguments().getString("channel name");
            mChannelTabName = getArguments().getString("channel_tab_name");
        }
        // 初始化view
        initView(this.getView());
        // 设置view 监听器
        setViewListener();
        // 初始化数据
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_video_topic_v2, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        mScrollController.destroy();
        super.onDestroyView();
    }

    // 绑定view
    private void initView(View view) {
        mDisplayGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_media_special_gridview);
        mErrorLoadingView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
        // Progress shows until the first response hides it or turns it into an error.
        mErrorLoadingView.showProgress();
        // 设置dimisions
        setViewDimens(view);
    }

    // 设置view dimisions
    private void setViewDimens(View view) {
        // With adjusted sizes on, only the inner grid's vertical spacing changes; no padding is
        // set in this class.
        if (FSChannelDimens.IS_ADJUST) {
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            gridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
        }
    }

    // 设置view listener
    private void setViewListener() {
        // set retry listener
        mErrorLoadingView.setOnErrorRetry(this);
        // Item 链接
        mDisplayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Before the first page mTopicData is null, and a position outside the list
                    // throws; in both cases the catch logs the error and no page opens.
                    FSBaseEntity.Topic topic = mTopicData.get(position);

                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            CHANNEL_TAG + "->" + mChannelName + "->"
                                    + mChannelTabName + "->" + topic.getName() + "|" + topic.getId());
                    // 启动Topic详情页
                    ChannelSpecialVtopicActivity.start(getActivity(),
                            topic.getId(),
                            topic.getName());

                } catch (Exception e) {
                    FSLogcat.e(TAG, String.format("onItemClick->error:%s", e.getMessage()));
                }
            }
        });

        // set refresh listener
        mDisplayGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        CHANNEL_TAG + "->" + mChannelName + "->"
                                + mChannelTabName + "->下拉刷新");
                // Paging restarts through the controller; the refresh indicator is stopped later
                // in loadingSuccess, loadingFailed or the catch in getLoadingData.
                mScrollController.resetLoadingData();
            }
        });
    }

    // 初始化数据
    private void initData() {
        // 初始化 滚动加载控制器
        mScrollController = new AutoScrollLoadingController(mDisplayGridView.getRefreshableView(), this);
        // 获取加载数据
        mScrollController.resetLoadingData();
    }

    @Override
    public void retry(FSErrorView view) {
        // The error view goes back to progress before the controller restarts paging from the
        // beginning.
        mErrorLoadingView.showProgress();
        mScrollController.resetLoadingData();
    }

    @Override
    public void getLoadingData(FSHandler netHandler) {
        // Called by the controller once per page; the controller's current page number goes out as
        // "pg".
        try {
            // No failure callback follows from this method, so the catch shows the error view itself.
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOPICS,
                    new FSHttpParams().put("channel", mChannelId).put("pg", mScrollController.getPageNum()),
                    netHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, String.format("getLoadingData->error:%s", e.getMessage()));
            if (!mIsDestroy) {
                mDisplayGridView.onRefreshComplete();
                mErrorLoadingView.showError(1);
            }
        }
    }

    @Override
    public boolean loadingSuccess(FSHandler.SResp sresp) {
        boolean result = false;
        if (!mIsDestroy) {
            // 完成加载
            mDisplayGridView.onRefreshComplete();

            // 隐藏错误提示
            mErrorLoadingView.hide();
            // 处理数据
            FSVideoTopicsEntity entity = (FSVideoTopicsEntity) sresp.getEntity();
            // A first response, or any page "1", gets a new adapter over the response's topic
            // list; later pages are appended into it. For example, page 1 with 12 topics shows 12,
            // page 2 with 12 more shows 24, and a refresh drops back to 12.
            if (mAdapter == null || mScrollController.getPageNum().equals("1")) {
                mTopicData = entity.getTopics();
                mAdapter = new ChannelMediaSpecialAdapter(getActivity(), mTopicData, 3);
                mDisplayGridView.setAdapter(mAdapter);
            } else {
                mTopicData.addAll(entity.getTopics());
                mAdapter.notifyDataSetChanged();
            }
            // Tells the controller whether this page held topics; an empty page or a destroyed
            // view gives false.
            result = entity.getTopics().size() != 0;
        }
        return result;
    }

    @Override
    public void loadingFailed(FSHandler.EResp eresp) {
        if (!mIsDestroy) {
            mDisplayGridView.onRefreshComplete();

            // Code 100 picks error style 0 and every other code picks style 1, the same style
            // shown when the request cannot be sent.
            if (eresp.getErrCode() == 100) {
                mErrorLoadingView.showError(0);
            } else {
                mErrorLoadingView.showError(1);
            }
        }
    }
}
