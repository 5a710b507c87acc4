/*
 * Implements the download facade for the pad UI. `init` sets the context, the observer list and a
 * database-backed `DownloadProvider`, and it must run before any other method because all three
 * fields start null. New downloads are packed into an `FSDbDownloadEntity` and handed to
 * `DownloadService` by Intent. Counts, bulk pause, exception reset and deletion walk the
 * provider's per-media folder lists of jobs. Playback turns a `DownloadJob` into
 * `PlayDownloadData`, including whether a completed neighbouring episode exists, and then opens
 * `LocalPlayActivity`.
 */
package com.obrilor.video.pad.dld;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.pad.download.LocalPlayActivity;
import com.obrilor.video.pad.play.PlayDownloadData;

import java.util.ArrayList;
import java.util.Collections;

public class FSDldImpl extends FSDld {

	/**
	 * Context from init, used to start `DownloadService` and `LocalPlayActivity`.
	 */
	private Context mContext;

	private ArrayList<DownloadObserver.DObserver> mObservers;
	
	/**
	 * Source of the folder-grouped job lists that every query and bulk action here walks.
	 */
	private DownloadProvider mProvider;

	@Override
	public void init(Context context) {
		mContext = context;
		mObservers = new ArrayList<DownloadObserver.DObserver>();
		mProvider = new DownloadProviderDbImpl();
	}

	/**
	 * The `definition` argument becomes the definition name and `definitionCode` the code; channel
	 * and info hash are left unset on the new entity.
	 */
	@Override
    public void add(String mediaID, String mediaName, String episodeID,
                    String definition, String episodeNum, String episodeName, String definitionCode) {

		FSDbDownloadEntity downloadEntity = new FSDbDownloadEntity();
		downloadEntity.setMediaID(mediaID);
		downloadEntity.setMediaName(mediaName);
		downloadEntity.setEpisodeID(episodeID);
		downloadEntity.setEpisodeNum(episodeNum);
		downloadEntity.setEpisodeName(episodeName);
		downloadEntity.setDefinitionCode(definitionCode);
		downloadEntity.setDefinitionName(definition);

		download(downloadEntity);
	}

	@Override
    public void download(FSDbDownloadEntity entity) {
        // No download work happens here: the service receives the "add_to_download" action and
        // must read the entity under the "download_entity" key.
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction("add_to_download");
        intent.putExtra("download_entity", entity);
        
        mContext.startService(intent);
	}

	@Override
	public void stopService() {
		Intent intent = new Intent(mContext, DownloadService.class);
		mContext.stopService(intent);
	}

	@Override
	public DownloadProvider getProvider() {
		return mProvider;
	}

