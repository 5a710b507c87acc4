/*
 * Shows a centred buffering spinner based on repeated schedule calls. Once a prepare-complete
 * message (what == 1) marks the player prepared, each schedule call compares the current playback
 * position with the one stored by the previous call. The spinner is shown when the position has
 * not moved. reset clears the prepared state and stored position and hides the spinner, so a new
 * prepare message is needed before it can show again.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.video.logger.FSLogcat;

/**
 * 缓冲进度层
 */
public class FSPlayerBufferingView implements FSControllerBase {
	
	private View mRootView;
	private boolean mPrepared = false;
	private FSVideoView mVideoView;
	
	/**
	 * Position seen by the previous schedule call while playing, and the baseline for the stall
	 * check.
	 */
	private int mLastPosition = 0;
	
	private boolean mIsPrepared = false;

	@Override
	public void init(Context context, FSVideoView videoView, boolean fullScreen) {
		mVideoView = videoView;
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflate.inflate(R.layout.view_player_buffering_effect, null);
		// Added at wrap-content size with centre gravity, so only the spinner's own area covers
		// the video.
		mVideoView.addView(mRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mRootView.setVisibility(View.GONE);
	}
	
	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void reset(boolean fullScreen) {
		// Clearing mPrepared here stops schedule from showing the spinner until handleMessage
		// receives what == 1 again.
		mLastPosition = 0;
		mPrepared = false;
		if (mRootView != null) {
			mRootView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called repeatedly. While playing, an unchanged position since the last call counts as
	 * buffering. Before prepare or while paused it only hides the spinner, so a pause never shows it.
	 */
	@Override
	public void schedule() {
		if (!mPrepared || !mVideoView.isPlaying()) {
			if (mRootView != null) {
				mRootView.setVisibility(View.GONE);
			}
			return;
		}

		FSLogcat.d("FSPlayerBufferingView",
				String.format("last:%d,curr:%d,hash:%d", mLastPosition, mVideoView.getCurrentPosition(), this.hashCode()));
		// 播放位置未变化时视为正在缓冲
		if (mLastPosition == mVideoView.getCurrentPosition()) {
			// Example: two calls that both read 5000 show the spinner, and a third call reading
			// 5250 hides it again.
			mRootView.setVisibility(View.VISIBLE);
		} else {
			mRootView.setVisibility(View.GONE);
		}
		// Stored after the comparison, so the next call compares against this reading.
		mLastPosition = mVideoView.getCurrentPosition();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 重置
			mIsPrepared = false;
			break;
		case 1: // 准备完成
			mIsPrepared = true;
			prepareComplete();
			break;		
		}
		
		if (!mIsPrepared) {
		}

	}

	/**
	 * Zeroing the stored position means that if the position still reads 0 at the first playing
	 * schedule call, the spinner shows immediately.
	 */
	private void prepareComplete() {
		mPrepared = true;
		mLastPosition = 0;
	}

}
