/*
 * Shows a full-size overlay over the video view when playback would use a mobile network, and
 * passes network changes to a listener. initView must run first: it inflates the hidden overlay,
 * wires the play and back buttons, and registers mNetObserver with FSNetMonitor, which destroyView
 * later removes. The observer reports onFreeNetwork for Wi-Fi, or for mobile once playing on
 * mobile is allowed, and onMobileNetwork otherwise. Pressing play allows mobile playback, notifies
 * the listener and hides the overlay, and the back button calls goBack on the video view.
 */
package com.obrilor.player.videoview.commonView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.utils.FSPlayerNetUtil;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

/**
 * 网络提示控制层，包括非wifi环境播放提示和返回按钮
 */
public class FSNetworkNotifyView implements View.OnClickListener {
	private FSVideoView mVideoView;
	private View mRootView;
	private ImageView mBackBtn;
	private OnMobileNetworkListner mListner;
	private ImageView mLogo;
	ImageButton mPlayButton;
	/**
	 * Records mobile permission through FSPlayerNetUtil before notifying, so later non-Wi-Fi
	 * actions seen by mNetObserver go to onFreeNetwork instead of onMobileNetwork.
	 */
	View.OnClickListener mPlayButtonClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FSPlayerNetUtil.setPlayInMobile(true);
			if (mListner != null) {
				mListner.onClickPlayInMobile();
			}
			showView(false);
		}
	};
	
	/**
	 * Example: an available non-Wi-Fi action with mobile play not allowed calls onMobileNetwork,
	 * and after the play button is tapped the same action calls onFreeNetwork.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {
		@Override
		public void notify(FSNetObserver.NetAction action) {
			if (mListner == null) {
				return;
			}
			
			// A null action or a lost connection produces no callback, so the listener hears only
			// about usable networks.
			if (action == null || !action.isAvailable()) {
				return;
			}
					
			if (action.isWifi()) {
				mListner.onFreeNetwork();
			} else {
				if (FSPlayerNetUtil.isPlayInMobile()) {
					mListner.onFreeNetwork();
				}
				else {
					mListner.onMobileNetwork();
				}
			}
		}
	};
	
	/**
	 * anchorView is cast to FSVideoView before anything is added, so any other ViewGroup throws
	 * ClassCastException and no overlay is attached.
	 */
	public void initView(Context context, ViewGroup anchorView, OnMobileNetworkListner listner) {
		mListner = listner;
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflate.inflate(R.layout.fp_mobile_notify_view, null);
		// 拦截触摸事件，不向下层传递
		mRootView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		mVideoView = (FSVideoView) anchorView;
		// The layout was inflated without a parent, so these fill-parent params are its only
		// layout params.
		anchorView.addView(mRootView, new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
		mPlayButton = (ImageButton) mRootView.findViewById(R.id.mobile_tip_play_btn);
		mPlayButton.setOnClickListener(mPlayButtonClickListner);
		mBackBtn = (ImageView) mRootView.findViewById(R.id.fp_player_notify_goback);
		mBackBtn.setOnClickListener(this);
		mLogo = (ImageView) mRootView.findViewById(R.id.obrilor_logo);
		// The overlay starts hidden, and the owner must call showView(true) to show it.
		mRootView.setVisibility(View.GONE);
        // destroyView is the only place that removes this observer.
        FSNetMonitor.getInstance().addObserver(mNetObserver);
	}

	public void setBackVisibility(int visibility) {
		mBackBtn.setVisibility(visibility);
	}

	public void setNotifyLogo(int resId) {
		mLogo.setImageResource(resId);
	}
	
	public void hideObrilorLogo() {
		mLogo.setVisibility(View.GONE);
	}

    /**
     * A missing root view or params of another class throws inside the try and is only logged.
     */
    public void setViewMargin(int left, int top, int right, int bottom) {
        try {
        	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        	if (flp != null) {
        		flp.setMargins(left, top, right, bottom);
        	}
  
        } catch (Exception e) {
        	FSLogcat.e("FSVideoView", e.getMessage());
        }
    }
	
	/**
	 * Only unregisters the observer, and the overlay stays attached to the video view.
	 */
	public void destroyView() {
	    FSNetMonitor.getInstance().delObserver(mNetObserver);
	}
	
	public void showView(boolean show) {
		if (show) {
			mRootView.setVisibility(View.VISIBLE);
		} else {
			mRootView.setVisibility(View.GONE);
		}
	}

	public interface OnMobileNetworkListner {
		void onClickPlayInMobile();
		void onMobileNetwork();
		void onFreeNetwork();
	}
	
	/**
	 * Only the back button uses this listener, because the play button has its own.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fp_player_notify_goback) {
			if (mVideoView != null) {
				mVideoView.goBack();
			}
		}
	}

}
