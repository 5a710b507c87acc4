/*
 * Starts the application. In every process except the notification process, it runs the one-time
 * module setup from FSApadInit, starts the IR monitor, times that setup and reports it. Then, in
 * every process, it starts service 1 through ServiceManager and the download service. The static
 * instance set in onCreate gives other code the application object, and the play-activity list
 * lets those activities be finished together.
 */
package com.obrilor.video.pad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.obrilor.player.core.ServiceManager;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.pad.utils.FSReportUtils;

import java.util.ArrayList;
import java.util.List;

public class FSApadApp extends MultiDexApplication {
	private static final String TAG = "FSApadApp";
	/**
	 * Null until onCreate runs; getInstance returns this value.
	 */
	public static FSApadApp mInstance;
	public List<Activity> playActivities = new ArrayList<>();
	/**
	 * Setup time in milliseconds; stays 0 in the notification process, where setup is skipped.
	 */
	private long mStartTime = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		long startTM = System.currentTimeMillis();
		FSLogcat.d(TAG, "Application startup, " + this);
		String currProcessName = getCurProcessName(this);
		// getCurProcessName may return null, and a null name is treated like the main process, so
		// it gets full setup.
		if (currProcessName != null && currProcessName.contains(":funshionnotification")) {
		} else {
			FSApadInit.init(this);
			FSIRMonitor.getInstance().init(this);
			long endTM = System.currentTimeMillis();
			mStartTime = endTM - startTM;
			FSLogcat.d(TAG, "Application startup success, time used: " + (endTM - startTM) + "ms");
			FSReportUtils.startReport(this, "1", mStartTime, false);
		}
		// Runs after either branch, so these services start in every process.
		ServiceManager.getInstance(this).startService(1);
		FSLogcat.d(TAG, "Application startup, " + "start FSDownloadService ");
		Intent intent = new Intent(getApplicationContext(), FSDownloadService.class);
		startService(intent);
	}

	public static FSApadApp getInstance() {
		return mInstance;
	}

	public long getStartTime() {
		return mStartTime;
	}

	@Override
	public void onTerminate() {
		FSApadInit.destroy();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Matches the current pid against the running process list. A lookup failure, including a null
	 * list, is logged and yields null, as does finding no match.
	 */
	private String getCurProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
		return null;
	}

	public void removeAllPlayActivities() {
		if (playActivities.size() > 0) {
			for (Activity activity : playActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
			// Clearing after the loop rather than inside it keeps the for-each iterator valid.
			playActivities.clear();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before any class from a secondary dex is loaded.
		MultiDex.install(this);
	}
}
