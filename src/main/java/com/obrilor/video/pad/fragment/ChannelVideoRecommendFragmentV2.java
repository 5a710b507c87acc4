/*
 * Loads a channel's recommendation blocks with the FSDas PV_VIDEO_RECOMMEND request and shows them
 * in a ListView. Block 0 fills a focus view placed in the list header, and every later block
 * becomes a row through ChannelAlbumAdapter. One request is sent when the view is set up, and
 * another on each retry. The mNetReqHandler callbacks check mIsDestroy so a late response does not
 * touch a destroyed view.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRecommendEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelAlbumAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.ChannelRecommendTopView;
import com.obrilor.video.pad.widget.FSNoDataView;

import java.util.ArrayList;

/**
 * 频道界面-->推荐fragment
 * 
 */
public class ChannelVideoRecommendFragmentV2 extends Fragment implements FSErrorView.OnRetryClick{
	private final static String TAG = "ChannelVideoRecommendFragmentV2";
	
	private ListView mListView;
	
	private String mChannelName;
	private String mChannelId;
	
	/**
	 * Set false in onCreateView and true in onDestroyView; read only by the request callbacks.
	 */
	private boolean mIsDestroy;
	
	private ArrayList<FSBaseEntity.Block> mBlocks;
	private ChannelAlbumAdapter mAdapter;
	private ChannelRecommendTopView topView;// 推荐焦点图片控件
	
	private FSNoDataView mErrorLoadingView;
	/**
	 * Header holding the focus view; refreshFocus makes it visible once a first block arrives.
	 */
	private View mRecommendHeadLayout;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mChannelName = getArguments().getString("channel name");
			mChannelId = getArguments().getString("channel id");
		}
		initView(getView());
		setViewListener();
		requestData();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_channel_video_recommend_v2, container,
                	false);
    	mIsDestroy = false;
        return view;
    }
    
    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        super.onDestroyView();
    }
    
    private void initView(View view) {
    	mListView = (ListView)view.findViewById(R.id.home_listview);
		// Inflated with no parent, so its layout params are set by hand, with the height taken
		// from FSChannelDimens.
		mRecommendHeadLayout = LayoutInflater.from(getActivity()).inflate(R.layout.channel_recommend_top_layout, null);
		AbsListView.LayoutParams rlLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FSChannelDimens.CHANNEL_TOP_VIEW_HEIGHT);
		mRecommendHeadLayout.findViewById(R.id.channel_recommend_top).setLayoutParams(rlLP);
		topView = new ChannelRecommendTopView(getActivity());
		topView.initView(mRecommendHeadLayout);
		// The header is added here, before any adapter is set; the adapter is only set later in
		// onSuccess.
		mListView.addHeaderView(mRecommendHeadLayout);
		mErrorLoadingView = (FSNoDataView)view.findViewById(R.id.common_no_data_view);
		mErrorLoadingView.showProgress();
		setViewDimens(view);
    }
    
    private void setViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
           // Uses the IS_ADJUST spacing when set, and otherwise the
           // channel_long_video_display_space dimension.
           mRecommendHeadLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
        } else {
        	int padding = (int)getActivity().getResources().getDimension(R.dimen.channel_long_video_display_space);
        	mRecommendHeadLayout.setPadding(padding, 0, padding, 0);
        }
	}

	private void setViewListener() {
    	mErrorLoadingView.setOnErrorRetry(this);
    }

    @Override
    public void retry(FSErrorView errorView) {
    	mErrorLoadingView.showProgress();
    	requestData();
    }
	
    private void requestData() {
		try {
			FSDas
					.getInstance()
					.get(FSDasReq.PV_VIDEO_RECOMMEND,
							new FSHttpParams()
									.put("channel", mChannelId),
									mNetReqHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG,
					String.format("requestData->error:%s", e.getMessage()));
			// Only the error view changes; the list keeps whatever adapter it had.
			mErrorLoadingView.showError(1);
		}
	}
    
    /**
     * Field initialiser, so it exists before onActivityCreated sends the first request.
     */
    private FSHandler mNetReqHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp response) {
			if (mIsDestroy) {
				return;
			}
			// The loading view is hidden before parsing, so an empty block list leaves a blank
			// screen, not an error.
			mErrorLoadingView.hide();
			FSVideoRecommendEntity videoRecommendEntity = 
					(FSVideoRecommendEntity)response.getEntity();
			// 第一个块为焦点图, 其余的块显示在列表中
			try {
				ArrayList<FSBaseEntity.Block> blocksData = videoRecommendEntity.getBlocks();
				if (blocksData == null || blocksData.isEmpty()) {
					return ;
				} 
				int size = blocksData.size();
				
				// With 4 blocks, block 0 goes to the header and blocks 1 to 3 become three list
				// rows; with 1 block the list gets no adapter.
				refreshFocus(blocksData.get(0));
				
				if (size > 1) {
					// Copies the sublist, so mBlocks does not depend on the response's own list.
					mBlocks = new ArrayList<FSBaseEntity.Block>(blocksData.subList(1, size));
					// Each successful response builds a new adapter and replaces the old one.
					mAdapter = new ChannelAlbumAdapter(mBlocks, getActivity());
					mListView.setAdapter(mAdapter);
				}
			} catch (Exception e) {
				// Any exception while filling views is only logged, and the loading view stays
				// hidden.
				FSLogcat.e(TAG, "refreshData:error", e);
			}
		}

		@Override
		public void onFailed(FSHandler.EResp error) {
			if (mIsDestroy) {
				return ;
			} 
			// 100: no network
			if (error.getErrCode() == 100) {
				mErrorLoadingView.showError(0);
			} else {
				mErrorLoadingView.showError(1);
			}
			
		}
	};
    
    private void refreshFocus(FSBaseEntity.Block focusBlock) {
		mRecommendHeadLayout.setVisibility(View.VISIBLE);
		topView.setViewVideoData(focusBlock.getContents());
		topView.setChannelName(mChannelName);
	}
}
