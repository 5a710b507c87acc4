/*
 * A FrameLayout that hosts a video surface and a set of controller overlays, and drives a player
 * object through a small integer state machine. Playback is set up through setVideoURI, which
 * tears down any previous player, builds a new one for the address list and opens it once the
 * surface exists. The SurfaceHolder callback opens the player as the surface appears, and releases
 * it and remembers its position as the surface goes away. Player callbacks may arrive from other
 * threads, so they take the view's monitor and are posted to a Handler; state changes then run on
 * the thread that created the view. mCurrentState is shared by all of these paths: -1 error, 0
 * idle, 1 opening, 2 prepared, 3 playing, 4 paused, 5 complete. Controllers get numbered events
 * through notifyControllerViewEvent, plus a once-a-second schedule call while the UI timer runs.
 */
package com.obrilor.player.videoview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.IFSPlayer;
import com.obrilor.player.videoview.controllerView.FSControllerBase;
import com.obrilor.player.videoview.utils.FSPlayerNetUtil;
import com.obrilor.video.entity.AggregateUrlListEntity.Address;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器View
 */
public class FSVideoView extends FrameLayout {

	private static final String TAG = "FSVideoView";

	/**
	 * When a seek target lands within mWhenUseEndSeekToDiff ms of the end, it is pulled back by
	 * this many ms; see seekTo.
	 */
	private final int mEndSeekToDiff = 500;
	private final int mWhenUseEndSeekToDiff = 3000;

	private Context mContext;

	private View mRootView;

	public FSSurfaceView mSurfaceView;// 播放视频

	private List<FSControllerBase> mControllerViews = new ArrayList<FSControllerBase>();

	public int mSurfaceWidth;
	public int mSurfaceHeight;
	public int mVideoWidth;
	public int mVideoHeight;

	public SurfaceHolder mSurfaceHolder = null;

	private IFSPlayer mPlayer;

	/**
	 * Values used by the code: -1 error, 0 idle, 1 play requested, 2 prepared, 3 playing, 4
	 * paused, 5 completed; isInPlaybackState accepts only 2, 3 and 4.
	 */
	public int mCurrentState = 0; // 播放器当前状态

	/**
	 * Captured in surfaceDestroyed from the player's isPlaying; _onPrepared calls start() only
	 * when it is true, and rePlay and completion clear it.
	 */
	private boolean mPlayBeforeDestroy = false;// 销毁前是否播放
	private boolean mFullScreeMode = false;// 是否为全屏模式

	FSTouchManager mTouchManager = new FSTouchManager();

	/**
	 * Volatile because player callbacks read it off the view's thread; once true, most public
	 * entry points and every callback return early until doReInit or rePlay clears it.
	 */
	private volatile boolean mIsRelease = false;

	/**
	 * Start position handed to play(); set by setVideoURI(..., hisPos), refreshed in
	 * surfaceDestroyed and zeroed on completion.
	 */
	private int mHistoryPos = 0;

	/**
	 * 视频触点限制区域（在这区域以外的触点不做处理，比如controlView）
	 */
	private int mTouchLeft = 0;
	/**
	 * Insets in pixels, measured inward from each edge of the root view; touches outside the
	 * remaining rectangle are not forwarded to controllers (see mTouchListener).
	 */
	private int mTouchTop = 0;
	private int mTouchRight = 0;
	private int mTouchBottom = 0;

	/**
	 * When true, clicks are ignored entirely: there is no double-tap toggle and no touch-manager
	 * notification.
	 */
	private boolean mPauseTouchManager = false;
	private boolean mRemoveObrilorLogo = false;

	public void removeObrilorLogo(boolean b) {
		mRemoveObrilorLogo = b;
	}

	public boolean isRemoveObrilorLogo() {
		return mRemoveObrilorLogo;
	}

	public void setScreenMode(boolean isFullScreen) {
		mFullScreeMode = isFullScreen;
		// Controllers receive event code 4 with a Boolean payload for the new mode; the mode is
		// also passed to later init and reset calls.
		notifyControllerViewEvent(4, isFullScreen);
	}

	public String getCurrentPlayUrl() {
		String url = null;
		try {
			// A player of any other IFSPlayer type throws ClassCastException here, which is
			// swallowed so the method returns null; start() and pause() treat a null URL as if
			// there were no player.
			FSPlayerController playerController = (FSPlayerController) mPlayer;
			if (playerController != null)
				url = playerController.getCurrentPlayUrl();
		} catch (Exception e) {
		}
		return url;
	}

