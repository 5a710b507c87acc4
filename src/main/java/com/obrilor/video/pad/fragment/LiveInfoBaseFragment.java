/*
 * Base for the live-page tab fragments. It holds the shared placeholder views (no-data frame,
 * error view and progress bar), the list view, the request parameter map and one FSHandler that
 * forwards responses to the abstract success and failure hooks. Subclasses call initView to bind
 * these views, then prepare a request with firstPageRequset or getFSHttpParams and issue getData;
 * results come back through mLiveDasHandler. The scroll listener pauses image loading during fling
 * and touch scroll and resumes it at idle. A retry tap shows progress and calls getRetryData.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.LiveInfoActivity;
import com.obrilor.video.util.FSScreen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 直播页签基础类
 * 
 */
public abstract class LiveInfoBaseFragment extends Fragment {

	private final String TAG = LiveInfoBaseFragment.class.getSimpleName();
	protected final String LIVE_TAG = "直播媒体页";
	/**
	 * Query parameters that getFSHttpParams copies into each request; firstPageRequset writes "pg"
	 * here.
	 */
	protected HashMap<String, String> mParams = new HashMap<String, String>();
	protected FrameLayout mFSNoDataView;
	protected FSErrorView mFSErrorView;
	protected ProgressBar mProgressBar;
	protected AbsListView mAbsListView;
	/**
	 * Page number; firstPageRequset resets it to 1 and stores it under "pg".
	 */
	protected int mPagination = 1;
	/**
	 * Set to true on a touch-scroll; subclasses read it when deciding whether to toast after a
	 * failed load.
	 */
	protected boolean mIsScrolled = false;
	/**
	 * Subclasses read this to decide whether a response replaces the list and whether a failure
	 * shows the full error view.
	 */
	protected boolean isFirstRequset = true;
	/**
	 * Gates the onFirstVisibleItem call at scroll idle; it is false unless a subclass sets it.
	 */
	protected boolean mIsCanListenFristVisible = false;
	protected String mId;
	/**
	 * Set in onAttach only when the host is a LiveInfoActivity, so subclasses check it for null
	 * before use.
	 */
	protected LiveInfoActivity mLiveInfoActivity;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			// A failed cast is logged and not rethrown, so the fragment still attaches and
			// mLiveInfoActivity stays null.
			mLiveInfoActivity = (LiveInfoActivity) activity;
		} catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttach", e);
		}
	}

	/**
	 * The layout must contain the three no-data ids. The progress bar is made square at one
	 * fifteenth of the screen height, so a 1200 px height gives an 80 px bar.
	 */
	protected void initView(View view) {

		mFSNoDataView = (FrameLayout) view
				.findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) view
				.findViewById(R.id.no_data_errorview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.no_data_progressBar);
		int width = FSScreen.getScreenHeight(getActivity()) / 15;
		mProgressBar.getLayoutParams().height = width;
		mProgressBar.getLayoutParams().width = width;
		// This must run after mFSErrorView is bound, because the listener is set on that view.
		setRetryListener();
	}

	protected void initData() {

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Subclasses may read more keys from the same arguments after calling this.
			mId = bundle.getString("mId");
		}
	}

	protected void setViewData() {

	}

	public void setViewListener() {

		// The listener is attached only if a subclass has already set mAbsListView, so subclasses
		// assign it in initView before this runs.
		if (mAbsListView != null) {
			mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				// onScroll updates this value, and it is read when scrolling goes idle.
				private int mFirstVisibleItem;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						ImageLoader.getInstance().pause();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						ImageLoader.getInstance().resume();
						if (mIsCanListenFristVisible) {
							onFirstVisibleItem(mFirstVisibleItem);
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mIsScrolled = true;
						ImageLoader.getInstance().pause();
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mFirstVisibleItem = firstVisibleItem;
				}
			});
		}
	}

	protected void setFiledType(int typeId) {

	}
	
	protected void setCallBackListener(Object listener) {
		
	}

	protected abstract void getData();

	protected abstract void getRetryData();

	public void onAttachInterface(Object object) {
		
	}
	
	protected void onFirstVisibleItem(int firstVisibleItem) {
		
	}
	
	protected void showFilterLayout() {
		
	}

	protected abstract void onFSHandlerSuccess(FSHandler.SResp sResp);

	protected abstract void onFSHandlerFailed(FSHandler.EResp eResp);
	
	protected void refreshDataByArg(Object args) {
		
	}
	
	/** 传递数据给activity */
	protected void transmitData(Object arg0) {
		
	}
	
	/**
	 * Visibility changes only when isShown differs from the request. isShown also checks the
	 * ancestors, so a view under a hidden parent counts as not shown and is still set to VISIBLE.
	 */
	protected void showView(View view, boolean isShow) {
		if (view != null) {
			if (isShow) {
				if(!view.isShown()) {
					view.setVisibility(View.VISIBLE);
				}
			} else {
				if (view.isShown()) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * This is the one callback every subclass request passes to FSDas. onDestroy nulls it.
	 */
	protected FSHandler mLiveDasHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp sResp) {

			onFSHandlerSuccess(sResp);
		}

		@Override
		public void onFailed(FSHandler.EResp eResp) {

			onFSHandlerFailed(eResp);
		}
	};

	/**
	 * It completes only an active refresh, so every response path can call it, including loads
	 * that were not started by a pull.
	 */
	protected void onRefreshComplete(PullToRefreshBase<?> ptrListView) {

		if (ptrListView != null && ptrListView.isRefreshing()) {
			ptrListView.onRefreshComplete();
		}
	}
		
	private void setRetryListener() {

		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

			@Override
			public void retry(FSErrorView errorView) {

				try {
					/**连续快速点击导致UI层请求多次*/
					if(mProgressBar != null && mProgressBar.isShown()){
						return;
					}				
					// Progress is shown before the request, so the isShown check above rejects
					// further taps until it is hidden. An exception from getRetryData is logged
					// here.
					showProgressView();
					getRetryData();
				} catch (Exception e) {
					FSLogcat.e(TAG, "setRetryListener",e);
				}
			}
		});
	}

	/**
	 * Every entry of mParams is copied into a new FSHttpParams; an empty map gives empty params.
	 */
	protected FSHttpParams getFSHttpParams() {

		FSHttpParams fsHttpParams = FSHttpParams.newParams();
		Iterator<Map.Entry<String, String>> iterator = mParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String value = entry.getValue();
			fsHttpParams.put(entry.getKey(), value);
		}
		return fsHttpParams;
	}

	/**
	 * This only resets the UI (placeholder and progress shown, error hidden) and sets "pg" to "1".
	 * The caller still has to call getData.
	 */
	protected void firstPageRequset() {
		showNoDataView();
		hideErrorView();
		showProgressView();
		mPagination = 1;
		mParams.put("pg", String.valueOf(mPagination));
	}

	protected void sayNoData() {

		showToast(R.string.sorrynodata);
	}

	protected void sayCheckNetWork() {

		showToast(R.string.report_load_failed_no_net);
	}

	public void showToast(int id) {

		// getActivity is null when the fragment is detached, and then no toast is shown.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(id), Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void removeNoDataView() {
		
		showView(mFSNoDataView, false);
	}
	
	protected void showNoDataView() {

		showView(mFSNoDataView, true);
	}

	/**
	 * The container is shown and progress hidden before the error type is displayed. Subclasses
	 * pass 0 for error code 100 and 1 otherwise.
	 */
	protected void showErrorView(int errorType) {
		
		showNoDataView();
		hideProgressView();
		if (mFSErrorView != null) {
			mFSErrorView.show(errorType);
		}
	}

	protected void hideErrorView() {

		if (mFSErrorView != null) {
			mFSErrorView.hide();
		}
	}
	
	protected void showProgressView() {

		showView(mProgressBar, true);
	}

	protected void hideProgressView() {

		showView(mProgressBar, false);
	}

	/**
	 * References are cleared before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		
		if(mLiveDasHandler != null){
			mLiveDasHandler = null;
		}
		if(mAbsListView != null){
			mAbsListView = null;
		}
		
		if(mLiveInfoActivity != null){
			mLiveInfoActivity = null;
		}
		
		super.onDestroy();
	}
}
