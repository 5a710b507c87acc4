package com.obrilor.player.base;

import android.media.MediaPlayer;

import com.obrilor.player.IFSPlayer.FSTimeoutType;

/**
 * Stand-in for the soft player, whose native decoder library can't be had here: it plays through
 * android.media.MediaPlayer like FSSysPlayer and keeps the soft player's own parts, the prepare
 * timeout (error -11100), the network-disconnected timeout while buffering (error -11102) and the
 * cache report for a local cache path.
 */
public class FSSoftPlayer extends FSSysPlayer {

	private static final int ERROR_PREPARE_TIMEOUT = -11100;
	private static final int ERROR_NETWORK_DISCONNECTED = -11102;

	private int mPrepareTimeout = 40; // s
	private int mNetworkDisconnectedTimeout = 40; // s

	private String mPath = null;
	private String mLocalCachePath = null;

	private final Runnable mPrepareTimeoutTask = new Runnable() {
		@Override
		public void run() {
			mCallback.onError(FSSoftPlayer.this, ERROR_PREPARE_TIMEOUT, 0);
		}
	};

	private final Runnable mDisconnectedTask = new Runnable() {
		@Override
		public void run() {
			mCallback.onError(FSSoftPlayer.this, ERROR_NETWORK_DISCONNECTED, 0);
		}
	};

	public FSSoftPlayer(FSPlayerCallbackBase callback) {
		super(callback);
	}

	@Override
	public void setTimeout(int type, int time) {
		switch (type) {
		case FSTimeoutType.FSPLAYER_PREPARE_TIMEOUT:
			mPrepareTimeout = time;
			break;
		case FSTimeoutType.FSLAYER_NETWORK_DISCONNECTED_TIMEOUT:
			mNetworkDisconnectedTimeout = time;
			break;
		default:
			break;
		}
	}

	/**
	 * localCachePath, when given, is where the source should be cached; onCached tells whether it
	 * was.
	 */
	public int setDatasource(String path, String localCachePath) {
		mPath = path;
		mLocalCachePath = localCachePath;
		return setDatasource(path);
	}

	@Override
	public void prepareAsync() {
		super.prepareAsync();
		mHandler.postDelayed(mPrepareTimeoutTask, mPrepareTimeout * 1000L);
	}

	@Override
	public boolean isSoftPlayer() {
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mHandler.removeCallbacks(mPrepareTimeoutTask);
		super.onPrepared(mp);
		if (mLocalCachePath != null) {
			// This player plays the source directly and writes no cache file.
			mCallback.onCached(this, 0, mPath, mLocalCachePath);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// A buffering stall longer than the disconnected timeout counts as a lost network.
		if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
			mHandler.removeCallbacks(mDisconnectedTask);
			mHandler.postDelayed(mDisconnectedTask, mNetworkDisconnectedTimeout * 1000L);
		} else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
			mHandler.removeCallbacks(mDisconnectedTask);
		}
		return super.onInfo(mp, what, extra);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mHandler.removeCallbacks(mPrepareTimeoutTask);
		mHandler.removeCallbacks(mDisconnectedTask);
		return super.onError(mp, what, extra);
	}
}
