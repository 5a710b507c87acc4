/*
 * Wraps a MediaPlayer behind the FSPlayer interface, and when the system decoder reports an error
 * it rebuilds playback on an FSFfmpegPlayer from the position reached so far. play() stores the
 * source and start position. One of three open methods then creates or resets the player, attaches
 * the listeners, the data source and the surface, and calls prepareAsync. From there the listener
 * fields drive the state: preparation sets isPrepared, performs any pending seek to
 * historyPosition, and only then reports onPrepare to the callback. The public methods and the
 * listeners share flags such as isPrepared, isStarted and isCanSeek, and resetFlags clears them
 * before every open. Most public methods lock on this instance; the listener callbacks do not.
 */
package com.obrilor.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.obrilor.player.log.LogHelper;
import com.obrilor.player.natives.FSFfmpegPlayer;

public class FSPadPlayerImpl extends FSPlayer
{
    /**
     * Error codes this class passes to callback.onError; within this class only
     * MSG_SET_METERAIL_ERROR is sent, when configuring a player throws.
     */
    public interface MsgError
    {
        int MSG_SET_METERAIL_ERROR = 400;

        int MSG_VIDEO_DURATION_ERROR = 402;
    }

    private final String TAG = "FSPlayerImpl";

    /**
     * Records which decoder mPlayer currently is. The open methods compare it to choose between
     * reset() and release-and-recreate, and the error listener uses it to decide whether to fall
     * back to the soft player.
     */
    private Type mPlayerType;

    private int videoWidth;

    private int videoHeight;

    /**
     * Cached duration in milliseconds, filled lazily by getDuration() and cleared to 0 by
     * resetFlags.
     */
    private int duration;

    // 标识是否准备完成
    private boolean isPrepared;

    /**
     * Set only by the prepared listener, from the media's duration, and cleared by every
     * resetFlags call; while false, seek() ignores every request.
     */
    private boolean isCanSeek;

    // 标识是否开始播放
    private boolean isStarted;

    /**
     * Whether the surface currently exists; holderCallback sets it and play() reads it on older
     * platform levels.
     */
    private boolean isViewAvailable = false;

    private MediaPlayer mPlayer;

    private SurfaceHolder surfaceHolder;

    private FSPlayerCallback callback;

    /**
     * Millisecond position to resume from. play(), pause(), seek() and the error fallback set it,
     * and the prepared listener consumes it.
     */
    private int historyPosition;

    private String playSource;

    private Context mCtx;

    /**
     * Becomes true once the size-changed listener has reported a size, so the prepared listener
     * does not report it a second time.
     */
    private boolean isNotifySizeChange;

    /**
     * Last buffering percentage (0 to 100) from the player, used by getBuffedPositon.
     */
    private int bufPrecentage;

    /**
     * Whether onPrepare has already gone to the callback for the current open; it lets the
     * seek-complete listener tell the resume seek issued during preparation apart from a user
     * seek.
     */
    private boolean isNotifyPrepare = false;

