/*
 * Shows the search results for one keyword in two sections: a list of long videos fetched 5 per
 * page and a four-column grid of short videos fetched 20 per page. Once the activity exists,
 * sendSearchRequest clears both no-result flags, shows the loading spinner and asks for the first
 * long-video page. The long-video handler then starts the first short-video request, so the two
 * first pages load one after the other. Later long pages come from clicking the list footer, and
 * later short pages from pulling up the scroll view. Each page counter advances only when a page
 * returns data. When both first pages come back empty or failed, the listener is told to switch to
 * the no-result fragment.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSListView;
import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSSearchMediaV6Entity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.SearchLongVideoResultAdapter;
import com.obrilor.video.pad.ui.FSShortVideoTemplate;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSScreen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 *   搜索结果页
 */
public class SearchResultFragment extends SearchBaseFragment implements AdapterView.OnItemClickListener{

	public static final String CLASS_ACTION = "搜索结果页";

	private static final String TAG = SearchResultFragment.class.getSimpleName();

	/*数据之间的列间距*/
	private static final int SHORT_VIDEO_SPACING = 24;

	/*搜索短视频列数*/
	private static final int SHORT_VIDEO_COL = 4;

	/*长视频每页数据量大小*/
	private static final String LONG_VIDEO_PG_SIZE = "5";

	/*短视频每页数据量大小*/
	private static final String SHORT_VIDEO_PG_SIZE = "20";

	/**
	 * Set in onAttach. The inflater, toasts, templates and the video-info start all use it, so it
	 * must be set before onCreateView runs.
	 */
	FragmentActivity mContext;

	View mRootView;

	LinearLayout mLongVideoLinearLayout;

	/*搜索结果页加载过程中的progress圆圈*/
	LinearLayout mLoadingView;

	/*长视频列表*/
	FSListView mLongListView;

	/*短视频列表*/
	ScrollView mShortVideoScrollView;

	FSSectionView<FSBaseEntity.Video> mShortVideoView;

	/*长视频列表底部更多*/
	View mLongVideoFooter;

	ProgressBar mLoadingProgressBar;

	TextView mShowMoreTextView;

	/*短视频当前搜索结果*/
	/*当前即将显示的视频列表*/
	List<FSBaseEntity.Video> mVideos = new ArrayList<FSBaseEntity.Video>();

	/*长视频结果适配器*/
	SearchLongVideoResultAdapter mLongVideoResultAdapter = null;

	/*长视频查询的页码*/
	private volatile int mLongVideoPage = 1;

	/*短视频查询的页码*/
	private volatile int mShortVideoPage = 1;

	/*显示长视频没有搜索结果*/
	private volatile boolean mSearchLongVideoNoResult = false;

	private volatile boolean mSearchShortVideoNoResult = false;

	PullToRefreshScrollView mPullToRefreshScrollView;

