/*
 * Predicate that callers subclass to choose which download tasks to keep.
 */
package com.obrilor.video.download;

public abstract class DownloadTaskFilter {

	public abstract boolean isEqual(DownloadTask task);
}
