/*
 * Wraps android.media.MediaPlayer and keeps mState in step with it. Each call that succeeds sets
 * the matching state code, while an IllegalStateException is only logged and leaves the state
 * unchanged. Source and prepare failures are reported as MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO
 * through mOnErrorListener. prepareAsync runs only from STATE_INITIALIZED, so a refused source
 * never reaches the preparing state. The last buffering percent is kept so that getBufferProgress
 * can turn it into a position.
 */
package com.obrilor.nplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrilor.nplayer.iplay.IMediaPlayer;
import com.obrilor.nplayer.iplay.IMediaPlayerCallback;
import com.obrilor.nplayer.tools.LogManager;

/**
 * The system player: android.media.MediaPlayer with the state codes of IMediaPlayer. Events go
 * through BasePlayer's listeners to the callback.
 */
public class SystemPlayer extends BasePlayer implements IMediaPlayer {

    /**
     * Created only in the constructor; after release this class never makes another one.
     */
    protected MediaPlayer mMediaPlayer;
    /**
     * Last percent from onBufferingUpdate.
     */
    private int mBufferPercent = 0;

    /**
     * Every listener except buffering is BasePlayer's own. Buffering is wrapped so the percent is
     * stored before it is passed on, and the state starts at STATE_IDLE.
     */
    public SystemPlayer(IMediaPlayerCallback callback) {
        super(callback);
        TAG = "SystemPlayer";
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercent = percent;
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        });
        mState = STATE_IDLE;
    }

    @Override
    public void start() {
        // If MediaPlayer rejects the call in its current state, the exception is logged and mState
        // keeps its previous value.
        try {
            mMediaPlayer.start();
            mState = STATE_STARTED;
        } catch (IllegalStateException e) {
            LogManager.e(TAG, "start", e);
        }
    }

    @Override
    public void pause() {
        try {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
        } catch (IllegalStateException e) {
            LogManager.e(TAG, "pause", e);
        }
    }

    @Override
    public void stop() {
        try {
            mMediaPlayer.stop();
            mState = STATE_STOPED;
        } catch (IllegalStateException e) {
            LogManager.e(TAG, "stop", e);
        }
    }

    @Override
    public void reSetState() {
        mState = STATE_IDLE;
        mBufferPercent = 0;
    }

    @Override
    public void seekTo(int msec) {
        try {
            // A seek leaves mState unchanged.
            mMediaPlayer.seekTo(msec);
        } catch (IllegalStateException e) {
            LogManager.e(TAG, "seekTo", e);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // Returns false when MediaPlayer rejects the query in its current state.
            return mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean isPause() {
        // True only after a successful pause() and until another call changes the state.
        return mState == STATE_PAUSED;
    }

    @Override
    public int getCurrentState() {
        return mState;
    }

    @Override
    public int getCurrentPosition() {
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        // State codes are compared as numbers: any code below STATE_PREPARED or above
        // STATE_PLAYBACK_COMPLETE returns 0 without asking MediaPlayer.
        if (mState < STATE_PREPARED || mState > STATE_PLAYBACK_COMPLETE) {
            return 0;
        }
        try {
            return mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void release() {
        // After this the MediaPlayer can no longer be used, and mState stays at STATE_END.
        mMediaPlayer.release();
        mState = STATE_END;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            // On failure mState keeps its previous value and sourceFailed reports the error, so
            // the following prepareAsync returns early.
            mMediaPlayer.setDataSource(context, uri);
            mState = STATE_INITIALIZED;
        } catch (Exception e) {
            sourceFailed(e);
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            mMediaPlayer.setDataSource(path);
            mState = STATE_INITIALIZED;
        } catch (Exception e) {
            sourceFailed(e);
        }
    }

    /**
     * A source the player refuses is reported as an error, as a failed prepare would be.
     */
    private void sourceFailed(Exception e) {
        LogManager.e(TAG, "setDataSource", e);
        // Uses the same what and extra pair as a failed prepare, so listeners cannot tell the two
        // apart.
        mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        try {
            mMediaPlayer.setDisplay(holder);
        } catch (Exception e) {
            LogManager.e(TAG, "setDisplay", e);
        }
    }

    @Override
    public void setSurfaceType(SurfaceView holder) {
        // Sets the push-buffers type on the view's holder, which is required for video on older
        // Android versions.
        holder.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void prepare() {
        try {
            // Synchronous: this blocks the calling thread until MediaPlayer is prepared or fails.
            mMediaPlayer.prepare();
            mState = STATE_PREPARED;
        } catch (Exception e) {
            LogManager.e(TAG, "prepare", e);
            mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void prepareAsync() {
        // Nothing to prepare after a refused source: its error has been reported.
        if (mState != STATE_INITIALIZED) {
            return;
        }
        try {
            mMediaPlayer.prepareAsync();
            // Only a call that does not throw moves to STATE_PREPARING; SoftPlayer checks for that
            // state before it arms its prepare timeout.
            mState = STATE_PREPARING;
        } catch (IllegalStateException e) {
            LogManager.e(TAG, "prepareAsync", e);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    /**
     * The buffered position in milliseconds.
     */
    @Override
    public int getBufferProgress() {
        // Example: a duration of 120000 ms at 25 percent gives 30000 ms. Multiplying in long
        // avoids an int overflow for long media, and before prepare the duration is 0, so the
        // result is 0 as well.
        return (int) ((long) getDuration() * mBufferPercent / 100);
    }

    @Override
    public void reset() {
        // Returns to STATE_IDLE and forgets the buffered percent, so a new setDataSource can
        // follow.
        mMediaPlayer.reset();
        mState = STATE_IDLE;
        mBufferPercent = 0;
    }
}
