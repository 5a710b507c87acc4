/*
 * Keeps queued downloads both as a flat entity list, used to reject duplicates, and as folder
 * jobs. On construction it passes every stored download to FSDld and counts down to tell Transfer
 * when all of them have reported their first add. Start, stop and completion write states 0, 1 and
 * 2 by record ID.
 */
package com.obrilor.video.pad.dld;

import android.text.TextUtils;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;

import java.util.ArrayList;
import java.util.List;

public class DownloadProviderDbImpl implements DownloadProvider {
	private ArrayList<DownloadFolderJob> mFolderJobs;

	/**所有下载的实体类  */
	private ArrayList<FSDbDownloadEntity> mAllTasks;
	
	/**
	 * Stored jobs still to report their first add; Transfer is told only when this lands exactly
	 * on 0.
	 */
	private int firstNeedAddNum = 0;

	public DownloadProviderDbImpl() {
		mAllTasks = new ArrayList<FSDbDownloadEntity>();
		loadOldDownloads();
	}

	/**
	 * 加载以前的下载条目
	 */
	private void loadOldDownloads() {
		mFolderJobs = new ArrayList<DownloadFolderJob>();
		List<FSDbDownloadEntity> entitys = FSLocal.getInstance().getMediaDownloads();
		//没有旧的下载任务时直接通知添加完成
		if(entitys == null || entitys.size() == 0){
			Transfer.getInstance().notifyAddComplete();
		}else {
			for (FSDbDownloadEntity entity : entitys) {
				FSDld.getInstance().download(entity);
			}
			// Three stored rows, for example, need three firstAddCompleted calls before Transfer
			// is notified.
			firstNeedAddNum = entitys.size();
		}
	}


	@Override
	public boolean queueDownload(DownloadJob downloadJob) {
		if (downloadJob == null || downloadJob.getEntity() == null) {
			return false;
		}

		FSDbDownloadEntity entity = downloadJob.getEntity(); 
		String mediaId = entity.getMediaID();
		// Duplicates are detected by media ID plus episode number.
		String episodeNum = entity.getEpisodeNum();
		
		// A job missing either key is rejected, as is one whose media ID and episode number are
		// already in mAllTasks; only accepted jobs enter both collections.
		if(!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(episodeNum)){
			for (FSDbDownloadEntity entry : mAllTasks) {
				if (mediaId.equals(entry.getMediaID()) && episodeNum.equals(entry.getEpisodeNum())) {
					return false;
				}
			}
			
			SparseArrayUtils.put(downloadJob, mFolderJobs);
			mAllTasks.add(entity);
			return true;
		}
		
		return false;
		
		
	}

	/**
	 * 返回所有下载任务的文件夹列表
	 */
	@Override
	public ArrayList<DownloadFolderJob> getAllDownloadJobs() {
		// Returns the live list, not a copy.
		return mFolderJobs;
	}

	/**
	 * 如果完成了一个下载任务，我们需要把它保存到数据库，更新状态
	 */
	@Override
	public void downloadCompleted(DownloadJob downloadJob) {
		downloadJob.getEntity().setDownloadState(2);
		FSLocal.getInstance().updateMediaDownload(downloadJob.getId(), 2);
	}

	/**
	 * 删除下载任务
	 */
	@Override
	public void removeDownload(DownloadJob downloadJob) {
		// The entity leaves the duplicate list by equals, so the episode can be queued again; the
		// row is deleted by record ID and the transfer by infohash.
		mAllTasks.remove(downloadJob.getEntity());
		FSLocal.getInstance().delMediaDownloads(downloadJob.getId());
		Transfer.getInstance().delete(downloadJob.getEntity().getInfohash(), false);
	}

	/**
	 * 停止后同步更新数据库中的状态为暂停
	 * @param downloadJob 要下载停止的条目
	 */
	@Override
	public void downloadStop(DownloadJob downloadJob) {
		FSLocal.getInstance().updateMediaDownload(downloadJob.getId(), 1);
	}

	/**
	 * 开始时更新数据库中的状态
	 * @param downloadJob 要下载开始的条目
	 */
	@Override
	public void downloadStart(DownloadJob downloadJob) {
		FSLocal.getInstance().updateMediaDownload(downloadJob.getId(), 0);
	}

	@Override
	public void firstAddCompleted() {
		firstNeedAddNum --;
		if(firstNeedAddNum == 0){
			Transfer.getInstance().notifyAddComplete();
		}
	}

	
}
