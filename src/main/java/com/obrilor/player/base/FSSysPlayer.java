/*
 * Adapts android.media.MediaPlayer to IFSPlayerBase by registering itself as all seven MediaPlayer
 * listeners and passing each event to the callback with itself as the player. Control calls catch
 * exceptions and only log them. Failures in setDatasource and prepareAsync are posted to the
 * main-looper handler, so onError arrives after the failing call has returned. FSSoftPlayer builds
 * its timeouts on the same handler and the same listener methods.
 */
package com.obrilor.player.base;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.obrilor.video.logger.FSLogcat;

/**
 * The system player: android.media.MediaPlayer. Every event is passed on as cb.onX(this, ...),
 * so FSPlayer can tell it from a player it has replaced.
 */
public class FSSysPlayer implements IFSPlayerBase, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

	private static final String TAG = "FSSysPlayer";

	protected MediaPlayer mPlayer;
	protected FSPlayerCallbackBase mCallback;
	/**
	 * Also used by FSSoftPlayer for its timeout tasks; release removes everything queued on it.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set only in onPrepared and cleared by release; while it is false, size and duration read 0
	 * without asking MediaPlayer.
	 */
	protected boolean mIsPrepared = false;

	public FSSysPlayer(FSPlayerCallbackBase callback) {
		mCallback = callback;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
	}

	/**
	 * Timeouts do nothing for this player; FSSoftPlayer overrides this method.
	 */
	@Override
	public void setTimeout(int type, int time) {
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		try {
			mPlayer.setDisplay(holder);
		} catch (Exception e) {
			FSLogcat.e(TAG, "setDisplay", e);
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * A source the player refuses is reported as an error after this returns, as a failed
	 * prepare would be.
	 */
	@Override
	public int setDatasource(String path) {
		// Returns 0 on success and -1 on failure; after a failure onError also follows later from
		// the handler.
		try {
			mPlayer.setDataSource(path);
			return 0;
		} catch (Exception e) {
			FSLogcat.e(TAG, "setDatasource " + path, e);
			postError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return -1;
		}
	}

	protected void postError(final int what, final int extra) {
		// The error reaches the callback from the main looper, after the caller's current call has
		// finished.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onError(FSSysPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void prepareAsync() {
		try {
			mPlayer.prepareAsync();
		} catch (Exception e) {
			FSLogcat.e(TAG, "prepareAsync", e);
			postError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void seekTo(int position) {
		try {
			mPlayer.seekTo(position);
		} catch (Exception e) {
			FSLogcat.e(TAG, "seekTo", e);
		}
	}

	@Override
	public void start() {
		try {
			mPlayer.start();
		} catch (Exception e) {
			FSLogcat.e(TAG, "start", e);
		}
	}

	@Override
	public void pause() {
		try {
			mPlayer.pause();
		} catch (Exception e) {
			FSLogcat.e(TAG, "pause", e);
		}
	}

	@Override
	public void release() {
		// Removing queued posts first keeps a pending posted error or soft-player timeout from
		// firing after release.
		mHandler.removeCallbacksAndMessages(null);
		mIsPrepared = false;
		try {
			mPlayer.release();
		} catch (Exception e) {
			FSLogcat.e(TAG, "release", e);
		}
	}

	@Override
	public boolean isSoftPlayer() {
		return false;
	}

	@Override
	public void changeVideoSize(int width, int height) {
	}

	@Override
	public int getVideoWidth() {
		return mIsPrepared ? mPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return mIsPrepared ? mPlayer.getVideoHeight() : 0;
	}

	@Override
	public int getDuration() {
		return mIsPrepared ? mPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		// The position is read even before prepare; any exception from MediaPlayer gives 0.
		try {
			return mPlayer.getCurrentPosition();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {
		try {
			return mPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsPrepared = true;
		mCallback.onPrepared(this);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mCallback.onInfo(this, what, extra);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The callback's own return value is ignored.
		mCallback.onError(this, what, extra);
		// Handled here: MediaPlayer must not report a completion after an error.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mCallback.onSeekComplete(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mCallback.onCompletion(this);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mCallback.onBufferingUpdate(this, percent);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mCallback.onVideoSizeChanged(this, width, height);
	}
}
