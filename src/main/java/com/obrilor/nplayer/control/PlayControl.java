/*
 * Wraps an IMediaPlayer so that playback commands (start, pause, seek, play-or-pause, load a URL,
 * stop, reset, release) run as tasks on a PlayerThreadPool while it is live, or directly on the
 * caller's thread when the pool is null or shut down. Each command's work sits in a private method
 * or runnable, and most of them report to the IPlayCallback. The class keeps its own mIsPlaying
 * flag, updated by those methods. While isSeeking is set, start and pause only record the request
 * in mCurrentUIAction, and release records it but still proceeds. Release nulls the player, after
 * which every player-dependent method returns zero or false or does nothing.
 */
package com.obrilor.nplayer.control;

import com.obrilor.nplayer.iplay.IMediaPlayer;
import com.obrilor.nplayer.iplay.IPlayCallback;
import com.obrilor.nplayer.iplay.IPlayControler;
import com.obrilor.nplayer.pool.PlayerThreadPool;
import com.obrilor.nplayer.tools.LogManager;

public class PlayControl implements IPlayControler {

    private static final String TAG = "PlayControl";
    private IMediaPlayer mIMediaPlayer;
    private PlayerThreadPool mExecutor;
    protected IPlayCallback mIPlayCallback = null;

    /**
     * 进度条最大长度.
     */
    public static final int MAX_SEEKBAR_LENGTH = 1000;

    /**
     * Target of the latest seekTo. The seek task reads it when it runs, so a second seekTo made
     * before the queued task runs changes the position that task uses.
     */
    private int mSeekToPosition = 0;

    /**
     * 当前界面上需要执行的操作.
     */
    public int mCurrentUIAction = UI_ACTION_FREE;

    /**
     * 操作类型：自由状态.
     */
    public static final int UI_ACTION_FREE = 0;

    /**
     * 操作类型：SeekTo.
     */
    public static final int UI_ACTION_SEEKTO = 1;

    /**
     * 操作类型：Start.
     */
    public static final int UI_ACTION_START = 2;

    /**
     * 操作类型：Pause.
     */
    public static final int UI_ACTION_PAUSE = 3;

    /**
     * 操作类型：Release.
     */
    public static final int UI_ACTION_RELEASE = 4;

    /**
     * 视频查询状态标记位.
     */
    public boolean isSeeking = false;

    /**
     * 视频播放状态标记位.
     */
    public boolean mIsPlaying = false;

    /**
     * URL from the latest playUrl call, read by mStartPlayRunnable when the task runs.
     */
    private String playurl;

    /**
     * The executor and callback may be null. A null executor makes every command run synchronously
     * on the caller's thread.
     */
    public PlayControl(IMediaPlayer mIMediaPlayer,
            PlayerThreadPool executor, IPlayCallback iPlayCallback) {
        this.mIMediaPlayer = mIMediaPlayer;
        this.mExecutor = executor;
        this.mIPlayCallback = iPlayCallback;
    }

    /**
     * 初始化标致量.
     */
    public void initData() {
        // Puts the seek and action flags back to their defaults without touching the player.
        mCurrentUIAction = UI_ACTION_FREE;
        isSeeking = false;
        mIsPlaying = false;
        mSeekToPosition = 0;
    }

    @Override
    public void start() {
        // During a seek the start is only recorded, not executed, and nothing in this class reads
        // mCurrentUIAction back.
        if (isSeeking) {
            mCurrentUIAction = UI_ACTION_START;
        } else { // 如果为空则直接执行
            // Once the pool is shut down, as the release task does, the work runs on the caller's
            // thread instead.
            if (mExecutor != null && !mExecutor.isShutdown()) {
                mExecutor.executeTask(mStartRunnable);
            } else {
                startPlay();
            }
        }
    }

    private Runnable mStartRunnable = new Runnable() {

        @Override
        public void run() {
            startPlay();
        }
    };

