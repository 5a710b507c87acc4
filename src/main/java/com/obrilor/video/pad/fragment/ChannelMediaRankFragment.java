/*
 * Shows a ranked media grid for the "media_rank" template inside a channel page, requesting
 * PM_MEDIA_TOP with getFSHttpParams and putting the results into mMedias, the list the adapter
 * shares. initData sets the column count from the template argument, defaults the rank to "daily"
 * and sends the first request. Pull-to-refresh and refreshDataByArg set isFirstRequset and request
 * again. On success the list is cleared while isFirstRequset is true; on failure an error view
 * appears only if that flag is set and no cached response has arrived. Tapping an item opens its
 * media detail screen.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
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
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaRankAdapter;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class ChannelMediaRankFragment extends ChannelTemplateBaseFragment {
	private final String TAG = "ChannelMediaRankFragment";
	private PullToRefreshGridView mDisplayRankGridView;
	private ChannelMediaRankAdapter mAdapter;
	/**
	 * Handed to the adapter in initData; it is changed only by clear and addAll, followed by
	 * setAdapter or notifyDataSetChanged.
	 */
	private List<FSBaseEntity.Media> mMedias = new ArrayList<FSBaseEntity.Media>();
	private String mTemplate;
    private boolean isFirstRequset=true;
    /**
     * Set once a cache-type response arrives; after that a failed network response leaves the
     * cached grid in place.
     */
    private boolean mIsHaseCatchData=false;
    /**
     * Stays false until initData has sent its first request, so refreshDataByArg calls before then
     * are ignored.
     */
    private boolean mIsCanRefrash=false;
    
	public static void register() {
		// Matches the "media_rank" display tab template in ChannelMediaFragment, so that tab
		// builds this class.
		ChannelTemplateFactory.getInstance().registerTemplate("media_rank", ChannelMediaRankFragment.class);
	}

	public ChannelMediaRankFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_media_rank, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
		setViewData();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mDisplayRankGridView = (PullToRefreshGridView) view.findViewById(R.id.channel_media_rank_gridview);
		// mAbsListView is the inner GridView; initData sets its column count.
		mAbsListView=(GridView)view.findViewById(R.id.gridview);
		setViewDimens(view);
	}

	private void setViewDimens(View view) {
		if (FSChannelDimens.IS_ADJUST) {
			((GridView)view.findViewById(R.id.gridview)).setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
			view.findViewById(R.id.channel_rank_layout).setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 
					0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}
	}
	
	@Override
	protected void initData() {
		super.initData();
		// These arguments come from ChannelMediaFragment.setBundle before the fragment is
		// attached.
		mChannelTabName = getArguments().getString("tabName");
		mTemplate=getArguments().getString("template");
		int rankColumnNum=RANK_POSTER_NUM;
		// The CSTILL template uses STILL_NUM columns; any other template, or a null one, uses
		// RANK_POSTER_NUM.
		if (mTemplate!=null&&mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
			rankColumnNum=STILL_NUM;
		}
		((GridView)mAbsListView).setNumColumns(rankColumnNum);
		mAdapter = new ChannelMediaRankAdapter(getActivity(), mMedias,rankColumnNum,mTemplate);
		mDisplayRankGridView.setAdapter(mAdapter);
		isFirstRequset=true;
		firstPageRequset();
		//默认日榜
		if (mParams!=null) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->"+mChannelName+"->"+mChannelTabName+"->"+getResources().getString(R.string.channel_daily));
			mParams.put("rank", "daily");
		}
		getMediaData();
		mIsCanRefrash=true;
	}
	
	@Override
	public void setViewListener(int preThreshold) {
		mDisplayRankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The position is used directly as an index into mMedias; a bad index throws
					// and is only logged.
					FSBaseEntity.Media media = mMedias.get(position);
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->"+mChannelName+"->"+mChannelTabName+"->"+media.getName()+"|"+media.getId());
					// Only the media id is passed; every other field is null or 0.
					FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(
							media.getId(), null, null, 0, null, null, null);
					MediaInfoActivity.start(getActivity(), enterMediaEntity);
				} catch (Exception e) {
					FSLogcat.e(TAG, "onItemClick：", e);
				}
			}
		});
		mDisplayRankGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->"+mChannelName+"->"+mChannelTabName+"->下拉刷新");
				isFirstRequset=true;
				// Both the field and the request parameter go back to page 1, so the pull always
				// reloads the first page.
				mPagination=1;
				mParams.put("pg", String.valueOf(mPagination));
				getMediaData();
			}
	    });

	}
	
	private void setMediaDataViewVisible(boolean flag) {
		if (mDisplayRankGridView!=null) {
			if (flag) {
				setViewShow(mDisplayRankGridView);
			}else{
				setViewHide(mDisplayRankGridView);
			}
		}
	}
	
	@Override
	protected void getMediaData() {
		try {	
			FSDas.getInstance().get(FSDasReq.PM_MEDIA_TOP,getFSHttpParams(),mChannelDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
        	FSMediaTopEntity entity = (FSMediaTopEntity) sresp.getEntity();
        	//结束刷新状态
        	onRefreshComplete(mDisplayRankGridView);
        	if(isFirstRequset){
        		mMedias.clear();
        		removeNoDataView();
        		setMediaDataViewVisible(true);
        	}
        	List<FSBaseEntity.Media> getList = entity.getMedias();
        	// An empty or null list shows the no-data view, but the code still goes on to update
        	// the grid.
        	if(getList==null||getList.isEmpty()){
        		sayNoData();
        	}
        	if (sresp.getType()==FSHandler.SResp.Type.CACHE) {
        		mIsHaseCatchData=true;
			}
        	if (getList!=null) {
        		mMedias.addAll(getList);
        	}
        	// Setting the adapter again redraws the grid from the new list; otherwise only a
        	// change notice is sent.
        	if(isFirstRequset){
     			mDisplayRankGridView.setAdapter(mAdapter);
     		}else{
     			mAdapter.notifyDataSetChanged();
     		}
        } catch (Exception e) {
        	FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {     	
        	FSLogcat.e(TAG, "onFailed====>" + eresp.getErrMsg());
        	onRefreshComplete(mDisplayRankGridView);
        	if (isFirstRequset&&!mIsHaseCatchData) {
        		setMediaDataViewVisible(false);
			    // Same mapping as the channel page: code 100 gives error view 0 and any other code
			    // gives 1.
			    if (eresp.getErrCode()==100) {
			    	showErrorView(0);
			    }else{
			    	showErrorView(1);
			    }
			}
        } catch (Exception e) {
        	FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
        }
	}
	
	@Override
	protected void refreshDataByArg(Object arg) {
		try {
			if (mIsCanRefrash) {
				ChannelKeyValue ky = (ChannelKeyValue) arg;
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->"+mChannelName+"->"+mChannelTabName+"->"+ky.getName());
				// Putting a key replaces its earlier value; for example, choosing "weekly" under
				// the key "rank" replaces the default "daily".
				mParams.put(ky.getKey(), ky.getValue());
				isFirstRequset=true;
				firstPageRequset();
				getMediaData();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "refreshDataByArg:error===>"+ e.getMessage());
		}
	}
	
	@Override
	protected void getRetryData() {
		// Sends the current params again unchanged.
		getMediaData();
	}
	
	@Override
	public void onDestroy() {
		if (mAdapter!=null) {
			// The adapter releases its data before the base fragment is destroyed.
			mAdapter.releaseData();
		}
		super.onDestroy();
	}
}
