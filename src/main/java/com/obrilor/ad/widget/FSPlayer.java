/*
 * Plays one ad, either a video through a player made by FSPlayerFactory or a still image, inside
 * an inflated layout with a countdown bar, a mute button, a full-screen toggle, a detail button
 * and an optional tag. show() picks the path from the ad's format; a video starts only after the
 * player's prepared callback has been passed through mHandler. Two sizing methods fit the surface
 * or the image to a box without distortion: the stored small-screen box, or the display's
 * landscape size in BIG state. The system music-stream volume is shared state: the mute button
 * sets it to zero, a volume broadcast receiver records the level to restore, and destroy()
 * restores it and releases the player, receiver and handler.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.OxeyeReport.Code;
import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.ad.callback.FSOnScreenChangeListener.ScreenState;
import com.obrilor.ad.utils.Utils;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdVipConfigEntity;
import com.obrilor.video.logger.FSLogcat;

public class FSPlayer extends FSTimerLayoutBase implements android.view.View.OnClickListener
{
    public static String TAG = "FSPlayer";

    /**
     * Level that resumeVolume() writes back to the music stream; VolumnReceiver overwrites it with
     * the pre-change level on each volume broadcast it receives.
     */
    protected int mCurrentVolume = 0;// 保存播放器>当前音量

    private FSOnScreenChangeListener mFSOnScreenChangeListener;

    /**
     * Decides which box the sizing methods fit into: the stored small-screen size in SMALL,
     * display metrics in BIG.
     */
    private ScreenState mScreenState = ScreenState.SMALL; // 默认小屏

    private ImageView mSoundView;

    private TextView mDetailText;

    private ImageView mExchange;

    private AudioManager mAudioManager;

    /**
     * True while the music stream is treated as muted; set from the real stream volume in
     * initVolumeState() and by the mute toggles.
     */
    private boolean isMute = false;

    private IFSPlayer mPlayer;

    private String mPlayUrl;

    public static final String ACTION_VOLUMN_CHANGED = "android.media.VOLUME_CHANGED_ACTION";// 音量改变

    private VolumnReceiver mVolumnReceiver;

    /**
     * Set only when the prepared message is handled, so onPause() and resume() do not pause or
     * seek a player that has not prepared.
     */
    private boolean isPrepared = false;

    private SurfaceHolder mSurfaceHolder;

    private SurfaceView mSurfaceView;

    private boolean isVideoPlay = false;

    private ImageView mImageView;

    private static final int MSG_PLAYER_PREPARED = 1001;

    private static final int MSG_PLAYER_ERROR = 1002;

    private int mCurrentPos = 0;

    /**
     * Set when the surface is torn down during playback, so surfaceCreated() knows to restart the
     * paused player.
     */
    private boolean isSurfaceDestroy = false;

    private View mLoadingView;

    /**
     * Intrinsic image size, kept so setViewByScreenState() can re-fit the image after a screen
     * change without reloading it.
     */
    private int mImgeSrcWidth = 0;

    private int mImageSrcHeight = 0;

    /**
     * Zero until setmScreenState() or changeScreen() is called in SMALL state; both sizing methods
     * return early while it is zero or less.
     */
    private int mSmallScreenWidth = 0;

    private int mSmallScreenHeight = 0;
    
    private FrameLayout mAdHome;
    
    private View mClickHome;
    
    private static final int MSG_PLAYER_ERROR_REPORT = 1003; 
    
    private FSAdVipConfigEntity mVipConfigEntity;
    
    private VipConfigListener mVipListener ;
    
    private View mCountDownView;
    
    public final int MIN_VOLUM = 0;
    /**
     * Reused by both sizing methods as the target of getMetrics(), so each BIG-state layout pass
     * avoids a new allocation.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    /**
     * 设置全屏或者小屏状态
     * @param mScreenState
     */
    public void setmScreenState(ScreenState mScreenState,int width,int height)
    {
        // Only records the state and, if it is SMALL, the small box; unlike changeScreen() this
        // does not relayout the views.
        this.mScreenState = mScreenState;
        setHomeWidthAndHeight(width, height);
    }

    /**
     * 隐藏播放器右上角的全屏/竖屏切换按钮
     */
    public void hideExchangeScreenView()
    {
        if (mExchange != null)
        {
            mExchange.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so player
     * callbacks that may arrive on another thread do their view work there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            FSLogcat.d(TAG, "handMessage--msg=" + msg.what);
            switch (msg.what)
            {
            case MSG_PLAYER_PREPARED:
                if (mPlayer != null)
                {
                    isPrepared = true;
                    // Loading spinner is swapped for the countdown bar only once the video can
                    // start.
                    mLoadingView.setVisibility(View.GONE);
                    mCountDownView.setVisibility(View.VISIBLE);
                    // Video dimensions are read here because the player can only report them after
                    // preparing.
                    setSurfaceViewSize();
                    mPlayer.start();
                }
                break;
            case MSG_PLAYER_ERROR:
                // A muted ad that fails restores the saved volume first, so the device is not left
                // silent after the error.
                if (isMute)
                {
                    resumeVolume();
                }
            	onError();
                
                break;
            case MSG_PLAYER_ERROR_REPORT:
                try
                {
                    // arg1 and arg2 carry the player's what and extra codes, e.g. what=1,
                    // extra=-1004 gives the detail text "what=1.extra=-1004".
                    OxeyeReport.getInstance().reportFailed(Code.SHOW, mCAd.getAp(), -1L, "what=" + msg.arg1 + '.' + "extra="+ msg.arg2);
                } catch (Exception e)
                {
                    FSLogcat.e("FSAdBll", "report", e);
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * Bridges player events to this view: only preparation and errors act, by posting to mHandler;
     * the other callbacks log or do nothing.
     */
    private FSPlayerCallback mPlayerCallback = new FSPlayerCallback()
    {

        @Override
        public void seekData(int msec)
        {

        }

        @Override
        public void onVideoSizeChanged(IFSPlayer mp, int width, int height)
        {
            FSLogcat.d(TAG, "onVideoSizeChanged--width=" + width + "height="
                    + height);
        }

        @Override
        public void onSeekComplete(IFSPlayer mp)
        {

        }

        @Override
        public void onPrepared(IFSPlayer mp)
        {
            FSLogcat.d(TAG, "onPrepared");
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(MSG_PLAYER_PREPARED);
            }
        }

        @Override
        public boolean onInfo(IFSPlayer mp, int what, int extra)
        {
            FSLogcat.d(TAG, "onInfo");
            return false;
        }

        @Override
        public boolean onError(IFSPlayer mp, int what, int extra)
        {
            FSLogcat.d(TAG, "onError");
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(MSG_PLAYER_ERROR);
            }
            //发送消息，报告错误信息
            Message message = new Message();
            message.what = MSG_PLAYER_ERROR_REPORT;
            message.arg1 = what;
            message.arg2 = extra;
            if (mHandler != null)
            {
                mHandler.sendMessage(message);
            }
            // Returning true tells the player the error was handled here.
            return true;
        }

        @Override
        public void onCompletion(IFSPlayer mp)
        {
            FSLogcat.d(TAG, "onCompletion");
            
        }

        @Override
        public void onBufferingUpdate(IFSPlayer mp, int percent)
        {

        }

        @Override
        public SurfaceHolder getSurfaceHolder()
        {
            return null;
        }

        @Override
        public boolean onCached(IFSPlayer mp, int cache,
                String localCacheMd5, String localCachePath) {
            return true;
        }

        @Override
        public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer mp) {
        }
    };

    /**
     * Ties the player's output to the SurfaceView's lifetime, so playback survives the surface
     * being torn down and rebuilt.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            FSLogcat.d(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            if (mPlayer != null)
            {
                // Each new holder must be handed to the player, since the old surface is gone
                // after surfaceDestroyed().
                mPlayer.setDisplay(mSurfaceHolder);
                if (isSurfaceDestroy)
                {
                    // Only a playback that surfaceDestroyed() paused is restarted; a video that
                    // was not playing then stays as it was.
                    mPlayer.start();
                    isSurfaceDestroy = false;
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height)
        {
            FSLogcat.d(TAG, "surfaceChanged");
            if (mPlayer != null)
            {
                mPlayer.changeVideoSize(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            FSLogcat.d(TAG, "surfaceDestroyed");
            if (mPlayer != null)
            {
                // Pauses only a playing video, so a surface loss while stopped or still loading
                // does not set the restart flag.
                if (mPlayer.isPlaying())
                {
                    mPlayer.pause();
                    isSurfaceDestroy = true;
                }
            }
        }
    };

    public FSPlayer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Each constructor runs the same setup: views first, then click listeners, then audio
        // state and player, because initData() updates mSoundView, which initView() finds.
        init(context);
    }

    public FSPlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FSPlayer(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        initView();
        initListener();
        initData(context);
    }

    protected void initView()
    {
        final LayoutInflater factory = LayoutInflater.from(getContext());
        // Attaches the layout to this FrameLayout, so every findViewById below searches the
        // inflated children.
        factory.inflate(R.layout.widget_player, this, true);
        mAdHome = (FrameLayout) findViewById(R.id.player_layout);
        mCountDownView = findViewById(R.id.player_countdown);
        /* 广告时间提示文本 */
        mTimer = (TextView) findViewById(R.id.countdown_time_text);
        setAdTag();
        mSoundView = (ImageView) findViewById(R.id.countdown_voice);// 声音
        mDetailText = (TextView) findViewById(R.id.countdown_detail_text);
        mExchange = (ImageView) findViewById(R.id.countdown_exchange);
        setExchangeIcon(mScreenState);
        mSurfaceView = (SurfaceView) findViewById(R.id.player_videoview);
        mLoadingView = findViewById(R.id.player_loading);
        mClickHome = findViewById(R.id.player_click_home);
        mImageView = (ImageView) findViewById(R.id.player_Imageview);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        // Places the video surface above the window's normal surfaces so it shows inside the ad
        // frame.
        mSurfaceView.setZOrderMediaOverlay(true);
        // The receiver is registered on the view's context here and unregistered in destroy(), so
        // each view must reach destroy() once.
        reginsterVolumnReceiver();
    }
    
    private void setAdTag() {
		// Shows the tag only when the VIP config has a non-empty title; otherwise the config is
		// set to null, so a click on the tag does nothing.
		mVipConfigEntity = FSAd.getInstance().getVipConfig();
		boolean show = false;
		try {
			if (mVipConfigEntity == null
					|| TextUtils.isEmpty(mVipConfigEntity.getTitle())) {
				// interface failed
				mVipConfigEntity = null;
				return;
			}
			show = true;
			TextView adTagText = (TextView) findViewById(R.id.countdown_adtag_text);
			adTagText.setText(mVipConfigEntity.getTitle());
			adTagText.setTextColor(mVipConfigEntity.getColor());
		} catch (Exception e) {
			FSLogcat.d(TAG, "setAdTag", e);
			// exception,not show ad tag
		} finally {
			// Runs on every path, including the early return and a failed lookup or color read, so
			// the tag is never left visible without text.
			findViewById(R.id.countdown_adtag).setVisibility(
					show ? View.VISIBLE : View.GONE);
		}
	}

    public interface VipConfigListener {
    	public void onConfigClick(String link);
    }

	public void setVipConfigListener(VipConfigListener listener) {
		mVipListener = listener;
	}
    
    /**
     * 注册音量广播
     */
    private void reginsterVolumnReceiver()
    {
        mVolumnReceiver = new VolumnReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_VOLUMN_CHANGED);
        getContext().registerReceiver(mVolumnReceiver, filter);
    }

    /**
     * 注销声音广播器
     */
    private void unregisterReceiver()
    {
        getContext().unregisterReceiver(mVolumnReceiver);
        mVolumnReceiver = null;
    }

    protected void initListener()
    {
        findViewById(R.id.countdown_adtag).setOnClickListener(this);
        findViewById(R.id.countdown_voice).setOnClickListener(this);
        findViewById(R.id.countdown_exchange).setOnClickListener(this);
        findViewById(R.id.countdown_detail).setOnClickListener(this);
        findViewById(R.id.player_click).setOnClickListener(this);

    }

    protected void initData(Context context)
    {
        mAudioManager = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
        initVolumeState();
        mPlayer = FSPlayerFactory.create(mPlayerCallback);
    }

    private void initVolumeState()
    {
        // Icon and flag follow the real stream level, so a device already at zero shows as muted
        // even though this view never muted it.
        if (mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC) == MIN_VOLUM)
        {
            mSoundView.setImageResource(R.drawable.icon_mute);
            isMute = true;
        }
        else
        {
            mSoundView.setImageResource(R.drawable.icon_sound);
            isMute = false;
        }
    }

    @Override
    protected boolean show(String path) throws Throwable
    {
        boolean shown = false;
        FSLogcat.e(TAG, "playershow--path=" + path);
        // Re-read each show, because the volume may have changed since the view was built.
        initVolumeState();
        if (!TextUtils.isEmpty(path))
        {
            // Returns false, and leaves the views as they were, for an empty path or a format that
            // is neither video nor image.
            if (FSAd.Type.VIDEO == FSAd.getAdType(mCAd.getFormat()))
            {
                mSurfaceView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
                isVideoPlay = true;
                mPlayUrl = path;
                // Starts loading only; the countdown bar and playback appear later through the
                // prepared message.
                play();
            }
            else if (FSAd.Type.IMG == FSAd.getAdType(mCAd.getFormat()))
            {
                isVideoPlay = false;
                mImageView.setVisibility(View.VISIBLE);
                // setImageURI loads the image synchronously, so the drawable and its intrinsic
                // size can be read on the next lines.
                mImageView.setImageURI(Uri.parse(path));
                mSurfaceView.setVisibility(View.INVISIBLE);
                mCountDownView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                Drawable drawable = mImageView.getDrawable();
                mImgeSrcWidth = drawable.getIntrinsicWidth();
                mImageSrcHeight = drawable.getIntrinsicHeight();
                setImgAdViewSize(mImgeSrcWidth, mImageSrcHeight);
                FSLogcat.d(TAG, "show---mImgeSrcWidth=" + mImgeSrcWidth
                        + "--mImageSrcHeight=" + mImageSrcHeight);
            } else
            {
                return shown;
            }
            setExchangeIcon(mScreenState);
            // Called after the image or surface is shown, so the clickable region is set from the
            // current layout.
            setClickRegion(mClickHome, mAdHome);
            setDetailText(mCAd);
            shown = true;
        }
        return shown;
    }

    /**
     * 设置详情按钮的文字，如果字段为空显示默认的文字
     * @param ad
     */
    private void setDetailText(final FSAdEntity.AD ad)
    {
        if (!TextUtils.isEmpty(ad.getClick_text()))
        {
            mDetailText.setText(ad.getClick_text());
        } else
        {
            mDetailText.setText(R.string.know_detail);
        }
    }

    /**
     * 设置IMG广告view的大小
     * 
     * @param srcWidth
     * @param srcHeight
     */
    private void setImgAdViewSize(float srcWidth, float srcHeight)
    {
        // Returns without resizing until a small box and a real image size are known, or once the
        // base class marks the view destroyed.
        if (isDestory || mCAd == null || mSmallScreenWidth <= 0
                || mSmallScreenHeight <= 0 ||srcWidth <= 0 || srcHeight <= 0)
        {
            return;
        }
        int homeWidth = 0;
        int homeHeight = 0;
        if (this.mScreenState == ScreenState.BIG)
        {
            try
            {
                Activity context = (Activity) getContext();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // In BIG state the longer display side is used as the width, e.g. portrait metrics
                // of 1080x1920 give a 1920x1080 box.
                if (dm.heightPixels > dm.widthPixels)
                {
                    homeWidth = dm.heightPixels;
                    homeHeight = dm.widthPixels;
                } else
                {
                   homeWidth = dm.widthPixels;
                   homeHeight = dm.heightPixels;
                }
            } catch (Exception e)
            {
                // If the context is not an Activity, the box stays 0x0 and the scale below becomes
                // zero.
                FSLogcat.d(TAG, "error:", e);
            }
        } else {
            homeWidth = mSmallScreenWidth;
            homeHeight = mSmallScreenHeight;
        }
        
        FSLogcat.d(TAG, "resetImgAdViewSize--homeWidth==" + homeWidth
                + "**homeHeight==" + homeHeight);
        float scalingWidth = (float) homeWidth / srcWidth;
        float scalingHeight = (float) homeHeight / srcHeight;
        // The smaller ratio keeps the whole image inside the box, e.g. a 400x300 image in an
        // 800x450 box has ratios 2.0 and 1.5, giving 600x450.
        float scaling = Math.min(scalingWidth, scalingHeight);

        ViewGroup.LayoutParams params = mImageView.getLayoutParams();

        params.width = (int) (srcWidth * scaling);
        params.height = (int) (srcHeight * scaling);
        FSLogcat.d(TAG, "resetImgAdViewSize--params.width==" + params.width
                + "**params.height==" + params.height);
        mImageView.setLayoutParams(params);
        setClickRegion(mClickHome, mAdHome);
    }

    /**
     * 播放器播放
     */
    private void play() throws Throwable
    {
        // Passes the holder at once; it is also handed to the player again in surfaceCreated()
        // once the surface exists.
        mPlayer.playAD(mPlayUrl, mSurfaceView.getHolder(), 0, null);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.countdown_voice)
        {
            changeVolumeState();
        }
        else if (id == R.id.countdown_exchange)
        {
            // The state flips only if a listener is set; without one the toggle does nothing and
            // the icon stays, since the listener is expected to call changeScreen().
            if (mFSOnScreenChangeListener != null)
            {
                if (mScreenState == ScreenState.SMALL)
                {
                    mFSOnScreenChangeListener.onStateChanged(ScreenState.BIG);
                    mScreenState = ScreenState.BIG;
                } else
                {
                    mFSOnScreenChangeListener.onStateChanged(ScreenState.SMALL);
                    mScreenState = ScreenState.SMALL;
                }
            }
        }
        // 进入落地页
        else if (id == R.id.countdown_detail)
        {
            if (mClickListener != null)
            {
                mClickListener.onClick(mCAd);
            }
        }
        // 广告点击穿透
        else if (id == R.id.player_click)
        {
            if (mClickListener != null)
            {
                mClickListener.onClick(mCAd);
            }
        }
        else if (id == R.id.countdown_adtag)
        {
        	if (mVipListener != null && mVipConfigEntity != null) {
        		mVipListener.onConfigClick(mVipConfigEntity.getLink());
        	}
        }
    }

    /**
     * 改变音量状态
     */
    protected void changeVolumeState()
    {
        if (isMute)
        {
            // If the saved level is zero, unmuting would restore silence, so the stream is raised
            // one step and that new level becomes the one to restore.
            if (mCurrentVolume == MIN_VOLUM)
            {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                mCurrentVolume = mAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            resumeVolume();
        } else
        {
            setVolumeMute();
        }

    }

    /**
     * 将音量设置为0并修改状态UI
     */
    protected void setVolumeMute()
    {
        isMute = true;
        // Writing zero triggers the volume broadcast, whose previous-level extra lets
        // VolumnReceiver store the level to restore.
        mAudioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, MIN_VOLUM, AudioManager.FLAG_PLAY_SOUND);
        mSoundView.setImageResource(R.drawable.icon_mute);
    }

    /**
     * 恢复音量并修改状态UI
     */
    protected void resumeVolume()
    {
        isMute = false;
        // Writes back the remembered level; on a zero level it restores silence, which
        // changeVolumeState() avoids by raising the stream first.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume,
                AudioManager.FLAG_PLAY_SOUND);
        mSoundView.setImageResource(R.drawable.icon_sound);
    }

    public void setOnScreenChangeListener(
            FSOnScreenChangeListener FSOnScreenChangeListener)
    {
        this.mFSOnScreenChangeListener = FSOnScreenChangeListener;
    }

    public void changeScreen(ScreenState toState,int width,int height)
    {
        FSLogcat.i(TAG, "changeScreen--width==" + width
                + "**height==" + height + "**toState=" + toState);
        // State is set before storing the size, because setHomeWidthAndHeight() keeps the size
        // only in SMALL state.
        this.mScreenState = toState;
        setHomeWidthAndHeight(width, height);
        setViewByScreenState(toState);
    }
    
    private void setHomeWidthAndHeight(int width,int height) {
        // BIG-state sizes are dropped because BIG layouts read the display metrics; the small box
        // is kept for the next return to SMALL.
        if (this.mScreenState == ScreenState.SMALL)
        {
            mSmallScreenWidth = width;
            mSmallScreenHeight = height;
        }
    }

    private void setViewByScreenState(ScreenState toState)
    {
        setExchangeIcon(toState);
        
        // Re-fits whichever kind of ad is showing to the new box.
        if (isVideoPlay)
        {// 视频
            setSurfaceViewSize();
        } else
        {// 图片
            setImgAdViewSize(mImgeSrcWidth, mImageSrcHeight);
        }
    }

    private void setExchangeIcon(ScreenState toState)
    {
        if (toState == ScreenState.SMALL)
        {
            // SMALL shows the enter-fullscreen icon, any other state the exit icon.
            mExchange.setImageResource(R.drawable.icon_fullscreen);
        } else
        {
            mExchange.setImageResource(R.drawable.icon_cacel_fullscreen);
        }
    }

    public void onPause()
    {
        FSLogcat.d(TAG, "onPause");
        if (mPlayer != null)
        {
            // Position is saved only for a prepared video, so resume() seeks back to it.
            if (isVideoPlay && isPrepared)
            {
                mPlayer.pause();
                mCurrentPos = mPlayer.getCurrentPosition();
            }
        }
        super.onPause();
    }
    
    protected void resume()
    {
        FSLogcat.d(TAG, "onResume");
        if (isVideoPlay && mPlayer != null && isPrepared)
        {
            // Seeks to the position saved by onPause() before starting, so playback continues
            // where it stopped.
            mPlayer.seekTo(mCurrentPos);
            mPlayer.start();
        }
        // Volume may have changed while paused, so the mute icon is synced again.
        initVolumeState();
    }

    public void destroy()
    {
    	FSLogcat.d(TAG,"destroy:fsplayer");
        // Base teardown runs first; this view's volume, player and receivers are released after
        // it.
        super.destroy();

        // A muted ad puts the stream back to the saved level, because the mute changed the system
        // volume, not only this view.
        if (isMute)
        {
            resumeVolume();
        }

        if (mPlayer != null)
        {
            // stop then release frees the player's resources; the field is nulled so later
            // callbacks and lifecycle calls skip it.
            mPlayer.stop();
            mPlayer.release();
            FSLogcat.d(TAG,"destroy:release:player");
            mPlayer = null;
            isPrepared = false;
        }
        mCurrentPos = 0;
        isVideoPlay = false;
        mSurfaceView = null;
        releaseImageMaterial();
        Utils.releaseView(mImageView);
        unregisterReceiver();
        if (mHandler != null)
        {
            // Drops any pending prepared, error or report messages so none run on a torn-down
            // view.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mPlayerCallback = null;
        mSHCallback = null;
        mCountDownView = null;
        mSurfaceView = null;
        mSurfaceHolder = null;
    }
    
    private void releaseImageMaterial() {
        try {
            // Detaching the drawable callback first stops the image from keeping a reference back
            // to this view.
            final Drawable drawable = mImageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }

            mImageView.setImageDrawable(null);
        } catch (Exception e) {
            FSLogcat.d(TAG,"e:",e);
        }
    }

    /**
     * Tracks volume changes from any source so the mute icon and the level to restore stay
     * current.
     */
    private class VolumnReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            FSLogcat.d(TAG,
                    "onReceive--activon=" + intent.getAction());
            if ((intent != null) && !TextUtils.isEmpty(intent.getAction()))
            {
                if (ACTION_VOLUMN_CHANGED.equals(intent.getAction()))
                {
                    // Stores the stream's level before the change, e.g. muting from 7 stores 7 so
                    // unmuting restores 7; a missing extra gives 1.
                    mCurrentVolume = intent.getIntExtra(
                            "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 1);
                    FSLogcat.e(TAG,
                            "preVolumn="
                                    + intent.getIntExtra(
                                            "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE",
                                            1));
                    // The icon and flag follow the new stream level, so a hardware volume press
                    // also updates the mute state.
                    initVolumeState();
                }
            }
        }
    }

    public void showLoadingView()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        
    }
    public void hideLoadingView()
    {
        // isShown() also requires visible ancestors, so the spinner is hidden only when it is
        // actually on screen.
        if (mLoadingView != null
                && mLoadingView.isShown())
        {
            mLoadingView.setVisibility(View.GONE);
        }
    }
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	FSLogcat.d(TAG, "onSizeChanged");
		super.onSizeChanged(w, h, oldw, oldh);
		// The click region depends on the laid-out sizes, so it is recomputed on every size
		// change.
		setClickRegion(mClickHome, mAdHome);
	}

    /**
     * 设置视频播放时surfaceview的大小并使其居中显示
     */
    public final void setSurfaceViewSize()
    {
        // Returns early until a small box is stored, while the view is torn down, or before the
        // player reports video dimensions.
        if (mSmallScreenWidth == 0 || mSmallScreenHeight == 0 || mSurfaceView == null || mPlayer == null)
        {
            return;
        }
        
        int videoHeight = mPlayer.getVideoHeight();
        int videoWidth = mPlayer.getVideoWidth();
        FSLogcat.d(TAG, "setScreenMode--videoHeight==" + videoHeight
                + "**videoWidth==" + videoWidth);
        
        if (videoWidth == 0 || videoHeight == 0)
        {
            return;
        }
        
        int screenWidth = 0;
        int screenHeight = 0;
        if (this.mScreenState == ScreenState.BIG)
        {
            try
            {
                Activity context = (Activity) getContext();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Same landscape rule as setImgAdViewSize(): the longer display side becomes the
                // width.
                if (dm.heightPixels > dm.widthPixels)
                {
                    screenWidth = dm.heightPixels;
                    screenHeight = dm.widthPixels;
                } else
                {
                   screenWidth = dm.widthPixels;
                   screenHeight = dm.heightPixels;
                }
            } catch (Exception e)
            {
                FSLogcat.d(TAG, "error:", e);
            }
        } else {
            screenWidth = mSmallScreenWidth;
            screenHeight = mSmallScreenHeight;
        }
        
        FSLogcat.d(TAG, "setScreenMode--screenWidth==" + screenWidth
                + "**screenHeight==" + screenHeight);
        
        /**
         * 按比率缩放视频，直到视频的宽度或高度达到屏幕的宽度或高度并且不变形。
         */
        int newScreenWidth = screenWidth;
        int newScreenHeight = screenHeight;
        float videoRate = (float)videoWidth/videoHeight;
        float divRate = (float)screenWidth/screenHeight;
        
        // A wider video than the box fills the width, e.g. 1920x1080 in a 1080x720 box: rate 1.78
        // is above 1.5, so height = 1080*1080/1920 = 607 and width stays 1080.
        if (videoRate > divRate)
        {
            //以屏幕的宽度为目标，按视频比例计算高度
            newScreenHeight = screenWidth*videoHeight/videoWidth;
        } else
        {
            //以屏幕的高度为目标，按视频比例计算宽度
            newScreenWidth = screenHeight*videoWidth/videoHeight;
        }
        
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        FSLogcat.d(TAG, "setScreenMode--newScreenHeight==" + newScreenHeight
                + "**newScreenWidth==" + newScreenWidth);
        lp.width = newScreenWidth;
        lp.height = newScreenHeight;
        mSurfaceView.setLayoutParams(lp);
    }
}
