/*
 * Declares the updater contract: subclasses implement init, destroy, resume, check, download and
 * install. This base class only stores the three listeners passed to its setters, in protected
 * fields that subclasses read. Each setter replaces the listener held before, and a null argument
 * clears it.
 */
package com.obrilor.updater;

import android.content.Context;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

public abstract class Updater {
	protected FSUpdaterCallback.CheckUpdateCallback	updateListener;
	protected FSUpdaterCallback.DownloadCallback		downListener;
	protected FSUpdaterCallback.CheckStatusCallback	statusListener;
	
	public void setUpdateListener(FSUpdaterCallback.CheckUpdateCallback updateListener) {
		this.updateListener = updateListener;
	}

	public void setDownloadListener(FSUpdaterCallback.DownloadCallback downListener) {
		this.downListener = downListener;
	}

	public void setCheckStatusListener(FSUpdaterCallback.CheckStatusCallback listener) {
		this.statusListener = listener;
	}

    public abstract void init(Context context,String outpath,FSUpdaterCallback.CheckUpdateCallback updateCallback,FSUpdaterCallback.DownloadCallback downloadCallback);
    public abstract void destroy();
    public abstract void resume();
    public abstract void check(String version, String clientType, String deviceId, String osVer);
    public abstract void download(FSUpdateObrilorAppEntity entity,boolean allow3G, boolean isSilenceDownload);
    public abstract boolean install(String version,String filepath);
}