	public void setVideoViewBackground(int color) {

		setBackgroundColor(color);

		if (mRootView != null) {
			mRootView.setBackgroundColor(color);
		}
	}

	public void setVideoViewMargin(int left, int top, int right, int bottom) {
		if (mSurfaceView != null) {
			try {
				// Only changes the existing params object in place; no layout is requested here,
				// so the margins take effect at the next layout pass.
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mSurfaceView
						.getLayoutParams();
				if (flp != null) {
					flp.setMargins(left, top, right, bottom);
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	}

	public void setSurfaceViewGravity(int gravity) {
		if (mSurfaceView != null) {
			// Expects the surface to already carry FrameLayout params, and mutates them in place
			// without requesting layout.
			FrameLayout.LayoutParams lp = (LayoutParams) mSurfaceView
					.getLayoutParams();
			lp.gravity = gravity;
		}
	}

	PlayerEventListner mEventListener;

	public void setPlayerEventListner(PlayerEventListner l) {
		if (mIsRelease) {
			return;
		}
		mEventListener = l;
	}

	/**
	 * 配置MediaController到本View
	 * 
	 * @param mc
	 *            splayer的MediaController
	 * @param isOnTouch
	 *            是否动态显示mc
	 */
	public void addMediaController(FSControllerBase mc, boolean isOnTouch) {
		// init must succeed before the controller is registered; if it throws, the error is logged
		// and the controller is neither added nor given to the touch manager. With isOnTouch, the
		// controller's root view goes to mTouchManager, whose onTouch runs on each click.
		if (mIsRelease) {
			return;
		}
		try {
			mc.init(mContext, this, mFullScreeMode);

			mControllerViews.add(mc);

			if (isOnTouch) {
				View touchView = mc.getRootView();
				if (touchView != null)
					mTouchManager.addView(touchView);
			}

		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	public void removeMediaController(FSControllerBase mc) {
		// Nothing is reset on removal, and the touch manager is not told.
		if (mControllerViews.contains(mc)) {
			mControllerViews.remove(mc);
		}
	}

	public boolean isSoftPlayer() {
		return (mPlayer != null) ? mPlayer.isSoftPlayer() : false;
	}

	public void setVideoURI(String strUrl) {

		FSLogcat.d(TAG, String.format("setVideoURI->url:%s", strUrl));

		// Reuses the last stored start position, such as the one saved when the surface was
		// destroyed.
		setVideoURI(strUrl, mHistoryPos);
	}

	/**
	 * 设置单个播放地址
	 * 
	 * @param strUrl
	 * @param hisPos
	 */
	public void setVideoURI(String strUrl, int hisPos) {

		FSLogcat.i(TAG,
				"setVideoURI:" + strUrl + " tid:" + Thread.currentThread().getId());

		// Wraps the single URL as a one-element address list with duration "0", so every source
		// goes through the same list-based player path.
		Address addr = new Address();
		addr.setDuration("0");
		addr.setUrl(strUrl);
		List<Address> aLists = new ArrayList<Address>();
		aLists.add(addr);

		doReInit(hisPos, aLists);
	}

	/**
	 * 创建播放列表
	 * 
	 * @param segmentsArray
	 * @param hisPos
	 */
	public void setVideoURI(List<Address> segmentsArray, int hisPos) {

		FSLogcat.d(TAG, String.format("setVideoURI->his:%d", hisPos));

		doReInit(hisPos, segmentsArray);
	}

	/**
	 * 创建播放列表
	 * 
	 * @param segmentsArray
	 */
	public void setVideoURI(List<Address> segmentsArray) {

		FSLogcat.d(TAG, String.format("setVideoURI"));

		// Keeps mHistoryPos, so a new list resumes at the previously stored position.
		doReInit(mHistoryPos, segmentsArray);
	}

	public void rePlay() {

		FSLogcat.i(TAG, "rePlay 1>start. tid:" + Thread.currentThread().getId());

		// stop() runs before mIsRelease is cleared, so on a released view it does nothing;
		// openVideo then proceeds only if a player and a surface still exist.
		stop();
		mIsRelease = false;

		mSurfaceView.setHolderType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCurrentState = 0;

		mPlayBeforeDestroy = false;

		resetControllerView();
		openVideo();

		FSLogcat.i(TAG, "rePlay 2>end. tid:" + Thread.currentThread().getId());
	}

	/**
	 * Example: with duration 60000 and msec 58000, 61000 >= 60000, so the seek goes to 57500. With
	 * no player, getDuration is 0, so any msec of -3000 or more is shifted by 500. The listener
	 * hears the adjusted target even when no seek is issued because the player is not in a
	 * playback state.
	 */
	public void seekTo(int msec) {
		if(mIsRelease) {
			return;
		}
		// 跳转位置接近结尾时向前回退一点
		if (msec + mWhenUseEndSeekToDiff >= getDuration()) {
			msec = msec - mEndSeekToDiff;
		}

		if (mEventListener != null)
			mEventListener.onSeek(msec);

		FSLogcat.i(TAG, "seekTo:" + msec + " tid:" + Thread.currentThread().getId());

		if (isInPlaybackState()) {
			mPlayer.seekTo(msec);
		}
	}

	public boolean isError() {
		return mCurrentState == -1;
	}

	public boolean isPause() {
		return mCurrentState == 4;
	}

	public boolean isPlayComplete() {
		return mCurrentState == 5;
	}

	public int getDuration() {
		return (mPlayer != null) ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
	}

	public int getVideoWidth() {
		return (mPlayer != null) ? mPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return (mPlayer != null) ? mPlayer.getVideoHeight() : 0;
	}

	/**
	 * 返回事件
	 */
	public void goBack() {

		FSLogcat.i(TAG, "goBack. tid:" + Thread.currentThread().getId());

		if (mEventListener != null) {
			mEventListener.onGoBack();
		}
	}

	public void pause() {

		FSLogcat.i(TAG, "pause 1>start. tid:" + Thread.currentThread().getId());

		if (mIsRelease) {
			return;
		}

		// getCurrentPlayUrl returns null for a player that is not an FSPlayerController, so such a
		// player is never paused here.
		if ((null != mPlayer) && (null != getCurrentPlayUrl())) {
			if (isInPlaybackState()) {
				if (mPlayer.isPlaying()) {

					FSLogcat.i(TAG, "pause 3>pause. tid:" + Thread.currentThread().getId());

					mPlayer.pause();
					// Only a player that reports isPlaying moves to 4; a prepared but unstarted
					// player stays at 2.
					mCurrentState = 4;
				} else {

					FSLogcat.i(TAG, "pause 4>isPlaying:false. tid:"
							+ Thread.currentThread().getId());
				}
			} else {

				FSLogcat.i(TAG, String.format(
						"pause 5>isInPlaybackState:false, state:%d, tid:%d",
						mCurrentState, Thread.currentThread().getId()));
			}
		} else {

			FSLogcat.i(TAG, "pause 2>null. tid:" + Thread.currentThread().getId());
		}
	}

	public void stop() {

		FSLogcat.i(TAG, "stop 1>start. tid:" + Thread.currentThread().getId());

		if (mIsRelease) {
			return;
		}

		if (mPlayer != null) {

			FSLogcat.i(TAG, "stop 2>stop. tid:" + Thread.currentThread().getId());

			// Stops without releasing; the player object is kept and can be reopened by openVideo,
			// because the state drops back to 0.
			mPlayer.stop();
		}

		// Drops queued player callbacks, so a prepared or completion message from the stopped
		// session cannot change state afterwards.
		mPlayCallbackHandler.removeCallbacksAndMessages(null);

		mCurrentState = 0;

		FSLogcat.i(TAG, "stop 3>end. tid:" + Thread.currentThread().getId());
	}

	// 更新UI显示
	private Handler mTimerHandler = new Handler();
	/**
	 * Reschedules itself every 1000 ms on the view's thread until updateUITimer or release(true)
	 * removes it; every controller's schedule runs on each tick.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < mControllerViews.size(); i++) {
				mControllerViews.get(i).schedule();
			}

			mTimerHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 开启或关闭Timer任务
	 * 
	 * @param isStart
	 */
	public void updateUITimer(boolean isStart) {
		if (mTimerHandler != null) {
			// Clearing first keeps at most one tick loop alive even when start is requested
			// repeatedly; stopping also resets every controller.
			mTimerHandler.removeCallbacksAndMessages(null);
			if (isStart) {
				mTimerHandler.post(mTimerRunnable);
			} else {
				resetControllerView();
			}
		}
	}

	public void release(boolean cleanTargetState) {

		FSLogcat.i(TAG, "release 1>start. releaseAll:" + cleanTargetState + "tid:"
				+ Thread.currentThread().getId());

		// Uses the same monitor as every player callback, so once this block sets mIsRelease, no
		// further callback message is queued until the flag is cleared again.
		synchronized (this) {
			mIsRelease = true;
			if (mSurfaceView != null) {
				mSurfaceView.setVisibility(View.INVISIBLE);
			}
			if (mPlayer != null) {

				FSLogcat.i(TAG, "release 2>stop. tid:" + Thread.currentThread().getId());

				// Stop comes before release, and the reference is dropped so that createPlayer
				// builds a fresh player next time.
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}

			// Full teardown resets the mobile-network playback flag and discards both handlers;
			// the callbacks' null checks on mPlayCallbackHandler then stop further posts.
			if (cleanTargetState) {
				FSPlayerNetUtil.setPlayInMobile(false);

				mTimerHandler.removeCallbacksAndMessages(null);
				mPlayCallbackHandler.removeCallbacksAndMessages(null);

				mTimerHandler = null;
				mPlayCallbackHandler = null;
			}

			mCurrentState = 0;

			FSLogcat.i(TAG, "release 3>end. tid:" + Thread.currentThread().getId());
		}
	}

	public void start() {

		FSLogcat.i(TAG, "start 1>start. tid:" + Thread.currentThread().getId());

		if (mIsRelease) {
			return;
		}

		// With auto-play off, start does nothing at all, and openVideo likewise never calls play.
		if (!FSPlayerNetUtil.isAutoPlay(mContext)) {

			FSLogcat.i(TAG, "start return not auto play>start. tid:"
					+ Thread.currentThread().getId());
			return;
		}

		if ((null != mPlayer) && (null != getCurrentPlayUrl())) {

			// Only state 0 qualifies here. From idle, openVideo issues play and moves to 1, which
			// is not yet a playback state, so the actual start waits for _onPrepared.
			if (mCurrentState < 1
					&& mCurrentState != -1) {
				openVideo();
			}

			FSLogcat.d(TAG, "start->state:" + mCurrentState);

			if (isInPlaybackState() && null != mSurfaceHolder) {

				FSLogcat.i(TAG, "start 3>start. tid:" + Thread.currentThread().getId());

				// The display is reattached from the current holder before each start.
				mPlayer.setDisplay(mSurfaceHolder);
				mPlayer.start();
				mCurrentState = 3;
			}

			FSLogcat.i(TAG, "start 4>end. tid:" + Thread.currentThread().getId());

		} else {

			FSLogcat.i(TAG, "start 2>null. tid:" + Thread.currentThread().getId());
		}
	}

	public boolean isPlaying() {
		return mCurrentState == 3;
	}

	/**
	 * 某些情况下需要暂停自动触点管理，调用此方法暂停
	 */
	public void setPauseAutoTouchManager(boolean b) {
		// Only the click path reads this flag; touch events are still forwarded to controllers.
		mPauseTouchManager = b;
	}

	public FSTouchManager getAutoTouchManger() {
		return mTouchManager;
	}

	public FSVideoView(Context context) {
		super(context);
		initView(context);
	}

	public FSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public FSVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	/**
	 * 通知ControllerView消息事件
	 * 
	 * @param event
	 * @param obj
	 */
	public void notifyControllerViewEvent(int event, Object obj) {

		// Each controller receives its own pooled Message, handled synchronously on the caller's
		// thread. Codes used here: 0 open, 1 prepared, 2 seek complete, 3 touch (MotionEvent), 4
		// screen mode (Boolean).
		for (int i = 0; i < mControllerViews.size(); i++) {

			Message msg = Message.obtain();
			msg.what = event;
			msg.obj = obj;
			mControllerViews.get(i).handleMessage(msg);
		}
	}

	private void initView(Context context) {
		mContext = context;

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The inflated layout must contain an FSSurfaceView with this id; the holder callback
		// registered below drives opening and releasing the player.
		mRootView = inflate.inflate(R.layout.fs_player_view, null);

		LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);

		addView(mRootView, flp);

		mSurfaceView = (FSSurfaceView) findViewById(R.id.fp_player_surface_view);
		mSurfaceView.getHolder().addCallback(mSHCallback);

		// The touch listener returns false, so a touch also goes on to normal click handling and
		// reaches mClickListner.
		setOnClickListener(mClickListner);
		setOnTouchListener(mTouchListener);
	}

	/**
	 * 创建列表播放器
	 * 
	 * @param segmentsArray
	 */
	private void createPlayer(List<Address> segmentsArray) {

		// In doReInit the player has just been released and nulled, so this always constructs a
		// new player there; the else branch only stops an existing player.
		if (null == mPlayer) {
			mPlayer = new FSPlayerController(segmentsArray, mPlayCallback);
		} else {
			stop();
		}
	}

	private void doReInit(int hisPos, List<Address> segmentsArray) {

		FSLogcat.d(TAG, "doReInit");

		// Starts the one-second controller tick before the player is rebuilt.
		updateUITimer(true);

		mHistoryPos = hisPos;
		// release(false) keeps both handlers; mIsRelease is cleared right after so the calls below
		// are not short-circuited.
		release(false);
		mIsRelease = false;

		if (mSurfaceView != null)
			mSurfaceView.setVisibility(View.VISIBLE);

		createPlayer(segmentsArray);

		mSurfaceView.setHolderType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		resetControllerView();
		// If the surface does not exist yet, openVideo returns early and surfaceCreated opens the
		// video later.
		openVideo();

		requestLayout();
		invalidate();
	}

	private void openVideo() {

		FSLogcat.i(TAG, "openVideo 1>start. tid:" + Thread.currentThread().getId());

		if (mIsRelease) {
			return;
		}

		// Controllers get event 0 on every open attempt, before any of the checks below.
		notifyControllerViewEvent(0, null);

		if (mSurfaceHolder == null || mPlayer == null) {

			FSLogcat.i(TAG, String.format(
					"openVideo 2>null. tid:%d, url:%s", Thread.currentThread().getId(),
					getCurrentPlayUrl()));

			return;
		}

		if (FSPlayerNetUtil.isAutoPlay(mContext)) {

			// Idle, paused or error states may open; 1, 2, 3 and 5 are left alone. Playback begins
			// at mHistoryPos.
			if (mCurrentState == 0
					|| mCurrentState == 4
					|| mCurrentState == -1) {

				try {

					FSLogcat.i(
							TAG,
							String.format("openVideo 4>play. tid:%d, history:%d",
									Thread.currentThread().getId(), mHistoryPos));

					mPlayer.play(null, mSurfaceHolder, mHistoryPos);

					FSLogcat.i(TAG, "openVideo 5 . tid:"
							+ Thread.currentThread().getId());

					// 1 means play was issued; the player reports readiness through onPrepared,
					// which moves the state to 2.
					mCurrentState = 1;

					FSLogcat.i(TAG, "openVideo 6>end. tid:"
							+ Thread.currentThread().getId());
				} catch (Exception e) {

					FSLogcat.i(TAG, "openVideo 7>error. tid:"
							+ Thread.currentThread().getId());

					// A throwing play leaves state -1; openVideo may retry from there, but start()
					// will not call it.
					mCurrentState = -1;
				}
			} else {

				FSLogcat.i(TAG, String.format(
						"openVideo 3>invalid_state. tid:%d, state:%d",
						Thread.currentThread().getId(), mCurrentState));
			}
		}
	}

	private boolean isInPlaybackState() {
		return (mPlayer != null)
				&& (mCurrentState == 2
						|| mCurrentState == 3 || mCurrentState == 4);
	}

	/**
	 * 播放完成
	 * 
	 * @param player
	 */
	private void _onCompletion(IFSPlayer player) {

		// Completion also zeroes the stored position, so the next open starts from the beginning
		// unless a new position is given.
		if (mIsRelease) {
			return;
		}
		mCurrentState = 5;
		mPlayBeforeDestroy = false;
		mHistoryPos = 0;
		if (mEventListener != null) {
			mEventListener.onComplete();
		}
	}

	/**
	 * 视频大小改变事件
	 */
	private void _onVideoSizeChanged(IFSPlayer player, int width, int height) {
		if (mIsRelease) {
			return;
		}

		FSLogcat.i(TAG, "onVideoSizeChanged h:" + height + " w:" + width
				+ " tid:" + Thread.currentThread().getId());

		// The fixed buffer size uses the player's reported dimensions, while setVideoSize receives
		// the callback's width and height; a zero in either reported dimension leaves the surface
		// unchanged.
		mVideoWidth = player.getVideoWidth();
		mVideoHeight = player.getVideoHeight();

		if (mVideoWidth == 0 || mVideoHeight == 0) {
			return;
		}

		mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);

		mSurfaceView.setVideoSize(width, height);
		requestLayout();
	}

	private boolean _onError(IFSPlayer player, int what, int extra) {
		if (mIsRelease) {
			return true;
		}

		FSLogcat.i(TAG, "onError. what:" + what + " tid:"
				+ Thread.currentThread().getId());
		// Returning true reports the error as handled; state -1 makes isError true and
		// isInPlaybackState false.
		mCurrentState = -1;
		// 播放出错
		return true;
	}

	// 跳转结束事件
	private void _onSeekComplete(IFSPlayer player) {
		if (mIsRelease) {
			return;
		}
		FSLogcat.i(TAG, "onSeekComplete. tid:"
				+ Thread.currentThread().getId());
		// Event 2 lets controllers refresh after a seek.
		notifyControllerViewEvent(2, null);
	}

	private void _onPrepared(IFSPlayer player) {

		if (mIsRelease) {
			return;
		}

		// Without a surface nothing happens here: no state change, no controller event and no
		// listener call.
		if (mSurfaceHolder != null) {
			mCurrentState = 2;

			mVideoWidth = player.getVideoWidth();
			mVideoHeight = player.getVideoHeight();

			FSLogcat.i(TAG, "onPrepared 1>start:" + mVideoWidth + "|"
					+ mVideoHeight + "|tid:" + Thread.currentThread().getId());
			// If the video size is unknown, playback starts at once when it was running before the
			// surface went away. If the size is known, the buffer size is fixed and playback
			// starts only when the surface already has exactly those dimensions. Example: a
			// 1280x720 video on a 1280x720 surface starts here, while on a 1920x1080 surface it
			// does not.
			if (!(mVideoWidth != 0 && mVideoHeight != 0)) {
				if (mPlayBeforeDestroy) {
					FSLogcat.i(TAG, "onPrepared 3>start tid:"
							+ Thread.currentThread().getId());

					start();
				}
			} else {
				mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);

				mSurfaceView.setVideoSize(mVideoWidth, mVideoHeight);

				if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
					if (mPlayBeforeDestroy) {
						FSLogcat.i(TAG, "onPrepared 2>start tid:"
								+ Thread.currentThread().getId());
						start();
					}
				}
			}

			notifyControllerViewEvent(1, null);

			FSLogcat.d(TAG,
					String.format("onPrepared play:%s", mPlayBeforeDestroy));
			if (mEventListener != null) {
				mEventListener.onPrepared();
			}
		}

	}

	private void _notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer player) {
		if (mIsRelease) {
			return;
		}
		FSLogcat.i(TAG, "_notifySwitchSurfaceTypeForSoftPlayer tid:"
				+ Thread.currentThread().getId());

		// SDK level 11 and above skip this call entirely.
		if (Build.VERSION.SDK_INT < 11) {
			mSurfaceView.setHolderType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		}
	}

