/*
 * Declares what the transfer layer offers and hands out one shared instance, built as TransferImpl
 * on the first getInstance call. Callers init it with the storage paths, a download limit, a
 * context and TransferInitParam. They then play or download by infohash, start and stop tasks
 * singly or all together, and feed engine state back through updateInfo. The play methods give
 * their URL through PlayCallback, not as a return value.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;

import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;

/**
 * The transfer layer over the P2P engine: plays and downloads by infohash. Tasks are kept by
 * infohash; one task can be played and downloaded at once.
 */
public abstract class Transfer
{
    /** Task types; Task.TaskType holds the same constants, and both are compared with ==. */
    public static final String VIDEO_TASK = "video";
    public static final String MEDIA_TASK = "media";
    public static final String LIVE_TASK = "live";

    private static Transfer mInstance;

    /**
     * Synchronized so that two first calls cannot build two instances; the concrete type is always
     * TransferImpl.
     */
    public static synchronized Transfer getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new TransferImpl();
        }
        return mInstance;
    }

    /**
     * Plain public fields with Java's defaults, so unset strings are null and appType is 0.
     */
    public static class TransferInitParam
    {
        public int appType;
        public String ip;
        public String mac;
        public String version;
    }

    public abstract void init(String msearchPath, String cache_path, int maxDownloadCount, Context context,
            TransferInitParam param);

    public abstract void destroy();

    public abstract void notifyAddComplete();

    public abstract void cmdServiceAddComplete();

    public abstract void setMaxDownloadCount(int maxDownloadCount);

    public abstract void playMedia(String hashid, String mid, String medianame, long fileSize, String clarityName,
            TransferCallBack.PlayCallback callback);

    public abstract void playVideo(String hashid, String fhashid, String mid, String medianame, long fileSize,
            String clarityName, String taskName, TransferCallBack.PlayCallback callback);

    public abstract void playLive(String hashid, String taskName, String clarityName,
            TransferCallBack.PlayCallback callback);

    public abstract void download(String hashid, String mid, String medianame, long fileSize, String clarityName,
            String taskName);

    public abstract void downloadVideo(String hashid, String fhashid, String mid, String medianame, long fileSize,
            String clarityName, String taskName);

    public abstract void remove(String hashid, boolean isPlay);

    public abstract void delete(String hashid, boolean isPlay);

    public abstract Task get(String hashid);

    /**
     * The overloads of get cover one infohash, a list of infohashes, or every kept task.
     */
    public abstract ArrayList<Task> get(ArrayList<String> hashidList);

    public abstract ArrayList<Task> get();

    public abstract String getPlayInfoHash();

    /**
     * start and stop each come in two forms: one task named by infohash, or all tasks at once.
     */
    public abstract void start(String hashid, boolean isPlay, boolean userStart);

    public abstract void start(boolean userStart);

    public abstract void stop(String hashid, boolean isPlay, TransferConstants.TaskState stopState);

    public abstract void stop(TransferConstants.TaskState stopState);

    public abstract void setBitrate(String hashid, int bitrate);

    public abstract void setPlayPosition(String hashid, int position);

    /**
     * Takes the engine's per-task state list and applies it to the kept tasks.
     */
    public abstract void updateInfo(ArrayList<P2PTaskSimpleInfo> p2ptaskinfo);

    public abstract void setNetInfo(String ipAddr, TransferConstants.NetType netType);

    public abstract void setDownloadSpeed(int value);

    public abstract void setUploadSpeed(int value);

    public abstract Context getContext();

    public abstract String getMediaPath();

    public abstract void changeMediaPath(String mediaPath);

    public abstract void p2pReport(String reportString);
}
