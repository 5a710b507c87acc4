/*
 * Shows the channel list on the live page and drives the channel choice. The "id" argument goes
 * into mParams as "channel". initData resets to page 1 and requests PL_LIVE_LIST with those
 * params. A successful response clears mRecommends when isFirstRequset is set, appends the new
 * channels, and refreshAdapter highlights the channel matching mId. Tapping a row selects that
 * channel and asks the host activity to load its playback and refresh the week fragment. A failed
 * first request shows the full error view; a later failure only toasts, and only after a
 * touch-scroll.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.LiveInfoListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播媒体详情页签
 * 
 */
public class LiveInfoListFragment extends LiveInfoBaseFragment {

	private static final String TAG = LiveInfoListFragment.class.getSimpleName();
	private PullToRefreshListView mPtoRListView;
	private LiveInfoListAdapter mAdapter;
	/**
	 * Backs the adapter, which is given this list when it is created; analyzeData updates it with
	 * clear and addAll.
	 */
	private List<FSLiveListEntity.Recommend> mRecommends = new ArrayList<FSLiveListEntity.Recommend>();
	/**
	 * Selected data index. A click yields position minus one, which is at least -1, so the initial
	 * -2 never matches and the first click always goes through.
	 */
	private int curPosition = -2;

	public LiveInfoListFragment() {
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_live_info_list, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		setViewListener();
		setViewData();
	}
	
	@Override
	protected void initView(View view) {
	    
	    super.initView(view);
	    mPtoRListView = (PullToRefreshListView) view.findViewById(R.id.recommend_listview);
	    // This must be set here: setViewListener registers the click listener on mAbsListView
	    // without a null check.
	    mAbsListView = mPtoRListView.getRefreshableView();
	}
	
	@Override
    protected void initData() {
        
        super.initData();
        // Runs before firstPageRequset and getData so "channel" is already in mParams for the
        // first request.
        setChannelId();
        isFirstRequset = true;
        setDataViewVisible(false);
        firstPageRequset();
        getData();
    }
	
	private void setChannelId() {
	    
	    Bundle bundle = this.getArguments();
        if(bundle !=null){
            String mChannelId = bundle.getString("id");
            // A missing or empty id leaves "channel" unset, or keeps any value already in mParams.
            if (!TextUtils.isEmpty(mChannelId))
                mParams.put("channel", mChannelId);
        }
	}
	
	private void setDataViewVisible(boolean isShow) {

		showView(mPtoRListView, isShow);
	}
	
	@Override
	protected void setViewData() {
	    
	    super.setViewData();
	}
	
	@Override
	public void setViewListener() {

		super.setViewListener();
		mPtoRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				    @Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
				        FSLogger.getInstance().logi(FSLogger.LT.ACTION,LIVE_TAG+"->频道列表->下拉刷新");
				        // A pull resets to the first page and sets isFirstRequset, so the response
				        // replaces the list.
				        isFirstRequset = true;
				        mPagination  = 1;
                        mParams.put("pg",  String.valueOf(mPagination));
						getData();
					}
				});
		mAbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        try {
		            FSLogcat.d(TAG, "position===>"+position);
		            // The row position minus one gives the data index, so tapping row 3 selects
		            // recommend 2. Tapping the row that is already selected does nothing.
		            if (curPosition != position -1) {
		                curPosition = position-1;
		                mAdapter.setSelect(curPosition);
		                // The highlight is set even without an activity; the channel lookup,
		                // playback request and week refresh need one.
		                if (mLiveInfoActivity != null) {
		                    FSLiveListEntity.Recommend item = mRecommends.get(curPosition);
		                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,LIVE_TAG+"->频道列表->"+item.getName()+"|"+item.getId());
	                        mLiveInfoActivity.getPlayData(item.getId());
	                        mLiveInfoActivity.refreshWeekFragment(item.getId(), item.getName());
	                        // Keeping mId in step makes later refreshAdapter calls highlight this
	                        // channel.
	                        mId = item.getId();
	                    }
                    }
		            
                } catch (Exception e) {
                    FSLogcat.e(TAG, "onItemClick",e);
                }
            }
        });
		
	}
	
	@Override
    protected void getRetryData() {
        
	    FSLogger.getInstance().logi(FSLogger.LT.ACTION,LIVE_TAG+"->频道列表->重试");
        getData();
    }
	
	@Override
    protected void getData() {

		try {
			// 请求业务逻辑处理
		    FSDas.getInstance().get(FSDasReq.PL_LIVE_LIST, getFSHttpParams(),
                    mLiveDasHandler);
		} catch (FSDasException e) {
		    FSLogcat.e(TAG, "ErrMsg==e==>",e);
		    onRefreshComplete(mPtoRListView);
		    setDataViewVisible(false);
		    showErrorView(1);
		}
	}

	/**
	 * The adapter is created once, over mRecommends, and reused on later calls. curPosition is set
	 * to the highlighted data index so a click on that row is ignored.
	 */
	public void refreshAdapter(String id) {
	    
	    mId = id;
	    if (mAdapter == null) {
	        mAdapter = new LiveInfoListAdapter(getActivity(), mRecommends, 1);
	        mPtoRListView.setAdapter(mAdapter);
        }
	    int position = getLivePosition(mId);
	    curPosition = position;
	    mAdapter.setSelect(position);
	    mAbsListView.setSelection(position);
	}
	
	/**获取播放live的位置*/
	private int getLivePosition(String id) {
	    
	    int position = 0;
	    String live_id;
	    int size = mRecommends.size();
        for (int i = 0; i < size; i++) {
            live_id = mRecommends.get(i).getId();
            if (id != null && id.equals(live_id)) {
                position = i;
                break;
            }
        }
        return position;
	}
	
	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sResp) {

		try {
			onRefreshComplete(mPtoRListView);
			// The placeholder is removed and the list shown only for a first-page response.
			if(isFirstRequset){
                removeNoDataView();
                setDataViewVisible(true);
            }
			analyzeData(sResp);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>",e);
		}
	}
	
	@Override
    protected void onFSHandlerFailed(FSHandler.EResp eResp) {

        try {
            FSLogcat.e(TAG, "onFailed====>");
            onRefreshComplete(mPtoRListView);
            // Error code 100 gives error type 0 and other codes type 1. On later pages a code
            // other than 100 toasts only if the user had touch-scrolled.
            if (isFirstRequset) {
                setDataViewVisible(false);
                if(eResp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else {
                if (eResp.getErrCode() != 100) {
                    if (mIsScrolled) {
                        sayNoData();
                    }
                } 
            }
            // Reset after each failure, so a later failure toasts only after a new touch-scroll.
            mIsScrolled = false;
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFailed====>",e);
        }
    }

	private void analyzeData(FSHandler.SResp sResp) {

		FSLiveListEntity entity = (FSLiveListEntity) sResp.getEntity();
		FSLogcat.d(TAG, "FSLiveListEntity==>" + entity);
		// A null entity toasts no data. A null or empty lives list leaves the current list as it
		// is.
		if (entity == null) {
		    sayNoData();
		} else {
		    final List<FSLiveListEntity.Recommend> rList = entity.getLives();
			if(rList != null && !rList.isEmpty()){
				// A first-page response replaces the channels; any other response appends to them.
				if (isFirstRequset) {
				    mRecommends.clear();
				}
				mRecommends.addAll(rList);
				refreshAdapter(mId);
			}
		}
	}
}
