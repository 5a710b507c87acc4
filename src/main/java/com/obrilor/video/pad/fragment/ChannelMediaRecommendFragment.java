/*
 * Shows a channel's recommended media as a pull-to-refresh list: the list header holds the first
 * five items of the feed, and the rows hold the rest. After the activity is created, initView
 * builds the views, and initData binds the adapter to mBottomMedias and sends the first request.
 * analyzeData splits each successful reply whose URL matches the last request between mTopMedias
 * and mBottomMedias. A failed reply shows an error view or a no-data notice. The page counter and
 * the first-request, scrolled and load-more flags are inherited from the base class, and the
 * request, reply and pull-to-refresh paths all read and change them.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaRecommendAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.ChannelRecommendTopView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 推荐模板：顶部展示前5个影片，其余以列表展示
 */
public class ChannelMediaRecommendFragment extends ChannelTemplateBaseFragment {

	private final String TAG = "ChannelMediaRecommendFragment";

	/**
	 * Fills the header with the top media; initView binds it to mRecommendHeadLayout and
	 * setTopViewData refreshes it.
	 */
	private ChannelRecommendTopView topView;

	private View mRecommendHeadLayout;

	/**
	 * Holds at most five media, the first items of the feed since the last refresh; they go to the
	 * header, not the list.
	 */
	private List<FSBaseEntity.Media> mTopMedias = new ArrayList<FSBaseEntity.Media>();

	/**
	 * Media after the first five, in feed order; the item click handler indexes this list by
	 * position.
	 */
	private List<FSBaseEntity.Media> mBottomMedias = new ArrayList<FSBaseEntity.Media>();

	private PullToRefreshListView mPtoRListView;

	private ChannelMediaRecommendAdapter mAdapter;

	private String mTemplate;

	private FrameLayout mContentLayout;

	public static void register(){
		ChannelTemplateFactory.getInstance().registerTemplate("media_recommend", ChannelMediaRecommendFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_channel_media_recommend, container,
				false);

		return view;
	}

