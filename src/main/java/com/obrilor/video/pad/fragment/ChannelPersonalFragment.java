/*
 * Shows one channel's list of content blocks, fetched from the FSDas data service with the device
 * id and channel id, and reloads it when the user pulls the list or taps the refresh button.
 * onActivityCreated reads the arguments, binds the views, sends the first request, then attaches
 * the adapter and listeners. Every request goes through getMediaData, and the shared mDasHandler
 * either replaces mBlocks and scrolls to the top or shows an error type on the no-data view.
 * mIsRefreshing stops the button and the pull gesture from starting a second reload while one is
 * pending; mIsDestroy makes late callbacks leave the views alone after onDestroy.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.BlocksListViewAdapter;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.obrilor.video.pad.widget.SectionView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道 -> 个性
 *
 */
public class ChannelPersonalFragment extends Fragment implements BlocksListViewAdapter.SectionViewListener, FSErrorView.OnRetryClick {
    private final static String TAG = "ChannelPersonalFragment";
    private final static String CHANNEL_TAG = "频道页";
    public final static String TEMPLATE_POSTER = "poster";
    private RelativeLayout mRefreshLayout;
    private ImageView mRefreshIcon;
    private boolean mIsRefreshing = false;

    private PullToRefreshListView mPtoRListView;
    private ListView mListView;
    private FSNoDataView mNoDataView;
    private BlocksListViewAdapter mAdapter;

    /**
     * The adapter is given this same list object, so refreshBlocks changes it in place instead of
     * assigning a new list.
     */
    private List<FSBaseEntity.Block> mBlocks = new ArrayList<FSBaseEntity.Block>();

    /**
     * Set first thing in onDestroy; both handler callbacks check it before touching any view,
     * because onDestroy nulls mPtoRListView.
     */
    private boolean mIsDestroy;

    private String mChannelId;//频道ID
    private String mChannelName;//频道名字
    /** 是否首次请求 */
    private boolean mIsFirstRequest = false;

