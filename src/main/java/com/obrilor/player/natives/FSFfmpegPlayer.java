package com.obrilor.player.natives;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obrilor.player.log.LogHelper;
import com.obrilor.video.config.FSDirMgmt;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class FSFfmpegPlayer extends MediaPlayer {
    private static final String TAG = "FSMediaPlayer";
    static {
        FSLibraryLoader.loadLibrary();
        try {
            // The library has to be loaded before native_init. A failure here is only logged, so
            // the class still loads and later native calls run without this setup.
            native_init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_FFMPEG));
        } catch (Exception e) {
            LogHelper.e(TAG, "native_init error:" + e.toString());
        } 
    }

    private  static FSFfmpegPlayer mInstane = null;
    private Context mContext = null;
    private int mNativeMediaPlayer;
    private int mNativeSurfaceHolder;
    private int mNativeAudioSink;
    private int mNativeMsgQueue;
    private int mNativeNotifyQueue;
    private EventHandler mEventHandler;
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    private long mMediaFileDuration;
    private boolean mSurfaceHWMode;

    private final int MEDIA_NOP = 0; // interface test message
    private final int MEDIA_PREPARED = 1;
    private final int MEDIA_PLAYBACK_COMPLETE = 2;
    private final int MEDIA_BUFFERING_UPDATE = 3;
    private final int MEDIA_SEEK_COMPLETE = 4;
    private final int MEDIA_SET_VIDEO_SIZE = 5;
    private final int MEDIA_ERROR = 100;
    private final int MEDIA_INFO = 200;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mIsScreenOn = false;
    private boolean mStayAwake = false;
    
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    
    public FSFfmpegPlayer(Context context){
        mContext = context;
        Looper looper;
        // Events are delivered on the creating thread's looper, or on the main looper if that
        // thread has none. With no looper at all, postEventFromNative drops every event.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // The native side keeps only a weak reference, so it does not keep this player reachable.
        // The same reference comes back as the cookie in postEventFromNative.
        native_setup(new WeakReference<FSFfmpegPlayer>(this));

        //register my codec
        registerCodec();
    }
    
    /**
     * Returns the shared player instance, creating it on first use.
     * @param context
     * @return
     */
    public static FSFfmpegPlayer getInstance(Context context, boolean loadLib) {
        // Only the first call builds the player, so the context passed on later calls is ignored
        // until releaseInstance clears the instance.
        if (mInstane == null) {
            synchronized (FSFfmpegPlayer.class) {
                if (mInstane == null) {
                    mInstane = new FSFfmpegPlayer(context);
                }
            }
        }
        
        return mInstane;
    }
    
    /**
     * Must call this to release MediaPlayer
     */
    public static void releaseInstance() {
        if (null != mInstane) {
            // The native player is released before the reference is cleared, so the next
            // getInstance call builds a new player.
            mInstane.release();
            mInstane = null;
        }
    }
    
    public void setMediaFileDuration(long duration) {
        mMediaFileDuration = duration;
    }
    
    public long getMediaFileDuration() {
        return mMediaFileDuration;
    }
    
    private static native final void native_init(String dumpPath) throws Exception;
    private native final void native_setup(Object fsffmpegplayer_this);
    private native final void native_finalize();
    private native static void registerCodec();
    private native void deleteSurface();
    
    /**
     * Sets the data source (file-path or http URL) to use.
     * 
     * @param path
     *            the path of the file, or the http URL
     */
    @Override
    public native void setDataSource(String path) throws 
        IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Only below API 11 is the holder's surface type switched here. On newer levels mSurfaceHWMode
     * is just stored and applied by the next setDisplay call.
     */
    private void setSurfaceHWMode(boolean bHWMode) {
        mSurfaceHWMode = bHWMode;
        if (Build.VERSION.SDK_INT < 11) {
            if (mSurfaceHolder != null)
                mSurfaceHolder.setType(mSurfaceHWMode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS : SurfaceHolder.SURFACE_TYPE_NORMAL);
        }
    }

    /**
     * Sets the SurfaceHolder to use for displaying the video portion of the media.
     * @param sh the SurfaceHolder to use for video display
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A null holder detaches the video: mSurface is cleared before _setVideoSurface runs.
        mSurfaceHolder = sh;
        if (sh != null) {
            mSurfaceHolder.setType(mSurfaceHWMode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS : SurfaceHolder.SURFACE_TYPE_NORMAL);
            mSurface = sh.getSurface();
        } else {
            mSurface = null;
        }

        _setVideoSurface();
        updateSurfaceScreenOn();
    }

    public void setDataSource(Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        final String scheme = uri.getScheme();
        // A missing scheme or "file" passes only the path. Every other scheme, content included,
        // reaches the native player as the full URI string.
        if (scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
        } else {
            setDataSource(uri.toString());
        }
    }

    /**
     * Sets the data source as a content Uri.
     * 
     * @param context
     *            the Context to use when resolving the Uri
     * @param uri
     *            the Content URI of the data you want to play
     * @throws IllegalStateException
     *             if it is called in an invalid state
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The context is not used here. Content URIs are not resolved through a ContentResolver.
        setDataSource(uri);
    }
    
    public boolean getSurfaceHWMode() {
        return mSurfaceHWMode;
    }

    /**
     * Sets the data source (FileDescriptor) to use. It is the caller's responsibility to close the
     * file descriptor. It is safe to do so as soon as this call returns.
     * 
     * @param fd
     *            the FileDescriptor for the file you want to play
     * @throws IllegalStateException
     *             if it is called in an invalid state
     */
    @Override
    public void setDataSource(FileDescriptor fd) throws IOException,
            IllegalArgumentException, IllegalStateException {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0L, 576460752303423487L);
    }

    /**
     * Starts or resumes playback. If playback had previously been paused, playback will continue
     * from where it was paused. If playback had been stopped, or never started before, playback
     * will start at the beginning.
     * 
     * @throws IllegalStateException
     *             if it is called in an invalid state
     */
    @Override
    public void start() throws IllegalStateException {
        // The wake lock is taken before native playback starts. pause, stop, reset, release,
        // completion and error each drop it again.
        stayAwake(true);
        _start();
    }

    private native void _start() throws IllegalStateException;

    /**
     * Stops playback after playback has been stopped or paused.
     * 
     * @throws IllegalStateException
     *             if the internal player engine has not been initialized.
     */
    @Override
    public void stop() throws IllegalStateException {
        stayAwake(false);
        _stop();
    }

    private native void _stop() throws IllegalStateException;

    /**
     * Pauses playback. Call start() to resume.
     * 
     * @throws IllegalStateException
     *             if the internal player engine has not been initialized.
     */
    @Override
    public void pause() throws IllegalStateException {
        stayAwake(false);
        _pause();
    }

    public synchronized native int generateThumbnail(String inputPath, String outputPath);
    
    /**
     * Control whether the attached SurfaceHolder keeps the screen on while playing.
     * 
     * @param screenOn
     *            Supply true to keep the screen on, false to allow it to turn off normally.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // The surface is only touched when the flag actually changes.
        if (mIsScreenOn != screenOn) {
            mIsScreenOn = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Reset the FSMediaPlayer to its uninitialized state. After calling this method, you will have
     * to initialize it again by setting the data source and calling prepare().
     */
    @Override
    public void reset() {
        stayAwake(false);
        _reset();
        // The cached video size returns to 0x0 until a new MEDIA_SET_VIDEO_SIZE event arrives.
        mVideoWidth = 0;
        mVideoHeight = 0;
        // make sure none of the listeners get called anymore
        mEventHandler.removeCallbacksAndMessages(null);
    }
    
    public native void prepare() throws IOException, IllegalStateException;
    public native void prepareAsync() throws IllegalStateException;
    private native void _setVideoSurface();
    public native boolean isPlaying();
    public native void seekTo(int msec) throws IllegalStateException;
    private native void _pause() throws IllegalStateException;
    private native void _release();
    private native void _reset();
    public native int getVideoWidth();
    public native int getVideoHeight();
    public native int getCurrentPosition();
    public native int getDuration();
    public native void setAudioStreamType(int streamtype);
    
    @Override
    public void setWakeMode(Context context, int mode) {
        // A lock held under the old mode is released and then reacquired under the new one, so
        // switching modes does not drop an active hold.
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, MediaPlayer.class.getName());
        // Not reference-counted, so one release() frees the lock however many times
        // stayAwake(true) acquired it.
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    private void stayAwake(boolean awake) {
        try {
            if (mWakeLock != null) {
                if (awake && !mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                } else if (!awake && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        } catch(Exception e) {
            // Wake-lock errors are swallowed, so mStayAwake and the screen flag are updated even
            // when acquire or release fails.
            LogHelper.i(TAG, "" + e.toString());
        }
        
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }
    
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            // The screen stays on only while setScreenOnWhilePlaying(true) is set and playback
            // holds the stay-awake state.
            mSurfaceHolder.setKeepScreenOn(mIsScreenOn && mStayAwake);
        }
    }
    
    @Override
    public void release() {
        stayAwake(false);
        // Listeners are cleared before the native release, so events still queued in the handler
        // find no listener to call.
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        _release();
        // nativeCrash builds its handler from mContext, so it must run before release.
        mContext = null;
    }
    
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener  = listener;

	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}
	
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}
	
    private class EventHandler extends Handler {
        private FSFfmpegPlayer mMediaPlayer;

        public EventHandler(FSFfmpegPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events that arrive once mNativeMediaPlayer is 0 are dropped, not delivered to
            // listeners.
            if (mMediaPlayer.mNativeMediaPlayer == 0) {
                Log.w(TAG, "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
            case MEDIA_NOP: // interface test message - ignore
                break;

            case MEDIA_PREPARED:
                if(mOnPreparedListener!=null) {
                    mOnPreparedListener.onPrepared(mMediaPlayer);
                }
                return;

            // The wake lock is dropped after the listener returns. A listener that restarts
            // playback is therefore left without the lock.
            case MEDIA_PLAYBACK_COMPLETE:
                if(mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                }
                stayAwake(false);
                return;

            case MEDIA_BUFFERING_UPDATE:
                if(mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
                }
                return;

            case MEDIA_SEEK_COMPLETE:
                if(mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                }
                return;

            case MEDIA_SET_VIDEO_SIZE:
                // The size is cached before the listener runs, so the listener sees the new
                // values.
                mVideoWidth = msg.arg1;
                mVideoHeight = msg.arg2;
                if(mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
                }
                return;

            case MEDIA_ERROR:
                Log.e(TAG, "FSMediaPlayer Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if(mOnErrorListener != null) {
                    mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
                }
                stayAwake(false);
                return;

            case MEDIA_INFO:
                if(mOnInfoListener != null) {
                    mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                }
                return;

            default:
                Log.e(TAG, "Unknown message type " + msg.what);
                return;
            }
        }
    }

    private native void run_notify(int what);
    /*
     * Called from native code when an interesting event happens. This method just uses the
     * EventHandler system to post the event back to the main app thread. We use a weak reference
     * to the original MediaPlayer object so that the native code is safe from the object disappearing from underneath
     * it. (This is the cookie passed to native_setup().)
     */
    private static void postEventFromNative(Object mediaplayer_ref, int what,
            int arg1, int arg2, Object obj) {
        FSFfmpegPlayer mp = null;
        try{
            // A reference that is not a WeakReference is logged, and the event is dropped.
            mp = (FSFfmpegPlayer) ((WeakReference)mediaplayer_ref).get();
        } catch(Exception e){
            LogHelper.e(TAG, "postEventFromNative() " + e.toString());
        }
        if (mp == null || mp.mEventHandler == null) {
            return;
        }

        // what, arg1 and arg2 map onto the MEDIA_* codes and their arguments in EventHandler.
        // Delivery happens later, on the handler's looper.
        Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        mp.mEventHandler.sendMessage(m);
    }
    

    public void nativeCrash(){
        // Moves dump files into crash logs using this player's context.
        NativeCrashHandler crashHandler = new NativeCrashHandler(mContext);
        crashHandler.handleLog();
    }
    
    private native void native_invoke(Parcel request, Parcel reply);
}
