/*
 * Drops one package from the cache, notifies live listeners with action 2, and posts message 1013
 * through the manager.
 */
package com.tencent.assistant.oem.superapp.localres;

import android.os.Message;

import com.tencent.assistant.SdkContext;

import java.lang.ref.WeakReference;

class RemoveAppTask implements Runnable {

	final String packageName;

	final LocalResManager manager;

	RemoveAppTask(LocalResManager manager, String packageName) {
		this.manager = manager;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		// The removed entry, or null if the package was not cached, is what listeners and the
		// message receive.
		LocalAppInfo info = manager.apps.remove(packageName);
		for(WeakReference<LocalResListener> ref : manager.listeners) {
			LocalResListener lsn = ref.get();
			if(lsn != null) {
				lsn.onAppChanged(info, 2);
			}
		}
		Message msg = SdkContext.getInstance().getDispatcher().obtainMessage(1013, info);
		manager.postMessage(msg);
	}
}
