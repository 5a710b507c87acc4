/*
 * Shows a channel's long-video grid, filtered and sorted by options the server supplies. initData
 * first requests the filter set. When it succeeds, each order and filter's selected value is put
 * into mParams, the order radio tabs are built, and gettingFilterData is cleared. Tab changes,
 * filter-view changes, pull-to-refresh and retry then write new values into mParams and call
 * getMediaData, which records the request url. Only a success answer carrying that same url is
 * added to mVideos by addMedias. The first non-empty page also builds the animated filter panel,
 * which the funnel button then opens and closes.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVideoAdapter;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSFilterBtn;
import com.obrilor.video.pad.widget.FSFilterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 频道页影视内容Fragment
 */
public class ChannelVideoFragment extends ChannelTemplateBaseFragment
        implements View.OnClickListener, FSFilterView.FSOnFilteredChangListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, FSFilterViewAnimation.DisplayChangedListener,
        FSFilterView.FSOnRecordChangListener {

    private final String TAG = "ChannelVideoFragment";
    private RadioGroup mChannelFilterTabs;
    /** 顶部按钮布局 */
    private RelativeLayout mTopFilterView;
    private PullToRefreshGridView mDisplayAllGridView;
    /** 展示筛选内容 */
    private FSFilterView mFSFilterView;
    private FSFilterBtn mFilterBtn;
    /**
     * True until initFirstShowFilterLayout has built the filter panel; while it is true,
     * showFilterLayout builds the panel, and afterwards it toggles it.
     */
    private boolean firstShowFilterLayout = true;
    private FSFilterViewAnimation mFilterViewAnimation;
    /** 视频列表集合数据 */
    private List<FSBaseEntity.Video> mVideos = new ArrayList<FSBaseEntity.Video>();
    private ChannelVideoAdapter mAdapter;
    /** 用来记住上次点击那个标签，如果点击一样的则不重复请求数据 */
    private int mFiltersTabPos = -1;
    /**
     * Filter answer from the server; it is null until the filter request succeeds, and
     * initFirstShowFilterLayout, setFilterFSHttpParams and addOrderView do nothing while it is
     * null.
     */
    private FSVideoFiltersEntity mFiltersEntity;
    /** 是否在获取筛选项数据,如果是则隐藏主布局 */
    private boolean gettingFilterData = true;
    /** 是否是初次请求数据 */
    private boolean isInitData = true;
    /**
     * Extra height added to the filter panel's measured height when the animation is built;
     * setViewDimens replaces it with the adjusted space or the dimension resource.
     */
    private float mSpace = 20;
    /**
     * Passed to buildFSFilterView; it is true only when the FSChannelDimens adjustment was
     * applied.
     */
    private boolean isSetRadioButtonPadding = false;
    /** 筛选添加tab按钮 */
    private ChannelAddRadioButton mAddRadioButton;
    /** 当前视频请求的地址，只处理与之匹配的返回 */
    private String url = "";
    /** 判断刷新时是否加载缓存数据 */
    private boolean mIsHaseCatchData = false;

    /**
     * @Description: 注册频道对应的模板
     */
    public static void register() {
        // Registers this class with the factory under the VEDIO template name.
        ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenChannel.Template.VEDIO.name, ChannelVideoFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_video, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before initData shows progress and requests filters; listeners are
        // attached last, with 8 passed as the preload threshold.
        initView(getView());
        initData();
        setViewListener(8);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTopFilterView = (RelativeLayout) view.findViewById(R.id.channel_video_top_filter_relativelayout);
        mChannelFilterTabs = (RadioGroup) view.findViewById(R.id.channel_short_video_filter_tabs_radiogroup);
        mDisplayAllGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_short_video_gridview);
        // mAbsListView is a base-class field; setViewDimens and initFirstShowFilterLayout cast it
        // to GridView, so the layout's gridview id must be a GridView.
        mAbsListView = (GridView) view.findViewById(R.id.gridview);
        mFSFilterView = (FSFilterView) view.findViewById(R.id.filter_show_layout);
        mFilterBtn = (FSFilterBtn) view.findViewById(R.id.video_filter_btn);
        // setViewDimens uses the fields found above, and setViewData then attaches the adapter to
        // the pull-to-refresh grid.
        setViewDimens(view);
        setViewData();
    }

    private void setViewDimens(View view) {
        // With IS_ADJUST set, paddings, text size and spacing come from the computed
        // FSChannelDimens values; otherwise the layout's own values stay and only mSpace is read
        // from resources.
        if (FSChannelDimens.IS_ADJUST) {
            view.findViewById(R.id.channel_video_root).setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
            view.findViewById(R.id.channel_video_layout).setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
            mTopFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mFilterBtn.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
            mFilterBtn.setPadding(FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING,
                    FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
            ((GridView) mAbsListView).setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
            mFSFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
            mSpace = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
            isSetRadioButtonPadding = true;
        } else {
            isSetRadioButtonPadding = false;
            mSpace = getActivity().getResources().getDimension(R.dimen.channel_long_video_display_space);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        /** 是获取数据时，隐藏掉主布局显示加载布局 */
        if (gettingFilterData) {
            setAllViewVisible(false);
            showNoDataView();
            hideErrorView();
            showProgressView();
        }
        /** 请求筛选项数据 */
        getFiltersData();
    }

    /**
     * @Description: 填充影视数据
     */
    private void addMedias(FSHandler.SResp sresp) {
        FSVideoRetrievalEntity entity = (FSVideoRetrievalEntity) sresp.getEntity();
        // A null entity leaves the list, the page number and the flags untouched.
        if (entity == null || mVideos == null) {
            return;
        }
        // A first page (new filter, tab or refresh) replaces the list; clearing and notifying
        // before addAll stops the adapter from showing stale items.
        if (isFirstRequset) {
            mVideos.clear();
            mAdapter.notifyDataSetChanged();
        }
        List<FSBaseEntity.Video> getList = entity.getVideos();
        if (getList != null && !getList.isEmpty()) {
            // An expired cached page keeps the page counter as it is instead of advancing it, so
            // the expired page does not count as loaded. A fresh or valid page moves it on, e.g. 1
            // to 2.
            if (sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
                // the page stays: the network answer for it follows and advances it
            } else {
                mPagination += 1;
            }
            // A cache hit is remembered so that, if the network then fails on the first page,
            // onFSHandlerFailed keeps the cached items instead of showing the error view.
            if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                /** 判断刷新时是否加载缓存数据 */
                mIsHaseCatchData = true;
            }
            mVideos.addAll(getList);
            if (isFirstRequset) {
                // For a first page the adapter is set on the grid again rather than only notified.
                mDisplayAllGridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // The filter panel is built once, after the first non-empty page, and isInitData keeps
            // later pages from building it again.
            if (isInitData) {
                showFilterLayout();
                isInitData = false;
            } else {
                if (mFilterViewAnimation == null) {
                    return;
                }
            }
            // Set only after a non-empty page, which allows the next load-more.
            mIsCanLoadMore = true;
        } else if (mIsScrolled) {
            sayNoData();
            mIsScrolled = false;
        }
    }

    /** 设置主布局是否显示，配合显示加载页 */
    private void setAllViewVisible(boolean flag) {
        // Does nothing before initView has found both views.
        if (mDisplayAllGridView != null && mTopFilterView != null) {
            if (flag) {
                setViewShow(mTopFilterView);
                setViewShow(mDisplayAllGridView);
            } else {
                setViewHide(mTopFilterView);
                setViewHide(mDisplayAllGridView);
            }
        }
    }

    /** 设置数据区域是否显示 */
    private void setMediaDataViewVisible(boolean flag) {
        if (mDisplayAllGridView != null) {
            if (flag) {
                setViewShow(mDisplayAllGridView);
            } else {
                setViewHide(mDisplayAllGridView);
            }
        }
    }

    /**
     * @Description: 获取视频筛选项数据
     */
    private void getFiltersData() {
        try {
            // The answer goes to mChannelFiltersDasHandler below, not to the media handler, so
            // filter answers never reach addMedias.
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_FILTERS, getFSHttpParams(), mChannelFiltersDasHandler);
        } catch (FSDasException e) {
            // A request that cannot be sent is only logged here, so the progress view shown by
            // initData stays.
            FSLogcat.e(TAG, "getFiltersData:ErrMsg==e==>" + e.getMessage());
        }
    }

    /**
     * Handles the filter answer. gettingFilterData is cleared only after the params and tabs are
     * set, so an exception on the way keeps getRetryData retrying filters.
     */
    private FSHandler mChannelFiltersDasHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp sresp) {
            try {
                mFiltersEntity = (FSVideoFiltersEntity) sresp.getEntity();
                removeNoDataView();
                setAllViewVisible(true);
                setFilterFSHttpParams();
                addOrderView();
                gettingFilterData = false;
            } catch (Exception e) {
                FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
            }
        }

        @Override
        public void onFailed(FSHandler.EResp eresp) {
            try {
                FSLogcat.e(TAG, "ErrMsg====>" + eresp.getErrMsg());
                // Once filters have loaded, a later failure on this handler changes nothing on
                // screen.
                if (gettingFilterData) {
                    /** 是获取数据时，隐藏掉主布局显示加载布局 */
                    setAllViewVisible(false);
                    // Error code 100 selects error view 0 and any other code selects 1; media
                    // failures use the same split.
                    if (eresp.getErrCode() == 100) {
                        showErrorView(0);
                    } else {
                        showErrorView(1);
                    }
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "onFailed==1==>" + e.getMessage());
            }
        }
    };

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // The pull-to-refresh indicator is stopped on every answer, whether or not its url
            // matches.
            onRefreshComplete(mDisplayAllGridView);
            if (isFirstRequset) {
                removeNoDataView();
                setMediaDataViewVisible(true);
            }
            // Answers to an earlier request, whose url differs from the one saved by the latest
            // getMediaData, are dropped; an empty url, as before the first request, matches
            // nothing.
            if (!TextUtils.isEmpty(url) && url.equals(sresp.getUrl())) {
                addMedias(sresp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            FSLogcat.e(TAG, "ErrMsg====>" + eresp.getErrMsg());
            onRefreshComplete(mDisplayAllGridView);
            // A first page with no cached items hides the grid and shows an error. Otherwise the
            // items on screen stay, and only an error code other than 100 gives the no-data hint.
            if (isFirstRequset && !mIsHaseCatchData) {
                setMediaDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                if (eresp.getErrCode() != 100) {
                    sayNoData();
                }
            }
            mIsScrolled = false;
            // The catch below also restores mIsCanLoadMore, so a failure never leaves load-more
            // blocked.
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed==2==>" + e.getMessage());
        }
    }

    @Override
    protected void getMediaData() {
        try {
            // Reset before each request, so only a cache answer to this request counts in
            // onFSHandlerFailed.
            mIsHaseCatchData = false;
            // The returned url identifies this request; onFSHandlerSuccess ignores answers for any
            // other url.
            url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_RETRIEVAL, getFSHttpParams(), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getVideosData:ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);
        mFilterBtn.setOnClickListener(this);
        mChannelFilterTabs.setOnCheckedChangeListener(this);
        mFSFilterView.setFSOnFilteredChangListener(this);
        mFSFilterView.setFSOnRecordChangListener(this);
        mDisplayAllGridView.setOnItemClickListener(this);
        mDisplayAllGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-to-refresh restarts at page 1: pg is written into mParams directly, and
                // isFirstRequset makes addMedias replace the list.
                isFirstRequset = true;
                mPagination = 1;
                mParams.put("pg", String.valueOf(mPagination));
                getMediaData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Before the panel exists the button does nothing; after that, the button is marked open
        // when it is not already, and then the panel toggles.
        if (mFilterViewAnimation != null) {
            if (!mFilterBtn.isShowing()) {// 漏斗显示状态下不在切换状态
                onChanged(true);
            }
            showFilterLayout();
        }
    }

    @Override
    public void OnFilteredChanged(HashMap<String, String> map) {
        // Each key from the filter view overwrites the same key in mParams, and keys absent from
        // the map keep their earlier values, so filters and the order tab combine.
        Iterator<Map.Entry<String, String>> entryKeyIterator = map.entrySet().iterator();
        while (entryKeyIterator.hasNext()) {
            Map.Entry<String, String> e = entryKeyIterator.next();
            String value = e.getValue();
            mParams.put(e.getKey(), value);
        }
        isFirstRequset = true;
        // The grid stays hidden until the new first page arrives; onFSHandlerSuccess shows it
        // again.
        setMediaDataViewVisible(false);
        firstPageRequset();
        getMediaData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking the same id again sends no request.
        if (mFiltersTabPos != checkedId) {
            mFiltersTabPos = checkedId;
            // Each tab's tag must be a ChannelKeyValue, because refreshDataByArg casts it.
            refreshDataByArg(group.findViewById(checkedId).getTag());
        }
    }

    @Override
    protected void refreshDataByArg(Object arg) {
        ChannelKeyValue keyValue = ((ChannelKeyValue) arg);
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + keyValue.getName());
        // The tab's value replaces the previous value under that key in mParams, and the other
        // filter params stay.
        mParams.put(keyValue.getKey(), keyValue.getValue());
        isFirstRequset = true;
        /** 隐藏数据布局 */
        setMediaDataViewVisible(false);
        firstPageRequset();
        getMediaData();
    }

    private void initFirstShowFilterLayout() {
        if (mFiltersEntity == null)
            return;
        mFSFilterView.buildFSFilterView(mFiltersEntity.getFilters(), isSetRadioButtonPadding);
        // Measured with unspecified (0, 0) specs so its full height can be used: a measured height
        // of 300 with mSpace 20 passes 320 to FSFilterViewAnimation.
        mFSFilterView.measure(0, 0);
        mFilterViewAnimation = new FSFilterViewAnimation(getActivity(), mFSFilterView, mDisplayAllGridView,
                (mFSFilterView.getMeasuredHeight() + mSpace), (GridView) mAbsListView, this);
        mFilterViewAnimation.initAnimation();
        // Set false only after a successful build; if mFiltersEntity was null, the next call tries
        // to build again.
        firstShowFilterLayout = false;
    }

    @Override
    protected void setViewData() {
        // The adapter wraps the same mVideos list that addMedias fills, so notifyDataSetChanged
        // sees new items; 4 is passed as it stands.
        mAdapter = new ChannelVideoAdapter(getActivity(), mVideos, 4);
        mDisplayAllGridView.setAdapter(mAdapter);
    }

    /**
     * @Description: 判断是否第一次加载，若初始化第一次加再加载筛选布局，使用动画运动筛选布局
     */
    @Override
    public void showFilterLayout() {
        // Exceptions while building or toggling are swallowed, which leaves the panel unbuilt or
        // in its current state.
        try {
            if (firstShowFilterLayout) {
                initFirstShowFilterLayout();
            } else {
                if (mFilterViewAnimation != null) {
                    mFilterViewAnimation.showOrhideView();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @Description: 拼装筛选项请求参数
     */
    private void setFilterFSHttpParams() {
        try {
            if (mFiltersEntity != null) {
                // Before any media request, mParams is filled with the server's preselected order
                // and with each filter's selected value, keyed by code.
                FSBaseEntity.Order orders = mFiltersEntity.getOrders();
                if (orders != null) {
                    mParams.put(orders.getCode(), orders.getSelected());
                }
                List<FSBaseEntity.Filter> filters = mFiltersEntity.getFilters();
                if (filters != null && !filters.isEmpty()) {
                    for (FSBaseEntity.Filter filter : filters) {
                        mParams.put(filter.getCode(), filter.getSelected());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /** 添加排序标签 */
    private void addOrderView() {
        if (mFiltersEntity != null) {
            mFilterBtn.setVisibility(View.VISIBLE);
            // Old tabs are removed so that a repeated filter success does not duplicate them; the
            // radio-button helper is created once and reused.
            mChannelFilterTabs.removeAllViews();
            if (mAddRadioButton == null) {
                mAddRadioButton = new ChannelAddRadioButton(getActivity());
            }
            mAddRadioButton.addOrderView(mChannelFilterTabs, mFiltersEntity.getOrders());
        }
    }

    @Override
    protected void getRetryData() {
        // Retry repeats whichever stage failed: filters until they have loaded, then media.
        if (gettingFilterData) {
            getFiltersData();
        } else {
            getMediaData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position indexes mVideos directly; an index out of range is caught and logged.
            FSBaseEntity.Video media = mVideos.get(position);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    "频道页->" + mChannelName + "->" + media.getName() + "|" + media.getId());
            // Only the video id is passed to the detail screen, with the other fields null or 0.
            FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
            VideoInfoActivity.start(getActivity(), enterVideoEntity);
        } catch (Exception e) {
            FSLogcat.e(TAG, "onItemClick：", e);
        }
    }

    @Override
    public void onChanged(boolean isShow) {
        if (mFilterBtn != null) {
            // The two strings are the action-log texts for the open and close states.
            mFilterBtn.changFilterBtn(isShow, "频道页->" + mChannelName + "->筛选->打开", "频道页->" + mChannelName + "->筛选->关闭");
        }
    }

    @Override
    public void OnRecordChanged(FSBaseEntity.FilterOpt opt) {
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->筛选->" + opt.getName());
    }

    @Override
    public void onDestroy() {
        // The adapter's data is released and the filter handler reference dropped before the base
        // class is destroyed.
        if (mAdapter != null) {
            mAdapter.releaseData();
            mAdapter = null;
        }
        if (mChannelFiltersDasHandler != null) {
            mChannelFiltersDasHandler = null;
        }
        super.onDestroy();
    }

}
