/*
 * Binds an IMediaPlayer, chosen by player type through PlayerFactory, to a SurfaceView placed in
 * the IPlayView's container, and drives playback through PlayControl. Media events arrive in
 * mIMediaPlayerCallback and are forwarded to the IPlayView. A one-second timer polls the position
 * to update progress and detect stalls, while a separate 40-second runnable reports a timeout if
 * loading never completes. Playback can wait for the surface: mNeedPlayWhenSurfaceCreated defers
 * playUrl until surfaceCreated. Position and duration are saved as history when the surface is
 * destroyed.
 */
package com.obrilor.nplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrilor.nplayer.control.PlayControl;
import com.obrilor.nplayer.iplay.IMediaPlayer;
import com.obrilor.nplayer.iplay.IMediaPlayerCallback;
import com.obrilor.nplayer.iplay.IPlayCallback;
import com.obrilor.nplayer.iplay.IPlayView;
import com.obrilor.nplayer.pool.PlayerThreadPool;
import com.obrilor.nplayer.tools.LogManager;

public abstract class  BasePlay {
	
	protected static final String TAG = "BasePlay";
	protected IMediaPlayer mMediaPlayer;
	protected IPlayView mIPlayView;
	protected FrameLayout mPlayViewContainer;
	protected SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	protected boolean surfaceViewCreated = false;// SurfaceView是否创建成功
	protected String mUrl = null;
	protected PlayControl mPlayControl;
	protected PlayerThreadPool mExecutor = null;
	/**
	 * When above 0, onPrepared seeks here instead of starting, and onSeekComplete then starts
	 * playback.
	 */
	protected int historyPos = 0;
	/**
	 * Only value 2 makes changeVideoSize cast mMediaPlayer to SoftPlayer.
	 */
	protected int mPlayerType = 1;// 播放器类型
	// 控件相关
	protected boolean mAutoPlay = true;
	/**
	 * Set true when the player is prepared but playback is not started automatically.
	 */
	protected boolean isWaiting = false;
	protected boolean mAllowPlay = true;
	protected boolean mIsLocalVideo = false; // 使用本地视频

	protected int mCurrentPlayPos = 0;
	protected int mDuration = 0;
	
	// 回调
	protected IPlayCallback mIPlayCallback = null;

	// 计时器相关
	protected Handler mTimerHandler = new Handler();
	public final static int TIME_INTERVAL = 1000;
	public final static int MSG_OUT_TIME = 1;
	/**
	 * 40000 ms, used both as the stall limit of the polling timer and as the delay of
	 * mOutTimeRunnable.
	 */
	public final static int TIME_OUT = 40 * 1000;// 超时为40s
	public final static int TIME_OUT_ERROR = -40;
	protected boolean mStopTimer = false;
	protected boolean isTimerRunning = false;

	/**
	 * lastPosition and times count consecutive one-second ticks on which the position did not
	 * move.
	 */
	private int lastPosition = 0;
	private int times = 0;

	/**
	 * Each tick pushes the polled position to the view and compares it with the last one. A moving
	 * position resets the stall count, and a stuck one raises it. The runnable reposts itself
	 * every TIME_INTERVAL until mStopTimer is seen.
	 */
	protected Runnable mTimerRunnable = new Runnable() {
		public void run() {
			if (mStopTimer) {
				isTimerRunning = false;
				return;
			} else {

				LogManager.d(TAG, "mTimerRunnable  CurrentPosition="
						+ mPlayControl.getCurrentPosition() + " duration= "
						+ mPlayControl.getDuration() + "  times-->" + times);

				if (mIPlayView != null) {
					mCurrentPlayPos = mPlayControl.getCurrentPosition();
					mIPlayView.updateProgress(mCurrentPlayPos, mDuration);

					// Duration is fetched lazily after the progress update, so the first tick may
					// still report a duration of 0.
					if (mDuration == 0) {
						mDuration = mPlayControl.getDuration();
					}

					if (lastPosition != mCurrentPlayPos) {
						lastPosition = mCurrentPlayPos;
						times = 0;
						mPlayControl.mIsPlaying = true;
					} else {
						times++;

						// With TIME_INTERVAL 1000 and TIME_OUT 40000, start is retried once at
						// exactly 10 stuck ticks, and the timeout error fires at 40.
						if ((times * TIME_INTERVAL) == (TIME_OUT / 4)) {
							if (!mPlayControl.isPlaying()) {
								mPlayControl.start();
							}
							LogManager.d(TAG, "times--->" + times);

						} else if ((times * TIME_INTERVAL) >= TIME_OUT) {
							// 播放超时
							times = 0;
							// The repost below still runs once more; that run sees mStopTimer and
							// clears isTimerRunning so startTimer can post again.
							mStopTimer = true;
							mIPlayView.onError(TIME_OUT_ERROR, TIME_OUT_ERROR);

							if (mPlayControl.isPlaying()) {
								mPlayControl.pause();
							}
						}
					}
					if (mTimerHandler != null) {
						mTimerHandler.postDelayed(this, TIME_INTERVAL);
					}
				}
			}
		}
	};

