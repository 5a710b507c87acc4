/*
 * Shows a channel's video albums in a ListView, loading them page by page through
 * AutoScrollLoadingController. The controller calls getLoadingData with a handler, and the request
 * asks PV_VIDEO_ALBUM for the channel id taken from the arguments and the controller's current
 * page. Results come back through loadingSuccess or loadingFailed, which update the list or the
 * error view. Once onDestroyView has set mIsDestroy, both callbacks ignore late responses.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelAlbumAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.widget.FSNoDataView;

import java.util.ArrayList;

public class ChannelVideoAlbumFragmentV2 extends Fragment implements FSErrorView.OnRetryClick, AutoScrollLoadingController.ScrollLoadingListener {
    private static final String TAG = "ChannelVideoAlbumFragmentV2";

    private FSNoDataView mErrorLoadingView;
    private ListView mListView;
    private ArrayList<FSBaseEntity.Block> mVideoAlbumDatas;
    private ChannelAlbumAdapter mVideoAlbumAdapter;
    private AutoScrollLoadingController mScrollController;
    private String mChannelId;
    private boolean mIsDestroy;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsDestroy = false;
        if (getArguments() != null) {
            // Read from the "channel id" argument; with no arguments it stays null.
            mChannelId = getArguments().getString("channel id");
        }
        initView(getView());
        setViewListener();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_video_album_v2, container, false);
    }

    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        // The controller is created in initData and destroyed here together with the view.
        mScrollController.destroy();
        super.onDestroyView();
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.channel_media_album_layout);
        mErrorLoadingView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
        mErrorLoadingView.showProgress();
    }

    private void setViewListener() {
        mErrorLoadingView.setOnErrorRetry(this);
    }

    private void initData() {
        // The controller must exist before retry can use it; resetLoadingData starts the first
        // load.
        mScrollController = new AutoScrollLoadingController(mListView, this);
        mScrollController.resetLoadingData();
    }

    @Override
    public void retry(FSErrorView view) {
        // A retry shows the progress view again and restarts loading through the controller.
        mErrorLoadingView.showProgress();
        mScrollController.resetLoadingData();
    }

    @Override
    public void getLoadingData(FSHandler netHandler) {
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_ALBUM,
                    new FSHttpParams()
                            .put("channel", mChannelId)
                            .put("pg", mScrollController.getPageNum()),
                    netHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getLoadingData->error:" + e.getMessage());
            // A request that cannot be issued shows error view 1 right away.
            mErrorLoadingView.showError(1);
        }
    }

    @Override
    public boolean loadingSuccess(FSHandler.SResp sresp) {
        // After the view is destroyed, a late response is dropped and false is returned.
        if (mIsDestroy) {
            return false;
        }
        mErrorLoadingView.hide();
        FSVideoAlbumEntity entity = (FSVideoAlbumEntity) sresp.getEntity();
        // Page "1", or no adapter yet, replaces the list and adapter; any other page appends.
        if (mVideoAlbumAdapter == null || mScrollController.getPageNum().equals("1")) {
            mVideoAlbumDatas = entity.getBlocks();
            mVideoAlbumAdapter = new ChannelAlbumAdapter(mVideoAlbumDatas,
                    getActivity());
            mListView.setAdapter(mVideoAlbumAdapter);
        } else {
            mVideoAlbumDatas.addAll(entity.getBlocks());
            mVideoAlbumAdapter.notifyDataSetChanged();
        }
        // True only when this page had at least one block.
        return entity.getBlocks().size() != 0;
    }

    @Override
    public void loadingFailed(FSHandler.EResp eresp) {
        if (mIsDestroy) {
            return;
        }
        // Code 100 selects error view 0, and any other code selects 1.
        if (eresp.getErrCode() == 100) {
            mErrorLoadingView.showError(0);
        } else {
            mErrorLoadingView.showError(1);
        }
    }

}
