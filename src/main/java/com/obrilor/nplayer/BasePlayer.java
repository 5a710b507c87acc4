/*
 * Adapts Android MediaPlayer callbacks to an IMediaPlayerCallback. Each listener field forwards
 * its event to mCallback. The prepared, completion and error listeners also record the new
 * lifecycle state in mState before forwarding, so the callback already sees the updated state.
 * mState is volatile, so a write made inside a listener is visible to any thread that reads it.
 * Every forward is wrapped in try/catch, so an exception thrown by the callback is logged and
 * never propagates back into MediaPlayer.
 */
package com.obrilor.nplayer;

import android.media.MediaPlayer;

import com.obrilor.nplayer.iplay.IMediaPlayer;
import com.obrilor.nplayer.iplay.IMediaPlayerCallback;
import com.obrilor.nplayer.tools.LogManager;

public class BasePlayer {
    
    protected static String TAG = "BasePlayer";   
  //0未创建  1创建 2 init  3prepared 4playing 5pause 6suspend 7播放结束 8停止播放释放 9 Error
    protected volatile int mState = -1;
    
    /**
     * Set only by the constructor and read by every listener. If it is null, each forward throws
     * NullPointerException inside its try block, and that exception is only logged.
     */
    protected IMediaPlayerCallback mCallback = null;
    protected MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mState = IMediaPlayer.STATE_PREPARED;
            try {
                mCallback.onPrepared(mp);
            } catch (Exception e) {
                LogManager.e(TAG, "onPrepared", e);
            }
        }
    };
    
    protected MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mState = IMediaPlayer.STATE_PLAYBACK_COMPLETE;
            try {
                mCallback.onCompletion(mp);
            } catch (Exception e) {
                LogManager.e(TAG, "onCompletion", e);
            }
        }
    };
    
    protected MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            try {
                mCallback.onVideoSizeChanged(mp, width, height);
            } catch (Exception e) {
                LogManager.e(TAG, "onVideoSizeChanged", e);
            }

        }
    };
    
    protected MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            try {
                mCallback.onSeekComplete(mp);
            } catch (Exception e) {
                LogManager.e(TAG, "onSeekComplete", e);
            }
        }
    };
    
    protected MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Logging happens before the state change and the code conversion, so the log shows
            // the raw what value from MediaPlayer.
            LogManager.d(TAG, "onError  what-->"+what+"  extra-->"+extra+"  mCallback-->"+mCallback);
            mState = IMediaPlayer.STATE_ERROR;
            boolean isHandled = false;
            // 将超时错误码转换为回调使用的错误码
            if (what == 1101) {
                what = -11100;
            } else if (what == 1102) {
                what = -11102;
            }
            // Only the two timeout codes are rewritten. For example, 1102 reaches the callback as
            // -11102, while any other what value passes through unchanged.
            try {
                isHandled = mCallback.onError(mp, what, extra);
            } catch (Exception e) {
                LogManager.e(TAG, "onError", e);
            }
            // Returns false when the callback throws or is null, which tells MediaPlayer the error
            // was not handled.
            return isHandled;
        }
    };
    protected MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Unlike onError, this listener leaves mState unchanged, and it reports false whenever
            // the callback fails.
            boolean isHandled = false;
            try {
                LogManager.d(TAG, "onInfo  what-->"+what+"  extra-->"+extra);
                isHandled = mCallback.onInfo(mp, what, extra);
            } catch (Exception e) {
                LogManager.e(TAG, "onInfo", e);
            }
            return isHandled;
        }
    };
    protected MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            try {
            	mCallback.onBufferingUpdate(mp, percent);
            } catch (Exception e) {
                LogManager.e(TAG, "onBufferingUpdate", e);
            }
        }
    };
    
    public BasePlayer(IMediaPlayerCallback callback) {
        // State 0 marks the player as constructed, distinguishing it from the field's -1 default.
        mState = 0;
        mCallback = callback;
        LogManager.d(TAG, "mCallback-->"+mCallback);
    }   
    
}
