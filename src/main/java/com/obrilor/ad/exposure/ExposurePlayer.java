/*
 * Shows a video ad full screen in landscape, on top of ExposureBase. onCreate reads the URL and
 * title from the bundle, creates the player and registers a screen-off and user-present receiver;
 * the first onResume schedules playback two seconds later. Player callbacks and touch, click and
 * seek events post codes to UpdateHandler, which switches the buffering, failure and mobile-data
 * overlays and refreshes progress once a second while the controls are shown. On a non-Wi-Fi
 * network, playback waits until the user accepts mobile data. Pauses caused by screen lock,
 * onPause and the network are undone through mPausedByLockScrn, mIsAutoPause and mPauseByMobNetwk,
 * and completion finishes the activity.
 */
package com.obrilor.ad.exposure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;

import java.lang.ref.WeakReference;

/*
 * 曝光事件视频播放界面
 */
public class ExposurePlayer extends ExposureBase implements View.OnTouchListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, FSPlayerCallback,
		SurfaceHolder.Callback {
	/**
	 * Codes for UpdateHandler's what field; each code maps to one UI step that runs on the
	 * handler's looper.
	 */
	class Msg {
		public static final int MSG_HIDDEN_CTRL = 1; // 隐藏控制区
		public static final int MSG_SHOW_VIEW = 2; // 显示渲染区
		public static final int MSG_SHOW_MOB_NETWK = 3; // 显示移动网络数据提示
		public static final int MSG_SHOW_FAILED = 4; // 显示失败
		public static final int MSG_SHOW_BUFFER = 5; // 显示缓冲
		public static final int MSG_HIDDEN_BUFFER = 6; // 隐藏缓冲
		public static final int MSG_UPDT_PLAY_INFO = 7; // 更新播放进度
		/**
		 * Posted 1000 ms after start() in onPrepared, so the loading overlays are cleared once
		 * playback has begun.
		 */
		public static final int MSG_START_PLAY = 8;
	}

	/**
	 * 播放界面上可点击的控件,按view id查找
	 */

	public enum Widget {
		/**
		 * Maps the id of a clicked view to an action, so onClick can switch on an enum instead of
		 * raw ids.
		 */
		BACK("返回", "goback", R.id.flscrn_ad_back_layout),
		FAILED("失败重试", "failed_retry", R.id.flscrn_ad_failed_retry_layout),
		REPLAY("重播", "replay", R.id.flscrn_ad_replay_btn_layout),
		MOBILE("移动网络", "mobile_network", R.id.flscrn_ad_use_mobile_data_btn),
		PPBTN("暂停或者播放按钮", "play_or_pause", R.id.flscrn_ad_play_or_pause_btn),
		/**
		 * Its id of -1 makes find return it for any id not listed above; onClick's default branch
		 * ignores it.
		 */
		UNKNOWN("未知的", "unknown", -1);

		public String name;
		public String code;
		public int id;

		private Widget(String _name, String _code, int _id) {
			name = _name;
			code = _code;
			id = _id;
		}

		/**
		 * Linear scan over values() that stops at the first match, so if two entries shared an id
		 * the earlier one would win.
		 */
		public static Widget find(int _id) {
			Widget found = UNKNOWN;
			for (Widget widget : values()) {
				if (_id == widget.id) {
					found = widget;
					break;
				}
			}
			return found;
		}
	}

	/**
	 * Delay in ms (5000) before the control area hides itself, counted from when it is shown, from
	 * a play/pause tap or from the end of a seek drag.
	 */
	private final int UPDT_GAP = 5 * 1000;
	/**
	 * Period in ms (1000) of the progress refresh loop while the controls are visible.
	 */
	private final int UPDT_PLAY_INFO = 1000;
	/**
	 * Holds the screen only through a WeakReference, so queued delayed messages do not keep it
	 * reachable; a message that arrives after the screen is collected is dropped.
	 */
	static class UpdateHandler extends Handler {
		private final WeakReference<ExposurePlayer> mRef;
		public UpdateHandler(ExposurePlayer _ref) {
			mRef = new WeakReference<ExposurePlayer>(_ref);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mRef.get() != null) {
				ExposurePlayer screen = mRef.get();
				switch (msg.what) {
				// Hiding the controls also stops the periodic refresh, because nothing on screen
				// would show it.
				case Msg.MSG_HIDDEN_CTRL:
					removeMessages(Msg.MSG_HIDDEN_CTRL);
					screen.hiddenCtrlView();
					removeMessages(Msg.MSG_UPDT_PLAY_INFO);
					break;
				case Msg.MSG_SHOW_VIEW:
					removeMessages(Msg.MSG_SHOW_VIEW);
					screen.showDispView();
					break;
				case Msg.MSG_SHOW_MOB_NETWK:
					screen.showMobNetwkTip();
					break;
				case Msg.MSG_SHOW_FAILED:
					screen.showFailedTip();
					break;
				case Msg.MSG_SHOW_BUFFER:
					screen.showBuffering();
					break;
				case Msg.MSG_HIDDEN_BUFFER:
					screen.hiddenBuffering();
					break;
				// Self-rescheduling loop: a queued duplicate is removed first so only one chain is
				// pending, then the message re-posts itself 1000 ms later. It stops only when
				// MSG_HIDDEN_CTRL, a hiding touch or onDestroy removes it.
				case Msg.MSG_UPDT_PLAY_INFO:
					removeMessages(Msg.MSG_UPDT_PLAY_INFO);
					screen.updatePlayInfo();
					sendEmptyMessageDelayed(Msg.MSG_UPDT_PLAY_INFO,
							screen.UPDT_PLAY_INFO);
					break;
				case Msg.MSG_START_PLAY:
					removeMessages(Msg.MSG_START_PLAY);
					screen.updteUiForPlay();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	private LinearLayout mBuffLayout; // 缓冲区
	private LinearLayout mMobDataTipLayout; // 移动数据播放提示
	private LinearLayout mTipLayout; // 播放相关浮层区,包括提示,loading,结束后的重播界面
	private LinearLayout mLoadingLayout; // 视频未起播时的poloading,中间环形
	private LinearLayout mReplayLayout; // 重播界面
	private LinearLayout mFailedLayout; // 播放失败
	private LinearLayout mRetryBtn; // 播放失败后的重试
	private LinearLayout mBackLayout; // 返回按钮
	private LinearLayout mReplayBtn; // 按钮--播放完成后全图前贴,
	private ImageButton mUseMobDataBtn; // 移动网络

	private RelativeLayout mCtrLayout; // 控制区
	private TextView mVideoNameView; // 视频名称
	private TextView mPlayedTimeView; // 当前位置
	private TextView mDurationView; // 总时长
	private ImageButton mPlayBtn; // 播放按钮
	private SeekBar mPlayedProgrs; // 播放进度条

	private String mPath; // 视频地址
	/**
	 * Set in onPrepared and cleared in onError; seeking, the progress refresh and the play/pause
	 * button act only while it is true.
	 */
	private boolean mIsPrepared = false; // 是否已经准备好
	/**
	 * Keeps onPrepared from starting playback after the user has paused.
	 */
	private boolean mIsManualPause = false; // 是否手动暂停播放
	private boolean mCanUseMobNetwk = false; // 是否可以使用移动网络
	private boolean mPausedByLockScrn = false; // 是否通过锁屏暂停了播放器
	/**
	 * Stays true until onPrepared holds playback for mobile data; mUseMobNetwk then knows the
	 * player is already prepared and only needs start() instead of a new play().
	 */
	private boolean mInterruptWhenInit = true;
	/**
	 * Ensures the delayed first play is scheduled on the first onResume only.
	 */
	private boolean mPlayed = false; // 播放了?

	private SurfaceView mAdView; // 渲染
	private SurfaceHolder mHolder;
	/**
	 * Letterbox params from the last video size, applied again when the configuration changes back
	 * to landscape.
	 */
	private FrameLayout.LayoutParams mAdDispParam; // 渲染界面
	private DisplayMetrics dm;
	private AudioManager mAudioMnger; // 音量调节
	private PowerManager.WakeLock mWakeLock;
	private LockScreenReceiver mReceiver; // 接收锁屏信号
	private UpdateHandler mUpdateHandler; // 更新UI

	private IFSPlayer mPlayer;
	/**
	 * Set when onPause pauses a playing player; the next surface callback consumes it to reattach
	 * the display and restart.
	 */
	private boolean mIsAutoPause = false;
	/**
	 * Set when playback is held because the network is not Wi-Fi; a Wi-Fi notification resumes
	 * playback only when it is set.
	 */
	private boolean mPauseByMobNetwk;

	public ExposurePlayer(Activity act) {
		super(act);
	}

	@Override
	public void setContentView() {
		// The orientation is requested before the layout is inflated.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		activity.setContentView(R.layout.activity_exposrue_play);
	}

	@Override
	public void onCreate() {
		// The handler and views must exist before initData writes the title; the player and
		// receiver are set up only when initData found a URL, otherwise the activity is already
		// finishing.
		mUpdateHandler = new UpdateHandler(this);
		mAudioMnger = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		findView();
		initListener();
		boolean result = initData();
		if (result) {
			try {
				// A failure here is only logged; play() creates the player again while mPlayer is
				// still null.
				mPlayer = FSPlayerFactory.create(this);
			} catch (Exception e) {
				FSLogcat.d(TAG, "onCreate() ", e);
			}

			try {
				mReceiver = new LockScreenReceiver();
				IntentFilter recFilter = new IntentFilter();
				recFilter.addAction(Intent.ACTION_SCREEN_OFF);
				recFilter.addAction(Intent.ACTION_USER_PRESENT);
				registerReceiver(mReceiver, recFilter);
			} catch (Exception ex) {
				FSLogcat.d(TAG, "onCreate() registe receiver ", ex);
			}
		}
	}

	private void findView() {
		mAdView = (SurfaceView) findViewById(R.id.adplayer_surface);
		mHolder = mAdView.getHolder();
		// The surface callbacks keep mHolder current, and play() hands that holder to the player.
		mHolder.addCallback(this);
		mBackLayout = (LinearLayout) findViewById(R.id.flscrn_ad_back_layout);

		mBuffLayout = (LinearLayout) findViewById(R.id.player_buffering_layout);
		mMobDataTipLayout = (LinearLayout) findViewById(R.id.player_mobile_data_tip_layout);
		mTipLayout = (LinearLayout) findViewById(R.id.flscrn_ad_over_or_error_layout);
		mLoadingLayout = (LinearLayout) findViewById(R.id.player_loading_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.flscrn_ad_failed_tip_layout);
		mRetryBtn = (LinearLayout) findViewById(R.id.flscrn_ad_failed_retry_layout);
		mReplayLayout = (LinearLayout) findViewById(R.id.flscrn_ad_replay_layout);
		mReplayBtn = (LinearLayout) findViewById(R.id.flscrn_ad_replay_btn_layout);
		mVideoNameView = (TextView) findViewById(R.id.player_flscreen_media_title);
		mPlayedTimeView = (TextView) findViewById(R.id.player_flscreen_played_time);
		mDurationView = (TextView) findViewById(R.id.player_fl_scrn_duration);
		mUseMobDataBtn = (ImageButton) findViewById(R.id.flscrn_ad_use_mobile_data_btn);

		mPlayBtn = (ImageButton) findViewById(R.id.flscrn_ad_play_or_pause_btn);
		mPlayedProgrs = (SeekBar) findViewById(R.id.ad_seekbar_play);

		mCtrLayout = (RelativeLayout) findViewById(R.id.flscreen_ad_control_layout);
	}

	private void initListener() {
		mAdView.setOnTouchListener(this);
		mBackLayout.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);
		mReplayBtn.setOnClickListener(this);
		mUseMobDataBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mPlayedProgrs.setOnSeekBarChangeListener(this);
	}

	/**
	 * Returns true only when the intent exists and carries a non-empty URL; in both other cases it
	 * calls finish() and returns false. A null or empty title is shown as an empty string.
	 */
	private boolean initData() {
		boolean result = false;
		if (activity.getIntent() == null) {
			activity.finish();
		} else {
			mPath = getBundle("com.obrilor.ad.url");
			if (TextUtils.isEmpty(mPath)) {
				activity.finish();
			} else {
				String title = getBundle("com.obrilor.ad.title");
				mVideoNameView.setText(TextUtils.isEmpty(title) ? ""
						: title);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 锁屏处理
	 */
	class LockScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// Screen off pauses only a player that is playing, and marks it so that resumeEvent
			// restarts it after unlock. User present (unlock) runs resumeEvent, which also takes
			// the wake lock again.
			if (_intent != null && _intent.getAction() != null) {
				String action = _intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					if ((mPlayer != null) && mPlayer.isPlaying()) {
						mPausedByLockScrn = true;
						mPlayer.pause();
					}
				} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
					FSLogcat.d(TAG, "onReceive() ACTION_USER_PRESENT");
					resumeEvent();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// resumeEvent runs on every resume. The first play is scheduled only once, 2000 ms later,
		// and is skipped if the activity is finishing by then.
		resumeEvent();
		if (!mPlayed) {
			mPlayed = true;
			FSExecutor.getInstance().submitDelay(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						play();
					}
				}
			}, 2 * 1000L);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Undoes what resumeEvent acquired (network observer, wake lock), so each resume and pause
		// stay paired. A playing player is paused and flagged so a surface callback can restart
		// it.
		try {
			FSNetMonitor.getInstance().delObserver(mNetwkObserver);
		} catch (Exception ex) {
			FSLogcat.d(TAG, "onPause() unregister network listener", ex);
		}

		try {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		} catch (Exception ex) {
			FSLogcat.i(TAG, "onDestroy() release wakelock ", ex);
		}

		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mIsAutoPause = true;
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		// Clearing every queued message stops the refresh loop and any pending overlay change
		// before the player is released.
		mUpdateHandler.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
				FSLogcat.d(TAG, "onDestroy() release player ", e);
			}
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration _newCfg) {
		super.onConfigurationChanged(_newCfg);
		// Does nothing until onVideoSizeChanged has computed params; after that they are applied
		// again on each return to landscape.
		if (_newCfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mAdDispParam != null) {
				mAdView.setLayoutParams(mAdDispParam);
			}
		}
	}

	@Override
	public boolean onTouch(View _v, MotionEvent _event) {
		// A touch-down toggles the control area. Showing it starts the refresh and schedules auto-hide.
		// Only the showing case returns false and lets the event through.
		boolean consume = true;
		// Moves other than touch-down are consumed without any change.
		if (_event.getAction() != MotionEvent.ACTION_DOWN) {
			return consume;
		}
		if (mCtrLayout.getVisibility() == View.VISIBLE) {
			mCtrLayout.setVisibility(View.GONE);
			mUpdateHandler.removeMessages(Msg.MSG_UPDT_PLAY_INFO);
		} else {
			// The refresh is sent before the layout is shown, so progress appears at once;
			// auto-hide follows 5000 ms later.
			mUpdateHandler.sendEmptyMessage(Msg.MSG_UPDT_PLAY_INFO);
			mCtrLayout.setVisibility(View.VISIBLE);
			mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL,
					UPDT_GAP);
			consume = false;
		}
		return consume;
	}

	@Override
	public void onClick(View _v) {
		switch (Widget.find(_v.getId())) {
		case BACK:// 标题区返回按钮
			activity.finish();
			break;
		case FAILED:// 失败后重试
			// play() returns false only when creating the player or calling play throws. On
			// success the failure overlay gives way to the loading spinner, which MSG_START_PLAY
			// later hides.
			boolean result = play();
			if (!result) {
				mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
			} else {
				mFailedLayout.setVisibility(View.GONE);
				mTipLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
			break;
		case REPLAY:// 播放完成后的重播,走重试逻辑
			// Same path as retry, but the failed layout is left as it is.
			result = play();
			if (!result) {
				mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
			} else {
				mTipLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
			break;
		case MOBILE:// 移动网络
			mUseMobNetwk(_v);
			break;
		case PPBTN:// 播放或者暂停
			// Ignored until the player is prepared. The pending auto-hide is cancelled and then
			// set again for 5000 ms, so the controls stay up after a tap. The button shows the
			// action of the next tap: the play image while paused.
			if (mPlayer != null && mIsPrepared) {
				mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
				boolean isPlaying = mPlayer.isPlaying();
				if (isPlaying) {
					mIsManualPause = true;
					mPlayBtn.setBackgroundResource(R.drawable.background_playbtn);
					mPlayer.pause();
				} else {
					mIsManualPause = false;
					mPlayBtn.setBackgroundResource(R.drawable.background_pausebtn);
					mPlayer.start();
				}
				mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL,
						UPDT_GAP);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys are consumed (true) on both down and up, but only down changes the volume;
		// other keys go to the base class.
		boolean isDisp = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					adjustVolume(false);
				} catch (Exception ex) {
					FSLogcat.d(TAG, "dispatchKeyEvent() ", ex);
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					adjustVolume(true);
				} catch (Exception ex) {
					FSLogcat.d(TAG, "dispatchKeyEvent() ", ex);
				}
			}
		} else {
			isDisp = super.dispatchKeyEvent(event);
		}
		return isDisp;
	}

	@Override
	public void onProgressChanged(SeekBar _bar, int _progrs, boolean _flag) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar _bar) {
		// The controls must not hide while the user drags the bar.
		mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
	}

	@Override
	public void onStopTrackingTouch(SeekBar _bar) {
		mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);
		// seek
		if (mIsPrepared) {
			int prgrs = _bar.getProgress();
			// The bar is read as 0–100 percent, the range updatePlayInfo writes. Example: duration
			// 90000 ms, progress 40 → seekTo(90000*40/100) = seekTo(36000).
			mPlayer.seekTo(mPlayer.getDuration() * prgrs / 100);
		}
	}

	/** ----UI操作---- */

	/**
	 * 隐藏播放控制区
	 */
	private void hiddenCtrlView() {
		mCtrLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示播放渲染区
	 */
	private void showDispView() {
		mAdView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示移动网络数据播放提示
	 */
	private void showMobNetwkTip() {
		FSLogcat.d(TAG, "showMobDataTip() ");
		mReplayLayout.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.GONE);
		mMobDataTipLayout.setVisibility(View.VISIBLE);
		mTipLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示广告失败
	 */
	private void showFailedTip() {
		FSLogcat.d(TAG, "showFailedTip() ");
		mReplayLayout.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.VISIBLE);
		mMobDataTipLayout.setVisibility(View.GONE);
		mTipLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示播放缓冲
	 */
	private void showBuffering() {
		mBuffLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏播放缓冲
	 */
	private void hiddenBuffering() {
		mBuffLayout.setVisibility(View.GONE);
	}

	/**
	 * 更新播放信息
	 */
	private void updatePlayInfo() {
		// Progress is an integer percent: position 45000 of 180000 gives 25. Nothing is updated
		// while the duration is 0 or unknown, which also avoids dividing by zero.
		if (mIsPrepared) {
			int durationInt = mPlayer.getDuration();
			if (durationInt > 0) {
				int currPosition = mPlayer.getCurrentPosition();
				int progrs = currPosition * 100 / durationInt;
				String durationStr = FSTime.getFormatTimeStr(durationInt);
				String currPositionStr = FSTime
						.getFormatTimeStr(currPosition);
				mPlayedProgrs.setProgress(progrs);
				mPlayedTimeView.setText(currPositionStr);
				mDurationView.setText(durationStr);
			}
		}
	}
	
	/**
	 * Clears every overlay, controls included, once playback has started.
	 */
	public void updteUiForPlay(){
		if (!activity.isFinishing()) {
			mLoadingLayout.setVisibility(View.GONE);
			mTipLayout.setVisibility(View.GONE);
			mBuffLayout.setVisibility(View.GONE);
			mCtrLayout.setVisibility(View.GONE);
		}
	}

	/** ----播放器回调---- */
	@Override
	public void onPrepared(IFSPlayer _player) {
		// On an available non-Wi-Fi network without mobile-data consent, the prepared player stays
		// stopped and the tip is shown, with mInterruptWhenInit=false so the tip's button resumes
		// rather than replays. Otherwise the player starts unless the user paused it by hand.
		if (!activity.isFinishing()) {
			mIsPrepared = true;
			if (FSDevice.Network.isAvailable(activity)
					&& FSDevice.Network.getType(activity) != FSDevice.Network.Type.WIFI
					&& !mCanUseMobNetwk) {
				FSLogcat.d(TAG,
						"notify() pause play network by mobile data flow");
				mPauseByMobNetwk = true;
				mInterruptWhenInit = false;
				if (mUpdateHandler != null) {
					mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_MOB_NETWK);
				}
			} else {
				if (!mIsManualPause) {
					mUpdateHandler.sendEmptyMessage(Msg.MSG_UPDT_PLAY_INFO);
					mPlayer.start();
					mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_START_PLAY,1000);
				}
			}
		}
	}

	@Override
	public boolean onError(IFSPlayer _player, int _what, int _extra) {
		// Shows the failure tip, then swaps the failed player for a new one so that the retry
		// button's play() has a player to use.
		mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
		mIsPrepared = false;
		try {
			mPlayer.release();
			mPlayer = FSPlayerFactory.create(this);
		} catch (Exception e) {
			FSLogcat.d(TAG, "", e);
		}
		return true;
	}

	@Override
	public boolean onInfo(IFSPlayer _player, int _what, int _extra) {
		// Only MediaPlayer's buffering start and end codes act, by showing or hiding the buffering
		// overlay; every code returns true.
		switch (_what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_BUFFER);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mUpdateHandler.sendEmptyMessage(Msg.MSG_HIDDEN_BUFFER);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCompletion(IFSPlayer _player) {
		// Completion closes the screen, so this path never shows the replay layout.
		activity.finish();
	}

	@Override
	public void onBufferingUpdate(IFSPlayer _player, int _percent) {

	}

	@Override
	public void onVideoSizeChanged(IFSPlayer _player, final int _width,
			final int _height) {
		// Sizes of 1 or less are ignored. Layout changes are posted to a Handler on the main
		// looper, so views are touched on the UI thread. Equal margins centre the fitted box:
		// screen 1920x1080, video 640x480 gives 1440x1080, margins 240 left and right and 0 top
		// and bottom.
		if (_width > 1 && _height > 1) {
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Handler handler = new Handler(activity.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Pair<Integer, Integer> size = computeDisplay(
							dm.widthPixels, dm.heightPixels, _width, _height);
					if (size != null) {
						mAdDispParam = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT);
						int horzGap = (dm.widthPixels - size.first) / 2;
						int vertGap = (dm.heightPixels - size.second) / 2;
						mAdDispParam.setMargins(horzGap, vertGap, horzGap,
								vertGap);
						mAdView.setLayoutParams(mAdDispParam);
					}
				}
			};
			handler.sendMessage(new Message());
		}
	}

	@Override
	public boolean onCached(IFSPlayer _player, int _cache, String _path,
			String _localCachePath) {
		return false;
	}

	@Override
	public void onSeekComplete(IFSPlayer _player) {

	}

	@Override
	public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer _player) {

	}

	/**
	 * Steps by a tenth of the maximum, with integer division, and clamps to 0..max. Example: max
	 * 15 gives a step of 1; a maximum below 10 gives a step of 0, so the keys then leave the
	 * volume unchanged.
	 */
	private void adjustVolume(boolean _volumeAdd) {
		int maxVol = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (maxVol > 0) {
			int vol = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 每次调节为最大音量值的十分之一
			if (_volumeAdd) {
				vol += maxVol / 10;
			} else {
				vol -= maxVol / 10;
			}
			if (vol > maxVol) {
				vol = maxVol;
			}
			if (vol < 0) {
				vol = 0;
			}
			mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
					AudioManager.FLAG_PLAY_SOUND
							| AudioManager.FLAG_SHOW_UI);
		}
	}

	private void resumeEvent() {
		// Does nothing while the keyguard is locked; the receiver calls it again on unlock.
		boolean isLocked = FSDevice.Dev.isLockScreen(activity);
		if (!isLocked) {
			try {
				// A held lock is released before a new one is made, so at most one is held.
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				mWakeLock = ((PowerManager) activity
						.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wakelock");
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			} catch (Exception ex) {
				FSLogcat.d(TAG, "onResume() creae wakelock ", ex);
			}

			try {
				FSNetMonitor.getInstance().addObserver(mNetwkObserver);
			} catch (Exception ex) {
				FSLogcat.d(TAG, "onResume() register network listener",
						ex);
			}

			// Restarts only a player that the screen-off handler paused.
			if (mPausedByLockScrn) {
				mPausedByLockScrn = false;
				mPlayer.start();
			}
		}
	}

	/**
	 * On Wi-Fi, restarts a prepared player only if it was held for mobile data. On any other
	 * available network, unless mobile data was accepted, it pauses and shows the tip. A missing
	 * action, no network or an empty path only logs or does nothing.
	 */
	private FSNetObserver mNetwkObserver = new FSNetObserver() {
		@Override
		public void notify(FSNetObserver.NetAction _action) {
			if (_action == null) {
				FSLogcat.d(TAG, "notify() param action is null");
			} else {
				if (!_action.isAvailable()) {
					FSLogcat.d(TAG, "notify() network is not available");
				} else {
					if (!TextUtils.isEmpty(mPath)) {
						if (_action.isWifi()) {
							FSLogcat.d(TAG, "notify() network is wifi");
							if ((mPlayer != null) && mIsPrepared
									&& mPauseByMobNetwk) {
								mPauseByMobNetwk = false;
								mPlayer.start();
							}
						} else {
							if (!mCanUseMobNetwk) {
								mPauseByMobNetwk = true;
								if (mPlayer != null) {
									mPlayer.pause();
								}
								mUpdateHandler
										.sendEmptyMessage(Msg.MSG_SHOW_MOB_NETWK);
							}
						}
					}
				}
			}

		}
	};

	private void mUseMobNetwk(View _v) {
		// The button stays disabled while acting and is enabled again only on the success paths
		// below.
		_v.setEnabled(false);
		// Consent is recorded only if the device is on an available non-Wi-Fi network at the time
		// of the tap.
		mCanUseMobNetwk = (FSDevice.Network.getType(activity) != FSDevice.Network.Type.WIFI)
				&& FSDevice.Network.isAvailable(activity);
		if (mInterruptWhenInit) {
			boolean result = play();
			if (!result) {
				mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
			} else {
				mLoadingLayout.setVisibility(View.VISIBLE);
				mTipLayout.setVisibility(View.GONE);
				_v.setEnabled(true);
			}
		} else {
			if (mPlayer == null) {
				_v.setEnabled(true);
			} else if (mIsPrepared) {
				mPlayer.start();
				mTipLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				_v.setEnabled(true);
			}
		}
	}

	/**
	 * Creates the player on demand and plays mPath on the current holder from position 0; any
	 * exception is logged and gives false.
	 */
	private boolean play() {
		boolean result = false;
		try {
			if (mPlayer == null) {
				mPlayer = FSPlayerFactory.create(this);
			}
			mPlayer.play(mPath, mHolder, 0);
			result = true;
		} catch (Exception e) {
			FSLogcat.d(TAG, "", e);
		}
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder _holder) {
		// Keeps the newest holder for later play() calls. After an onPause auto-pause, the first
		// surface callback reattaches the display and restarts; clearing the flag stops
		// surfaceChanged from starting a second time.
		mHolder = _holder;
		if (mIsAutoPause && mPlayer != null) {
			mIsAutoPause = false;
			mPlayer.setDisplay(_holder);
			mPlayer.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder _holder, int _format, int _width,
			int _height) {
		mHolder = _holder;
		if (mIsAutoPause && mPlayer != null) {
			mIsAutoPause = false;
			mPlayer.setDisplay(_holder);
			mPlayer.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder _holder) {

	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		// Returns the holder last reported by the surface callbacks, or the one from findView
		// before any callback.
		return mHolder;
	}

	@Override
	public void seekData(int msec) {

	}

	/**
	 * Fits the video's aspect ratio inside the screen. Returns null for a zero-sized screen, and
	 * the full screen when the video size is unknown (≤1).
	 */
	public Pair<Integer, Integer> computeDisplay(int sWidth, int sHeight,
			int vWidth, int vHeight) {
		FSLogcat.d(TAG,
				"calcDisplaySize() sWidth=" + sWidth + ",sHeight=" + sHeight
						+ ",vWidth=" + vWidth + ",vHeight=" + vHeight);
		if (sWidth == 0 || sHeight == 0) {
			return null;
		}
		if ((vWidth <= 1) || (vHeight <= 1)) {
			return Pair.create(sWidth, sHeight);
		}

		int tWidth = 0;
		int tHeight = 0;
		float rw = (float) sWidth / sHeight;
		// A wide screen fills its height first: screen 1920x1080, video 2000x800 gives width 2700,
		// too wide, so it falls back to 1920 wide and 1920*800/2000 = 768 high. A portrait or
		// square screen fills its width first.
		if (rw > 1.0f) {
			// 按照高度铺满
			tHeight = sHeight;
			tWidth = tHeight * vWidth / vHeight;
			if (tWidth > sWidth) {
				tWidth = sWidth;
				tHeight = tWidth * vHeight / vWidth;
			}
		} else {
			// 按照宽度铺满
			tWidth = sWidth;
			tHeight = tWidth * vHeight / vWidth;
			if (tHeight > sHeight) {
				tHeight = sHeight;
				tWidth = tHeight * vWidth / vHeight;
			}
		}
		FSLogcat.d(TAG, "calcDisplaySize()  tWidth=" + tWidth
				+ ",tHeight=" + tHeight);
		return Pair.create(tWidth, tHeight);
	}
}
