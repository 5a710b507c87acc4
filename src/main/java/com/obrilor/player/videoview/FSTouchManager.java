/*
 * Shows and hides a set of views together: onTouch toggles them and setVisible sets them. Whenever
 * they become visible, a delayed message hides them again after TOUCH_INTERVAL.
 */
package com.obrilor.player.videoview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FSTouchManager {
	private List<View> mViews = new ArrayList<View>();
	boolean mVisible = false;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the manager.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FSPlayerConstant.TOCUH_MSG) {
				removeMessages(FSPlayerConstant.TOCUH_MSG);
				if (mVisible) {
					mVisible = false;
					refreshViews();
				}
			}
		}
	};
	
	public void addView(View v) {
		if (!mViews.contains(v)) {
			mViews.add(v);
		}
	}
	
	public void setVisible(boolean visible) {
		mVisible  = visible;
		refreshViews();
	}

	public void onTouch() {
		mVisible = !mVisible;
		refreshViews();
	}

	private void refreshViews() {
		for (int i = 0; i < mViews.size();i++) {
			if (mVisible) {
				mViews.get(i).setVisibility(View.VISIBLE);
			} else {
				mViews.get(i).setVisibility(View.GONE);
			}
		}
		sendMessage();
	}

	private void sendMessage() {
		if (mVisible) {
			// Removing the pending message first restarts the hide delay on each refresh while
			// visible.
			mHandler.removeMessages(FSPlayerConstant.TOCUH_MSG);
			mHandler.sendEmptyMessageDelayed(FSPlayerConstant.TOCUH_MSG, FSPlayerConstant.TOUCH_INTERVAL);
		} 
	}
}
