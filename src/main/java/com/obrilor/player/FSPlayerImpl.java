/*
 * Plays a media source on a SurfaceHolder through Android's MediaPlayer, and switches to
 * FSFfmpegPlayer when the system player reports an error; FSFfmpegPlayer is held in the same
 * MediaPlayer field. play stores the source and start position and opens the system player.
 * Preparation runs asynchronously, and the prepared listener marks the player ready, reports the
 * video size, seeks to the stored position and calls onPrepare; only then can start begin
 * playback. When the surface is destroyed, playback pauses and the position is saved; when it is
 * created again, the source is reopened with the current player kind. The flag and cache fields,
 * which resetFlags clears before each open, are the state all these paths share.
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

public class FSPlayerImpl extends FSPlayer
{

    // Common message error definitions
    public interface MsgError
    {
        /**
         * error occurred while setting matrial
         */
        public final static int MSG_SET_METERAIL_ERROR = 400;

        /**
         * failure occurred while get video duration
         */
        public final static int MSG_VIDEO_DURATION_ERROR = 402;
    }

    /**
     * Log tag shared by the LogHelper and Log calls below.
     */
    private final String TAG = "FSPlayerImpl";

    // PLAYER TYPE
    private Type mPlayerType;

    // PLAYER INSTANCE
    private MediaPlayer mPlayer;

    // CONTEXT
    private Context mCtx;

    // video info
    private SurfaceHolder surfaceHolder;
    /**
     * Cached video size in pixels, where 0 means not yet known; the prepared and size-changed
     * listeners fill it, and the getters query the player again while it stays 0.
     */
    private int videoWidth, videoHeight;
    /**
     * Set once the size-changed listener has reported a size, so the prepared listener does not
     * report the same size a second time.
     */
    private boolean isNotifySizeChange;
    /**
     * Last buffering percentage (0 to 100) from the buffering listener, used by getBuffedPositon.
     */
    private int bufPrecentage;
    /**
     * Cached duration in milliseconds; 0 means not yet read, and getDuration asks the player again
     * in that case.
     */
    private int duration;

    /**
     * Path or URL given to play; each open method returns early when it is null, and it survives
     * resetFlags(false) so the source can be reopened.
     */
    private String playSource;
    /**
     * Position in milliseconds to seek to once preparation finishes; play, pause, seek and the
     * error switch write it, and a value of 0 means no seek.
     */
    private int historyPosition;

    // State identification
    private boolean isViewAvailable = false;
    /**
     * Set only by the prepared listener and cleared by resetFlags, so every query that needs a
     * prepared player checks it first.
     */
    private boolean isPrepared;
    /**
     * True between a successful start and the next pause, completion or resetFlags; it lets start
     * refuse a second call.
     */
    private boolean isStarted;
    /**
     * Becomes true only in the prepared listener, and only when the reported duration is positive.
     */
    private boolean isCanSeek;

    // Player callback
    private FSPlayerCallback callback;

    /**
     * Wires the surface callbacks at construction, so the surface lifecycle drives pausing and
     * reopening from then on; playerType matters only until the first open, because every open
     * method overwrites it.
     */
    public FSPlayerImpl(FSPlayerCallback fsCallback, SurfaceHolder holder, Type playerType, Context context)
            throws Exception
    {
        // A null callback, holder or context fails with a plain Exception; playerType is not
        // checked.
        if (null == fsCallback)
        {
            throw new Exception("param msger must not be null");
        }
        else if (null == holder)
        {
            throw new Exception("param holder must not be null");
        }
        else if (null == context)
        {
            throw new Exception("param context must not be null");
        }
        callback = fsCallback;

        // init surface-view callback
        surfaceHolder = holder;
        // From here on, surfaceCreated and surfaceDestroyed reach this object even before play is
        // called.
        surfaceHolder.addCallback(holderCallback);
        // Push buffers are needed for MediaPlayer video output on older Android releases; newer
        // releases set this type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mPlayerType = playerType;
        mCtx = context;
    }

    /********************** implements interface define start ********************************/
    @Override
    public void play(String mediaSource, int beginPlayTime) throws Exception
    {
        // Holds the lock while the source and position are stored, so a concurrent reset or
        // release cannot clear them halfway through.
        synchronized (this)
        {
            // isEmpty is true for both null and the empty string.
            if (TextUtils.isEmpty(mediaSource))
            {
                throw new Exception("param path must not be null");
            }

            // A negative start time is clamped to 0. For example, -500 becomes 0, so the prepared
            // listener does no seek and playback begins at the start.
            if (beginPlayTime < 0)
            {
                beginPlayTime = 0;
            }

            playSource = mediaSource;
            historyPosition = beginPlayTime;
            // On API 14 or later, or once the surface exists, the source opens at once and always
            // with the system player first. Otherwise the view is reset and surfaceCreated opens
            // the stored source later through openVideoUseLastPlayer.
            if (isViewAvailable || Build.VERSION.SDK_INT >= 14)
            {
                openVideoUseSystemPlayer();
            }
            else
            {
                callback.resetView();
            }

        }
    }

    @Override
    public void reset()
    {
        synchronized (this)
        {
            // Clears the source and saved position too, so a later surfaceCreated finds no source
            // and opens nothing.
            resetFlags(true);

            if (mPlayer != null)
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }

                // Detaches the surface before the player is reset or released.
                mPlayer.setDisplay(null);

                // A system player is kept for reuse after reset; any other kind is released and
                // dropped, so the next open builds a fresh instance.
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
            // resetFlags(true) already clears isPrepared and playSource, so the two lines after it
            // only repeat that.
            resetFlags(true);
            isPrepared = false;
            playSource = null;

            if (mPlayer != null)
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }

                // Unlike reset, this always releases and drops the player, whatever its kind.
                mPlayer.setDisplay(null);
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    @Override
    public void start()
    {
        synchronized (this)
        {
            // only when prepared and not yet started
            if (null != mPlayer)
            {
                // isStarted guards against calling start twice. pause and completion clear it again.
                if (isPrepared && !mPlayer.isPlaying() && !isStarted)
                {
                    // Runs only when the player is prepared, not already playing and not already
                    // started. isStarted is cleared again by pause, completion or resetFlags.
                    mPlayer.start();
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
            // only when prepared
            if (isPrepared && null != mPlayer)
            {
                // isStarted is also checked, so a pause right after start still takes effect if
                // the player does not yet report playing.
                if (mPlayer.isPlaying() || isStarted)
                {
                    // backup playing position
                    historyPosition = mPlayer.getCurrentPosition();
                    // The position saved just above is what surfaceCreated and the prepared
                    // listener seek back to after the surface is rebuilt.
                    isStarted = false;
                    mPlayer.pause();
                }
            }
        }
    }

    @Override
    public void seek(int mils)
    {
        synchronized (this)
        {
            // Negative targets are ignored, and so is every call while isCanSeek is false, which
            // includes any time before preparation and sources whose duration is 0 or less.
            if (mils >= 0 && isCanSeek)
            {
                if (!isPrepared)
                {
                    historyPosition = mils;
                }
                else
                {
                    if (null == mPlayer)
                    {
                        historyPosition = mils;
                    }
                    else
                    {
                        // A target past the end is dropped without any notice. For example, with a
                        // 60000 ms duration, seek(70000) does nothing, while seek(60000) is passed
                        // to the player.
                        if (mPlayer.getDuration() >= mils)
                        {
                            mPlayer.seekTo(mils);
                        }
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
            // Reports readiness only; it says nothing about whether playback is running.
            return isPrepared;
        }
    }

    @Override
    public boolean isPlaying()
    {
        boolean isPlaying = false;
        synchronized (this)
        {
            try
            {
                if (null != mPlayer)
                {
                    // Requires both the local started flag and the player's own state, so after
                    // completion this returns false even though start was called. Any exception
                    // from the player counts as not playing.
                    isPlaying = isStarted && mPlayer.isPlaying();
                }
            }
            catch (Exception e)
            {
            }

            return isPlaying;
        }
    }

    @Override
    public int getVideoWidth()
    {
        synchronized (this)
        {
            // -1 means not prepared; 0 can still be returned when the player has no video track.
            if (!isPrepared)
            {
                return -1;
            }
            // A positive cached width is returned without asking the player; a width of 0 is asked
            // again on each call.
            if (videoWidth > 0)
            {
                return videoWidth;
            }
            videoWidth = mPlayer.getVideoWidth();
            return videoWidth;
        }
    }

    @Override
    public int getVideoHeight()
    {
        synchronized (this)
        {
            // Same rules as getVideoWidth: -1 before preparation, a positive value is cached, and
            // 0 is asked again on each call.
            if (!isPrepared)
            {
                return -1;
            }
            if (videoHeight > 0)
            {
                return videoHeight;
            }
            videoHeight = mPlayer.getVideoHeight();
            return videoHeight;
        }
    }

    @Override
    public int getDuration()
    {
        synchronized (this)
        {
            // Returns 0 while unprepared or without a player, and caches the first positive value;
            // a duration of 0 or less is read from the player again on every call.
            if (null != mPlayer && isPrepared)
            {
                if (duration > 0)
                {
                    return duration;
                }

                duration = mPlayer.getDuration();
                return duration;
            }
            else
            {
                return 0;
            }
        }
    }

    @Override
    public int getCurrentPosition()
    {
        int pos = 0;
        synchronized (this)
        {
            // Returns 0 until preparation, even if play was given a start time.
            if (mPlayer != null && isPrepared)
            {
                pos = mPlayer.getCurrentPosition();
            }
        }
        return pos;
    }

    /* 
     * CHECK PLAYER TYPE
     */
    @Override
    public boolean isSoftPlayer()
    {
        // Any type other than TYPE_SYSTEM counts as soft, including a null type passed to the
        // constructor before the first open.
        return (mPlayerType == Type.TYPE_SYSTEM) ? (false) : (true);
    }

    @Override
    public int getBuffedPositon()
    {
        // Converts the buffered percentage into milliseconds of the duration; the long cast avoids
        // int overflow. For example, 40 percent of 90000 ms gives 40*90000/100 = 36000, and 100
        // percent of 30000000 ms would overflow as int (3e9) but correctly gives 30000000 as long.
        return !isPrepared ? 0 : (int) ((long) bufPrecentage * getDuration() / 100);
    }

    @Override
    public void destroy()
    {
        // Releases the player, then stops listening to the surface, so later surface events cannot
        // reopen a source.
        synchronized (this)
        {
            // release
            release();

            // empty reference
            surfaceHolder.removeCallback(holderCallback);
            mCtx = null;

        }
    }

    // open video
    private void openVideoUseSystemPlayer()
    {
        // Always ends with a system MediaPlayer and starts asynchronous preparation; the result
        // arrives in preparedListener, or in errorListener on failure.
        try
        {
            // Nothing is opened without a source, for example after reset or release have cleared
            // it.
            if (null == playSource)
            {
                // resetFlags(false) keeps playSource and historyPosition, so the reopened source
                // resumes at the saved position.
                return;
            }

            // reset Flags
            resetFlags(false);

            /*
                      create a new player;
                      if the play type of mPlayerType is systemPlayer, reset the player;
                      if the play type of mPlayerType is ffmpegPlayer, release it, then initiate a new player instance;
             */
            if (null == mPlayer)
            {
                mPlayer = new MediaPlayer();
                mPlayerType = Type.TYPE_SYSTEM;
            }
            else
            {
                // stop first
                if (mPlayer.isPlaying())
                {
                    // Stops playback before the instance is reset or released.
                    mPlayer.stop();
                }

                // change player if the player type is FSFfmpegPlayer
                if (mPlayerType == Type.TYPE_SOFT)
                {
                    // A soft player cannot be reused here, so it is released and replaced with a
                    // new system player; an existing system player is only reset.
                    mPlayer.release();
                    mPlayer = new MediaPlayer();
                    mPlayerType = Type.TYPE_SYSTEM;
                }
                else
                {
                    mPlayer.reset();
                }
            }

            // Listeners are set again on every open, because the instance may be new.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // set listener
            mPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
            mPlayer.setOnCompletionListener(completionListener);
            mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mPlayer.setOnErrorListener(errorListener);
            mPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mPlayer.setOnInfoListener(onInfoListener);
            mPlayer.setOnPreparedListener(preparedListener);

            // set data source
            mPlayer.setDataSource(playSource);

            // init player
            mPlayer.setDisplay(surfaceHolder);
            mPlayer.setScreenOnWhilePlaying(true);
            // Does not block; preparedListener picks up the flow once the source is ready.
            mPlayer.prepareAsync();
        }
        catch (Exception ex)
        {
            // Any exception while the source is being set or prepared is reported as
            // MSG_SET_METERAIL_ERROR with extra 0, and the player is left as it was at that step.
            callback.onError(MsgError.MSG_SET_METERAIL_ERROR, 0);
            LogHelper.d(TAG, "openVideo() ", ex);
        }
    }

    /**
     * use FFmpeg player
     */
    private void openVideoUseFFmpegPlayer()
    {
        // Called from errorListener after the system player fails; it always builds a fresh
        // FSFfmpegPlayer, whatever kind was there before.
        try
        {
            if (null == playSource)
            {
                return;
            }

            // Keeps the source and the position saved by the error listener, so the soft player
            // resumes where the system player failed.
            resetFlags(false);

            /*
                if the play type of mPlayerType is systemPlayer, release and initiate a new ffmpegPlayer instance;
                if the play type of mPlayerType is ffmpegPlayer, release it and initiate a new ffmpegPlayer instance too;
             */
            if (mPlayer == null)
            {
                // FSFfmpegPlayer needs the context given to the constructor.
                mPlayer = new FSFfmpegPlayer(mCtx);
                mPlayer.reset();
                mPlayerType = Type.TYPE_SOFT;
            }
            else
            {
                // stop first
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }

                // change player
                if (mPlayerType == Type.TYPE_SYSTEM)
                {
                    mPlayer.release();
                    mPlayer = new FSFfmpegPlayer(mCtx);
                    mPlayer.reset();
                    mPlayerType = Type.TYPE_SOFT;
                }
                else
                {
                    // An existing soft player is also released rather than reused; both branches
                    // leave a new FSFfmpegPlayer.
                    mPlayer.release();
                    mPlayer = new FSFfmpegPlayer(mCtx);
                    mPlayer.reset();
                }
            }

            // The listener set matches the system path, so the callbacks behave the same whichever
            // player is active.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
            mPlayer.setOnCompletionListener(completionListener);
            mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mPlayer.setOnErrorListener(errorListener);
            mPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mPlayer.setOnInfoListener(onInfoListener);
            mPlayer.setOnPreparedListener(preparedListener);

            // commit
            mPlayer.setDataSource(playSource);

            // show
            mPlayer.setDisplay(surfaceHolder);
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();
        }
        catch (Exception ex)
        {
            // Failures are reported with the same MSG_SET_METERAIL_ERROR code, and the soft path
            // has no further fallback.
            callback.onError(MsgError.MSG_SET_METERAIL_ERROR, 0);
            LogHelper.d(TAG, "openVideo() ", ex);
        }
    }

    /**
     * continue to use previous player because of surface change
     */
    private void openVideoUseLastPlayer()
    {
        // Called when the surface is created: the source is reopened with the same player kind so
        // output goes to the new surface. For example, if the surface is destroyed at 42000 ms,
        // pause saves 42000, and the prepared listener seeks back to 42000.
        try
        {
            if (null == playSource)
            {
                return;
            }

            // Keeps the source and saved position; without a source, for example before any play
            // call, the method returns above and opens nothing.
            resetFlags(false);

            if (mPlayer == null)
            {
                // With no player yet, it starts with the system player.
                mPlayer = new MediaPlayer();
                mPlayerType = Type.TYPE_SYSTEM;
            }
            else
            {
                // stop first
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }

                // reset player info
                if (mPlayerType == Type.TYPE_SYSTEM)
                {
                    // A system player is reset and reused, while a soft player is rebuilt, which
                    // keeps the current kind either way.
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

            // set data source
            mPlayer.setDataSource(playSource);

            // show
            mPlayer.setDisplay(surfaceHolder);
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();
        }
        catch (Exception ex)
        {
            // Reported exactly like the other open paths.
            callback.onError(MsgError.MSG_SET_METERAIL_ERROR, 0);
            LogHelper.d(TAG, "openVideo() ", ex);
        }
    }

    /**
     * reset flags
     */
    private void resetFlags(boolean isClearHistory)
    {
        // Clears the cached size, duration and buffering state, so getters ask the new player
        // again instead of returning values from the previous source.
        videoHeight = 0;
        videoWidth = 0;

        duration = 0;

        // The state flags go back to unprepared, not started and not seekable until the prepared
        // listener runs again.
        isPrepared = false;
        isStarted = false;
        isCanSeek = false;
        isNotifySizeChange = false;
        bufPrecentage = 0;
        // Only reset, release and destroy pass true; the open methods keep the source and position
        // so they can resume.
        if (isClearHistory)
        {
            historyPosition = 0;
            playSource = null;
        }
    }

    /********************** private function end  *************************/

    /********************** prepare callback define start ********************************/
    /**
     * Listener for surface-view
     * 视图监听
     */
    SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Marks the surface gone, then pauses so the current position is saved into
            // historyPosition for the reopen.
            isViewAvailable = false;
            pause();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // Marks the surface available, then rebuilds the player for the new surface; it opens
            // nothing when no source is stored.
            isViewAvailable = true;
            openVideoUseLastPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // Size changes only get logged; the video size reaches the surface through the
            // size-changed listener instead.
            LogHelper.d(TAG, "surfaceChanged() width=" + width + ",height=" + height);
        }
    };

    /**
     * prepare listener
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // From here on, start, seek and the getters accept calls.
            isPrepared = true;

            // set surface view
            if (mPlayerType != Type.TYPE_SYSTEM)
            {
                // Display is set again after preparation for any player other than the system one.
                mPlayer.setDisplay(surfaceHolder);
            }

            //get video info
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Sizes of 1 or less are not reported, and neither is a size the size-changed listener
            // has already sent.
            if (videoWidth > 1 && videoHeight > 1 && !isNotifySizeChange)
            {
                callback.onVideoSizeChanged(videoWidth, videoHeight);
            }

            // reset position cache, if video duration is 0
            if (mp.getDuration() <= 0)
            {
                // A duration of 0 or less turns seeking off and drops the saved position, so such
                // a source always starts from its beginning.
                historyPosition = 0;
                isCanSeek = false;
            }
            else
            {
                isCanSeek = true;
            }

            // jump to the specify position
            if (historyPosition != 0)
            {
                // Seeking happens before onPrepare, so the caller's start usually begins at the
                // saved position; isCanSeek is already set here, which lets the seek through.
                seek(historyPosition);
            }

            // Preparation does not start playback; the caller must call start after this.
            callback.onPrepare();
        }
    };

    /**
     * seek complete listener
     *                           播放器Seek Complete 监听
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
    {
        @Override
        public void onSeekComplete(MediaPlayer mp)
        {
            callback.onSeekComplete();
        }
    };

    /**
     * buffering update listener
     *                                  播放缓冲监听
     */
    MediaPlayer.OnBufferingUpdateListener bufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int precent)
        {
            // Stored for getBuffedPositon before the callback is told.
            bufPrecentage = precent;
            callback.onBufferingUpdate(precent);
        }
    };

    /**
     * error listener
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.d(TAG, "onError() WHAT=" + what + ",extra=" + extra);
            // A system player error is handled internally: the caller is told of the switch, the
            // position is saved, and the source reopens with FSFfmpegPlayer. Only a soft player
            // error reaches callback.onError.
            if (mPlayerType == Type.TYPE_SYSTEM)
            {
                callback.onSwitchPlayer(Type.TYPE_SOFT, what, extra);

                // switch player
                historyPosition = mPlayer.getCurrentPosition();
                openVideoUseFFmpegPlayer();
            }
            else
            {
                callback.onError(what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    /**
     * info listener
     */
    MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            Log.d(TAG, "what=" + what + ",extra=" + extra);
            // Every info event is forwarded unchanged and reported as handled.
            callback.onInfo(what, extra);
            return true;
        }
    };

    /**
     * video size changed listener
     */
    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            // The size is read from the player rather than taken from the listener arguments, and
            // only sizes above 1 by 1 are used.
            int curVideoWidth = mp.getVideoWidth();
            int curVideoHeight = mp.getVideoHeight();

            if (curVideoWidth > 1 && curVideoHeight > 1)
            {
                if (surfaceHolder != null)
                {
                    // Fixes the surface buffer to the video's pixel size.
                    surfaceHolder.setFixedSize(curVideoWidth, curVideoHeight);
                }

                // cache video size
                videoWidth = curVideoWidth;
                // Updating the cache here means the getters return the new size without asking the
                // player again.
                videoHeight = curVideoHeight;

                // reset flag
                isNotifySizeChange = true;

                // notify caller
                callback.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }
    };

    /**
     * Complete Listener
     * <p>
     *           完成播放监听
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            Log.i(TAG, "PLAY OVER");
            // Clearing isStarted lets start play the source again after completion and makes
            // isPlaying report false.
            isStarted = false;
            callback.onComplete();
        }
    };
    /********************** prepare callback define end ********************************/
}
