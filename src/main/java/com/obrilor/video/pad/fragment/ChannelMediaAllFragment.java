/*
 * Shows every media item of a channel tab in a pull-to-refresh grid with a filter bar, paging
 * through the media retrieval request. Filter data handed in through transmitData seeds the shared
 * request parameters with each filter's selected value. A filter change, a key-value argument or a
 * pull-down rewrites those parameters, marks the next reply as a first request and fetches again.
 * Only the reply whose URL matches the last request is applied: addMedias replaces or appends
 * items, moves the page counter and builds the filter bar after the first applied reply. A failure
 * shows an error view only for a first request with no cached items on screen.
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
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaAllAdapter;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSFilterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 综合模板：全部页面
 * 
 */
public class ChannelMediaAllFragment extends ChannelTemplateBaseFragment implements FSFilterView.FSOnFilteredChangListener,
        AdapterView.OnItemClickListener, FSFilterViewAnimation.DisplayChangedListener, FSFilterView.FSOnRecordChangListener {

    private final String TAG = "ChannelMediaAllFragment";
    /**
     * 分类控件
     */
    private FSFilterView mFSFilterView;
    /**
     * Stays true until the filter bar has been built; showFilterLayout builds it on the first call
     * that finds filter data and toggles it with the animation after that.
     */
    private boolean firstShowFilterLayout = true;

    /**
     * 综合视频模板切换动画利用接口
     */
    private FSFilterViewAnimation.DisplayChangedListener mDisplayChangedListener;

    /**
     * The pull-to-refresh wrapper gets the adapter and the click and refresh listeners, while its
     * inner GridView, kept in mAbsListView, gets the column count and spacing.
     */
    private PullToRefreshGridView mDisplayAllGridView;
    /**
     * 综合模板：内容
     */
    private List<FSBaseEntity.Media> mMedias = new ArrayList<FSBaseEntity.Media>();
    /**
     * Adapter
     */
    private ChannelMediaAllAdapter mAdapter;

    /**
     * Holds the last value passed to setFiledType; getRetryData decides between reloading media
     * and reloading filter data by it.
     */
    private int mOnFiledType;

    /**
     * Set through setCallBackListener; while it is null, a retry for filter data does nothing.
     */
    private ChannelMediaFragment.ChannelFilterDataRetryListener mFilterDataRetryListener;
    /**
     * 筛选栏动画
     */
    private FSFilterViewAnimation mFilterViewAnimation;

    /**
     * True until the first reply applied by addMedias, which then shows the filter bar once.
     */
    private boolean isInitData = true;
    private String mTemplate;
    private FSMediaFiltersEntity mFSMediaFiltersEntity;
    /**
     * Gap added to the filter bar's measured height to give the animation distance; 20 until
     * setViewDimens sets it to the adjusted size or the dimension resource.
     */
    private float mSpace = 20;

    /**
     * Passed to buildFSFilterView; true only when the adjusted dimensions are in use.
     */
    private boolean isSetRadioButtonPadding = false;

    /**
     * 注册模板
     */
    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate("media_all", ChannelMediaAllFragment.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_media_all, container, false);
        return view;
    }

    /**
     * 初始化
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first: initData sets the column count and adapter on the grids it
        // looks up, and setViewListener attaches listeners to them.
        initView(getView());
        initData();
        setViewListener(12);
        setViewData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mDisplayAllGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_media_all_gridview);
        // The inner GridView is stored in the shared mAbsListView field, and each use here casts
        // it back to GridView.
        mAbsListView = (GridView) view.findViewById(R.id.gridview);
        mFSFilterView = (FSFilterView) view.findViewById(R.id.filter_show_layout);
        setViewDimens(view);
    }

    private void setViewDimens(View view) {
        // With adjusted dimensions, the grid spacing, side padding and filter gap all come from
        // FSChannelDimens; otherwise only the gap is read, in pixels, from the dimension resource.
        if (FSChannelDimens.IS_ADJUST) {
            ((GridView) mAbsListView).setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
            view.findViewById(R.id.channel_media_all_parent).setPadding(
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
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
        mChannelTabName = getArguments().getString("tabName");
        mTemplate = getArguments().getString("template");
        int num = POSTER_NUM;
        // Any template other than CSTILL, null included, keeps POSTER_NUM columns; the adapter
        // gets the same count so its rows match the grid.
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name))
            num = STILL_NUM;
        ((GridView) mAbsListView).setNumColumns(num);
        // The adapter is given the mMedias list itself, so addMedias changes what it shows by
        // editing that list and notifying it.
        mAdapter = new ChannelMediaAllAdapter(getActivity(), mMedias, num, mTemplate);
        mDisplayAllGridView.setAdapter(mAdapter);
        // The no-data and progress views stay up until the first reply arrives.
        showNoDataView();
        showProgressView();
    }

    @Override
    public void setViewListener(int preThreshold) {
        super.setViewListener(preThreshold);
        mFSFilterView.setFSOnFilteredChangListener(this);
        mFSFilterView.setFSOnRecordChangListener(this);
        mDisplayAllGridView.setOnItemClickListener(this);
        mDisplayAllGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        "频道页->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
                // A pull-down restarts at page 1: isFirstRequset makes addMedias clear the list,
                // and pg is written straight into mParams before the request.
                isFirstRequset = true;
                mPagination = 1;
                mParams.put("pg", String.valueOf(mPagination));
                getMediaData();
            }
        });
    }

    @Override
    public void OnFilteredChanged(HashMap<String, String> map) {
        try {
            // Each entry overwrites the parameter with the same key, so keys absent from the map
            // keep their earlier values.
            Iterator<Map.Entry<String, String>> entryKeyIterator = map.entrySet().iterator();
            while (entryKeyIterator.hasNext()) {
                Map.Entry<String, String> e = entryKeyIterator.next();
                String value = e.getValue();
                mParams.put(e.getKey(), value);
            }
            // The grid is hidden and the next reply treated as a first page, so addMedias clears
            // the old results before adding the filtered ones.
            isFirstRequset = true;
            setMediaDataViewVisible(false);
            firstPageRequset();
            getMediaData();
        } catch (Exception e) {
            FSLogcat.e(TAG, "OnFilteredChanged====>" + e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes mMedias directly; an out-of-range index ends only in the logged
            // exception.
            FSBaseEntity.Media media = mMedias.get(position);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    "频道页->" + mChannelName + "->" + mChannelTabName + "->" + media.getName() + "|" + media.getId());
            // Only the media id is passed on; the other fields of the entry entity are null or 0.
            FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
            MediaInfoActivity.start(getActivity(), enterMediaEntity);
        } catch (Exception e) {
            FSLogcat.e(TAG, "onItemClick：", e);
        }
    }

    /**
     * 添加媒体
     * 
     * @param sresp
     */
    private void addMedias(FSHandler.SResp sresp) {
        FSMediaRetrievalEntity entity = (FSMediaRetrievalEntity) sresp.getEntity();
        if (entity != null && mMedias != null) {
            // For a first request, the old items are cleared and the adapter notified at once,
            // before any new items are added.
            if (isFirstRequset) {
                mMedias.clear();
                mAdapter.notifyDataSetChanged();
            }
            // An expired cache response leaves the counter as it is. Any other response advances it
            // by one page.
            if (sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
                // the page stays: the network answer for it follows and advances it
            } else {
                mPagination++;
            }
            List<FSBaseEntity.Media> getList = entity.getMedias();
            // Example: after a pull-down, a network page with 20 items clears the list, moves
            // mPagination from 1 to 2, adds the 20 items and sets the adapter again. An expired
            // cached page would add its items but leave mPagination at 1. An empty page during a
            // scroll shows the no-data hint once.
            if (null != getList && !getList.isEmpty()) {
                if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                    // Records that cached items are on screen, so a failure of the same request
                    // does not replace them with an error view.
                    mIsHaseCacheData = true;
                }
                mMedias.addAll(getList);
                if (isFirstRequset) {
                    // A first page sets the adapter again so the grid rebuilds from the top; later
                    // pages only notify it.
                    mDisplayAllGridView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mIsCanLoadMore = true;
            } else if (mIsScrolled) {
                sayNoData();
                mIsScrolled = false;
            }

            if (isInitData) {
                showFilterLayout();
                isInitData = false;
            }
        }
    }

    /**
     * URL of the latest retrieval request. A reply for any other URL, such as one sent before a
     * filter change, is ignored; if the request throws, the previous URL stays.
     */
    private String url = "";

    @Override
    protected void getMediaData() {
        try {
			// Reset before every request, so onFSHandlerFailed only counts cached items from this
			// request.
			mIsHaseCacheData=false;
            url = FSDas.getInstance().get(FSDasReq.PM_MEDIA_RETRIEVAL, getFSHttpParams(), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
    }
    private boolean mIsHaseCacheData=false;
    /**
     * 返回成功
     * 
     * @param sresp
     */
    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // The refresh indicator is stopped before the URL check, so it ends even for a reply
            // that is then ignored.
            onRefreshComplete(mDisplayAllGridView);
            if (isFirstRequset) {
                removeNoDataView();
                setMediaDataViewVisible(true);
            }
            if (!TextUtils.isEmpty(url) && url.equals(sresp.getUrl())) {
                addMedias(sresp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onSuccess====>" + e.getMessage());
        }
    }

    /**
     * 返回失败
     * 
     * @param eresp
     */
    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            FSLogcat.e(TAG, "onFailed====>" + eresp.getErrMsg());
            onRefreshComplete(mDisplayAllGridView);
            // The error view takes the grid's place only on a first request with no cached items
            // shown; otherwise, a failure other than code 100 during a scroll just shows the
            // no-data hint.
            if (isFirstRequset&&!mIsHaseCacheData) {
                setMediaDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                if (eresp.getErrCode() != 100) {
                    if (mIsScrolled) {
                        sayNoData();
                    }
                }
            }
            // Both flags are reset on every failure, and again in the catch block, so a later
            // scroll can request more.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
        }
    }

    @Override
    public void onAttachInterface(Object object) {
        super.onAttachInterface(object);
        try {
            // The attached object must implement DisplayChangedListener; otherwise the cast
            // failure is logged and the field keeps its earlier value, which is later handed to
            // the filter animation.
            mDisplayChangedListener = (FSFilterViewAnimation.DisplayChangedListener) object;
        } catch (ClassCastException e) {
            FSLogcat.e(TAG, "onAttachInterface", e);
        }
    }


    private void initFirstShowFilterLayout() {
        // Without filter data nothing is built and firstShowFilterLayout stays true, so the next
        // showFilterLayout call tries again.
        if (mFSMediaFiltersEntity != null) {
            mFSFilterView.buildFSFilterView(mFSMediaFiltersEntity.getFilters(), isSetRadioButtonPadding);
            // measure(0, 0) uses unspecified specs on both sides, giving the bar's natural height
            // before layout; a measured 80 px plus a gap of 20 gives an animation distance of 100.
            mFSFilterView.measure(0, 0);
            mFilterViewAnimation = new FSFilterViewAnimation(getActivity(), mFSFilterView, mDisplayAllGridView,
                    mFSFilterView.getMeasuredHeight() + mSpace, (GridView) mAbsListView, mDisplayChangedListener);
            mFilterViewAnimation.initAnimation();
            firstShowFilterLayout = false;
        }
    }

    @Override
    public void showFilterLayout() {
        try {
            if (firstShowFilterLayout) {
                initFirstShowFilterLayout();
            } else if (mFilterViewAnimation != null) {
                mFilterViewAnimation.showOrhideView();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void refreshDataByArg(Object arg) {
        try {
            // The argument must be a ChannelKeyValue; its key and value overwrite one parameter,
            // and the first page is reloaded the same way as in OnFilteredChanged.
            ChannelKeyValue ky = (ChannelKeyValue) arg;
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                    "频道页->" + mChannelName + "->" + mChannelTabName + "->" + ky.getName());
            mParams.put(ky.getKey(), ky.getValue());
            isFirstRequset = true;
            setMediaDataViewVisible(false);
            firstPageRequset();
            getMediaData();
        } catch (Exception e) {
            FSLogcat.e(TAG, "refreshDataByArg:error===>" + e.getMessage());
        }
    }

    private void setMediaDataViewVisible(boolean flag) {
        if (mDisplayAllGridView != null) {
            if (flag) {
                setViewShow(mDisplayAllGridView);
            } else {
                setViewHide(mDisplayAllGridView);
            }
        }
    }

    @Override
    protected void transmitData(Object object) {
        setFilterFSHttpParams(object);
    }

    /**
     * Stores the filter data for building the bar later and puts each filter's selected option
     * into mParams under its code, so later retrieval requests carry the current selections.
     */
    private void setFilterFSHttpParams(Object object) {
        if (object != null) {
            try {
                mFSMediaFiltersEntity = (FSMediaFiltersEntity) object;
                if (mFSMediaFiltersEntity != null) {
                    List<FSBaseEntity.Filter> filters = mFSMediaFiltersEntity.getFilters();
                    if (filters != null && !filters.isEmpty()) {
                        for (FSBaseEntity.Filter filter : filters) {
                            mParams.put(filter.getCode(), filter.getSelected());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void getRetryData() {
        // With type 123 the media request is sent again; with any other type, the listener is
        // asked to fetch the filter data again.
        if (mOnFiledType == 123) {
            getMediaData();
        } else {
            if (mFilterDataRetryListener != null) {
                mFilterDataRetryListener.getRetryFilterData();
            }
        }
    }

    @Override
    protected void setFiledType(int onFiledType) {
        mOnFiledType = onFiledType;
        // Type 123 shows the progress view; any other type hides it and picks the error view the
        // same way onFSHandlerFailed does: 0 for code 100 and 1 otherwise.
        if (onFiledType == 123) {
            showNoDataView();
            showProgressView();
        } else {
            hideProgressView();
            if (onFiledType == 100) {
                showErrorView(0);
            } else {
                showErrorView(1);
            }
        }
    }

    @Override
    public void onChanged(boolean isShow) {

    }

    @Override
    protected void setCallBackListener(Object object) {
        if (object != null) {
            // A null argument leaves the current listener; any other object must implement
            // ChannelFilterDataRetryListener.
            mFilterDataRetryListener = (ChannelMediaFragment.ChannelFilterDataRetryListener) object;
        }
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // The adapter releases its data before super.onDestroy; the field itself is not
            // cleared.
            mAdapter.releaseData();
        }
        super.onDestroy();
    }

    @Override
    public void OnRecordChanged(FSBaseEntity.FilterOpt opt) {
        // Only logs the chosen filter option; nothing is fetched here.
        FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                "频道页->" + mChannelName + "->" + mChannelTabName + "->筛选->" + opt.getName());

    }
}
