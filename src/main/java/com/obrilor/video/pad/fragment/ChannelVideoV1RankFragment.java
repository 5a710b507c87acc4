/*
 * Shows a channel's ranked video list in a pull-to-refresh grid and opens a video's detail page
 * when an item is tapped. ChannelTemplateFactory creates it by name. It reads its tab name from
 * the arguments and requests PV_VIDEO_TOP for mChannelId on start, on pull and on retry, then
 * refills one shared list that backs the adapter. Success and failure responses switch between the
 * grid, the no-data view and the error views, and cached data stays on screen when a later request
 * fails.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoTopEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVideoRankAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideoV1RankFragment extends ChannelTemplateBaseFragment {
    private PullToRefreshGridView mRankGridView;
    private List<FSBaseEntity.Video> mRankDatas = new ArrayList<FSBaseEntity.Video>();
    private ChannelVideoRankAdapter mVideoRankAdapter;
    /**
     * True after a cached response has arrived, so a later failure calls sayNoData instead of
     * hiding the grid behind an error view.
     */
    private boolean mHasCacheData;

    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenVideo.Template.TOP.name, ChannelVideoV1RankFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_video_rank, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRankGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_video_rank_gridview);
        setVideoRankViewDimens(view);
    }

    private void setVideoRankViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
            view.findViewById(R.id.channel_video_rank_layout).setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        getArgumentsData();
        firstPageRequset();
        requesteRankViewData();
    }


    /**
     * Reads the "tabName" argument that ChannelVideoV1Fragment puts in its bundle, so arguments
     * must be set before the fragment starts; the value is used only in the log messages here.
     */
    private void getArgumentsData() {
        mChannelTabName = getArguments().getString("tabName");
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);
        mRankGridView.setOnRefreshListener(getOnRefreshListener());
        mRankGridView.setOnItemClickListener(getOnItemClikListener());
    }

    private PullToRefreshBase.OnRefreshListener<GridView> getOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                requesteRankViewData();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
            }
        };
    }

    private AdapterView.OnItemClickListener getOnItemClikListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the current list, such as a tap that arrives while the
                // list is empty.
                if (mRankDatas == null || mRankDatas.size() == 0 || position < 0 || position >= mRankDatas.size()) {
                    return;
                }

                FSBaseEntity.Video video = mRankDatas.get(position);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + mChannelTabName + "->" + video.getName() + "|" + video.getId());
                // Only the video id is passed to the detail page; the other fields are left null
                // or 0.
                FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(), null, null, 0, null, null, null);
                VideoInfoActivity.start(getActivity(), enterVideoEntity);
            }
        };
    }

    /**
     * Rank data is loaded here rather than in getMediaData, which is empty; the request adds a
     * "channel" parameter set to mChannelId on top of the shared params.
     */
    protected void requesteRankViewData() {
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOP, getFSHttpParams().put("channel", mChannelId), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e("ChannelVideoRankFragment updateRankView e.getMessage():" + e.getMessage());
        }
    }

    private void setRankViewVisibility(boolean flag, View view) {
        if (view != null) {
            if (flag) {
                setViewShow(view);
            } else {
                setViewHide(view);
            }
        }
    }

    @Override
    protected void getRetryData() {
        requesteRankViewData();
    }

    @Override
    protected void getMediaData() {
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
            mHasCacheData = true;
        }

        // Runs for cached and network responses alike, so the grid is shown and refilled on each
        // one.
        onRefreshComplete(mRankGridView);
        removeNoDataView();
        setRankViewVisibility(true, mRankGridView);
        updateRankView((FSVideoTopEntity) sresp.getEntity());
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        // With cached rankings on screen, a failure only calls sayNoData and the grid stays
        // visible; otherwise the grid is hidden, error code 100 selects error view 0 and any other
        // code selects view 1.
        if (mHasCacheData) {
            sayNoData();
        } else {
            setRankViewVisibility(false, mRankGridView);

            if (eresp.getErrCode() == 100) {
                showErrorView(0);
            } else {
                showErrorView(1);
            }
        }
    }

    /**
     * A null entity leaves the old list in place, and a null video list empties it. mRankDatas is
     * cleared and refilled in place because the adapter holds this same list, so
     * notifyDataSetChanged is enough after the first response.
     */
    private void updateRankView(FSVideoTopEntity entity) {
        if (entity != null) {
            List<FSBaseEntity.Video> videos = entity.getVideos();
            mRankDatas.clear();
            if (videos != null) {
                mRankDatas.addAll(videos);
            }

            if (mVideoRankAdapter == null) {
                // The adapter is built once, on the first response, around the list it keeps
                // reading from.
                mVideoRankAdapter = new ChannelVideoRankAdapter(getActivity(), 4, mRankDatas);
                mRankGridView.setAdapter(mVideoRankAdapter);
            } else {
                mVideoRankAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter, the grid's children and the list before the base class tears down.
        if (mVideoRankAdapter != null) {
            mVideoRankAdapter.releaseData();
            mVideoRankAdapter = null;
        }

        if (mRankGridView != null) {
            mRankGridView.removeAllViews();
            mRankGridView = null;
        }

        if (mRankDatas != null) {
            mRankDatas.clear();
            mRankDatas = null;
        }

        super.onDestroy();
    }


}
