package com.tencent.assistant.oem.superapp.localres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps LocalResManager's list in step with installs, removals and updates. An update sends
 * REMOVED and ADDED with EXTRA_REPLACING before REPLACED, so only REPLACED counts then.
 */
public class PackageChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getData() == null) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
			LocalResManager.getInstance().addApp(packageName, false);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
			LocalResManager.getInstance().removeApp(packageName, false);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			LocalResManager.getInstance().updateApp(packageName, false);
		}
	}
}
