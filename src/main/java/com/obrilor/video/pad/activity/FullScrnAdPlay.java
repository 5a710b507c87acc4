/*
 * Plays one video, named by the path and title in the launching intent, full screen with a
 * touch-toggled control bar, a percent seek bar and its own volume-key steps, and closes the
 * screen when playback completes. onResume hands play() to FSExecutor after 2000 ms. The player
 * then reports back through the FSPlayerCallback methods, which post Msg codes to UpdataHandler,
 * and that handler changes the views. Flags record why playback stopped: mIsManualPause,
 * mPauseByMobNetwk, mPausedByLockScrn and mIsAutoPause. Each resume path (Wi-Fi notice, user
 * present, surface callbacks, play button) checks and clears its own flag. A network observer
 * holds playback on mobile data unless the user opts in, and a screen-off/user-present receiver
 * pauses playback across a screen lock and resumes it afterwards.
 */
package com.obrilor.video.pad.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.play.PlayerUtil;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;

import java.lang.ref.WeakReference;

/**
 * 全屏广告视频播放界面
 */
public class FullScrnAdPlay extends Activity implements View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, FSPlayerCallback, SurfaceHolder.Callback {
    private static final String TAG = "FullScrnAdPlay";
    /**
     * Intent extra keys written by start and read by initData; the path key is required, the name
     * key is optional.
     */
    public static final String NAME_KEY = "videoName";
    public static final String PATH_KEY = "path";
    private IFSPlayer mPlayer;
    private SurfaceView mAdView;
    private SurfaceHolder mHolder;
    private LinearLayout mBackLayout;
    private LinearLayout mBuffLayout;
    private LinearLayout mMobDataTipLayout;
    private LinearLayout mTipLayout;
    private LinearLayout mLoadingLayout;
    private LinearLayout mFailedLayout;
    private LinearLayout mRetryBtn;
    private LinearLayout mReplayLayout;
    private LinearLayout mReplayBtn;
    private TextView mVideoNameView;
    private ImageButton mUseMobDataBtn;
    private ImageButton mPlayBtn;
    private Handler mHandler;
    private RelativeLayout mCtrLayout;
    private SeekBar mPlayedProgrs;

    private String mPath;

    /**
     * Milliseconds the control bar stays up after the last tap, button press or seek release
     * before MSG_HIDDEN_CTRL hides it.
     */
    private final int UPDT_GAP = 5000;
    private AudioManager mAudioMnger;
    private DisplayMetrics dm;
    private ReceiveSubjVideoPath mReceiver;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set in onPrepared and cleared in onError; it gates the play/pause button, seeking, progress
     * updates and the Wi-Fi resume, so none of them touch duration or position before the player
     * is ready.
     */
    private boolean mIsPrepared = false;
    private TextView mPlayedTimeView;
    private TextView mDurationView;
    /**
     * Set only when the user pauses with the button; onPrepared will not auto-start while it is
     * true.
     */
    private boolean mIsManualPause = false;

    /**
     * Set when playback is held for mobile data; cleared when Wi-Fi resumes it or the user plays on.
     */
    private boolean mPauseByMobNetwk;

    /**
     * Set by the use-mobile-data button only when the current network is available and not Wi-Fi;
     * while true, neither onPrepared nor the network observer holds playback for mobile data.
     */
    private boolean mCanUseMobNetwk = false;

    /**
     * Centered layout params built in onVideoSizeChanged and reapplied when the device turns to
     * landscape.
     */
    private FrameLayout.LayoutParams mAdDispParam;

    private PlayerUtil.Size rsltSize; // 影片显示的最终大小

    private final static int MSG_ON_VIDEO_SIZE_CHANGED = 1001; // 信息：视频当前大小

    private UpdataHandler mUpdateHandler;
    /**
     * Period in milliseconds of the self-rescheduling MSG_UPDT_PLAY_INFO progress refresh.
     */
    private final int UPDT_PLAY_INFO = 1000;
    /**
     * Set by the screen-off receiver only when it paused a playing player; resumeEvent clears it
     * and restarts playback after unlock.
     */
    private boolean mPausedByLockScrn = false;
    /**
     * Stays true until onPrepared holds playback for mobile data; mUseMobNetwk then starts the
     * already prepared player instead of calling play() again.
     */
    private boolean mInterruptWhenInit = true; // 是否在获取video size时中断

