/*
 * Keeps a list of DObserver listeners and pushes download commands to them with the affected
 * tasks. The list is guarded by this object's lock.
 */
package com.obrilor.video.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadObserver {

	List<DObserver> observers = new ArrayList<DObserver>();

	/**
	 * Package-private. Throws on null and returns false when the observer is already registered.
	 */
	boolean addObserver(DObserver observer) {
		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		synchronized (this) {
			if (!observers.contains(observer)) {
				observers.add(observer);
				return true;
			}
		}
		return false;
	}

	public synchronized void deleteObserver(DObserver observer) {
		observers.remove(observer);
	}

	public synchronized void deleteObservers() {
		observers.clear();
	}

	public void notifyObservers(int cmd, DownloadTask task) {
		// Wraps a single task in a one-element list so observers always receive a list.
		ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		list.add(task);
		notifyObservers(cmd, list);
		
	}

	public void notifyObservers(int cmd, List<DownloadTask> tasks) {
		DObserver[] arrays;

		// Callbacks run on a snapshot taken under the lock, outside the lock. An observer can
		// therefore add or remove observers while being notified without disturbing the loop.
		synchronized (this) {
			arrays = new DObserver[observers.size()];
			observers.toArray(arrays);
		}

		if (arrays != null) {
			for (DObserver arg : arrays) {
				arg.onChange(cmd, tasks);
			}
		}
	}

	public interface DObserver {
		public void onChange(int cmd, List<DownloadTask> tasks);
	}
}
