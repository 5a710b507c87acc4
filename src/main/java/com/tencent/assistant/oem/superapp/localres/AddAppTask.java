/*
 * Runs on the manager's executor: loads one package's LocalAppInfo without its icon, stores it in
 * the shared apps map, tells each live listener with action 1, and posts message code 1012 through
 * the manager. A null lookup changes nothing.
 */
package com.tencent.assistant.oem.superapp.localres;

import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;

import java.lang.ref.WeakReference;

class AddAppTask implements Runnable {

	final String packageName;

	final LocalResManager manager;

	AddAppTask(LocalResManager manager, String packageName) {
		this.manager = manager;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		LocalAppInfo app = AppPackageUtils.getAppInfo(packageName, false);
		if(app != null) { 
			manager.apps.put(app.packageName, app);
			for(WeakReference<LocalResListener> ref : manager.listeners) {
				LocalResListener lsn = ref.get();
				if(lsn != null) {
					lsn.onAppChanged(app, 1);
				}
			}
			Message msg = SdkContext.getInstance().getDispatcher().obtainMessage(1012, app);
			manager.postMessage(msg);
		}
	}
}