	@Override
	public void onAttach(Activity activity) {
		mContext = this.getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.search_result_fragment, null);
		initViews();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so every view that the result handlers touch has already been
		// found by initViews.
		sendSearchRequest();
        super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) mRootView.findViewById(R.id.content_scroll_view);
		mLongVideoLinearLayout = (LinearLayout) mRootView.findViewById(R.id.search_result_long_video);
		/*默认长视频视图不显示*/
		mLongVideoLinearLayout.setVisibility(View.GONE);
		mLongListView = (FSListView) mRootView.findViewById(R.id.search_result_long_listview);
		/*长视频结果底部更多*/
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the list as parent with attach=false gives the footer its layout params without
		// attaching it. addFooterView then attaches it, and the long-video handler later removes
		// or re-adds this same view.
		mLongVideoFooter = mInflater.inflate(R.layout.listview_loadingmore_footer, mLongListView, false);
		mLongListView.addFooterView(mLongVideoFooter);
		mLoadingProgressBar = (ProgressBar)mLongVideoFooter.findViewById(R.id.pb_load_progress);
		mShowMoreTextView = (TextView)mLongVideoFooter.findViewById(R.id.tv_load_more);

		/*默认短视频视图不显示*/
		mShortVideoScrollView = (ScrollView) mRootView.findViewById(R.id.search_result_short_video);
		mShortVideoScrollView.setVisibility(View.GONE);
		mShortVideoView = (FSSectionView<FSBaseEntity.Video>) mRootView.findViewById(R.id.search_result_short_gridview);

		mShortVideoView.setOnItemClickListener(this);
		mLoadingView = (LinearLayout) mRootView.findViewById(R.id.search_loading);

		// Only pull-from-end is enabled, which is why onPullDownToRefresh is left empty.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mPullToRefreshScrollView.setDividerDrawable(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
		}
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索结果页->上拉加载更多小视频");
				// Requests mShortVideoPage, which the success handler raises only for a non-empty
				// page. After an empty or failed page, the next pull asks for the same page again.
				requestShortVideoData();
			}
		});
		mLongVideoFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索结果页->点击更多加载长视频");
				boolean netAvailable = FSDevice.Network.isAvailable(mContext);
				if (!netAvailable) {
					//无网络
					Toast.makeText(mContext, R.string.error_msg_network_notavailable,Toast.LENGTH_LONG).show();
				} else {
					// A visible progress bar marks a long-video request in flight, so repeated
					// clicks do not send duplicates. Both long-video handler callbacks switch the
					// footer back through showMoreTextViewHideProgressBar.
					if(mLoadingProgressBar!= null && mLoadingProgressBar.getVisibility() != View.VISIBLE){
						requestLongVideoData();
					}
					showProgressBarHideMoreTextView();
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// The position indexes mVideos, which holds only the trimmed list from the latest
			// short-video page. A position outside it throws and is only logged.
			FSBaseEntity.Video video = mVideos.get(position);
			// Only the video id is passed on to the detail screen. Every other field is null or 0.
			FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(), null, null, 0, null, null, null);
			VideoInfoActivity.start(mContext, enterVideoEntity);
		}catch (Exception e){
			FSLogcat.e(TAG, "onItemClick", e);
		}
	}

	@Override
	public void onDestroy() {
		// Drops the adapter and view references and hides or empties the containers. The result
		// handlers check isDestroy before touching any of them.
		if (mLongVideoResultAdapter != null) {
			mLongVideoResultAdapter = null;
		}
		if (mLongListView != null) {
			mLongListView.setVisibility(View.GONE);
			mLongListView = null;
		}
		if (mLongVideoLinearLayout != null) {
			mLongVideoLinearLayout.removeAllViews();
			mLongVideoLinearLayout.setVisibility(View.GONE);
			mLongVideoLinearLayout = null;
		}
		if (mShortVideoScrollView != null) {
			mShortVideoScrollView.removeAllViews();
			mShortVideoScrollView.setVisibility(View.GONE);
			mShortVideoScrollView = null;
		}
		if (mPullToRefreshScrollView != null) {
			mPullToRefreshScrollView.setVisibility(View.GONE);
			mPullToRefreshScrollView = null;
		}
		if (mRootView != null) {
			mRootView.setVisibility(View.GONE);
			mRootView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void showLoading(){
		if(null != mLoadingView){
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading(){
		if(null != mLoadingView){
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the short video grid with the given videos; null or empty lists are ignored.
	 */
	private void updateTopicDetailGridViewData(List<FSBaseEntity.Video> videos) {
		if( videos == null || videos.size() < 1 ){
			return;
		}
		mShortVideoView.init(videos, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video>() {
			@Override
			public View getView(View convertView, FSBaseEntity.Video item) {
				FSShortVideoTemplate template = FSShortVideoTemplate.getInstance();
				template.initItemSize(mContext);
				return template.getView(mContext, convertView, item);
			}
		});
	}

	private void showProgressBarHideMoreTextView(){
		if(mLoadingProgressBar != null){
			mLoadingProgressBar.setVisibility(View.VISIBLE);
		}
		if(mShowMoreTextView != null){
			mShowMoreTextView.setVisibility(View.GONE);
		}
	}

	private void showMoreTextViewHideProgressBar(){
		if(mLoadingProgressBar != null){
			mLoadingProgressBar.setVisibility(View.GONE);
		}
		if(mShowMoreTextView != null){
			mShowMoreTextView.setVisibility(View.VISIBLE);
		}
	}

	private void notifyShowSearchNoResultFragment(){
		// Both flags must be set, and each is set only by a first-page empty result or a
		// first-page failure. The first section to finish therefore never switches fragments
		// alone; only the second one's notification can trigger the switch.
		if(mSearchLongVideoNoResult && mSearchShortVideoNoResult){
			if(mChangeFragmentListener != null){
				mChangeFragmentListener.changeToSearchNoResultFragment(mKeyWord);
			}
		}
	}

	private void sendSearchRequest(){
		// Reset here so that a new search starts without an earlier no-result state.
		mSearchLongVideoNoResult = false;
		mSearchShortVideoNoResult = false;

		showLoading();

		/*先请求长视频*/
		requestLongVideoData();
	}

	private List<FSBaseEntity.Video> adjustVideodata(List<FSBaseEntity.Video> videos){
		if( videos != null && videos.size() > 0 ){
			// Trims the list to whole rows of SHORT_VIDEO_COL. For 22 videos, 22 % 4 = 2, so
			// subList(0, 20) keeps 20. For 3 videos, i < 4, so all 3 are kept. A null or empty
			// list leaves mVideos unchanged and returns it.
			int i = videos.size();
			if( i % SHORT_VIDEO_COL != 0 && i >= SHORT_VIDEO_COL ){ // 最后一行个数不足时截去
				// subList is a view backed by the videos list, not a separate list.
				mVideos = videos.subList(0, i-i%SHORT_VIDEO_COL);
			}else {
				mVideos = videos;
			}
		}
		return mVideos;
	}

	private void requestShortVideoData(){
		if(!TextUtils.isEmpty(mKeyWord)){
			try{
				// Sends keyword q, page pg and size sz. The result arrives in
				// mSearchShortVideoResultHandler. An FSDasException is only logged.
				FSDas.getInstance().get(
						FSDasReq.PS_SEARCH_VIDEO,
						FSHttpParams.newParams().put("q", mKeyWord).put("pg", String.valueOf(mShortVideoPage)).put("sz", SHORT_VIDEO_PG_SIZE),
						mSearchShortVideoResultHandler, true);
			}catch(FSDasException e){
				FSLogcat.e(TAG, "error:", e);
			}
		}
	}

	private void requestLongVideoData(){
		if(!TextUtils.isEmpty(mKeyWord)){
			try{
				// Same request shape as the short-video search, but with PS_SEARCH_MEDIA and a
				// page size of 5, answered by mSearchLongVideoResultHandler.
				FSDas.getInstance().get(
						FSDasReq.PS_SEARCH_MEDIA,
						FSHttpParams.newParams().put("q", mKeyWord).put("pg", String.valueOf(mLongVideoPage)).put("sz", LONG_VIDEO_PG_SIZE),
						mSearchLongVideoResultHandler, true);
			}catch(FSDasException e){
				FSLogcat.e(TAG, "error:", e);
			}
		}
	}

	FSHandler mSearchLongVideoResultHandler = new FSHandler(){

		@Override
		public void onSuccess(SResp sresp) {
			// After destruction the view references may be null, so the callback returns before
			// any UI work.
			if(isDestroy){
				return ;
			}
			hideLoading();
			showMoreTextViewHideProgressBar();
			//成功
			FSSearchMediaV6Entity entity = (FSSearchMediaV6Entity)sresp.getEntity();
			List<FSBaseEntity.MediaV6> medias = entity.getMedias();
			// Captured before mLongVideoPage is incremented below. This way the short-video
			// request chains only after the first long page, not after later footer clicks.
			boolean firstLongPage = mLongVideoPage == 1;
			if(medias != null && medias.size() > 0){
				mLongVideoPage++;
				mSearchLongVideoNoResult = false;
				if(mLongVideoLinearLayout!= null){
					mLongVideoLinearLayout.setVisibility(View.VISIBLE);
				}
				// Later pages are appended to the existing adapter. The first non-empty page
				// creates the adapter and attaches it to the list.
				if(mLongVideoResultAdapter != null){
					mLongVideoResultAdapter.addAll(medias);
				}else{
					mLongVideoResultAdapter = new SearchLongVideoResultAdapter(mContext, medias);
					mLongListView.setAdapter(mLongVideoResultAdapter);
				}
				if(mLongListView != null){
					// The footer stays only while full pages come back. A page of exactly 5
					// re-adds it if it is missing, and a shorter page, for example 3 items,
					// removes it, ending the "more" loading.
					if(mLongListView.getFooterViewsCount() < 1){
						if(medias.size() == Integer.valueOf(LONG_VIDEO_PG_SIZE).intValue() ){
							mLongListView.addFooterView(mLongVideoFooter);
						}
					}else{
						if(medias.size() < Integer.valueOf(LONG_VIDEO_PG_SIZE).intValue()){
							mLongListView.removeFooterView(mLongVideoFooter);
						}
					}
				}
			}else{
				//没有数据了
				if(mLongVideoPage > 1){
					//没有数据了
					if(mLongVideoLinearLayout!= null){
						mLongVideoLinearLayout.setVisibility(View.VISIBLE);
					}
					if(mLongListView != null && (mLongListView.getFooterViewsCount() == 1 ) ){
						mLongListView.removeFooterView(mLongVideoFooter);
					}
					Toast.makeText(mContext,  R.string.havenodata,  Toast.LENGTH_SHORT).show();
				}else{
					//显示第一页数据，但是没有找到数据
					if(mLongVideoLinearLayout != null){
						mLongVideoLinearLayout.setVisibility(View.GONE);
					}
					// The first long page returned nothing, so this half of the no-result
					// condition is now met.
					mSearchLongVideoNoResult = true;
					notifyShowSearchNoResultFragment();
				}
			}
			// The short-video search follows the first-page long-video result, whether it was empty
			// or not.
			if(firstLongPage){
				requestShortVideoData();
			}
		}

		@Override
		public void onFailed(EResp aResp){
			if(isDestroy){
				return ;
			}
			hideLoading();
			showMoreTextViewHideProgressBar();
			// Only codes 100, 101 and 103 change the result state. Any other code just hides the
			// loading spinner and restores the footer text.
			switch(aResp.getErrCode()){
				case 100:
					if(mLongVideoPage == 1){
						//第一页提示其他错误
						mLongVideoLinearLayout.setVisibility(View.GONE);
						mSearchLongVideoNoResult = true;
						notifyShowSearchNoResultFragment();
					}else{
						Toast.makeText(mContext, R.string.about_not_net, Toast.LENGTH_SHORT).show();
					}
					break;
				case 101:
				case 103:
					/*没有搜索结果*/
					if(mLongVideoPage == 1){
						//显示第一页数据
						if(mLongVideoLinearLayout != null){
							mLongVideoLinearLayout.setVisibility(View.GONE);
						}
						mSearchLongVideoNoResult = true;
						notifyShowSearchNoResultFragment();
					}else{
						Toast.makeText(mContext, R.string.canfindresult, Toast.LENGTH_SHORT).show();
					}
					break;
			}
			// A failure is not counted in mLongVideoPage, so a first-page failure also starts the
			// short-video search. That lets the no-result check complete.
			if(mLongVideoPage == 1){
				requestShortVideoData();
			}
		}
	};

	FSHandler mSearchShortVideoResultHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp aResp) {
			if(isDestroy){
				return ;
			}
			hideLoading();
			// Ends the pull-up indicator that onPullUpToRefresh started.
			mPullToRefreshScrollView.onRefreshComplete();
			FSSearchVideoEntity entity = (FSSearchVideoEntity)aResp.getEntity();
			List<FSBaseEntity.Video> videos = entity.getVideos();
			if(videos != null && videos.size() > 0){
				mShortVideoPage++;
				mSearchShortVideoNoResult = false;
				if(mShortVideoScrollView != null){
					mShortVideoScrollView.setVisibility(View.VISIBLE);
				}
				// Title, column count, spacing and padding are set again on every non-empty page.
				// The bottom padding is 20 dp converted to pixels.
				mShortVideoView.setTitleText((getString(R.string.mediaplayer_interrelate_video)));
				mShortVideoView.setNumColumns(SHORT_VIDEO_COL);
				mShortVideoView.setHorizontalSpacing(SHORT_VIDEO_SPACING);
				mShortVideoView.setBasePadding(mShortVideoView.getBasePaddingLeft(), mShortVideoView.getBasePaddingTop(), mShortVideoView.getBasePaddingRight(), FSScreen.dip2px(mContext, 20));
				mShortVideoView.setMoreVisibility(View.GONE);
				// Passes only the trimmed list on, so the grid and onItemClick see the same
				// mVideos.
				updateTopicDetailGridViewData(adjustVideodata(videos));
			}else{
				//没有数据了
				if(mShortVideoPage > 1 ){
					//显示第N页数据，但是没有找到数据
					Toast.makeText(mContext,  R.string.havenodata,  Toast.LENGTH_SHORT).show();
				}else{
					//显示第一页数据
					if(mShortVideoScrollView != null){
						mShortVideoScrollView.setVisibility(View.GONE);
						// With no first-page results, pull-up is turned off, so no later short
						// pages are requested.
						mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					mSearchShortVideoNoResult = true;
					notifyShowSearchNoResultFragment();
				}
			}
		}

		@Override
		public void onFailed(EResp aResp) {
			if(isDestroy){
				return ;
			}
			hideLoading();
			mPullToRefreshScrollView.onRefreshComplete();
			// Unlike the long-video handler, no request follows here. Codes 100, 101 and 103 on
			// the first page set the no-result flag. On later pages they only show a toast.
			switch(aResp.getErrCode()){
				case 100:
					if(mShortVideoPage == 1){
						//第一页提示其他错误
						mShortVideoScrollView.setVisibility(View.GONE);
						mSearchShortVideoNoResult = true;
						notifyShowSearchNoResultFragment();
					}else{
						Toast.makeText(mContext, R.string.about_not_net, Toast.LENGTH_SHORT).show();
					}
					break;
				case 101:
				case 103:
					/*没有搜索结果*/
					if(mShortVideoPage == 1){
						//显示第一页数据
						if(mShortVideoScrollView != null){
							mShortVideoScrollView.setVisibility(View.GONE);
						}
						mSearchShortVideoNoResult = true;
						notifyShowSearchNoResultFragment();
					}else{
						Toast.makeText(mContext, R.string.canfindresult, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
}
