package com.tencent.assistant.oem.superapp.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app monitor (reward tasks' play time) running while the app wall has been opened.
 */
public class AppMonitorService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		AppMonitor.getInstance().start(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
