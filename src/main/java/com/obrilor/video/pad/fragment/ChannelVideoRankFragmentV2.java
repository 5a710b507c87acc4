/*
 * Shows one channel's ranked videos in a pull-to-refresh grid, fetched by channel id with the
 * FSDas PV_VIDEO_TOP request. The fragment is the listener of an AutoScrollLoadingController:
 * pull-to-refresh and retry both call resetLoadingData on it, getLoadingData sends the request
 * with the handler it is given, and loadingSuccess and loadingFailed receive the result. mRankData
 * is the one list that both the grid adapter and onItemClick read. mIsDestroy makes callbacks that
 * arrive after the view is gone return without touching it.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoTopEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVideoRankAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
* 频道界面--->排行榜fragment
* 
*/
public class ChannelVideoRankFragmentV2 extends Fragment implements FSErrorView.OnRetryClick,AdapterView.OnItemClickListener, AutoScrollLoadingController.ScrollLoadingListener{
	private static final String TAG = "ChannelVideoRankFragmentV2";
	
	/**
	 * Prefix for action log lines, which come out as "频道页->channel->tab->action".
	 */
	private final static String CHANNEL_TAG = "频道页";
	
	private String mChannelName; //频道名称
	private String mChannelId; // 频道ID
	private String mChannelTabName; //频道二级菜单的名称
	
	/**
	 * Set false in onActivityCreated and true in onDestroyView; the loading callbacks check it
	 * before using any view.
	 */
	private boolean mIsDestroy;
	private FSNoDataView mErrorLoadingView;
	
	private ChannelVideoRankAdapter mVideoRankAdapter;
	private PullToRefreshGridView mRankGridView;
	
	private AutoScrollLoadingController mScrollController;
	/**
	 * Never reassigned, only cleared and refilled, so the adapter holding it and onItemClick see
	 * the same entries.
	 */
	private List<FSBaseEntity.Video> mRankData = new ArrayList<FSBaseEntity.Video>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset here because the fragment can build a new view after onDestroyView set it true.
		mIsDestroy = false;
		// Without arguments the three channel fields stay null, and the request is built with a
		// null channel.
		if (getArguments() != null) {
			mChannelName = getArguments().getString("channel name");
			mChannelId = getArguments().getString("channel id");
			mChannelTabName = getArguments().getString("channel_tab_name");
		}
		// Order matters: the views must exist before listeners are set, and initData creates the
		// controller that those listeners call.
		initView(getView());
		setViewListener();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_channel_video_rank_v2, container,false);
		return convertView;
	}

	@Override
	public void onDestroyView() {
		mIsDestroy = true;
		// A new view builds a new adapter for its own grid.
		mVideoRankAdapter = null;
		// The controller is created in initData, so this relies on onActivityCreated having run
		// for this view.
		mScrollController.destroy();
		super.onDestroyView();
	}
	
    private void initView(View view) {
    	mRankGridView = (PullToRefreshGridView)view.findViewById(R.id.channel_video_rank_gridview);
    	mErrorLoadingView = (FSNoDataView)view.findViewById(R.id.common_no_data_view);
    	// The progress view stays until a response hides it or an error replaces it.
    	mErrorLoadingView.showProgress();
    	setVideoRankViewDimens(view);
    }
    
    private void setVideoRankViewDimens(View view) {
		// Padding changes only when IS_ADJUST is set; otherwise the layout's own padding stays.
		if (FSChannelDimens.IS_ADJUST) {
			View videoRankView = view.findViewById(R.id.channel_video_rank_layout);
			videoRankView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}
    }
    
    private void setViewListener() {
    	mErrorLoadingView.setOnErrorRetry(this);
    	mRankGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG+"->"+mChannelName+"->"+mChannelTabName+"->下拉刷新");
				// Reloading goes through the controller, which calls back getLoadingData with its
				// own handler.
				mScrollController.resetLoadingData();
			}
    		
    	});
    	
    	mRankGridView.setOnItemClickListener(this);
    }
    
    private void initData() {
    	// The controller is given the inner GridView, not the pull-to-refresh wrapper around it.
    	mScrollController = new AutoScrollLoadingController(mRankGridView.getRefreshableView(), this);
    	mScrollController.resetLoadingData();
    }


	@Override
	public void retry(FSErrorView errorView) {
		mErrorLoadingView.showProgress();
		mScrollController.resetLoadingData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions map one-to-one onto mRankData, since the grid has no header; position 3
		// opens the fourth video, and positions outside the list do nothing.
		if (mRankData != null && mRankData.size() != 0 && position >= 0 && position < mRankData.size()) {
			FSBaseEntity.Video video = mRankData.get(position);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG+"->"+mChannelName+"->"+mChannelTabName+"->"+video.getName()+"|"+video.getId());
			// Only the video id is passed; the other fields are null or 0.
			FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(), null, null, 0, null, null, null);
			VideoInfoActivity.start(getActivity(), enterVideoEntity);
		}
	}


	@Override
	public void getLoadingData(FSHandler netHandler) {
		try {
			FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOP, new FSHttpParams().put("channel", mChannelId), netHandler);
		} catch (FSDasException e) {
			// The exception is logged and the views are switched to an error state.
			FSLogcat.e(TAG, String.format("getLoadingData->failed:%s", e.getMessage()));
			// Ends the pull indicator even though no request went out.
			mRankGridView.onRefreshComplete();
			mErrorLoadingView.showError(1);
		}
	}

	@Override
	public boolean loadingSuccess(FSHandler.SResp response) {
		if (mIsDestroy) {
			// Returns false without touching views once destroyed, and true after the data is
			// shown.
			return false;
		}
		mErrorLoadingView.hide();
		mRankGridView.onRefreshComplete();
		FSVideoTopEntity videoTopEntity = (FSVideoTopEntity) response.getEntity();
		// mRankData is refilled in place, so the adapter built over it once shows the same
		// videos that clicks index; later responses only notify it.
		mRankData.clear();
		// A null video list leaves the grid empty rather than throwing.
		if (videoTopEntity.getVideos() != null) {
			mRankData.addAll(videoTopEntity.getVideos());
		}
		if (mVideoRankAdapter == null) {
			mVideoRankAdapter = new ChannelVideoRankAdapter(getActivity(), 4, mRankData);
			mRankGridView.setAdapter(mVideoRankAdapter);
		} else {
			mVideoRankAdapter.notifyDataSetChanged();
		}
		return true;
	}


	@Override
	public void loadingFailed(FSHandler.EResp error) {
		if (mIsDestroy) {
			return ;
		}
		mRankGridView.onRefreshComplete();
		// 100: no network
		if (error.getErrCode() == 100) {
			mErrorLoadingView.showError(0);
		} else {
			mErrorLoadingView.showError(1);
		}
	}

}
