/*
 * Runs the grid page of an aggregate channel, which has a filter panel. When the activity is
 * created it reads the fragment arguments and builds the grid. It then asks the data service for
 * the channel's filter configuration, and only when that succeeds does it build the filter view,
 * copy each filter's selected value into mParams and request the first page of media. Media
 * responses handled by onFSHandlerSuccess go to addMedias, which clears the list on a first
 * request, advances mPagination and appends the items. Changing a filter, pulling to refresh or
 * retrying starts again from a first-page request, and the inherited flags isFirstRequset,
 * mIsScrolled and mIsCanLoadMore decide which view a response leads to.
 */
package com.obrilor.video.pad.aggregate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAggregateFilterEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelMediaAllAdapter;
import com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment;
import com.obrilor.video.pad.fragment.ChannelTemplateFactory;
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
 * 聚合类型模板，带筛选。
 * */
public class AggregateChannelFragment extends ChannelTemplateBaseFragment implements
		FSFilterView.FSOnFilteredChangListener, FSFilterView.FSOnRecordChangListener,
		AdapterView.OnItemClickListener {
	private final static String TAG = "AggregateChannelFragment";

	/**
	 * True until the filter view has been built once; after that showFilterLayout only toggles the
	 * existing animation.
	 */
	private boolean mFirstShowFilterLayout = true;
	private PullToRefreshGridView mDisplayAllGridView;
	private FSFilterView mFSFilterView;
	private FSFilterViewAnimation mFilterViewAnimation;
	private FSFilterViewAnimation.DisplayChangedListener mDisplayChangedListener;
	private FSAggregateFilterEntity mFilterEntity;
	private ChannelMediaAllAdapter mAdapter;
	private List<FSBaseEntity.Media> mMedias = new ArrayList<FSBaseEntity.Media>();
	/**
	 * Added to the filter view's measured height to give the slide distance; setViewDimens
	 * replaces it with the adjusted spacing or a dimension resource.
	 */
	private float mSpace = 20;
	private boolean mIsSetRadioButtonPadding = false;// 是否显示筛选按钮间距
	private String mTemplate;
	/**
	 * Set in onDestroy so that filter responses arriving later leave the views alone.
	 */
	private boolean mIsDestroy = false;
	/**
	 * True once a cache response of the current request delivered media, so a later network
	 * failure keeps the cached grid instead of showing the error view.
	 */
	private boolean mIsHaseCacheData = false;

	/**
	 * Maps the "aggregate_channel" key to this class, so it must run before the factory is asked
	 * for that template.
	 */
	public static void register() {
		ChannelTemplateFactory.getInstance().registerTemplate("aggregate_channel", AggregateChannelFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_channel_media_all, container, false);
		return rootView;
	}

	/**
	 * The order matters: initData picks the column count from mTemplate, so the arguments must be
	 * read first, and the views must exist before listeners are attached and the filter request
	 * shows progress.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getExtraParams();
		initView(getView());
		initData();
		setViewListener(6);
		// 进来的时候先请求筛选
		requestFilterData();
	}

	@Override
	public void onDestroy() {
		// Releases the adapter's data and sets mIsDestroy, which the filter handler checks before
		// touching any view.
		super.onDestroy();
		if (mAdapter != null) {
			mAdapter.releaseData();
			mAdapter = null;
		}
		mIsDestroy = true;
	}

	/**
	 * 请求筛选数据
	 * */
	private void requestFilterData() {
		// 请求数据之前隐藏gridview，显示没有数据ui
		setMediaDataViewVisible(false);
		showNoDataView();
		hideErrorView();
		showProgressView();

		try {
			// With an empty channel id nothing is sent, so the progress and no-data views stay up;
			// the answer goes to mFiltersDasHandler.
			if (!TextUtils.isEmpty(mChannelId)) {
				String url = FSDas.getInstance().get(FSDasReq.PAM_AGGRE_FILTER_CONFIG,
						FSHttpParams.newParams().put("channel", mChannelId), mFiltersDasHandler, true);
				FSLogcat.i(TAG, "request filter url:" + url);
			}
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "loadFilterData", e);
		}
	}

	@Override
	public void onAttachInterface(Object listener) {
		super.onAttachInterface(listener);

		// If the host does not implement DisplayChangedListener, the failed cast is only logged
		// and mDisplayChangedListener keeps its previous value.
		try {
			mDisplayChangedListener = (FSFilterViewAnimation.DisplayChangedListener) listener;
		} catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttachInterface", e);
		}
	}

	private void getExtraParams() {
		Bundle bundle = getArguments();
		// Without arguments the channel id, tab name and template keep their previous values.
		if (bundle != null) {
			mChannelId = bundle.getString("channel id");
			mChannelTabName = getArguments().getString("tabName");
			mTemplate = getArguments().getString("template");
		}
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mDisplayAllGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_media_all_gridview);

		// mAbsListView is inherited; the code treats it as the GridView inside the pull-to-refresh
		// view throughout.
		mAbsListView = (GridView) view.findViewById(R.id.gridview);

		mFSFilterView = (FSFilterView) view.findViewById(R.id.filter_show_layout);
		setViewDimens(view);
	}

	private void setViewDimens(View view) {
		// The adjusted mode takes spacing and padding from FSChannelDimens and turns on padding
		// for the filter radio buttons.
		if (FSChannelDimens.IS_ADJUST) {
			((GridView) mAbsListView).setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
			view.findViewById(R.id.channel_media_all_parent).setPadding(
					FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
					FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
			mFSFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0,
					FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
			mSpace = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;

			mIsSetRadioButtonPadding = true;
		} else {
			mIsSetRadioButtonPadding = false;
			mSpace = getActivity().getResources().getDimension(R.dimen.channel_long_video_display_space);
		}
	}

	@Override
	protected void initData() {
		// aggregate 模板只有两种样式：包括一般的聚合频道和聚合靓拍频道
		int num = 6;
		// Six columns by default, four when the template equals the CSTILL name; the adapter gets
		// the same count.
		if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
			num = 4;
		}
		((GridView) mAbsListView).setNumColumns(num);
		mAdapter = new ChannelMediaAllAdapter(getActivity(), mMedias, num, mTemplate);
		mDisplayAllGridView.setAdapter(mAdapter);

		showNoDataView();
		showProgressView();
	}

	@Override
	public void setViewListener(int preThreshold) {
		super.setViewListener(preThreshold);
		mFSFilterView.setFSOnFilteredChangListener(this);
		mFSFilterView.setFSOnRecordChangListener(this);
		mDisplayAllGridView.setOnItemClickListener(this);

		// Pull-to-refresh goes back to page 1 and marks a first request, so addMedias clears the
		// list before adding the new page.
		mDisplayAllGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
				isFirstRequset = true;
				mPagination = 1;
				mParams.put("pg", String.valueOf(mPagination));
				getMediaData();
			}
		});
	}

	@Override
	protected void getRetryData() {
		// The media request depends on parameters seeded from the filters, so the filters are
		// requested again if they never loaded.
		if (mFilterEntity == null) {
			requestFilterData();
		} else {
			getMediaData();
		}
	}

	@Override
	protected void getMediaData() {
		try {
			hideErrorView();
			showProgressView();
			// 重置为没有缓存数据
			mIsHaseCacheData = false;

			// mIsHaseCacheData was reset just before, so only a cache hit for this request counts.
			String url = FSDas.getInstance().get(FSDasReq.PAM_AGGRE_RETRIEVAL, getFSHttpParams(), mChannelDasHandler);
			FSLogcat.i(TAG, url);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp response) {
		try {
			hideProgressView();
			onRefreshComplete(mDisplayAllGridView);
			// On a first request the no-data placeholder is removed and the grid shown before the
			// items are added; any exception is only logged.
			if (isFirstRequset) {
				// 第一次请求成功后将没有数据UI给去掉
				removeNoDataView();
				setMediaDataViewVisible(true);
			}
			addMedias(response);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onSuccess====>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp errorResp) {
		try {
			hideProgressView();
			FSLogcat.e(TAG, "onFailed====>" + errorResp.getErrMsg());
			onRefreshComplete(mDisplayAllGridView);
			// A first request with no cached data hides the grid and shows error view 0 for code
			// 100 and view 1 for anything else. If the cache already filled the grid it stays
			// visible. On later pages, a failure other than 100 after a scroll shows the no-data
			// message, and both paths allow loading more again.
			if (isFirstRequset && !mIsHaseCacheData) {
				setMediaDataViewVisible(false);
				if (errorResp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			} else if (errorResp.getErrCode() != 100 && mIsScrolled) {
				sayNoData();
			}
			mIsScrolled = false;
			mIsCanLoadMore = true;
		} catch (Exception e) {
			mIsCanLoadMore = true;
			FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
		}
	}

	private void addMedias(FSHandler.SResp response) {
		FSMediaRetrievalEntity entity = (FSMediaRetrievalEntity) response.getEntity();
		// A null entity changes nothing, not even the page counter. Example: after a refresh sets
		// page 1, a fresh cache response with 20 items moves the page to 2, sets mIsHaseCacheData
		// and appends the items, whereas an expired cache response leaves the page at 1.
		if (entity != null && mMedias != null) {
			if (isFirstRequset) {
				mMedias.clear();
			}

			// An expired cache response leaves the page counter as it is. Any other response
			// advances the counter, so the next load-more request asks for the following page.
			if (response.isExpired() && response.getType() == FSHandler.SResp.Type.CACHE) {
				// 缓存数据过期了
				// the page stays: the network answer for it follows and advances it
			} else {
				mPagination++;
			}

			List<FSBaseEntity.Media> getList = entity.getMedias();
			if (getList != null && !getList.isEmpty()) {
				if (response.getType() == FSHandler.SResp.Type.CACHE) {
					mIsHaseCacheData = true;
				}
				mMedias.addAll(getList);

				if (isFirstRequset) {
					// A first request binds the adapter to the grid again, while later pages only
					// notify it of the appended items.
					mDisplayAllGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mIsCanLoadMore = true;
			} else {
				// An empty page shows the no-data message only after a scroll-triggered load or
				// while the list is still empty; mIsCanLoadMore is not set back here.
				if (mIsScrolled || mMedias.size() == 0) {
					sayNoData();
					mIsScrolled = false;
				}
			}
		}
	}

	@Override
	public void OnRecordChanged(FSBaseEntity.FilterOpt opt) {
	}

	@Override
	public void OnFilteredChanged(HashMap<String, String> filtered) {
		try {
			// Each changed value overwrites the entry with the same key in mParams, and the reload
			// then starts from the first page.
			Iterator<Map.Entry<String, String>> entryKeyIterator = filtered.entrySet().iterator();
			while (entryKeyIterator.hasNext()) {
				Map.Entry<String, String> e = entryKeyIterator.next();
				String value = e.getValue();
				mParams.put(e.getKey(), value);
			}

			isFirstRequset = true;
			// 换筛选的时候，把gridview隐藏
			setMediaDataViewVisible(false);
			firstPageRequset();
			getMediaData();
		} catch (Exception e) {
			FSLogcat.e(TAG, "OnFilteredChanged====>" + e.getMessage());
		}
	}

	@Override
	public void showFilterLayout() {
		try {
			// Before the filter entity has loaded, the first call does nothing and the flag stays
			// set, so a later call can still build the view.
			if (mFirstShowFilterLayout) {
				initFirstShowFilterLayout();
			} else {
				if (mFilterViewAnimation != null) {
					mFilterViewAnimation.showOrhideView();
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	private void initFirstShowFilterLayout() {
		if (mFilterEntity != null) {
			mFSFilterView.buildFSFilterView(mFilterEntity.getFilters(), mIsSetRadioButtonPadding);
			// Measuring with zero specs (UNSPECIFIED) gives the natural height. For example, 120
			// px plus mSpace 20 makes a slide distance of 140 px.
			mFSFilterView.measure(0, 0);
			mFilterViewAnimation = new FSFilterViewAnimation(getActivity(), mFSFilterView, mDisplayAllGridView,
					mFSFilterView.getMeasuredHeight() + mSpace, (GridView) mAbsListView, mDisplayChangedListener);
			mFilterViewAnimation.initAnimation();
			mFirstShowFilterLayout = false;
			List<FSBaseEntity.Filter> filters = mFilterEntity.getFilters();
			// Copying each filter's selected value into mParams makes the first media request use
			// the default selections.
			if (filters != null && !filters.isEmpty()) {
				for (FSBaseEntity.Filter filter : filters) {
					mParams.put(filter.getCode(), filter.getSelected());
				}
			}
		}
	}

	private void setMediaDataViewVisible(boolean isVisible) {
		if (mDisplayAllGridView != null) {
			if (isVisible) {
				setViewShow(mDisplayAllGridView);
			} else {
				setViewHide(mDisplayAllGridView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The grid position is used directly as an index into mMedias, and an out-of-range
			// position is only logged.
			FSBaseEntity.Media media = mMedias.get(position);

			FSLogger.getInstance().logi(FSLogger.LT.ACTION,
					"频道页->" + mChannelName + "->" + mChannelTabName + "->" + media.getName() + "|" + media.getId());
			FSOpen.OpenMediaInfo.getIntance().open(getActivity(),
					FSOpen.OpenMediaInfo.Template.CAGGREGATE.name, media.getId(), null, media.getName(), null, null);

		} catch (Exception e) {
			FSLogcat.e(TAG, "onItemClick：", e);
		}
	}

	/**
	 * On success it stores the entity, builds the filter UI and only then requests media, because
	 * building the UI seeds mParams. On failure mFilterEntity stays null, so a retry asks for the
	 * filters again.
	 */
	private FSHandler mFiltersDasHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp response) {
			if (!mIsDestroy) {
				mFilterEntity = (FSAggregateFilterEntity) response.getEntity();
				// 初始化筛选UI
				initFirstShowFilterLayout();
				// 初始化好筛选UI后在请求影片数据
				getMediaData();
				// 通知显示状态变化
				mDisplayChangedListener.onChanged(false);
			}
		}

		@Override
		public void onFailed(FSHandler.EResp errorResp) {
			if (!mIsDestroy) {
				if (errorResp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			}
		}
	};
}
