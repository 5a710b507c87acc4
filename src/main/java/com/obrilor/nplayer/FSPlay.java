/*
 * Drives playback for a play view on top of BasePlay. Each play or waitPlay call resets the player
 * state and records the URL and start position. It then either hands the URL to mPlayControl right
 * away or, if the surface is not yet created, sets mNeedPlayWhenSurfaceCreated instead. waitPlay
 * leaves mAutoPlay false and sends no timeout message, and start() then branches on isWaiting
 * between a first start from historyPos and a resume. A timer is started when playback starts or
 * resumes, and it is stopped on pause, stop, release and each new load.
 */
package com.obrilor.nplayer;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obrilor.nplayer.iplay.IFSPlay;
import com.obrilor.nplayer.iplay.IPlayCallback;
import com.obrilor.nplayer.iplay.IPlayView;
import com.obrilor.nplayer.tools.LogManager;

public class FSPlay extends BasePlay implements IFSPlay {
    private static final int PLAY_POSITION_0 = 0;

    public FSPlay(Context context, FrameLayout playViewContainer,
            IPlayView playView, int playerType, IPlayCallback playCallback) {
        super(context, playViewContainer, playView, playerType, playCallback);
    }

    public FSPlay(Context context, IPlayView playView, int playerType,
            IPlayCallback playCallback) {
        super(context, playView, playerType, playCallback);
    }

    @Override
    public void allowPlayInThisNet(boolean allowPlay) {
        // 是否允许在当前网络下播放
        mAllowPlay = allowPlay;
    }

    @Override
    public void play(String playUri) {
        // Starts from position 0 with autoplay on. The waitPlay variants below differ only in
        // passing false, which also skips the timeout message.
        play(playUri, PLAY_POSITION_0, true);
    }

    @Override
    public void waitPlay(String playUri) {
        play(playUri, PLAY_POSITION_0, false);
    }

    @Override
    public void waitPlay(String playUri, int historyPos) {
        play(playUri, historyPos, false);
    }
    
    @Override
    public void play(String playUri, int historyPos) {
        play(playUri, historyPos, true);
    }

    /**
     * Shared body for play and waitPlay. mCurrentPlayPos is seeded from historyPos and mDuration
     * is cleared first, so getHistoryPosition and the saved history refer to the new item rather
     * than the previous one.
     */
    private void play(String playUri, int historyPos, boolean playIfReady) {
        LogManager.d("BasePlay", "url-->" + playUri);
        this.mUrl = playUri;
        this.historyPos = historyPos;
        this.mAutoPlay = playIfReady;
        mMediaPlayer.reSetState();
        this.mCurrentPlayPos = this.historyPos;
        this.mDuration = 0;

        mPlayControl.initData();
        // The timer left over from the previous item is stopped before the new load begins.
        stopTimer("FSPlay-->play1");
        // The deferral flag is rewritten on both branches, so a value left by an earlier call
        // never carries over.
        if (surfaceViewCreated) {
            mNeedPlayWhenSurfaceCreated = false;
            mPlayControl.playUrl(mUrl);
            LogManager.d("BasePlay", "play() play");
        } else
            mNeedPlayWhenSurfaceCreated = true;
        
        this.mIPlayView.onLoadingBegin();
        
        if(playIfReady)
            sendTimeOutMsg();
        
        // History is saved only for a fresh start. With historyPos 0 this writes position 0 and
        // duration 0; a resumed item, for example one with historyPos 15000, leaves its stored
        // history untouched here.
        if(historyPos == PLAY_POSITION_0)
            saveHistory(this.mCurrentPlayPos, this.mDuration);
        LogManager.d("BasePlay", "play  historyPos--->" + historyPos + "  isLoadingCompletion=="
                + isLoadingCompletion);
    }

    @Override
    public void play(FrameLayout playViewContainer, String playUri) {
        LogManager.d("BasePlay", "url=" + playUri);
        play(playViewContainer, playUri, PLAY_POSITION_0);
    }

