/*
 * Callback for any change in download state; no details are passed.
 */
package com.obrilor.video.pad.dld;

/**
 * 下载状态变化的的observer
 */
public interface DownloadObserver {
	public void onDownloadChanged();
}
