/*
 * Shows a channel's videos narrowed and sorted by server-supplied filters, loading more pages as
 * the list scrolls. After the view is built it first requests the filter definitions for the
 * channel. On success it fills both filter views, seeds the request parameters and the
 * chosen-option map from each filter's selected value, draws the summary row, and resets the
 * scroll controller. The controller drives paging through getLoadingData, loadingSuccess and
 * loadingFailed. A filter change merges the new choices into the same state and reloads, while
 * mErrorType lets retry repeat whichever step last failed.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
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
import com.obrilor.video.pad.adapter.ChannelVideoFilterAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSFilterView;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @file ChannelVideoRetrievalFragmentV2.java
 * @description 过滤/排序Fragment
 * 
 *              主要功能:频道过滤/排序页面的显示和滑动加载逻辑处理
 * 
 */

public class ChannelVideoRetrievalFragmentV2 extends Fragment implements
        AutoScrollLoadingController.ScrollLoadingListener, AutoScrollLoadingController.ScrollStateListener,
        AdapterView.OnItemClickListener, View.OnClickListener, FSErrorView.OnRetryClick,
        FSFilterView.FSOnFilteredChangListener {

	private static final String TAG = "ChannelVideoRetrievalFragmentV2";

    /**
     * Prefix of the action log line written when a video is opened.
     */
    private static final String CHANNEL_TAG = "频道页";

	/**
	 * Set in onDestroyView and checked by every network callback, so late responses do not touch
	 * views or lists already released.
	 */
	private boolean mIsDestroy = false;

	/**
	 * Read from the fragment arguments; the code keys the filter request, the id keys the video
	 * request, and the name only appears in the click log.
	 */
	private String mChannelId;
	private String mChannelName;
	private String mChannelCode;

	private PullToRefreshListView mListView;

	/**
	 * Full filter panel from the layout, shown over the list when the summary row is tapped and
	 * hidden again on scroll or after a change.
	 */
	private FSFilterView mFloatingFilterView;

	/**
	 * Second copy of the filters, added as a list header so it scrolls with the videos;
	 * OnFilteredChanged keeps both copies showing the same selection.
	 */
	private FSFilterView mHeaderFilterView;

	/**
	 * Compact row of the chosen option names, shown only after the list has scrolled past its
	 * first rows.
	 */
	private LinearLayout mSelectedFilterView;

	private FSNoDataView mErrorLoadingView;

	/**
	 * -1 means no failure yet, 0 means the filter request failed, and 1 means a video page failed;
	 * retry branches on it.
	 */
	private int mErrorType = -1;

	/**
	 * Filter code to selected option id, sent with every video request; seeded from the filter
	 * response and overwritten by user changes.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();

	private ChannelVideoFilterAdapter mAdapter;

	/**
	 * Shared with the adapter: replaced when page 1 arrives, appended to for later pages, and
	 * nulled when the view is destroyed.
	 */
	private List<FSBaseEntity.Video> mVideos = new ArrayList<FSBaseEntity.Video>();

	private String mTemplate;

	private AutoScrollLoadingController mScrollController;

    /**
     * Filter code to chosen option object, used only to draw the summary row.
     */
    private HashMap<String,FSBaseEntity.FilterOpt> mSelectFilter = new HashMap<String,FSBaseEntity.FilterOpt>();

    /**
     * True from the moment a page request is issued until it succeeds or fails.
     */
    private boolean mIsRetrieving =  false;

    

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cleared again because the same fragment instance can build a new view after an earlier
		// onDestroyView.
		mIsDestroy = false;
		if (getArguments() != null) {
			mChannelId = getArguments().getString("channel id");
			mChannelName = getArguments().getString("channel name");
			mChannelCode = getArguments().getString("channel code");
		}
		// Views must exist before listeners attach to them, and initData wraps the list in the
		// scroll controller that the refresh listener and callbacks use.
		initView(getView());
		setViewListener();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Not attached here, since the fragment manager adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_channel_filter_v2, container,
                false);
	}

	@Override
	public void onDestroyView() {
		// Raised first so any response arriving during teardown is ignored.
		mIsDestroy = true;
		if (mAdapter != null) {
			mAdapter.releaseData();
			mAdapter = null;
		}
		if (mVideos != null) {
			mVideos.clear();
			mVideos = null;
		}
		// Relies on initData having created the controller in onActivityCreated.
		mScrollController.destroy();
		super.onDestroyView();
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.listview_filter);
		mFloatingFilterView = (FSFilterView) view
				.findViewById(R.id.filter_show_layout);
		mFloatingFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
				0,FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
		// Built in code and added as a list header, so list positions count this row ahead of the
		// videos.
		mHeaderFilterView = new FSFilterView(getActivity());
		mHeaderFilterView.setVisibility(View.VISIBLE);
		mHeaderFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
				0,FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
		mListView.getRefreshableView().addHeaderView(mHeaderFilterView);
		mSelectedFilterView = (LinearLayout) view
				.findViewById(R.id.selected_filters);

		mErrorLoadingView = (FSNoDataView) view
				.findViewById(R.id.common_no_data_view);
        // The progress stays up until the first page or an error arrives.
        mErrorLoadingView.showProgress();
	}

	private void setViewListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    // Pull-to-refresh restarts paging from the first page with the current mParams.
			    mScrollController.resetLoadingData();
			}
		});

		mListView.setOnItemClickListener(this);
		mSelectedFilterView.setOnClickListener(this);
		mErrorLoadingView.setOnErrorRetry(this);
		mFloatingFilterView.setFSOnFilteredChangListener(this);
		mHeaderFilterView.setFSOnFilteredChangListener(this);
	}

	private void initData() {
        mScrollController = new AutoScrollLoadingController(mListView.getRefreshableView(), this);
        mScrollController.setScrollStateListener(this);
		// 请求过滤项数据
		requestFilter();
	}
	

	private void requestFilter() {
		try {
			// A thrown FSDasException is only logged, so the progress view stays up with no retry
			// state set.
			FSDas.getInstance().get(FSDasReq.PV_VIDEO_FILTERS,
					new FSHttpParams().put("channel", mChannelCode),
					mFilterReqHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG,
					String.format("requestFilter->error:%s", e.getMessage()));
		}
	}
	

	private FSHandler mFilterReqHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			if (!mIsDestroy) {
				FSVideoFiltersEntity entity = (FSVideoFiltersEntity) sresp
						.getEntity();
				List<FSBaseEntity.Filter> filters = getFilters(entity);
                mFloatingFilterView.buildFSFilterView(filters, true);
                mHeaderFilterView.buildFSFilterView(filters, true);
                // Cleared before re-seeding so a repeated filter response does not keep options
                // from the previous one.
                mSelectFilter.clear();
                for (FSBaseEntity.Filter filter : filters) {
                    
                    // The sort row from orderToFilter goes in too, under the order's code, so the
                    // sort choice travels with the other filter values.
                    mParams.put(filter.getCode(), filter.getSelected());
                    // No option matching the selected id means nothing for this filter appears in
                    // the summary.
                    FSBaseEntity.FilterOpt opt = getSelectedFilterOpt(filter);
                    if (opt != null)
                        mSelectFilter.put(filter.getCode(), opt);
                }

                // The summary is drawn before the first page is requested.
                updateFloatingFilterView();
				// 初始化数据
				mScrollController.resetLoadingData();
			}
		}

		@Override
        public void onFailed(FSHandler.EResp eresp) {
			if (!mIsDestroy) {
				// Marks the filter request as the failed step; error code 100 gets one error
				// display and every other code gets the other.
				mErrorType = 0;
                if (eresp.getErrCode() == 100) {
					mErrorLoadingView.showError(0);
                } else {
					mErrorLoadingView
							.showError(1);
				}
			}
		}
	};

    /**
     * Returns null for a null entity. Otherwise it returns the entity's filter list (a new one
     * when the entity has a sort order but no list) with the sort order inserted at index 0, so
     * the sort row shows before the other filters in both filter views.
     */
    private List<FSBaseEntity.Filter> getFilters(FSVideoFiltersEntity filtersEntity) {
        List<FSBaseEntity.Filter> list = null;
        if (filtersEntity == null) {
            return null;
        } else {
            list = filtersEntity.getFilters();
            FSBaseEntity.Order orders = filtersEntity.getOrders();
            if (orders != null) {
                if (list == null) {
                    list = new ArrayList<FSBaseEntity.Filter>();
                }
                list.add(0, orderToFilter(orders));
            }
            return list;
        }
	}


    /**
     * Copies the order into filter form so the filter views, mParams and the summary treat sorting
     * like any other filter; only id and name of each option are copied, and options stay unset
     * when the order has none.
     */
    private FSBaseEntity.Filter orderToFilter(FSBaseEntity.Order order) {
        FSBaseEntity.Filter filter = new FSBaseEntity.Filter();
        filter.setSelected(order.getSelected());
        filter.setCode(order.getCode());
        filter.setName(order.getName());
        List<FSBaseEntity.OrderOpt> oOpts = order.getOptions();
        if (oOpts != null && !oOpts.isEmpty()) {
            List<FSBaseEntity.FilterOpt> fOpts = new ArrayList<FSBaseEntity.FilterOpt>();
            for (FSBaseEntity.OrderOpt oOpt : oOpts) {
                FSBaseEntity.FilterOpt fOpt = new FSBaseEntity.FilterOpt();
                fOpt.setId(oOpt.getId());
                fOpt.setName(oOpt.getName());
                fOpts.add(fOpt);
            }
            filter.setOptions(fOpts);
        }

        return filter;
    }

    /**
     * Linear scan returning the first option whose id equals the filter's selected id, or null
     * when none matches.
     */
    private FSBaseEntity.FilterOpt getSelectedFilterOpt(FSBaseEntity.Filter filter) {
        Iterator<FSBaseEntity.FilterOpt> iterator = filter.getOptions().iterator();
        String selId = filter.getSelected();
        while (iterator.hasNext()) {
            FSBaseEntity.FilterOpt opt = iterator.next();
            if (opt.getId().equals(selId)) {
                return opt;
            }
        }
        return null;
    }

    /**
     * Scans only filters whose code matches. For example, with code "area" and selId "2", the sort
     * row is skipped and area's options are searched for id "2". Returns null when the code or the
     * id is absent.
     */
    private FSBaseEntity.FilterOpt getSelectedFilterOpt(List<FSBaseEntity.Filter> filters, String code, String selId) {
        for (FSBaseEntity.Filter filter : filters) {
            if (!filter.getCode().equals(code)) {
                continue;
            }
            Iterator<FSBaseEntity.FilterOpt> iterator = filter.getOptions().iterator();
            while (iterator.hasNext()) {
                FSBaseEntity.FilterOpt opt = iterator.next();
                if (opt.getId().equals(selId)) {
                    return opt;
                }
            }
        }
        return null;
    }

	/**
	 * Same first-match search as for filters, over the options of a sort order.
	 */
	private FSBaseEntity.OrderOpt getSelectedOrderOpt(FSBaseEntity.Order order) {
		Iterator<FSBaseEntity.OrderOpt> iterator = order.getOptions()
				.iterator();
		String selId = order.getSelected();
		while (iterator.hasNext()) {
			FSBaseEntity.OrderOpt opt = iterator.next();
			if (opt.getId().equals(selId)) {
				return opt;
			}
		}
		return null;
	}

    @Override
    public void getLoadingData(FSHandler netHandler) {
		try {
			FSDas.getInstance().get(
					FSDasReq.PV_VIDEO_RETRIEVAL,
                    new FSHttpParams().put("channel", mChannelId).put(mParams).put("pg", mScrollController.getPageNum()),
					netHandler);
            // Set only after the request was issued without an exception.
            mIsRetrieving = true;
		} catch (FSDasException e) {
			FSLogcat.e(TAG,
					String.format("getLoadingData->error:%s", e.getMessage()));
		}
	}

    @Override
    public boolean loadingSuccess(FSHandler.SResp sresp) {
        if (!mIsDestroy) {
            mIsRetrieving = false;
			mListView.onRefreshComplete();
			mErrorLoadingView.hide();
			FSVideoRetrievalEntity entity = (FSVideoRetrievalEntity) sresp
					.getEntity();
            // With no adapter yet, or on page "1" after a refresh or filter change, the list and
            // adapter are replaced so old results vanish; later pages append to the shared list
            // instead.
            if (mAdapter == null || mScrollController.getPageNum().equals("1")) {
				mVideos = entity.getVideos();
				mAdapter = new ChannelVideoFilterAdapter(getActivity(), mVideos,
						4);
				mListView.setAdapter(mAdapter);
			} else {
				mVideos.addAll(entity.getVideos());
				mAdapter.notifyDataSetChanged();
			}

            // An empty page returns false. For example, if page 3 returns no videos the result is
            // false, while 20 videos give true.
            return entity.getVideos().size() == 0 ? false : true;
        } else {
            return false;
        }
	}



	@Override
	public void loadingFailed(FSHandler.EResp eresp) {
		if (!mIsDestroy) {
            mIsRetrieving = false;
			mListView.onRefreshComplete();
			// Marks paging as the failed step so retry reloads instead of refetching filters.
			mErrorType = 1;
            if (eresp.getErrCode() == 100) {
                mErrorLoadingView.showError(0);
			} else {
                mErrorLoadingView.showError(1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(int scrollState) {
	}

    /**
     * Rebuilds the summary row from mSelectFilter, skipping options whose id is null or "0". Three
     * shown options give five children: button, divider, button, divider, button. Any exception is
     * logged and leaves the row partly built.
     */
    private void updateFloatingFilterView() {
        try {
            mSelectedFilterView.removeAllViews();
            List<FSBaseEntity.FilterOpt> show_opts = new ArrayList<FSBaseEntity.FilterOpt>();
            // The row was already cleared, so an empty map leaves it blank.
            if (mSelectFilter == null || mSelectFilter.size() <= 0)
                return;
            for (FSBaseEntity.FilterOpt opt : mSelectFilter.values()) {
                if (opt.getId() == null || opt.getId().equals("0"))
                    continue;
                show_opts.add(opt);
            }
            if (show_opts.size() > 0) {
                int i = 0;
                for (FSBaseEntity.FilterOpt opt : show_opts) {
                    i++;
                    mSelectedFilterView.addView(getFilterView(opt.getName()));
                    if (i < show_opts.size())
                        mSelectedFilterView.addView(getDividerView());
                }
            }
        } catch (Exception ex) {
            FSLogcat.e(TAG, "updateFilterView", ex);
        }
	}

	@Override
	public void onScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
        // A first visible index above 1 shows the summary row; at 0 or 1 it is hidden. The
        // floating panel is hidden in both cases, so any scroll dismisses an open panel.
        if (firstVisibleItem > 1) {
            mSelectedFilterView.setVisibility(View.VISIBLE);
            mFloatingFilterView.setVisibility(View.GONE);
        } else {
            mSelectedFilterView.setVisibility(View.GONE);
            mFloatingFilterView.setVisibility(View.GONE);
        }
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// The adapter's cells pass their video index as both position and id. A tap on a
			// header or between cells comes from the list itself, with a position that counts the
			// header rows and differs from its id, and is ignored.
			if (position != id) {
				return;
			}
			// Position equals the video index here, given the check above.
			FSBaseEntity.Video video = mVideos.get(position);

            FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG+"->"+mChannelName+"->->"+video.getName()+"|"+video.getId());
            // Only the video id is passed; the other fields stay empty.
            FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity
                    (video.getId(), null, null, 0, null, null, null);
			VideoInfoActivity.start(getActivity(),
					enterVideoEntity);

		} catch (Exception e) {
			FSLogcat.e(TAG,
					String.format("onItemClick->error:%s", e.getMessage()));
		}

	}

	private View getDividerView() {

        // The divider is a third of that height and 1 pixel wide.
        int dividerHeight = (int) getResources().getDimension(R.dimen.order_btn_layout_height) / 3;

		View divider = new View(getActivity());
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dividerParam.width = 1;
		dividerParam.height = dividerHeight;
		divider.setLayoutParams(dividerParam);
		int color = getResources().getColor(R.color.separator_line_color);
		divider.setBackgroundColor(color);
		return divider;
	}

	/**
	 * Builds one transparent summary button. Touching it opens the floating panel unless the list
	 * is scrolling; returning false then leaves the touch to the list.
	 */
	private View getFilterView(String name) {
		Button btn = new Button(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 2, 0);
		int color = getResources().getColor(R.color.filter_text_color);
		btn.setLayoutParams(param);
		btn.setText(name);
		btn.setTextSize(14);
		btn.setTextColor(color);
		btn.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mScrollController.isScroll()) {
                    mFloatingFilterView.setVisibility(View.VISIBLE);
					mSelectedFilterView.setVisibility(View.GONE);
					return true;
				} else {
					return false;
				}
			}
		});
		return btn;

	}

	@Override
	public void onClick(View v) {
        // Only the summary row is registered here, and tapping it swaps it for the full floating
        // panel.
        switch (v.getId()) {
            case R.id.selected_filters:
                mFloatingFilterView.setVisibility(View.VISIBLE);
                mSelectedFilterView.setVisibility(View.GONE);
                break;
        }
	}

    @Override
    public void retry(FSErrorView view) {
		mErrorLoadingView.showProgress();
        if (mErrorType == 0) {
			requestFilter();
        } else if (mErrorType == 1 ) {
            mScrollController.resetLoadingData();
		}
	}

    @Override
    public void OnFilteredChanged(HashMap<String, String> map) {
        mErrorLoadingView.showProgress();
        mHeaderFilterView.setSelectFilterButton(map);
        mFloatingFilterView.setSelectFilterButton(map);
        mFloatingFilterView.setVisibility(View.GONE);
        mSelectedFilterView.setVisibility(View.GONE);
        Iterator<Map.Entry<String, String>> entryKeyIterator = map.entrySet()
                .iterator();
        while (entryKeyIterator.hasNext()) {
            Map.Entry<String, String> e = entryKeyIterator.next();
            String value = e.getValue();
            mParams.put(e.getKey(), value);
            // The floating view's filters are searched; both views were built from the same filter
            // list.
            FSBaseEntity.FilterOpt opt = getSelectedFilterOpt(mFloatingFilterView.getFilters(), e.getKey(), value);
            if (opt != null) {
                mSelectFilter.put(e.getKey(), opt);
            }
        }

        updateFloatingFilterView();
        mScrollController.resetLoadingData();
        mFloatingFilterView.setVisibility(View.GONE);
    }

}