    /**
     * Unlike the URL-only overloads, this one always sends the timeout message and does not touch
     * mAutoPlay.
     */
    @Override
    public void play(FrameLayout playViewContainer, String playUri, int historyPos) {
        LogManager.d("BasePlay", "url=" + playUri);
        mUrl = playUri;
        mMediaPlayer.reSetState();
        this.historyPos = historyPos;
        this.mCurrentPlayPos = this.historyPos;
        this.mDuration = 0;
        mPlayControl.initData();
        
        stopTimer("FSPlay-->play2");

        // The play view is removed from the old container first, because an Android View cannot be
        // added to a second parent while it still has one.
        if (this.mPlayViewContainer != null)
            this.mPlayViewContainer.removeAllViews();
        this.mPlayViewContainer = playViewContainer;
        // playViewContainer must be non-null, otherwise this line throws.
        this.mPlayViewContainer.addView(mIPlayView.getPlayView());
        
        this.mIPlayView.onLoadingBegin();
        
        if (surfaceViewCreated) {
            mNeedPlayWhenSurfaceCreated = false;
            mPlayControl.playUrl(mUrl);
            LogManager.d("BasePlay", "play() play");
        } else
            mNeedPlayWhenSurfaceCreated = true;
        
        sendTimeOutMsg();
        
        if(this.historyPos == PLAY_POSITION_0)
            saveHistory(this.mCurrentPlayPos, this.mDuration);
        LogManager.d("BasePlay", "play  isLoadingCompletion==" + isLoadingCompletion);
    }

    @Override
    public void rePlay() {
        LogManager.d("BasePlay", "rePlay");
        // When there is no surface the seek is skipped, but the timer still starts.
        if (surfaceViewCreated) {
            mPlayControl.seekTo(PLAY_POSITION_0);
        }
        startTimer("FSPlay-->rePlay()");
    }

    @Override
    public void pause() {
        LogManager.d("BasePlay", "pause");
        // Below Honeycomb the player is stopped instead of paused, and resumeStart matches this by
        // replaying the URL from mCurrentPlayPos. On newer versions, pause is requested only when
        // canPause allows it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //版本2.3
            mPlayControl.stop();
        } else {
            if (mPlayControl.canPause())
                mPlayControl.pause();
        }
        
