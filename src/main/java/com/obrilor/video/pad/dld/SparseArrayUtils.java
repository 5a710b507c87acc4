/*
 * Keeps download jobs grouped by media ID in a list of `DownloadFolderJob`, searched linearly by
 * media ID. `put` creates a folder for a media ID on its first job and appends later jobs to it.
 * `remove` drops a folder by media ID.
 */
package com.obrilor.video.pad.dld;

import java.util.ArrayList;

/**
 * 下载job，按mediaID分组
 */
public class SparseArrayUtils {

	public static void put(DownloadJob job, ArrayList<DownloadFolderJob> container) {
		// A null job or container is ignored without error.
		if (job == null || container == null) {
			return;
		}
		
		int index = indexOfMid(job.getEntity().getMediaID(), container);
		if (index == -1) {
			// The folder takes its name and ID from the first job added for that media.
			DownloadFolderJob folderJob = new DownloadFolderJob(job.getEntity().getMediaName(), job.getEntity().getMediaID());
			container.add(folderJob);
			
			ArrayList<DownloadJob> listJob = new ArrayList<>();
			listJob.add(job);
			
			folderJob.setDownloadJobs(listJob);
		} else {
			DownloadFolderJob folderJob = container.get(index);
			ArrayList<DownloadJob> listJob = folderJob.getDownloadJobs();
			listJob.add(job);
		}
	}
	
	public static int indexOfMid(String mid, ArrayList<DownloadFolderJob> container) {
		if (mid == null || container == null) {
			// Nulls throw here instead of returning -1. `remove` passes its arguments through, so
			// it throws too.
			throw new IllegalArgumentException("Argument can't be null");
		}
		
		int size = container.size();
		for (int i = 0; i < size; i++) {
			DownloadFolderJob folderJob = container.get(i);
			// Null entries are skipped, and the first folder with a matching ID wins.
			if (folderJob == null) {
				continue;
			}
			
			if (mid.equals(folderJob.getMediaId())) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static void remove(String mid, ArrayList<DownloadFolderJob> container) {
		int index = indexOfMid(mid, container);
		
		if (index >= 0) {
			container.remove(index);
		}
	}
	
}
