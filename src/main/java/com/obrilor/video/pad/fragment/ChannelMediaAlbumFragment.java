/*
 * Shows a channel's album page as a list of blocks. Once the activity exists, it sizes the
 * placeholder views, asks for the first page and sends one album request with the channel id, the
 * page counter and the device id. A successful reply puts a new list adapter built from the
 * reply's blocks in place of the old one. A failure shows an error view or, once a cached reply
 * has been shown, only a no-data hint. The refresh listener and retry send the same request again.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelAlbumAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class ChannelMediaAlbumFragment extends ChannelTemplateBaseFragment {
    
    private ChannelAlbumAdapter mAlbumAdapter;
    /**
     * Becomes true after a successful reply taken from the cache and is never cleared in this
     * class, so every later failure keeps the list and only shows the no-data hint.
     */
    private boolean mIsHaseCatchData = false;

    /**
     * Logs the action and sends the album request again; the page counter is not reset here, so
     * the same page is fetched.
     */
    PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道->专辑->下拉刷新");
            updateView();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_channel_media_album, container, false);
        return view;
    }

    /**
     * {@inheritDoc}
     */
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
        // The album list is a plain ListView; refreshBlocks casts mAbsListView back to ListView
        // when it sets the adapter.
        mAbsListView = (ListView) view.findViewById(R.id.channel_media_album_layout);
        setAlbumViewDimens();
    }

    @Override
    protected void initData() {
        super.initData();
        firstPageRequset();
        updateView();
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);
    }

    private void setAlbumViewDimens() {
        // The no-data, error and progress views each get the full screen height so they cover the
        // whole page instead of wrapping their content.
        mFSNoDataView.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT;
        mFSErrorView.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT;
        mProgressBar.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT;
    }

    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate("media_special",
                ChannelMediaAlbumFragment.class);

    }

    /**
     * 发送专辑接口 更新专辑对应的视频列表
     */
    private void updateView() {
        try {
            // The page sent is the current value of mPagination, which stays as it is, so a
            // refresh or a retry asks for the same page again.
            FSDas.getInstance().get(FSDasReq.PM_MEDIA_ALBUM,
                    FSHttpParams.newParams().put("channel", mChannelId).put("pg", mPagination + "")
                            .put("fudid", FSUdid.getInstance().get()), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e("ChannelMediaAlbumFragment updateView ErrMessage:" + e.getMessage());
        }
    }

    /**
     * 成功，更新列表
     * 
     */
    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        removeNoDataView();
        setMediaDataViewVisible(true);
        refreshChannelAlbumPage((FSMediaAlbumEntity) sresp.getEntity());
        // Only a cache reply sets the flag; a network success leaves it as it was.
        if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
            mIsHaseCatchData = true;
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        if (mIsHaseCatchData) {
            sayNoData();
            return;
        }
        setMediaDataViewVisible(false);
        // The list is hidden first so only the error view shows; code 100 selects error view 0 and
        // any other code error view 1.
        if (eresp.getErrCode() == 100) {
            showErrorView(0);
        } else {
            showErrorView(1);
        }
    }

    private void setMediaDataViewVisible(boolean flag) {
        if (mAbsListView != null) {
            if (flag) {
                setViewShow(mAbsListView);
            } else {
                setViewHide(mAbsListView);
            }
        }
    }

    /**
     * 刷新专辑页
     * 
     * @param data
     */
    private void refreshChannelAlbumPage(FSMediaAlbumEntity data) {
        refreshBlocks(data.getBlocks());
    }

    /**
     * 将获的专辑数据传给adapter 刷新显示
     * 
     * @param blocks
     */
    private void refreshBlocks(ArrayList<FSBaseEntity.Block> blocks) {
        // A new adapter takes the old one's place on every success, so the list shows exactly the
        // blocks of the latest reply instead of piling up pages.
        mAlbumAdapter = new ChannelAlbumAdapter(blocks, getActivity());
        ((ListView) mAbsListView).setAdapter(mAlbumAdapter);
    }

    @Override
    protected void getRetryData() {
        // Retry sends the same request as a refresh, for the unchanged page.
        updateView();
    }

    @Override
    protected void getMediaData() {
    }

    @Override
    public void onDestroy() {
        if (mAlbumAdapter != null) {
            // The adapter's data is recycled and the field cleared before super.onDestroy, so the
            // fragment holds no adapter afterwards.
            mAlbumAdapter.recycleData();
            mAlbumAdapter = null;
        }
        super.onDestroy();
    }


}
