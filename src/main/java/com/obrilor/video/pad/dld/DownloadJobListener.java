/*
 * Callbacks that a DownloadJob fires when it starts, ends or pauses.
 */
package com.obrilor.video.pad.dld;

public interface DownloadJobListener {

	void downloadStarted(DownloadJob job);

	void downloadEnded(DownloadJob job);
	
	void downloadPaused(DownloadJob job);

}
