/*
 * Abstract base for channel page fragments. It keeps the channel id and name from the arguments, a
 * map of request parameters, paging state and the shared no-data, error and progress views.
 * Subclasses supply getMediaData, getRetryData and the two handler methods, and mChannelDasHandler
 * forwards each data-service response to those two. setViewListener adds a scroll listener that
 * pauses image loading while the list moves. Once the user has scrolled the end of the list to
 * within the threshold, it clears mIsCanLoadMore, puts mPagination into "pg" and calls
 * getMediaData. Nothing here sets mIsCanLoadMore back to true or advances mPagination, so paging
 * continues only if a subclass does both.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 频道页模板基类
 */
public abstract class ChannelTemplateBaseFragment extends Fragment {

	private final String TAG = "ChannelTemplateBaseFragment";
    protected final String CHANNEL_TAG = "频道页";
    protected final static int POSTER_NUM = 6;//频道页海报个数
    protected final static int STILL_NUM = 4;//综艺原景
    protected final static int RANK_POSTER_NUM = 5;//排行榜海报个数
    protected final static int TOPICS_POSTER_NUM = 3;//专题综艺海报个数
    
    /**
     * The thresholds are item counts passed to setViewListener: more data is requested once the
     * visible range reaches within this many items of the end, so 0 waits for the last item.
     */
    protected final static int PRESTRAIN_THRESHOLD_NORMAL = 0;//正常预加载 阈值
    protected final static int PRESTRAIN_THRESHOLD_SURPLUS_1 = 1;//预加载 阈值 预留1个
    protected final static int PRESTRAIN_THRESHOLD_SURPLUS_2 = 2;//预加载 阈值 预留2个
    protected final static int PRESTRAIN_THRESHOLD_POSTER = POSTER_NUM;//海报模式 预加载 阈值
    protected final static int PRESTRAIN_THRESHOLD_STILL = 8;//综艺原景 预加载 阈值
    protected final static int PRESTRAIN_THRESHOLD_TOPICS = POSTER_NUM;//专题综艺  预加载 阈值
    protected MainActivity mMainActivity;
    protected String mChannelId;
    protected String mChannelName;
    /** 请求参数 **/
	protected HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * A subclass must assign this before calling setViewListener; while it is null no scroll
     * listener is attached.
     */
    protected AbsListView mAbsListView;
    protected FrameLayout mFSNoDataView;
	protected FSErrorView mFSErrorView;
	protected ProgressBar mProgressBar;
    
    /**
     * Page 1 never sends a request from the scroll listener; only higher pages do.
     */
    protected int mPagination=1;//分页页号
    /**
     * Set on the first touch scroll, so the onScroll calls made when the list is first laid out
     * cannot trigger a page load.
     */
    protected boolean mIsScrolled=false;//是否已手动滚动
    protected boolean mIsCanLoadMore = false;//加载锁，是否可以加载更多数据
    /**
     * Written by the scroll listener depending on the page number; nothing in this class reads it.
     */
    protected boolean isFirstRequset = true;
    /** 频道标签名字 */
    protected String mChannelTabName = "";
    /**
     * 监听首个可视Item初始化。
     */
	protected boolean mIsCanListenFristVisible = false;

	/**
	 * If the host is not a MainActivity the failed cast is only logged and mMainActivity stays
	 * null, which blocks load-more in onScroll.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mMainActivity = (MainActivity)activity;
		} catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttach", e);
		}
	}

	/**
	 * The layout must contain the error view, because setRetryListener calls a method on it
	 * straight away.
	 */
	protected void initView(View view){
        mFSNoDataView = (FrameLayout) view.findViewById(R.id.no_data_layout);
        mFSErrorView = (FSErrorView) view.findViewById( R.id.no_data_errorview);
        mProgressBar = (ProgressBar) view.findViewById( R.id.no_data_progressBar);
        setRetryListener();
    }

	protected void initData(){
        Bundle bundle = getArguments();
        if(bundle != null){
            mChannelId = bundle.getString("id");
            mChannelName = bundle.getString("name");
        }
    }

	protected void setViewData(){
    }
	
