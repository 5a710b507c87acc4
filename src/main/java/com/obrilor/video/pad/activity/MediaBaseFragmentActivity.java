/*
 * Provides the shared base for the video and live play screens. On creation it binds the download
 * service and registers a network observer; on resume it registers a live-order observer;
 * onDestroy unbinds the service and removes both observers. Subclasses set header button
 * visibility and listeners through setButtonDisplay and setButtonListener, and then call
 * initHeader, which reads those fields to size and wire the header. Screen-mode changes go through
 * setPlayerSmallScreen and setPlayerFullScreen, which update the player, the window flags and the
 * layout visibility together.
 */
package com.obrilor.video.pad.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaVideoPagerAdapter;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayer;
import com.obrilor.video.pad.playcontrol.DownloadWindowModule;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSMediaScreen;
import com.obrilor.video.pad.utils.FSNetHintWindow;

import java.util.List;

/**
 * @ClassName: MediaBaseFragmentActivity
 * @Description:播放页面基础类，定义播放页通用部分
 */
public abstract class MediaBaseFragmentActivity extends FragmentActivity {

	/**
	 * 播放器控件
	 */
	protected IPlayer mPlayer;

	/**
	 * setPlayerDimens casts its layout params to RelativeLayout.LayoutParams, so this view must
	 * sit directly inside a RelativeLayout.
	 */
	protected FSPlayerView mPlayerView;

	/**
	 * 当前是否为全屏播放
	 */
	protected boolean isFullScreen = false;

	/**
	 * 进入播放页的entity
	 */
	protected FSEnterMediaEntity mEnterEntity;

	/**
	 * These hold the small-screen player size. They are passed to setSmallScrnSize and restored by
	 * setFullScreen(false), so subclasses must set them before leaving full screen.
	 */
	protected int mPlayWidth;

	protected int mPlayHeight;

	/**
	 * FragmentActivity包含的Fragment列表
	 */
	protected List<Fragment> mFragmentList;

	/**
	 * FragmentPager的适配类
	 */
	protected MediaVideoPagerAdapter mFragmentAdapter;

	/**
	 * viewpager滑动所用的指示线控件
	 */
	protected ImageView mTabLine;

	/**
	 * ViewPage，用以显示不同的fragment视图
	 */
	protected ViewPager mTabViewpager;

	/**
	 * viewpager滑动所用的指示线宽度
	 */
	protected int mTabLineWidth;

	/**
	 * viewpager滑动所用的指示线每次偏移值
	 */
	protected int mTabLineOffset;

	/**
	 * 头部的媒体标题
	 */
	protected TextView mMediaTitle;

	/**
	 * 头部右边分割线控件
	 */
	protected ImageView mRightLeftLine;

	/**
	 * 头部右边引导布局
	 */
	protected RelativeLayout mRightLayout;

	/**
	 * 头部简介布局
	 */
	protected RelativeLayout mIntroductionLayout;

	/**
	 * 头部布局
	 */
	protected RelativeLayout headerLayout;

	/**
	 * 点击头部返回按钮后关闭当前播放页
	 */
	protected ImageButton mBackBtn;
	
	/**
	 * 点击头部后退箭头后关闭当前播放页
	 */
	protected LinearLayout mBack;

	/**
	 * 点击头部分享按钮调用分享类
	 */
	protected ImageButton mShareBtn;

	/**
	 * 点击头部收藏按钮添加关注
	 */
	protected ImageButton mFavoriteBtn;

	/**
	 * 播放页下载按钮
	 */
	protected ImageButton mDownloadBtn;

	/**
	 * 下载窗口模块
	 */
	protected DownloadWindowModule mDownloadWindowModule;
	/**
	 * Created lazily on the first network notification, and destroyed and set to null in
	 * onDestroy.
	 */
	protected FSNetHintWindow mFsNetHintWindow;
	/**
	 * 头部控件的显示与隐藏
	 */
	protected boolean isShare = true;

