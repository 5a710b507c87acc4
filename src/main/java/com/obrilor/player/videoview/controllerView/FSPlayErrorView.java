/*
 * Error overlay controller that fills the video view and is shown or hidden each time schedule
 * runs, based on the video view's error state. While in error it shows a network-unavailable
 * message if the device has no connected network, and a generic play-error message otherwise.
 * Tapping retry hides the overlay and either hands off to an ErrorRetryListerner or replays the
 * video itself. In the second case it sets mIsRetry, so the next prepare-complete message (what ==
 * 1) starts playback once. init must run before schedule, handleMessage or the retry tap, since
 * they use the inflated views and mVideoView.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

/**
 * 错误信息展示层
 */
public class FSPlayErrorView implements FSControllerBase, View.OnClickListener {
	private static final String TAG = "FSPlayErrorView";

	public interface ErrorRetryListerner{
		public void retry();
	}
	private TextView mErrorTextView;
	private View mRootView;
	private FSVideoView mVideoView;
	private Context mContext;
	private ImageView mBackBtn;
	private ErrorRetryListerner mListerner;
	// 是否是重试
	private boolean mIsRetry = false;
	private ImageView mObrilorLogo;
	
	@Override
	public void init(Context context, FSVideoView videoView, boolean fullScreen) {
		mContext = context;
		mVideoView = videoView;
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflate.inflate(R.layout.fp_play_error_view, null);
		// 拦截触摸事件，不向下层传递
		mRootView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		// Added at MATCH_PARENT in both directions, so the overlay covers the whole video view.
		mVideoView.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mErrorTextView = (TextView) mRootView.findViewById(R.id.fp_error_text);
		View retryView = (View) mRootView.findViewById(R.id.fp_retry_layout);
		retryView.setOnClickListener(mRetryClickListner);
		mBackBtn = (ImageView) mRootView.findViewById(R.id.fp_player_error_goback);
		mBackBtn.setOnClickListener(this);
		
		mObrilorLogo = (ImageView) mRootView.findViewById(R.id.obrilor_logo);
		// Checked only once here, so later changes to the logo setting do not reach this overlay.
		if (mVideoView.isRemoveObrilorLogo()) {
			mObrilorLogo.setVisibility(View.GONE);
		}
		mRootView.setVisibility(View.GONE);
	}
	
	public void setErrorViewBackgroundColor(int color) {
		if (mRootView != null) {
			mRootView.setBackgroundColor(color);
		}
	}
	
	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void reset(boolean fullScreen) {
		FSLogcat.d(TAG, "reset:" + fullScreen);
		if (mRootView != null) {
			mRootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void schedule() {
		// The message is set again on every call while in error, so a network that drops or
		// returns changes the text shown.
		if (mVideoView.isError()) {
			FSLogcat.d(TAG, "schedule: isError");
			if (!FSDevice.Network.isAvailable(mContext) || !FSDevice.Network.isConnected(mContext)) {
				mErrorTextView.setText(R.string.fp_network_inavailable);
			} else {
				mErrorTextView.setText(R.string.fp_play_error_tip);
			}
			// Visibility is changed only when it differs, so repeated calls do not reset an
			// overlay that is already in the right state.
			if (mRootView.getVisibility() != View.VISIBLE) {
				mRootView.setVisibility(View.VISIBLE);
			}
		} else {
			FSLogcat.d(TAG, "schedule: noError");
			if (mRootView.getVisibility() != View.GONE) {
				mRootView.setVisibility(View.GONE);
			}	
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 准备完成
			// Only a prepare that follows this view's own replay starts playback. Clearing the
			// flag first means later prepare messages do not start it again.
			if (mIsRetry) {
				mIsRetry = false;
				mVideoView.start();
			}
			break;
		}
	}

	public void setOnRetryListerner(ErrorRetryListerner listerner) {
		mListerner = listerner;
	}
	
	View.OnClickListener mRetryClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mRootView.setVisibility(View.GONE);
			// When a listener is set, mIsRetry stays false and handleMessage will not start
			// playback, so the listener must handle restarting.
			if (mListerner != null) {
				mListerner.retry();
			} else {
				mIsRetry = true;
				mVideoView.rePlay();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fp_player_error_goback) {
			if (mVideoView != null) {
				mVideoView.goBack();
			}
		}
	}
	
	public void setBackVisible(int visibility) {
		// The null check lets this be called before init without failing.
		if (mBackBtn != null) {
			mBackBtn.setVisibility(visibility);
		}
	}
}
