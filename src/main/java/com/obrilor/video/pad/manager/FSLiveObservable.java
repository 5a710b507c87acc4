/*
 * A lazily created shared Observable that keeps at most one observer: adding an observer first
 * removes all earlier ones. notifyObservers marks the state changed before notifying, so every
 * call reaches that observer with the data. Exceptions from either step are logged rather than
 * thrown.
 */
package com.obrilor.video.pad.manager;

import com.obrilor.video.logger.FSLogcat;

import java.util.Observable;
import java.util.Observer;

public class FSLiveObservable extends Observable {
	
	private static FSLiveObservable instance;

	private final String TAG = "FSLiveObservable";
	
	public FSLiveObservable() {
	}
	
	public static FSLiveObservable getInstance() {
		if(instance == null) {
			instance = new FSLiveObservable();
		}
		return instance;
	}
	
	@Override
	public void addObserver(Observer observer) {
		try {
			super.deleteObservers();
			super.addObserver(observer);
		} catch (Exception e) {
			FSLogcat.e(TAG, "addObserver", e);
		}
	}
	
	public void delObserver(Observer observer) {
		super.deleteObserver(observer);
	}

	@Override
	public void notifyObservers(Object data) {
		try {
			super.setChanged();
			super.notifyObservers(data);
		} catch (Exception e) {
			FSLogcat.e(TAG, "notifyObservers", e);
		}
	}

}
