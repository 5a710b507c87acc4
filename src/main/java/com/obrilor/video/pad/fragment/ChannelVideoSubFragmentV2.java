/*
 * Shows one video sub-channel as a paged grid with pull-to-refresh and a retry-able error view,
 * and opens a video's detail page on tap. onActivityCreated reads the ids and names from the
 * arguments, binds the views and attaches the listeners. It builds the AutoScrollLoadingController
 * last, and that controller's first resetLoadingData starts loading. The controller calls
 * getLoadingData for each page and hands the outcome to loadingSuccess, which replaces the list on
 * page "1" and appends otherwise, or to loadingFailed. Pull-to-refresh and the error view's retry
 * both restart through resetLoadingData, and mIsDestroy stops late responses from touching views
 * after onDestroyView.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoSubChannelEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVideoAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class ChannelVideoSubFragmentV2 extends Fragment
        implements AutoScrollLoadingController.ScrollLoadingListener, FSErrorView.OnRetryClick {
    /**
     * Logcat tag for request errors; the action log lines in this class start with CHANNEL_TAG
     * instead.
     */
    private final static String TAG = "ChannelVideoSubFragmentV2";
    private final static String CHANNEL_TAG = "频道页";
    private PullToRefreshGridView mSubChannelGridView;
    // 提示框
    private FSNoDataView mErrorLoadingView;
    // 视频栏目id
    private String mSubChannelId;
    // 频道tab 名称
    private String mChannelTabName;
    // 频道名称
    private String mChannelName;
    // adapter
    private ChannelVideoAdapter mSubChannelAdapter;
    // 数据
    private List<FSBaseEntity.Video> mSubChannelData;
    /**
     * Created in initData and destroyed in onDestroyView; its getPageNum value is sent as "pg" and
     * is also compared with "1" to decide between replacing and appending.
     */
    private AutoScrollLoadingController mScrollController;
    /**
     * False from onCreateView until onDestroyView sets it; getLoadingData's catch, loadingSuccess
     * and loadingFailed check it before touching the grid or the error view, because a response
     * can arrive after the view is gone.
     */
    private boolean mIsDestroy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared here so that a fragment whose view is built again handles responses again.
        mIsDestroy = false;
        View view = inflater.inflate(R.layout.fragment_channel_video_sub_v2,
                container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the sub-channel id and both names stay null.
        if (this.getArguments() != null) {
            // 获取参数
            mSubChannelId = this.getArguments().getString("video_sub_channel_id");
            mChannelTabName = this.getArguments().getString("channel_tab_name");
            // mChannelName appears only in the action log lines.
            mChannelName = this.getArguments().getString("channel name");
        }
        // 初始化view
        initView(this.getView());
        // 设置listener
        setViewListener();
        // 初始化数据
        initData();
    }

    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        mScrollController.destroy();
        super.onDestroyView();
    }

    // 初始化view
    private void initView(View view) {
        mSubChannelGridView = (PullToRefreshGridView) view.findViewById(R.id.video_v1_sub_channel_gridview);
        mErrorLoadingView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
        // The progress state stays until the first response hides it or replaces it with an error.
        mErrorLoadingView.showProgress();
        // 设置dimensions
        setViewDimens(view);
    }

    // 设置view 尺寸
    private void setViewDimens(View view) {
        // Horizontal padding is set only when FSChannelDimens asks for adjusted sizes; otherwise
        // the layout's own padding stays.
        if (FSChannelDimens.IS_ADJUST) {
            // 设置padding
            FrameLayout subChannelLayout = (FrameLayout) view.findViewById(R.id.video_v1_sub_channel_layout);
            subChannelLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    0);
        }
    }

    // 设置view listener
    private void setViewListener() {
        // set retry listener
        mErrorLoadingView.setOnErrorRetry(this);
        mSubChannelGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        CHANNEL_TAG + "->" + mChannelName + "->"
                                + mChannelTabName + "->下拉刷新");
                // Paging restarts through the controller; the refresh indicator is stopped later
                // by loadingSuccess, loadingFailed or the catch in getLoadingData.
                mScrollController.resetLoadingData();
            }
        });

        mSubChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight onto mSubChannelData indices, so a tap before the
                // first page arrives or outside the list does nothing.
                if (mSubChannelData == null
                        || mSubChannelData.size() == 0
                        || position < 0
                        || position >= mSubChannelData.size()) {
                    return;
                }

                FSBaseEntity.Video video = mSubChannelData.get(position);
                // Only the video id is passed to the detail page; every other entry field is null
                // or 0.
                FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(),
                        null,
                        null,
                        0,
                        null,
                        null,
                        null);
                VideoInfoActivity.start(getActivity(),
                        enterVideoEntity);

                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        CHANNEL_TAG + "->" + mChannelName + "->"
                                + mChannelTabName + "->" + video.getName() + "|" + video.getId());

            }
        });
    }

    // 初始化数据
    private void initData() {
        mScrollController = new AutoScrollLoadingController(mSubChannelGridView.getRefreshableView(), this);
        mScrollController.resetLoadingData();
    }

    @Override
    public void getLoadingData(FSHandler netHandler) {
        try {
            // The page number comes from the controller as a string. A FSDasException is logged
            // and the error view is shown, so a retry is offered.
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_SUB_CHANNEL,
                    new FSHttpParams().put("id", mSubChannelId).put("pg", mScrollController.getPageNum()),
                    netHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "requestSubChannelData() error:" + e.getMessage());
            if (!mIsDestroy) {
                mSubChannelGridView.onRefreshComplete();
                mErrorLoadingView.showError(1);
            }
        }
    }

    @Override
    public boolean loadingSuccess(FSHandler.SResp sresp) {
        boolean result = false;
        if (!mIsDestroy) {
            // 完成加载完成
            mSubChannelGridView.onRefreshComplete();

            // 隐藏错误提示
            mErrorLoadingView.hide();
            // 处理数据
            FSVideoSubChannelEntity entity = (FSVideoSubChannelEntity) sresp.getEntity();
            // A first response, or any response for page "1", gets a fresh adapter over the
            // response's own list; later pages are appended into that same list. For example, page
            // 1 with 20 videos shows 20 items, page 2 with 20 more shows 40 in the same adapter,
            // and a refresh goes back to 20.
            if (mSubChannelAdapter == null || mScrollController.getPageNum().equals("1")) {
                mSubChannelData = entity.getVideos();
                mSubChannelAdapter = new ChannelVideoAdapter(getActivity(),
                        mSubChannelData,
                        4);
                mSubChannelGridView.setAdapter(mSubChannelAdapter);
            } else {
                mSubChannelData.addAll(entity.getVideos());
                mSubChannelAdapter.notifyDataSetChanged();
            }
            // Returned to the controller: true when this page held videos, false for an empty page
            // or once the view is destroyed.
            result = entity.getVideos().size() != 0;
        }
        return result;
    }

    @Override
    public void loadingFailed(FSHandler.EResp eresp) {
        if (!mIsDestroy) {
            mSubChannelGridView.onRefreshComplete();
            // Error code 100 selects error style 0; any other code selects style 1, the same style
            // shown when the request cannot be sent.
            if (eresp.getErrCode() == 100) {
                mErrorLoadingView.showError(0);
            } else {
                mErrorLoadingView.showError(1);
            }
        }
    }

    @Override
    public void retry(FSErrorView view) {
        // The progress state replaces the error view before paging restarts, so the error does not
        // stay up while the new request runs.
        mErrorLoadingView.showProgress();
        mScrollController.resetLoadingData();
    }
}
