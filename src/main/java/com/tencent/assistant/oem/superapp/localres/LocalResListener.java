/*
 * Callbacks for load errors, full app-list loads, and single-app changes with an action code.
 */
package com.tencent.assistant.oem.superapp.localres;

import java.util.List;

public interface LocalResListener {

	void onError(int code, String msg);

	void onAppsLoaded(List<LocalAppInfo> localAppList);

	void onAppChanged(LocalAppInfo localAppInfo, int action);

}