    public void setViewListener(final int threshold){
		if(mAbsListView!=null){
			mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				//第一个可见的item
				private int mFirstVisibleItem;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						ImageLoader.getInstance().resume();
						// When enabled, reports the first visible position recorded by the most
						// recent onScroll once scrolling stops.
						if (mIsCanListenFristVisible){
							onFirstVisibleItem(mFirstVisibleItem);					
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mIsScrolled = true;
						ImageLoader.getInstance().pause();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						ImageLoader.getInstance().pause();
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mFirstVisibleItem = firstVisibleItem;
					boolean mLastItemVisible;
					if(totalItemCount > 0){
						// Example: with 20 items and threshold 6 this becomes true when first plus
						// visible reaches 14, such as first 8 with 6 visible; an empty list never
						// triggers it.
						mLastItemVisible = ((firstVisibleItem + visibleItemCount) >= (totalItemCount-threshold)) ? true :false;
					}else{
						mLastItemVisible = false;
					}
					if (mIsScrolled && mLastItemVisible){
						if (mIsCanLoadMore && mMainActivity!=null && mMainActivity.isNetCanBeUsed()){
							// Cleared before the request so the stream of further onScroll calls
							// cannot send duplicates; on page 1 it is cleared even though no
							// request is sent.
							mIsCanLoadMore = false;
							if (mPagination == 1){
								isFirstRequset = true;
							}else{
								isFirstRequset = false;
								// An empty tab name is left out, giving a log such as
								// 频道页->name->翻页|3 rather than one with an empty tab segment.
								String tabName = TextUtils.isEmpty(mChannelTabName)?"":(mChannelTabName +"->");
								FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->" + tabName + "翻页|" + String.valueOf(mPagination));
								// getFSHttpParams copies this value into the next request.
								mParams.put("pg", String.valueOf(mPagination));
								getMediaData();
							}
						}
					}
				}
			});
		}
	}
    
    /**  设置过滤条件/筛选条件  */
    protected void setFiledType(int filedType){
    }
    
    /** 设置回调接口 */
    protected void setCallBackListener(Object callBackListener){
    	
    }
    
    public void onAttachInterface(Object object){
    	
    }
    
    protected void onFirstVisibleItem(int firstVisibleItem){
    	
    }
    
    public void showFilterLayout(){
    	
    }

    /**
     * 获取数据
     */
    protected abstract void getMediaData();

    /**
     * 通过参数获取数据
     */
    protected void refreshDataByArg(Object args){
    	
    }
    
    /**
     * 传递数据
     */
    protected void transmitData(Object object){
    	
    }
    
    protected void setViewShow(View view){
    	if(view!=null){
    		view.setVisibility(View.VISIBLE);
    	}
    }
    
    protected void setViewHide(View view){
    	if(view!=null){
    		view.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 下拉刷新完成
     */
    protected void onRefreshComplete(PullToRefreshBase<?> pulltoRefresh) {
		// Does nothing when the view is null or not refreshing, so it can be called after any
		// response.
		if(pulltoRefresh!=null &&  pulltoRefresh.isRefreshing()){
			pulltoRefresh.onRefreshComplete();
		}
	}
    
    /** 注册点击不同错误情况下异常提示的点击事件 */
    private void setRetryListener() {
        // The retry listener shows the progress bar before asking the subclass to reload.
        mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {
        	
            @Override
            public void retry(FSErrorView errorView) {
                try {
					// Taps are ignored while the progress bar is showing; with no progress bar a
					// tap always retries.
					if ( mProgressBar == null || !mProgressBar.isShown() ) {
						showProgressView();
						getRetryData();
					}
                } catch (Exception e) {
                    FSLogcat.e(TAG, "setRetryListener", e);
                }
            }
        });
    }
    
    /**
     * 获取默认公共参数
     */
    protected FSHttpParams getFSHttpParams(){
		// The channel id is added first, then every entry of mParams; after firstPageRequset that
		// means channel plus pg=1.
		FSHttpParams fsParams = FSHttpParams.newParams();
		fsParams.put("channel", mChannelId);
		Iterator<Map.Entry<String, String>> iterator = mParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> e = iterator.next();
			String value = e.getValue();
			fsParams.put(e.getKey(), value);
		}
		return fsParams;
	}
    
    protected abstract void getRetryData();
    
    protected abstract void onFSHandlerSuccess(FSHandler.SResp resp);
    
    protected abstract void onFSHandlerFailed(FSHandler.EResp resp);
    
    /**
     * Every response is passed on to the subclass; onDestroy sets this field to null.
     */
    protected FSHandler mChannelDasHandler = new FSHandler() {
		
		@Override
		public void onSuccess(SResp resp) {
			onFSHandlerSuccess(resp);
		}
		
		@Override
		public void onFailed(EResp resp) {
			onFSHandlerFailed(resp);
		}
	};
	
    /**
     * Puts the views in the loading state and resets paging to page 1, but sends nothing; the
     * caller must request the data afterwards.
     */
    protected void firstPageRequset(){
    	showNoDataView();
    	hideErrorView();
    	showProgressView();
    	mPagination = 1;
    	mParams.put("pg", String.valueOf(mPagination));
    }
    
    protected void sayNoData(){
    	showToast(R.string.sorrynodata);
    }
    protected void sayTimeout(){
    	showToast(R.string.toast_timeout);
    }
    protected void sayCheckNetWork(){
    	showToast(R.string.report_load_failed_no_net);
    }
    public void showToast(int Msg_id){
        // Does nothing once the fragment is detached and getActivity returns null.
        if (getActivity()!=null) Toast.makeText(getActivity(),getActivity().getResources().getString(Msg_id), Toast.LENGTH_SHORT).show();
    }
    
    protected void removeNoDataView(){
		setViewHide(mFSNoDataView);
	}
    protected void showNoDataView() {
		setViewShow(mFSNoDataView);
    }
    protected void showErrorView(int errorType) {
    	showNoDataView();
    	// Hiding the progress bar here lets the next retry tap through the check in
    	// setRetryListener.
    	hideProgressView();
		if ( mFSErrorView != null ) {
			mFSErrorView.show(errorType);
		}
    }
    protected void hideErrorView() {
		if ( mFSErrorView != null ) {
			mFSErrorView.hide();
		}
    }
    protected void showProgressView() {
		setViewShow(mProgressBar);
    }
    protected void hideProgressView() {
		setViewHide(mProgressBar);
    }
    
	@Override
    public void onDestroy() {
    	if(mAbsListView!=null) {
    		mAbsListView =null;
		}
    	if(mChannelDasHandler!=null) {
			mChannelDasHandler = null;
		}
    	if(mMainActivity!=null) {
    		mMainActivity = null;
    	}
		super.onDestroy();
	}
    
}
