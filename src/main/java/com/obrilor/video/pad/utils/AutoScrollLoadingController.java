/*
 * Makes an AbsListView load the next page as the user scrolls near its end. The constructor
 * registers the controller as the view's scroll listener and as a network observer. onScroll then
 * asks ScrollLoadingListener.getLoadingData for data, passing mRequestHandler. mCanLoadMore is
 * closed while a request is pending and reopened by the handler's callbacks. The page number
 * advances only when loadingSuccess returns true. Image loading is paused while the list moves,
 * and destroy must be called to remove the network observer.
 */
package com.obrilor.video.pad.utils;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.obrilor.video.das.FSHandler;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表进入滑动加载更多封装类
 */
public class AutoScrollLoadingController extends
		FSNetObserver implements OnScrollListener {
	
	private static final String TAG = "AutoScrollLoadingController"; 
	
	/**
	 * Loading starts once the visible range reaches this many items from the end.
	 */
	private static final int DEFAULT_LOAD_THRESHHOLD = 2;
	
	private AbsListView mScrolledView;
	
	private int mLoadThreshHold = DEFAULT_LOAD_THRESHHOLD;
	
	private ScrollLoadingListener mLoadingListener;
	
	private ScrollStateListener mScrollStateListener;
	
	/**
	 * Updated by notify from FSNetMonitor; it starts as true before any network event arrives.
	 */
	private boolean mNetAvailable = true;
	
	/**
	 * Gate against duplicate requests, since onScroll fires many times while a page is still
	 * loading.
	 */
	private boolean mCanLoadMore = true;
	
	/**
	 * Starts at 1; getPageNum returns it as a string.
	 */
	private int mRequestPage = 1;
	
	private boolean mIsScroll = false;
	
	private boolean mEnableAutoLoading = true;
	
	/**
	 * Starts at -1 so the first onScroll is always forwarded.
	 */
	private int mOldFirstVisibleItem = -1;
	
	
	public AutoScrollLoadingController(AbsListView scrollView,
			final ScrollLoadingListener loadingListener){
		
		mScrolledView = scrollView;
		
		// This replaces any scroll listener already set on the view.
		mScrolledView.setOnScrollListener(this);
		
		mLoadingListener = loadingListener;
		
		// add network observer
		FSNetMonitor.getInstance().addObserver(this);
	}
	
	/**
	 * 设置是否关闭不使用滑动加载更多
	 * @param enable
	 */
	public void setEnableAutoLoading(boolean enable){
		mEnableAutoLoading = enable;
	}
	
	/**
	 * 设置滑动状态监听
	 * @param listener
	 */
	public void setScrollStateListener(ScrollStateListener listener){
		mScrollStateListener = listener;
	}
	
	public boolean isScroll(){
		return mIsScroll;
	}
	
	public void destroy(){
		// Without this call FSNetMonitor keeps a reference to the controller.
		FSNetMonitor.getInstance().delObserver(this);
	}
	
	/**
	 * 修改需要进行开始加载的距离
	 * @param thresh
	 */
	public void setScrollThresh(int thresh){
		
		mLoadThreshHold = thresh;
	}
	
	public String getPageNum(){
		
		return String.valueOf(mRequestPage);
	}
	
	/**
	 * Resets to page 1 and requests at once, without checking or closing the mCanLoadMore gate.
	 */
	public void resetLoadingData(){
		mRequestPage = 1;
		if(mLoadingListener != null){
			mLoadingListener.getLoadingData(mRequestHandler);
		}
	}
	
	@Override
	public void notify(NetAction action) {
		
		mNetAvailable = action.isAvailable();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Image loading is paused during touch scrolling and flings and resumed when the list is
		// idle.
		switch(scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:
			mIsScroll = false;
			ImageLoader.getInstance().resume();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mIsScroll = true;
			ImageLoader.getInstance().pause();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mIsScroll = true;
			ImageLoader.getInstance().pause();
			break;
		default:
			break;
		}
		if(mScrollStateListener != null){
			mScrollStateListener.onScrollStateChanged(scrollState);
		}

	}

	/**
	 * 进行滑动监听，并当滑动到最后一屏的时候进行下一页数据加载
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if(mScrollStateListener != null){
			// Scroll events are forwarded only when the first visible position changes.
			if(firstVisibleItem != mOldFirstVisibleItem){
				mScrollStateListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
			}
			mOldFirstVisibleItem = firstVisibleItem;
		}
		
		// Example: 20 items, threshold 2, first visible 10 and 8 visible gives 18 >= 18, so
		// loading starts. mIsScroll keeps layout-time onScroll calls from triggering, and
		// totalItemCount > 0 excludes an empty list.
		if(mEnableAutoLoading && mLoadingListener != null 
				&& mIsScroll && (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - mLoadThreshHold))
				&& mNetAvailable && mCanLoadMore){
			
			mCanLoadMore = false;
			mLoadingListener.getLoadingData(mRequestHandler);
		}

	}
	
	private FSHandler mRequestHandler = new FSHandler(){

		@Override
		public void onSuccess(SResp sresp) {
			
			// An expired cache response returns before the gate reopens, so auto-loading stays
			// closed until another response reaches this handler.
			if(sresp.isExpired() && sresp.getType() == SResp.Type.CACHE)
				return;
			
			// 外部处理成功后页码+1
			if(mLoadingListener != null && mLoadingListener.loadingSuccess(sresp)){				
				mRequestPage++;
			}
			
			// 设置可以加载下一页
			mCanLoadMore = true;
		}

		@Override
		public void onFailed(EResp eresp) {
			
			if(mLoadingListener != null){
				mLoadingListener.loadingFailed(eresp);
			}
			
			// A failure reopens the gate without advancing the page, so the next scroll requests
			// the same page again.
			mCanLoadMore = true;
		}
		
	};
	
	public interface ScrollLoadingListener {
		
		/**
		 * Implementations must deliver the result to the given handler; the gate reopens only when
		 * that handler is called.
		 */
		public void getLoadingData(final FSHandler requestHandler);
		
		public boolean loadingSuccess(FSHandler.SResp sResp);
		
		public void loadingFailed(FSHandler.EResp eResp);
		
	}
	
	public interface ScrollStateListener {
		public void onScrollStateChanged(int scrollState);
		public void onScroll(int firstVisibleItem, int visibleItem, int totalItemCount);
	}

}