	/**
	 * Like isShare, these flags are read only by showOrHiddenButton during initHeader, so changing
	 * them later has no visible effect unless initHeader runs again.
	 */
	protected boolean isFavorite = true;

	protected boolean isDownload = true;

	/**
	 * 头部控件的监听事件
	 */
	protected View.OnClickListener mShareListener;

	/**
	 * A listener is attached only if it is non-null when initHeader runs, so setButtonListener
	 * must be called first.
	 */
	protected View.OnClickListener mFavoriteListener;

	protected View.OnClickListener mDownloadListener;

	protected View.OnClickListener mBackListener;

	/**
	 * Page index the tab line currently rests at. slideAnimation reads it as the start position
	 * but never updates it, so the caller must store the new index after animating.
	 */
	protected int mcurrentViewPagerItem = 0;

	/**
	 * Stays null until onServiceConnected runs and becomes null again after a disconnect, so
	 * callers of getmDownloader must handle null.
	 */
	protected FSDownload mDownloader;

	public FSDownload getmDownloader() {
		return mDownloader;
	}

	protected ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloader = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the download service returns a binder that implements FSDownload.
			mDownloader = (FSDownload) service;
		}
	};

	private void bindDownloadService() {
		Intent fsDownloadService = new Intent(this, FSDownloadService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running. The binding lasts
		// until unbindService in onDestroy.
		bindService(fsDownloadService, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	protected Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindDownloadService();
		initNetErrorObserver();
	}

	private void initFSNethintWindow() {
		mFsNetHintWindow = new FSNetHintWindow(this);
	}

	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(FSNetObserver.NetAction action) {
			try {
				// The hint window is built on first use, so notifications that arrive before any
				// layout work still have a window to show or hide.
				if (mFsNetHintWindow == null) {
					initFSNethintWindow();
				}
				if (action.isAvailable()) {
					mFsNetHintWindow.hide();
				} else {
					mFsNetHintWindow.show();
				}
			} catch (Exception e) {
				// Errors are logged here so they never propagate back into the network monitor.
				FSLogcat.e(getClass().getName(), "notify", e);
			}
		}
	};

	private void initNetErrorObserver() {
		try {
			// Registration failures are swallowed silently. The matching removal happens in
			// onDestroy.
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	/**
	 * Added in onResume but removed only in onDestroy, so it stays registered while the screen is
	 * paused. Null entities are ignored.
	 */
	FSLiveObserver observer = new FSLiveObserver() {

		@Override
		public void notify(FSDbLiveOrderEntity entity) {
			if (entity != null) {
				DialogTools.notifyDialog(MediaBaseFragmentActivity.this, entity);
			}
		}
	};

	/**
	 * Must run after the content view is set, because it uses findViewById, and after
	 * setButtonDisplay and setButtonListener, because it reads their fields.
	 */
	protected void initHeader() {
		mBackBtn = (ImageButton) findViewById(R.id.mediaplayer_back_btn);
		mBack = (LinearLayout) findViewById(R.id.mediaplayer_back);
		mMediaTitle = (TextView) findViewById(R.id.mediaplayer_media_name);
		headerLayout = (RelativeLayout) findViewById(R.id.media_header);
		mFavoriteBtn = (ImageButton) findViewById(R.id.mediaplayer_collect);
		mShareBtn = (ImageButton) findViewById(R.id.mediaplayer_share);
		mDownloadBtn = (ImageButton) findViewById(R.id.mediaplayer_download);
		headerLayout.getLayoutParams().height = FSMediaConstant.actionBarHeight;
		// setTextSize(float) uses sp units. For example, a height ratio of 1.5 and a scaled
		// density of 2 give 24*1.5/2 = 18 sp.
		mMediaTitle.setTextSize(24 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity);
		showOrHiddenButton();
		setHeaderListener();
	}

	/**
	 * 设置播放页或直播页的头部的标题
	 * 
	 * @param title
	 */
	protected void setMediaTitle(String title) {
		// A null or empty title leaves the previous text in place.
		if (!TextUtils.isEmpty(title)) {
			mMediaTitle.setText(title);
		}
	}

	/**
	 * 设置播放页或直播页的头部控件的显示状态
	 * 
	 * @param share
	 *            分享
	 * @param favorite
	 *            追剧
	 * @param download
	 *            下载
	 */
	protected void setButtonDisplay(boolean share, boolean favorite, boolean download) {
		isShare = share;
		isFavorite = favorite;
		isDownload = download;
	}

	/**
	 * 设置播放页或直播页的头部控件的监听事件
	 * 
	 * @param share
	 * @param favorite
	 * @param download
	 * @param back
	 */
	protected void setButtonListener(View.OnClickListener share, View.OnClickListener favorite, View.OnClickListener download,
			View.OnClickListener back) {
		mShareListener = share;
		mFavoriteListener = favorite;
		mDownloadListener = download;
		mBackListener = back;
	}

	/**
	 * 设置播放页或直播页头部控件的监听事件
	 */
	private void setHeaderListener() {
		if (mBackListener != null) {
			mBack.setOnClickListener(mBackListener);
			mBackBtn.setOnClickListener(mBackListener);
		}
		if (mShareListener != null) {
			mShareBtn.setOnClickListener(mShareListener);
		}
		if (mFavoriteListener != null) {
			mFavoriteBtn.setOnClickListener(mFavoriteListener);
		}
		if (mDownloadListener != null) {
			mDownloadBtn.setOnClickListener(mDownloadListener);
		}
	}

	/**
	 * 控制头部按钮的显示与隐藏
	 */
	private void showOrHiddenButton() {
		// A hidden button is made invisible and given zero width so it takes no room in the row. A
		// shown button gets 56 scaled by the width ratio; for example, a ratio of 1.25 gives 70
		// px.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFavoriteBtn.getLayoutParams();
		if (isFavorite) {
			params.width = (int) (56 * FSMediaConstant.windowWidthRatio);
		} else {
			mFavoriteBtn.setVisibility(View.INVISIBLE);
			params.width = 0;
		}

		params = (RelativeLayout.LayoutParams) mShareBtn.getLayoutParams();
		if (isShare) {
			params.width = (int) (56 * FSMediaConstant.windowWidthRatio);
		} else {
			mShareBtn.setVisibility(View.INVISIBLE);
			params.width = 0;
		}

		params = (RelativeLayout.LayoutParams) mDownloadBtn.getLayoutParams();
		if (isDownload) {
			params.width = (int) (56 * FSMediaConstant.windowWidthRatio);
		} else {
			mDownloadBtn.setVisibility(View.INVISIBLE);
			params.width = 0;
		}
	}

	/**
	 * 设置小屏模式
	 */
	public void setPlayerSmallScreen() {

		// The screen size is refreshed before the player receives the small size, and the window
		// and layout are restored last.
		FSMediaScreen.initScreenSize(this);
		mPlayer.setSmallScrnSize(mPlayWidth, mPlayHeight);
		mPlayer.setScreenMode(false);
		setFullScreen(false);
		isFullScreen = false;
	}

	/**
	 * 设置全屏模式
	 */
	public void setPlayerFullScreen() {

		FSMediaScreen.initFullScreenWidth(this);
		mPlayer.setScreenMode(true);
		setFullScreen(true);
		isFullScreen = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player can still be null if the subclass has not created it yet.
		if (mPlayer != null)
		 mPlayer.onResume();
		FSIRMonitor.getInstance().onResume(this);
		FSLiveObservable.getInstance().addObserver(observer);
	}

	@Override
	protected void onPause() {
		// The IR monitor is paused before super.onPause, which is the reverse of the order used in
		// onResume.
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
		if (mPlayer != null)
			mPlayer.onPause();
	}

	/**
	 * 关闭播放页
	 */
	public void closeActivity() {
		// If the main screen was never started, MainActivity is launched first so that finishing
		// this page still leaves the app on its main screen.
		if (!FSApp.getInstance().isMainStartted()) {
			Intent intent = new Intent(MediaBaseFragmentActivity.this, MainActivity.class);
			startActivity(intent);
		}
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each observer added in onCreate or onResume is removed here, so the singletons no longer
		// reference this activity.
		unbindService(mServiceConnection);
		FSMediaConstant.setPlayType(null);
		FSNetMonitor.getInstance().delObserver(mNetObserver);
		FSLiveObservable.getInstance().delObserver(observer);
		if(mFsNetHintWindow != null){
			mFsNetHintWindow.onDestroy();
			mFsNetHintWindow = null;
		}
		if (mPlayer != null) 
			mPlayer.onDestroy();
	}

	/**
	 * 设置全屏和非全屏样式的切换
	 * 
	 * @param flag
	 */
	protected void setFullScreen(boolean flag) {
		if (flag) {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window
			// extend past the screen decorations.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			// mRightLeftLine, mRightLayout and mIntroductionLayout are not assigned in this class,
			// so subclasses must set them before any mode switch.
			mRightLeftLine.setVisibility(View.GONE);
			mRightLayout.setVisibility(View.GONE);
			mIntroductionLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
			setPlayerDimens(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		} else {

			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Only the fullscreen bit is cleared; the other window flags keep their values.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			mRightLeftLine.setVisibility(View.VISIBLE);
			mRightLayout.setVisibility(View.VISIBLE);
			mIntroductionLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
			setPlayerDimens(mPlayWidth, mPlayHeight);
		}
	}

	/**
	 * 设置宽高
	 * 
	 * @param w
	 * @param h
	 */
	private void setPlayerDimens(int w, int h) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
		params.width = w;
		params.height = h;
		// Reassigning the params triggers a new layout pass with the new size.
		mPlayerView.setLayoutParams(params);
	}

	/**
	 * 返回键处理 keyCode 按键码 event 按键的状态
	 */

	protected boolean onBackClick(int keyCode, KeyEvent event) {

		// A result of true tells the system the key was consumed.
		boolean result = true;

		FSLogcat.i("wanglin", "onBackClick");

		// 视频没有初始化成功
		if (mPlayer == null) {

			// With no player, the default back handling runs, which closes the activity.
			result = super.onKeyDown(keyCode, event);

		} else if (mPlayer != null && mPlayer.isLockedScreen()) {
			// While the player screen is locked, back is consumed and nothing changes.
			return result;
		} else if (mPlayer != null && isFullScreen) {
			// In full screen, back only returns to the small screen and the page stays open.
			setPlayerSmallScreen();
		} else {
			closeActivity();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press is handled. Repeat events from a held key fall through to the
			// default handling, so one long press cannot close several screens.
			if (event.getRepeatCount() == 0) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->返回键");
				result = onBackClick(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->音量键加");
			if (mPlayer == null) {
				result = super.onKeyDown(keyCode, event);
			} else {
				// Volume keys are consumed here and passed to the player instead of changing the
				// system volume.
				onVolumeClick(true);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->音量键减");
			if (mPlayer == null) {
				result = super.onKeyDown(keyCode, event);
			} else {
				onVolumeClick(false);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	
	
	/**
	 * 音量增益减益
	 * @param up
	 */
	private void onVolumeClick(boolean up){
		if (mPlayer != null) {
			if(up){
				mPlayer.increaceVolume();
			}else{
				mPlayer.reduceVolume();
			}
		}
	}

	/**
	 * 播放列表滑动后的动画
	 * 
	 * @param index
	 */
	protected void slideAnimation(int index) {
		// Offsets are absolute pixels from the line's layout position. For example, with an offset
		// of 200, moving from page 0 to page 2 animates from 0 to 400. setFillAfter keeps the line
		// at the end position. The same index skips the animation.
		if (index != mcurrentViewPagerItem) {
			// 指示线移动前的坐标
			int mCurrent = mcurrentViewPagerItem * mTabLineOffset;
			// 指示线移动后的坐标
			int mTab = index * mTabLineOffset;
			TranslateAnimation animation = new TranslateAnimation(mCurrent, mTab, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			mTabLine.startAnimation(animation);
		}
	}

}
