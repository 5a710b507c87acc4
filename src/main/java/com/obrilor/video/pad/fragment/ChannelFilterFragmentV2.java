/*
 * Shows a paged list of a channel's media, narrowed by filter and sort options the user picks.
 * Filter config, its failure and sort-bar clicks arrive as EventBus events; they fill mParams and
 * mSelectFilter. mParams goes with the channel id and page number on every retrieval that
 * AutoScrollLoadingController requests through getLoadingData, and results return through
 * loadingSuccess or loadingFailed. Two FSFilterView instances, one scrolling as the list header
 * and one floating, are kept showing the same selection. A compact bar of the chosen options
 * appears once the header scrolls away. onCreateView registers with EventBus, onActivityCreated
 * builds views, listeners and the controller, and onDestroyView unregisters and destroys the
 * controller.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.das.FSHandler.EResp;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.entity.FSBaseEntity.Filter;
import com.obrilor.video.entity.FSBaseEntity.FilterOpt;
import com.obrilor.video.entity.FSBaseEntity.Media;
import com.obrilor.video.entity.FSBaseEntity.Order;
import com.obrilor.video.entity.FSBaseEntity.OrderOpt;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaRecommendAdapter;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen.OpenChannel;
import com.obrilor.video.pad.widget.FSFilterView;
import com.obrilor.video.pad.widget.FSFilterView.FSOnFilteredChangListener;
import com.obrilor.video.pad.widget.FSFilterView.FSOnRecordChangListener;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class ChannelFilterFragmentV2 extends Fragment implements View.OnClickListener, FSErrorView.OnRetryClick, FSOnFilteredChangListener, FSOnRecordChangListener,
        AutoScrollLoadingController.ScrollLoadingListener,AutoScrollLoadingController.ScrollStateListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ChannelFilterFragmentV2";

	/**
	 * Prefix of every action log line, followed by channel name, tab name and the clicked item.
	 */
	private static final String CHANNEL_TAG = "频道页";
	/**
	 * Set in onDestroyView; the load callbacks check it and do nothing once the view is gone.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Tells retry what to redo: 0 means the filter config failed, 1 means a list load failed, and
	 * -1 means no error has occurred yet.
	 */
	private int mErrorType = -1;
	private String mTemplate;
	private String mChannelId;
	/**
	 * Request parameters keyed by filter code, plus the sort code; each key keeps its latest
	 * value.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();
	/**
	 * The same list object is handed to the adapter, so appending to it and notifying shows the
	 * new page.
	 */
	private List<Media> mMedias = new ArrayList<Media>();
	private PullToRefreshListView mListView;
	private ChannelMediaRecommendAdapter mAdapter;
	private FSNoDataView mErrorLoadingView;
	private String mChannelName;
	private FSFilterView mFloatingFilterView;
	private LinearLayout mSelectedFilterView;
	/**
	 * Filter code mapped to its chosen option, which the compact bar renders.
	 */
	private HashMap<String, FilterOpt> mSelectFilter = new HashMap<String, FilterOpt>();
    private FSFilterView mHeaderFilterView;
    private String mChannelTabName;
	private boolean mIsRetrieving = false;
	private AutoScrollLoadingController mScrollController;
	/**
	 * Display name of the current sort, shown as the first button of the compact bar.
	 */
	private String mSelectOrder;
	/**
	 * Lets the "no data" toast show once per filter or sort change.
	 */
	private boolean mShowTip = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView, so events are received only while the view
		// exists.
		EventBus.getDefault().register(this);
		mIsDestroy = false;
		return inflater.inflate(R.layout.fragment_channel_filter_v2,container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if (getArguments() != null){
        	mTemplate = getArguments().getString("channel template");
        	mChannelName = getArguments().getString("channel name");
            mChannelTabName = getArguments().getString("channel_tab_name");
        	mChannelId = getArguments().getString("channel id");
        }
		// Views must exist before listeners are attached to them; the scroll controller is created
		// last.
		initView(getView());
		setViewListener();
		initData();
	}

	@Override
	public void onDestroyView() {
		mIsDestroy = true;
		EventBus.getDefault().unregister(this);
		// Stops the controller so it no longer drives loads for a destroyed list.
		mScrollController.destroy();
		super.onDestroyView();
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview_filter);
		mFloatingFilterView = (FSFilterView) view.findViewById(R.id.filter_show_layout);
		mFloatingFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
        // This filter view is added as a list header so it scrolls away with the content; the
        // floating one from the layout can be shown over the list instead.
        mHeaderFilterView = new FSFilterView(getActivity());
        mHeaderFilterView.setVisibility(View.VISIBLE);
        mHeaderFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
        mListView.getRefreshableView().addHeaderView(mHeaderFilterView);
		mSelectedFilterView = (LinearLayout) view.findViewById(R.id.selected_filters);
		mErrorLoadingView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
		// Progress stays visible until the first load finishes or fails.
		mErrorLoadingView.showProgress();

	}

	private void setViewListener() {
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh asks the scroll controller to start loading again from the
				// beginning.
				mScrollController.resetLoadingData();
			}
		});
		mListView.setOnItemClickListener(this);
		mSelectedFilterView.setOnClickListener(this);
		mErrorLoadingView.setOnErrorRetry(this);
        mFloatingFilterView.setFSOnFilteredChangListener(this);
        mFloatingFilterView.setFSOnRecordChangListener(this);
        mHeaderFilterView.setFSOnFilteredChangListener(this);
        mHeaderFilterView.setFSOnRecordChangListener(this);

	}

	private void initData() {
		mScrollController = new AutoScrollLoadingController(mListView.getRefreshableView(), this);
		mScrollController.setScrollStateListener(this);
	}

	/**
	 * Tapping the compact bar expands the full floating filter view in its place.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selected_filters:
			mFloatingFilterView.setVisibility(View.VISIBLE);
			mSelectedFilterView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}

	/**
	 * With mErrorType 0 a config request is posted for another component to answer; with 1 the
	 * list reloads; with -1 only the progress view shows.
	 */
	@Override
	public void retry(FSErrorView view) {
		mErrorLoadingView.showProgress();
		if (mErrorType == 0) {
			ChannelMessageEvent ev = new ChannelMessageEvent(ChannelMessageEvent.REQ_FILTER_CONFIG);
			EventBus.getDefault().post(ev);
		} else if (mErrorType == 1) {
			mScrollController.resetLoadingData();
		}

	}

	/**
	 * Both filter views get the same selection so they agree. Each pair is merged into mParams,
	 * overwriting that code and keeping the others. The option is looked up in the floating view's
	 * filters, so an id it lacks leaves the old entry in mSelectFilter. The bar is rebuilt, then
	 * the list reloads.
	 */
	@Override
	public void OnFilteredChanged(HashMap<String, String> map) {
        mShowTip = true;
		mErrorLoadingView.showProgress();
		mHeaderFilterView.setSelectFilterButton(map);
		mFloatingFilterView.setSelectFilterButton(map);
		mFloatingFilterView.setVisibility(View.GONE);
		mSelectedFilterView.setVisibility(View.GONE);
		Iterator<Entry<String, String>> entryKeyIterator = map.entrySet().iterator();		
		while (entryKeyIterator.hasNext()) {		
			Entry<String, String> e = entryKeyIterator.next();
			String value = e.getValue();
			mParams.put(e.getKey(), value);
			FilterOpt opt = getSelectedFilterOpt(mFloatingFilterView.getFilters(),e.getKey(),value);
			if (opt != null) {
			    mSelectFilter.put(e.getKey(), opt);
			}
		}
		updateFloatingFilterView();
		mScrollController.resetLoadingData();
	}

	/**
	 * Record changes from either filter view are ignored.
	 */
	@Override
	public void OnRecordChanged(FilterOpt opt) {
	}

	/**
	 * EventBus delivers ChannelMessageEvent posts here by method name; types other than the three
	 * below are ignored.
	 */
	public void onEvent(ChannelMessageEvent event) {
		switch (event.getEventType()) {
		case ChannelMessageEvent.NAVI_FILTER_CLICK:
			handleFilterClick(event);
			break;

		case ChannelMessageEvent.REQ_FILTER_SUCCESS:
			handleReqFilterSuccess(event);
			break;

		case ChannelMessageEvent.REQ_FILTER_FAILED:
			handleReqFilterFailed(event);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds both filter views from the config and resets the selection to each filter's
	 * default. For a filter with code "area" and selected "0", mParams gets area=0, and the option
	 * with id "0" is stored but left out of the bar. The sort parameter is added after the bar is
	 * rebuilt but before the reload, so the first request carries it.
	 */
	private void handleReqFilterSuccess(ChannelMessageEvent event) {
		FSMediaFiltersEntity entity = (FSMediaFiltersEntity) event.getEventData().getSerializable("filter_entity");
		mFloatingFilterView.buildFSFilterView(entity.getFilters(),true);
        mHeaderFilterView.buildFSFilterView(entity.getFilters(), true);
		mSelectFilter.clear();
		for (Filter filter : entity.getFilters()) {
			mParams.put(filter.getCode(), filter.getSelected());
			FilterOpt opt = getSelectedFilterOpt(filter);
			if (opt != null) {
			    mSelectFilter.put(filter.getCode(), opt);
			}
		}
		OrderOpt orderOpt = getSelectedOrderOpt(entity.getOrders());
		if (orderOpt != null) {
		    mSelectOrder = orderOpt.getName();
		}
        updateFloatingFilterView();
        mParams.put(entity.getOrders().getCode(), entity.getOrders().getSelected());
        mScrollController.resetLoadingData();
	}
	
    /**
     * Returns the option whose id equals the filter's selected id, or null if no option matches.
     */
    private FilterOpt getSelectedFilterOpt(Filter filter) {
        List<FilterOpt>options = filter.getOptions();
        for (FilterOpt opt : options) {
            if (opt.getId().equals(filter.getSelected())){
                return opt;
            }
        }
        return null;
    }


    /**
     * Checks only filters with the given code and returns the first option with the given id. If
     * several filters share the code, the search goes on into the next one; null if nothing
     * matches.
     */
    private FilterOpt getSelectedFilterOpt(List<Filter> filters, String code,String selId) {
        for (Filter filter : filters) {
            if (!filter.getCode().equals(code)) {
                continue;
            }
            List<FilterOpt> options = filter.getOptions();
            for (FilterOpt opt : options) {
                if (opt.getId().equals(selId)) {
                    return opt;
                }
            }            
        }
        
        return null;
    }	
	
    /**
     * Same lookup as for a filter, applied to the sort options.
     */
    private OrderOpt getSelectedOrderOpt(Order order) {
        List<OrderOpt> options = order.getOptions();
        for (OrderOpt opt : options) {
            if (opt.getId().equals(order.getSelected())){
                return opt;
            }
        }
        return null;
    }	
	/**
	 * Marks a config failure so retry posts a new config request instead of reloading the list.
	 */
	private void handleReqFilterFailed(ChannelMessageEvent event) {
		mErrorLoadingView.showError(1);
		mErrorType = 0;
	}

	/**
	 * Ignored while mParams is empty, which lasts until the filter config has loaded or a filter
	 * was chosen. The clicked key and value become a request parameter, and the name becomes the
	 * sort label in the bar.
	 */
	private void handleFilterClick(ChannelMessageEvent event) {
		if (mParams.size() != 0) {
		    mShowTip = true;
			ChannelKeyValue kv = (ChannelKeyValue) event.getEventData().getSerializable("navi_filter_key_value");
			FSLogger.getInstance().logi(LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->" + kv.getName());
			mParams.put(kv.getKey(), kv.getValue());
			mSelectOrder = kv.getName();
			mErrorLoadingView.showProgress();
			mScrollController.resetLoadingData();
			mFloatingFilterView.setVisibility(View.GONE);
			mSelectedFilterView.setVisibility(View.GONE);
			updateFloatingFilterView();
		}
	}

	/**
	 * Sends channel, every entry of mParams and the controller's page number as "pg". If the
	 * request cannot be sent, the error view shows, retry is set to reload, and the
	 * pull-to-refresh indicator stops.
	 */
	@Override
	public void getLoadingData(FSHandler netHandler) {
		try {
			FSDas.getInstance().get(FSDasReq.PM_MEDIA_RETRIEVAL,
					new FSHttpParams().put("channel", mChannelId)
							.put(mParams)
							.put("pg", mScrollController.getPageNum()),
					netHandler);
			mIsRetrieving = true;
		} catch (FSDasException e) {
			FSLogcat.e(TAG,String.format("getLoadingData->error:%s", e.getMessage()));
			mErrorLoadingView.showError(1);
			mErrorType = 1;
			mListView.onRefreshComplete();
		}
	}

	/**
	 * The return value tells the controller whether more pages may follow: false when destroyed,
	 * when the entity is null, or when the page is empty. The first response, or any page "1",
	 * creates a new adapter with 6 columns, or 4 for the CSTILL template. Later pages are appended
	 * to mMedias. For example, page 1 with 12 items builds the adapter and returns true; a later
	 * empty page shows the toast and returns false.
	 */
	@Override
	public boolean loadingSuccess(SResp sresp) {
		boolean isNext = false;
        if (!mIsDestroy) {			
            mIsRetrieving = false;
            FSMediaRetrievalEntity entity = (FSMediaRetrievalEntity) sresp.getEntity();
            if (entity != null) {
                mErrorLoadingView.hide();
                mListView.onRefreshComplete();
                if (mAdapter == null || mScrollController.getPageNum().equals("1")) {
                    int num = 6;
                    if (!TextUtils.isEmpty(mTemplate)
                            && mTemplate.equals(OpenChannel.Template.CSTILL.name)) {
                        num = 4;
                    }
                    mMedias = entity.getMedias();
                    mAdapter = new ChannelMediaRecommendAdapter(getActivity(), mMedias, num,
                            mTemplate);
                    mListView.setAdapter(mAdapter);
                } else {
                    if (mScrollController.getPageNum().equals("1") && entity.getMedias().size() == 0) {
                        mErrorLoadingView.showError(1);
                        mMedias = entity.getMedias();                                              
                    } else {
                        mMedias.addAll(entity.getMedias());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // An empty page, the first one included, triggers the one-time toast.
                if (entity.getMedias().size() == 0) {
                    sayNoData();
                    isNext = false;
                } else {
                    isNext = true;
                }
            }
        }
		return isNext;
	}

	/**
	 * Error code 100 selects error display 0 and any other code display 1; either way retry is set
	 * to reload the list.
	 */
	@Override
	public void loadingFailed(EResp eresp) {
		if (!mIsDestroy) {
			mIsRetrieving = false;
			if (eresp.getErrCode() == 100) {
				mErrorLoadingView.showError(0);
			} else {
				mErrorLoadingView.showError(1);
			}
			mErrorType = 1;
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onScrollStateChanged(int scrollState) {
	}

	/**
	 * Past index 1 the compact bar is shown, otherwise hidden; the floating view is collapsed on
	 * every scroll callback either way.
	 */
	@Override
	public void onScroll(int firstVisibleItem, int visibleItemCount,int totalItemCount) {
	    if (firstVisibleItem > 1) {   
            mSelectedFilterView.setVisibility(View.VISIBLE);
            mFloatingFilterView.setVisibility(View.GONE);   
        } else {        
            mSelectedFilterView.setVisibility(View.GONE);
            mFloatingFilterView.setVisibility(View.GONE);   
        }
	}

	/**
	 * Rebuilds the compact bar: the sort name first, then a divider and a button for each chosen
	 * option whose id is not "0". Options come in HashMap iteration order, not the config's filter
	 * order. An exception is only logged, which can leave the bar partly built.
	 */
	private void updateFloatingFilterView() {
		try {
			mSelectedFilterView.removeAllViews();
			if (mSelectOrder != null) {
				mSelectedFilterView.addView(getFilterView(mSelectOrder));	
			}
			if (mSelectFilter != null && mSelectFilter.size() > 0) {
				for (FilterOpt filterOpt : mSelectFilter.values()) {
					if (filterOpt.getId() != null && !filterOpt.getId().equals("0")) {
						mSelectedFilterView.addView(getDividerView());
						mSelectedFilterView.addView(getFilterView(filterOpt.getName()));		
					}
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "updateFilterView", e);
		}
	}

	private View getDividerView() {
		// The float dimension is truncated to int before the integer division, so 50.0 becomes 50
		// / 3 = 16.
		int height = (int) getResources().getDimension(R.dimen.order_btn_layout_height) / 3;
		View divider = new View(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		param.width = 1;
		param.height = height;
		divider.setLayoutParams(param);
		int color = getResources().getColor(R.color.separator_line_color);
		divider.setBackgroundColor(color);
		return divider;
	}

	/**
	 * Builds a transparent text button for one name in the compact bar.
	 */
	private View getFilterView(String name) {
		Button btn = new Button(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0,0,2,0);
		int color = getResources().getColor(R.color.filter_text_color);
		btn.setLayoutParams(param);
		btn.setText(name);
		btn.setTextSize(14);
		btn.setTextColor(color);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the list is scrolling the touch is left unconsumed; otherwise it expands
				// the floating filter view and consumes the touch.
				boolean isHandle = false;
				if (mScrollController.isScroll()) {
					isHandle = false;
				} else {
					mFloatingFilterView.setVisibility(View.VISIBLE);
					mSelectedFilterView.setVisibility(View.GONE);
					isHandle = true;
				}
				return isHandle;
			}
		});
		return btn;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The adapter's cells pass their media index as both position and id. A tap on a
			// header or between cells comes from the list itself, with a position that counts
			// the header rows and differs from its id, and is dropped.
			if (position != id) {
				return;
			}
			// The position indexes mMedias directly; an out-of-range index throws and is caught
			// and logged below.
			Media media = mMedias.get(position);
			FSLogger.getInstance().logi(LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->" + media.getName() + "|" + media.getId());
			// Only the media id is passed to the detail screen; the other fields are null or 0.
			FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
			MediaInfoActivity.start(getActivity(), enterMediaEntity);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onItemClick：", e);
		}
	}
	
    /**
     * The flag is cleared after one toast and set again by a filter change or a sort click.
     */
    private void sayNoData() {
        if (mShowTip) {
            Toast.makeText(getActivity(),getResources().getString(R.string.sorrynodata) ,Toast.LENGTH_SHORT).show();
            mShowTip = false;
        }
    }
}