	private void resetControllerView() {
		// Each controller is reset with the current full-screen flag.
		for (int i = 0; i < mControllerViews.size(); i++) {
			mControllerViews.get(i).reset(mFullScreeMode);
		}
	}

	// 处理播放器Callback消息
	private Handler mPlayCallbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the view. The release flag is checked again because
			// it may have been set after the message was queued. Each code is routed to its
			// handler with arguments unpacked from arg1, arg2 and obj.
			if (mIsRelease) {
				return;
			}
			IFSPlayer player = (IFSPlayer) msg.obj;
			switch (msg.what) {

			case HANDLER_MSG_NOTIFY_SWITCH_SURFACE_TYPE_FOR_SOFT_PLAYER:
				_notifySwitchSurfaceTypeForSoftPlayer(player);
				break;

			case HANDLER_MSG_ON_VIDEO_SIZE_CHANGED:
				_onVideoSizeChanged(player, msg.arg1, msg.arg2);
				break;

			case HANDLER_MSG_ON_SEEK_COMPLETE:
				_onSeekComplete(player);
				break;

			case HANDLER_MSG_ON_ERROR:
				_onError(player, msg.arg1, msg.arg2);
				break;

			case HANDLER_MSG_ON_PREPARED:
				_onPrepared(player);
				break;

			case HANDLER_MSG_ON_COMPLETION:
				_onCompletion(player);
				break;

			}
		}
	};

	/**
	 * Handler message codes, separate from the controller event codes used in
	 * notifyControllerViewEvent.
	 */
	private final static int HANDLER_MSG_ON_ERROR = 1;
	private final static int HANDLER_MSG_NOTIFY_SWITCH_SURFACE_TYPE_FOR_SOFT_PLAYER = 2;
	private final static int HANDLER_MSG_ON_PREPARED = 3;
	private final static int HANDLER_MSG_ON_SEEK_COMPLETE = 4;
	private final static int HANDLER_MSG_ON_VIDEO_SIZE_CHANGED = 5;
	private final static int HANDLER_MSG_ON_COMPLETION = 6;

	View.OnClickListener mClickListner = new OnClickListener() {

		private long lastTouchTime = 0;
		// Two clicks less than this many ms apart count as a double tap. Example: clicks at 1000
		// and 1150 differ by 150 and toggle play/pause; clicks at 1000 and 1250 do not.
		private int DOUBLE_TOUCH_GAP = 200;

		@Override
		public void onClick(View v) {

			if (mPauseTouchManager) {
				return;
			}

			long now = System.currentTimeMillis();
			// A double tap does nothing unless the state is 2 to 4: state 3 pauses, while 2 or 4
			// starts.
			if (now - lastTouchTime < DOUBLE_TOUCH_GAP) {

				if (isInPlaybackState()) {
					if (isPlaying()) {
						pause();
					} else {
						start();
					}
				}
			}
			// The timestamp updates on every click, so three clicks 150 ms apart toggle twice.
			lastTouchTime = now;

			// Every accepted click, single or double, notifies the touch manager.
			mTouchManager.onTouch();
		}
	};

	View.OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			// Example: with root width 1080 and mTouchRight 100, any x above 980 is ignored.
			// Touches inside the region go to controllers as event 3; returning false leaves the
			// event for normal click handling.
			if (touchX < mTouchLeft || touchX > mRootView.getWidth() - mTouchRight
					|| touchY < mTouchTop || touchY > mRootView.getHeight() - mTouchBottom) {
			} else {
				notifyControllerViewEvent(3, event);
			}

			return false;
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

			FSLogcat.i(TAG, "surfaceChanged 1>start h:" + h + " w:" + w
					+ " tid:" + Thread.currentThread().getId());

			if (mIsRelease) {
				return;
			}

			// The surface size is recorded for _onPrepared's size match and passed to the player
			// on every change.
			mSurfaceWidth = w;
			mSurfaceHeight = h;

			if (mPlayer != null) {
				mPlayer.changeVideoSize(w, h);
			}

			// Restarts only when already playing and the new surface size equals the video size.
			boolean isValidState = (mCurrentState == 3);
			boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
			if ((mPlayer != null) && isValidState && hasValidSize) {

				FSLogcat.i(TAG, "surfaceChanged 2>start tid:"
						+ Thread.currentThread().getId());

				start();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			FSLogcat.i(TAG, "surfaceCreated:" + holder.hashCode() + " tid:"
					+ Thread.currentThread().getId());

			if (mIsRelease) {
				return;
			}
			// The holder is stored before openVideo, which needs both a holder and a player; the
			// listener is told after the open attempt.
			mSurfaceHolder = holder;
			openVideo();
			if (mEventListener != null) {
				mEventListener.onSurfaceCreated();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			FSLogcat.i(TAG, "surfaceDestroyed  tid:"
					+ Thread.currentThread().getId());

			// Cleared before the release check, so no later code reuses a destroyed holder.
			mSurfaceHolder = null;

			if (mIsRelease) {
				return;
			}

			if (mPlayer != null) {
				if (isInPlaybackState()) {
					// The playing flag is refreshed only in a playback state; otherwise the
					// previous value stays.
					mPlayBeforeDestroy = mPlayer.isPlaying();
				}

				int pos = mPlayer.getCurrentPosition();
				// Example: with duration 60000, a position of 30000 is saved; 0 or exactly 60000
				// keeps the old mHistoryPos.
				if (pos != 0 && pos != mPlayer.getDuration())// 除去0和结尾
					mHistoryPos = pos;

				// The player is released but the reference is kept; state 0 lets openVideo, called
				// from surfaceCreated, issue play on it again at the saved position.
				mPlayer.release();

				mCurrentState = 0;

				FSLogcat.d(
						TAG,
						String.format("surfaceDestroyed->history pos:%d, play:%s",
								mHistoryPos, mPlayBeforeDestroy));
			}

			// The state is already 0 here, so pause only logs; the saved flag and position are
			// what resume playback.
			pause();
		}

	};

	/**
	 * 播放器callback
	 */
	FSPlayerCallback mPlayCallback = new FSPlayerCallback() {

		// Every callback locks the view, the same monitor as release(). Except the ones that only
		// log or return a constant, each forwards to mPlayCallbackHandler as a fresh Message, and
		// no callback changes view state directly. Posting is skipped once released, or after
		// release(true) has nulled the handler.
		@Override
		public void seekData(int msec) {
			synchronized (FSVideoView.this) {
				FSLogcat.i(TAG, "seekData:" + msec + " tid:"
						+ Thread.currentThread().getId());
			}
		}

		@Override
		public void onVideoSizeChanged(IFSPlayer player, int width, int height) {
			synchronized (FSVideoView.this) {
				if (mIsRelease || mPlayCallbackHandler == null) {
					return;
				}

				Message msg = new Message();
				msg.what = HANDLER_MSG_ON_VIDEO_SIZE_CHANGED;
				msg.arg1 = width;
				msg.arg2 = height;
				msg.obj = player;

				mPlayCallbackHandler.sendMessage(msg);
			}
		}

		@Override
		public void onSeekComplete(IFSPlayer player) {
			synchronized (FSVideoView.this) {
				if (mIsRelease || mPlayCallbackHandler == null) {
					return;
				}

				Message msg = new Message();
				msg.what = HANDLER_MSG_ON_SEEK_COMPLETE;
				msg.obj = player;

				mPlayCallbackHandler.sendMessage(msg);
			}
		}

		@Override
		public void onPrepared(IFSPlayer player) {
			synchronized (FSVideoView.this) {
				if (mIsRelease || mPlayCallbackHandler == null) {
					return;
				}

				Message msg = new Message();
				msg.what = HANDLER_MSG_ON_PREPARED;
				msg.obj = player;

				mPlayCallbackHandler.sendMessage(msg);
			}

		}

		@Override
		public boolean onInfo(IFSPlayer player, int what, int extra) {
			synchronized (FSVideoView.this) {

				FSLogcat.i(TAG, "onInfo. tid:"
						+ Thread.currentThread().getId());

				// Info events are only logged and reported as handled.
				return true;
			}
		}

		@Override
		public boolean onError(IFSPlayer player, int what, int extra) {
			synchronized (FSVideoView.this) {
				if (mIsRelease || mPlayCallbackHandler == null) {
					return true;
				}

				Message msg = new Message();
				msg.what = HANDLER_MSG_ON_ERROR;
				msg.arg1 = what;
				msg.arg2 = extra;
				msg.obj = player;

				mPlayCallbackHandler.sendMessage(msg);
				return true;
			}
		}

		@Override
		public void onCompletion(IFSPlayer player) {
			synchronized (FSVideoView.this) {
				if (mIsRelease || mPlayCallbackHandler == null) {
					return;
				}

				Message msg = new Message();
				msg.what = HANDLER_MSG_ON_COMPLETION;
				msg.obj = player;

				mPlayCallbackHandler.sendMessage(msg);
			}
		}

		@Override
		public boolean onCached(IFSPlayer player, int percent, String fhash,
				String path) {
			synchronized (FSVideoView.this) {
				// Always reports false; the buffering updates below are ignored.
				return false;
			}
		}

		@Override
		public void onBufferingUpdate(IFSPlayer player, int percent) {
			synchronized (FSVideoView.this) {
			}
		}

		@Override
		public SurfaceHolder getSurfaceHolder() {
			synchronized (FSVideoView.this) {

				FSLogcat.i(TAG, "getDisplay tid:"
						+ Thread.currentThread().getId());

				// Returns the surface's holder whether or not surfaceCreated has run, unlike
				// mSurfaceHolder, which is null until then.
				return mSurfaceView.getHolder();
			}
		}

		@Override
		public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer player) {
			synchronized (FSVideoView.this) {
				if (mIsRelease || mPlayCallbackHandler == null) {
					return;
				}

				Message msg = new Message();
				msg.what = HANDLER_MSG_NOTIFY_SWITCH_SURFACE_TYPE_FOR_SOFT_PLAYER;
				msg.obj = player;

				mPlayCallbackHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 设置被限制的触点区域（在这区域以外的触点不做处理，比如controlView）
	 */
	public void setTouchLimitRegion(int left, int top, int right, int bottom) {
		// These values are insets from the root view's edges, not coordinates; for example (0, 0,
		// 0, 200) ignores the bottom 200 pixels.
		mTouchLeft = left;
		mTouchTop = top;
		mTouchRight = right;
		mTouchBottom = bottom;
	}

}
