/*
 * Static helpers for the download screens. They classify tasks by concrete type (P2pDownloadTask,
 * VideoDownloadTask, AggregateDownloadTask) and by state constant, format byte counts and speeds
 * as display strings, group completed tasks into DownloadTaskFolder entries keyed by media or
 * video id, and turn a file Uri into a path. The folder helpers work on a map the caller owns:
 * addDownloadTaskFolder fills it, isInDownloadedTaskFolder tests a task against one folder, and
 * removeDownloadTaskFolder takes tasks out and drops folders left empty. The shared static state
 * is downloadMode, written by setDownloadMode and read by isMode, plus two lazily built number
 * formats.
 */
package com.obrilor.video.download.utils;

import android.content.Context;
import android.net.Uri;

import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFolder;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.download.tasks.VideoDownloadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadUtils {

	/**
	 * Byte limits that pick the precision in getTotalSize: below 10 MiB shows two decimals, below
	 * 100 MiB one decimal, and anything larger whole megabytes.
	 */
	private static final long DOWNLOAD_MEDIUM_MEDIA_BOUNDARY = 100 * 1024 * 1024;
	private static final long DOWNLOAD_SMALL_MEDIA_BOUNDARY = 10 * 1024 * 1024;
	private static final String INIT_DWONLOAD_SIZE = "0";

	private static DecimalFormat mSmallSizeFormat = null;
	private static DecimalFormat mMediumSizeFormat = null;
	public static final int SHOW_MODE_DOWNLOADING = 0;
	public static final int SHOW_MODE_DOWNLOADING_GRIDVIEW = 1;
	public static final int SHOW_MODE_DOWNLOADED = 2;
	public static final int SHOW_MODE_UNKOWN = -1;
	/**
	 * Starts at 2, the value of SHOW_MODE_DOWNLOADED; one process-wide value shared by every
	 * caller of isMode.
	 */
	private static int downloadMode = 2;

	public static void setDownloadMode(int downloadMode) {
		DownloadUtils.downloadMode = downloadMode;
	}
	
	public static boolean isMode(int checkMode) {
		return (downloadMode == checkMode);
	}

	/**
	 * Only P2P and aggregate tasks can match; video tasks always give false. The attach object is
	 * cast outside the try, but a null attach object or null media id throws inside it, is logged,
	 * and yields false.
	 */
	public static boolean isCurrentMidea(DownloadTask downloadTask, String meidaId) {
		if (P2pDownloadTask.class.isInstance(downloadTask)) { // p2p任务
			P2pDownloadTask p2pDownloadTask = (P2pDownloadTask) downloadTask;
			P2pDownloadTask.P2pAttachObject obj = (P2pDownloadTask.P2pAttachObject) p2pDownloadTask.getAttachObject();
			try {
				if (obj.getMediaID().equals(meidaId)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (AggregateDownloadTask.class.isInstance(downloadTask))  { //聚合任务
			AggregateDownloadTask aggregateDownloadTask = (AggregateDownloadTask) downloadTask;
			AggregateDownloadTask.AggregateAttachObject obj = (AggregateDownloadTask.AggregateAttachObject) aggregateDownloadTask.getAttachObject();
			try {
				if (obj.getMediaId().equals(meidaId)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
    
    /**
     * Any state other than STATE_COMPLETE counts, so paused and downloading tasks are both
     * uncompleted.
     */
    public static boolean isUncompletedTask(DownloadTask downloadTask){
        return downloadTask.getState() != DownloadConstants.STATE_COMPLETE;
    }

	public static boolean isCompletedTask(DownloadTask downloadTask) {
		return downloadTask.getState() == DownloadConstants.STATE_COMPLETE;
	}
	
	public static boolean isDownloadingTask(DownloadTask downloadTask) {
		return downloadTask.getState() == DownloadConstants.STATE_DOWNLOADING;
	}
	
	/**
	 * A null list counts as zero downloading tasks.
	 */
	public static int getDownloadingTaskNum(List<DownloadTask> downloadTasks) {
		int num = 0;
		if (downloadTasks != null ) {
			for (DownloadTask task : downloadTasks) {
				if (isDownloadingTask(task)) {
					num++;
				}
			}
		}
		return num;
	}
	
	/**
	 * Only P2P tasks are treated as long videos here; tasks of other types give false whatever
	 * their state.
	 */
	public static boolean isLongVideoUncompleteTask(DownloadTask downloadTask) {
		if (P2pDownloadTask.class.isInstance(downloadTask)) { // p2p任务
			P2pDownloadTask p2pDownloadTask = (P2pDownloadTask) downloadTask;
			try {
				if (p2pDownloadTask.getState() != DownloadConstants.STATE_COMPLETE) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean isLongVideoDownloadingTask(DownloadTask downloadTask) {
		if (P2pDownloadTask.class.isInstance(downloadTask)) { // p2p任务
			P2pDownloadTask p2pDownloadTask = (P2pDownloadTask) downloadTask;
			try {
				if (p2pDownloadTask.getState() == DownloadConstants.STATE_DOWNLOADING) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isAggregateTask(DownloadTask task) {
		return AggregateDownloadTask.class.isInstance(task);
	}
	
	/**
	 * A linear scan matching on getId with equals; the target's id and the list must be non-null.
	 */
	public static boolean isTaskExist(DownloadTask targetTask, List<DownloadTask> downloadedTasks) {
		boolean isExist = false;

		for (DownloadTask task : downloadedTasks) {
			if (targetTask.getId().equals(task.getId())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * True only when both strings parse as ints and the second is exactly one more: "3","4" and
	 * "03","4" give true, "3","5" or "3a","4" give false.
	 */
	public static boolean isContinuouslyEpisodeNum(String episodeNum1, String episodeNum2) {
		boolean ret = false;
		try {
			int ep1 = Integer.parseInt(episodeNum1);
			int ep2 = Integer.parseInt(episodeNum2);
			
			if (ep1 + 1 == ep2) {
				ret = true;
			}
		} catch (NumberFormatException e) {
			ret = false;
		}
		return ret;
	}

	public static String getTaskStill(DownloadTask downloadTask) {
		// A null task gives an empty string, but a task of any other type falls through and
		// returns null.
		if (downloadTask == null) {
			return "";
		}

		String stillUrl = null;

		if (downloadTask instanceof P2pDownloadTask) {
			stillUrl = ((P2pDownloadTask.P2pAttachObject) downloadTask.getAttachObject()).getStill();
		} else if (downloadTask instanceof VideoDownloadTask) {
			stillUrl = ((VideoDownloadTask.VideoDownloadTaskAttachObject) downloadTask.getAttachObject()).getStill();
		} else if (downloadTask instanceof AggregateDownloadTask) {
			stillUrl = ((AggregateDownloadTask.AggregateAttachObject) downloadTask.getAttachObject()).getStill();
		}

		return stillUrl;
	}
    
	
	/**
	 * Speeds from 1 to 999 are shown in B/S; everything else, including 0 and negatives, is
	 * divided by 1000 with truncation, so 1999 gives "1KB/S" and 0 gives "0KB/S".
	 */
	public static String getRate(int speed){
		int rate = 0;	
		if(speed>0 && speed < 1000){
			rate = speed/1;
			return rate+"B/S";
		}else {
			rate = speed/1000;
			return rate+"KB/S";
		}
		
	}
	
	
	// 初始化格式
	private static void initSizeFormat() {
		if (mSmallSizeFormat == null) {
			mSmallSizeFormat = new DecimalFormat("0.##");
		}

		if (mMediumSizeFormat == null) {
			mMediumSizeFormat = new DecimalFormat("0.#");
		}
	}

	public static String getDownloadedSize(long size) {
		initSizeFormat();

		String downloadedSize;
		// Bytes become MiB as a float. Values under 0.01 show "0MB": 5,000 bytes is about 0.0048.
		// Otherwise up to two decimals are kept, so 1,572,864 bytes gives "1.5MB".
		float sizeFloat = (float) size / 1024f / 1024f;
		if (Math.abs(sizeFloat - 0.0f) < 0.01) {
			downloadedSize = INIT_DWONLOAD_SIZE;
		} else {
			downloadedSize = String.valueOf(mSmallSizeFormat.format(sizeFloat));
		}
		return downloadedSize + "MB";
	}

	public static String getTotalSize(long totalSizeTemp) {
		// Zero means the size could not be obtained, so "-" is returned instead of a number.
		if (totalSizeTemp == 0) { // 获取不到文件大小
			return "-";
		} else {
			initSizeFormat();

			String downloadedSize;
			float sizeFloat = (float) totalSizeTemp / 1024f / 1024f;
			// Precision drops as size grows: 5,500,000 bytes gives "5.25MB", 52,428,800 gives
			// "50MB" with one optional decimal, and 314,572,800 uses long division to give
			// "300MB".
			if (Math.abs(sizeFloat - 0.0f) < 0.01) {
				downloadedSize = INIT_DWONLOAD_SIZE;
			} else if (totalSizeTemp < DOWNLOAD_SMALL_MEDIA_BOUNDARY) {
				downloadedSize = String.valueOf(mSmallSizeFormat.format(sizeFloat));
			} else if (totalSizeTemp < DOWNLOAD_MEDIUM_MEDIA_BOUNDARY) {
				downloadedSize = String.valueOf(mMediumSizeFormat.format(sizeFloat));
			} else {
				downloadedSize = String.valueOf(totalSizeTemp / 1024 / 1024);
			}

			return downloadedSize + "MB";
		}
	}
	

	/**
	 * True only for P2P tasks; video and aggregate tasks give false.
	 */
	public static boolean isMediaTask(DownloadTask task) {
		boolean ret = false;
		if (task instanceof P2pDownloadTask)
			ret = true;
		else
			ret = false;
		return ret;
	}
	
	public static boolean isVideoTask(DownloadTask task) {
		boolean ret = false;
		if (task instanceof VideoDownloadTask)
			ret = true;
		else
			ret = false;
		return ret;
	}

	/**
	 * Only tasks with state 2 and a non-null attach object are grouped. P2P and aggregate tasks
	 * with the same media id share one folder, named after whichever task created it. Tasks are
	 * appended with no duplicate check, so passing the same task twice lists it twice. Each video
	 * task gets a folder of its own under its video id, replacing any folder already stored there.
	 */
	public static void addDownloadTaskFolder(Map<String, DownloadTaskFolder> folders, List<DownloadTask> tasks) {
		if (tasks == null || folders == null) {
			return;
		}

		for (DownloadTask task : tasks) {
			Object attachObj = task.getAttachObject();
			if (attachObj == null) {
				continue;
			}
			if (2 != task.getState()) { // 仅对已下载完成任务进行归类
				continue;
			}

			if (attachObj instanceof P2pDownloadTask.P2pAttachObject) {
				P2pDownloadTask.P2pAttachObject p2pObj = (P2pDownloadTask.P2pAttachObject) attachObj;
				String mediaId = p2pObj.getMediaID();
				if (folders.containsKey(mediaId)) { // 已存在任务目录
					DownloadTaskFolder folder = folders.get(mediaId);
					folder.getDownloadTasks().add(task);
					// Keeps the folder's create time at the earliest of its tasks, e.g. folder 500
					// and task 300 gives 300.
					if (folder.getCreateTime() > task.getCreateTime()) {
						folder.setCreateTime(task.getCreateTime());
					}
				} else { // 不存在则新创建目录
					DownloadTaskFolder folder = new DownloadTaskFolder(p2pObj.getMediaName(), mediaId, task.getCreateTime());
					List<DownloadTask> downloadTaskChild = new ArrayList<DownloadTask>();
					downloadTaskChild.add(task);
					folder.setDownloadTasks(downloadTaskChild);
					folders.put(mediaId, folder);
				}
			} else if (attachObj instanceof VideoDownloadTask.VideoDownloadTaskAttachObject) {
				VideoDownloadTask.VideoDownloadTaskAttachObject videoObj = (VideoDownloadTask.VideoDownloadTaskAttachObject) attachObj;
				String videoId = videoObj.getVideoId();
				DownloadTaskFolder folder = new DownloadTaskFolder(videoObj.getName(), videoId, task.getCreateTime());
				List<DownloadTask> downloadTaskChild = new ArrayList<DownloadTask>();
				downloadTaskChild.add(task);
				folder.setDownloadTasks(downloadTaskChild);
				folders.put(videoId, folder);
			} else if (attachObj instanceof AggregateDownloadTask.AggregateAttachObject) {
				AggregateDownloadTask.AggregateAttachObject aggregateObj = (AggregateDownloadTask.AggregateAttachObject) (attachObj);
				String mediaId = aggregateObj.getMediaId();
				if (folders.containsKey(mediaId)) { // 已存在任务目录
					DownloadTaskFolder folder = folders.get(mediaId);
					folder.getDownloadTasks().add(task);
					// Same earliest-time rule as for P2P tasks.
					if (folder.getCreateTime() > task.getCreateTime()) {
						folder.setCreateTime(task.getCreateTime());
					}
				} else { // 不存在则新创建目录
					DownloadTaskFolder folder = new DownloadTaskFolder(aggregateObj.getName(), mediaId, task.getCreateTime());
					List<DownloadTask> downloadTaskChild = new ArrayList<DownloadTask>();
					downloadTaskChild.add(task);
					folder.setDownloadTasks(downloadTaskChild);
					folders.put(mediaId, folder);
				}
			}
		}
	}
	
	/**
	 * Requires a completed task (state 2) with an attach object. Only P2P and aggregate attach
	 * objects supply a media id; for any other type mediaId keeps its initial value.
	 */
	public static boolean isInDownloadedTaskFolder(DownloadTaskFolder folder, DownloadTask task) {
		boolean isIn = false;

		if (folder == null || task == null) {
			return isIn;
		}

		Object attachObj = task.getAttachObject();
		if (attachObj == null) {
			return isIn;
		}
		if (2 != task.getState()) { // 仅对已下载完成任务进行归类
			return isIn;
		}

		String mediaId = "";
		if (attachObj instanceof P2pDownloadTask.P2pAttachObject) {
			P2pDownloadTask.P2pAttachObject p2pObj = (P2pDownloadTask.P2pAttachObject) attachObj;
			mediaId = p2pObj.getMediaID();
		} else if (attachObj instanceof AggregateDownloadTask.AggregateAttachObject) {
			AggregateDownloadTask.AggregateAttachObject aggregateObj = (AggregateDownloadTask.AggregateAttachObject) (attachObj);
			mediaId = aggregateObj.getMediaId();
		}

		if (folder.getMediaId().equals(mediaId)) {
			isIn = true;
		}

		return isIn;
	}

	/**
	 * Unlike addDownloadTaskFolder, this applies no state filter. Tasks are removed with
	 * List.remove, which uses equals. A media folder is dropped from the map once its last task is
	 * gone, and a video folder is removed by id outright.
	 */
	public static void removeDownloadTaskFolder(Map<String, DownloadTaskFolder> folders, List<DownloadTask> tasks) {
		if (tasks == null || folders == null) {
			return;
		}

		for (DownloadTask task : tasks) {
			Object attachObj = task.getAttachObject();
			if (attachObj == null) {
				continue;
			}

			if (attachObj instanceof P2pDownloadTask.P2pAttachObject) {
				P2pDownloadTask.P2pAttachObject p2pObj = (P2pDownloadTask.P2pAttachObject) attachObj;
				String mediaId = p2pObj.getMediaID();
				if (folders.containsKey(mediaId)) {
					DownloadTaskFolder folder = folders.get(mediaId);
					folder.getDownloadTasks().remove(task);
					if (folder.getDownloadTasks().size() == 0) {
						folders.remove(mediaId);
					}
				}
			} else if (attachObj instanceof VideoDownloadTask.VideoDownloadTaskAttachObject) {
				VideoDownloadTask.VideoDownloadTaskAttachObject videoObj = (VideoDownloadTask.VideoDownloadTaskAttachObject) attachObj;
				String videoId = videoObj.getVideoId();
				folders.remove(videoId);
			} else if (attachObj instanceof AggregateDownloadTask.AggregateAttachObject) {
				AggregateDownloadTask.AggregateAttachObject aggregatepObj = (AggregateDownloadTask.AggregateAttachObject) attachObj;
				String mediaId = aggregatepObj.getMediaId();
				if (folders.containsKey(mediaId)) {
					DownloadTaskFolder folder = folders.get(mediaId);
					folder.getDownloadTasks().remove(task);
					if (folder.getDownloadTasks().size() == 0) {
						folders.remove(mediaId);
					}
				}
			}
		}
	}
	
    /**
     * Null-safe equality: two nulls are equal, and one null is never equal to a non-null string.
     */
    public static boolean isEqual(String string1, String string2) {
        if (string1 == null && string2 == null) {
            return true;
        } else if ((string1 != null && string2 != null)) {
            return string1.equals(string2);
        } else {
            return false;
        }
    }
    
	private static final String PREFIX = "file://";	
	/** 
	 * 根据uri获取文件路径，解码后去掉file://前缀
	 */ 
	public static String getFilePathByUri(Context context, Uri uri){ 
		String path = null; 
		if(uri == null){ 
			return null; 
		} 
		try {
			path = URLDecoder.decode(uri.toString().replace("+", "%2B") , "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(path != null && path.startsWith(PREFIX)){
			path = path.substring(PREFIX.length());
		}
		return path;
	}

}
