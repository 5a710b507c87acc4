/*
 * A channel screen that first loads a set of filter and sort options, builds a collapsible filter
 * panel from them, and seeds the shared request parameters with each option's selected value. Only
 * after that succeeds does it request a paged grid of videos with those parameters. Changing a
 * filter or pulling to refresh resets paging to the first page and requests again, while scrolling
 * loads later pages. Answers are matched against the url of the latest video request, so a late
 * answer to an earlier request is dropped. Views must be bound before data is requested, because
 * the filters callback builds into the filter view.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.das.FSHandler.EResp;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.entity.FSBaseEntity.Filter;
import com.obrilor.video.entity.FSBaseEntity.FilterOpt;
import com.obrilor.video.entity.FSBaseEntity.Order;
import com.obrilor.video.entity.FSBaseEntity.OrderOpt;
import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVideoAdapter;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.manager.FSFilterViewAnimation.DisplayChangedListener;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSFilterBtn;
import com.obrilor.video.pad.widget.FSFilterView;
import com.obrilor.video.pad.widget.FSFilterView.FSOnFilteredChangListener;
import com.obrilor.video.pad.widget.FSFilterView.FSOnRecordChangListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered under the retrieval template name, so the factory creates it by that name.
 */
public class ChannelVideoV1RetrievalFragment extends ChannelTemplateBaseFragment
        implements OnItemClickListener,
        FSOnRecordChangListener, FSOnFilteredChangListener, DisplayChangedListener {

    private final String TAG = ChannelVideoV1RetrievalFragment.class.getSimpleName();

    /**
     * Last value given to setFiledType: IS_OK once filters loaded, otherwise an error code;
     * getRetryData reads it to choose between retrying the video list and retrying the filters.
     */
    private int mOnFiledType;

    /**
     * Kept distinct from the error codes 100 and 1 that setFiledType also receives.
     */
    private final int IS_OK = 0x7B;

    private PullToRefreshGridView mDisplayAllGridView;
    private ChannelVideoAdapter mAdapter;

    private List<Video> mVideos = new ArrayList<Video>();

    /**
     * Url returned for the latest video request; successes for any other url are ignored. Empty
     * until the first request, so nothing is added before then.
     */
    private String url = "";

    private FSVideoFiltersEntity mFiltersEntity;

    /**
     * Set once a cached page arrives for the current request and cleared by getMediaData; while
     * set, a first-page failure keeps the grid instead of showing the error view.
     */
    private boolean mIsHaseCacheData = false;

    /**
     * Extra height added to the measured filter panel for the slide animation: 20 when dimensions
     * are adjusted, otherwise the dimension resource.
     */
    private float mSpace = 20.0f;
    private boolean isSetRadioButtonPadding = false;

    /**
     * Once a cached filters answer has arrived, a later filters failure shows no error.
     */
    private boolean mIsHaseFiltersCacheData = false;

    private FSFilterBtn mFSFilterBtn;

    private FSFilterViewAnimation mFilterViewAnimation;
    private FSFilterView mFSFilterView;

    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate(
                FSOpen.OpenVideo.Template.RETRIEVAL.name, ChannelVideoV1RetrievalFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_channel_video_v1_retrieval, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        // initView must run first: initData starts the filters request whose callback uses the
        // filter view and grid.
        setViewListener(8);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mDisplayAllGridView = (PullToRefreshGridView) view
                .findViewById(R.id.channel_video_v1_retrieval_gridview);
        // Shared with the base class and cast to GridView below for spacing and the animation.
        mAbsListView = mDisplayAllGridView.getRefreshableView();
        mFSFilterView = (FSFilterView) view.findViewById(R.id.filter_show_layout);

        // The adapter wraps mVideos itself, so later addAll plus notifyDataSetChanged is enough to
        // update the grid.
        setViewData();
        setViewDimens(view);
    }

    /**
     * The filter view gets the same side padding in both branches; only the adjusted branch also
     * pads the root and sets grid spacing.
     */
    private void setViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
            view.findViewById(R.id.channel_video_v1_retrieval_root).setPadding(
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    0
            );
            ((GridView) mAbsListView).setVerticalSpacing(
                    FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
            isSetRadioButtonPadding = true;
        } else {
            isSetRadioButtonPadding = false;
            mSpace = getActivity().getResources().getDimension(
                    R.dimen.channel_long_video_display_space
            );
        }
        mFSFilterView.setPadding(
                FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
                0,
                FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
                0
        );
    }

    @Override
    protected void initData() {
        super.initData();
        // The tab name only feeds the click log line.
        mChannelTabName = getArguments().getString("tabName");
        setMediaDataViewVisible(false);
        showNoDataView();
        hideErrorView();
        showProgressView();
        // Only filters are requested here; the video request follows from the filters success
        // callback.
        getFiltersData();
    }

    /**
     * The first page clears the list before appending. An empty page only matters while scrolling,
     * where it shows the no-more-data hint and leaves mIsCanLoadMore as it was.
     */
    private void addMedias(SResp respObj) {
        FSVideoRetrievalEntity entity =
                (FSVideoRetrievalEntity) respObj.getEntity();
        if (entity == null || mVideos == null) {
            return;
        }
        if (isFirstRequset) {
            mVideos.clear();
        }
        List<Video> getList = entity.getVideos();
        if (getList == null || getList.isEmpty()) {
            if (mIsScrolled) {
                //如果再无资源不可再上拉加载页提示
                sayNoData();
                mIsScrolled = false;
            }
        } else {
            // An expired cache response leaves the page counter as it is instead of advancing it,
            // so stale data does not move paging forward. Fresh pages and valid cache pages
            // advance it by one.
            if (respObj.isExpired() && respObj.getType() == SResp.Type.CACHE) {
                // the page stays: the network answer for it follows and advances it
            } else {
                mPagination++;
            }
            // Marks that cached items are on screen, so a failure of the matching network request
            // does not blank the grid.
            if (respObj.getType() == SResp.Type.CACHE) {//缓存回调
                mIsHaseCacheData = true;
            }
            mVideos.addAll(getList);
            // The first page reattaches the adapter; later pages only notify it of appended items.
            if (isFirstRequset) {
                mDisplayAllGridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mIsCanLoadMore = true;
        }
    }

    private void setMediaDataViewVisible(boolean bo) {
        if (bo) {
            setViewShow(mDisplayAllGridView);
        } else {
            setViewHide(mDisplayAllGridView);
        }
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp resp) {
        try {
            onRefreshComplete(mDisplayAllGridView);
            // The placeholder is removed and the grid shown even when the url does not match, so
            // the refresh indicator and layout still settle.
            if (isFirstRequset) {
                removeNoDataView();
                setMediaDataViewVisible(true);
            }
            // Example: a filter change overwrites url while a previous request is in flight; the
            // late answer carries the old url and is skipped.
            if (TextUtils.isEmpty(url) == false && url.equals(resp.getUrl())) {
                addMedias(resp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onSuccess:" + "ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    protected void onFSHandlerFailed(EResp err) {
        try {
            onRefreshComplete(mDisplayAllGridView);
            // A failed first page with nothing cached shows the error view: code 100 picks variant
            // 0, any other code variant 1. Otherwise shown items stay and, unless the code is 100,
            // the no-more-data hint appears.
            if (isFirstRequset && !mIsHaseCacheData) {
                setMediaDataViewVisible(false);
                if (err.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                //显示已经加载完成
                if (err.getErrCode() != 100) {
                    sayNoData();
                }
            }
            // Both flags reset so a later scroll can try loading again.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>" + e.getMessage());

        }
    }

    private void getFiltersData() {
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_FILTERS, getFSHttpParams(),
                    mChannelFiltersDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getFiltersData:" + "ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    protected void getMediaData() {
        try {
            mIsHaseCacheData = false;
            // If the call throws, url keeps its previous value, so answers to the earlier request
            // still match.
            url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_RETRIEVAL, getFSHttpParams(),
                    mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getMediaData:" + "ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);
        // 视频列表item的listener
        mDisplayAllGridView.setOnItemClickListener(this);
        //Filter 选中后的监听
        mFSFilterView.setFSOnFilteredChangListener(this);
        //Filter 选项记录监听
        mFSFilterView.setFSOnRecordChangListener(this);
        // Pull-to-refresh keeps the chosen filters in mParams and only rewinds the page to 1.
        mDisplayAllGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        isFirstRequset = true;
                        mPagination = 1;
                        mParams.put("pg", String.valueOf(mPagination));
                        getMediaData();
                    }
                });

    }

    @Override
    protected void setViewData() {
        // The value 4 is passed to the adapter as it stands.
        mAdapter = new ChannelVideoAdapter(getActivity(), mVideos, 4);
        mDisplayAllGridView.setAdapter(mAdapter);
    }

    @Override
    protected void getRetryData() {
        if (mOnFiledType == IS_OK) {
            getMediaData();
        } else {
            getFiltersData();
        }
    }

    @Override
    protected void setFiledType(int filedType) {
        mOnFiledType = filedType;
        // Must run after setFilterFSHttpParams, which clears mParams; otherwise the pg entry would
        // be wiped.
        if (filedType == IS_OK) {
            showNoDataView();
            showProgressView();
            mPagination = 1;
            mParams.put("pg", String.valueOf(mPagination));
        } else {
            hideProgressView();
            if (filedType == 100) {
                showErrorView(0);
            } else {
                showErrorView(1);
            }
        }
    }

    @Override
    protected void transmitData(Object object) {
        super.transmitData(object);
        try {
            // A failed cast is logged and leaves the previous button in place.
            mFSFilterBtn = (FSFilterBtn) object;
        } catch (Exception e) {
            FSLogcat.e(TAG, "transmitData", e);
        }

    }

    /************************************** Filter interface implemented *******************************************/

    private void initFirstShowFilterLayout(FSVideoFiltersEntity entity) {
        // measure(0, 0) uses unspecified specs, giving the panel's full content height. Example:
        // measured height 180 px plus mSpace 20 gives an animation distance of 200 px.
        mFSFilterView.buildFSFilterView(getFilters(entity), isSetRadioButtonPadding);
        mFSFilterView.measure(0, 0);
        mFilterViewAnimation = new FSFilterViewAnimation(getActivity(), mFSFilterView,
                mDisplayAllGridView, mFSFilterView.getMeasuredHeight() + mSpace,
                (GridView) mAbsListView, this
        );
        mFilterViewAnimation.initAnimation();
    }

    /**
     * Returns null when the entity is null, or when it has neither filters nor an order; an order
     * is converted and placed first, so it heads the panel.
     */
    private List<Filter> getFilters(FSVideoFiltersEntity entity) {
        List<Filter> filters = null;
        if (entity != null) {
            filters = entity.getFilters();
            Order order = entity.getOrders();
            if (order != null) {
                if (filters == null) {
                    filters = new ArrayList<Filter>();
                }
                filters.add(0, orderToFilter(order));
            }
        }
        return filters;
    }

    /*
     * convert Order to Filter
     */
    private Filter orderToFilter(Order order) {
        // Options are copied only when present and non-empty; otherwise the filter's options stay
        // unset.
        Filter filter = new Filter();

        filter.setSelected(order.getSelected());
        filter.setCode(order.getCode());
        filter.setName(order.getName());
        List<OrderOpt> oOpts = order.getOptions();
        if (oOpts != null && !oOpts.isEmpty()) {
            List<FilterOpt> fOpts = new ArrayList<>();
            for (OrderOpt oOpt : oOpts) {
                FilterOpt fOpt = new FilterOpt();
                fOpt.setId(oOpt.getId());
                fOpt.setName(oOpt.getName());
                fOpts.add(fOpt);
            }
            filter.setOptions(fOpts);
        }

        return filter;
    }

    @Override
    public void showFilterLayout() {
        try {
            // The animation exists only after filters load, so a tap before that does nothing.
            if (mFilterViewAnimation != null) {
                mFilterViewAnimation.showOrhideView();
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "showFilterLayout", e);
        }
    }

    @Override
    public void OnFilteredChanged(HashMap<String, String> filterHashMap) {

        // Only the changed keys are overwritten; every other parameter, including unrelated
        // filters, is kept.
        Iterator<Map.Entry<String, String>> entryKeyIterator = filterHashMap
                .entrySet().iterator();
        while (entryKeyIterator.hasNext()) {
            Map.Entry<String, String> e = entryKeyIterator.next();
            String key = e.getKey();
            String value = e.getValue();
            mParams.put(key, value);
        }
        isFirstRequset = true;
        firstPageRequset();
        getMediaData();

    }

    /**
     * Clears all parameters, then puts the order's code with its selected value and each filter's
     * code with its selected value. A filter reusing the order's code overwrites it, since later
     * puts win.
     */
    private void setFilterFSHttpParams(FSVideoFiltersEntity entity) {
        try {
            if (mParams != null && !mParams.isEmpty()) {
                mParams.clear();
            }
            if (entity != null) {
                Order order = entity.getOrders();
                if (order != null) {
                    mParams.put(order.getCode(), order.getSelected());
                }
                List<Filter> listFilter = entity.getFilters();
                if (listFilter != null && !listFilter.isEmpty()) {
                    for (Filter filter : listFilter) {
                        mParams.put(filter.getCode(), filter.getSelected());
                    }
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "setFilterFSHttpParams", e);
        }
    }

    /**
     * Filter Ended
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Position indexes mVideos directly; an out-of-range position or a null list is caught
            // and logged. Only the video id is passed to the detail screen.
            Video m = mVideos.get(position);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    "频道页" + "->" + mChannelName + "->" + mChannelTabName +
                            "->" + m.getName() + "|" + m.getId());
            FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(
                    m.getId(), null, null, 0, null, null, null);
            VideoInfoActivity.start(getActivity(), enterVideoEntity);
        } catch (Exception e) {
            FSLogcat.e(TAG, "onItemClick：", e);
        }

    }

    @Override
    public void OnRecordChanged(FilterOpt option) {
        FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                "频道页" + "->" + mChannelName +
                        "->" + "筛选" +
                        "->" + option.getName());
    }

    @Override
    public void onDestroy() {
        // mVideos becomes null, so a response arriving after destruction returns early in
        // addMedias.
        if (mAdapter != null) {
            mAdapter.releaseData();
            mAdapter = null;
        }
        if (mVideos != null) {
            mVideos.clear();
            mVideos = null;
        }
        // The button is told the panel closed only if it is showing, and the reference is cleared
        // only in that case.
        if (mFSFilterBtn != null && mFSFilterBtn.isShowing()) {
            onChanged(false);
            mFSFilterBtn = null;
        }
        super.onDestroy();
    }

    @Override
    public void onChanged(boolean isShow) {
        // Passes one log label for opening and one for closing; the button is given both.
        if (mFSFilterBtn != null) {
            mFSFilterBtn.changFilterBtn(isShow, "频道页" + "->"
                            + mChannelName + "->" + "筛选" + "->"
                            + "打开",
                    "频道页" + "->" + mChannelName + "->"
                            + "筛选" + "->" + "关闭"
            );
        }

    }

    /**
     * Each success, cached or network, rebuilds the panel, resets parameters and paging, and
     * requests the video list again.
     */
    private FSHandler mChannelFiltersDasHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp resp) {
            try {
                mFiltersEntity = (FSVideoFiltersEntity) resp.getEntity();
                initFirstShowFilterLayout(mFiltersEntity);
                setFilterFSHttpParams(mFiltersEntity);
                if (resp.getType() == SResp.Type.CACHE) {//缓存回调
                    mIsHaseFiltersCacheData = true;
                }
                // Comes after setFilterFSHttpParams so pg=1 survives the clear; getMediaData then
                // uses the full parameter set.
                setFiledType(IS_OK);
                getMediaData();
            } catch (Exception e) {
                FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
            }
        }

        @Override
        public void onFailed(EResp err) {
            try {
                // Code 100 ends up in showErrorView(0), any other code in showErrorView(1); the
                // stored type is not IS_OK, so retry requests filters again.
                if (!mIsHaseFiltersCacheData) {
                    if (err.getErrCode() == 100) {
                        setFiledType(100);
                    } else {
                        setFiledType(1);
                    }

                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
            }
        }
    };
}
