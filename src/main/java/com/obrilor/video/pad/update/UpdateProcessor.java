/*
 * Entry point for app update checks. getInstance lazily creates one shared UpdateProcessorImpl,
 * and callers must call init with a Context before checkUpdate.
 */
package com.obrilor.video.pad.update;

import android.content.Context;

public abstract class UpdateProcessor {

	
	public enum CheckTiming{
		onLaunch,
		onPersonal
	}
	
	private static UpdateProcessor mInstance = null;
	
	public static UpdateProcessor getInstance(){
		if(mInstance == null){
			mInstance = new UpdateProcessorImpl();
		}
		return mInstance;
	}

	
	public abstract void init(Context ctx);

	public abstract void checkUpdate(CheckTiming checkTiming);
	
}
