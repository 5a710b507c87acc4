/*
 * Hosts a video player surface together with a set of overlay controls that a subclass supplies,
 * and turns user input, player callbacks and network changes into player actions and overlay
 * visibility. Construction inflates the base layout, gets up to nine controls from the abstract
 * getters, and keeps the non-null ones in mControlList so that dispatchEvent can broadcast player
 * events to them. Controls report back through mControlCallBack, which calls seek, play/pause,
 * retry, mobile-play and orientation methods on mFSPlay. Player callbacks such as onLoadingBegin,
 * updateProgress, onError and onSeekComplete share the mPrepared, mPrePause and position fields to
 * decide when the buffering, loading and error overlays are shown. Many methods use mFSPlay
 * without a null check, so it must be assigned before they run; onDestroy sets it back to null.
 */
package com.obrilor.playview;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrilor.nplayer.FSPlay;
import com.obrilor.nplayer.iplay.IFSPlay;
import com.obrilor.nplayer.iplay.IPlayCallback;
import com.obrilor.nplayer.iplay.IPlayView;
import com.obrilor.nplayer.tools.LogManager;
import com.obrilor.playview.control.BaseViewControl;
import com.obrilor.playview.control.BaseViewControl.EventType;
import com.obrilor.playview.control.ScreenChangeControl;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayView extends FrameLayout implements IPlayView {

    protected final static String TAG = "BasePlayView";

    /**
     * Passed to showBaseView to keep the bars visible; because it is negative, no hide message is
     * posted.
     */
    protected final static int NOT_HIDE = -1;
    protected final static int TIME = 5000;
    /**
     * These fields are static, so every instance shares them; initScreenParam overwrites them with
     * the longer side as width, and the defaults hold only until the first instance is built.
     */
    public static int mScreenWidth = 1920;
    public static int mScreenHeight = 1080;
    /**
     * Pending pause request from playOrPause; during a seek it stays true so that onSeekComplete
     * can pause once the seek lands.
     */
    protected boolean mPrePause = false;

    /**
     * Cached from the player the first time onConfigurationChanged needs it, then resized on each
     * orientation change.
     */
    protected FrameLayout mPlayerRootView;
    protected IFSPlay mFSPlay = null;
    protected int playRootViewWidth = 1080;
    /**
     * Used as the container height in portrait in onConfigurationChanged.
     */
    protected int playRootViewHeight = 200;
    /**
     * Snapshot taken in onPause of whether playback was running, used by onResume to decide
     * whether to restart.
     */
    private boolean isPlayingOnPause = false;

    /**
     * Set to true only by onMobilePlay and never reset here, so one confirmation covers the rest
     * of this view's life.
     */
    protected boolean allowPlayInMobile = false;
    /**
     * False while the loading or error overlay is up; the touch listener then stops forwarding
     * events to onPlayerTouchEvent.
     */
    private boolean isPlayerShowing = true;
    /**
     * Only initScreenChangeControl sets this, and until then onConfigurationChanged ignores
     * orientation changes.
     */
    private boolean allowScreenChanged = false;
    private ScreenChangeControl mScreenChangeControl = null;

    protected BaseViewControl mTopbarControl = null;
    protected BaseViewControl mFootbarControl = null;
    protected BaseViewControl mRightControl = null;
    protected BaseViewControl mCenterControl = null;
    protected BaseViewControl mBufferingControl = null;
    protected BaseViewControl mLoadingControl = null;
    protected BaseViewControl mPlayErrorControl = null;
    protected BaseViewControl mPlayMobileControl = null;
    protected BaseViewControl mSlideSeekControl = null;
    /**
     * Filled in initView in this order: footbar, topbar, right, center, buffering, slide seek,
     * loading, error, mobile; dispatchEvent walks it in the same order.
     */
    private List<BaseViewControl> mControlList = new ArrayList<BaseViewControl>();

    protected IPlayCallback mIPlayCallback = null;
    /**
     * Reacts only to available-network notifications. Wi-Fi clears the mobile prompt and error
     * overlay, a mobile network already confirmed by the user is allowed, and any other network is
     * disallowed and the player is paused behind the mobile prompt.
     */
    private FSNetObserver mNetObserver = new FSNetObserver() {
        @Override
        public void notify(NetAction action) {
            if (action.isAvailable()) {
                if (action.isWifi()) {
                    mFSPlay.allowPlayInThisNet(true);
                    if (mPlayMobileControl != null && mPlayMobileControl.isShowing()) {
                        // The prompt is shown together with a pause, so playback is resumed only
                        // if the player is still paused.
                        if (mFSPlay.isPause()) {
                            mFSPlay.start();
                        }
                        mPlayMobileControl.hide();
                    }
                    if (mPlayErrorControl != null && mPlayErrorControl.isShowing()) {
                        // 9 is the player's error state
                        if (9 == mFSPlay.getMPState()) {
                            mFSPlay.reTryPlay();
                        }
                        mPlayErrorControl.hide();
                    }
                } else if (allowPlayInMobile) {
                    mFSPlay.allowPlayInThisNet(true);
                }
                else {
                    mFSPlay.allowPlayInThisNet(false);
                    if (mFSPlay != null) {
                        // The allowance is restored right after the disallow above for local
                        // videos, so only non-local playback is paused.
                        if (mFSPlay.isLocalVideo() && !allowPlayInMobile) {
                            mFSPlay.allowPlayInThisNet(true);
                        } else {
                            if (mFSPlay.isPlaying()) {
                                mFSPlay.pause();
                                if (mPlayMobileControl != null) {
                                    mPlayMobileControl.show();
                                    if (mPlayErrorControl != null) {
                                        mPlayErrorControl.hide();
                                    }
                                }
                            } else {
                                // When the player is not playing, the prompt appears only for this
                                // one state value; in other states the overlays stay as they are.
                                if (mFSPlay.getCurrentState() == 2) {
                                    if (mPlayMobileControl != null) {
                                        mPlayMobileControl.show();
                                        if (mPlayErrorControl != null) {
                                            mPlayErrorControl.hide();
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Time of the previous ACTION_UP, compared with the next one to detect a double tap.
     */
    private long mLastUpTime = 0;

    /**
     * Integer codes that controls pass back to the view. mControlCallBack acts on codes 0 to 7 in
     * callBack and on 8 and 9 in getValue, and ignores the rest.
     */
    public interface ControlCallBack {

        static final int ON_BACK = 0;

        static final int ON_SEEK_TO = 1;

        static final int PLAY_PAUSE = 2;

        static final int RETRY = 3;

        static final int ON_MOBILE_PLAY = 4;

        static final int ON_FULL_SCREEN_BTN_CLICK = 5;

        static final int ON_SMALL_SCREEN_BTN_CLICK = 6;

        static final int ON_SLIDE_SEEK_TO = 7;

        static final int GET_DURATION = 8;

        static final int GET_CURRENTPOS = 9;

        static final int EPISODE_CLICK = 10;

        static final int PLAY_PRE_EPISODE = 11;

        static final int PLAY_NEXT_EPISODE = 12;

        static final int CHANGE_RESOLUTION = 13;

        static final int RELATIVE_CLICK = 14;

        static final int LOCK_BUTTON_CLICK = 15;

        static final int CHANGE_DEFINITION = 16;

        static final int PLAY_VIEW_CLICK = 17;

        static final int LOADING_END = 18;

        static final int ON_DOWNLOAD_CLICK = 19;

        static final int ON_EPISODE_CHANGE = 20;

        static final int ON_SAVE_PLAY_HISTORY = 21;

        static final int ON_PROGRESS_UPDATE = 22;

        /**
         * What value holds depends on the code: an Integer percent for ON_SEEK_TO, a Boolean for
         * the wanted playing state for PLAY_PAUSE, an Integer millisecond offset for
         * ON_SLIDE_SEEK_TO.
         */
        public void callBack(int type, Object value);

        public int getValue(int type);
    }

    /**
     * Default bridge from controls to this view; each handled code maps to one method, and
     * unmatched codes fall through with no effect.
     */
    protected ControlCallBack mControlCallBack = new ControlCallBack() {
        public void callBack(int type, Object value) {
            switch (type) {
                case ControlCallBack.ON_BACK:
                    // Back finishes the host activity rather than only stopping playback.
                    mActivity.finish();
                    break;
                case ControlCallBack.ON_SEEK_TO:
                    seekTo(value);
                    break;
                case ControlCallBack.PLAY_PAUSE:
                    playOrPause(value);
                    break;
                case ControlCallBack.RETRY:
                    reTry();
                    break;
                case ControlCallBack.ON_MOBILE_PLAY:
                    onMobilePlay();
                    break;
                case ControlCallBack.ON_FULL_SCREEN_BTN_CLICK:
                    onFullScreenBtnClick();
                    break;
                case ControlCallBack.ON_SMALL_SCREEN_BTN_CLICK:
                    onSmallScreenBtnClick();
                    break;

                case ControlCallBack.ON_SLIDE_SEEK_TO:
                    onSlideSeekTo(value);
                    break;
            }
        }

        public int getValue(int type) {
            // Holds either the duration or the position; it stays 0 for any other type, and the
            // getters also return 0 when there is no player.
            int currentTime = 0;
            switch (type) {
                case ControlCallBack.GET_DURATION:
                    currentTime = getDuration();
                    break;
                case ControlCallBack.GET_CURRENTPOS:
                    currentTime = getCurrentPos();
                    break;
            }
            return currentTime;
        }
    };

    public BasePlayView(Context context) {
        super(context);
        // The cast requires an Activity context; any other Context throws ClassCastException. The
        // same holds for all three constructors.
        mActivity = (Activity) context;
        // init calls the abstract control getters from the constructor, so subclass
        // implementations run before the subclass's own field initializers and constructor body.
        init(context);
    }

    public BasePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        init(context);
    }

    public BasePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = (Activity) context;
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout must be inflated first, because the two findViewById calls and the listeners
        // set in setListener depend on its views.
        inflater.inflate(R.layout.view_base_play, this);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.play_root_view);
        surfaceview_container = (FrameLayout) findViewById(R.id.surfaceview_container);
        initScreenParam();
        initView(rootView, inflater);

        initNetObserver();

        setListener();


    }

    /**
     * Reuses one ScreenChangeControl across calls and allows onConfigurationChanged to resize the
     * player from now on.
     */
    protected void initScreenChangeControl() {

        allowScreenChanged = true;
        if (mScreenChangeControl == null) {
            mScreenChangeControl = new ScreenChangeControl();
        }

        mScreenChangeControl.startOrientationChangeListener(mActivity);
    }

    private void initScreenParam() {

        // For example, a 1080 by 2340 portrait display first gives width 1080 and height 2340, and
        // the swap below turns that into width 2340 and height 1080.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // keep width as the longer side regardless of current orientation
        if (mScreenWidth < mScreenHeight) {
            mScreenWidth = mScreenHeight;
            mScreenHeight = dm.widthPixels;
        }
    }

    /**
     * Each getter may return null to leave that overlay out; non-null controls are inflated into
     * the root layout and registered for event dispatch.
     */
    private void initView(RelativeLayout rootView, LayoutInflater inflater) {

        mFootbarControl = getFootbarControl();
        if (mFootbarControl != null) {
            mFootbarControl.initView(inflater, rootView);
            mControlList.add(mFootbarControl);
        }
        mTopbarControl = getTopbarControl();
        if (mTopbarControl != null) {
            mTopbarControl.initView(inflater, rootView);
            mControlList.add(mTopbarControl);
        }
        mRightControl = getRightControl();
        if (mRightControl != null) {
            mRightControl.initView(inflater, rootView);
            mControlList.add(mRightControl);
        }


        mCenterControl = getCenterControl();
        if (mCenterControl != null) {
            mCenterControl.initView(inflater, rootView);
            mControlList.add(mCenterControl);
        }

        mBufferingControl = getBufferingControl();
        if (mBufferingControl != null) {
            mBufferingControl.initView(inflater, rootView);
            mControlList.add(mBufferingControl);
        }

        mSlideSeekControl = getSlideSeekControl();
        if (mSlideSeekControl != null) {
            mSlideSeekControl.initView(inflater, rootView);
            mControlList.add(mSlideSeekControl);
        }

        mLoadingControl = getLoadingControl();
        if (mLoadingControl != null) {
            mLoadingControl.initView(inflater, rootView);
            mControlList.add(mLoadingControl);
        }

        mPlayErrorControl = getPlayErrorControl();
        if (mPlayErrorControl != null) {
            mPlayErrorControl.initView(inflater, rootView);
            mControlList.add(mPlayErrorControl);
        }

        mPlayMobileControl = getPlayMobileControl();
        if (mPlayMobileControl != null) {
            mPlayMobileControl.initView(inflater, rootView);
            mControlList.add(mPlayMobileControl);
        }

    }


    /**
     * Called once each, from the constructor through initView.
     */
    protected abstract BaseViewControl getTopbarControl();

    protected abstract BaseViewControl getFootbarControl();

    protected abstract BaseViewControl getRightControl();

    protected abstract BaseViewControl getCenterControl();

    protected abstract BaseViewControl getBufferingControl();

    protected abstract BaseViewControl getLoadingControl();

    protected abstract BaseViewControl getPlayErrorControl();

    protected abstract BaseViewControl getPlayMobileControl();

    protected abstract BaseViewControl getSlideSeekControl();

    @Override
    public void onSurfaceViewCreate() {

    }

    @Override
    public void onSurfaceViewDestory() {

    }

    /**
     * A positive msec starts at that position, while zero or a negative value uses the plain play
     * call; with no player or a null url nothing happens.
     */
    public void play(String url, int msec) {
        if (mFSPlay != null && url != null) {
            if (msec > 0) {
                mFSPlay.play(url, msec);
            } else {
                mFSPlay.play(url);
            }
        }
    }

    /**
     * Same branching as play, but through the player's waitPlay calls.
     */
    public void waitPlay(String url, int msec) {
        if (mFSPlay != null && url != null) {
            if (msec > 0) {
                mFSPlay.waitPlay(url, msec);
            } else {
                mFSPlay.waitPlay(url);
            }
        }
    }

    private void initNetObserver() {

        try {
            // A failure to register is swallowed, so the view still builds but gets no network
            // notifications.
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
        }
    }

    /**
     * True only on a mobile network for non-local playback the user has not allowed; as a side
     * effect it also shows the mobile prompt.
     */
    protected boolean isMobile() {

        boolean isM = false;

        if (FSDevice.Network.getType(mActivity) == FSDevice.Network.Type.MOBILE) {
            if (!mFSPlay.isLocalVideo() && !allowPlayInMobile) {
                isM = true;
            }
        }
        if (mPlayMobileControl != null) {
            if (isM) {
                mPlayMobileControl.show();
            }
        }

        return isM;
    }

    protected abstract void onViewPlayerClick();

    /**
     * The returned value is ignored by the touch listener.
     */
    protected abstract boolean onPlayerTouchEvent(MotionEvent event);

    private void setListener() {

        surfaceview_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewPlayerClick();
            }
        });

        // Returning false leaves the event unconsumed, so the view's own click handling, and with
        // it onViewPlayerClick, still runs.
        surfaceview_container.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (isPlayerShowing) {

                    onPlayerTouchEvent(event);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // two ups within 200 ms count as a double tap
                        long currenttime = System.currentTimeMillis();
                        if (currenttime - mLastUpTime <= 200) {
                            onDoubleClick();
                            LogManager.d(TAG, "双击");
                        }
                        // Updated on every up, so taps releasing at 0, 150 and 300 ms count as two
                        // double taps, because each gap is 200 ms or less.
                        mLastUpTime = currenttime;
                        break;
                }
                return false;
            }

        });
    }

    protected abstract void onProgressUpdate(int currentPosition, int duration);

    protected abstract void onPlayCompletion();

    /**
     * Toggles playback only when the error, mobile and loading overlays are all hidden, and tells
     * every control about the new state.
     */
    private void onDoubleClick() {

        if (!mPlayErrorControl.isShowing() && !mPlayMobileControl.isShowing() && !mLoadingControl.isShowing()) {
            if (mFSPlay.isPlaying()) {
                mFSPlay.pause();
                dispatchEvent(EventType.EVENT_MEDIAPLAYER_ON_PAUSE);
            } else if (mFSPlay.isPause()) {
                mFSPlay.start();
                dispatchEvent(EventType.EVENT_MEDIAPLAYER_PLAYING);

            }
        }
    }

    /**
     * Reads the history position, container, url and view before releasing the old player, then
     * builds a new one of the given type on them and resumes from that position. Any exception is
     * logged and swallowed.
     */
    private void switchPlayer(int playerType) {

        try {
            int historyPos = mFSPlay.getHistoryPosition();
            FrameLayout rootView = mFSPlay.getPlayViewContainer();
            String url = mFSPlay.getPlayUrl();
            IPlayView playView = mFSPlay.getPlayView();

            mFSPlay.release();
            mFSPlay = new FSPlay(mActivity, rootView, playView, playerType, mIPlayCallback);

            mFSPlay.play(url, historyPos);
            FSLogcat.d(TAG, "toSoftPlayer");

        } catch (Exception e) {
            FSLogcat.e(TAG, "toSoftPlayer", e);
        }
    }

    /**
     * Found in init; it carries the click and touch listeners and is handed to the player through
     * getSurfaceViewContainer.
     */
    private FrameLayout surfaceview_container = null;

    @Override
    public View getPlayView() {
        return this;
    }

    @Override
    public FrameLayout getSurfaceViewContainer() {
        return surfaceview_container;
    }

    /**
     * Nothing happens without a loading control, so touches stay forwarded in that case.
     */
    @Override
    public void onLoadingBegin() {
        if (mLoadingControl != null) {
            isPlayerShowing = false;
            mLoadingControl.show();
        }
    }

    @Override
    public void onLoadingEnd() {
        if (mLoadingControl != null) {
            isPlayerShowing = true;
            mLoadingControl.hide();
            // Controls are told that playback is running once loading ends.
            dispatchEvent(EventType.EVENT_MEDIAPLAYER_PLAYING);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onCompletion() {

        onPlayCompletion();
    }

    public String getPlayerTypeStr() {
        // "0" when there is no player or it is the system player, "1" otherwise.
        return mFSPlay == null ? "0" : mFSPlay.isSystemPlayer() ? "0" : "1";
    }

    @Override
    public void onSeekComplete() {

        // Re-enables stall detection in updateBufferingView, and applies a pause that playOrPause
        // left pending during the seek.
        mPrepared = true;
        if (mPrePause && mFSPlay.isPlaying()) {
            LogManager.d(TAG, "playOrPause33333333333");
            mFSPlay.pause();
        }
    }

    /**
     * The last two positions from updateProgress, kept so onError can tell whether playback was
     * still advancing.
     */
    private int mLastPosition = 0;
    private int mCurrentPosition = 0;

    @Override
    public void onError(int what, int extra) {
        LogManager.d(TAG, "onError what-->" + what + "  extra-->" + extra);
        if (mFSPlay != null) {
            // The error is dismissed only if the last two progress positions differ and the player
            // is playing. For example, 4000 then 4500 while playing hides the error overlay, while
            // 4500 then 4500 is handled as a real failure.
            if (!(mLastPosition != mCurrentPosition && mFSPlay.isPlaying())) {
                // system player failed: fall back to player type 2
                if (mFSPlay.isSystemPlayer()) {
                    switchPlayer(2);

                } else {
                    if (mPlayErrorControl != null) {
                        isPlayerShowing = false;
                        mPlayErrorControl.show();
                    }
                }
            } else {
                if (mPlayErrorControl != null) {
                    mPlayErrorControl.hide();
                }
            }
        }

    }

    /**
     * Cleared when a seek starts and set again by progress updates or seek completion; stall
     * timing runs only while it is true.
     */
    protected boolean mPrepared = false;

    @Override
    public void updateProgress(final int currentPosition, int duration) {
        mPrepared = true;

        LogManager.d(TAG, "updateProgress  currentPosition--->" + currentPosition);

        // The subclass sees the position before the buffering check updates the stored positions.
        onProgressUpdate(currentPosition, duration);
        updateBufferingView(currentPosition);

    }

    /**
     * Start time in ms of the current stall; 0 means none is being timed.
     */
    private long time = 0;

    // shows the buffering view once the position has not moved for over 2 s while playing
    private void updateBufferingView(int currentPosition) {
        mLastPosition = mCurrentPosition;
        mCurrentPosition = currentPosition;
        if (mPrepared && mFSPlay.isPlaying()) {
            if (mBufferingControl == null) {
                // Without a buffering view no stall is timed; the positions above still let
                // onError compare.
            } else {
                // For example, a first repeat of position 5000 records the time T, and a later
                // repeat after T plus 2000 ms shows the buffering view; any movement resets the
                // timer and hides the buffering and error overlays.
                if (mLastPosition == currentPosition) {
                    if (time != 0) {
                        long time2 = System.currentTimeMillis();
                        if (time2 - time > 2000) {
                            mBufferingControl.show();
                        }
                    } else {
                        time = System.currentTimeMillis();
                    }
                } else {
                    time = 0;
                    mBufferingControl.hide();
                    if (mPlayErrorControl != null) {
                        mPlayErrorControl.hide();
                    }

                }
            }
        }
    }

    /**
     * The value is a percentage of the duration; multiplying before dividing keeps precision, so
     * 25 percent of 120000 ms gives 30000 ms.
     */
    protected void seekTo(Object value) {

        int percentage = (Integer) value;
        if (mFSPlay != null) {
            int msec = mFSPlay.getDuration() * percentage / 100;
            // Stall detection stays off until the seek completes or progress arrives again.
            mPrepared = false;
            mFSPlay.seekTo(msec);
        }
    }

    /**
     * The value is the wanted playing state: true plays, false pauses. Outside a seek the change
     * is applied at once and the pending pause is cleared; during a seek mPrePause stays set so
     * onSeekComplete pauses, and only the buffering overlay is updated.
     */
    public void playOrPause(Object value) {
        mPrePause = !(Boolean) value;
        LogManager.d(TAG, "playOrPause()-->mPrePause-->" + mPrePause);
        if (mFSPlay != null) {
            if (!mFSPlay.isSeeking()) {
                if (mPrePause) {
                    if (mFSPlay.isPlaying()) {
                        mFSPlay.pause();
                    }
                    mPrePause = false;
                } else {
                    if (!mFSPlay.isPlaying()) {
                        mFSPlay.start();
                    }
                }
            } else {
                if (mPrePause) {
                    if (mBufferingControl != null) {
                        mBufferingControl.hide();
                    }
                    LogManager.d(TAG, "playOrPause1111111111");
                } else {
                    if (mBufferingControl != null) {
                        if (mFSPlay.isSeeking()) {
                            mBufferingControl.show();
                        } else {
                            mBufferingControl.hide();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading overlay and rebuilds the player as type 1 at the stored history position.
     */
    public void reTry() {
        if (mPlayErrorControl != null) {
            mPlayErrorControl.hide();
        }
        if (mLoadingControl != null) {
            isPlayerShowing = false;
            mLoadingControl.show();
        }
        switchPlayer(1);
    }

    /**
     * Records the user's consent for mobile data, resumes playback and clears the prompt and error
     * overlays.
     */
    public void onMobilePlay() {
        allowPlayInMobile = true;
        mFSPlay.allowPlayInThisNet(true);
        if (mFSPlay != null && !mFSPlay.isPlaying()) {
            mFSPlay.start();
        }
        if (mPlayMobileControl != null) {
            mPlayMobileControl.hide();
            if (mPlayErrorControl != null) {
                mPlayErrorControl.hide();
            }
        }
    }

    /**
     * The orientation is requested only when it differs; the resize itself happens in
     * onConfigurationChanged, and only if allowScreenChanged is set.
     */
    public void onFullScreenBtnClick() {

        if (mActivity != null && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LogManager.i(TAG, "变横屏");
        }
    }

    public void onSmallScreenBtnClick() {

        if (mActivity != null && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LogManager.i(TAG, "变竖屏");
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getDuration() {

        return mFSPlay != null ? mFSPlay.getDuration() : 0;
    }

    public int getCurrentPos() {

        return mFSPlay != null ? mFSPlay.getCurrentPosition() : 0;
    }

    /**
     * The value is a millisecond offset from the current position, clamped to the range from 0 to
     * the duration. For example, 10000 plus -15000 gives 0, and 55000 plus 10000 with a 60000
     * duration gives 60000.
     */
    private void onSlideSeekTo(Object value) {

        if (mFSPlay != null) {
            int tempGap = (Integer) value;
            int currPos = mFSPlay.getCurrentPosition();
            int duration = mFSPlay.getDuration();

            int slidePos = currPos + tempGap;

            if (slidePos < 0) {
                slidePos = 0;
            }
            if (slidePos > duration) {
                slidePos = duration;
            }

            mPrepared = false;
            mFSPlay.seekTo(slidePos);
            if (mBufferingControl != null) {
                mBufferingControl.show();
                LogManager.d(TAG, "onSeekTo show");
            }
        }

    }

    /**
     * True while the keyguard restricts input, which onResume uses to keep playback paused.
     */
    private boolean isScreenLocked() {

        KeyguardManager mKeyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Set from the context in every constructor.
     */
    protected Activity mActivity;

    /**
     * If playback ran before onPause and the screen is locked, it stays paused, the controls are
     * told it is paused and the bars are shown without auto-hide. Otherwise it restarts. If
     * nothing was playing, the bars are shown without auto-hide.
     */
    public void onResume() {
        if (isPlayingOnPause) {
            if (isScreenLocked()) {
                dispatchEvent(EventType.EVENT_MEDIAPLAYER_ON_PAUSE);
                showBaseView(NOT_HIDE);
                return;
            }
            mFSPlay.start();
            FSLogcat.d(TAG, "onResume()  isPlaying-->" + isPlayingOnPause);

        } else {
            showBaseView(NOT_HIDE);
        }
        LogManager.d(TAG, "onResume()");
    }

    public void onPause() {

        // Must run before the pause below, since afterwards isPlaying no longer shows the state
        // before pausing.
        isPlayingOnPause = mFSPlay.isPlaying();
        if (isPlayingOnPause) {
            mFSPlay.pause();
        }
        LogManager.d(TAG, "onPause()");
    }

    /**
     * Releases the player, empties the control list so dispatchEvent does nothing, drops the
     * handler, unregisters the network observer and stops orientation listening. Afterwards
     * mFSPlay is null, so only the methods that check it remain usable.
     */
    public void onDestroy() {

        if (mFSPlay != null) {
            mFSPlay.release();
            mFSPlay = null;
        }
        mControlList.clear();

        releaseHandler();
        FSNetMonitor.getInstance().delObserver(mNetObserver);
        if (mScreenChangeControl != null) {
            mScreenChangeControl.stopOrientationChangeListener();
        }
        LogManager.d(TAG, "onDestroy()");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape sizes the container to the full screen and sets the fullscreen window flag.
        // Otherwise the width becomes the shorter screen side and the height becomes
        // playRootViewHeight; on a 2340 by 1080 screen that is 1080 by 200 with the default
        // height.
        if (allowScreenChanged) {
            if (mPlayerRootView == null) {
                mPlayerRootView = mFSPlay.getPlayViewContainer();
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPlayerRootView.getLayoutParams().height = mScreenHeight;
                mPlayerRootView.getLayoutParams().width = mScreenWidth;
                dispatchEvent(EventType.EVENT_TO_FULL_SCREEN);

                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (mFSPlay != null) {
                    mFSPlay.onSurfaceViewContainerSizeChanged(mScreenWidth, mScreenHeight);
                }
            } else {
                mPlayerRootView.getLayoutParams().height = playRootViewHeight;
                mPlayerRootView.getLayoutParams().width = mScreenHeight;
                dispatchEvent(EventType.EVENT_TO_SMALL_SCREEN);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (mFSPlay != null) {
                    mFSPlay.onSurfaceViewContainerSizeChanged(mScreenHeight, playRootViewHeight);
                }
            }

        }
    }

    /**
     * Broadcasts to every registered control in registration order; it does nothing once onDestroy
     * has cleared the list.
     */
    private void dispatchEvent(EventType eventType) {

        for (BaseViewControl viewControl : mControlList) {
            viewControl.onEventMonitor(eventType);
        }
    }


    private static final int MSG_HIDE_BAR = 1;

    /**
     * Tracks whether the top, foot and right bars were last shown or hidden.
     */
    protected boolean isShowing = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view; it handles
     * only MSG_HIDE_BAR.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_BAR:
                    hideBaseView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any pending hide is removed first, so only the latest call's timer counts. For example,
     * showBaseView(5000) followed by showBaseView(NOT_HIDE) leaves the bars visible.
     */
    protected void showBaseView(int time) {

        try {

            isShowing = true;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_BAR);
            }

            if (mTopbarControl != null) {
                mTopbarControl.show();
            }
            if (mFootbarControl != null) {
                mFootbarControl.show();

            }
            if (mRightControl != null) {
                mRightControl.show();
            }
            // a negative time keeps the bars visible
            if (time >= 0 && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, time);
            }

        } catch (Exception e) {
            FSLogcat.e(TAG, "hideTopFootBar", e);
        }
    }

    /**
     * Also cancels a pending hide, so a later timer cannot fire on bars that are already hidden.
     */
    protected void hideBaseView() {

        try {
            isShowing = false;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_BAR);
            }

            if (mTopbarControl != null) {
                mTopbarControl.hide();

            }
            if (mFootbarControl != null) {
                mFootbarControl.hide();

            }
            if (mRightControl != null) {
                mRightControl.hide();

            }

        } catch (Exception e) {
            FSLogcat.e(TAG, "hideTopFootBar", e);
        }
    }

    /**
     * After this the handler is null, so showBaseView and hideBaseView still toggle the bars but
     * no longer schedule or cancel hides.
     */
    protected void releaseHandler() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
