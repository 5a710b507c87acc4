/*
 * Rescans installed packages against the current cache. On success it replaces the map contents
 * and tells listeners; when the scan returns null it reports an error.
 */
package com.tencent.assistant.oem.superapp.localres;

import java.util.Map;

class RefreshTask implements Runnable {

	final LocalResManager manager;

	RefreshTask(LocalResManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Map<String, LocalAppInfo> newApps = manager.scanner.scanApps(manager.apps, false);
		if (newApps != null) {
			manager.apps.clear();
			manager.apps.putAll(newApps);
			manager.notifyAppsLoaded();
		} else {
			manager.notifyLoadError();
		}

	}
}
