package com.tencent.assistant.oem.superapp.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.assistant.reward.SettingPresenter;

/**
 * The device clock or time zone changed: the offset to the server clock no longer holds, so a
 * request is sent whose response head sets it again.
 */
class TimeChangeReceiver extends BroadcastReceiver {
	final SystemTimeWatcher watcher;

	TimeChangeReceiver(SystemTimeWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SettingPresenter.getInstance().requestSettings();
	}
}
