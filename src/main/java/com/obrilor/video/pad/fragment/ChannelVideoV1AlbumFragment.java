/*
 * Shows a channel's video albums as a list of blocks, loaded one page per request. initData reads
 * the tab name from the arguments, resets to the first page and sends a PV_VIDEO_ALBUM request;
 * getMediaData and getRetryData send the same request. On success the blocks are added to
 * mVideoAlbumDatas, replacing them on the first page, and the ListView adapter is created once and
 * notified afterwards. The page then advances unless the answer is an expired cached copy.
 * Failures show the no-more hint when a cached page is on screen, and an error view otherwise.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelAlbumAdapter;
import com.obrilor.video.pad.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * @Description: 频道页视频专辑页签
 */
public class ChannelVideoV1AlbumFragment extends ChannelTemplateBaseFragment {
    private static final String TAG = "ChannelVideoV1AlbumFragment";

    private ChannelAlbumAdapter mVideoAlbumAdapter;
    private ArrayList<FSBaseEntity.Block> mVideoAlbumDatas = new ArrayList<FSBaseEntity.Block>();
    /** 判断是否有缓存数据 */
    private boolean mHasCacheData;

    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenVideo.Template.ALBUM.name, ChannelVideoV1AlbumFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_media_album, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        setViewListener(PRESTRAIN_THRESHOLD_SURPLUS_1);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mAbsListView = (ListView) view.findViewById(R.id.channel_media_album_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        // Makes the first answer replace the list instead of appending to it.
        isFirstRequset = true;
        getArgumentsData();
        firstPageRequset();
        requestVideoAlbumData();
    }

    private void getArgumentsData() {
        // The arguments Bundle must be set before onActivityCreated runs, or this call fails.
        mChannelTabName = getArguments().getString("tabName");
    }

    /**
     * @Description: 请求视频专辑列表数据
     */
    private void requestVideoAlbumData() {
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_ALBUM, getFSHttpParams(), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "requestVideoAlbumData() error:" + e.getMessage());
            // A request that could not be sent still re-enables load-more and falls back to the
            // same views as onFSHandlerFailed.
            mIsCanLoadMore = true;
            if (mHasCacheData) {
                sayNoData();
            } else {
                setViewVisibility(false, mAbsListView);
                showErrorView(1);
            }
        }
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> getOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarts at page 1 by writing pg into mParams, and isFirstRequset makes the next
                // answer replace the list.
                mPagination = 1;
                mParams.put("pg", String.valueOf(mPagination));
                isFirstRequset = true;
                requestVideoAlbumData();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
            }
        };
    }

    @Override
    protected void getRetryData() {
        requestVideoAlbumData();
    }

    @Override
    protected void getMediaData() {
        requestVideoAlbumData();
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        mIsCanLoadMore = true;
        // Remembered so that later failures keep the shown list and give only the no-more hint.
        if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
            mHasCacheData = true;
        }
        removeNoDataView();
        setViewVisibility(true, mAbsListView);
        updateVideoAlbumView((FSVideoAlbumEntity) sresp.getEntity());
        // 自动增加页码
        automaticIncreasePage(sresp);
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        mIsCanLoadMore = true;
        if (mHasCacheData) {
            sayNoData();
        } else {
            setViewVisibility(false, mAbsListView);
            if (eresp.getErrCode() == 100) {
                showErrorView(0);
            } else {
                showErrorView(1);
            }
        }
    }

    private void updateVideoAlbumView(FSVideoAlbumEntity entity) {
        // An empty or missing block list ends paging: the hint shows and mIsCanLoadMore turns
        // false, undoing the true set in onFSHandlerSuccess, yet automaticIncreasePage still
        // advances the page afterwards.
        if (entity == null || entity.getBlocks() == null || entity.getBlocks().size() == 0) {
            // 提示没有更多数据
            sayNoData();
            mIsCanLoadMore = false;
        } else {
            if (isFirstRequset) {
                mVideoAlbumDatas.clear();
            }
            mVideoAlbumDatas.addAll(entity.getBlocks());
            // The adapter wraps mVideoAlbumDatas itself, so later pages only need a notify.
            if (mVideoAlbumAdapter == null) {
                mVideoAlbumAdapter = new ChannelAlbumAdapter(mVideoAlbumDatas, getActivity());
                ((ListView) mAbsListView).setAdapter(mVideoAlbumAdapter);
            } else {
                mVideoAlbumAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setViewVisibility(boolean flag, View view) {
        if (view != null) {
            if (flag) {
                setViewShow(view);
            } else {
                setViewHide(view);
            }
        }
    }

    /**
     * Only an expired cache answer keeps the page, e.g. page 2 stays 2; a network answer or a
     * fresh cache answer moves 2 to 3.
     */
    private void automaticIncreasePage(FSHandler.SResp sresp) {
        // 增加页数
        if (sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
            // the page stays: the network answer for it follows and advances it
        } else {
            mPagination++;
        }
    }

    @Override
    public void onDestroy() {
        // The adapter's data is recycled and the list cleared and nulled before the base class is
        // destroyed.
        if (mVideoAlbumAdapter != null) {
            mVideoAlbumAdapter.recycleData();
            mVideoAlbumAdapter = null;
        }
        if (mVideoAlbumDatas != null) {
            mVideoAlbumDatas.clear();
            mVideoAlbumDatas = null;
        }
        super.onDestroy();
    }

}
