/*
 * Main-thread callback from startTask for zero-length tasks: stores the task in the table, then
 * completes it through finishTask.
 */
package com.tencent.assistant.oem.superapp.monitor;

import com.tencent.assistant.oem.superapp.openitem.RecordData;

class FinishTask implements Runnable {

	final AppMonitor monitor;
	final RecordData task;

	FinishTask(AppMonitor monitor, RecordData task) {
		this.monitor = monitor;
		this.task = task;
	}

	@Override
	public void run() {
		monitor.saveTask(task);
		monitor.finishTask(task);
	}

}
