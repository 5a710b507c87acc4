/*
 * Runs the short-video page: it reads an enter entity from the intent, sets up a small-screen
 * player, an introduction fragment and a two-page pager (related, comments), and requests the
 * download definitions. The fragments report back through callbackHandler. A "what" of 1 delivers
 * the introduction video, which sets the title and starts playback; a "what" of 2 with arg1 1
 * delivers a related video, and with arg1 2 switches to a clicked related id. In onCreate,
 * getDataFromIntent builds mBundle before initView and initData hand it to the fragments as
 * arguments. onNewIntent and related clicks reuse the existing fragments through resetFragment
 * instead of creating new ones.
 */
package com.obrilor.video.pad.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSVideoDownloadEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaVideoPagerAdapter;
import com.obrilor.video.pad.fragment.MediaCommentFragment;
import com.obrilor.video.pad.fragment.MediaVideoBaseFragment;
import com.obrilor.video.pad.fragment.VideoIntroductionFragment;
import com.obrilor.video.pad.fragment.VideoRelateFragment;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.pad.playcontrol.PlayUtil;
import com.obrilor.video.pad.playcontrol.VideoDownloadWindowModule;
import com.obrilor.video.pad.playcontrol.VideoPlayCallback;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频领域Activity
 */
public class VideoInfoActivity extends MediaBaseFragmentActivity {

	/**
	 * Tag passed to FSLogcat for this page's error and info logs.
	 */
	private static final String TAG = "VideoInfoActivity";

	/** 视频信息 */
	private VideoIntroductionFragment mVideoIntroductionFragment;

	/**
	 * Last video delivered by the introduction or relate message; share and playDefault read it,
	 * so sharing does nothing until one arrives.
	 */
	private FSBaseEntity.Video mVideo;

	/** 评论 */
	private Button mCommentBtn;
	/** 相关 */
	private Button mInterrelateBtn;

	/**
	 * One callback shared by the player, both pager fragments and the download window; channel
	 * code, definitions and video entity are stored on it from different places below.
	 */
	private VideoPlayCallback mPlayCallback = new VideoPlayCallback(this);

	/**
	 * Shared by the two tab buttons and the header buttons passed to setButtonListener; the
	 * related button selects pager page 0 and the comment button page 1.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mediaplayer_interrelate_btn:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->相关");
				mTabViewpager.setCurrentItem(0);
				break;
			case R.id.mediaplayer_comment_btn:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->评论");
				mTabViewpager.setCurrentItem(1);
				break;
			case R.id.mediaplayer_back:
			case R.id.mediaplayer_back_btn:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->返回");
				// When the main activity is not running, it is opened first, so finishing this
				// page leaves the main screen behind instead of closing the app.
				if (!FSApp.getInstance().isMainStartted()) {
					Intent intent = new Intent(VideoInfoActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.mediaplayer_download:
				clickDownload();
				break;
			case R.id.mediaplayer_share:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->分享");
				clickShare();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaplayerinfo_short);

		// Display metrics must be obtained before initView, because the player, tab and text sizes
		// there are all scaled by the window ratios.
		FSMediaConstant.obtainDisplayMetrics(this);
		FSMediaConstant.setPlayType("video");
		// Runs before initView so that mBundle exists when the introduction fragment takes it as
		// arguments.
		getDataFromIntent(getIntent());
		initView();
		setListener();
		setButtonDisplay(true, false, true);
		setButtonListener(onClickListener, null, onClickListener, onClickListener);
		initHeader();
		setPlayerSmallScreen();
		// Pager setup needs mTabViewpager, mTabLine and mPlayWidth, which initView assigns, so it
		// must come after it.
		initData();
		// 以下是监听硬按键的代码
		FSIRMonitor.getInstance().init(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			getDataFromIntent(intent);
			resetFragment();
			FSLogcat.i(TAG, "onNewIntent--video");
		}
	}

	/**
	 * 重置fragment
	 */
	private void resetFragment() {
		// 重新初始话简介和相关
		mVideoIntroductionFragment.setMid(mEnterEntity);
		// The forced request makes the fragment reload for the new id instead of keeping the data
		// it already holds.
		mVideoIntroductionFragment.setIsForceRequest(true);
		mVideoIntroductionFragment.refreshFragment();
		
		// The adapter exists only after initData has run.
		if (mFragmentAdapter != null) {
			// 强制请求相关数据
			((MediaVideoBaseFragment) mFragmentAdapter.getItem(0)).setMid(mEnterEntity);
			((MediaVideoBaseFragment) mFragmentAdapter.getItem(0)).setIsForceRequest(true);

			// 重新加载评论数据
			((MediaVideoBaseFragment) mFragmentAdapter.getItem(1)).setMid(mEnterEntity);
			((MediaVideoBaseFragment) mFragmentAdapter.getItem(1)).setIsForceRequest(true);

			// On page 0 the related fragment is refreshed directly; otherwise switching to page 0
			// fires onPageSelected, which does the refresh.
			if (mcurrentViewPagerItem == 0) { // 当前是第一个
				((MediaVideoBaseFragment) mFragmentAdapter.getItem(0)).refreshFragment();
			} else { // 不是第一个，需要切换
				mTabViewpager.setCurrentItem(0);
			}
		}
	}

