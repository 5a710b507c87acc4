package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;

import org.json.JSONObject;

import java.io.File;

/**
 * FSUpdaterImpl的状态：回调、下载管理器、正在检查标志，以及上次下载的ID、版本、路径和MD5（保存在PREF_UPDATE_INFO中）
 */
public class FSUpdaterContext {

	private static final String TAG = "FSUpdaterContext";

	public enum DownloadStatus {
		NULL, DOWNLOADING, DOWNLOAD_COMPLETE, ERROR
	}

	private String savePath = "";
	private Context context;
	private DownloadManager downloadManager;
	private FSUpdaterCallback.CheckUpdateCallback checkCallback;
	private FSUpdaterCallback.DownloadCallback downloadCallback;
	private boolean checking = false;
	private long lastDownloadID = -1L;
	private String lastVersion = "";
	private String lastApkPath = "";
	private String lastApkMD5 = "";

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
	 * 读取上次下载的信息
	 */
	public void loadLastDownloadInfo() {
		String str = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UPDATE_INFO);
		if (str == null || str.isEmpty()) {
			return;
		}
		try {
			JSONObject json = new JSONObject(str);
			long id = json.getLong("id");
			String version = json.getString("version");
			String path = json.getString("path");
			String md5 = json.getString("md5");
			if (id >= 0 && !version.isEmpty() && !path.isEmpty() && !md5.isEmpty()) {
				lastDownloadID = id;
				lastVersion = version;
				lastApkPath = path;
				lastApkMD5 = md5;
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		}
	}

	/**
	 * 保存本次下载的信息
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

	/**
	 * 取消上次的下载并删除保存目录中的文件
	 */
	public void deleteLastDownload() {
		try {
			if (lastDownloadID > 0) {
				downloadManager.remove(lastDownloadID);
			}
			lastDownloadID = -1L;
			lastVersion = "";
			lastApkPath = "";
			lastApkMD5 = "";
			File[] files = new File(savePath).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		}
	}

	/**
	 * 上次下载在下载管理器中的状态；下载成功但文件已不在时为ERROR
	 */
	public DownloadStatus getLastDownloadStatus() {
		DownloadStatus status = DownloadStatus.NULL;
		if (lastDownloadID < 0 || downloadManager == null) {
			return status;
		}
		Cursor c = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(lastDownloadID);
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				int columnStatus = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				switch (columnStatus) {
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					status = DownloadStatus.DOWNLOADING;
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					status = new File(lastApkPath).exists() ? DownloadStatus.DOWNLOAD_COMPLETE : DownloadStatus.ERROR;
					break;
				case DownloadManager.STATUS_FAILED:
					status = DownloadStatus.ERROR;
					break;
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}
}
