/*
 * Ties a SurfaceView to an IFSPlayer made by FSPlayerFactory and shows playback state through
 * full-screen and small-screen control views, a loading layout, a buffering layout and a notice
 * layout. prepareToPlay stores the URL and start position and posts a loading update; play runs
 * once the surface exists, either at once or from surfaceCreated. onPrepared then starts playback
 * unless the player is in error, locked, paused by the user or waiting for mobile-data consent.
 * Once started, PlayerTimer runs on its own HandlerThread and reads the position every second to
 * spot stalls, warn of the next video and refresh the controls. All view changes are posted to
 * MainThdHandler on the main looper, and state shared by both threads is guarded by locking
 * mHolder.
 */
package com.obrilor.video.pad.play;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;

import java.util.List;

public class FSAppPlayer implements SurfaceHolder.Callback, FSPlayerCallback, IFullScreenCallback, View.OnClickListener,
        View.OnTouchListener {
    private final String TAG = "FSAppPlayer";

    private SurfaceHolder mHolder;
    private IFSPlayer mPlayer;
    private SurfaceView mVideoView;
    /**
     * Set only by notifySwitchSurfaceTypeForSoftPlayer and cleared by prepareToPlay; while true,
     * all three surface callbacks are ignored, so a surface rebuilt for a type change neither
     * starts nor pauses playback.
     */
    private boolean mNeedChangeSurface = false;

    /**
     * True from prepareToPlay until play hands the URL to the player; surfaceDestroyed skips
     * saving the old player's position then, so the position just set for the new URL is kept.
     */
    private boolean mIsInterrupt = false;

    // Cache video position
    private int mTracePoint = 0;

    // The path to play video
    private String mPlayUrl = null;

    // Paused by the user's action
    private boolean mIsManualPaused = false;

    // The player has been prepared
    private boolean mIsPrepared = false;

    /**
     * Set by showNotifyError and cleared only by clearUrl; while set, play does nothing and
     * onPrepared does not start playback.
     */
    private boolean mIsError = false;

    // SurfaceHolder Created
    private boolean mIsSfViewCreated = false;

    /**
     * Set through lockScreen and forced back to false whenever the small-screen mode is shown.
     */
    private boolean mIsLocked = false;

    /**
     * Keeps the next-video tip to one post per URL; the timer sets it and only clearUrl clears it.
     */
    private boolean mHasNotifyNext = false;

    /**
     * Runs on the main looper; it is set to null by destroy, and callbacks check for null to tell
     * that the player has been torn down.
     */
    private MainThdHandler mUiHandler;
    /**
     * Handler on a private "timer" thread; message 1 is the one-second tick that keeps polling
     * while playback runs.
     */
    private PlayerTimer mTimer;

    // Controlled view of full screen mode
    private FullCtrlView mFullCtrl;

    // Controlled view of small screen mode
    private SmallCtrlView mSmallCtrl;

    // Formatted duration of the whole video, prefixed with "/"
    private String mDurationStr = null;

    // Buffering information
    private LinearLayout mBuffEffect;
    private TextView mBuffRateView;

    // Information when error happen or complete
    private LinearLayout mNotifyEffect;
    // the layout when play error
    private LinearLayout mNotifyErrorLayout;
    private TextView mErrTextView;
    private LinearLayout mErrRetryBtn;
    // the layout when play complete.
    private LinearLayout mNotifyReplayLayout;
    private LinearLayout mCompReplayBtn;

    // the layout asking to use mobile data
    private LinearLayout mNotifyMobDataLayout;
    private ImageButton mMobileDataBtn;

    // the loading layout
    private LinearLayout mLoadingEffect;
    private TextView mLoadingRate;
    private TextView mLoadingHisText;

    /**
     * True after a completion with no next video; reStart then does not resume, and prepareToPlay
     * or a completion with a next video clears it.
     */
    private boolean mIsTotalComplete = false;

    private IController mController;
    private PlayReportKeeper mReporter;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Definitions supplied by setDefinition; switchDefinition indexes into this list.
     */
    private List<FSResolution> mDefinitions;
    private FSResolution mCurrDefinition;

    /**
     * The constructor must come before any other call: it builds the views and both handlers, and
     * starts the timer thread that destroy later quits.
     */
    public FSAppPlayer(IController ctrler, View rootView, PlayReportKeeper report) {

        mController = ctrler;
        mReporter = report;
        initView(rootView);

        mUiHandler = new MainThdHandler(Looper.getMainLooper());
        // A separate thread lets position polling run off the UI thread, while every view change
        // is posted back through mUiHandler.
        HandlerThread ht = new HandlerThread("timer");
        ht.start();
        mTimer = new PlayerTimer(ht.getLooper());
    }

    void initView(View rootView) {
        mVideoView = (SurfaceView) (rootView.findViewById(R.id.player_video_view));
        mHolder = mVideoView.getHolder();
        // Push-buffer type is the default here; notifySwitchSurfaceTypeForSoftPlayer replaces it
        // with NORMAL on old platforms, and prepareToPlay restores it.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);

        mFullCtrl = new FullCtrlView(rootView, this, mReporter);
        mSmallCtrl = new SmallCtrlView(rootView, this, mReporter);
        // This must follow the creation of both control views, because setScreenMode calls into
        // each of them.
        setScreenMode(mController.isFullScreen());

        mBuffEffect = (LinearLayout) (rootView.findViewById(R.id.player_buffering_layout));
        mBuffRateView = (TextView) rootView.findViewById(R.id.player_buffering_rate_text);

        mNotifyEffect = (LinearLayout) (rootView.findViewById(R.id.player_over_or_error_layout));

        mNotifyErrorLayout = (LinearLayout) (rootView.findViewById(R.id.player_err_tip_layout));
        mErrTextView = (TextView) (rootView.findViewById(R.id.player_failed_error_text));
        mErrRetryBtn = (LinearLayout) (rootView.findViewById(R.id.player_err_retry_layout));
        mErrRetryBtn.setOnClickListener(this);

        mNotifyReplayLayout = (LinearLayout) (rootView.findViewById(R.id.player_replay_layout));
        mCompReplayBtn = (LinearLayout) (rootView.findViewById(R.id.player_replay_btn_layout));
        mCompReplayBtn.setOnClickListener(this);

        mNotifyMobDataLayout = (LinearLayout) (rootView.findViewById(R.id.player_mobile_data_tip_layout));
        mMobileDataBtn = (ImageButton) (rootView.findViewById(R.id.player_use_mobile_data_btn));
        mMobileDataBtn.setOnClickListener(this);

        mLoadingEffect = (LinearLayout) rootView.findViewById(R.id.player_loading_layout);
        // The onTouch listener set here consumes touches on the loading layout, so views behind it
        // receive none while it is visible.
        mLoadingEffect.setOnTouchListener(this);
        mLoadingRate = (TextView) rootView.findViewById(R.id.player_loading_rate_text);
        mLoadingHisText = (TextView) rootView.findViewById(R.id.player_loading_history);
    }

    public String getPlayerTypeStr() {

        // Gives "1" only when a player exists and reports itself as a soft player; with no player
        // it gives "0", the same as a hardware player. The reporter receives this value.
        return (mPlayer == null) ? "0" : (mPlayer.isSoftPlayer() ? "1" : "0");
    }

    /**
     * Full mode shows the full controls and hides the small ones; small mode does the reverse and
     * also drops the screen lock.
     */
    public void setScreenMode(boolean isFullMode) {
        if (isFullMode) {
            mFullCtrl.showFullCtrl();
            mSmallCtrl.dismissSmllCtrl();
        } else {
            mIsLocked = false;
            mFullCtrl.dismissFullCtrl();
            mSmallCtrl.showSmllCtrl();
        }
    }

    public void closeVolPanel() {
        if (null != mUiHandler) {
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_CLOSE_VOL_PANEL);
        }
    }

    public boolean isLockedScreen() {
        return mIsLocked;
    }

    public void setDataLayoutVisible(IPlayCallback.ParentType p) {
        mFullCtrl.dismissDataLayoutVisible(p);
    }

    public RelativeLayout getPauseAdLayout() {
        return mFullCtrl.getPauseAdLayout();
    }

    public void setDataLayout(IPlayCallback.ParentType p, boolean isShowLayout) {
        mFullCtrl.setDataLayout(p, isShowLayout);
    }

    /**
     * Pauses before release so the timer ticks stop and buffering is dismissed first. Quitting the
     * timer looper ends its thread, and nulling mUiHandler makes later callbacks that check it
     * return without doing anything.
     */
    public void destroy() {
        if (mPlayer != null) {
            pauseAction();
            mPlayer.release();
            mPlayer = null;
        }
        mFullCtrl.destroy();
        mSmallCtrl.destroy();
        mUiHandler.removeCallbacksAndMessages(null);
        mTimer.removeCallbacksAndMessages(null);
        mTimer.getLooper().quit();
        mUiHandler = null;
    }

    public void pause() {
        pauseAction();
    }

    /**
     * Resets per-URL state under the same lock that play and the surface callbacks use. The posted
     * reset hides the video and notices and shows loading without the once-a-second rate refresh.
     */
    public void clearUrl() {
        synchronized (mHolder) {
            mPlayUrl = null;
            mIsPrepared = false;
            mIsManualPaused = false;
            mTracePoint = 0;
            mHasNotifyNext = false;
            mIsError = false;
        }
        mUiHandler.sendEmptyMessage(mUiHandler.MSG_RESET_LAYOUT);
    }

    /**
     * Resumes only a prepared player that the user did not pause. The network must allow it: the
     * video is local, mobile data is accepted, or the network is not mobile. There must also be a
     * next video or the list must not be fully finished. The one-second tick is restarted with it.
     */
    public void reStart() {
        if (!mIsPrepared) {
            FSLogcat.d(TAG, "reStart() it is not prepared state, don't start");
        } else if (!mIsManualPaused && (!mController.isOnlinePlaying() || mController.isAvailMobileData()
                || FSDevice.Network.Type.MOBILE != FSDevice.Network.getType(mController.getActivity()))
                && (mController.hasNext() || !mIsTotalComplete)) {
            FSLogcat.d(TAG, "reStart() it plays Immediately");
            mPlayer.start();
            mTimer.sendEmptyMessageDelayed(1, 1000);
        }
    }

    // Shows the error notice and reports the error
    public void showNotifyError() {
        // A null handler means destroy has run, so the whole method is skipped. Stopping the timer
        // first keeps the stall detector from posting buffering over the error notice.
        if (mUiHandler != null) {
            mIsError = true;
            mTimer.removeCallbacksAndMessages(null);
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_ERROR);

            int currPos = 0;
            // Position is read only from a prepared player; otherwise 0 is reported along with the
            // stored trace point.
            if (mIsPrepared) {
                mPlayer.pause();
                currPos = mPlayer.getCurrentPosition();
            }
            // Reporter failures are logged and swallowed so that the error notice still appears.
            try {
                mReporter.errorSendReport(currPos, mTracePoint, getPlayerTypeStr());
            } catch (Exception e) {
                FSLogcat.d(TAG, "", e);
            }

        }
    }

    /**
     * Pauses without pauseAction, so any pending timer tick is left alone. The consent notice is
     * shown through the UI handler.
     */
    public void notifyMobileData() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mUiHandler.sendEmptyMessage(mUiHandler.MSG_NOTIFY_MOBILE_DATA);
    }

    /**
     * Locked on mHolder because the flag is written from player callbacks and from the surface
     * callbacks.
     */
    public boolean isPrepared() {
        synchronized (mHolder) {
            return mIsPrepared;
        }
    }

    public int getCurrentPosition() {
        return (mPlayer == null) ? 0 : mPlayer.getCurrentPosition();
    }

    public int getLastTracePos() {
        return mTracePoint;
    }

    // Get the duration of media subject.
    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    // Prepare to play new url, and set preview point of play
    public synchronized void prepareToPlay(String playUrl, int position) {
        if (mUiHandler != null) {
            FSLogcat.d(TAG, "prepareToPlay() position=" + position + ",playUrl=" + playUrl);
            synchronized (mHolder) {
                mNeedChangeSurface = false;
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                mPlayUrl = playUrl;
                mTracePoint = position;
                mIsInterrupt = true;
                mIsPrepared = false;
                mIsTotalComplete = false;
                // Drops any pending show-video message, since the update posted next hides the
                // view and schedules its own show 50 later.
                mUiHandler.removeMessages(mUiHandler.MSG_SHOW_FOR_PLAY);
                mUiHandler.sendEmptyMessage(mUiHandler.MSG_UPDT_FOR_PLAY);
                if (mIsSfViewCreated) {
                    play();
                }
            }
        }
    }

    /**
     * Does nothing in the error state or without a URL. The player is created lazily on first use
     * and then reused for later URLs. A failure from play is turned into the error notice.
     */
    private void play() {
        FSLogcat.d(TAG, "play()");
        if (mIsError) {
            return;
        }
        synchronized (mHolder) {
            if (TextUtils.isEmpty(mPlayUrl)) {
                FSLogcat.d(TAG, "play() mPlayPath is null, do nothing");
            } else {
                if (mPlayer == null) {
                    mPlayer = FSPlayerFactory.create(this);
                }
                try {
                    mIsInterrupt = false;
                    FSLogcat.d(TAG, "play() ready to invoke play method of player");
                    // The player receives the holder and the stored start position; mTracePoint is
                    // in the same units that getCurrentPosition returns.
                    mPlayer.play(mPlayUrl, mHolder, mTracePoint);
                    FSLogcat.d(TAG, "play() has invoked play method of player");
                } catch (Exception e) {
                    FSLogcat.d(TAG, "run() of PlaySubjVideo,", e);
                    showNotifyError();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Playback starts from here only when the network allows it: the video is local, mobile
        // data is accepted, or the network is not mobile. Otherwise it waits for consent.
        if (!mNeedChangeSurface) {
            synchronized (mHolder) {
                mIsSfViewCreated = true;
                mReporter.onResume();
                if (!mController.isOnlinePlaying() || mController.isAvailMobileData()
                        || (FSDevice.Network.Type.MOBILE != FSDevice.Network.getType(mController.getActivity()))) {
                    play();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!mNeedChangeSurface) {
            if (mPlayer != null) {
                // Passes the new surface size to the player; it is skipped before the first play
                // has created one.
                mPlayer.changeVideoSize(width, height);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The position and history are saved before pausing. The player is marked unprepared only
        // if it was playing, so reStart does nothing until onPrepared fires again. mIsManualPaused
        // is cleared so that this pause is not taken as the user's own.
        if (!mNeedChangeSurface) {
            synchronized (mHolder) {
                mIsSfViewCreated = false;
                if (mPlayer != null) {
                    mReporter.onPause();
                    if (!mIsInterrupt) {
                        mTracePoint = mPlayer.getCurrentPosition();
                    }
                    if (mIsPrepared) {
                        mController.savePlayHistory();
                    }
                    if (mPlayer.isPlaying()) {
                        mIsManualPaused = false;
                        pauseAction();
                        // Re-entering the mHolder lock already held here is allowed, since Java
                        // monitors are reentrant.
                        synchronized (mHolder) {
                            mIsPrepared = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * With isShowCount set, a MSG_SHOW_LOADING is queued for 1000 later, and handling it calls
     * this again. That refreshes the rate text once a second until dismissLoading removes the
     * message. The hasMessages check stops duplicate loops.
     */
    private void showLoading(boolean isShowCount) {
        mLoadingEffect.setVisibility(View.VISIBLE);

        if (isShowCount) {
            // Local video that is not yet prepared has no download rate to show, so both text
            // lines are hidden.
            if(!mController.isOnlinePlaying() && !mIsPrepared){
                mLoadingRate.setVisibility(View.GONE);
                mLoadingHisText.setVisibility(View.GONE);
            }else{
                mLoadingRate.setVisibility(View.VISIBLE);
                mLoadingRate.setText(FSDataFormat.getFormatRate(mController.getBufferingRate()));

                // The history hint appears only when playback resumes from a saved position
                // greater than 0.
                if (mTracePoint > 0) {
                    mLoadingHisText.setVisibility(View.VISIBLE);
                }else{
                    mLoadingHisText.setVisibility(View.GONE);
                }
            }

            if (!mUiHandler.hasMessages(mUiHandler.MSG_SHOW_LOADING)) {
                mUiHandler.sendEmptyMessageDelayed(mUiHandler.MSG_SHOW_LOADING, 1000);
            }
        }
    }

    /**
     * Removing MSG_SHOW_LOADING ends the refresh loop started by showLoading. The guider is
     * checked only in full screen.
     */
    private void dismissLoading() {
        mLoadingEffect.setVisibility(View.GONE);
        if (mController.isFullScreen()) {
            mFullCtrl.checkGuider();
        }
        mUiHandler.removeMessages(mUiHandler.MSG_SHOW_LOADING);
    }

    @Override
    public synchronized void onBufferingUpdate(IFSPlayer mp, int percent) {
    }

    @Override
    public synchronized void onCompletion(IFSPlayer mp) {
        if (mUiHandler != null) {
            try {
                // Storing the duration as the trace point makes the saved history mark the video
                // as watched to its end.
                mTracePoint = mPlayer.getDuration();
                mController.savePlayHistory();
            } catch (Exception e) {
                FSLogcat.d(TAG, "onCompletion()", e);
            }
            // In one branch the controller starts the next video. In the other it shows the replay
            // notice, completes, and marks the list finished so that reStart will not resume.
            synchronized (mController) {
                if (mController.hasNext()) {
                    FSLogcat.d(TAG, "onCompletion() it will play next video");
                    mIsTotalComplete = false;
                    mController.playNext(true);
                } else {
                    FSLogcat.d(TAG, "onCompletion() there's no any video for playing");
                    if (mUiHandler != null) {
                        mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_COMPLETE);
                    }
                    mController.complete();
                    mIsTotalComplete = true;

                }
            }
        }
    }

    @Override
    public synchronized void onVideoSizeChanged(IFSPlayer mp, int width, int height) {

        // A resize is posted only when the dimensions change; setViewSize reads them later on the
        // main thread.
        if ((null != mUiHandler) && ((mVideoHeight != height) || (mVideoWidth != width))) {
            mVideoWidth = width;
            mVideoHeight = height;
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SET_SIZE);
        }
    }

    @Override
    public synchronized boolean onError(IFSPlayer mp, int what, int extra) {
        FSLogcat.d(TAG, "onError() what=" + what + ", extra=" + extra);

        boolean result = false;
        if (mUiHandler != null) {
            // Clearing the URL makes a later play do nothing until a new URL is prepared, and the
            // last position is kept for the error report.
            synchronized (mHolder) {
                mPlayUrl = null;
                mIsPrepared = false;
                if (mPlayer != null) {
                    mTracePoint = mPlayer.getCurrentPosition();
                }
            }

            showNotifyError();
            // The error is reported as handled only while the player is live; after destroy the
            // method returns false.
            result = true;
        }
        return result;
    }

    @Override
    public synchronized void onSeekComplete(IFSPlayer mp) {
        if(mUiHandler != null){
            // Called for every completed seek; it closes the drag that slide or seek opened with
            // the reporter, passing 0 and the player type.
            mReporter.endDrag(0,getPlayerTypeStr());
        }
    }

    @Override
    public synchronized boolean onInfo(IFSPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public synchronized void onPrepared(IFSPlayer player) {
        FSLogcat.d(TAG, "onPrepared() ");

        if(mUiHandler != null) {
            synchronized (mHolder) {
                // The prepared flag is set before the checks below, so even when playback does not
                // start here, reStart can resume it later.
                mIsPrepared = true;
            }

            mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_LOADING);
            // The duration and position passed here are read again inside callPrepare. isFirst
            // being true makes it set the duration text.
            callPrepare(true, mPlayer.getDuration(), mPlayer.getCurrentPosition());

            // The checks run in order and the first match stops the start: error, key lock, no
            // surface, manual pause, then online on a mobile network without consent. Only when
            // none applies does playback start.
            if(mIsError){
                FSLogcat.d(TAG, "onPrepared() do nothing because it's error state");
            }else if(mController.isKeyLockedState()){
                FSLogcat.d(TAG, "onPrepared() do nothing because it's locked screen state");
            }else if(!mIsSfViewCreated){
                FSLogcat.d(TAG, "onPrepared() it do nothing because it's not right state of sfv");
            }else if(mIsManualPaused){
                FSLogcat.d(TAG, "onPrepared() it do nothing because it's paused manually");
            }else if(mController.isOnlinePlaying()
                    && !mController.isAvailMobileData()
                    && (FSDevice.Network.Type.MOBILE == FSDevice.Network.getType(mController.getActivity()))){
                FSLogcat.d(TAG, "onPrepared() it do nothing because it can use mobile data");
            }else{
                startAction();
            }
        }
    }

    @Override
    public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer mp) {
        // Acts only on platforms older than Honeycomb. It switches the surface to NORMAL type,
        // sets the flag that mutes the surface callbacks, and replays the hide-and-show sequence
        // for the video view.
        if ((mHolder != null) && (mUiHandler != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            mNeedChangeSurface = true;
            mUiHandler.removeMessages(mUiHandler.MSG_SHOW_FOR_PLAY);
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_UPDT_FOR_PLAY);
        }
    }

    @Override
    public void back2SmollMode() {

        mController.back2SmallMode();
    }

    @Override
    public void share() {

        mController.share();
    }

    @Override
    public void collect() {

        mController.collect();
    }

    @Override
    public void praise() {

        mController.praise();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {

        return mHolder;
    }

    @Override
    public List<FSResolution> getDefinitions() {
        return mDefinitions;
    }

    @Override
    public void seekData(int progressSeconds) {
        mController.seek(progressSeconds);
    }

    @Override
    public void changeCurrDefinition(FSResolution definition) {

    }

    @Override
    public void seek(int percent) {
        if (mPlayer != null) {
            // The percent is multiplied before dividing, so integer division keeps precision. For
            // example, duration 200000 at 25 percent gives 50000.
            int newPos = (mPlayer.getDuration() * percent) / 100;
            // The controller is told of the target before the player seeks, and the reporter last;
            // a reporter failure is only logged.
            seekData(newPos);
            mPlayer.seekTo(newPos);
            try {
                mReporter.setDragTarget(newPos);
            } catch (Exception e) {
                FSLogcat.d(TAG, "seek() ", e);
            }
        }
    }

    @Override
    public void playOrPause() {
        if (mPlayer != null) {
            // One snapshot of isPlaying drives everything below. Pausing marks the pause as
            // manual, and resuming clears that mark. Each button shows the state that the action
            // is moving to.
            boolean isPlaying = mPlayer.isPlaying();
            mIsManualPaused = isPlaying;

            mFullCtrl.setPlayBtnState(!isPlaying);
            mSmallCtrl.setPlayBtnState(!isPlaying);
            if (isPlaying && mController.isFullScreen()) {
                // retrieve the pause ad if needed when video pause...
                mController.requestPausedAd();
            }

            if (isPlaying) {
                pauseAction();
            } else {
                mController.cancelPauseAd();
                startAction();
            }
        }
    }

    @Override
    public void playNext() {
        mController.playNext(false);
    }

    @Override
    public void switchDefinition(int index) {
        // A null list, or an index equal to or above the size, shows the error notice. A negative
        // index skips the same-definition check, and its get call throws; that exception is caught
        // and shown as the error notice too.
        if (mDefinitions != null && index < mDefinitions.size()) {
            // The definition already playing is kept playing.
            if (index >= 0 && mDefinitions.get(index) == mCurrDefinition) {
                return;
            }
            // The player pauses and the URL state is cleared before the controller switches. The
            // current definition is updated only if the controller call does not throw.
            pauseAction();
            try {
                clearUrl();
                mController.switchDefinition(mDefinitions.get(index).code);
                mCurrDefinition = mDefinitions.get(index);
            } catch (Exception e) {
                FSLogcat.d(TAG, "switchDefinition() ", e);
                showNotifyError();
            }
        } else {
            showNotifyError();
        }
    }

    @Override
    public void lockScreen(boolean isLocked) {
        mIsLocked = isLocked;
        mController.lockScreen(isLocked);
    }

    @Override
    public void clickLayout(ViewGroup layout, IPlayCallback.ParentType type) {
        mController.clickLayout(layout, type);
    }

    @Override
    public boolean isPlaying() {

        return mPlayer.isPlaying();
    }

    @Override
    public Activity getActivity() {

        return mController.getActivity();
    }

    @Override
    public void slide(int offset) {
        if (mPlayer != null) {
            int currPos = mPlayer.getCurrentPosition();
            try {
                // The drag start is recorded at the position before the slide; a reporter failure
                // is logged and the seek still goes ahead.
                mReporter.startDrag(currPos);
            } catch (Exception e) {
                FSLogcat.d(TAG, "slide() ", e);
            }
            // offset is added to the current position, e.g. 60000 + 5000 seeks to 65000.
            // A negative value seeks back, and the result is not clamped.
            int slidePos = offset + currPos;
            mController.seek(slidePos);
            mPlayer.seekTo(slidePos);
            try {
                mReporter.setDragTarget(slidePos);
            } catch (Exception e) {
                FSLogcat.d(TAG, "slide() ", e);
            }
        }
    }

    @Override
    public void expand2FullMode() {

        mController.expand2FullMode();
    }

    @Override
    public void finish() {
        mController.finish();
    }

    /**
     * Joins the formatted current position with mDurationStr, which callPrepare fills on the first
     * prepare. If formatting throws, the empty string is returned.
     */
    private String getPlayTime(int currPos) {
        String playedStr = "";
        try {
            playedStr = FSTime.getFormatTimeStr(currPos);
            playedStr += mDurationStr;
        } catch (Exception e) {
            FSLogcat.d(TAG, "getPlayTime() ", e);
        }
        return playedStr;
    }

    @Override
    public VideoParam getVideoName() {
        return mController.getVideoName();
    }

    /**
     * The countTime and currentTime arguments are overwritten by fresh reads from the player.
     * Progress is a whole percent: a position of 30000 in a duration of 120000 gives 25. A
     * duration of 0 or less gives progress 0 and turns seeking off.
     */
    void callPrepare(boolean isFirst, int countTime, int currentTime) {
        int progress = 0;
        boolean canSeek = false;
        try {
            countTime = mPlayer.getDuration();
            currentTime = mPlayer.getCurrentPosition();
            if (countTime <= 0) {
                canSeek = false;
                progress = 0;
            } else {
                canSeek = true;
                progress = currentTime * 100 / countTime;
            }
            // Only the first call after a prepare sets the duration text; the timer passes false,
            // so later calls keep it. When the duration is unknown, the text is empty.
            if (isFirst) {
                if (countTime > 0) {
                    mDurationStr = "/" + FSTime.getFormatTimeStr(countTime);
                } else {
                    mDurationStr = "";
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, "onPrepared() ", e);
        }
        String playedStr = getPlayTime(currentTime);
        mSmallCtrl.onPrepare(isFirst, progress, playedStr, canSeek);
        mFullCtrl.onPrepare(isFirst, progress, playedStr, canSeek);
    }

    /**
     * Removing the timer ticks keeps a paused, unchanging position from being taken as a stall and
     * bringing up the buffering view.
     */
    private void pauseAction() {
        if (mPlayer != null) {
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
            mTimer.removeCallbacksAndMessages(null);
            mPlayer.pause();
        }
    }

    /**
     * Starting the one-second tick here lets stall detection and the progress refresh begin. The
     * reporter gets the start position and player type, and its failures are only logged.
     */
    private void startAction() {
        if (mPlayer != null) {
            mPlayer.start();
            mTimer.sendEmptyMessageDelayed(1, 1000);
            try {
                mReporter.setPrepareState(mTracePoint, getPlayerTypeStr());
            } catch (Exception e) {
                FSLogcat.d(TAG, "startAction() ", e);
            }
        }
    }

    /**
     * Each tick compares the position with the previous tick's. An unchanged position shows
     * buffering and starts a stuck report; a change hides buffering, ends the report and refreshes
     * the controls.
     */
    class PlayerTimer extends Handler {
        private int mPos = 0;

        public PlayerTimer(Looper looper) {
            super(looper);
        }

        /**
         * Lets the caller change the position the next tick compares against.
         */
        public void setPosition(int pos) {
            mPos = pos;
        }

        @Override
        public void handleMessage(Message msg) {

            // Once destroyed or before a player exists, the tick does nothing and, since it skips
            // the finally below, is not rescheduled.
            if ((msg == null) || (mTimer == null) || mPlayer == null) {
                FSLogcat.d(TAG, "handleMessage() null obj");
                super.handleMessage(msg);
            } else {
                try {
                    // Clearing pending ticks first keeps only one tick queued, because the finally
                    // below always posts the next one.
                    mTimer.removeCallbacksAndMessages(null);

                    int currPos = mPlayer.getCurrentPosition();
                    int duration = mPlayer.getDuration();
                    // The next-video tip is posted once, when 10 * 1000 or less of the duration
                    // remains and the controller has a next video.
                    if (!mHasNotifyNext && duration > 0 && (duration - currPos) <= 10 * 1000
							&& mController.hasNext()) {

						FSLogcat.d(TAG, "-----------");
						mHasNotifyNext = true;
						mUiHandler.sendEmptyMessage(mUiHandler.MSG_NOTIFY_NEXT);
					}

                    // Position has not moved since the last tick: treat as stuck
                    if (currPos == mPos) {
                        // The return still passes through the finally, so ticking goes on during a
                        // stall and can detect the recovery.
                        mUiHandler.sendEmptyMessage(mUiHandler.MSG_SHOW_BUFFERING);
                        mReporter.startStuck(currPos);
                        return;
                    } else {
                        mPos = currPos;
                        if (mBuffEffect.getVisibility() == View.VISIBLE) {
                            mUiHandler.sendEmptyMessage(mUiHandler.MSG_DISMISS_BUFFERING);
                        }

                        mReporter.endStuck(0,getPlayerTypeStr());
                    }

                    callPrepare(false, duration, currPos);
                } catch (Exception e) {
                    FSLogcat.d(TAG, "handleMessage() ", e);

                } finally {
                    super.handleMessage(msg);
                    mTimer.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

    /**
     * Message codes are plain ints compared in the switch; codes that are not handled fall through
     * to the base handler.
     */
    class MainThdHandler extends Handler {
        private final int MSG_SHOW_FOR_PLAY = 1;
        public final int MSG_UPDT_FOR_PLAY = 2;
        public final int MSG_SHOW_ERROR = 3;
        private final int MSG_SHOW_BUFFERING = 5;
        private final int MSG_DISMISS_BUFFERING = 6;
        private final int MSG_SHOW_COMPLETE = 7;
        private final int MSG_NOTIFY_MOBILE_DATA = 9;
        private final int MSG_SHOW_LOADING = 11;
        private final int MSG_DISMISS_LOADING = 12;
        private final int MSG_RESET_LAYOUT = 13;
        private final int MSG_SET_SIZE = 14;
        private final int MSG_NOTIFY_NEXT = 15;
        private final int MSG_CLOSE_VOL_PANEL = 17;

        public MainThdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // A null mUiHandler means destroy has run, so a message still queued is ignored.
            if ((msg == null) || (mUiHandler == null)) {
                super.handleMessage(msg);
            } else {

                switch (msg.what) {
                    case MSG_SHOW_ERROR:
                        showErrNotice();
                        break;
                    case MSG_SHOW_FOR_PLAY:
                        mVideoView.setVisibility(View.VISIBLE);
                        break;
                    case MSG_UPDT_FOR_PLAY:
                        showLoading(true);

                        // The video view is hidden, and MSG_SHOW_FOR_PLAY shows it again 50 later.
                        mVideoView.setVisibility(View.INVISIBLE);
                        sendEmptyMessageDelayed(MSG_SHOW_FOR_PLAY, 50);

                        break;
                    case MSG_SHOW_BUFFERING:
                        mBuffEffect.setVisibility(View.VISIBLE);
                        if (mController.isOnlinePlaying()) {
                            mBuffRateView.setVisibility(View.VISIBLE);
                            mBuffRateView.setText(FSDataFormat.getFormatRate(mController.getBufferingRate()));
                        } else {
                            mBuffRateView.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_DISMISS_BUFFERING:
                        mBuffEffect.setVisibility(View.GONE);
                        break;
                    case MSG_SHOW_COMPLETE:
                        showReplayNotice();
                        break;
                    case MSG_NOTIFY_MOBILE_DATA:
                        showMobileDataNotice();
                        break;
                    case MSG_SHOW_LOADING:
                        showLoading(true);
                        break;
                    case MSG_DISMISS_LOADING:
                        dismissLoading();
                        break;
                    case MSG_RESET_LAYOUT:
                        mVideoView.setVisibility(View.INVISIBLE);
                        mNotifyEffect.setVisibility(View.GONE);
                        mBuffEffect.setVisibility(View.GONE);
                        mFullCtrl.resetDataLayoutVisible();
                        mSmallCtrl.resetDataLayoutVisible();
                        // Passing false shows loading without starting the once-a-second refresh.
                        showLoading(false);
                        break;
                    case MSG_SET_SIZE:
                        setViewSize();
                        break;
                    case MSG_NOTIFY_NEXT:
					if (mController.isFullScreen()) {
						mFullCtrl.showNextTip(mController.getNextTitleStr());
					} else {
						mSmallCtrl.showNextTip(mController.getNextTitleStr());
					}
					break;
                    case MSG_CLOSE_VOL_PANEL:

                        mFullCtrl.closeAdjustWindow();
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * The full controls offer switching only when more than one definition exists.
     */
    public void setDefinition(FSResolution definition, List<FSResolution> allDefinition) {
        mDefinitions = allDefinition;
        mCurrDefinition = definition;
        mFullCtrl.setCurrDefinition(definition, mDefinitions != null && mDefinitions.size() > 1);
    }

    @Override
    public boolean onCached(IFSPlayer mp, int progress, String localPath, String ip) {
        return true;
    }

    /**
     * Hides all three notice panels so that the caller can make exactly one of them visible.
     */
    private void showNoticeLayout() {
        mNotifyEffect.setVisibility(View.VISIBLE);
        mNotifyErrorLayout.setVisibility(View.GONE);
        mNotifyReplayLayout.setVisibility(View.GONE);
        mNotifyMobDataLayout.setVisibility(View.GONE);
    }

    private void showErrNotice() {
        showNoticeLayout();
        mNotifyErrorLayout.setVisibility(View.VISIBLE);
        Activity ctx = getActivity();
        if (ctx != null) {
            String errorText;
            // The controller's network check chooses between a playback-failure message and a
            // network-unavailable message.
            if (mController.isNetworkSuccess()) {
                errorText = ctx.getString(R.string.error_play_failed);
            } else {
                errorText = ctx.getString(R.string.error_network_inavailable);
            }

            mErrTextView.setText(errorText);
        }
    }

    private void showMobileDataNotice() {
        showNoticeLayout();
        mNotifyMobDataLayout.setVisibility(View.VISIBLE);
    }

    void showReplayNotice() {

        showNoticeLayout();
        mNotifyReplayLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry clears the URL state, including the error flag, then hands the restart to the
            // controller through agree2useMobileData.
            case R.id.player_err_retry_layout:
                mNotifyEffect.setVisibility(View.GONE);
                clearUrl();
                mController.agree2useMobileData();
                break;
            case R.id.player_replay_btn_layout:
                mNotifyEffect.setVisibility(View.GONE);

                // Replay restarts the same URL from position 0. The nested lock on mHolder is
                // reentrant with the one prepareToPlay takes.
                mTracePoint = 0;
                synchronized (mHolder) {
                    prepareToPlay(mPlayUrl, mTracePoint);
                }
                break;
            case R.id.player_use_mobile_data_btn:
                mNotifyEffect.setVisibility(View.GONE);
                mController.agree2useMobileData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasNext() {

        return mController.hasNext();
    }

    @Override
    public boolean isOnline() {

        return mController.isOnline();
    }

    @Override
    public boolean isCollectable() {

        return mController.isCollectable();
    }

    /**
     * A resize is posted only when the root size changes; locking this object orders it with
     * onVideoSizeChanged, which writes the video size.
     */
    public synchronized void setRootViewSize(int width, int height) {
        if ((mScreenHeight != height) || (mScreenWidth != width)) {
            mScreenHeight = height;
            mScreenWidth = width;
            mUiHandler.sendEmptyMessage(mUiHandler.MSG_SET_SIZE);
        }
    }

    /**
     * The video view is centred by equal margins on each side. With a 1280 by 720 screen and a 960
     * by 720 display size, the side margins are 160 and the top and bottom margins are 0. If
     * calcDisplaySize throws, the full screen size is used, so the margins are 0.
     */
    private void setViewSize() {
        PlayerUtil.Size size;
        try {
            size = PlayerUtil.calcDisplaySize(mScreenWidth, mScreenHeight, mVideoWidth, mVideoHeight);
        } catch (Exception e) {
            size = new PlayerUtil.Size(mScreenWidth, mScreenHeight);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int leftPad = (mScreenWidth - size.mWidth) / 2;
        int topPad = (mScreenHeight - size.mHeight) / 2;
        lp.setMargins(leftPad, topPad, leftPad, topPad);
        lp.gravity = Gravity.CENTER;

        mVideoView.setLayoutParams(lp);
    }

    @Override
    public boolean hasCollected() {

        return mController.hasCollected();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch.
        return true;
    }

    @Override
    public boolean isAdFinished() {
        return mController.isAdFinished();
    }

    @Override
    public int getCurrentPos() {
        // With no player yet, 0 is returned instead of a position.
        return (mPlayer == null) ? 0 : mPlayer.getCurrentPosition();
    }
}