        stopTimer("FSPlay-->pause");
    }

    @Override
    public void release() {
        // The timer and controller are released before mMediaPlayer is cleared. The history saved
        // afterwards uses the last mCurrentPlayPos and mDuration kept in this object. After this
        // call, getCurrentState returns 0 through its null check.
        releaseTimer();
        mPlayControl.release();
        mMediaPlayer = null;
        saveHistory(mCurrentPlayPos, mDuration);
    }

    @Override
    public void seekTo(int msec) {
        // isLoadingCompletion is cleared before the seek is issued.
        isLoadingCompletion = false;
        mPlayControl.seekTo(msec);
    }

    @Override
    public int getDuration() {
        // These getters return 0 or false instead of throwing when mPlayControl is null.
        return mPlayControl != null ? mPlayControl.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayControl != null ? mPlayControl.getCurrentPosition() : 0;
    }

    @Override
    public void playOrPause() {
        if (mPlayControl != null) {
            // The timer is chosen from the playing state read before play_or_pause runs: if
            // playing now, the timer is stopped; otherwise it is started.
            if(mPlayControl.isPlaying()){
                stopTimer("FSPlay-->playOrPause");
            }
            else
                startTimer("FSPlay-->playOrPause()");
            mPlayControl.play_or_pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayControl != null ? mPlayControl.isPlaying() : false;
    }

    @Override
    public void start() {
        // In the first-start branch, the timer is started and the timeout message is sent even
        // when firstStart only marks autoplay.
        if(isWaiting) {
            firstStart();
            startTimer("FSPlay-->start()");
            sendTimeOutMsg();
        } else {
            LogManager.d("BasePlay", "start()  isWaiting=" + isWaiting);
            resumeStart();
        }
    }
    
    private void resumeStart(){
        LogManager.d("BasePlay", "resumeStart() SDK_INT--->"+Build.VERSION.SDK_INT);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //2.3及以下版本每次都用play从当前位置重新播放
            play(mUrl, mCurrentPlayPos);
        } else {
            // On Honeycomb and later, the controller resumes in place without reloading the URL.
            mPlayControl.start();
            startTimer("FSPlay-->resumeStart()");
        }
    }
    
    //未准备好时只标记自动播放，准备好后从历史位置开始播放
    private void firstStart(){
        // 3 is the prepared state in BasePlayer's numbering. When historyPos is positive the code
        // only seeks and does not call start here. isWaiting stays true in the not-prepared
        // branch, so a later start() runs firstStart again.
        if(mMediaPlayer.getCurrentState() != 3){
            mAutoPlay = true;
        }else{
            if (historyPos > PLAY_POSITION_0) {
                mPlayControl.seekTo(historyPos);
            } else {
                mPlayControl.start();
            }

            isWaiting = false;

            startTimer("FSPlay-->firstStart()");
        }
    }

    @Override
    public int getCurrentState() {
         return mMediaPlayer !=null ? mMediaPlayer.getCurrentState() : 0;
    }

    @Override
    public void reTryPlay() {
        //自动重试
        LogManager.d("BasePlay", "mCurrentPlayPos--->" + mCurrentPlayPos);
        
        // A retry reloads from mCurrentPlayPos with autoplay on. When that position is nonzero,
        // the position-0 history save in play is skipped.
        play(mUrl, mCurrentPlayPos);
    }

    @Override
    public void setPlayType(boolean isLocal) {
        mIsLocalVideo = isLocal;
    }

    @Override
    public boolean isLocalVideo() {
        return mIsLocalVideo;
    }

    @Override
    public boolean isSystemPlayer() {
        // Any type other than PlayerFactory.PLAYER_SYSTEM, whose value is 1, counts as not a
        // system player.
        return mPlayerType == PlayerFactory.PLAYER_SYSTEM ?  true : false;
    }

    @Override
    public int getHistoryPosition() {
        // Returns the current position, which starts at historyPos and follows later seeks.
        return mCurrentPlayPos;
    }

    @Override
    public FrameLayout getPlayViewContainer() {
        return mPlayViewContainer;
    }

    @Override
    public String getPlayUrl() {
        return mUrl;
    }

    @Override
    public IPlayView getPlayView() {
        return mIPlayView;
    }
    
    @Override
    public void onSurfaceViewContainerSizeChanged(int width, int height) {
        try {
            // A zero width or height makes both values fall back to the surface view container's
            // current width and height; for example, (0, 720) ignores the 720. Any exception is
            // logged, and the resize is then skipped.
            if (width != 0 && height != 0) {
                mSurfaceViewContainerWidth = width;
                mSurfaceViewContainerHeight = height;
            } else {
                mSurfaceViewContainerWidth = mIPlayView
                        .getSurfaceViewContainer().getWidth();
                mSurfaceViewContainerHeight = mIPlayView
                        .getSurfaceViewContainer().getHeight();
            }
            onSizeChanged();
        } catch (Exception e) {
            LogManager.e("BasePlay", "onSurfaceViewContainerSizeChanged", e);
        }
    }

    @Override
    public void setSurfaceViewSize(int width, int height) {
        // The size is stored as the container size and is also applied, centered, to mSurfaceView
        // through new FrameLayout layout params.
        mSurfaceViewContainerWidth = width;
        mSurfaceViewContainerHeight = height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mSurfaceViewContainerWidth, mSurfaceViewContainerHeight);
        params.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(params);
    }

    @Override
    public boolean isSeeking() {
        return mPlayControl.isSeeking;
    }

    @Override
    public void stop() {
        mPlayControl.stop();
        
        stopTimer("FSPlay-->stop");
    }
    
    @Override
    public boolean isPause(){
        return mMediaPlayer.isPause();
    }
    
    @Override
    public int getMPState(){
        return mMediaPlayer.getCurrentState();
    }
}
