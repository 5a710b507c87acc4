/*
 * Storage contract for download tasks: add returns the stored task's id, and the other methods act
 * on that id or on all tasks.
 */
package com.obrilor.video.download;

import java.util.List;

public interface DownloadDao {
	public String add(DownloadTask task);
	public void delete(String id);
	public void update(String id, Object task);
	public DownloadTask query(String id);
	public List<DownloadTask> query();
}