	/**
	 * initView must run first, because initData binds the adapter to mPtoRListView and hides the
	 * views initView looked up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		setViewListener(PRESTRAIN_THRESHOLD_SURPLUS_2);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mContentLayout = (FrameLayout) view.findViewById(R.id.channel_recommend_rootview);
		mPtoRListView = (PullToRefreshListView) view
				.findViewById(R.id.recommend_listview);
		// Inflated with no parent; the top area inside it then gets list-item layout params with
		// full width and the fixed height from FSChannelDimens.
		mRecommendHeadLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.channel_recommend_top_layout, null);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
		        AbsListView.LayoutParams.MATCH_PARENT, FSChannelDimens.CHANNEL_TOP_VIEW_HEIGHT);
		mRecommendHeadLayout.findViewById(R.id.channel_recommend_top).setLayoutParams(params);

		topView = new ChannelRecommendTopView(getActivity());
		topView.initView(mRecommendHeadLayout);
		// The header is added here, before initData sets the adapter. Header rows shift item
		// positions, which the click handler allows for.
		mAbsListView = (ListView) mPtoRListView.findViewById(android.R.id.list);
		((ListView) mAbsListView).addHeaderView(mRecommendHeadLayout);

		setViewDimens(getView());
	}
	
	private void setViewDimens(View view) {
        // When IS_ADJUST is false, the layouts keep their own padding.
        if(FSChannelDimens.IS_ADJUST){
            mRecommendHeadLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
            mContentLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
        }
	}
	
	@Override
	protected void initData() {
		super.initData();
		mChannelTabName = getArguments().getString("tabName");
		mTemplate = getArguments().getString("template");
        // Must happen before the adapter below is built, since the adapter receives mNum.
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            mNum = STILL_NUM;
		}
		
		mParams.put("fudid", FSUdid.getInstance().get());

		mAdapter = new ChannelMediaRecommendAdapter(getActivity(),
				mBottomMedias, mNum, mTemplate);
		mPtoRListView.setAdapter(mAdapter);
		isFirstRequset = true;
		// The views stay hidden until a first-request reply shows them in onFSHandlerSuccess.
		setMediaDataViewVisible(false);
		firstPageRequset();
		getMediaData();
	}
	
	private void setMediaDataViewVisible(boolean isVisible) {
		if (isVisible) {
		    setViewShow(mPtoRListView);
		    setViewShow(mRecommendHeadLayout);
	    } else {
	        setViewHide(mPtoRListView);
	        setViewHide(mRecommendHeadLayout);
	    }
	}
	
	/**
	 * Worked example: with two items already in the header and a page of ten, min(10, 5 - 2) puts
	 * three in the header, which is then full, and subList(3, 10) puts the other seven in the
	 * list. With two in the header and a page of two, both go to the header and nothing reaches
	 * the list.
	 */
	private void analyzeData(FSHandler.SResp sresp) {
	    FSMediaRecommendEntity entity = (FSMediaRecommendEntity) sresp.getEntity();
        if(entity != null) {
            List<FSBaseEntity.Media> getList = entity.getMedias();
            if(getList == null || getList.isEmpty()) {
                // An empty page is reported only when the user scrolled to ask for it; an empty
                // reply to any other request is silent.
                if(mIsScrolled) {
                    sayNoData();
                    mIsScrolled = false;
                }
            }else {
                int size = getList.size();
                // On the first load or after a refresh, the old items are dropped, so the header
                // fills again from the new first page.
                if(isFirstRequset) {
                    mTopMedias.clear();
                    mBottomMedias.clear();
                }
                
                // Runs only for a reply to the first page, before the counter below moves on. An
                // expired cached first page and the network answer that follows both arrive with
                // the counter at 1.
                if(mPagination == 1) {
                    mAdapter.reSetData(0);
                }
                
                // An expired cache reply leaves the page counter as it is. Every other reply moves
                // it forward by one.
                if(sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
                    // the page stays: the network answer for it follows and advances it
                } else {
                    ++mPagination;
                }
                
                if(sresp.getType() == FSHandler.SResp.Type.CACHE
                        && size > 0) {
                    mIsHaseCacheData = true;
                }
                
                int topSize = mTopMedias.size();
                if(topSize < 5) {
                    mTopMedias.addAll(getList.subList(0, Math.min(size, 5 - topSize)));
                    setTopViewData();
                    int topSize2 = mTopMedias.size();
                    // Only once the header is full does the rest of this page start the list.
                    // subList(5 - topSize, size) stays in range, because the header fills only
                    // when size is at least 5 - topSize.
                    if(topSize2 >= 5) {
                        mBottomMedias.addAll(getList.subList(5 - topSize, size));
                    }
                }else {
                    mBottomMedias.addAll(getList);
                }
                
                updateGridViewData();
                
                // Set only when the page had items; the empty branch leaves load-more as it was.
                mIsCanLoadMore = true;
            }
        }
	}

	/**
	 * 更新列表数据
	 */
	private void updateGridViewData() {
		// The adapter is normally created in initData. On a first request, setAdapter is called
		// again instead of notifyDataSetChanged, which rebinds the list to the refreshed data.
		if(mAdapter == null) {
            mAdapter = new ChannelMediaRecommendAdapter(getActivity(), mBottomMedias, mNum, mTemplate);
            mPtoRListView.setAdapter(mAdapter);
        } else {
            if(isFirstRequset) {
                mPtoRListView.setAdapter(mAdapter);
            }else {
                mAdapter.notifyDataSetChanged();
            }
        }
	}

	/**
	 * URL returned by the latest request. Replies carrying another URL, such as a page requested
	 * before a refresh, are ignored. It keeps its previous value when FSDas.get throws.
	 */
	private String url = "";
	
	/**
	 * Set once a non-empty cache reply has been taken in and never cleared here, so a failing
	 * first request after cached data keeps the list instead of showing the error view.
	 */
	private boolean mIsHaseCacheData = false;

