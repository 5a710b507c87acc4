/*
 * Adapts Observer to a typed callback: update casts the notified data to FSDbLiveOrderEntity and
 * passes it to notify, so data of any other type throws ClassCastException.
 */
package com.obrilor.video.pad.manager;

import com.obrilor.video.db.FSDbLiveOrderEntity;

import java.util.Observable;
import java.util.Observer;

public abstract class FSLiveObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		notify((FSDbLiveOrderEntity)data);
	}
	
	public abstract void notify(FSDbLiveOrderEntity entity);

}
