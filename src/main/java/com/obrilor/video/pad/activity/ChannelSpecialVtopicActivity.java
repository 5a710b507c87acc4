/*
 * Shows the videos of one topic in a four-column grid, with the topic name as title and an
 * optional styled brief above it. onCreate reads the "id" and "name" extras, builds the views,
 * shows the loading placeholder and requests page 1 through FSDas, with mChannelDashandler
 * receiving the result. On success the handler hides the placeholder, fills the header and the
 * shared media list, and refreshes the adapter. On failure it shows an error view, unless cached
 * videos are already shown. Pull-to-refresh and the retry button repeat the same request, while
 * observers registered with FSNetMonitor and FSLiveObservable show a network hint window or a
 * reminder dialog, and destroy unregisters them.
 */
package com.obrilor.video.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelSpecialVtopicActivityAdapter;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSNetHintWindow;
import com.obrilor.video.pad.widget.FSGridView;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen listing the videos of one topic, opened through start() with the topic id and name. It
 * loads the first page into a 4-column grid and reloads it on pull-to-refresh.
 */
public class ChannelSpecialVtopicActivity extends BaseFragmentActivity
		implements AdapterView.OnItemClickListener {
	
	private final String TAG = "ChannelSpecialVtopicActivity";
	
	/**
	 * The same list instance is handed to the adapter in initView and is changed in place, so
	 * every clear or addAll must be followed by notifyDataSetChanged.
	 */
	private List<FSBaseEntity.Video> mMedias = new ArrayList<FSBaseEntity.Video>();
	/**
	 * Request parameters; "id" and "pg" are rewritten on every getFSHttpParams call, and any other
	 * entry is sent as well.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();
	/**
	 * While true, the next response replaces the list and rewrites the title and brief instead of
	 * appending. It starts true and pull-to-refresh sets it true again.
	 */
	private boolean isFirstRequset = true;
	protected FrameLayout mFSNoDataView;
	protected FSErrorView mFSErrorView;
	protected ProgressBar mProgressBar;
	
	/**
	 * Mirrors the placeholder's visibility so showNoDataView changes it only once until
	 * removeNoDataView clears the flag.
	 */
	private boolean isShown = false;
	
	protected int mPagination = 1;
	private ChannelSpecialVtopicActivityAdapter mAdapter;
	
	private String mTopicId;
	private String mTopicName;
	/**
	 * Set once a cache-type response with videos has been added, so a later failed network reply
	 * does not hide that data behind the error view.
	 */
	private boolean mIsHaseCatchData = false;
	
	private final String TOPIC_TAG = "专题页";
	
	private ImageView  mFocusImage;
	private TextView mFocusBrief;
	
	private TextView title;
	private PullToRefreshScrollView mScrollView;
	private FSGridView mFSGridView;
	
	private String mPrefix;
	/**
	 * Filled by initFocusImageWidthHeight just before the focus image is sized.
	 */
	private int mFocusImageWidth, mFocusImageHeight;
	
	private String defBreif;

	public FSNetHintWindow mFsNetHintWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopicId = getIntent().getStringExtra("id");
		mTopicName = getIntent().getStringExtra("name");
		initView();
		initData();
		setViewListener();
		initNetErrorObserver();
		
	}
	
	@Override
	protected void onResume() {
		FSLiveObservable.getInstance().addObserver(observer);
		super.onResume();
	}
	private FSHandler mChannelDashandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			try {
				onRefreshComplete(mScrollView);
				// Only the first response swaps the placeholder for the grid and brief; appended
				// pages leave the visibility alone.
				if (isFirstRequset) {
					removeNoDataView();
					setMediaDataViewVisible(true);
				}
				// Any exception here is logged and dropped, so a bad entity leaves the screen as
				// it was.
				addMediasData(sresp);
			} catch (Exception e) {
				FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
				return;
			}
		}
		
		@Override
		public void onFailed(FSHandler.EResp eresp) {
			try {
				FSLogcat.e(TAG, "ErrMsg====>" + eresp.getErrMsg());
				onRefreshComplete(mScrollView);
				// The error view appears only when nothing has been shown yet, neither fresh nor
				// cached data.
				if (isFirstRequset && !mIsHaseCatchData) {
					setMediaDataViewVisible(false);
					hideProgressView();
					// Error code 100 selects error view type 0 and every other code selects type
					// 1.
					if (eresp.getErrCode() == 100) {
						showErrorView(0);
					} else {
						showErrorView(1);
					}
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "onFailed==e==>" + e.getMessage());
				return;
			}
		}
	};


	private FSNetObserver mNetObserver = new FSNetObserver() {
		
		@Override
		public void notify(FSNetObserver.NetAction action) {
			try {
				// The hint window is created lazily on the first network change.
				initFSNethintWindow();
				if (action.isAvailable()) {
					mFsNetHintWindow.hide();
				} else {
					mFsNetHintWindow.show();
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "notify", e);
			}
		}
	};
	
	/**
	 * Added in onResume and removed in destroy.
	 */
	FSLiveObserver observer = new FSLiveObserver() {

		@Override
		public void notify(FSDbLiveOrderEntity entity) {
			if(entity!=null){
				//提醒提示框
				DialogTools.notifyDialog(ChannelSpecialVtopicActivity.this,entity);
			}
		}
	};
	
	/**
	 * A null entity is ignored. On a first request the list is cleared before the empty check, so
	 * an empty first page blanks the grid and shows the no-data toast. Otherwise the videos are
	 * appended and the cache flag is set when the response came from cache.
	 */
	private void addMediasData(FSHandler.SResp sresp) {

		FSVideoTopicEntity entity = (FSVideoTopicEntity) sresp.getEntity();
		if (entity != null) {
			if (isFirstRequset) {
				title.setText(entity.getName());
				setFocusView(entity);
				mMedias.clear();
			}
			if (entity.getVideos()==null || entity.getVideos().isEmpty()) {
				mAdapter.notifyDataSetChanged();
				sayNoData();
			} else {
				if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
					mIsHaseCatchData = true;
				}
				mMedias.addAll(entity.getVideos());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	
	private void setViewListener(){
		mFSGridView.setOnItemClickListener(this);
				mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, TOPIC_TAG + "->"+mTopicName+"->下拉刷新");
				// Refresh restarts from page 1 in replace mode before the request is sent.
				isFirstRequset = true;
				mPagination = 1;
				mParams.put("pg", String.valueOf(mPagination));
				getMediasData();
			}
		});
	}
	
	/**
	 * Height is a fifth of the screen width less two side spaces. For example, a width of 1280 and
	 * a space of 20 give (1280 - 40) / 5 = 248.
	 */
	private void initFocusImageWidthHeight(){
		float space;
		if (FSChannelDimens.IS_ADJUST) {
			space=FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
		} else {
			space=getResources().getDimension(R.dimen.channel_long_video_display_space);
		}
		mFocusImageWidth = FSChannelDimens.SCREEN_WIDTH;
		mFocusImageHeight = (int) (((float)mFocusImageWidth - 2 * space)/5.0f);
	}
	

	private void initView() {
		// 隐藏菜单栏
		try {
			// Any exception, such as a null action bar, is ignored so the layout still builds.
			getSupportActionBar().hide();
		} catch (Exception e) {
		}
		title = (TextView) findViewById(R.id.title);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.channel_special_pullscrollview);
		mFSGridView = (FSGridView) findViewById(R.id.channel_special_gridview);
		mFocusImage = (ImageView) findViewById(R.id.special_top_image);
		mFocusBrief = (TextView) findViewById(R.id.special_top_brief);
		
		mFSNoDataView = (FrameLayout) findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) findViewById(R.id.no_data_errorview);
		mProgressBar = (ProgressBar) findViewById(R.id.no_data_progressBar);
		setViewDimens();
		setRetryListener();
		// The column count here and the 4 passed to the adapter are kept equal.
		mFSGridView.setNumColumns(4);
		mAdapter = new ChannelSpecialVtopicActivityAdapter(this, mMedias, 4);
		mFSGridView.setAdapter(mAdapter);
		
		// The title, the back button and the icon all close the screen.
		title.setOnClickListener(exitOnClickListener);
		findViewById(R.id.back_btn).setOnClickListener(exitOnClickListener);	
		findViewById(R.id.obrilor_icon).setOnClickListener(exitOnClickListener);
	}
	
	private void setViewDimens(){
		// Without IS_ADJUST the paddings, spacing and text size from the layout are kept.
		if(FSChannelDimens.IS_ADJUST){
			mFocusImage.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
			findViewById(R.id.channel_special_focus_bottom_view).getLayoutParams().height=FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;//gridview与前面view的距离
			mFocusBrief.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
			mFocusBrief.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			mFSGridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);//网格竖直间距
			mFSGridView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}
	}
	
	
	/**
	 * The focus image is hidden here. A non-empty brief gets the lead_title prefix and the prefix
	 * styling, and an empty brief hides the text view.
	 */
	private void setFocusView(FSVideoTopicEntity entity){
		setViewHide(mFocusImage);
		String breif=entity.getBrief();
		if(!TextUtils.isEmpty(breif)){
			mPrefix=getResources().getString(R.string.lead_title);
			mFocusBrief.setVisibility(View.VISIBLE);
			defBreif=mPrefix+breif;
			setBriefStyle(mFocusBrief,defBreif);
		}else{
			mFocusBrief.setVisibility(View.GONE);
		}
	}
	
	private void setFocusImageView(String content){
		// An empty URL hides the image. Otherwise it is sized from the screen width before
		// loading, so the layout reserves its final height.
		if(TextUtils.isEmpty(content)){
			mFocusImage.setVisibility(View.GONE);
		}else{
			mFocusImage.setVisibility(View.VISIBLE);
			initFocusImageWidthHeight();
			mFocusImage.getLayoutParams().width=mFocusImageWidth;
			mFocusImage.getLayoutParams().height=mFocusImageHeight;
			FSImageLoader.displayStill(content, mFocusImage);
		}
	}
	
	/**
	 * Both spans cover characters 0 to mPrefix.length(), so mPrefix must be set first, as
	 * setFocusView does. The foreground span is inclusive at its end, so text inserted right after
	 * the prefix would also turn white.
	 */
	private void setBriefStyle(TextView tv,String text){
		SpannableStringBuilder style=new SpannableStringBuilder(text);
	    int bgColor=getResources().getColor(R.color.lead_title_bg_color);  
		style.setSpan(new BackgroundColorSpan(bgColor),0,mPrefix.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.WHITE),0,mPrefix.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
	}
	
	/**
	 * Both views change together, and nothing changes before initView has assigned the grid.
	 */
	private void setMediaDataViewVisible(boolean flag) {
		if (mFSGridView != null) {
			if (flag) {
				setViewShow(mFSGridView);
				setViewShow(mFocusBrief);
			} else {
				setViewHide(mFSGridView);
				setViewHide(mFocusBrief);
			}
		}
	}

	private void setRetryListener() {
		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

			@Override
			public void retry(FSErrorView view) {
				FSLogcat.d(TAG, "=====>retry");
				try {
					// A tap while the progress bar is visible is ignored, so repeated taps do not
					// stack requests.
					if (mProgressBar == null || !mProgressBar.isShown()) {
						showProgressView();
						getRetryData();
					}
				} catch (Exception e) {
				}
			}
		});
	}


	private void initData() {
		// The placeholder and progress bar go up before the request, so the first callback always
		// finds them to hide or replace.
		firstPageRequset();
		getMediasData();
	}
	

	private void getRetryData() {
		getMediasData();
	}

	private void getMediasData() {
		try {

			FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOPIC, getFSHttpParams(), mChannelDashandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}

	private FSHttpParams getFSHttpParams() {
		FSHttpParams fSHttpParams = FSHttpParams.newParams();
		// String.valueOf on a missing id extra yields the text "null", which is then sent as the
		// id.
		mParams.put("id", String.valueOf(mTopicId));
		mParams.put("pg", String.valueOf(mPagination));
		Iterator<Map.Entry<String, String>> entryKeyIterator = mParams.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Map.Entry<String, String> e = entryKeyIterator.next();
			String v = e.getValue();
			fSHttpParams.put(e.getKey(), v);
		}
		return fSHttpParams;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_channel_special);

	}

	public static void start(Context context, String id, String name) {
		Intent intent = new Intent(context,
				ChannelSpecialVtopicActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}



	/**
	 * Resets to page 1 and shows the placeholder with its progress bar and without its error view.
	 */
	protected void firstPageRequset() {
		showNoDataView();
		hideErrorView();
		showProgressView();
		mPagination = 1;
		mParams.put("pg", String.valueOf(mPagination));

	}

	/**
	 * 没有更多数据
	 * 
	 * @return void
	 */
	protected void sayNoData() {
		showToast(R.string.sorrynodata);
	}

	protected void sayCheckNetWork() {
		showToast(R.string.report_load_failed_no_net);
	}

	public void showToast(int id) {
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	protected void setViewShow(View view) {
		// isShown is false when an ancestor is hidden, so this can set VISIBLE again on a view
		// that is already VISIBLE.
		if (view != null && !view.isShown()) {
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void setViewHide(View view) {
		// A view that is VISIBLE under a hidden parent reports not shown, so it is left VISIBLE.
		if (view != null && view.isShown()) {
			view.setVisibility(View.GONE);
		}
	}

	protected void onRefreshComplete(PullToRefreshBase<?> pullToRefreshBase) {
		// onRefreshComplete is called only while a pull is in progress, so responses to the first
		// load or a retry leave the scroll view alone.
		if (pullToRefreshBase != null && pullToRefreshBase.isRefreshing()) {
			pullToRefreshBase.onRefreshComplete();
		}
	}

	protected void removeNoDataView() {
		if (mFSNoDataView != null) {
			setViewHide(mFSNoDataView);
			isShown = false;
		}

	}

	protected void showNoDataView() {
		if (!isShown) {
			setViewShow(mFSNoDataView);
			isShown = true;
		}
	}

	protected void showErrorView(int type) {
		// The error view lives inside the placeholder, so the placeholder is made visible first.
		showNoDataView();
		if (mFSErrorView != null) {
			mFSErrorView.show(type);
		}
	}

	protected void hideErrorView() {
		if (mFSErrorView != null) {
			mFSErrorView.hide();
		}
	}

	protected void showProgressView() {
		setViewShow(mProgressBar);
	}

	protected void hideProgressView() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroy() {
		try {
			if (mAdapter != null ) {
				mAdapter.releaseData();
			}
			FSNetMonitor.getInstance().delObserver(mNetObserver);
			FSLiveObservable.getInstance().delObserver(observer);
			if (mFsNetHintWindow != null) {
				mFsNetHintWindow.onDestroy();
				mFsNetHintWindow = null;
			}
			if(mChannelDashandler != null){
				mChannelDashandler = null;
			}
		} catch (Exception e) {
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position indexes mMedias directly, and an out-of-range index is caught and
			// logged.
			FSBaseEntity.Video media = mMedias.get(position);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, TOPIC_TAG + "->"+mTopicName+"->"+media.getName()+"|"+media.getId());
			// Only the video id is passed, and the remaining entity fields stay null or 0.
			FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(mMedias.get(position).getId(), null, null, 0, null, null, null);
			VideoInfoActivity.start(this,enterVideoEntity);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onItemClick：", e);
		}
	}
	
	private void initFSNethintWindow() {
		if (mFsNetHintWindow == null) {
			mFsNetHintWindow = new FSNetHintWindow(this);
		}
	}
	
	private void initNetErrorObserver() {
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	
	private View.OnClickListener exitOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChannelSpecialVtopicActivity.this.finish();
		}
	};


}
