/*
 * Groups the callbacks and constants the updater shares: CheckUpdateCallback receives a check
 * result, and DownloadCallback receives a finished download or one of the zero or negative error
 * codes below. CheckStatusCallback receives a DownloadStatus.
 */
package com.obrilor.updater;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

public class FSUpdaterCallback {
	public static final int DOWNLOAD_ERROR_UNKNOWN = 0;
	public static final int DOWNLOAD_ERROR_SPACE_NOT_ENOUGH = -1;
	public static final int DOWNLOAD_ERROR_ND5_NOT_EQUAL = -2;

    public interface CheckUpdateCallback {
        public void onSuccess(FSUpdateObrilorAppEntity entity,
                String savePath);
        public void onError();
    }

    public interface DownloadCallback {
        public void onComplete(String version,String savePath);
        public void onError(int error);
    }

    public enum DownloadStatus {
        NULL, DOWNLOADING, DOWNLOAD_COMPLETE, ERROR
    };

    public interface CheckStatusCallback {
        public void onStatus(DownloadStatus status);
    }
}