    /**
     * Makes onResume schedule the first play() only once per activity instance, so later resumes
     * rely on the pause flags instead.
     */
    private boolean mPlayed = false;

    /**
     * Set when onPause pauses a playing player; surfaceCreated or surfaceChanged restarts it once
     * a surface is available again.
     */
    private boolean mIsAutoPause = false;

    /**
     * 启动该Activity
     * 
     * @param videoName
     *            视频名称
     * @param path
     *            文件路径名
     */
    public static void start(Context ctx, String videoName, String path) {
        Intent intent = new Intent(ctx, FullScrnAdPlay.class);
        intent.putExtra(NAME_KEY, videoName);
        intent.putExtra(PATH_KEY, path);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flscrn_ad_play);

        // Created first because every later step, including the player callbacks, posts to this
        // handler.
        mUpdateHandler = new UpdataHandler(this);

        mAudioMnger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        findView();
        initListener();
        // When initData fails the activity is already finishing, so no player or receiver is
        // created; onDestroy checks mReceiver for null for this case.
        if (initData()) {
            try {
                // A failure here is only logged; play() creates the player lazily if it is still
                // null.
                mPlayer = FSPlayerFactory.create(this);
            } catch (Exception e) {
                FSLogcat.d(TAG, "onCreate() ", e);
            }

            try {
                // 注册广播
                mReceiver = new ReceiveSubjVideoPath();
                IntentFilter filter = new IntentFilter();
                // Screen off pauses playback and user present (unlock) reruns resumeEvent; see
                // ReceiveSubjVideoPath.
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                FSLogcat.d(TAG, "onCreate() registe receiver ", e);
            }

        }

    }

    private void findView() {
        mAdView = (SurfaceView) findViewById(R.id.ad_display_view);
        mHolder = mAdView.getHolder();
        mHolder.addCallback(this);
        mBackLayout = (LinearLayout) findViewById(R.id.flscrn_ad_back_layout);
        mBuffLayout = (LinearLayout) findViewById(R.id.player_buffering_layout);
        mMobDataTipLayout = (LinearLayout) findViewById(R.id.player_mobile_data_tip_layout);
        mTipLayout = (LinearLayout) findViewById(R.id.flscrn_ad_over_or_error_layout);
        mLoadingLayout = (LinearLayout) findViewById(R.id.player_loading_layout);
        mFailedLayout = (LinearLayout) findViewById(R.id.flscrn_ad_failed_tip_layout);
        mRetryBtn = (LinearLayout) findViewById(R.id.flscrn_ad_failed_retry_layout);
        mReplayLayout = (LinearLayout) findViewById(R.id.flscrn_ad_replay_layout);
        mReplayBtn = (LinearLayout) findViewById(R.id.flscrn_ad_replay_btn_layout);
        mVideoNameView = (TextView) findViewById(R.id.player_flscreen_media_title);
        mPlayedTimeView = (TextView) findViewById(R.id.player_flscreen_played_time);
        mDurationView = (TextView) findViewById(R.id.player_fl_scrn_duration);
        mUseMobDataBtn = (ImageButton) findViewById(R.id.flscrn_ad_use_mobile_data_btn);
        mPlayBtn = (ImageButton) findViewById(R.id.flscrn_ad_play_or_pause_btn);
        mPlayedProgrs = (SeekBar) findViewById(R.id.ad_seekbar_play);
        mCtrLayout = (RelativeLayout) findViewById(R.id.flscreen_ad_control_layout);
    }

    private void initListener() {
        mAdView.setOnTouchListener(this);
        mBackLayout.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        mReplayBtn.setOnClickListener(this);
        mUseMobDataBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mPlayedProgrs.setOnSeekBarChangeListener(this);
    }

    /**
     * Returns true only when the intent carries a non-empty path; a missing name is shown as an
     * empty title.
     */
    private boolean initData() {
        boolean res = false;
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        } else {

            mPath = intent.getStringExtra(PATH_KEY);
            if (TextUtils.isEmpty(mPath)) {
                finish();
            } else {
                String videoName = intent.getStringExtra(NAME_KEY);
                mVideoNameView.setText(videoName == null ? "" : videoName);
                res = true;
            }
        }
        return res;
    }

    @Override
    protected void onResume() {

        // Runs before super.onResume; it takes the wake lock and registers the network observer
        // unless the screen is locked.
        resumeEvent();
        // 启动播放
        if (!mPlayed) {
            mPlayed = true;
            // The 2000 ms delay comes before the first play(); the loading layout stays up until
            // the callbacks clear it.
            FSExecutor.getInstance().submitDelay(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 2000);
        }
        super.onResume();
        FSLiveObservable.getInstance().addObserver(observer);
    }

    @Override
    protected void onPause() {
        // Undoes resumeEvent: the network observer is removed and the wake lock released, so the
        // screen may turn off while in the background.
        try {
            FSNetMonitor.getInstance().delObserver(mNetwkObserver);
        } catch (Exception e) {
            FSLogcat.d(TAG, "onPause() unregister network listener", e);
        }

        try {
            if (null != mWakeLock) {
                mWakeLock.release();
            }
        } catch (Exception e) {
            FSLogcat.i(TAG, "onDestroy() release wakelock ", e);
        }

        // Only a player that is actually playing is paused and flagged, so a manual pause stays
        // manual and the surface callbacks will not restart it.
        if (null != mPlayer && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsAutoPause = true;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Pending messages, including the repeating progress refresh, are dropped before release
        // so no update reaches a released player.
        mUpdateHandler.removeCallbacksAndMessages(null);
        if (null != mPlayer) {
            mPlayer.release();
        }
        FSLiveObservable.getInstance().delObserver(observer);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape reapplies the centered params computed from the video size; other
        // orientations keep the current layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mAdDispParam != null) {
                mAdView.setLayoutParams(mAdDispParam);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.flscrn_ad_play_or_pause_btn:
            // Ignored until prepared; the hide timer is reset so the bar stays UPDT_GAP ms after
            // the press.
            if (null != mPlayer && mIsPrepared) {
                mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
                boolean isPlayed = mPlayer.isPlaying();
                if (isPlayed) {
                    mIsManualPause = true;
                    mPlayBtn.setBackgroundResource(R.drawable.playbtn_bg);
                    mPlayer.pause();
                } else {
                    mIsManualPause = false;
                    // Starting by hand also accepts the current network, so the mobile-data hold
                    // is cleared and a later Wi-Fi notice has nothing to resume.
                    mPauseByMobNetwk = false;
                    mPlayBtn.setBackgroundResource(R.drawable.pausebtn_bg);
                    mPlayer.start();
                }
                mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);
            }
            break;
        case R.id.flscrn_ad_back_layout:
            finish();
            break;

        case R.id.flscrn_ad_failed_retry_layout:
            // Retry reuses play(); an exception keeps the failed tip, success shows loading until
            // MSG_START_PLAY clears the overlays.
            if (!play()) {
                mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
            } else {
                mFailedLayout.setVisibility(View.GONE);
                mTipLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.flscrn_ad_replay_btn_layout:
            if (!play()) {
                mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
            } else {
                mTipLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            break;

        case R.id.flscrn_ad_use_mobile_data_btn:
            mUseMobNetwk(v);
            break;

        default:
            break;

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean res = true;

        // A tap toggles the control bar: hiding stops the progress refresh loop, showing starts it
        // and schedules the auto-hide; the touch is consumed only when hiding.
        if (mCtrLayout.getVisibility() == View.VISIBLE) {
            mCtrLayout.setVisibility(View.GONE);
            mUpdateHandler.removeMessages(Msg.MSG_UPDT_PLAY_INFO);
        } else {
            mUpdateHandler.sendEmptyMessage(Msg.MSG_UPDT_PLAY_INFO);
            mCtrLayout.setVisibility(View.VISIBLE);
            mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
            mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);
            res = false;
        }

        return res;

    }

    /**
     * 拦截音量键消息,进行音量自定义调节
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Volume keys are consumed for both down and up so the system does not also change volume;
        // only ACTION_DOWN adjusts, so one press gives one step.
        boolean res = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    adjustVolume(false);
                } catch (Exception e) {
                    FSLogcat.d(TAG, "dispatchKeyEvent() ", e);
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    adjustVolume(true);
                } catch (Exception e) {
                    FSLogcat.d(TAG, "dispatchKeyEvent() ", e);
                }
            }
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mUpdateHandler.removeMessages(Msg.MSG_HIDDEN_CTRL);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the seek bar restarts the auto-hide timer that onStartTrackingTouch removed.
        mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_HIDDEN_CTRL, UPDT_GAP);

        if (mIsPrepared) {
            int prgrs = seekBar.getProgress();
            // The bar runs 0 to 100 as a percent of duration; with a duration of 120000 ms and
            // progress 25, the seek goes to 120000 * 25 / 100 = 30000 ms, multiplying first so the
            // integer division keeps precision.
            mPlayer.seekTo(mPlayer.getDuration() * prgrs / 100);
        }

    }

    /**
     * Message codes handled by UpdataHandler.
     */
    class Msg {

        public static final int MSG_HIDDEN_CTRL = 1;

        public static final int MSG_SHOW_VIEW = 2;

        public static final int MSG_SHOW_MOB_NETWK = 3;

        public static final int MSG_SHOW_FAILED = 4;

        public static final int MSG_SHOW_BUFFER = 5;

        public static final int MSG_HIDDEN_BUFFER = 6;

        public static final int MSG_UPDT_PLAY_INFO = 7;

        public static final int MSG_START_PLAY = 8;

    }

    private void hiddenCtrlView() {
        mCtrLayout.setVisibility(View.GONE);
    }

    private void showDispView() {
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * The tip overlay has three panels (replay, failed, mobile data); each show method makes one
     * visible, hides the others and then shows the overlay.
     */
    private void showMobNetwkTip() {
        FSLogcat.d(TAG, "showMobDataTip() ");
        mReplayLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.GONE);
        mMobDataTipLayout.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    private void showFailedTip() {
        FSLogcat.d(TAG, "showFailedTip() ");
        mReplayLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
        mMobDataTipLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    private void showBuffering() {
        mBuffLayout.setVisibility(View.VISIBLE);
    }

    private void hiddenBuffering() {
        mBuffLayout.setVisibility(View.GONE);
    }

    /**
     * 动态修改播放进度
     */
    private void updatePlayInfo() {
        if (mIsPrepared) {
            int durationInt = mPlayer.getDuration();

            if (durationInt > 0) {
                int currPosition = mPlayer.getCurrentPosition();
                // Percent for the seek bar, e.g. 30000 * 100 / 120000 = 25; the duration > 0 check
                // above avoids dividing by zero before the duration is known.
                int progrs = currPosition * 100 / durationInt;
                String durationStr = FSTime.getFormatTimeStr(durationInt);
                String currPositionStr = FSTime.getFormatTimeStr(currPosition);
                mPlayedProgrs.setProgress(progrs);
                mPlayedTimeView.setText(currPositionStr);
                mDurationView.setText(durationStr);
            }

        }

    }

    /**
     * Static and holding the activity weakly, so queued delayed messages do not keep a finished
     * activity alive; messages that arrive after it is collected are dropped.
     */
    static class UpdataHandler extends Handler {
        private final WeakReference<FullScrnAdPlay> mRef;

        public UpdataHandler(FullScrnAdPlay ref) {
            mRef = new WeakReference<FullScrnAdPlay>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == mRef || null == mRef.get()) {
                return;
            }

            FullScrnAdPlay activity = mRef.get();
            switch (msg.what) {
            case Msg.MSG_HIDDEN_CTRL:
                // Removing pending copies first leaves no second hide queued; hiding also ends the
                // progress refresh loop.
                removeMessages(Msg.MSG_HIDDEN_CTRL);
                activity.hiddenCtrlView();
                removeMessages(Msg.MSG_UPDT_PLAY_INFO);
                break;
            case Msg.MSG_SHOW_VIEW:
                removeMessages(Msg.MSG_SHOW_VIEW);
                activity.showDispView();
                break;

            case Msg.MSG_SHOW_MOB_NETWK:
                activity.showMobNetwkTip();
                break;
            case Msg.MSG_SHOW_FAILED:
                activity.showFailedTip();
                break;
            case Msg.MSG_SHOW_BUFFER:
                activity.showBuffering();
                break;
            case Msg.MSG_HIDDEN_BUFFER:
                activity.hiddenBuffering();
                break;
            case Msg.MSG_UPDT_PLAY_INFO:
                // Removing first and rescheduling after the update keeps exactly one refresh
                // queued, every UPDT_PLAY_INFO ms, until a hide, a touch-hide or onDestroy removes
                // it.
                removeMessages(Msg.MSG_UPDT_PLAY_INFO);
                FSLogcat.d(TAG, " MSG_UPDT_PLAY_INFO ");
                activity.updatePlayInfo();
                sendEmptyMessageDelayed(Msg.MSG_UPDT_PLAY_INFO, activity.UPDT_PLAY_INFO);
                break;
            case Msg.MSG_START_PLAY:
                removeMessages(Msg.MSG_START_PLAY);
                activity.updtUiForPlay();
                break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Clears every overlay after playback has been started; skipped when the activity is
     * finishing.
     */
    public void updtUiForPlay() {
        if (!isFinishing()) {

            mLoadingLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.GONE);
            mBuffLayout.setVisibility(View.GONE);
            mCtrLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 调节音量
     * 
     * @param isAsc
     *            是否增大音量
     */
    private void adjustVolume(boolean isAsc) {
        int currVolume = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The step is a tenth of the stream maximum, clamped to 0..max; with max 15 the step is 1,
        // so 15 - 1 = 14 on volume down.
        if (maxVolume > 0) {
            // FLAG_SHOW_UI shows the system volume panel and FLAG_PLAY_SOUND plays the feedback
            // tone.
            int flag = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND;

            int rsltVolume = currVolume;
            if (isAsc) {
                rsltVolume += maxVolume / 10;
            } else {
                rsltVolume -= maxVolume / 10;
            }

            if (rsltVolume > maxVolume) {
                rsltVolume = maxVolume;
            }

            if (rsltVolume < 0) {
                rsltVolume = 0;
            }

            mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, rsltVolume, flag);
        }
    }

    /**
     * 创建wakelock，注册网络回调，恢复锁屏时暂停的播放
     */
    private void resumeEvent() {
        // While the screen is locked nothing happens here; ACTION_USER_PRESENT calls this again
        // after unlock.
        boolean isLockedScreen = FSDevice.Dev.isLockScreen(this);

        if (!isLockedScreen) {

            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Any lock still held is released before it is replaced, since both onResume and
                // the unlock broadcast reach this code.
                if (null != mWakeLock && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                // A screen-bright wake lock keeps the display on during playback; onPause releases
                // it.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wakelock");
                if (null != mWakeLock) {
                    mWakeLock.acquire();
                }
            } catch (Exception e) {
                FSLogcat.d(TAG, "onResume() creae wakelock ", e);
            }

            try {
                FSNetMonitor.getInstance().addObserver(mNetwkObserver);
            } catch (Exception e) {
                FSLogcat.d(TAG, "onResume() register network listener", e);
            }

            // Restarts only what the screen-off receiver paused.
            if (mPausedByLockScrn) {
                mPausedByLockScrn = false;
                mPlayer.start();
            }
        }

    }

    private void mUseMobNetwk(View v) {

        // The button is disabled while the choice is applied and enabled again only on the paths
        // that start playback or find no player.
        v.setEnabled(false);

        // The opt-in is recorded only on an available non-Wi-Fi network; otherwise the flag is
        // reset to false.
        if (FSDevice.Network.getType(this) != FSDevice.Network.Type.WIFI && FSDevice.Network.isAvailable(this)) {
            mCanUseMobNetwk = true;
        } else {
            mCanUseMobNetwk = false;
        }
        mPauseByMobNetwk = false;

        // True means the mobile-data tip came from the network observer rather than from
        // onPrepared, so playback is requested again through play(); false means a prepared player
        // is waiting and only needs start().
        if (mInterruptWhenInit) {
            if (!play()) {
                mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
            } else {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mTipLayout.setVisibility(View.GONE);
                v.setEnabled(true);
            }

        } else { // 已经启动了播放器的前提下，当播放器准备好后再调用
            if (null == mPlayer) {
                v.setEnabled(true);
            } else {
                if (mIsPrepared) {
                    mPlayer.start();
                    mTipLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.GONE);
                    v.setEnabled(true);
                }
            }
        }

    }

    /**
     * Registered in resumeEvent and removed in onPause; it reacts to network changes while the
     * screen is in front.
     */
    private FSNetObserver mNetwkObserver = new FSNetObserver() {

        @Override
        public void notify(FSNetObserver.NetAction action) {

            if (null == action) {
                FSLogcat.d(TAG, "notify() param action is null");
                return;
            }

            if (!action.isAvailable()) {
                FSLogcat.d(TAG, "notify() network is not available");
                return;
            }

            if (TextUtils.isEmpty(mPath)) {
                return;
            }

            // Wi-Fi resumes only a prepared player held for mobile data; a manual pause is left
            // alone.
            if (action.isWifi()) {
                FSLogcat.d(TAG, "notify() network is wifi");

                if (null != mPlayer && mIsPrepared && mPauseByMobNetwk) {
                    mPauseByMobNetwk = false;
                    mPlayer.start();
                }
            } else {
                // 用户未选择使用流量播放时暂停
                if (!mCanUseMobNetwk) {
                    // 手机流量提示
                    mPauseByMobNetwk = true;
                    if (null != mPlayer) {
                        mPlayer.pause();
                    }
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_MOB_NETWK);
                }
            }
        }
    };

    /**
     * Shows a dialog for each non-null live-order entity it is told about; registered in onResume
     * and removed in onDestroy.
     */
    FSLiveObserver observer = new FSLiveObserver() {
        public void notify(FSDbLiveOrderEntity entity) {
            if (null != entity) {
                DialogTools.notifyDialog(FullScrnAdPlay.this, entity);
            }
        };
    };

    /**
     * Creates the player if needed and plays mPath from position 0 on the current holder; any
     * exception returns false so callers show the failed tip.
     */
    private boolean play() {

        boolean result = false;
        try {
            if (mPlayer == null) {
                mPlayer = FSPlayerFactory.create(this);
            }
            mPlayer.play(mPath, mHolder, 0);

            result = true;
        } catch (Exception e) {
            FSLogcat.d(TAG, "", e);
            result = false;
        }

        return result;

    }

    class ReceiveSubjVideoPath extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (null == intent) {
                return;
            }

            String action = intent.getAction();
            if (null == action) {
                return;
            }
            // Only a playing player is paused and flagged, so unlocking does not start a video the
            // user had paused.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (null != mPlayer && mPlayer.isPlaying()) {
                    mPausedByLockScrn = true;
                    mPlayer.pause();
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                FSLogcat.d(TAG, "onReceive() ACTION_USER_PRESENT");
                resumeEvent();
            }
        }
    }

    public void onPrepared(IFSPlayer player) {
        if (!this.isFinishing()) {
            mIsPrepared = true;

            // Playback is held when the network is available, not Wi-Fi and the user has not opted
            // in; the prepared player waits for the tip button or a Wi-Fi notice.
            if (FSDevice.Network.isAvailable(this) && FSDevice.Network.getType(this) != FSDevice.Network.Type.WIFI
                    && !mCanUseMobNetwk) {
                FSLogcat.d(TAG, "notify() pause play network by mobile data flow");
                mPauseByMobNetwk = true;
                mInterruptWhenInit = false;
                if (mUpdateHandler != null) {
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_MOB_NETWK);
                }

            } else {

                // A manual pause is respected; otherwise the progress loop starts, playback starts
                // and the overlays are cleared 1000 ms later by MSG_START_PLAY.
                if (!mIsManualPause) {
                    mUpdateHandler.sendEmptyMessage(Msg.MSG_UPDT_PLAY_INFO);
                    mPlayer.start();
                    mUpdateHandler.sendEmptyMessageDelayed(Msg.MSG_START_PLAY, 1000);
                }
            }
        }
    }

    public boolean onError(IFSPlayer player, int what, int extra) {
        // Shows the failed tip, then replaces the player so a retry through play() uses a fresh
        // one; returning true marks the error as handled.
        mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_FAILED);
        mIsPrepared = false;
        try {
            mPlayer.release();
            mPlayer = FSPlayerFactory.create(this);
        } catch (Exception e) {
            FSLogcat.d(TAG, "", e);
        }
        return true;
    }

    public boolean onInfo(IFSPlayer mp, int what, int extra) {
        // Buffering start and end toggle the buffering overlay; other info codes are ignored.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START: // 开始缓冲
            mUpdateHandler.sendEmptyMessage(Msg.MSG_SHOW_BUFFER);
            break;

        case MediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓冲结束
            mUpdateHandler.sendEmptyMessage(Msg.MSG_HIDDEN_BUFFER);
            break;

        default:
            break;
        }

        return true;
    }

    @Override
    public void onCompletion(IFSPlayer player) {
        // Completion closes the screen.
        finish();
    }

    @Override
    public void onBufferingUpdate(IFSPlayer mp, int percent) {

    }

    public void onVideoSizeChanged(IFSPlayer mp, int width, int height) {

        // 忽略无效的视频尺寸
        if (width <= 1 || height <= 1) {
            // Sizes of 0 or 1 pixel are treated as not yet known and leave the layout unchanged.
            return;
        }

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        rsltSize = null;
        try {
            // The fitted display size comes from the screen and video sizes; an exception or a
            // null result leaves the layout unchanged.
            rsltSize = PlayerUtil.calcDisplaySize(dm.widthPixels, dm.heightPixels, width, height);
        } catch (Exception e) {
            FSLogcat.d(TAG, "onVideoSizeChanged() ", e);
        }

        if (null == rsltSize) {
            return;
        }

        // A main-looper handler applies the layout on the main thread, whatever thread delivered
        // this callback.
        mHandler = new Handler(getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                mAdDispParam = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

                int widthSurplus = dm.widthPixels - rsltSize.mWidth;
                int heightSurplus = dm.heightPixels - rsltSize.mHeight;
                int left = 0;
                int top = 0;

                // Half the spare space goes on each side to center the video; on a 1920x1080
                // screen with a 1440x1080 result, left is 240 and top is 0.
                left = widthSurplus / 2;
                top = heightSurplus / 2;

                mAdDispParam.setMargins(left, top, left, top);
                mAdView.setLayoutParams(mAdDispParam);

            }

        };

        mHandler.sendEmptyMessage(MSG_ON_VIDEO_SIZE_CHANGED);

    }

    @Override
    public void onSeekComplete(IFSPlayer mp) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The latest holder is stored so getSurfaceHolder and setDisplay use the surface that now
        // exists.
        mHolder = holder;

        // Resumes an onPause auto-pause; setDisplay attaches the new surface before start.
        if (mIsAutoPause && null != mPlayer) {
            mIsAutoPause = false;
            mPlayer.setDisplay(mHolder);
            mPlayer.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Same resume rule as surfaceChanged: the holder is stored first so that setDisplay and
        // getSurfaceHolder use the current surface.
        mHolder = holder;

        if (mIsAutoPause && null != mPlayer) {
            mIsAutoPause = false;
            mPlayer.setDisplay(mHolder);
            mPlayer.start();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The player reads its surface through this, so it always gets the holder last stored by the
     * surface callbacks.
     */
    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    @Override
    public void seekData(int position) {

    }

    @Override
    public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer player) {

    }

    @Override
    public boolean onCached(IFSPlayer mp, int position, String cache_key, String fileMd5) {
        return true;
    }

}
