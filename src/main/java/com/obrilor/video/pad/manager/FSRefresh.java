/*
 * Process-wide single instance that holds one refresh callback and one menu item, so any code can
 * fire the registered refresh through it. Setting a listener replaces the previous one.
 */
package com.obrilor.video.pad.manager;

import android.view.MenuItem;

public class FSRefresh {
	private static FSRefresh mInstance;

	private OnRefreshListener onRefreshListener;
	private MenuItem refreshMenuItem;

	private FSRefresh() {
	}

	public static FSRefresh getInstance() {
		// The second null check inside the lock keeps two racing threads from both creating an
		// instance.
		if (mInstance == null) {
			synchronized (FSRefresh.class) {
				if (mInstance == null)
					mInstance = new FSRefresh();
			}
		}

		return mInstance;
	}

	public void refresh() {
		// Does nothing when no listener has been registered.
		if (onRefreshListener != null)
			onRefreshListener.refresh();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setRefreshMenuItem(MenuItem refreshMenuItem) {
		this.refreshMenuItem = refreshMenuItem;
	}

	public MenuItem getRefreshMenuItem() {
		return refreshMenuItem;
	}

	public interface OnRefreshListener {
		void refresh();
	}
}