	@Override
	public void registerDownloadObserver(DownloadObserver.DObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void deregisterDownloadObserver(DownloadObserver.DObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void notifyObservers() {
		// Observers must not register or deregister from inside onChange, since changing
		// the ArrayList during this loop throws ConcurrentModificationException.
		for (DownloadObserver.DObserver observer : mObservers) {
			observer.onChange(DownloadConstants.NOTIFY_CMD_CHANGE, Collections.<DownloadTask>emptyList());
		}
	}

	@Override
	public void deleteDownload(DownloadJob job) {
		// A null job is ignored. Only a DOWNLOADING job is stopped first, but every job gets the
		// pause notification before the provider removes it.
		if (job != null) {
			if (job.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
				// stop
				job.stop();
			}
			
			job.notifyDownloadPause();
			
			mProvider.removeDownload(job);
		}
	}

	@Override
	public ArrayList<DownloadFolderJob> getAllDownloads() {
		return mProvider.getAllDownloadJobs();
	}

	@Override
	public void firstAddCompleted() {
		mProvider.firstAddCompleted();
	}

	@Override
	public void reSetAllJobsException() {
		// Only the SD_SPACE_FULL exception is reset to UNKNOWN; other exception types and all
		// statuses are left unchanged.
		ArrayList<DownloadFolderJob> allDownloads = mProvider.getAllDownloadJobs();
		for (DownloadFolderJob downloadFolderJob : allDownloads) {
			ArrayList<DownloadJob> dowloadJobs = downloadFolderJob.getDownloadJobs();
			for (DownloadJob downloadJob : dowloadJobs) {
				if (downloadJob.getExceptionType() == DownloadJob.SD_SPACE_FULL) {
					downloadJob.setExceptionType(DownloadJob.UNKNOWN);
				}
			}
		}
	}

	@Override
	public int getMaxDownloadNum() {
		// Read from preferences on each call, so a changed setting applies to the next caller.
		int meanwhileNum = FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
		return meanwhileNum;
	}

	@Override
	public int getUnCompletedCount() {
		int count = 0;
		ArrayList<DownloadFolderJob> allDownloads = mProvider.getAllDownloadJobs();
		for (DownloadFolderJob downloadFolderJob : allDownloads) {
			ArrayList<DownloadJob> downloadJobs = downloadFolderJob.getDownloadJobs();
			for (DownloadJob downloadJob : downloadJobs) {
				// Every state other than COMPLETE is counted, not just DOWNLOADING, unlike
				// getDownloadingCount.
				if (downloadJob.getStatus() != TransferConstants.TaskState.COMPLETE) {
					count++;
				}
			}
		}
		return count;
	}
	
	@Override
	public void playVideo(DownloadJob job) {
		PlayDownloadData pdData = convertToPlayDownloadData(job);
		
		Intent intent = new Intent(mContext, LocalPlayActivity.class);
		intent.putExtra("rwa_data", pdData);
		intent.putExtra("from_type", 1);
		
		// Android requires this flag when an activity is started from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		
		// Runs after the launch request has been sent.
		job.handleWhenPlay();
	}

	@Override
	public PlayDownloadData convertToPlayDownloadData(DownloadJob job) {
		PlayDownloadData pdData = new PlayDownloadData();
		
		pdData.channelId = job.getEntity().getChannel();
		pdData.definitionCode = job.getEntity().getDefinitionCode();
		pdData.definitionName = job.getEntity().getDefinitionName();
		pdData.downloadProgress = job.getProgress();
		pdData.episodeId = job.getEntity().getEpisodeID();
		pdData.episodeName = job.getEntity().getEpisodeName();
		pdData.episodeNumber = job.getEntity().getEpisodeNum();
		pdData.mediaId = job.getEntity().getMediaID();
		pdData.mediaName = job.getEntity().getMediaName();
		pdData.infoHash = job.getEntity().getInfohash();
		
		// Each flag runs a full neighbour lookup, which re-sorts this media's job list. A flag is
		// true only if that neighbour is already COMPLETE.
		pdData.existPre = findPreJob(pdData.mediaId, pdData.episodeNumber) != null;
		pdData.existNext = findNextJob(pdData.mediaId, pdData.episodeNumber) != null;
		
		// Marks playback as local from localPath instead of streaming.
		pdData.isOnline = false;
		pdData.localPath = job.getPath();
		pdData.fileSize = job.getTotalSize();
		
		return pdData;
	}
	
	/**
	 * Returns the job just before episodeNum in sorted order, if it is complete. Example: sorted
	 * episodes "1","2","3" with episodeNum "2" stop at i=1, so index 0 is checked. mediaID and
	 * episodeNum must be non-null, or indexOfMid throws IllegalArgumentException or equals throws
	 * NullPointerException.
	 */
	private DownloadJob findPreJob(String mediaID, String episodeNum) {
		DownloadJob preJob = null;
		ArrayList<DownloadFolderJob> allDownloads = getAllDownloads();
		int index = SparseArrayUtils.indexOfMid(mediaID, allDownloads);
		if (index < 0) {
			return null;
		}

		DownloadFolderJob folderJob = allDownloads.get(index);
		if (folderJob == null) {
			return null;
		}
		
		ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
		if (downloadJobs == null) {
			return null;
		}
		
		// Sorting by DownloadJob's natural order puts episodes in sequence, so the neighbour sits
		// at i-1. The list returned by getDownloadJobs is reordered in place.
		Collections.sort(downloadJobs);
		
		DownloadJob currentJob = null;
		int i = 0;
		for (; i < downloadJobs.size(); i++) {
			currentJob = downloadJobs.get(i);
			if (episodeNum.equals(currentJob.getEntity().getEpisodeNum())) {
				break;
			}
		}
		
		if (currentJob == null) {
			return null;
		}
		
		// i of 0 means the current episode is first and has no predecessor.
		if (i < 1) {
			return null;
		}
		
		preJob = downloadJobs.get(i - 1);
		
		if (preJob == null) {
			return null;
		}
		
		// The predecessor counts only when compareTo returns exactly 1, not just any positive
		// value, and the job is COMPLETE.
		if (currentJob.compareTo(preJob) == 1) {
			if (preJob.getStatus() == TransferConstants.TaskState.COMPLETE) {
				return preJob;
			}
		}
		
		return null;
	}
	
	/**
	 * Same as findPreJob, but for the next job, at i+1. The local name preJob here holds the
	 * successor.
	 */
	private DownloadJob findNextJob(String mediaID, String episodeNum) {
		DownloadJob preJob = null;
		ArrayList<DownloadFolderJob> allDownloads = getAllDownloads();
		int index = SparseArrayUtils.indexOfMid(mediaID, allDownloads);
		if (index < 0) {
			return null;
		}

		DownloadFolderJob folderJob = allDownloads.get(index);
		if (folderJob == null) {
			return null;
		}
		
		ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
		if (downloadJobs == null) {
			return null;
		}
		
		Collections.sort(downloadJobs);
		
		DownloadJob currentJob = null;
		int i = 0;
		for (; i < downloadJobs.size(); i++) {
			currentJob = downloadJobs.get(i);
			if (episodeNum.equals(currentJob.getEntity().getEpisodeNum())) {
				break;
			}
		}
		
		if (currentJob == null) {
			return null;
		}
		
		// A current episode at the end of the list has no successor.
		if ((i + 1) >= downloadJobs.size()) {
			return null;
		}
		
		preJob = downloadJobs.get(i + 1);
		
		if (preJob == null) {
			return null;
		}
		
		// The successor counts only when compareTo returns exactly -1 and the job is COMPLETE.
		if (currentJob.compareTo(preJob) == -1) {
			if (preJob.getStatus() == TransferConstants.TaskState.COMPLETE) {
				return preJob;
			}
		}
		
		return null;
		
	}

	@Override
	public FSDbDownloadEntity queryDownloadJob(String mediaId, String segmentNum) {
		FSDbDownloadEntity entity = null;
		
		// A null or empty argument returns null without scanning.
		if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(segmentNum)) {
			return entity;
		}
		
		ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
		for (DownloadFolderJob folderJob : folderJobs) {
			ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
			for (DownloadJob job : downloadJobs) {
				// The first job whose media ID and episode number both match wins; segmentNum is
				// compared with the episode number.
				if (mediaId.equals(job.getEntity().getMediaID()) && segmentNum.equals(job.getEntity().getEpisodeNum())) {
					return job.getEntity();
				}
			}
		}
		
		return entity;
	}
	
	@Override
	public PlayDownloadData getPreData(String mediaID, String episodeNum) {
		PlayDownloadData preData = null;
		DownloadJob preJob = findPreJob(mediaID, episodeNum);
		if (preJob != null) {
			preData = convertToPlayDownloadData(preJob);
		}
		
		return preData;
	}
	
	@Override
	public PlayDownloadData getNextData(String mediaID, String episodeNum) {
		PlayDownloadData nextData = null;
		DownloadJob nextJob = findNextJob(mediaID, episodeNum);
		if (nextJob != null) {
			nextData = convertToPlayDownloadData(nextJob);
		}
		
		return nextData;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void stopAll() {
		ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
		for (DownloadFolderJob folderJob : folderJobs) {
			ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
			for (DownloadJob job : downloadJobs) {
				// Only DOWNLOADING jobs are paused, through the user-pause path; jobs in other
				// states are left as they are.
				if (job.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
					job.pauseByUser();
				}
			}
		}
	}

	@Override
	public int getDownloadingCount() {
		int count = 0;
		ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
		for (DownloadFolderJob folderJob : folderJobs) {
			ArrayList<DownloadJob> downloadJobs = folderJob.getDownloadJobs();
			for (DownloadJob job : downloadJobs) {
				// Counts DOWNLOADING jobs only, unlike getUnCompletedCount.
				if (job.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
					count++;
				}
			}
		}
		
		return count;
	}
}