    /**
     * onStart is reported before the player's start is called, and mIsPlaying is set at the same
     * point.
     */
    private void startPlay() {
        if (mIMediaPlayer != null) {
            if (mIPlayCallback != null) {
                mIPlayCallback.onStart();
            }
            mIsPlaying = true;
            mIMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (isSeeking) {
            mCurrentUIAction = UI_ACTION_PAUSE;
        } else {
            if (mExecutor != null && !mExecutor.isShutdown()) {
                mExecutor.executeTask(mPauseRunnable);
            } else {
                pausePlay();
            }
        }
    }

    private Runnable mPauseRunnable = new Runnable() {

        @Override
        public void run() {
            pausePlay();
        }
    };

    /**
     * Unlike startPlay, the callback comes after the player call.
     */
    private void pausePlay() {
        if (mIMediaPlayer != null) {
            mIsPlaying = false;
            mIMediaPlayer.pause();
            if (mIPlayCallback != null) {
                mIPlayCallback.onPause();
            }
        }
    }

    /**
     * Only stored and returned here; callers set it.
     */
    private boolean isCompletion = false;

    public void setIsCompletion(boolean isCompletion) {
        this.isCompletion = isCompletion;
    }

    public boolean isCompletion() {
        return isCompletion;
    }

    @Override
    public int getDuration() {
        return (mIMediaPlayer != null) ? mIMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        int mCurrentPlayPos = 0;
        if (mIMediaPlayer != null) {
            LogManager
                    .d(TAG, "getCurrentPosition mIMediaPlayer !=null  mCurrentPlayPos--->"
                            + mIMediaPlayer.getCurrentPosition());
            mCurrentPlayPos = mIMediaPlayer.getCurrentPosition();
        } else {
            LogManager.d(TAG, "getCurrentPosition  mCurrentPlayPos--->"
                    + mCurrentPlayPos);
        }
        return mCurrentPlayPos;
    }

    @Override
    public void seekTo(int msec) {
        // With no player the call is ignored and no seek flags are set.
        if (mIMediaPlayer != null) {
            isSeeking = true;
            mCurrentUIAction = UI_ACTION_SEEKTO; // 更改当前操作类型
            mSeekToPosition = msec;
            if (mExecutor != null && !mExecutor.isShutdown()) {
                mExecutor.executeTask(mSeekToRunnable);
            } else {
                // The direct path applies the same 0..duration bound as the task but does not
                // notify onSeekTo. For example, with a duration of 60000, seekTo(70000) is dropped
                // without any callback.
                if (mIMediaPlayer != null && mSeekToPosition >= 0
                        && mSeekToPosition <= mIMediaPlayer.getDuration()) {
                    mIMediaPlayer.seekTo(mSeekToPosition);
                }
            }
        }
    }

    private Runnable mSeekToRunnable = new Runnable() {

        @Override
        public void run() {
            // Out-of-range targets, meaning negative values or values past getDuration(), skip
            // both the callback and the seek.
            if (mIMediaPlayer != null && mSeekToPosition >= 0
                    && mSeekToPosition <= mIMediaPlayer.getDuration()) {
                if (mIPlayCallback != null) {
                    mIPlayCallback.onSeekTo(mSeekToPosition);
                }
                mIMediaPlayer.seekTo(mSeekToPosition);
            }
        }
    };

    /**
     * Moves relative to the current position, clamping the result to 0..duration, and ignores any
     * delta at or beyond the duration. For example, at position 5000 with duration 60000, a delta
     * of -8000 gives -3000 and seeks to 0, while a delta of 10000 seeks to 15000.
     */
    public void seekBy(int deltaMs) {
        if (mIMediaPlayer != null && deltaMs < mIMediaPlayer.getDuration()) {
            int timePos = mIMediaPlayer.getCurrentPosition() + deltaMs;
            if (timePos <= 0) {
                seekTo(0);
            } else if (timePos >= mIMediaPlayer.getDuration()) {
                seekTo(mIMediaPlayer.getDuration());
            } else {
                seekTo(timePos);
            }
        }
    }

    /**
     * Unlike start and pause, this does not check isSeeking before queuing or running.
     */
    public void play_or_pause() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.executeTask(mPlayOrPauseRunnable);
        } else {
            playOrPause();
        }
    }

    private Runnable mPlayOrPauseRunnable = new Runnable() {

        @Override
        public void run() {
            playOrPause();
        }
    };

    private void playOrPause() {
        if (mIMediaPlayer != null) {
            // The toggle follows this class's mIsPlaying flag, not the player's own isPlaying().
            if (mIsPlaying) {
                mIsPlaying = false;
                mIMediaPlayer.pause();
                if (mIPlayCallback != null) {
                    mIPlayCallback.onPause();
                }
            } else {
                mIsPlaying = true;
                mIMediaPlayer.start();
                if (mIPlayCallback != null) {
                    mIPlayCallback.onStart();
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public int getBufferPercentage() {
        int percentage = 0;
        if (mIMediaPlayer != null) {
            int bufferPos = mIMediaPlayer.getBufferProgress();
            int duration = mIMediaPlayer.getDuration();
            // A buffer value past the duration, or a duration of zero, leaves the result at 0.
            if (bufferPos <= duration) {
                if (duration > 0) {
                    // The division is done in float so it does not truncate to zero before
                    // scaling. For example, 30000 of 120000 ms gives 25, where integer division
                    // would give 0.
                    percentage = (int) (100 * ((float) bufferPos / (float) duration));
                }
            }
        }
        return percentage;
    }

    @Override
    public boolean canPause() {
        // True only when a player exists and reports itself playing.
        return !(mIMediaPlayer == null || !mIMediaPlayer.isPlaying());
    }

    @Override
    public boolean canSeekBackward() {
        return !(mIMediaPlayer == null
                || mIMediaPlayer.getCurrentPosition() <= 0);

    }

    @Override
    public boolean canSeekForward() {
        // False when there is no player or the position has reached the duration.
        return !(mIMediaPlayer == null || mIMediaPlayer.getCurrentPosition() >= mIMediaPlayer
                .getDuration());
    }

    @Override
    public void release() {
        LogManager.d(TAG, "release-->" + Thread.currentThread().getName());
        // The action is recorded, but release still proceeds below.
        if (isSeeking) {
            mCurrentUIAction = UI_ACTION_RELEASE;
        }
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.clearQueue();
            mExecutor.executeTask(mReleaseRunnable);
        } else {
            releaseMediaplayer();
        }
    }

    /**
     * After this the executor is shut down, so later commands run on the caller's thread and, with the
     * player nulled, do nothing.
     */
    private Runnable mReleaseRunnable = new Runnable() {

        @Override
        public void run() {
            LogManager.d(TAG, "mRelease-->" + Thread.currentThread().getName());
            releaseMediaplayer();
            mExecutor.shutdown();
        }
    };

    /**
     * mIsPlaying is cleared even when the player is already null. onRelease fires only when a
     * player was actually released, so a second release reports nothing.
     */
    private void releaseMediaplayer() {
        mIsPlaying = false;
        if (mIMediaPlayer != null) {
            mIMediaPlayer.release();
            mIMediaPlayer = null;
            if (mIPlayCallback != null) {
                mIPlayCallback.onRelease();
            }
        }
    }

    @Override
    public void playUrl(String url) {
        // Both exception types are caught only around the direct path. On the pooled path, the
        // player calls happen inside the task, outside this try.
        try {
            LogManager.d(TAG,
                    "playUrl-->" + Thread.currentThread().getName());
            playurl = url;
            if (mExecutor != null && !mExecutor.isShutdown()) {
                mExecutor.executeTask(mStartPlayRunnable);
            } else {
                // The order is reset, then setDataSource, then prepareAsync, so the new source
                // goes onto a freshly reset player and preparation completes asynchronously.
                if (mIMediaPlayer != null) {
                    mIMediaPlayer.reset();
                    mIMediaPlayer.setDataSource(url);
                    mIMediaPlayer.prepareAsync();// 异步
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private Runnable mStartPlayRunnable = new Runnable() {

        @Override
        public void run() {
            LogManager.d(TAG, "mStartPlay-->"
                    + Thread.currentThread().getName());
            if (mIMediaPlayer != null) {
                mIMediaPlayer.reset();
                mIMediaPlayer.setDataSource(playurl);
                mIMediaPlayer.prepareAsync();
            }
        }
    };

    @Override
    public void stop() {
        // stopPlay runs on the caller's thread in every case, in addition to the task queued when
        // the pool is live.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.executeTask(mStopRunnable);
        }
        stopPlay();
    }

    private Runnable mStopRunnable = new Runnable() {

        @Override
        public void run() {
            stopPlay();
        }
    };

    private void stopPlay() {
        if (mIMediaPlayer != null) {
            mIsPlaying = false;
            mIMediaPlayer.stop();
            if (mIPlayCallback != null) {
                mIPlayCallback.onStop();
            }
        }
    }

    @Override
    public void reset() {
        // mIsPlaying is cleared at once on the caller's thread, before any queued reset runs.
        mIsPlaying = false;
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.clearQueue();
            mExecutor.executeTask(mResetRunnable);
        } else {
            if (mIMediaPlayer != null) {
                mIMediaPlayer.reset();
            }
        }
    }

    private Runnable mResetRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIMediaPlayer != null) {
                mIMediaPlayer.reset();
            }
        }
    };

    @Override
    public int getVideoWidth() {
        return (mIMediaPlayer != null) ? mIMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return (mIMediaPlayer != null) ? mIMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Returns null after release.
     */
    public IMediaPlayer getMediaPlayer() {
        return mIMediaPlayer;
    }
}