    /**
     * Losing the surface pauses playback and saves the position; a new surface reopens the stored
     * source with the current player type, and that reopen resumes from historyPosition.
     */
    SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            isViewAvailable = false;
            pause();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            isViewAvailable = true;
            // Does nothing while playSource is null, as before play() or after reset() and
            // release().
            openVideoUseLastPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            LogHelper.d(TAG, "surfaceChanged() width=" + width + ",height=" + height);

        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp)
        {
            isPrepared = true;
            // For a soft player the display is set again here, after preparation, besides the call
            // in the open method.
            if (mPlayerType != Type.TYPE_SYSTEM)
            {
                mPlayer.setDisplay(surfaceHolder);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // Sizes of 0 or 1 are not reported, nor is the size if the size-changed listener
            // already reported it.
            if (videoWidth > 1 && videoHeight > 1 && !isNotifySizeChange)
            {
                callback.onVideoSizeChanged(videoWidth, videoHeight);
            }
            // 无法seek
            if (mp.getDuration() <= 0)
            {
                // When the player reports no positive duration the media counts as unseekable, so
                // any saved resume position is dropped.
                historyPosition = 0;
                isCanSeek = false;
            }
            else
            {
                isCanSeek = true;
            }

            // Resume case: with historyPosition 5000 and duration 60000, seek(5000) is issued and
            // onPrepare waits for the seek-complete listener. With position 0, or one beyond the
            // duration, onPrepare is sent at once.
            if (historyPosition != 0 && historyPosition <= mp.getDuration())
            {
                seek(historyPosition);
                isNotifyPrepare = false;
            }
            else
            {
                isNotifyPrepare = true;
                callback.onPrepare();
            }

        }

    };

    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp)
        {
            // The first seek completion after preparation is the resume seek from the prepared
            // listener, so it is reported as onPrepare; later completions are reported as
            // onSeekComplete.
            if (isPrepared && !isNotifyPrepare)
            {
                isNotifyPrepare = true;
                callback.onPrepare();
            }
            else
            {
                callback.onSeekComplete();
            }

        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            bufPrecentage = percent;
            callback.onBufferingUpdate(percent);
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.d(TAG, "onError() WHAT=" + what + ",extra=" + extra);

            // A system decoder error is not passed on. The callback is told of the switch, and the
            // same source is reopened with the FFmpeg player, which the prepared listener resumes
            // from the saved position. Errors from the soft player go straight to
            // callback.onError.
            if (mPlayerType == Type.TYPE_SYSTEM)
            {
                callback.onSwitchPlayer(Type.TYPE_SOFT, what, extra);
                // The position must be read here, before openVideoUseFFmpegPlayer releases this
                // player; its resetFlags(false) keeps the value.
                historyPosition = mPlayer.getCurrentPosition();
                openVideoUseFFmpegPlayer();
            }
            else
            {
                callback.onError(what, extra);
            }

            // Returning true marks the error as handled, so MediaPlayer does not follow it with a
            // completion callback.
            return true;
        }
    };

    MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            Log.d(TAG, "what=" + what + ",extra=" + extra);
            callback.onInfo(what, extra);
            return true;
        }
    };

    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            // Reads the size from the player rather than from the listener arguments, and ignores
            // any dimension of 1 or less.
            int tmpWidth = mp.getVideoWidth();
            int tmpHeight = mp.getVideoHeight();

            if (tmpWidth > 1 && tmpHeight > 1)
            {

                if (surfaceHolder != null)
                {
                    // Fixes the surface buffer to the video's pixel size.
                    surfaceHolder.setFixedSize(tmpWidth, tmpHeight);
                }

                videoWidth = tmpWidth;
                videoHeight = tmpHeight;

                isNotifySizeChange = true;
                callback.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp)
        {
            Log.i(TAG, "PLAY OVER");
            // Clearing isStarted lets a later start() begin playback again.
            isStarted = false;
            callback.onComplete();
        }
    };

    /**
     * 构造器
     * 
     * @param callback
     *            消息处理器
     * @throws Exception
     *             消息对象、SurfaceHolder对象或Context对象为空抛出异常
     */
    public FSPadPlayerImpl(FSPlayerCallback callback, SurfaceHolder holder, Type type,
            Context context) throws Exception
    {
        // All three object arguments are required. No player is created here; that happens on
        // play() or when the surface appears.
        if (callback == null)
        {
            throw new Exception("param msger must not be null");
        }
        if (holder == null)
        {
            throw new Exception("param holder must not be null");
        }

        if (context == null)
        {
            throw new Exception("param context must not be null");
        }

        this.callback = callback;
        this.surfaceHolder = holder;
        // Registering here lets surfaceCreated open a stored source later.
        surfaceHolder.addCallback(holderCallback);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.mPlayerType = type;
        this.mCtx = context;
    }

    @Override
    public void play(String source, int pos) throws Exception
    {
        synchronized (this)
        {
            // A null or empty source throws; a negative start position is clamped to 0.
            if (TextUtils.isEmpty(source))
            {
                throw new Exception("param path must not be null");
            }
            if (pos < 0)
            {
                pos = 0;
            }
            // The source and position are stored first so that, when the view is reset instead,
            // surfaceCreated can open them later through openVideoUseLastPlayer.
            playSource = source;
            historyPosition = pos;
            // holder目前不可用，或者还未创建，这时通知activity重新创建这个view
            if ((isViewAvailable == false) && Build.VERSION.SDK_INT < 14)
            {
                // 仅处理4.0以下的版本兼容问题
                callback.resetView();
            }
            else
            {
                // play() opens with the system player whatever type ran before; the soft player is
                // reached only through the error listener.
                openVideoUseSystemPlayer();
            }

        }
    }

    @Override
    public void reset()
    {
        synchronized (this)
        {
            // Clears the flags, the resume position and the source. A system player is kept and
            // reset for reuse, while a soft player is released and dropped, so the next open
            // creates a new one.
            resetFlags(true);
            if (mPlayer != null)
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }
                mPlayer.setDisplay(null);
                if (Type.TYPE_SYSTEM == mPlayerType)
                {
                    mPlayer.reset();
                }
                else
                {
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        }
    }

    @Override
    public void release()
    {
        synchronized (this)
        {
            resetFlags(true);
            isPrepared = false;
            playSource = null;
            // Unlike reset(), the player is released and nulled whatever its type, so the next
            // play() builds a new system MediaPlayer.
            if (null != mPlayer)
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }
                mPlayer.setDisplay(null);
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * Does nothing until prepared, or when start() already ran since the last pause or completion.
     */
    @Override
    public void start()
    {
        synchronized (this)
        {
            if (null != mPlayer)
            {
                if (isPrepared && !mPlayer.isPlaying() && !isStarted)
                {
                    mPlayer.start();
                    // isPlaying() only consults the player while this flag is set.
                    isStarted = true;
                }
            }

        }
    }

    @Override
    public void pause()
    {
        synchronized (this)
        {
            if (isPrepared && mPlayer != null)
            {
                // Also pauses when start() has run but the player does not yet report playing; the
                // position saved here is what surfaceCreated resumes from.
                if (mPlayer.isPlaying() || isStarted)
                {
                    historyPosition = mPlayer.getCurrentPosition();
                    isStarted = false;
                    mPlayer.pause();
                }
            }

        }
    }

    @Override
    public void seek(int pos)
    {
        synchronized (this)
        {
            // Negative positions are ignored.
            if (pos < 0)
                return;
            if (!isCanSeek)
            {
                return;
            }
            if (!isPrepared)
            {
                historyPosition = pos;
            }
            else
            {
                if (null == mPlayer)
                {
                    historyPosition = pos;
                }
                else
                {
                    // A target past the duration is dropped: with duration 60000, seek(70000) does
                    // nothing, while seek(30000) seeks and later fires the seek-complete listener.
                    if (mPlayer.getDuration() >= pos)
                    {
                        mPlayer.seekTo(pos);
                    }
                }
            }

        }
    }

    @Override
    public boolean isAvailable()
    {
        synchronized (this)
        {
            // True from the prepared callback until the next reset, release or reopen.
            return isPrepared;
        }
    }

    @Override
    public boolean isPlaying()
    {
        synchronized (this)
        {
            try
            {
                if (null != mPlayer)
                {
                    // The player is only asked when start() has run since the last pause or
                    // completion; any exception from the query yields false.
                    if (isStarted)
                    {
                        return mPlayer.isPlaying();
                    }
                }
            }
            catch (Exception e)
            {
            }
            return false;
        }
    }

    @Override
    public int getVideoWidth()
    {
        synchronized (this)
        {
            // Returns -1 before preparation; a cached width of 0 is read again from the player on
            // each call.
            if (!isPrepared)
            {
                return -1;
            }
            else
            {
                if (videoWidth > 0)
                {
                    return videoWidth;
                }
                else
                {
                    videoWidth = mPlayer.getVideoWidth();
                    return videoWidth;
                }
            }
        }
    }

    @Override
    public int getVideoHeight()
    {
        synchronized (this)
        {
            // Same rule as getVideoWidth: -1 before preparation, and a cached 0 is read again.
            if (!isPrepared)
            {
                return -1;
            }
            else
            {
                if (videoHeight > 0)
                {
                    return videoHeight;
                }
                else
                {
                    videoHeight = mPlayer.getVideoHeight();
                    return videoHeight;
                }
            }
        }
    }

    @Override
    public int getDuration()
    {
        synchronized (this)
        {
            // Returns 0 until prepared; after that the first positive duration is cached, and 0 or
            // negative values are read again on each call.
            if (mPlayer != null && isPrepared)
            {
                if (duration > 0)
                {
                    return duration;
                }
                else
                {
                    duration = mPlayer.getDuration();
                    return duration;
                }
            }
            return 0;
        }
    }

    @Override
    public int getCurrentPosition()
    {
        synchronized (this)
        {
            if (mPlayer != null && isPrepared)
            {
                return mPlayer.getCurrentPosition();
            }

            return 0;
        }
    }

    @Override
    public boolean isSoftPlayer()
    {
        // Depends only on mPlayerType, which the open methods update when they switch decoders;
        // unlike most methods here it takes no lock.
        if (mPlayerType != Type.TYPE_SYSTEM)
        {
            return true;
        }

        return false;
    }

    /**
     * Opens playSource on a system MediaPlayer: a soft player is released and replaced, and a
     * system player is reset for reuse. Any exception while configuring is reported as
     * MSG_SET_METERAIL_ERROR and leaves isPrepared false.
     */
    private void openVideoUseSystemPlayer()
    {
        try
        {
            if (playSource != null)
            {
                // false keeps historyPosition so that the prepared listener can resume from it.
                resetFlags(false);
                if (mPlayer == null)
                {
                    mPlayer = new MediaPlayer();
                    mPlayerType = Type.TYPE_SYSTEM;
                }
                else
                {
                    if (mPlayer.isPlaying())
                    {
                        mPlayer.stop();
                    }
                    if (mPlayerType == Type.TYPE_SOFT)
                    {
                        mPlayer.release();
                        mPlayer = new MediaPlayer();
                        mPlayerType = Type.TYPE_SYSTEM;
                    }
                    else
                    {
                        mPlayer.reset();
                    }
                }

                // Listeners, source and display are all set before prepareAsync, because
                // preparation completes on its own and reports only through preparedListener.
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
                mPlayer.setOnCompletionListener(completionListener);
                mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
                mPlayer.setOnErrorListener(errorListener);
                mPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mPlayer.setOnInfoListener(onInfoListener);
                mPlayer.setOnPreparedListener(preparedListener);
                mPlayer.setDataSource(playSource);
                mPlayer.setDisplay(surfaceHolder);
                mPlayer.setScreenOnWhilePlaying(true);
                // 异步准备播放
                mPlayer.prepareAsync();
            }

        }
        catch (Exception e)
        {
            callback.onError(MsgError.MSG_SET_METERAIL_ERROR, 0);
            LogHelper.d(TAG, "openVideo() ", e);
        }

    }

    /**
     * Unlike the system variant, an existing soft player is also released rather than reset, so
     * every call builds a new FSFfmpegPlayer and calls reset() on it before configuring it.
     */
    private void openVideoUseFFmpegPlayer()
    {

        try
        {
            if (playSource != null)
            {
                resetFlags(false);
                if (mPlayer == null)
                {
                    mPlayer = new FSFfmpegPlayer(mCtx);
                    mPlayer.reset();
                    mPlayerType = Type.TYPE_SOFT;
                }
                else
                {
                    if (mPlayer.isPlaying())
                    {
                        mPlayer.stop();
                    }
                    if (mPlayerType == Type.TYPE_SYSTEM)
                    {
                        mPlayer.release();
                        mPlayer = new FSFfmpegPlayer(mCtx);
                        mPlayer.reset();
                        mPlayerType = Type.TYPE_SOFT;
                    }
                    else
                    {
                        mPlayer.release();
                        mPlayer = new FSFfmpegPlayer(mCtx);
                        mPlayer.reset();
                    }
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
                mPlayer.setOnCompletionListener(completionListener);
                mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
                mPlayer.setOnErrorListener(errorListener);
                mPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mPlayer.setOnInfoListener(onInfoListener);
                mPlayer.setOnPreparedListener(preparedListener);
                mPlayer.setDataSource(playSource);
                mPlayer.setDisplay(surfaceHolder);
                mPlayer.setScreenOnWhilePlaying(true);
                // 异步准备播放
                mPlayer.prepareAsync();
            }

        }
        catch (Exception e)
        {
            callback.onError(MsgError.MSG_SET_METERAIL_ERROR, 0);
            LogHelper.d(TAG, "openVideo() ", e);
        }

    }

    /**
     * Reopens with the decoder type currently recorded: a system player is reset, a soft player is
     * replaced by a new FSFfmpegPlayer, and with no player a new system MediaPlayer is created.
     * Because surfaceCreated calls it, a stream that fell back to the soft decoder stays on that
     * decoder after the surface is recreated.
     */
    private void openVideoUseLastPlayer()
    {
        try
        {
            if (playSource != null)
            {
                resetFlags(false);
                if (mPlayer == null)
                {
                    mPlayer = new MediaPlayer();
                    mPlayerType = Type.TYPE_SYSTEM;
                }
                else
                {
                    if (mPlayer.isPlaying())
                    {
                        mPlayer.stop();
                    }
                    if (mPlayerType == Type.TYPE_SYSTEM)
                    {
                        mPlayer.reset();
                    }
                    else
                    {
                        mPlayer.release();
                        mPlayer = new FSFfmpegPlayer(mCtx);
                        mPlayer.reset();
                    }
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
                mPlayer.setOnCompletionListener(completionListener);
                mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
                mPlayer.setOnErrorListener(errorListener);
                mPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mPlayer.setOnInfoListener(onInfoListener);
                mPlayer.setOnPreparedListener(preparedListener);
                mPlayer.setDataSource(playSource);
                mPlayer.setDisplay(surfaceHolder);
                mPlayer.setScreenOnWhilePlaying(true);

                // 异步准备播放
                mPlayer.prepareAsync();
            }

        }
        catch (Exception e)
        {
            callback.onError(MsgError.MSG_SET_METERAIL_ERROR, 0);
            LogHelper.d(TAG, "openVideo() ", e);
        }

    }

    /**
     * Clears all per-open state. Passing true also drops the resume position and the source, which
     * stops surfaceCreated from reopening anything; the open methods pass false.
     */
    private void resetFlags(boolean isClearHistory)
    {
        videoHeight = 0;
        videoWidth = 0;
        duration = 0;
        isPrepared = false;
        isStarted = false;
        isCanSeek = false;
        isNotifySizeChange = false;
        bufPrecentage = 0;
        isNotifyPrepare = false;
        if (isClearHistory)
        {
            historyPosition = 0;
            playSource = null;
        }
    }

    @Override
    public int getBuffedPositon()
    {
        if (!isPrepared)
        {
            return 0;
        }
        // The long product avoids int overflow. With duration 30,000,000 and 100 percent the
        // product is 3,000,000,000, beyond int range, and the result is 30,000,000.
        return (int) ((long) bufPrecentage * getDuration() / 100);
    }

    /**
     * Releases the player first, then unregisters the surface callback and drops the context
     * reference.
     */
    @Override
    public void destroy()
    {
        synchronized (this)
        {
            release();
            // Without this, later surface events would still pause or reopen through
            // holderCallback.
            surfaceHolder.removeCallback(holderCallback);
            mCtx = null;
        }

    }
}
