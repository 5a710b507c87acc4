/*
 * Wraps a dispatcher message so the manager can post it through MainThreadHandler, where run hands
 * it to the SDK dispatcher.
 */
package com.tencent.assistant.oem.superapp.localres;

import android.os.Message;

import com.tencent.assistant.SdkContext;

class DispatchMessageTask implements Runnable {

	final LocalResManager manager;
	final Message message;

	DispatchMessageTask(LocalResManager manager, Message msg) {
		this.manager = manager;
		this.message = msg;
	}

	@Override
	public void run() {
		SdkContext.getInstance().getDispatcher().dispatchMessage(message);
	}

}