	/**
	 * 获取Intent数据
	 * 
	 * @param intent
	 */
	private void getDataFromIntent(Intent intent) {
		if (intent != null) {
			// The key matches the one written by start.
			mEnterEntity = (FSEnterMediaEntity) intent.getSerializableExtra("enterEntity");
			// The entity is kept even when its id is empty, but then no bundle is built, no
			// channel code is set and no download data is requested.
			if (null != mEnterEntity && !TextUtils.isEmpty(mEnterEntity.getId())) {
				mPlayCallback.setmChannelCode(mEnterEntity.getcCode());

				// A fresh bundle is built on each call; fragments that already took the previous
				// one get the new entity through setMid in resetFragment.
				mBundle = new Bundle();
				mBundle.putSerializable("enterEntity", mEnterEntity);

				// 加载下载面板的数据
				loadVideoDownload(mEnterEntity.getId());
			}
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		initViewPager();
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		mCommentBtn.setOnClickListener(onClickListener);
		mInterrelateBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mPlayerView = (FSPlayerView) findViewById(R.id.mediaplayer_play_layout);
		mPlayer = mPlayerView;
		mPlayer.setSpecialBtnVisible(true, false);
		mPlayCallback.setmPlayer(mPlayer);
		mPlayer.setMessager(mPlayCallback);
		mPlayer.setActivity(this);

		mTabViewpager = (ViewPager) findViewById(R.id.mediaplayer_tab_viewpager);
		mTabLine = (ImageView) findViewById(R.id.mediaplayer_tab_line);

		mCommentBtn = (Button) findViewById(R.id.mediaplayer_comment_btn);
		mInterrelateBtn = (Button) findViewById(R.id.mediaplayer_interrelate_btn);

		mRightLeftLine = (ImageView) findViewById(R.id.mediaplayer_left_right_driver_top);
		mRightLayout = (RelativeLayout) findViewById(R.id.mediaplayer_right_layout);
		mIntroductionLayout = (RelativeLayout) findViewById(R.id.mediaplayer_introduction_layout);

		// 设置视频的宽度、高度
		mPlayWidth = (int) (840 * FSMediaConstant.windowWidthRatio + 0.5);
		mPlayHeight = (int) ((mPlayWidth) / 1.7777777777f);

		addMediaplayerInfoIntroductionFragment();

		// 设置视图尺寸
		setViewDimens();
	}

	/**
	 * 按比例设置视频播放页相关视图尺寸
	 */
	private void setViewDimens() {
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mIntroductionLayout.getLayoutParams();
		layoutParams2.width = mPlayWidth;

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mediaplayer_inner_tab_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		// The tab bar height scales with the window height, for example 54 pixels at a ratio of
		// 1.0.
		params.height = (int) (54 * FSMediaConstant.windowHeightRatio);

		// Dividing by the scaled density turns the pixel target into sp for setTextSize; at a
		// ratio of 1.0 and a density of 2 this is 12sp, which renders as 24 pixels.
		float textSize24 = 24 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		mInterrelateBtn.setTextSize(textSize24);
		mCommentBtn.setTextSize(textSize24);

	}

	/**
	 * 初始化视频播放页的 ViewPager
	 */
	private void initViewPager() {
		initLongViewPager();
	}

	/**
	 * 初始化视频页的 ViewPager
	 */
	private void initLongViewPager() {
		initLongTabLineImageView();
		initLongViewpagerAdapter();
	}

	/**
	 * 初始化视频视图选项卡
	 */
	private void initLongTabLineImageView() {
		// The space right of the player is split between the two tabs; with a window width of 1280
		// and a player width of 840, each tab line is 220 wide.
		int rightWidth = FSMediaConstant.windowWidth - mPlayWidth;
		mTabLineWidth = rightWidth / 2;
		// The offset equals one tab width.
		mTabLineOffset = rightWidth / 2;

		RelativeLayout.LayoutParams tabLineLayoutParams = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
		tabLineLayoutParams.width = mTabLineWidth;
		mTabLine.setLayoutParams(tabLineLayoutParams);
	}

	/**
	 * 初始化相关和评论两个碎片的适配器
	 */
	private void initLongViewpagerAdapter() {
		// Index 0 holds the related fragment and index 1 the comment fragment; the tab buttons,
		// resetFragment and handleRelate all rely on this order.
		mFragmentList = new ArrayList<>(2);

		// 相关碎片
		VideoRelateFragment videoRelateFragment = new VideoRelateFragment();
		videoRelateFragment.setmHandler(callbackHandler);
		videoRelateFragment.setArguments(mBundle);
		videoRelateFragment.setmPlayCallback(mPlayCallback);
		mFragmentList.add(videoRelateFragment);

		// 评论碎片
		MediaCommentFragment videoCommentFragment = new MediaCommentFragment();
		videoCommentFragment.setmHandler(callbackHandler);
		videoCommentFragment.setArguments(mBundle);
		videoCommentFragment.setmType("video");
		videoCommentFragment.setmPlayCallback(mPlayCallback);
		mFragmentList.add(videoCommentFragment);

		mFragmentAdapter = new MediaVideoPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mTabViewpager.setAdapter(mFragmentAdapter);
		mTabViewpager.setCurrentItem(mcurrentViewPagerItem);
		// A limit of 1 keeps the other of the two pages alive while it is off screen.
		mTabViewpager.setOffscreenPageLimit(1);

		ViewPagerChangeListener viewPagerChangeListener = new ViewPagerChangeListener();
		mTabViewpager.setOnPageChangeListener(viewPagerChangeListener);
	}
	
	/**
	 * 页面柄的变化监听，设置字体颜色，滑动TabLine
	 *
	 */
	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// These calls run before mcurrentViewPagerItem is updated, because
			// setSelectTabTextColor compares the new index with the previous one.
			slideAnimation(position);
			setSelectTabTextColor(position);
			mcurrentViewPagerItem = position;
			((MediaVideoBaseFragment) mFragmentAdapter.getItem(mcurrentViewPagerItem)).refreshFragment();
		}
	}

	/**
	 * 加载下载面板中视频页中的数据
	 */
	private void loadVideoDownload(String vId) {
		try {
			// The response arrives asynchronously in getDownloadHandler; a request error is only
			// logged, and the download button then stays in its initial state.
			FSDas.getInstance().get(FSDasReq.PV_VIDEO_DOWNLOAD, FSHttpParams.newParams().put("id", vId),
					getDownloadHandler());
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "loadData", e);
		}

	}

	private FSHandler getDownloadHandler() {
		return new FSHandler() {

			@Override
			public void onSuccess(SResp sresp) {
				// Only a response with a non-null mp4 list fills the definitions and shows the
				// download button; onFailed ignores errors.
				FSVideoDownloadEntity downloadEntity = (FSVideoDownloadEntity) sresp.getEntity();
				if (downloadEntity != null && downloadEntity.getMp4() != null) {

					List<FSMediaEpisodeEntity.Definition> definitions = new ArrayList<FSMediaEpisodeEntity.Definition>();
					FSMediaEpisodeEntity.Definition definition;

					// 屏蔽超清，只有一种清晰度时保留
					for (int i = 0; i < downloadEntity.getMp4().size(); i++) {
						// Worked case: names [高清, 超清] keep only 高清, while a list holding only 超清
						// keeps it because its size is 1.
						if (!downloadEntity.getMp4().get(i).getName().equals("超清")
								|| downloadEntity.getMp4().size() == 1) {
							definition = new FSMediaEpisodeEntity.Definition();
							definition.setCode(downloadEntity.getMp4().get(i).getCode());
							definition.setName(downloadEntity.getMp4().get(i).getName());
							definitions.add(definition);
						}
					}

					mPlayCallback.setmDefinitions(definitions);

					try {
						// The player is made to show the download control only after the
						// definitions have been stored on the callback.
						if (mPlayCallback.getmPlayer() != null) {
							mPlayCallback.getmPlayer()
									.setParentViewVisible(IPlayCallback.ParentType.TYPE_DOWNLOAD, true);
						}
					} catch (Exception e) {
						FSLogcat.e(TAG, "getDownloadHandler", e);
					}
				}
			}

			@Override
			public void onFailed(EResp eresp) {

			}
		};
	}

	/**
	 * 下载按钮单击事件
	 */
	private void clickDownload() {
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "VideoInfoActivity->下载");
		// Without a downloader the click is only logged.
		if (mDownloader == null) {
		} else {
			
			// The download window is sized to the right column it is shown over.
			int width = mRightLayout.getWidth();
			int height = mRightLayout.getHeight();
			
			// Any previous window is destroyed before a new one replaces it.
			if (mDownloadWindowModule != null) {
				mDownloadWindowModule.onDestroy();
			}
			mDownloadWindowModule = new VideoDownloadWindowModule(this,
					width, height, mPlayCallback, mDownloader);
			// A window built while the activity is finishing is never shown.
			if(isFinishing()) {
				return;
			}
			mDownloadWindowModule.setmIsInner(false);
			mDownloadWindowModule.show(
					mRightLayout, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * 点击分时选项卡切换字体颜色
	 * 
	 * @param index
	 */
	private void setSelectTabTextColor(int index) {
		// Reselecting the current index changes nothing; otherwise both buttons are reset to the
		// default color and the selected one is highlighted.
		if (index != mcurrentViewPagerItem) {
			int defaultColor = getResources().getColor(R.color.mp_cff555555);
			int pressColor = getResources().getColor(R.color.mp_cfff86400);

			mCommentBtn.setTextColor(defaultColor);
			mInterrelateBtn.setTextColor(defaultColor);

			switch (index) {
			case 0:
				mInterrelateBtn.setTextColor(pressColor);
				break;
			case 1:
				mCommentBtn.setTextColor(pressColor);
				break;
			}
		}
	}

	/**
	 * 添加视频播放页中的介绍碎片
	 */
	private void addMediaplayerInfoIntroductionFragment() {
		if (null == mVideoIntroductionFragment) {
			mVideoIntroductionFragment = new VideoIntroductionFragment();
			mVideoIntroductionFragment.setmHandler(callbackHandler);
		}
		mVideoIntroductionFragment.setArguments(mBundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.mediaplayer_introduction_layout, mVideoIntroductionFragment);
		// commitAllowingStateLoss lets the transaction commit even if the activity state has
		// already been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@SuppressLint("HandlerLeak")
	private Handler callbackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Fragments share this handler: what 1 comes from the introduction, and what 2
				// comes from a related item, split by arg1 into loaded data (1) and a click (2).
				switch (msg.what) {
				case 1: // 简介
					handleIntroduction(msg);
					break;
				case 2: // 相关
					if (msg.arg1 == 1) {
						handleRelate(msg);
					} else if (msg.arg1 == 2) {
						clickRelate(msg);
					}
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message is logged and dropped, so a bad msg.obj
				// cast does not crash the page.
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	};

	/**
	 * 点击相关剧集
	 * 
	 * @param msg
	 */
	private void clickRelate(Message msg) {
		if(null != mEnterEntity && !TextUtils.isEmpty(mEnterEntity.getId())){
			// A new entity is built from the current one with its id replaced by the clicked id in
			// msg.obj, and then every fragment is reset for it.
			mEnterEntity = new FSEnterMediaEntity(mEnterEntity);
			mEnterEntity.setId((String) msg.obj);
			resetFragment();
		}
	}

	/**
	 * 获取简介数据
	 * 
	 * @param msg
	 */
	private void handleIntroduction(Message msg) {
		// The introduction result sets the title, starts playback and feeds the share data held by
		// the play callback.
		mVideo = (FSBaseEntity.Video) msg.obj;
		if (mVideo != null) {
			// 设置标题
			setMediaTitle(mVideo.getName());

			// 默认播放
			playDefault();

			FSVideoEntity videoEntity = new FSVideoEntity();
			videoEntity.setId(mVideo.getId());
			videoEntity.setName(mVideo.getName());
			videoEntity.setShare(mVideo.getShare());
			mPlayCallback.setmVideoEntity(videoEntity);
		}
	}

	/**
	 * 加载详情数据
	 * 
	 * @param msg
	 */
	private void handleRelate(Message msg) {
		mVideo = (FSBaseEntity.Video) msg.obj;
		if (mVideo != null) {
			// 设置标题
			setMediaTitle(mVideo.getName());

			// The enter entity is replaced by one that carries only the related video's id.
			mEnterEntity = new FSEnterMediaEntity();
			mEnterEntity.setId(mVideo.getId());

			// 设置当前正在播放的视频id
			mVideoIntroductionFragment.setCurPlayVideo(mVideo);

			// 获取评论数据
			MediaCommentFragment commentFragment = (MediaCommentFragment) mFragmentAdapter.getItem(1);
			// The comment page is forced to reload for the related video.
			commentFragment.forceRequestData(mEnterEntity);
		}

	}
	
	
	@SuppressLint("HandlerLeak")
	public class VideoMsgHandler extends Handler {  
		public VideoMsgHandler(Looper looper) {
			super(looper);
		}
	  	public void handleMessage(Message msg) {  
	        // 处理消息  
	  		try {
	  			mTabViewpager.setCurrentItem(0);
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
	    } 
	}

	/**
	 * Starts this page with the entity under the "enterEntity" key that getDataFromIntent reads.
	 */
	public static void start(Context ctx, FSEnterMediaEntity entity) {
		Intent intent = new Intent(ctx, VideoInfoActivity.class);
		intent.putExtra("enterEntity", entity);
		ctx.startActivity(intent);
	}
	
	
    /**
     * share
     */
    private void clickShare() {

        // Nothing is shared until a video has been delivered.
        if (mVideo != null) {
            String mediaName = mVideo.getName();
            String shareUrl = mVideo.getShare();
            PlayUtil.share(this, mediaName, shareUrl);
        }
    }
    
    /**
     * 默认播放
     */
	private void playDefault() {
		if (null != mEnterEntity && !TextUtils.isEmpty(mEnterEntity.getId())) {
			// 判断是否有播放历史
			FSDbHistoryEntity historyEntity = FSLocal.getInstance().getVideoHistory(mEnterEntity.getId());
			if (historyEntity != null) { // 有播放历史，播放历史指定的剧集
				VideoParam param = PlayUtil.videoHistoryToVideoParam(historyEntity);
				mPlayCallback.play(true, -1, param);
			} else {
				// 播放历史没有相关数据
				VideoParam data = new VideoParam();
				// Without history, playback starts at position 0 with the delivered video itself
				// and is marked as not media.
				data.channelCode = mEnterEntity.getcCode();
				data.historyPosition = 0;
				data.subjectVideoId = mVideo.getId();
				data.subjectVideoName = mVideo.getName();
				data.isMedia = false;
				mPlayCallback.play(true, -1, data);
			}
		}
    }
}
