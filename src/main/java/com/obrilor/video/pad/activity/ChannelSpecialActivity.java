/*
 * Shows a topic page: the topic id, template and name come from the launching intent, and the page
 * fills a header (title and lead text) and a grid of media from a paged topic request sent through
 * FSDas. onCreate builds the views, then initData shows the loading placeholder and sends page 1;
 * mChannelDashandler receives the reply and either fills mMedias, the list the grid adapter reads,
 * or shows an error view. Pull-to-refresh resets to page 1 and requests again. A network observer
 * toggles a hint window, and a live-order observer shows a dialog; destroy unregisters both.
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
import com.obrilor.video.entity.FSMediaTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelMediaSpecialActivityAdapter;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSNetHintWindow;
import com.obrilor.video.pad.utils.FSOpen;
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
 * 专题入口
 */
public class ChannelSpecialActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private final String TAG = "ChannelSpecialActivity";

	/** 入口名 **/
	private TextView title;
	/** 焦点图 **/
	private ImageView mFocusImage;
	/** 焦点图说明 **/
	private TextView mFocusBrief;
	/** 下拉刷新控件 **/
	private PullToRefreshScrollView mScrollView;

	/** gridview **/
	private FSGridView mFSGridView;

	/**
	 * Backing list handed to the adapter by reference in initView; it is only cleared and appended
	 * in place, followed by notifyDataSetChanged, so replacing the object would detach it from the
	 * grid.
	 */
	private List<FSBaseEntity.Media> mMedias = new ArrayList<FSBaseEntity.Media>();

	/** 参数 **/
	private HashMap<String, String> mParams = new HashMap<String, String>();

	/**
	 * Built in initView with the same column count as the grid, so it can size items to match.
	 */
	private ChannelMediaSpecialActivityAdapter mAdapter;
	/** 首页请求 **/
	private boolean isFirstRequset = true;
	/** 专题id **/
	private String mTopicId;
	/** 专题名 **/
	private String mTopicName;
	/** 焦点图宽度 **/
	private int mFocusImageWidth;
	/** 焦点图高度 **/
	private int mFocusImageHeight;
	/** 无数据布局 **/
	protected FrameLayout mFSNoDataView;
	/** 无数据是否显示 **/
	private boolean isShown = false;

	/** 错误布局 **/
	protected FSErrorView mFSErrorView;

	/**
	 * Template extra; when it equals the CSTILL template name, the grid uses 4 columns instead of
	 * 6.
	 */
	private String mTemplate;

	protected ProgressBar mProgressBar;
	
	/**
	 * Page number sent as "pg"; firstPageRequset and pull-to-refresh both reset it to 1 before
	 * requesting.
	 */
	protected int mPagination = 1;

	/**
	 * Set once a non-empty result arrives from cache; onFailed then skips the error view so the
	 * cached grid stays visible.
	 */
	private boolean mIsHaseCatchData = false;
	
	private final String TOPIC_TAG = "专题页";
	
	/**
	 * Lead-title prefix placed before the brief; its length bounds the styled range in
	 * setBriefStyle, so it must be set before that call.
	 */
	private String mPrefix;
	private String defBreif;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initView, because initView needs mTemplate to choose the column
		// count.
		mTopicId = getIntent().getStringExtra("id");
		mTemplate = getIntent().getStringExtra("template");
		mTopicName = getIntent().getStringExtra("name");
		initView();
		initData();
		setViewListener();
		initNetErrorObserver();
	}
	
	@Override
	protected void onResume() {
	    // Registered on every resume and removed in destroy.
	    FSLiveObservable.getInstance().addObserver(observer);
		super.onResume();
	}
	
	private void setViewListener() {
		mFSGridView.setOnItemClickListener(this);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, TOPIC_TAG+"->" + mTopicName
						+ "->下拉刷新");
				// Restores first-request handling so the next success clears the list and resets
				// the title and focus area instead of appending.
				isFirstRequset = true;
				mPagination = 1;
				mParams.put("pg", String.valueOf(mPagination));
				getMediasData();
			}
		});
	}

	private FSHandler mChannelDashandler = new FSHandler() {

		@Override
		public void onSuccess(SResp sresp) {
			try {
				// Stops the refresh spinner on success and on failure alike, whether or not a pull
				// started the request.
				onRefreshComplete(mScrollView);
				if (isFirstRequset) {
					removeNoDataView();
					setMediaDataViewVisible(true);
				}
				addMediasData(sresp);
			} catch (Exception e) {
				FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
			}
		}

		@Override
		public void onFailed(EResp eresp) {
			try {
				FSLogcat.e(TAG, "onFailed====>" + eresp.getErrMsg());
				onRefreshComplete(mScrollView);
				// An error view appears only for a first-page request with no cached data; error
				// code 100 maps to type 0 (no network), and any other code maps to type 1.
				if (isFirstRequset && !mIsHaseCatchData) {
					// 異常
					setMediaDataViewVisible(false);
					if (eresp.getErrCode() == 100) {
						//没网络
						showErrorView(0);
					} else {
						//其它错误
						showErrorView(1);
					}
					// The progress bar is hidden only in this branch; on success the whole no-data
					// layout is hidden instead.
					hideProgressView();
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, "onFailed==e==>" + e.getMessage());
			}
		}
	};

	private void addMediasData(FSHandler.SResp sresp) {
		FSMediaTopicEntity entity = (FSMediaTopicEntity) sresp.getEntity();
		// A null entity leaves the list and views unchanged.
		if (entity != null) {
			if (isFirstRequset) {
				title.setText(entity.getName());
				setFocusView(entity);
				// Cleared before appending so a refresh replaces the old items rather than adding
				// to them.
				mMedias.clear();
			}
			// An empty page still notifies the adapter, since the list may have just been cleared,
			// then shows a toast; the cache flag is not set in this case.
			if (entity.getMedias() == null || entity.getMedias().isEmpty()) {
				mAdapter.notifyDataSetChanged();
				sayNoData();
				return;
			}
			if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
				mIsHaseCatchData = true;
			}
			mMedias.addAll(entity.getMedias());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 计算焦点图尺寸
	 */
	private void initFocusImageWidthHeight() {
		// Height is one fifth of the screen width minus two spacings; for example, width 1280 and
		// space 20 give (1280 - 40) / 5 = 248.
		float space;
		if (FSChannelDimens.IS_ADJUST) {
			space = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
		} else {
			space = getResources().getDimension(R.dimen.channel_long_video_display_space);
		}
		mFocusImageWidth = FSChannelDimens.SCREEN_WIDTH;
		mFocusImageHeight = (int) ((mFocusImageWidth - 2 * space) / 5);
	}

	private void initView() {
		try {
			// Exceptions from the title lookup are swallowed here.
			title = (TextView) findViewById(R.id.title);
		} catch (Exception e) {
		}
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.channel_special_pullscrollview);
		mFSGridView = (FSGridView) findViewById(R.id.channel_special_gridview);
		mFocusImage = (ImageView) findViewById(R.id.special_top_image);
		mFocusBrief = (TextView) findViewById(R.id.special_top_brief);
		mFSNoDataView = (FrameLayout) findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) findViewById(R.id.no_data_errorview);
		mProgressBar = (ProgressBar) findViewById(R.id.no_data_progressBar);
		setViewDimens();
		setRetryListener();
		// Default is 6 columns; the CSTILL template uses 4.
		int num = 6;
		if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
			num = 4;
		}
		mFSGridView.setNumColumns(num);
		mAdapter = new ChannelMediaSpecialActivityAdapter(this, mMedias, num, mTemplate);
		mFSGridView.setAdapter(mAdapter);
		// The title, the back button and the icon all close the page.
		title.setOnClickListener(exitOnClickListener);
		findViewById(R.id.back_btn).setOnClickListener(exitOnClickListener);
		findViewById(R.id.obrilor_icon).setOnClickListener(exitOnClickListener);
	}
	
	private View.OnClickListener exitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void setViewDimens() {
		// Without IS_ADJUST, the spacing and text size from the layout resources apply unchanged.
		if (FSChannelDimens.IS_ADJUST) {
			mFocusImage.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0,
					FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
			findViewById(R.id.channel_special_focus_bottom_view).getLayoutParams().height = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
			mFocusBrief.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE,
					FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
			mFocusBrief.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
			mFSGridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
			mFSGridView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
					FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}
	}

	private void setFocusView(FSMediaTopicEntity entity) {
		// The focus image is hidden whatever the entity holds; only the brief is filled in here.
		setViewHide(mFocusImage);
		String breif = entity.getBrief();
		if (!TextUtils.isEmpty(breif)) {
			mPrefix = getResources().getString(R.string.lead_title);
			mFocusBrief.setVisibility(View.VISIBLE);
			// The prefix is stored in mPrefix and the combined text in defBreif.
			defBreif = mPrefix + breif;
			this.setBriefStyle(mFocusBrief, defBreif);
		} else {
			mFocusBrief.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置导语样式
	 * @param tv
	 * @param text
	 */
	private void setBriefStyle(TextView tv, String text) {
		// The first mPrefix.length() characters get a background colour and white text, and the
		// brief after them keeps the default style; with a 3-character prefix, indices 0 to 2 are
		// styled. The foreground span is EXCLUSIVE_INCLUSIVE, so text inserted at its end would
		// also turn white, while the background span would not grow.
		SpannableStringBuilder style=new SpannableStringBuilder(text);
		int bgColor = getResources().getColor(R.color.lead_title_bg_color);
		style.setSpan(new BackgroundColorSpan(bgColor),0, mPrefix.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    style.setSpan(new ForegroundColorSpan(Color.WHITE),0,mPrefix.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		tv.setText(style);
	}

	private void setFocusImageView(String content) {
		// An empty URL hides the image; otherwise the image is sized from
		// initFocusImageWidthHeight before loading.
		if (TextUtils.isEmpty(content)) {
			mFocusImage.setVisibility(View.GONE);
		} else {
			mFocusImage.setVisibility(View.VISIBLE);
			initFocusImageWidthHeight();
			mFocusImage.getLayoutParams().width = mFocusImageWidth;
			mFocusImage.getLayoutParams().height = mFocusImageHeight;
			FSImageLoader.displayStill(content, mFocusImage);
		}
	}

	private void setMediaDataViewVisible(boolean flag) {
		// The grid and the brief are shown or hidden together; nothing happens if the grid was
		// never found.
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
            public void retry(FSErrorView errorView) {
                // 重试
                FSLogcat.d(TAG, "=====>retry");
                try {
                    // A visible progress bar means a load is already under way, so repeated taps
                    // do not stack requests.
                    if (mProgressBar == null || !mProgressBar.isShown()) {
                        showProgressView();
                        getRetryData();
                    }
                } catch (Exception e) {
                    //异常
                }
            }
        });
    }

	private void initData() {
		// Puts the views in the loading state and sets page 1 before the first request goes out.
		firstPageRequset();
		getMediasData();

	}
	private void getRetryData() {
		getMediasData();
	}
	private void getMediasData() {
		try {
			// The request is asynchronous and the result comes back through mChannelDashandler; an
			// FSDasException is only logged, so the progress view stays up.
			FSDas.getInstance().get(FSDasReq.PM_MEDIA_TOPIC, getFSHttpParams(),
					mChannelDashandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}

	private FSHttpParams getFSHttpParams() {
		FSHttpParams fSHttpParams = FSHttpParams.newParams();
		// id and pg are rewritten into mParams on every call, then every entry is copied into a
		// fresh params object; a null topic id becomes the string "null".
		mParams.put("id", String.valueOf(mTopicId));
		mParams.put("pg", String.valueOf(mPagination));
		Iterator<Map.Entry<String, String>> entryKeyIterator = mParams.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Map.Entry<String, String> e = entryKeyIterator.next();
			String value = e.getValue();
			fSHttpParams.put(e.getKey(), value);
		}
		return fSHttpParams;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_channel_special);
	}

	public static void start(Context context, String id, String template, String topicName) {
		Intent intent = new Intent(context, ChannelSpecialActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("template", template);
		intent.putExtra("name", topicName);
		context.startActivity(intent);
	}

	protected void firstPageRequset() {
		// The no-data layout is shown with the progress bar and without the error view, covering
		// the page until the first reply arrives.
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
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	protected void setViewShow(View view) {
		// isShown() is false if any ancestor is hidden, so this may set VISIBLE on a view that
		// already is, which has no effect.
		if (view != null && !view.isShown()) {
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void setViewHide(View view) {
		// A VISIBLE view under a hidden parent reports isShown() false, so it is left as is.
		if (view != null && view.isShown()) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉刷新完成
	 */
	protected void onRefreshComplete(PullToRefreshBase<?> pullToRefreshBase) {
		// Calls onRefreshComplete only while refreshing.
		if (pullToRefreshBase != null && pullToRefreshBase.isRefreshing()) {
			pullToRefreshBase.onRefreshComplete();
		}
	}

	/**
	 * 移除无数据布局
	 */
	protected void removeNoDataView() {
		if (mFSNoDataView != null) {
			setViewHide(mFSNoDataView);
			// Clearing the flag lets the next showNoDataView show the layout again.
			isShown = false;
		}
	}

	/**
	 * 显示无数据布局
	 */
	protected void showNoDataView() {
		// The flag skips repeated show calls until removeNoDataView clears it.
		if (!isShown) {
			setViewShow(mFSNoDataView);
			isShown = true;
		}
	}

	/**
	 * 显示错误布局
	 * 
	 * @param errorType
	 *            无网络或其它错误
	 */
	protected void showErrorView(int errorType) {
		// The no-data layout is made visible before the error view is shown.
		showNoDataView();
		if (mFSErrorView != null) {
			mFSErrorView.show(errorType);
		}
	}
	
	protected void hideErrorView() {
		if (mFSErrorView != null) {
			mFSErrorView.hide();
		}
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressView() {
		setViewShow(mProgressBar);
	}

	protected void hideProgressView() {
		setViewHide(mProgressBar);
	}

	@Override
	public void destroy() {
		// Releases adapter data, unregisters both observers and destroys the hint window; any
		// exception stops the remaining steps without logging.
		try {
			if (mAdapter != null) {
				mAdapter.releaseData();
			}
			FSNetMonitor.getInstance().delObserver(mNetObserver);
			FSLiveObservable.getInstance().delObserver(observer);
			if (mFsNetHintWindow != null) {
				mFsNetHintWindow.onDestroy();
				mFsNetHintWindow = null;
			}
			if(mChannelDashandler!=null){
				mChannelDashandler = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position indexes mMedias directly, the same list the adapter displays.
			FSBaseEntity.Media media = mMedias.get(position);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, TOPIC_TAG+"->" + mTopicName
					+ "->" + media.getName() + "|" + media.getId());
			// Only the media id is passed on; the other fields are null or zero.
			FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
			MediaInfoActivity.start(this, enterMediaEntity);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onItemClick：", e);
		}
	}
	
	
	public FSNetHintWindow mFsNetHintWindow;
	
    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(FSNetObserver.NetAction netAction) {
            try {
                initFSNethintWindow();
                if(netAction.isAvailable()){
					mFsNetHintWindow.hide();
				}else{
					mFsNetHintWindow.show();
				}
            } catch (Exception e) {
                FSLogcat.e(TAG, "notify", e);
            }
        }
    };
    
	/**
	 * init net window tip
	 */
	private void initFSNethintWindow() {
		// Creates the window only once; destroy sets it back to null.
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
	
	FSLiveObserver observer = new FSLiveObserver() {
        
        @Override
        public void notify(FSDbLiveOrderEntity dbLiveOrderEntity) {
            // A dialog is shown only for a non-null live-order entity.
            if (dbLiveOrderEntity != null) {
                DialogTools.notifyDialog(ChannelSpecialActivity.this, dbLiveOrderEntity);
            }
        }

    };
}