    /**
     * The field initializer runs at construction, before initData may replace this with STILL_NUM
     * for the CSTILL template.
     */
    int mNum = POSTER_NUM;

	@Override
	protected void getMediaData() {
		try {
			// On FSDasException, url keeps its previous value and the error is only logged.
			url = FSDas.getInstance().get(FSDasReq.PM_MEDIA_RECOMMEND, getFSHttpParams(), mChannelDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment#onFSHandlerSuccess(com.obrilor.video.das.FSHandler.SResp)
	 */
	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
		try {
			// The refresh indicator is closed for every reply, even one for an outdated URL that
			// is then ignored.
			onRefreshComplete(mPtoRListView);
			// On a first-request reply the views are shown before the URL check, so they appear
			// even when analyzeData is skipped.
			if (isFirstRequset) {
				removeNoDataView();
				setMediaDataViewVisible(true);
			}
			if(!TextUtils.isEmpty(url) && url.equals(sresp.getUrl())) {
	            analyzeData(sresp);
	        }
		} catch (Exception e) {
			FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment#onFSHandlerFailed(com.obrilor.video.das.FSHandler.EResp)
	 */
    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            onRefreshComplete(mPtoRListView);
            
            // The error view appears only when nothing has been shown yet, that is, a first
            // request with no cached page. Code 100 picks error view 0 and any other code picks
            // view 1. A later failure shows the no-data notice only for a user-scrolled load with
            // a code other than 100.
            if(isFirstRequset && !mIsHaseCacheData) {
                setMediaDataViewVisible(false);
                if(eresp.getErrCode() == 100) {
                    showErrorView(0);
                }else {
                    showErrorView(1);
                }
            }else if (eresp.getErrCode() != 100 && mIsScrolled) {
                    sayNoData();
            }
            
            // Both flags are reset after every failure: the next load reports no data only if the
            // user scrolls again, and paging can be retried.
            mIsScrolled = false;
            
            mIsCanLoadMore = true;
        } catch (Exception e) {
            // Re-enabled on the exception path too, so an error here does not stop further paging.
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
        }
    }
    

	@Override
	public void setViewListener(int prelaod) {
        super.setViewListener(prelaod);
        
		mPtoRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                try {
                    // The adapter's cells pass their item index as both position and id. A tap on
                    // a header or between cells comes from the list itself, with a position that
                    // counts the header rows and differs from its id, and is ignored. Clicks at
                    // positions outside the bottom list are ignored, so get() stays in range.
                    if (position == id && position < mBottomMedias.size()) {
                        FSBaseEntity.Media media = mBottomMedias.get(position);
                        
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" 
                                + mChannelName + "->"
                                + mChannelTabName + "->"
                                + media.getName() + "|" + media.getId());

                        FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
                        MediaInfoActivity.start(getActivity(),
                                enterMediaEntity);
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, "onItemClick：", e);
                }
            }
		});

		// Resets paging to the first page and marks the request as first, so the reply clears both
		// lists and rebinds the adapter.
		mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" 
			            + mChannelName + "->"
			            + mChannelTabName + "->下拉刷新");
				isFirstRequset = true;
				mPagination = 1;
				mParams.put("pg", String.valueOf(mPagination));
				getMediaData();
			}
		});
	}
	
	/**
	 * 设置顶部显示影片信息
	 */
	private void setTopViewData() {
		// The header is shown each time the top list grows, even before it holds five items.
		setViewShow(mRecommendHeadLayout);
		topView.setViewData(mTopMedias);
		topView.setChannelName(mChannelName);
	}

	@Override
	public void onDestroy() {
		// The top list is emptied and dropped; mBottomMedias is not cleared in this method.
		if (mTopMedias != null) {
			mTopMedias.clear();
			mTopMedias = null;
		}
		if (mAdapter != null) {
			mAdapter.releaseData();
		}
		super.onDestroy();
	}

	/**
	 * A retry sends the request again through getMediaData, so url is updated the same way.
	 */
	@Override
	protected void getRetryData() {
		getMediaData();
	}

}
