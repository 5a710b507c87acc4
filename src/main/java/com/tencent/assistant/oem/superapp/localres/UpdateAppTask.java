/*
 * Reloads one package's info without its icon, overwrites its cache entry and tells each live
 * listener with action 3. Unlike adding, it posts no dispatcher message, and a null lookup changes
 * nothing.
 */
package com.tencent.assistant.oem.superapp.localres;

import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;

import java.lang.ref.WeakReference;

class UpdateAppTask implements Runnable {

	final String packageName;

	final LocalResManager manager;

	UpdateAppTask(LocalResManager manager, String packageName) {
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
					lsn.onAppChanged(app, 3);
				}
			}
		}
	}
}
