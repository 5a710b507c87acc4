/*
 * Pauses the video view when the screen turns off and resumes it when the screen turns on, but
 * only if this receiver did the pausing; mResotrePlay records that. After destroy drops the view,
 * every later broadcast is ignored.
 */
package com.obrilor.player.videoview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.video.logger.FSLogcat;

public class ScreenReceiver extends BroadcastReceiver {
	
	private static final String TAG = "ScreenReceiver";
	private FSVideoView mVideoView;
	private boolean mResotrePlay;
	
	public ScreenReceiver(FSVideoView view) {
		mResotrePlay = false;
		mVideoView = view;
	}
	
	public void destroy() {
		mVideoView = null;
		mResotrePlay = false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		if (intent == null || mVideoView == null) {
			return;
		}
		
		final String action = intent.getAction();
		
		if (TextUtils.isEmpty(action)) {
			return;
		}
		
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			FSLogcat.d(TAG, String.format("action:%s->puase:%s->restore:%s",
					action, mVideoView.isPause(), mResotrePlay));
			if (mResotrePlay) {
				mVideoView.start();
				mResotrePlay = false;
			}
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			FSLogcat.d(TAG, String.format("action:%s->play:%s->restore:%s",
					action, mVideoView.isPlaying(), mResotrePlay));
			// A view already paused at screen-off stays paused at screen-on, because the flag
			// remains false.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mResotrePlay = true;
			}
		}
	}
}
