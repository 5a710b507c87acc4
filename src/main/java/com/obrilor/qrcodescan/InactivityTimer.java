/*
 * Finishes the activity five minutes after the last call to onActivity. onPause and shutdown stop
 * the countdown, and onResume starts it again at the full delay.
 */
package com.obrilor.qrcodescan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 描述：扫描界面长时间无操作时自动关闭，以免一直占用摄像头
 */
final class InactivityTimer {

	/** 无操作多久后关闭界面 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * 有操作（如扫到结果）时重新计时
	 */
	void onActivity() {
		// Removing first keeps one pending finish, so each call restarts the full delay.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	void onPause() {
		handler.removeCallbacks(finishTask);
	}

	void onResume() {
		onActivity();
	}

	void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
