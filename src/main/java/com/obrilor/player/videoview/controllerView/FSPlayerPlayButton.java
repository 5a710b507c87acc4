/*
 * An image button that toggles playback of the attached FSVideoView and shows the matching icon. A
 * click flips the local mIsPlaying flag and calls pause or start at once. schedule later syncs the
 * flag with the video view's real state and changes the icon only when the two differ. init must
 * run before any click or schedule, since both use mVideoView.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;

/**
 * 播放/暂停按钮的显示和控制模块
 */
public class FSPlayerPlayButton extends ImageView implements FSControllerBase, OnClickListener {

    /**是否处于播放状态, true:播放, false:暂停*/
    private boolean           mIsPlaying = false;

    private FSVideoView       mVideoView;

    private int               mResPlayState;        /*!< 正在播放状态的资源 */
    private int               mResPauseState;       /*!< 暂停状态的资源 */

    public FSPlayerPlayButton(Context context) {
        super(context);

        initView();
    }

    public FSPlayerPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public FSPlayerPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    @Override
    public void init(Context context, FSVideoView videoView, boolean isFullScreen) {
        mVideoView = videoView;
    }

    @Override
    public View getRootView() {
        return this;
    }

    @Override
    public void reset(boolean isFullScreen) {
        // Forces the paused look whatever the video view's state; the next schedule corrects it if
        // the video is playing.
        mIsPlaying = false;
        updateResource();
    }

    @Override
    public void schedule() {
        boolean isPlaying = mVideoView.isPlaying();
        Log.i("FSPlayerPlayButton",
                String.format("video state: %s, curr state: %s", mVideoView.mCurrentState,
                        mIsPlaying));
        // The icon is reset only when the state actually changed between ticks.
        if (isPlaying != mIsPlaying) {
            mIsPlaying = isPlaying;
            updateResource();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * 设置播放/暂停按钮显示的图标资源
     */
    public void setPlayResource(int playResourceId, int pauseResourceId) {
        // Only stores the ids; the image changes on the next state change, reset or click.
        mResPlayState = playResourceId;
        mResPauseState = pauseResourceId;
    }

    private void initView() {
        // Every constructor sets these defaults, so the button works without setPlayResource.
        mResPlayState = R.drawable.fp_play_btn;
        mResPauseState = R.drawable.fp_pause_btn;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mIsPlaying) {
            mIsPlaying = false;
            mVideoView.pause();
        } else {
            mIsPlaying = true;
            mVideoView.start();
        }
        updateResource();
    }

    private void updateResource() {
        // While playing, the pause icon is shown, matching the action a click will take.
        if (mIsPlaying) {
            setEnabled(true);
            setImageResource(mResPauseState);
        } else {
            setEnabled(true);
            setImageResource(mResPlayState);
        }
    }
}
