package com.obrilor.nplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obrilor.nplayer.iplay.IMediaPlayerCallback;

/**
 * Stand-in for the soft player, whose native decoder library can't be had here: it plays through
 * android.media.MediaPlayer like SystemPlayer and keeps the soft player's own parts, the prepare
 * timeout (error 1101) and the network-disconnected timeout while buffering (error 1102), which
 * BasePlayer turns into -11100 and -11102.
 */
public class SoftPlayer extends SystemPlayer {

    private static final int ERROR_PREPARE_TIMEOUT = 1101;
    private static final int ERROR_NETWORK_DISCONNECTED = 1102;

    private int mPrepareTimeout = 40; // s
    private int mNetworkDisconnectedTimeout = 40; // s
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPrepareTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PREPARING) {
                mOnErrorListener.onError(mMediaPlayer, ERROR_PREPARE_TIMEOUT, 0);
            }
        }
    };

    private final Runnable mDisconnectedTask = new Runnable() {
        @Override
        public void run() {
            mOnErrorListener.onError(mMediaPlayer, ERROR_NETWORK_DISCONNECTED, 0);
        }
    };

    public SoftPlayer(IMediaPlayerCallback callback) {
        super(callback);
        TAG = "SoftPlayer";
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // A buffering stall longer than the disconnected timeout counts as a lost network.
                if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                    mHandler.removeCallbacks(mDisconnectedTask);
                    mHandler.postDelayed(mDisconnectedTask, mNetworkDisconnectedTimeout * 1000L);
                } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                    mHandler.removeCallbacks(mDisconnectedTask);
                }
                return mOnInfoListener.onInfo(mp, what, extra);
            }
        });
    }

    /**
     * type 0: prepare timeout, 1: network-disconnected timeout; time in seconds.
     */
    public void setTimeout(int type, int time) {
        if (0 == type) {
            mPrepareTimeout = time;
        } else if (1 == type) {
            mNetworkDisconnectedTimeout = time;
        }
    }

    /**
     * MediaPlayer scales the video to its surface, so there is nothing to resize here.
     */
    public void changeVideoSize(int width, int height) {
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        if (mState == STATE_PREPARING) {
            mHandler.removeCallbacks(mPrepareTimeoutTask);
            mHandler.postDelayed(mPrepareTimeoutTask, mPrepareTimeout * 1000L);
        }
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        super.reset();
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        super.release();
    }
}
