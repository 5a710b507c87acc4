/*
 * Keeps an in-memory list of transfer tasks and turns play, download, stop and remove requests
 * into commands posted to the command service. Play and download requests for the same hash share
 * one Task: play requests pass 1 to setPlayDownloadState, download requests pass 16, and a task
 * leaves the list only when removeTask finds it isNone after clearing the matching value. Schedule
 * decides which waiting download tasks actually start, using mCurrentRunningTaskCount against
 * mMaxDownloadCount, and starts none while mPlayInfoHash is set. The public mutators are
 * synchronized on this instance, and the private helpers (getNoLock, stopNoLock,
 * updateInfo(P2PTaskSimpleInfo), Schedule) take no lock of their own and run inside those calls.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("DefaultLocale")
public class TransferImpl extends Transfer
{
    private static final String   TAG                         = "TransferImpl";

    private Context               mContext;
    /**
     * Every task known to this transfer; lookups scan it linearly and compare hashes
     * case-insensitively, so one hash maps to at most one entry as long as additions go through
     * add.
     */
    private ArrayList<Task>       mTasks                      = new ArrayList<Task>();
    private String                mMediaPath;
    /**
     * Number of tasks Schedule has moved to DOWNLOADING and not yet seen stop, complete or be
     * removed; it is compared against mMaxDownloadCount and reset to 0 by stop(TaskState).
     */
    private int                   mCurrentRunningTaskCount    = 0;
    /**
     * Upper bound for mCurrentRunningTaskCount; changing it through setMaxDownloadCount does not
     * start or stop anything until the next Schedule call.
     */
    private int                   mMaxDownloadCount;
    /**
     * Hash of the task currently being played, or null; while it is non-null Schedule returns
     * without starting any download.
     */
    private String                mPlayInfoHash;
    private boolean addComplete = false;
    
    /**
     * Records the context, limit and cache path, then initialises the native callback, the P2P
     * layer and the command service in that order; the later calls here rely on the command
     * service having been initialised.
     */
    @Override
    public void init(String msearchPath, String cache_path, int maxDownloadCount, Context context, TransferInitParam param)
    {
        this.mContext = context;
        this.mMaxDownloadCount = maxDownloadCount;
        mMediaPath = cache_path;
        // The P2P layer is given the search path, while mMediaPath holds the cache path that add
        // creates on disk.
        NativeCallback.getIntance().init();
        FSP2P.getInstance().init(param.ip, param.mac, param.version, param.appType, msearchPath, context);
        CmdService.getInstance().init(context);
        TransferConstants.debug_log(TAG, "start transfer******************************************");
        TransferConstants.debug_log(TAG, "root path:" + mMediaPath);
    }
    
    /**
     * Shuts down the command service before leaving P2P; the task list and counters are left as
     * they are.
     */
    @Override
    public void destroy()
    {
        CmdService.getInstance().destroy();
        FSP2P.getInstance().exitP2P();
    }
    
    /**
     * Posts the completion notice through the command queue instead of sending it directly, so it
     * follows any add commands already queued.
     */
    @Override
    public void notifyAddComplete()
    {
        CmdImpl.NotifyAddCompleteCmd notifyAddCompleteCmd = new CmdImpl.NotifyAddCompleteCmd(CmdService.getInstance());
        CmdService.getInstance().postCmd(notifyAddCompleteCmd);
        TransferConstants.debug_log(TAG, "add complete");
    }
    
    @Override
    public void setMaxDownloadCount(int maxDownloadCount)
    {
        this.mMaxDownloadCount = maxDownloadCount;
    }
    
    /**
     * Starts playback of a media task; the hash is lower-cased here, and setting mPlayInfoHash
     * before add makes the Schedule call inside add return without starting downloads.
     */
    @Override
    public void playMedia(String hashid, String mid, String medianame, long fileSize, String clarityName,
            TransferCallBack.PlayCallback callback)
    {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(fileSize);
        task.setClarityName(clarityName);
        task.setType(Task.TaskType.MEDIA_TASK);
        // Value 1 marks this as a play request; add copies it onto an existing task with the same
        // hash.
        task.setPlayDownloadState(1);
        task.setPlayStart(true);
        mPlayInfoHash = task.getHashid();
        
        TransferConstants.debug_log(TAG, "call playMedia" + task.getHashid());
        add(task, null, callback);
    }
    
    /**
     * Same as playMedia for a video task, except the hash keeps its case and fhashid is passed
     * through to the add-HTTP-task command.
     */
    @Override
    public void playVideo(String hashid, String fhashid, String mid, String medianame, long fileSize, String clarityName,
            String taskName, TransferCallBack.PlayCallback callback)
    {
        Task task = new Task();
        task.setHashid(hashid);
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(fileSize);
        task.setClarityName(clarityName);
        task.setTaskname(taskName);
        task.setType(Task.TaskType.VIDEO_TASK);
        task.setPlayDownloadState(1);
        task.setPlayStart(true);
        mPlayInfoHash = task.getHashid();
        
        TransferConstants.debug_log("Video", "call playVideo fhashid" + fhashid + " video infoHash" + task.getHashid());
        add(task, fhashid, callback);
    }
    
    /**
     * Live tasks carry no mid or file size; add starts them immediately after posting the add-live
     * command.
     */
    @Override
    public void playLive(String hashid, String taskName, String clarityName, TransferCallBack.PlayCallback callback)
    {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMedianame(taskName);
        task.setClarityName(clarityName);
        task.setType(Task.TaskType.LIVE_TASK);
        task.setPlayDownloadState(1);
        task.setPlayStart(true);
        mPlayInfoHash = task.getHashid();
        add(task, null, callback);
    }
    
    /**
     * Queues a media task for download only; no callback is attached and mPlayInfoHash is left
     * unchanged.
     */
    @Override
    public void download(String hashid, String mid, String medianame, long fileSize, String clarityName, String taskName)
    {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(fileSize);
        task.setClarityName(clarityName);
        task.setTaskname(taskName);
        task.setType(Task.TaskType.MEDIA_TASK);
        // Value 16 marks a download request, in contrast to the 1 used by the play methods.
        task.setPlayDownloadState(16);
        TransferConstants.debug_log(TAG, "call download" + task.getHashid());
        add(task, null, null);
    }
    
    /**
     * Download counterpart of playVideo; the hash is not lower-cased, which matters only for the
     * case-sensitive comparison in removeTask because getNoLock ignores case.
     */
    @Override
    public void downloadVideo(String hashid, String fhashid, String mid, String medianame, long fileSize,
            String clarityName, String taskName)
    {
        Task task = new Task();
        task.setHashid(hashid);
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(fileSize);
        task.setClarityName(clarityName);
        task.setTaskname(taskName);
        task.setType(Task.TaskType.VIDEO_TASK);
        task.setPlayDownloadState(16);
        TransferConstants.debug_log("Video", "call downloadVideo mPlayInfoHash" + mPlayInfoHash + " video infoHash"
                + task.getHashid());
        add(task, fhashid, null);
    }
    
    /**
     * Drops the play or download side of a task and keeps its files; the task itself leaves the
     * list only when no side is left.
     */
    @Override
    public void remove(String hashid, boolean isPlay)
    {
        removeTask(hashid.toLowerCase(), isPlay, false);
    }
    
    /**
     * Like remove, but passes deleteFile as true so that Task.delete gets it if this was the last
     * side.
     */
    @Override
    public void delete(String hashid, boolean isPlay)
    {
        FSLogcat.d("FE", "Transfer delete" + hashid + "  " + isPlay);
        removeTask(hashid.toLowerCase(), isPlay, true);
    }
    
    /**
     * Returns null for a null or empty hash rather than letting toLowerCase throw.
     */
    @Override
    public synchronized Task get(String hashid)
    {
        return TextUtils.isEmpty(hashid) ? null : getNoLock(hashid.toLowerCase());
    }
    
    /**
     * Returns only the tasks that exist and report isDownload, in the order of the input list;
     * when none match the result is null, not an empty list.
     */
    @Override
    public synchronized ArrayList<Task> get(ArrayList<String> hashidList)
    {
        ArrayList<Task> retTasks = null;
        for (int i = 0; i < hashidList.size(); i++)
        {
            Task task = getNoLock(hashidList.get(i));
            if (task != null && task.isDownload())
            {
                if (retTasks == null)
                    retTasks = new ArrayList<Task>();
                retTasks.add(task);
            }
        }
        return retTasks;
    }
    
    /**
     * ArrayList.clone gives a shallow copy, so callers can iterate without the lock while still
     * sharing the Task objects held in mTasks.
     */
    @Override
    public synchronized ArrayList<Task> get()
    {
        return (ArrayList<Task>) mTasks.clone();
    }
    
    @Override
    public String getPlayInfoHash()
    {
        return mPlayInfoHash;
    }
    
    /**
     * With isPlay the task starts at once and becomes the play hash; otherwise it is only marked
     * WAITING, and Schedule decides whether it starts now.
     */
    @Override
    public synchronized void start(String hashid, boolean isPlay, boolean userStart)
    {
        Task task = getNoLock(hashid);
        if (task != null)
        {
            TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " isplay:" + isPlay
                    + " status:" + task.getStatus() + " type:" + task.getPlayDownloadState());
            if (isPlay)
            {
                task.setPlayStart(true);
                // Setting the play hash here also stops later Schedule calls from starting
                // downloads until playback is stopped or removed.
                mPlayInfoHash = hashid.toLowerCase();
                task.start();
                task.changePlayState(1);
                TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname()
                        + " start play task");
            }
            else
            {
                // When canStart refuses, the task keeps its current status and Schedule is not
                // called.
                if (task.canStart(userStart))
                {
                    task.setDownloadStart(true);
                    task.setStatus(TransferConstants.TaskState.WAITING);
                    TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " start download task");
                    Schedule();
                }
                else
                {
                    TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname()
                            + " can not start download task");
                }
            }
        }
    }
    
    /**
     * Marks each task whose canStart allows it as WAITING, then makes one Schedule pass, which
     * starts them in list order up to the limit.
     */
    @Override
    public synchronized void start(boolean userStart)
    {
        TransferConstants.debug_log(TAG, "start all task");
        for (int i = 0; i < mTasks.size(); i++)
        {
            Task downloadJob = mTasks.get(i);
            if (downloadJob.canStart(userStart))
            {
                downloadJob.setDownloadStart(true);
                downloadJob.setStatus(TransferConstants.TaskState.WAITING);
            }
        }
        Schedule();
    }
    
    @Override
    public synchronized void stop(String hashid, boolean isPlay, TransferConstants.TaskState stopState)
    {
        stopNoLock(hashid, isPlay, stopState);
    }
    
    /**
     * Only download tasks that canStop are given stopState and stopped; play-only tasks keep
     * running.
     */
    @Override
    public synchronized void stop(TransferConstants.TaskState stopState)
    {
        TransferConstants.debug_log(TAG, "stop all task");
        for (int i = 0; i < mTasks.size(); i++)
        {
            Task downloadJob = mTasks.get(i);
            if (downloadJob.isDownload() && downloadJob.canStop())
            {
                downloadJob.setStatus(stopState);
                downloadJob.stop();
            }
        }
        // The count is reset rather than decremented per task because every running download has
        // just been stopped.
        mCurrentRunningTaskCount = 0;
        
        TransferConstants.debug_log(TAG, "count = 0.");
    }
    
    @Override
    public synchronized void setBitrate(String hashid, int bitrate)
    {
        Task downloadJob = getNoLock(hashid);
        if (downloadJob != null)
            downloadJob.setTaskBitrate(bitrate);
    }
    
    /**
     * Live tasks are skipped, so a seek only becomes a download-position command for media and
     * video tasks; an unknown hash is ignored.
     */
    @Override
    public synchronized void setPlayPosition(String hashid, int position)
    {
        Task task = getNoLock(hashid); 
        if (task != null && task.getType() != Task.TaskType.LIVE_TASK)
        {
            CmdImpl.SetTaskDownloadPositionCmd cmd = new CmdImpl.SetTaskDownloadPositionCmd(task, position);
            CmdService.getInstance().postCmd(cmd);
        }
    }
    
    /**
     * Applies each P2P status entry under this instance's lock; entries whose hash matches no task
     * are ignored by the single-entry overload.
     */
    @Override
    public synchronized void updateInfo(ArrayList<P2PTaskSimpleInfo> p2ptaskinfo)
    {
        Iterator<P2PTaskSimpleInfo> iter = p2ptaskinfo.iterator();
        while (iter.hasNext())
        {
            P2PTaskSimpleInfo item = iter.next();
            updateInfo(item);
        }
    }
    
    /**
     * Merges a new request into the task list and posts the add command for its type; the request
     * may be dropped early if the same download already exists.
     */
    private synchronized void add(Task task, String fHashId, TransferCallBack.PlayCallback callback)
    {
        if (task == null)
            return;
        TransferConstants.debug_log(TAG, "call add task" + task.getHashid());
        try
        {
            // The cache directory is created on demand; a failure here is caught and ignored, and
            // the task is still added.
            File targetDir = new File(this.mMediaPath);
            if (!targetDir.exists())
            {
                targetDir.mkdirs();
            }
        }
        catch (Exception e)
        {
            
        }
        // The first request for a hash stores the passed Task itself; later requests only copy
        // selected fields onto the stored one, so callers must not rely on their own Task object
        // being kept.
        Task tmpTask = getNoLock(task.getHashid());
        if (tmpTask == null)
        {
            tmpTask = task;
            mTasks.add(tmpTask);
            TransferConstants.debug_log(TAG, "add task(not exist)." + task.getMedianame() + task.getTaskname() + " status:"
                    + task.getStatus() + " type:" + task.getPlayDownloadState());
        }
        else
        {
            // A download request for a task that is already a download returns here, before any
            // command is posted or Schedule runs.
            if (task.isDownload())
            {
                if (tmpTask.isDownload())
                {
                    TransferConstants.debug_log(TAG, "add task faild because same task exist." + tmpTask.getMedianame()
                            + tmpTask.getTaskname() + " status:" + tmpTask.getStatus() + " type:"
                            + tmpTask.getPlayDownloadState());
                    return;
                }
                
                // A null task name in the new request keeps the name already stored.
                if (task.getTaskname() != null)
                {
                    tmpTask.setTaskname(task.getTaskname());
                }
                tmpTask.setStatus(task.getStatus());
                tmpTask.setDownloadStart(task.isDownloadStart());
                
            }
            else
            {
                // A play request over an existing task only copies the play-start flag; status and
                // download flag stay as they were.
                tmpTask.setPlayStart(task.isPlayStart());
            }
            // Both merge paths copy the request's play/download value onto the stored task, for
            // example 16 after a download request.
            tmpTask.setPlayDownloadState(task.getPlayDownloadState());
            TransferConstants.debug_log(TAG, "add task(exist)." + task.getMedianame() + task.getTaskname() + " status:"
                    + task.getStatus() + " type:" + task.getPlayDownloadState());
        }
        
        // A null callback, as download and downloadVideo pass, leaves any callback already
        // attached in place.
        if (callback != null)
        {
            tmpTask.setPlayCallback(callback);
        }
        switch (tmpTask.getType())
        {
        case VIDEO_TASK:
        {
            // a download request for a task that is already playing adds nothing
            if (task.isDownload() && tmpTask.isPlayStart())
            {
                return;
            }
            CmdImpl.AddHttpTaskCmd httpTaskCmd = new CmdImpl.AddHttpTaskCmd(tmpTask, fHashId);
            CmdService.getInstance().postCmd(httpTaskCmd);
            break;
        }
        case MEDIA_TASK:
        {
            if (task.isDownload() && tmpTask.isPlayStart())
            {
                return;
            }
            CmdImpl.AddVirtualTaskCmd virtualTaskCmd = new CmdImpl.AddVirtualTaskCmd(tmpTask);
            CmdService.getInstance().postCmd(virtualTaskCmd);
            break;
        }
        // Live tasks are started right after the command is posted rather than waiting for
        // Schedule, which only starts WAITING download tasks.
        case LIVE_TASK:
        {
            CmdImpl.AddLiveTaskCmd liveTaskCmd = new CmdImpl.AddLiveTaskCmd(tmpTask);
            CmdService.getInstance().postCmd(liveTaskCmd);
            tmpTask.start();
            break;
        }
        default:
            break;
        }
        // Runs after every successful add, so a new WAITING download can start at once when
        // nothing is playing and the limit allows it.
        Schedule();
    }

    /**
     * Stops the requested side of the task, clears its play or download value, and deletes the
     * task and removes it from the list when isNone reports nothing left.
     */
    private synchronized void removeTask(String hashid, boolean play, boolean deleteFile)
    {
        if (hashid == null)
            return;
        Task task = getNoLock(hashid);
        if (task != null)
        {
            try
            {
                // Stopping with PAUSE first also decrements the running count on the download side
                // if stopNoLock saw the task as DOWNLOADING.
                stopNoLock(hashid, play, TransferConstants.TaskState.PAUSE);
                
                TransferConstants.debug_log(TAG, "removeTask." + task.getMedianame() + task.getTaskname() + " status:"
                        + task.getStatus() + " type:" + task.getPlayDownloadState());
                
                // The download side decrements the count again only if the status is still
                // DOWNLOADING after the stop; the play side clears the play hash when it matches
                // exactly, case included.
                if (play == false)
                {
                    if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING)
                    {
                        mCurrentRunningTaskCount--;
                        
                        TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                    }
                }
                else
                {
                    if (mPlayInfoHash != null)
                    {
                        if (task.getHashid().equals(mPlayInfoHash))
                        {
                            mPlayInfoHash = null;
                            
                        }
                    }
                }
                
                // Play removal clears 1 and download removal clears 16, matching the values set by
                // the play and download methods.
                if (play == true)
                {
                    task.unsetPlayDownloadState(1);
                }
                else
                {
                    task.unsetPlayDownloadState(16);
                }
            }
            catch (Exception e)
            {
                
            }
            // Any exception above is caught, so this check and the Schedule call below still run.
            if (task.isNone())
            {
                TransferConstants.debug_log(TAG, "removeTask(kernel)." + task.getMedianame() + task.getTaskname() + " status:"
                        + task.getStatus() + " type:" + task.getPlayDownloadState());
                task.delete(deleteFile);
                mTasks.remove(task);
            }
            Schedule();
        }
    }
    
    /**
     * Takes no lock itself; stop, removeTask and updateInfo call it while holding this instance's
     * lock, and it ends with a Schedule pass.
     */
    public void stopNoLock(String hashid, boolean isPlay, TransferConstants.TaskState stopState)
    {
        if (hashid == null)
        {
            TransferConstants.debug_log(TAG, "stop task failed because hashid is null.");
            return;
        }
        Task task = getNoLock(hashid);
        if (task == null)
        {
            TransferConstants.debug_log(TAG, "stop task failed because task is null." + hashid);
            return;
        }
        TransferConstants.debug_log(TAG, "stop task." + task.getMedianame() + task.getTaskname() + " isPlay:" + isPlay + " status:"
                + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopState);
        // Stopping play halts the task only when it is not also downloading, or when its download
        // is not in the DOWNLOADING state; otherwise only the play state is changed, to 0.
        if (isPlay)
        {
            task.setPlayStart(false);
            if (task.isDownloadStart() == false)
            {
                TransferConstants.debug_log(TAG, "stop play task(no download)." + task.getMedianame() + task.getTaskname()
                        + " status:" + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopState);
                task.stop();
            }
            else
            {
                if (task.getStatus() != TransferConstants.TaskState.DOWNLOADING)
                {
                    TransferConstants.debug_log(TAG, "stop play task(download is stop)." + task.getMedianame() + task.getTaskname()
                            + " status:" + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopState);
                    task.stop();
                }
                task.changePlayState(0);
                
            }
            // Clearing the play hash, compared without regard to case, lets the Schedule call at
            // the end start waiting downloads.
            if (mPlayInfoHash != null)
            {
                if (mPlayInfoHash.equalsIgnoreCase(hashid))
                    mPlayInfoHash = null;
            }
        }
        else
        {
            // Tasks that canStop refuses are left untouched, and the running count is not changed
            // for them.
            if (task.canStop())
            {
                if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING)
                {
                    mCurrentRunningTaskCount--;
                    
                    TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                }
                task.setDownloadStart(false);
                task.setStatus(stopState);
                
                // A task that is still playing keeps running; only its download flag and status
                // change.
                if (task.isPlayStart() == false)
                {
                    TransferConstants.debug_log(TAG, "stop download task(no play)." + task.getMedianame() + task.getTaskname()
                            + " status:" + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopState);
                    task.stop();
                }
                else
                {
                    TransferConstants.debug_log(
                            TAG,
                            "stop download task(have play)." + task.getMedianame() + task.getTaskname() + " status:"
                                    + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopState);
                }
            }
        }
        Schedule();
    }
    
    /**
     * Copies one P2P status entry onto the matching task: progress, rate, downloaded size and file
     * path, then the completion and error handling.
     */
    private void updateInfo(P2PTaskSimpleInfo taskInfo)
    {
        Task task = getNoLock(taskInfo.getmHashId());
        if (task != null)
        {
            // The P2P progress is divided by 10 here and multiplied by 0.001 below, so a raw value
            // of 1000 gives progress 100 and a downloaded size equal to the file size.
            int progress = taskInfo.getmDownloadProgress() / 10;
            if (progress >= 0)
            {
                task.setProgress(progress);
            }
            else
            {
                TransferConstants.debug_log(TAG, "set progress failed");
            }
            int rate = taskInfo.getmDownloadSpeed();
            task.setRate(rate);
            
            // Example: raw progress 500 and file size 2,000,000 give 500 * 2,000,000 =
            // 1,000,000,000, which times 0.001F is about 1,000,000 bytes.
            long downloadeSize = (long) (taskInfo.getmDownloadProgress() * task.getFileSize() * 0.001F);
            
            if (downloadeSize >= 0)
                task.setDownloadedSize(downloadeSize);
            else
            {
                TransferConstants.debug_log(TAG, "set downloadeSize failed");
            }
            
            String filePath = taskInfo.getmFilePath();
            String fileName = taskInfo.getmFileNames();
            // Video tasks ignore the reported file names and use the upper-cased hash plus ".MP4"
            // instead.
            if (task.getType() == Task.TaskType.VIDEO_TASK)
            {
                fileName = task.getHashid().toUpperCase() + ".MP4";
            }
            boolean setPath = true;
            if (filePath == null || filePath.length() == 0)
                setPath = false;
            if (fileName == null || fileName.length() == 0)
                setPath = false;
            
            // The path is set only when both parts are non-empty and the name ends in ".mp4" or
            // ".MP4"; otherwise the previous file path stays.
            if (fileName != null && !fileName.endsWith(".mp4") && !fileName.endsWith(".MP4"))
                setPath = false;
            
            if (setPath)
            {
                // Doubled slashes are collapsed and a separator is added only when missing, so
                // "/sdcard//cache" with "a.mp4" becomes "/sdcard/cache/a.mp4".
                filePath = filePath.replace("//", "/");
                if (filePath.endsWith("/"))
                {
                    task.setFilePath(filePath + fileName);
                }
                else
                {
                    task.setFilePath(filePath + "/" + fileName);
                }
            }
            
            // Completion is applied once: a task already COMPLETE is skipped, so repeated 100%
            // reports change nothing.
            if (progress == 100 && task.isDownload())
            {
                if (task.getStatus() != TransferConstants.TaskState.COMPLETE) 
                {
                    TransferConstants.debug_log(TAG, "task complete." + task.getMedianame() + task.getTaskname() + " status:"
                            + task.getStatus() + " type:" + task.getPlayDownloadState());
                    // A slot is freed and Schedule runs before the status becomes COMPLETE;
                    // Schedule only picks WAITING tasks, so this task is not restarted.
                    if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING)
                    {
                        mCurrentRunningTaskCount--;
                        TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                        Schedule();
                    }
                    task.setStatus(TransferConstants.TaskState.COMPLETE);
                }
            }
            // A running download that is not playing and reports an error code above 2 is stopped
            // with NO_USER_PAUSE, which also frees its slot through stopNoLock.
            if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING && taskInfo.getmErrorCode() > 2 && !task.isPlay())
            {
                stopNoLock(task.getHashid(), false, TransferConstants.TaskState.NO_USER_PAUSE);
                Schedule();
            }
        }
    }
    
    /**
     * Linear, case-insensitive search by hash that returns the first match or null; callers are
     * expected to hold this instance's lock.
     */
    private Task getNoLock(String infoHash)
    {
        for (int i = 0; i < mTasks.size(); i++)
        {
            Task task = mTasks.get(i);
            if (task.getHashid().equalsIgnoreCase(infoHash))
            {
                return task;
            }
        }
        return null;
    }
    
    /**
     * Sends the network type first, then the IPv4 address packed into an int; the address must be
     * dotted-quad text, or split and parseInt throw.
     */
    @Override
    public void setNetInfo(String ipAddr, TransferConstants.NetType netType)
    {

        CmdImpl.SetNetTypeCmd netCmd = new CmdImpl.SetNetTypeCmd(netType.getValue());
        CmdService.getInstance().postCmd(netCmd);

        byte ip[] = new byte[4];
        String iparr[] = ipAddr.split("\\.");
        ip[3] = (byte) (Integer.parseInt(iparr[0]) & 0xFF);
        ip[2] = (byte) (Integer.parseInt(iparr[1]) & 0xFF);
        ip[1] = (byte) (Integer.parseInt(iparr[2]) & 0xFF);
        ip[0] = (byte) (Integer.parseInt(iparr[3]) & 0xFF);
        // Each shifted byte is masked because Java bytes are signed; without the masks (byte)192,
        // which is -64, would sign-extend and set every higher bit.
        int ipint = 0;
        ipint |= ((ip[3] << 0) & 0xFF);
        ipint |= ((ip[2] << 8) & 0xFF00);
        ipint |= ((ip[1] << 16) & 0xFF0000);
        ipint |= ((ip[0] << 24) & 0xFF000000);
        CmdImpl.SetGlobalParamCmd ipCmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.LOCAL_IP, ipint);
        CmdService.getInstance().postCmd(ipCmd);
    }

    /**
     * Posted as a global parameter command; the value is passed through as given, with no range
     * check here.
     */
    @Override
    public void setDownloadSpeed(int value)
    {
        CmdImpl.SetGlobalParamCmd cmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_RATE, value);
        CmdService.getInstance().postCmd(cmd);
    }

    @Override
    public void setUploadSpeed(int value)
    {
        CmdImpl.SetGlobalParamCmd cmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.MAX_UPLOAD_RATE, value);
        CmdService.getInstance().postCmd(cmd);
    }
    
    /**
     * Only records the flag; nothing else in this class reads it.
     */
    @Override
    public void cmdServiceAddComplete(){
        addComplete = true;
    }

    /**
     * Starts WAITING download tasks in list order until the running count reaches the limit; it
     * does nothing while a play hash is set.
     */
    private void Schedule()
    {
        TransferConstants.debug_log(TAG, "Schedule start --------------------------------------");
        if (mPlayInfoHash != null)
        {
            TransferConstants.debug_log(TAG, "Schedule. have play");
            return;
        }
        else
        {
            // Example: with a limit of 2 and one task already running, the first WAITING download
            // found starts, the count becomes 2, and the loop returns before looking at the rest.
            if (mCurrentRunningTaskCount >= mMaxDownloadCount)
            {
                
                TransferConstants.debug_log(TAG, "Schedule. beyond max count");
                return;
            }
            for (int i = 0; i < mTasks.size(); i++)
            {
                Task task = mTasks.get(i);
                if (task.isDownload() && task.getStatus() == TransferConstants.TaskState.WAITING)
                {
                    task.setStatus(TransferConstants.TaskState.DOWNLOADING);
                    task.start();
                    mCurrentRunningTaskCount++;
                    TransferConstants.debug_log(TAG, "++count." + mCurrentRunningTaskCount);
                    TransferConstants.debug_log(TAG, "Schedule begin task. " + task.getMedianame() + task.getTaskname()
                            + " status:" + task.getStatus() + " type:" + task.getPlayDownloadState());
                    // Checked after each start so that the limit is never exceeded within a single
                    // pass.
                    if (mCurrentRunningTaskCount >= mMaxDownloadCount)
                    {
                        TransferConstants.debug_log(TAG, "Schedule. beyond max count");
                        return;
                    }
                }
                else
                {
                    TransferConstants.debug_log(TAG, "Schedule. should not start" + task.getMedianame() + task.getTaskname()
                            + " status:" + task.getStatus() + " type:" + task.getPlayDownloadState());
                }
            }
        }
    }
    
    @Override
    public Context getContext()
    {
        return mContext;
    }
    
    @Override
    public String getMediaPath()
    {
        return mMediaPath;
    }
    
    /**
     * Only updates the stored path; directories are created by later add calls, and tasks already
     * in the list are not moved.
     */
    @Override
    public void changeMediaPath(String mediaPath)
    {
        this.mMediaPath = mediaPath;
    }
    
    /**
     * The report is sent only when FSP2P reports its service as ready; otherwise it is dropped
     * without notice.
     */
    @Override
    public void p2pReport(String reportString)
    {
        if (FSP2P.getInstance().isServiceOk())
        {
            FSP2P.getInstance().p2pReport(reportString);
        }
    }
}
