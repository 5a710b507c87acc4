/*
 * Shows a channel's media grid under a row of sort tabs, with a filter panel that opens and
 * closes. Startup first requests the filter definitions. Their handler copies each selected order
 * and filter value into mParams, builds the sort tabs and clears gettingFilterData. Media pages
 * are requested with mParams through getMediaData, and onFSHandlerSuccess passes to addMedias only
 * the response whose URL matches the last request; addMedias then replaces or extends mMedias. Tab
 * checks, filter changes and pull-to-refresh each update mParams and start again from the first
 * page, and the filter panel is built the first time it is shown.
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
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVarietyAdapter;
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
 * 综艺模板
 */
public class ChannelVarietyFragment extends ChannelTemplateBaseFragment
		implements View.OnClickListener, FSFilterView.FSOnFilteredChangListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		FSFilterViewAnimation.DisplayChangedListener,
		FSFilterView.FSOnRecordChangListener {
	private static final String TAG = "ChannelVarietyFragment";

	private PullToRefreshGridView mDisplayAllGridView;
	private RelativeLayout mTopFilterView;
	private RadioGroup mChannelFilterTabs;
	private FSFilterBtn mFilterBtn;
	private FSFilterView mFSFilterView;
	private FSFilterViewAnimation mFilterViewAnimation;

	/**
	 * The one list that backs mAdapter, which is given this list in setViewData; addMedias clears
	 * it and appends to it, and onItemClick reads from it by position.
	 */
	private List<FSBaseEntity.Media> mMedias = new ArrayList<FSBaseEntity.Media>();
	private ChannelVarietyAdapter mAdapter;
	private FSMediaFiltersEntity mFiltersEntity;// 筛选数据
	private ChannelAddRadioButton mAddRadioButton;
	/**
	 * Stays true until initFirstShowFilterLayout has built the panel; showFilterLayout uses it to
	 * choose between building the panel and toggling it.
	 */
	private boolean firstShowFilterLayout = true;
	/**
	 * Id of the last checked tab; it starts at -1 so the first check always reloads, and checking
	 * the same id again is ignored.
	 */
	private int mFiltersTabPos = -1;
	/**
	 * True until the filter request succeeds; it decides whether initData shows the progress view,
	 * whether a retry asks for filters or for media, and whether a filter failure shows the error
	 * view.
	 */
	private boolean gettingFilterData = true;
	/**
	 * Cleared after the first non-empty page, so addMedias shows the filter layout only once.
	 */
	private boolean isInitData = true;
	/**
	 * Extra distance added to the filter panel's measured height when the animation is built;
	 * setViewDimens overwrites the default.
	 */
	private float mSpace = 20;
	private boolean isSetRadioButtonPadding = false;
	/**
	 * URL returned for the latest media request; onFSHandlerSuccess drops responses for any other
	 * URL, so an older page does not mix into a new filter's results.
	 */
	private String url = "";
	/**
	 * Set when a cached page has been shown for the current request and reset by getMediaData;
	 * onFSHandlerFailed uses it to keep cached content on screen instead of the error view.
	 */
	private boolean mIsHaseCacheData = false;

	/**
	 * Maps the VARIETY template name to this class in ChannelTemplateFactory.
	 */
	public static void register() {
		ChannelTemplateFactory.getInstance().registerTemplate(
				FSOpen.OpenChannel.Template.VARIETY.name,
				ChannelVarietyFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_video, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView binds the views and creates the adapter before initData starts the filter
		// request and before setViewListener attaches the listeners.
		initView(getView());
		initData();
		setViewListener(PRESTRAIN_THRESHOLD_STILL);// 设置控件时机
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mTopFilterView = (RelativeLayout) view
				.findViewById(R.id.channel_video_top_filter_relativelayout);
		mChannelFilterTabs = (RadioGroup) view
				.findViewById(R.id.channel_short_video_filter_tabs_radiogroup);
		mDisplayAllGridView = (PullToRefreshGridView) view
				.findViewById(R.id.channel_short_video_gridview);
		mAbsListView = (GridView) view.findViewById(R.id.gridview);
		mFSFilterView = (FSFilterView) view
				.findViewById(R.id.filter_show_layout);
		mFilterBtn = (FSFilterBtn) view.findViewById(R.id.video_filter_btn);

		// Runs after every findViewById above, because it pads mTopFilterView, mFilterBtn and
		// mFSFilterView.
		setViewDimens(view);// 设置控件大小
		setViewData();
	}

	private void setViewDimens(View view) {
		// In adjusted mode the padding comes from FSChannelDimens and the filter buttons get
		// padding too; otherwise mSpace is read from a dimension resource.
		if (FSChannelDimens.IS_ADJUST) {
			view.findViewById(R.id.channel_video_root).setPadding(0,
					FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
			view.findViewById(R.id.channel_video_layout).setPadding(
					FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
					FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
			mTopFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
					0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
					FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mFilterBtn.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mFilterBtn.setPadding(FSChannelDimens.CLASSIFY_BUTTON_PADDING,
					FSChannelDimens.RADIOBUTTON_TOP_PADDING,
					FSChannelDimens.CLASSIFY_BUTTON_PADDING,
					FSChannelDimens.RADIOBUTTON_TOP_PADDING);

			((GridView) mAbsListView)
					.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
			mFSFilterView
					.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0,
							FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
			mSpace = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
			isSetRadioButtonPadding = true;
		} else {
			isSetRadioButtonPadding = false;
			mSpace = getActivity().getResources().getDimension(
					R.dimen.channel_long_video_display_space);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// While the filters are still pending, the top bar and the grid stay hidden and the
		// progress view shows.
		if (gettingFilterData) {
			setAllViewVisible(false);
			showNoDataView();
			hideErrorView();
			showProgressView();
		}
		getFiltersData();// 获取筛选的数据，
	}

	@Override
	public void setViewListener(int preThreshold) {
		super.setViewListener(preThreshold);
		mFilterBtn.setOnClickListener(this);
		mChannelFilterTabs.setOnCheckedChangeListener(this);
		mFSFilterView.setFSOnFilteredChangListener(this);
		mFSFilterView.setFSOnRecordChangListener(this);
		mDisplayAllGridView.setOnItemClickListener(this);
		mDisplayAllGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						FSLogger.getInstance().logi(FSLogger.LT.ACTION,
								"频道页->" + mChannelName + "->" + mChannelTabName
								+ "->下拉刷新");
						// Refresh marks a first request and sets "pg" to 1 directly, so addMedias
						// replaces the list.
						isFirstRequset = true;
						mPagination = 1;
						mParams.put("pg", String.valueOf(mPagination));
						getMediaData();
					}
				});
	}

	private void addMedias(FSHandler.SResp sresp) {
		FSMediaRetrievalEntity entity = (FSMediaRetrievalEntity) sresp
				.getEntity();
		FSLogcat.i(TAG, "addMedias :entity====>" + entity);
		// A null entity changes nothing, and mIsCanLoadMore is left as it was.
		if (null != entity && null != mMedias) {
			if (isFirstRequset) {
				mMedias.clear();
			}
			List<FSBaseEntity.Media> getList = entity.getMedias();
			if (getList != null && !getList.isEmpty()) {
				// An expired cached page leaves the counter as it is instead of advancing it.
				// Example: a fresh page 1 moves mPagination to 2, but an expired cached page 3
				// leaves it at 3.
				if (sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
					// the page stays: the network answer for it follows and advances it
				} else {
					mPagination += 1;
				}
				// Records that cached content is on screen, so a later network failure keeps it.
				if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
					mIsHaseCacheData = true;
				}
				mMedias.addAll(getList); // 把新获取的数据添加到相应List的后面
				// A first-page result sets the adapter on the grid again, while later pages only
				// notify it.
				if (isFirstRequset) {
					mDisplayAllGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(); // 通知Adapter数据更改
				}
				if (isInitData) {
					showFilterLayout();
					isInitData = false;
				}
				mIsCanLoadMore = true;
			} else {
				// An empty page tells the user there is no more data only when scrolling asked for
				// it, and then clears that flag.
				if (mIsScrolled) {
					sayNoData();
					mIsScrolled = false;
				}
			}
		}
	}

	/**
	 * @description all view visibility
	 * @param flag
	 */
	private void setAllViewVisible(boolean flag) {
		// The null check lets calls made before the views are bound do nothing.
		if (null != mDisplayAllGridView && null != mTopFilterView) {
			if (flag) {
				setViewShow(mTopFilterView);
				setViewShow(mDisplayAllGridView);
			} else {
				setViewHide(mTopFilterView);
				setViewHide(mDisplayAllGridView);
			}
		}
	}

	private void setMediaDataViewVisible(boolean flag) {
		if (flag) {
			setViewShow(mDisplayAllGridView);
		} else {
			setViewHide(mDisplayAllGridView);
		}
	}

	/**
	 * @description 去服务器获取筛选的数据
	 */
	private void getFiltersData() {
		// If the request cannot be issued, the error is only logged and the progress view stays.
		try {
			FSDas.getInstance().get(FSDasReq.PM_MEDIA_FILTERS,
					getFSHttpParams(), mChannelFiltersDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "getFiltersData:ErrMsg==e==>" + e.getMessage());
		}
	}

	/**
	 * @description 获取影片列表的数据
	 */
	@Override
	protected void getMediaData() {
		try {
			// The cache flag is reset and url is overwritten before any response can arrive, so
			// earlier responses still in flight are ignored.
			mIsHaseCacheData = false;
			url = FSDas.getInstance().get(FSDasReq.PM_MEDIA_RETRIEVAL, getFSHttpParams(),
					mChannelDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "getVideosData:ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
		try {
			// The refresh indicator stops on every response, including a stale one that is then
			// dropped.
			onRefreshComplete(mDisplayAllGridView);
			if (isFirstRequset) {
				removeNoDataView();
				setMediaDataViewVisible(true);
			}
			// An empty url, left when the request threw, drops every response.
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
			// The error view appears only when a first-page request fails with no cached page
			// shown: code 100 gives error view 0 and any other code gives 1. A failed later page
			// shows the no-data hint unless the code is 100.
			if (isFirstRequset && !mIsHaseCacheData) {
				setMediaDataViewVisible(false);
				if (eresp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			} else if (eresp.getErrCode() != 100) {
				sayNoData();
			}
			// Both flags are reset on any failure, so scrolling can load again.
			mIsScrolled = false;
			mIsCanLoadMore = true;
		} catch (Exception e) {
			mIsCanLoadMore = true;
			FSLogcat.e(TAG, "onFailed==2==>" + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// The button does nothing until the filter animation exists; if it is not in its showing
		// state, onChanged(true) switches it before the panel is toggled.
		if (mFilterViewAnimation != null) {
			if (!mFilterBtn.isShowing()) {
				onChanged(true);
			}
			showFilterLayout();
		}
	}

	@Override
	public void OnFilteredChanged(HashMap<String, String> map) {
		Map.Entry<String, String> e;
		// Every entry overwrites the value under the same key in mParams, and keys not in the map
		// keep their values.
		for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it
				.hasNext();) {
			e = it.next();
			String value = e.getValue();
			mParams.put(e.getKey(), value);
		}
		isFirstRequset = true;
		setMediaDataViewVisible(false);
		firstPageRequset();
		getMediaData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking the tab that is already checked triggers no reload.
		if (mFiltersTabPos != checkedId) {
			mFiltersTabPos = checkedId;
			refreshDataByArg(group.findViewById(checkedId).getTag());
		}
	}

	@Override
	protected void refreshDataByArg(Object arg) {
		// The tab's tag must be a ChannelKeyValue, or this cast throws.
		ChannelKeyValue ky = (ChannelKeyValue) arg;
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,
				"频道页->" + mChannelName + "->" + ky.getName());
		mParams.put(ky.getKey(), ky.getValue());
		isFirstRequset = true;
		setMediaDataViewVisible(false);
		firstPageRequset();
		getMediaData();
	}

	/**
	 * If mFiltersEntity is null or a step throws first, firstShowFilterLayout stays true and the
	 * next showFilterLayout tries again; exceptions are swallowed.
	 */
	private void initFirstShowFilterLayout() {
		try {
			if (mFiltersEntity != null) {
				mFSFilterView
						.buildFSFilterView(mFiltersEntity.getFilters(),isSetRadioButtonPadding);
				mFSFilterView.measure(0, 0); // 用于获取控件的高度，和宽度，前提是控件此时没有 被添加到layout中。
				// The slide distance is the panel's measured height plus mSpace, for example 300 +
				// 20 = 320.
				mFilterViewAnimation = new FSFilterViewAnimation(getActivity(),
						mFSFilterView, mDisplayAllGridView,
						mFSFilterView.getMeasuredHeight() + mSpace,
						(GridView) mAbsListView, this);
				mFilterViewAnimation.initAnimation();
				mFilterViewAnimation.showOrhideView();
				firstShowFilterLayout = false;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void setViewData() {
		// The adapter holds mMedias itself, so what addMedias appends shows after
		// notifyDataSetChanged.
		mAdapter = new ChannelVarietyAdapter(getActivity(), mMedias, STILL_NUM);
		mDisplayAllGridView.setAdapter(mAdapter);
	}

	/**
	 * @function show && hide filter layout
	 */
	@Override
	public void showFilterLayout() {
		try {
			// The first call builds and shows the panel, and later calls toggle it.
			if (firstShowFilterLayout) {
				initFirstShowFilterLayout();
			} else if (mFilterViewAnimation != null) {
				mFilterViewAnimation.showOrhideView();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Seeds the request with the server's defaults, keyed by code: an order with code "sort" and
	 * selected "hot" puts sort=hot, and each filter is stored the same way.
	 */
	private void setFilterFSHttpParams() {
		try {
			if (mFiltersEntity != null) {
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

	private void addOrderView() {
		try {
			if (mFiltersEntity != null) {
				mFilterBtn.setVisibility(View.VISIBLE);
				// Old tabs are removed first, so a repeated filter success does not add the
				// buttons twice; one ChannelAddRadioButton is reused.
				mChannelFilterTabs.removeAllViews();
				if (mAddRadioButton == null) {
					mAddRadioButton = new ChannelAddRadioButton(getActivity());
				}
				mAddRadioButton.addOrderView(mChannelFilterTabs,
						mFiltersEntity.getOrders());
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void getRetryData() {
		// A retry asks again for whichever request is still needed: the filters while they are
		// pending, otherwise the media.
		if (gettingFilterData) {
			getFiltersData();
		} else {
			getMediaData();
		}
	}

	/** 
	 * 打开所点影片的详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position indexes mMedias directly; a bad index is caught and logged, and only
			// the media id is passed on.
			FSBaseEntity.Media media = mMedias.get(position);
			FSLogger.getInstance().logi(
					FSLogger.LT.ACTION,
					"频道页->" + mChannelName + "->" + media.getName() + "|"
							+ media.getId());
			FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(
					media.getId(), null, null, 0, null, null, null);
			MediaInfoActivity.start(getActivity(), enterMediaEntity);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onItemClick：", e);
		}
	}

	@Override
	public void onChanged(boolean isShow) {
		if (mFilterBtn != null) {
			// Passes the log labels for opening and for closing along with the new state.
			mFilterBtn.changFilterBtn(isShow, "频道页->" + mChannelName
					+ "->筛选->打开", "频道页->" + mChannelName + "->筛选->关闭");
		}
	}

	@Override
	public void OnRecordChanged(final FSBaseEntity.FilterOpt opt) {
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,
				"频道页->" + mChannelName + "->筛选->" + opt.getName());
	}

	@Override
	public void onDestroy() {
		// Releases the adapter's data and drops the filter handler before the base class tears
		// down.
		if (null != mAdapter) {
			mAdapter.releaseData();
			mAdapter = null;
		}
		if (null != mChannelFiltersDasHandler) {
			mChannelFiltersDasHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Handler for the filter request: on success it stores the entity, shows the views, seeds
	 * mParams, builds the sort tabs and finally clears gettingFilterData, which stays true if an
	 * earlier step throws.
	 */
	private FSHandler mChannelFiltersDasHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			try {
				mFiltersEntity = (FSMediaFiltersEntity) sresp.getEntity();
				removeNoDataView();
				setAllViewVisible(true);
				setFilterFSHttpParams();// 设置筛选的返回结果给请求的参数
				addOrderView();// 添加排序view
				gettingFilterData = false;
			} catch (Exception e) {
				 FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
			}
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
            try {
            	 FSLogcat.e(TAG, "ErrMsg====>" + eresp.getErrMsg());
                 // Once filters have loaded, a later filter failure changes nothing on screen.
                 if (gettingFilterData) {
                     setAllViewVisible(false);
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
}
