/*
 * A full-size loading overlay over the video view, with a back button. Message 0 shows it and
 * hides and pauses the video view's auto touch manager. Message 1 hides it and resumes that
 * manager, and schedule hides it whenever the video view reports an error. init must run first,
 * because these paths use the inflated view without checks.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.video.logger.FSLogcat;

/**
 * 预加载画面显示模块,类似：加载小圈
 */
public class FSPlayerPreLoadView implements FSControllerBase, OnClickListener {

    private FSVideoView mVideoView;
    private View mRootView;
    private ImageView mBackBtn;

    public FSPlayerPreLoadView() {

    }

    @Override
    public void init(Context context, FSVideoView videoView, boolean isFullScreen) {
        mVideoView = videoView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.fp_video_preload_view, null);
        mVideoView.addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBackBtn = (ImageView) mRootView.findViewById(R.id.fp_player_preload_goback);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void reset(boolean isFullScreen) {
        // reset may run before init, so the view is checked for null.
        if (mRootView != null) {
            FSLogcat.i("FSVideoView", "reset preLoadView tid:" + Thread.currentThread().getId());
            mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void schedule() {
        if (mVideoView.isError()) {
            mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1) {
            prepareComplete();
        } else if (msg.what == 0) {
            mRootView.setVisibility(View.VISIBLE);
            // Hides the auto touch manager, then pauses it; message 1 resumes it through
            // prepareComplete.
            mVideoView.getAutoTouchManger().setVisible(false);
            mVideoView.setPauseAutoTouchManager(true);
        }
    }

    private void prepareComplete() {
        mRootView.setVisibility(View.GONE);
        mVideoView.setPauseAutoTouchManager(false);
    }

    @Override
    public void onClick(View v) {
        // Goes back only once init has set the video view.
        if (v.getId() == R.id.fp_player_preload_goback && mVideoView != null) {
            mVideoView.goBack();
        }
    }

    /**
     * 设置预加载界面的后退按钮可见性
     * 
     * @param visibility
     *            可见性。参见：{@link View#VISIBLE}, {@link View#GONE}
     */
    public void setBackVisible(int visibility) {
        // Does nothing before init, while the button does not yet exist.
        if (mBackBtn != null) {
            mBackBtn.setVisibility(visibility);
        }
    }
}
