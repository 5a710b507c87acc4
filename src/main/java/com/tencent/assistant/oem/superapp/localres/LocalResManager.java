/*
 * Holds the process-wide cache of installed apps and keeps it current. init takes the SDK context,
 * which registerPackageReceiver needs, then registers for package add, remove and replace
 * broadcasts and starts a full rescan on the TaskExecutor. The rescan and each add, remove or
 * update call run as tasks on that executor. These tasks change the shared synchronized apps map
 * and call listeners on the worker thread. Dispatcher messages go out through postMessage, which
 * posts them via MainThreadHandler.
 */
package com.tencent.assistant.oem.superapp.localres;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;
import com.tencent.assistant.util.MainThreadHandler;
import com.tencent.assistant.util.TaskExecutor;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LocalResManager {

	private static LocalResManager instance = null;
	private Context context;
	private ReferenceQueue<LocalResListener> listenerQueue = new ReferenceQueue<LocalResListener>();
	/**
	 * Listeners are held by weak reference so a registered object can still be collected; every
	 * notifier skips references whose target is gone.
	 */
	ConcurrentLinkedQueue<WeakReference<LocalResListener>> listeners = new ConcurrentLinkedQueue<WeakReference<LocalResListener>>();
	/**
	 * Synchronized map shared with the task classes; iterating it needs a lock on the map itself,
	 * as the list getters take.
	 */
	Map<String, LocalAppInfo> apps = Collections.synchronizedMap(new HashMap<String, LocalAppInfo>());
	AppScanner scanner = new AppScanner();
	private static volatile boolean initialized = false;
	private PackageChangedReceiver receiver = new PackageChangedReceiver();

	/**
	 * Lazy singleton guarded by the class lock, so concurrent first calls still create a single
	 * instance.
	 */
	public synchronized static LocalResManager getInstance() {
		if (instance == null) {
			instance = new LocalResManager();
		}
		return instance;
	}

	private LocalResManager() {

	}

	public void init() {
		context = SdkContext.getInstance().getContext2();
		registerPackageReceiver();
		refreshAll();
	}

	public ArrayList<LocalAppInfo> getAppList() {
		ArrayList<LocalAppInfo> appList = new ArrayList<LocalAppInfo>();
		synchronized (apps) {
			for (Map.Entry<String, LocalAppInfo> entry : apps.entrySet()) {
				appList.add(entry.getValue());
			}
		}
		return appList;
	}
	public ArrayList<LocalAppInfo> getVisibleApps() {
		ArrayList<LocalAppInfo> appList = new ArrayList<LocalAppInfo>();
		synchronized (apps) {
			for (Map.Entry<String, LocalAppInfo> entry : apps.entrySet()) {
				LocalAppInfo info = entry.getValue();
				// Apps whose flags carry the system bit, as AppPackageUtils tests it, are left
				// out.
				if(!AppPackageUtils.isSystemFlagSet(info.flags)) {
					appList.add(info);				
				}
			}
		}
		return appList;
	}
	private void refreshAll() {
		TaskExecutor.getInstance().execute(new RefreshTask(this));
	}

	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package"); //$NON-NLS-1$
		context.registerReceiver(receiver, filter);
	}

	public void addApp(String packageName, boolean isDeleteApkFile) {
		TaskExecutor.getInstance().execute(new AddAppTask(this, packageName));
	}

	public void removeApp(String packageName, boolean isDeleteApkFile) {
		TaskExecutor.getInstance().execute(new RemoveAppTask(this, packageName));
	}

	public void updateApp(String packageName, boolean isDeleteApkFile) {
		TaskExecutor.getInstance().execute(new UpdateAppTask(this, packageName));
	}

	void postMessage(Message msg) {
		MainThreadHandler.getInstance().post(new DispatchMessageTask(this,msg));
	}

	final void notifyAppsLoaded() {
		for (WeakReference<LocalResListener> ref : listeners) {
			LocalResListener listener = ref.get();
			if (listener != null) {
				// Each listener gets its own copy of the current values, so it can keep or change
				// the list without touching the shared map.
				listener.onAppsLoaded(new ArrayList<LocalAppInfo>(apps.values()));
			}
		}
	}

	final void notifyLoadError() {
		for (WeakReference<LocalResListener> ref : listeners) {
			LocalResListener listener = ref.get();
			if (listener != null) {
				listener.onError(-1, "unknow error");
			}
		}

	}

	public LocalAppInfo getApp(String packageName) {
		return apps.get(packageName);
	}
}