	// 判断是否加载完成
	protected boolean isLoadingCompletion = false;
	/**
	 * Fires TIME_OUT after sendTimeOutMsg. Unless onPrepared, onError or onSeekComplete has set
	 * isLoadingCompletion meanwhile, it reports TIME_OUT_ERROR and pauses.
	 */
	protected Runnable mOutTimeRunnable = new Runnable() {

		@Override
		public void run() {
			LogManager.d(TAG, "mOutTimeRunnable  isLoadingCompletion="
					+ isLoadingCompletion);
			if (isLoadingCompletion) {
				LogManager.d(TAG, "isPlaying-->" + mMediaPlayer.isPlaying());
			} else {

				mStopTimer = true;
				mIPlayView.onError(TIME_OUT_ERROR, TIME_OUT_ERROR);

				if (mPlayControl.isPlaying()) {
					mPlayControl.pause();
				}

			}
		}

	};
	
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * When true, surfaceCreated calls playUrl(mUrl) and clears the flag, so the deferred play runs
	 * once.
	 */
	protected boolean mNeedPlayWhenSurfaceCreated = false;

	// surfaceView回调
	private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogManager.d(TAG, "surfaceCreated");
			// The display is set before playUrl so the player has an output target when playback
			// begins; a null or empty mUrl skips the deferred play.
			surfaceViewCreated = true;
			LogManager.d(TAG, "mSurfaceHolder-->" + mSurfaceHolder + "  holder--->" + holder);
			mSurfaceHolder = holder;
			mMediaPlayer.setDisplay(mSurfaceHolder);
			if (mUrl != null && !mUrl.equals("")) {
				if (mNeedPlayWhenSurfaceCreated) {
					mNeedPlayWhenSurfaceCreated = false;
					mPlayControl.playUrl(mUrl);
					LogManager.d(TAG, "surfaceCreated play");
				}
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			LogManager.d(TAG, "surfaceChanged width=" + width + "  height="
					+ height);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Saves the position last polled by the timer, which can be up to one second old.
			surfaceViewCreated = false;
			saveHistory(mCurrentPlayPos, mDuration);
			LogManager.d(TAG, "surfaceDestroyed");
		}

	};

	// 构造函数
	public BasePlay(final Context context,
			final FrameLayout playViewContainer, 
			final IPlayView playView, 
			final int playerType,
			final IPlayCallback playCallback) {
		// Order matters. The executor and callback must exist before initMediaPlayer hands them to
		// PlayControl, and mMediaPlayer must exist before the SurfaceView's callback can call
		// setDisplay. mIMediaPlayerCallback is a field initializer, so it is already set here.
		mUrl = null;
		mPlayerType = playerType;
		mIPlayCallback = playCallback;

		mExecutor = new PlayerThreadPool();
		initMediaPlayer(playerType);
		initPlayView(context, playViewContainer, playView);
	}
	
	// 构造函数
	public BasePlay(final Context context,
			final IPlayView playView, 
			final int playerType,
			final IPlayCallback playCallback) {
		// This form leaves mPlayViewContainer null and only fills the IPlayView's surface
		// container.
		mPlayerType = playerType;
		mIPlayCallback = playCallback;

		mExecutor = new PlayerThreadPool();
		initMediaPlayer(playerType);
		initPlayView(context, playView);
	}
	
	// 初始化播放界面
	private void initPlayView(final Context context, final IPlayView playView) {
		mIPlayView = playView;
		mSurfaceView = getSurfaceView(context);
		// Clearing first keeps exactly one SurfaceView in the container when the view is reused.
		mIPlayView.getSurfaceViewContainer().removeAllViews();
		mIPlayView.getSurfaceViewContainer().addView(mSurfaceView);
	}
	
	// 接收超时
	protected void sendTimeOutMsg() {
		LogManager.d(TAG, "sendTimeOutMsg----------");
		// Resetting the flag and removing any pending runnable means only the latest deadline
		// counts.
		isLoadingCompletion = false;
		mTimerHandler.removeCallbacks(mOutTimeRunnable);
		mTimerHandler.postDelayed(mOutTimeRunnable, TIME_OUT);
	}

	// 启动计时器
	protected void startTimer(String tag) {
		LogManager.d(TAG, "startTimer  stopTimer=" + mStopTimer
				+ "  isTimerRunning==" + isTimerRunning + "  tag-->" + tag);
		// The stop flag is always cleared, but a new chain is posted only when none is running, so
		// ticks never run twice per second.
		mStopTimer = false;

		if (!isTimerRunning) {
			isTimerRunning = true;
			mTimerHandler.removeCallbacks(mTimerRunnable);
			mTimerHandler.postDelayed(mTimerRunnable, TIME_INTERVAL);
		}
	}

	// 停止计时器
	protected void stopTimer(String tag) {
		LogManager.d(TAG, "stopTimer---tag-->" + tag);
		mStopTimer = true;
		isTimerRunning = false;
		mTimerHandler.removeCallbacks(mTimerRunnable);
	}

	// 释放计时器
	protected void releaseTimer() {
		// Nulls the handler, so startTimer and sendTimeOutMsg must not be called afterwards; they
		// use it without a null check.
		mStopTimer = true;
		mTimerHandler.removeCallbacksAndMessages(null);
		mTimerHandler = null;
	}

	private void initPlayView(final Context context,
			final FrameLayout playViewContainer, final IPlayView playView) {
		mIPlayView = playView;
		mPlayViewContainer = playViewContainer;
		mSurfaceView = getSurfaceView(context);
		mIPlayView.getSurfaceViewContainer().removeAllViews();
		mIPlayView.getSurfaceViewContainer().addView(mSurfaceView);
		mPlayViewContainer.removeAllViews();
		mPlayViewContainer.addView(mIPlayView.getPlayView());
	}

	private SurfaceView getSurfaceView(final Context context) {
		SurfaceView surfaceView;
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(mCallback);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.requestFocus();
		return surfaceView;
	}

	private void initMediaPlayer(final int playerType) {
		// An existing player is kept, but PlayControl is rebuilt on every call.
		if (mMediaPlayer == null) {
			 mMediaPlayer =  PlayerFactory.getMediaPlayer(playerType, mIMediaPlayerCallback);
		}
		mPlayControl = new PlayControl(mMediaPlayer, mExecutor, mIPlayCallback);
	}

	protected void saveHistory(int currentPosition, int duration) {
		if (mIPlayView != null) {
			mIPlayView.savePlayHistory(currentPosition, duration);
		}
	}

	// 播放器类型为2时调整SoftPlayer的视频尺寸
	private void changeVideoSize(int videoWidth, int videoHeight) {
		if (mPlayerType == 2) {
			((SoftPlayer) mMediaPlayer).changeVideoSize(videoWidth, videoHeight);
			LogManager.d(TAG, "changeVideoSize   videoWidth=" + videoWidth
					+ "  videoHeight=" + videoHeight);
		}
	}

	protected int mSurfaceViewContainerWidth = 0;
	protected int mSurfaceViewContainerHeight = 0;

	/**
	 * Fits the video inside the container, keeping its aspect ratio and centring it. For video
	 * 1280x720 (1.78) in a 1080x1920 container (0.56), width is 1080 and height is 1080*720/1280 =
	 * 607. For 640x480 (1.33) in 1920x1080 (1.78), height is 1080 and width is (int)(1080*1.33) =
	 * 1440. Equal ratios or any zero size fill the parent.
	 */
	protected void onSizeChanged() {
		if (mVideoHeight != 0 && mVideoWidth != 0
				&& mSurfaceViewContainerWidth != 0
				&& mSurfaceViewContainerHeight != 0) {
			// 视频逻辑宽x高
			float ratioVideo = (float) mVideoWidth / mVideoHeight;

			// 屏幕可视区域宽x高
			float ratioSurfaceContainer = (float) mSurfaceViewContainerWidth
					/ mSurfaceViewContainerHeight;

			if (ratioVideo > ratioSurfaceContainer) {
				int tempW = mSurfaceViewContainerWidth;
				float ratio = (float) mVideoHeight / (float) mVideoWidth;
				int tempH = (int) (tempW * ratio);
				changeVideoSize(tempW, tempH);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						tempW, tempH);
				lp.gravity = Gravity.CENTER;
				mSurfaceView.setLayoutParams(lp);
			} else if (ratioVideo < ratioSurfaceContainer) {
				int tempH = mSurfaceViewContainerHeight;
				int tempW = (int) (tempH * ratioVideo);
				changeVideoSize(tempW, tempH);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						tempW, tempH);
				lp.gravity = Gravity.CENTER;
				mSurfaceView.setLayoutParams(lp);
			} else if (ratioVideo == ratioSurfaceContainer) {
				changeVideoSize(mSurfaceViewContainerWidth, mSurfaceViewContainerHeight);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER;
				mSurfaceView.setLayoutParams(lp);
			}

		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER;
			mSurfaceView.setLayoutParams(lp);
		}
	}

	private IMediaPlayerCallback mIMediaPlayerCallback = new IMediaPlayerCallback() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LogManager.d(TAG, "onBufferingUpdate percent=" + percent);
			// Forwards the buffering percent to the view unchanged.
			mIPlayView.onBufferingUpdate(percent);
		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogManager.d(TAG, "onInfo what=" + what + "  extra=" + extra);
			// Returning false tells MediaPlayer the info event was not handled.
			return false;
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Marking loading complete keeps mOutTimeRunnable from adding a second timeout error.
			// Returning true tells MediaPlayer the error was handled, so it does not go on to call
			// onCompletion.
			isLoadingCompletion = true;
			LogManager.d(TAG, "onError what=" + what + "  extra=" + extra);

			mIPlayView.onError(what, extra);
			mStopTimer = true;

			if (mPlayControl.isPlaying()) {
				mPlayControl.pause();
			}

			return true;
		}

		public void onSeekComplete(MediaPlayer mp) {
			
			// The timer restarts and seeking ends before the pending UI action is applied. Actions
			// 0, 1 and 2 start playback, 3 pauses, and 4 releases. Action 3 is reset to 0 only if
			// the player was actually playing.
			isLoadingCompletion = true;
			startTimer("BasePlay  onSeekComplete");
			mPlayControl.isSeeking = false;
			mIPlayView.onSeekComplete();
			
			if (mPlayControl.mCurrentUIAction == 1 
					|| mPlayControl.mCurrentUIAction == 2
					|| mPlayControl.mCurrentUIAction == 0) {
				mPlayControl.mCurrentUIAction = 0;
				if (!mPlayControl.isPlaying()) {
					mPlayControl.start();
				}
			} else if (mPlayControl.mCurrentUIAction == 3) {
				if (mPlayControl.isPlaying()) {
					mPlayControl.pause();
					mPlayControl.mCurrentUIAction = 0;
				}
			} else if (mPlayControl.mCurrentUIAction == 4) {
				mPlayControl.mCurrentUIAction = 0;
				mPlayControl.release();
			} else {
				LogManager.d(TAG, "onSeekComplete isPlaying-->" + mPlayControl.isPlaying());
			}
		}

		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogManager.d(TAG, "onVideoSizeChanged width=" + width + "  height="
					+ height);
			// Layout is recomputed only when the reported size actually changes.
			if (mVideoWidth != width || mVideoHeight != height) {
				mVideoWidth = width;
				mVideoHeight = height;
				onSizeChanged();
			}
		}

		public void onCompletion(MediaPlayer mp) {
			LogManager.d(TAG, "onCompletion" + " thread-->"
					+ Thread.currentThread().getName());
			// Stopping the timer keeps the still position after the end from being counted as a
			// stall.
			stopTimer("BasePlay onCompletion ");

			mIPlayView.onCompletion();
		}

		public void onPrepared(MediaPlayer mp) {
			
			isLoadingCompletion = true;
			
			LogManager.d(TAG, "onPrepared" + " thread-->"
					+ Thread.currentThread().getName()
					+ "  isLoadingCompletion-->" + isLoadingCompletion);

			mIPlayView.onLoadingEnd();

			// Playback proceeds if allowed or if the video is local. When historyPos is above 0 it
			// seeks first, and onSeekComplete starts playback because the UI action is 0. The
			// timer starts in both cases; without auto-play, isWaiting is set instead.
			if (mAllowPlay || mIsLocalVideo) {
				if (mAutoPlay) {
					isWaiting = false;
					LogManager.d(TAG, "historyPos--->" + historyPos);
					if (historyPos > 0) {
						mPlayControl.seekTo(historyPos);
					} else {
						mPlayControl.start();
					}
					
					startTimer("BasePlay  onPrepared()");
				} else {
					isWaiting = true;
				}
			} else {
				isWaiting = true;
			}

		}
		
	};

}
