/*
 * Shows a channel's topic list as a paged grid for the TOPICS template; it builds on
 * ChannelTemplateBaseFragment and is registered with ChannelTemplateFactory. onActivityCreated
 * binds the grid and an adapter over the topics list, sends the first request from initData, then
 * attaches listeners and calls setViewData. getMediaData stores the URL of each request, and
 * onFSHandlerSuccess passes only the response to that URL on to addMedias. addMedias clears the
 * list on a first request, appends the new topics and advances the inherited page counter. A
 * failure shows the full error view only while nothing is shown yet; otherwise it shows at most a
 * no-data notice after a scroll.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.obrilor.video.entity.FSVideoTopicsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.TopicInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaSpecialAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频频道页->专题分页页面
 */
public class ChannelVideoV1SpecialFragment extends ChannelTemplateBaseFragment {
    private final String TAG = "ChannelVideoV1SpecialFragment";
    private PullToRefreshGridView mDisplayGridView;
    /**
     * Given to the adapter in initView; addMedias changes it in place and notifies the adapter,
     * and onDestroy clears it and sets it to null.
     */
    private List<FSBaseEntity.Topic> topics = new ArrayList<FSBaseEntity.Topic>();
    private ChannelMediaSpecialAdapter mAdapter;
    /**
     * URL returned for the latest request, empty before any request; a response for any other URL
     * is ignored.
     */
    private String url = "";
    /**
     * Set once a cached response brings topics; after that, a failed first request leaves the
     * cached list showing instead of the full error view.
     */
    private boolean mIsHaseCacheData = false;

    /**
     * Maps the TOPICS template name to this class in the factory, so the factory can produce this
     * fragment for that name.
     */
    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenVideo.Template.TOPICS.name, ChannelVideoV1SpecialFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_media_special, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        // Listeners are attached only after initData has sent the first request; the threshold
        // value goes to the base class.
        setViewListener(PRESTRAIN_THRESHOLD_TOPICS);
        setViewData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mDisplayGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_media_special_gridview);

        // The inner grid is stored in the inherited mAbsListView for the base class to use.
        mAbsListView = (GridView) view.findViewById(R.id.gridview);

        // The adapter gets the same topics list that addMedias later fills.
        mAdapter = new ChannelMediaSpecialAdapter(getActivity(), topics, TOPICS_POSTER_NUM);
        // set adapter
        mDisplayGridView.setAdapter(mAdapter);

        // 设置dimensions
        setViewDimens(view);
    }

    // 设置view尺寸
    private void setViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
            // 设置vertical space
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            gridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);

            // 设置padding
            view.findViewById(R.id.channel_special_layout).setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens
                    .LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments() is read without a null check, so this fragment needs arguments; the tab
        // name comes from the "tabName" key.
        mChannelTabName = getArguments().getString("tabName");
        // While this flag is set, a response makes addMedias clear the list and show the grid, and
        // a failure can show the full error view.
        isFirstRequset = true;
        // The grid stays hidden until a response with an entity arrives.
        setMediaDataViewVisible(false);
        firstPageRequset();
        getMediaData();
    }

    /**
     * 获取数据接口
     */
    @Override
    protected void getMediaData() {
        try {
            // The returned URL is kept for matching in onFSHandlerSuccess; if sending throws, the
            // error is only logged and no error view is shown here.
            url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOPICS, getFSHttpParams(), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
    }

    /**
     * 加载数据成功
     */
    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // The refresh indicator stops for every response, including one that is then ignored.
            onRefreshComplete(mDisplayGridView);
            if (!TextUtils.isEmpty(url)) {
                // Only the answer to the latest request is used. For example, if a pull-to-refresh
                // sends page 1 while page 3 is still pending, the page 3 answer no longer matches
                // url and is dropped.
                if (url.equals(sresp.getUrl())) {
                    addMedias(sresp);
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
    }

    /**
     * 数据加载失败
     */
    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            onRefreshComplete(mDisplayGridView);
            // On a first request with no cached topics, the grid is hidden and the full error view
            // is shown; code 100 gives style 0 and other codes give style 1.
            if (isFirstRequset && !mIsHaseCacheData) {
                setMediaDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                // Once content is showing, a code-100 failure stays silent, and any other code
                // gives a no-data notice only if the user scrolled.
                if (eresp.getErrCode() != 100) {
                    if (mIsScrolled) {
                        sayNoData();
                    }
                }
            }
            // Clearing the scroll flag and allowing more loads lets the next scroll try again.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
        }
    }

    /**
     * 填充数据
     */
    private void addMedias(FSHandler.SResp sresp) {
        FSVideoTopicsEntity entity = (FSVideoTopicsEntity) sresp.getEntity();
        // A null entity changes nothing, not even mPagination.
        if (entity != null) {
            // On a first request the old topics and any no-data view are removed, and the grid is
            // shown.
            if (isFirstRequset) {
                topics.clear();
                removeNoDataView();
                setMediaDataViewVisible(true);
            }

            // An expired cached response leaves mPagination as it is. Every other response
            // advances it by one, even when the page is empty.
            if (sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
                // the page stays: the network answer for it follows and advances it
            } else {
                // For example, with mPagination at 1, an expired cached page leaves it at 1, and
                // the network answer for that page then raises it to 2.
                mPagination++;
            }
            List<FSBaseEntity.Topic> getList = entity.getTopics();
            // New topics are appended and more loading is allowed; topics from the cache also set
            // mIsHaseCacheData.
            if (getList != null && !getList.isEmpty()) {
                topics.addAll(getList);
                mAdapter.notifyDataSetChanged();
                mIsCanLoadMore = true;
                if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                    mIsHaseCacheData = true;
                }
            } else {
                // An empty page shows a no-data notice only when it came from a scroll, and
                // mIsCanLoadMore keeps its value.
                if (mIsScrolled) {
                    sayNoData();
                    mIsScrolled = false;
                }
            }
        }
    }

    /**
     * 视频列表显示
     */
    private void setMediaDataViewVisible(boolean flag) {
        // Shows or hides the pull-to-refresh grid through the base-class helpers.
        if (flag) {
            setViewShow(mDisplayGridView);
        } else {
            setViewHide(mDisplayGridView);
        }
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);

        mDisplayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A position outside topics throws, as does a tap after onDestroy has set
                    // topics to null; the catch logs the error and nothing opens.
                    FSBaseEntity.Topic topic = topics.get(position);
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页" + "->" + mChannelName + "->" + mChannelTabName + "->" + topic
                            .getName() + "|" +
                            topic.getId());
                    // Only the topic id and name are passed to the topic page.
                    FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(topic.getId(), null, null, null, topic.getName());
                    TopicInfoActivity.start(getActivity(), enterMediaEntity);
                } catch (Exception e) {
                    FSLogcat.e(TAG, "onItemClick：", e);
                }
            }
        });

        // set refresh listener
        mDisplayGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页" + "->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
                // A refresh starts over at page 1: isFirstRequset makes the reply replace the
                // list, and "pg" in the inherited params is set to "1" before the request is sent.
                isFirstRequset = true;
                mPagination = 1;
                mParams.put("pg",String.valueOf(mPagination));
                getMediaData();
            }
        });
    }

    @Override
    protected void getRetryData() {
        // Retry resends with the current params, so it asks again for the page that failed.
        getMediaData();
    }

    @Override
    public void onDestroy() {
        // The adapter releases its data before the topics list is cleared and dropped.
        if (mAdapter != null) {
            mAdapter.releaseData();
        }
        if (topics != null) {
            topics.clear();
            topics = null;
        }
        super.onDestroy();
    }
}
