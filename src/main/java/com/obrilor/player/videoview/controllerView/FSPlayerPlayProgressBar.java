/*
 * Adds a full-size progress bar layer to the video view and fills it with the share of the video
 * played. The bar starts indeterminate; message 1 switches it to a determinate bar and message 0
 * switches it back. Each schedule call sets the progress as a percentage of the duration. init
 * must run first, because the other methods use the bar it inflates.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.video.logger.FSLogcat;

/**
 * 播放过程的进度条显示模块
 */
public class FSPlayerPlayProgressBar implements FSControllerBase {
    private FSVideoView mVideoView;
    private ProgressBar mProgressBar;
    private View mRootView;

    public FSPlayerPlayProgressBar(Context context) {
        initView(context);
    }

    @Override
    public void init(Context context, FSVideoView videoView, boolean isFullScreen) {
        mVideoView = videoView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.fp_video_progressbar_view, null);
        mVideoView.addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.fp_mediacontroller_progress_bar);
        mProgressBar.setIndeterminate(true);
        // Progress runs from 0 to 100, matching the percentage computed in schedule.
        mProgressBar.setMax(100);
    }

    @Override
    public void reset(boolean isFullScreen) {
        // Clears the progress but leaves the indeterminate setting as it was.
        mProgressBar.setProgress(0);
    }

    @Override
    public void schedule() {
        int duration = mVideoView.getDuration();
        FSLogcat.d("FSPlayerPlayProgressBar",
                "schedule:" + mVideoView.getCurrentPosition());
        // Example: position 30000 and duration 120000 give 30000*100/120000 = 25. A duration of 0
        // would divide by zero, so the bar is set to 0 instead.
        if (duration != 0) {
            mProgressBar.setProgress(mVideoView.getCurrentPosition() * 100
                    / mVideoView.getDuration());
        } else {
            mProgressBar.setProgress(0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // indeterminate 将进度条转化为不确定状态,不确定状态就是进度条内部有动态效果。
                mProgressBar.setIndeterminate(true);
                break;
            case 1:
                mProgressBar.setIndeterminate(false);
                break;
        }
    }

    private void initView(Context context) {
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

}
