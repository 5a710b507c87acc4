/*
 * Holds the updater's shared state: the save directory, the system download manager, the two
 * callbacks, a checking flag and the record of the latest enqueued download. That record is
 * persisted as a JSON string in a preference. The updater, its broadcast receiver and its response
 * handler all read and write one instance. loadLastDownloadInfo restores the record at startup,
 * saveLastDownloadInfo writes it after each enqueue, deleteLastDownload clears it and the saved
 * files, and getLastDownloadStatus maps the download manager's row for the recorded id onto the
 * updater's own status values.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;

import org.json.JSONObject;

public class UpdaterContext {
	// debugger info
	private static final String TAG = "UpdaterContext";
	
	// private data
	private String savePath = "";
	private Context context;
	private DownloadManager downloadManager;
	private FSUpdaterCallback.CheckUpdateCallback checkCallback;
	private FSUpdaterCallback.DownloadCallback downloadCallback;
	/**
	 * Set while a check request is outstanding; the updater ignores new checks until the response
	 * handler clears it.
	 */
	private boolean checking = false;
	/**
	 * -1 means no download is recorded; getLastDownloadStatus returns NULL for any negative id.
	 */
	private long lastDownloadID = -1l;
	private String lastVersion = "";
	private String lastApkPath = "";
	private String lastApkMD5 = "";
	private FSUpdateObrilorAppEntity lastEntity;
	
	/**
	 * @framework getter/setter
	 */
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}
	public void setDownloadManager(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}
	public FSUpdaterCallback.CheckUpdateCallback getCheckCallback() {
		return checkCallback;
	}
	public void setCheckCallback(FSUpdaterCallback.CheckUpdateCallback checkCallback) {
		this.checkCallback = checkCallback;
	}
	public FSUpdaterCallback.DownloadCallback getDownloadCallback() {
		return downloadCallback;
	}
	public void setDownloadCallback(FSUpdaterCallback.DownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
	}
	public boolean isChecking() {
		return checking;
	}
	public void setChecking(boolean checking) {
		this.checking = checking;
	}
	public long getLastDownloadID() {
		return lastDownloadID;
	}
	public void setLastDownloadID(long lastDownloadID) {
		this.lastDownloadID = lastDownloadID;
	}
	public FSUpdateObrilorAppEntity getLastEntity() {
		return lastEntity;
	}
	public void setLastEntity(FSUpdateObrilorAppEntity lastEntity) {
		this.lastEntity = lastEntity;
	}
	public String getLastVersion() {
		return lastVersion;
	}
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	public String getLastApkPath() {
		return lastApkPath;
	}
	public void setLastApkPath(String lastApkPath) {
		this.lastApkPath = lastApkPath;
	}
	public String getLastApkMD5() {
		return lastApkMD5;
	}
	public void setLastApkMD5(String lastApkMD5) {
		this.lastApkMD5 = lastApkMD5;
	}
	
	/**
	 * @framework last download information interface
	 */
	public void loadLastDownloadInfo() {
		String str = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UPDATE_INFO);
		// With nothing stored yet, the defaults stay in place.
		if (str == null || str.isEmpty()) {
			return;
		}
		
		try {
			JSONObject json = new JSONObject(str);
			long tmpLastDownloadID = json.getLong("id");
			String tmpLastVersion = json.getString("version");
			String tmpLastApkPath = json.getString("path");
			String tmpLastApkMd5 = json.getString("md5");
			
			// The four values are adopted together or not at all, so a record with an empty md5,
			// for example, leaves every default; a missing key makes getLong or getString throw,
			// which is only logged.
			if (tmpLastDownloadID >= 0 && 
				tmpLastVersion != null && !tmpLastVersion.isEmpty() && 
				tmpLastApkPath != null && !tmpLastApkPath.isEmpty() &&
				tmpLastApkMd5 != null && !tmpLastApkMd5.isEmpty()) {
				
				lastDownloadID = tmpLastDownloadID;
				lastVersion = tmpLastVersion;
				lastApkPath = tmpLastApkPath;
				lastApkMD5 = tmpLastApkMd5;
			} 
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		}
	}
	/**
	 * Uses the same keys, id, version, path and md5, that loadLastDownloadInfo reads, so a restart
	 * can pick the record back up.
	 */
	public void saveLastDownloadInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", lastDownloadID);
			json.put("version", lastVersion);
			json.put("path", lastApkPath);
			json.put("md5", lastApkMD5);
			
			FSPreference.getInstance().putString(FSPreference.PrefID.PREF_UPDATE_INFO, json.toString());
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		}
	}
	public void deleteLastDownload() {
		try {
			// Ids of 0 or below skip removal. After the reset the id is 0 rather than -1, and
			// getLastDownloadStatus still queries it, since only negative ids return early there.
			if (lastDownloadID > 0) {
				downloadManager.remove(lastDownloadID);
				lastDownloadID = 0;
				lastVersion = "";
				lastApkPath = "";
				lastApkMD5 = "";
			}

			// Deletes every plain file directly under savePath, whatever created it, and leaves
			// subdirectories alone. If savePath is not a listable directory, listFiles returns
			// null and the resulting NullPointerException is caught and logged.
			File file = new File(savePath);
			File[] tempList = file.listFiles();

			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].isFile()) {
					tempList[i].delete();
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		}
	}
	public FSUpdaterCallback.DownloadStatus getLastDownloadStatus() {
		FSUpdaterCallback.DownloadStatus status = FSUpdaterCallback.DownloadStatus.NULL;
		
		if (lastDownloadID < 0) {
			return status;
		}
		
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor c = null;
		
		try {
			query.setFilterById(lastDownloadID);
			c = downloadManager.query(query);
			
            // An id the download manager no longer knows gives an empty cursor, so the status
            // stays NULL; any status value not listed below also leaves NULL.
            if (c != null && c.moveToFirst()) {
	            int columnStatus =c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				switch (columnStatus) { 
					case DownloadManager.STATUS_PAUSED: 
					case DownloadManager.STATUS_PENDING: 
					case DownloadManager.STATUS_RUNNING: 
							status = FSUpdaterCallback.DownloadStatus.DOWNLOADING;
							break;
					case DownloadManager.STATUS_SUCCESSFUL: 
						    // A successful download counts as complete only while the file still
						    // exists at the recorded path; otherwise it is reported as ERROR.
						    File file = new File(lastApkPath);
						    status = file.exists() ? FSUpdaterCallback.DownloadStatus.DOWNLOAD_COMPLETE : FSUpdaterCallback.DownloadStatus.ERROR;
							break; 
					case DownloadManager.STATUS_FAILED: 
						    status = FSUpdaterCallback.DownloadStatus.ERROR;
							break; 
				}
            }
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		} finally {
			// Closing in finally releases the cursor even if reading the status column throws.
			if (c != null) {
				c.close();
			}
		}
		return status;
	}
}