    /**
     * Shared by every request this fragment sends, whether it is the first load, a pull, a button
     * tap or an error retry.
     */
    private FSHandler mDasHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp resp) {
            if ( !mIsDestroy ) {
                mNoDataView.hide();
                mPtoRListView.onRefreshComplete();
                // From here on requests pass false as the last argument to FSDas; after a failure
                // the flag stays true, so a retry still passes true.
                mIsFirstRequest = false;
                refreshPageData((FSPersonalEntity) resp.getEntity());
                mIsRefreshing = false;
                // The refresh button is hidden in initView and appears only after the first
                // successful load.
                mRefreshLayout.setVisibility(View.VISIBLE);
                mRefreshIcon.clearAnimation();
            }
        }

        @Override
        public void onFailed(EResp resp) {
            if ( !mIsDestroy ) {
                mPtoRListView.onRefreshComplete();
                mIsRefreshing = false;
                mRefreshIcon.clearAnimation();
                // Error code 100 maps to error type 0 and any other code maps to type 1.
                if ( resp.getErrCode() == 100 ) {
                    mNoDataView.showError(0);
                } else {
                    mNoDataView.showError(1);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_personal, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments mChannelId stays null, so getMediaData sends nothing and the progress
        // view shown by initData stays up.
        if ( getArguments() != null ) {
            mChannelId = getArguments().getString("channel id");
            mChannelName = getArguments().getString("channel name");
        }
        // Views must be bound before initData, because initData calls showProgress on mNoDataView.
        initView(getView());
        initData();
        setViewData();
        setViewListener();
    }

    private void initView(View view) {
        mNoDataView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
        mPtoRListView = (PullToRefreshListView) view.findViewById(R.id.channel_personal_listview);
        mListView = mPtoRListView.getRefreshableView();
        mRefreshLayout = (RelativeLayout) view.findViewById(R.id.channel_personal_refresh_layout);
        mRefreshIcon = (ImageView) view.findViewById(R.id.channel_personal_refresh_icon);
        mRefreshLayout.setVisibility(View.GONE);
    }

    private void setViewData() {
        mAdapter = new BlocksListViewAdapter(mBlocks, getActivity(), this);
        mPtoRListView.setAdapter(mAdapter);
    }

    //数据初始化
    private void initData() {
        mNoDataView.showProgress();
        mIsFirstRequest = true;
        getMediaData();
    }

    private void getMediaData() {
        // A FSDasException prints its stack trace and shows error type 1.
        try {
            // With a null channel id no request is sent, so no handler callback follows.
            if ( mChannelId != null ) {
                FSDas.getInstance().get(FSDasReq.PO_PERSONAL, new FSHttpParams().put("fudid", FSUdid.getInstance().get()).put("channel", mChannelId), mDasHandler, mIsFirstRequest);
            }
        } catch (FSDasException e) {
            e.printStackTrace();
            // Resets the same state as onFailed, so the button and the pull gesture can start a
            // reload again.
            mIsRefreshing = false;
            mPtoRListView.onRefreshComplete();
            mRefreshIcon.clearAnimation();
            mNoDataView.showError(1);
        }
    }

    private void setViewListener() {
        // 换一批 刷新
        mRefreshLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only the finger lifting starts a reload; returning true consumes every touch
                    // event, so the layout handles the whole gesture itself.
                    case MotionEvent.ACTION_UP:
                        if ( !mIsRefreshing ) {
                            FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->换一批");
                            startRotate();
                        }
                        break;
                }
                return true;
            }
        });

        // 下拉刷新
        mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull made while a request is pending sends nothing; the pull indicator closes
                // when that pending request's callback calls onRefreshComplete.
                if ( !mIsRefreshing ) {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->下拉刷新");
                    mIsRefreshing = true;
                    getMediaData();
                }
            }
        });

        // 异常提示的点击事件
        mNoDataView.setOnErrorRetry(this);
    }

    //刷新页面数据
    private void refreshPageData(FSPersonalEntity data) {
        try {
            refreshBlocks(data.getBlocks());
        } catch (Exception e) {
            FSLogcat.e(TAG, "refreshChannelPersonalData:error", e);
        }
    }

    //刷新所有版块内容
    private void refreshBlocks(List<FSBaseEntity.Block> blocks) {
        // Calling addAll with a null list throws, and refreshPageData catches and logs that.
        mBlocks.clear();
        mBlocks.addAll(blocks);
        mAdapter.notifyDataSetChanged();
        // Jumps back to the first row so the new blocks are seen from the top.
        mListView.setSelection(0);
    }

    /**
     * The icon keeps rotating until the request succeeds or fails, which clears its animation.
     */
    public void startRotate() {
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotateanim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        mRefreshIcon.startAnimation(rotate);

        // Set before the request, so further taps are ignored until a callback or a thrown
        // FSDasException clears it.
        mIsRefreshing = true;
        getMediaData();
    }

    /**
     * Called by the adapter for each section; a click logs the block and item names and opens the
     * item's media page with this channel id, and any exception is only logged.
     */
    @Override
    public void setOnSectionViewListener(SectionView<FSBaseEntity.Content> sectionView, final FSBaseEntity.Block block) {
        sectionView.setOnItemClickListener(new SectionView.OnBlockItemClickListener<FSBaseEntity.Content>() {

            @Override
            public void onItemClick(FSBaseEntity.Content content) {
                try {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            CHANNEL_TAG + "->" + block.getName() + "->" + content.getName() + "|" + content.getMid());
                    FSOpen.OpenMediaInfo.getIntance().open(getActivity(), content.getTemplate(),
                            content.getMid(), content.getUrl(), content.getName(), mChannelId, null);

                } catch (Exception e) {
                    FSLogcat.e(TAG, "onItemClick", e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Set before the views are released, so a response that arrives later is ignored rather
        // than touching the nulled list view.
        mIsDestroy = true;
        if ( mAdapter != null ) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
        if ( mPtoRListView != null ) {
            mPtoRListView.removeAllViews();
            mPtoRListView = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the error view's retry; it sends a request without setting mIsRefreshing.
     */
    @Override
    public void retry(FSErrorView view) {
        getMediaData();
    }

}
