/*
 * Mutable record for one app download, holding app metadata, URLs, transfer progress, the last
 * error and the install state. DownloadProxy fills it, saves it through its table and sends it in
 * UI messages. The file location comes from saveDir and fileName: getSavePath joins them.
 * getDownloadDir swaps a saveDir that no longer names a directory for a freshly selected storage
 * directory and creates that directory. isDownloaded checks whether the joined path exists.
 */
package com.tencent.assistant.oem.superapp.download;

import android.text.TextUtils;

import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.assistant.oem.superapp.openitem.RecordData;
import com.tencent.assistant.oem.superapp.stat.DownloadStatParams;
import com.tencent.assistant.util.ApkStorageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadInfo {
	
	/**
	 * Byte offsets, speed text and timing of the transfer; copy() is a shallow field copy through
	 * Object.clone and returns null only if cloning throws.
	 */
	public static final class ProgressInfo implements Cloneable {
        public long startOffset = 0;
        public long totalSize = 0;
        public String speed = "";
        public long updateTime = 0;
        public int retryTimes = 0;
        
        public ProgressInfo copy() {
            try {
                return (ProgressInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Object clone() {
            return copy();
        }
    }
	
	 public static final class ErrorInfo {
	        public int code;
	        public String message;
	    }

	public String appName; //app名称
    public String iconUrl;
    public String versionName;
    public String oplist;
    public long appId;//应用id
    public String packageName; // app的包名
    public String description = "";
    public long apkId; // apk id
    public int versionCode;
	public String taskKey;
	public long startTime = 0;
	public long lastUpdateTime = 0;
    public String appDesc;
    /**
     * Callers use the first non-empty entry as the download URL, and startDownload2 rejects a
     * record whose list is empty.
     */
    public List<String> apkUrlList = new ArrayList<String>();
    public int retryCount = 0;
    public int progress;
    public String source = "";
    public String channel = "";
    public int installType = 0; // 0: 正常安装  1：静默安装， 默认为0
    public DownloadStatParams extraParams = new DownloadStatParams();
    public InstallState state = InstallState.INIT;          // 下载状态
    /**
     * buildApkName only produces a file name for type 2; any other type leaves fileName null
     * unless the caller sets it.
     */
    public int type = 2;          // 下载类型, 默认为APK格式
    public String saveDir; // 下载文件存放的目录
	public String fileName; // 可选
    public ProgressInfo progressInfo = new ProgressInfo();
    public ErrorInfo errorInfo = new ErrorInfo();
    public RecordData installInfo = null;   //补充字段

    public DownloadInfo() {
    	
    }

    public boolean hasChannel() {
        return channel.contains("");
    }

    public boolean hasSource() {
        return source.contains("");
    }

    public boolean isSilentInstall() {
        return installType == 1;
    }

    /**
     * Plain concatenation with the platform separator, e.g. saveDir "/data/apk" and fileName
     * "a.apk" give "/data/apk/a.apk".
     */
    public String getSavePath() {
        return saveDir + File.separator + fileName;
    }

    public String getDownloadDir() {
        // An empty saveDir is returned unchanged; only a non-empty path that is not an existing
        // directory triggers the refresh, which also overwrites saveDir so later getSavePath calls
        // point at the new location.
        if (!TextUtils.isEmpty(saveDir) && !new File(saveDir).isDirectory()) {
            ApkStorageSelector.refreshPaths();
            saveDir = ApkStorageSelector.getApkStorageDir();
            new File(saveDir).mkdirs();
        }
        return saveDir;
    }

    public boolean isDownloaded() {
        String filePath = getSavePath();
        // True when anything exists at the joined path, which File.exists also reports for a
        // directory.
        return TextUtils.isEmpty(filePath) ? false : new File(filePath).exists();
    }
}
