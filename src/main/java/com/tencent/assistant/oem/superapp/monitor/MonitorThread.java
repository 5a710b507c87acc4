/*
 * Concrete monitor thread: each tick checks the foreground app for its owning AppMonitor, using
 * the context it was started with.
 */
package com.tencent.assistant.oem.superapp.monitor;

import android.content.Context;

class MonitorThread extends AppMonitor.TaskThread {

	final Context context;
	final AppMonitor owner;

	MonitorThread(AppMonitor owner, Context context) {
		owner.super();
		this. owner = owner;
		this.context = context;
	}

	@Override
	protected void doTick() {
		owner. checkTopApp(context);
	}
}
