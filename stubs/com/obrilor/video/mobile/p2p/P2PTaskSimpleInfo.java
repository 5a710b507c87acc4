/*
 * Stand-in for the native P2P engine's task report (see FSP2P): one task's state.
 */
package com.obrilor.video.mobile.p2p;

public class P2PTaskSimpleInfo {
    private final String mHashId;
    /** In thousandths: 1000 is complete. */
    private final int mDownloadProgress;
    /** Bytes per second. */
    private final int mDownloadSpeed;
    /** FSP2P.ERROR_*. */
    private final int mErrorCode;
    /** The task's folder, and the name of its file in it. */
    private final String mFilePath;
    private final String mFileNames;

    P2PTaskSimpleInfo(String hashId, int progress, int speed, int errorCode, String filePath, String fileNames) {
        mHashId = hashId;
        mDownloadProgress = progress;
        mDownloadSpeed = speed;
        mErrorCode = errorCode;
        mFilePath = filePath;
        mFileNames = fileNames;
    }

    public String getmHashId() {
        return mHashId;
    }

    public int getmDownloadProgress() {
        return mDownloadProgress;
    }

    public int getmDownloadSpeed() {
        return mDownloadSpeed;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public String getmFileNames() {
        return mFileNames;
    }
}
