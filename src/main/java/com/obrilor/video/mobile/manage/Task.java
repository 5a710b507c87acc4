/*
 * Holds one transfer task's description and progress fields, set by whoever tracks the task.
 * Start, stop, delete, play state and bitrate changes become ManageTaskCmd commands queued on
 * CmdService, so they reach the engine later on that service's thread, not during the call.
 * playDownloadState is a bit set: setPlayDownloadState ORs bits in, unsetPlayDownloadState clears
 * them, and isPlay, isDownload and isNone read them. canStart and canStop decide from status
 * whether a start or stop applies.
 */
package com.obrilor.video.mobile.manage;

/**
 * One transfer task, kept by infohash. A task can serve playing (play/download state bit 1) and
 * downloading (bit 16) at once; it is dropped when neither bit is left. start, stop, delete and the
 * play state are sent to the engine as commands through CmdService.
 */
public class Task
{
    /** The task types: the same constants as Transfer's, so that == compares them. */
    public static final class TaskType
    {
        /**
         * These are the same String objects as Transfer's, so == holds for values taken from
         * either class; text of equal content built at runtime would not compare equal.
         */
        public static final String VIDEO_TASK = Transfer.VIDEO_TASK;
        public static final String MEDIA_TASK = Transfer.MEDIA_TASK;
        public static final String LIVE_TASK = Transfer.LIVE_TASK;

        private TaskType()
        {
        }
    }

    /**
     * 1 and 16 are different bits, so both can be set at once, giving 17.
     */
    private static final int STATE_PLAY = 1;
    private static final int STATE_DOWNLOAD = 16;

    private String hashid;
    private String taskname;
    private String medianame;
    private String mid;
    private String clarityName;
    private String filePath;
    private long fileSize;
    private long downloadedSize;
    private int progress;
    private int rate;
    private String type;
    private int playDownloadState;
    private boolean playStart;
    private boolean downloadStart;
    /**
     * A new task starts in INIT, which both canStart and canStop accept.
     */
    private TransferConstants.TaskState status = TransferConstants.TaskState.INIT;
    private TransferCallBack.PlayCallback playCallback;

    public void start()
    {
        postManageCmd(TransferConstants.ManageTaskCmdType.START, 0);
    }

    public void stop()
    {
        postManageCmd(TransferConstants.ManageTaskCmdType.STOP, 0);
    }

    public void delete(boolean deleteFile)
    {
        // deleteFile travels as the command value: 1 removes the file too, 0 keeps it.
        postManageCmd(TransferConstants.ManageTaskCmdType.DELETE, deleteFile ? 1 : 0);
    }

    /** 1: the task is being played, 0: it is not. */
    public void changePlayState(int playState)
    {
        postManageCmd(TransferConstants.ManageTaskCmdType.SET_PLAY_STATE, playState);
    }

    private void postManageCmd(TransferConstants.ManageTaskCmdType cmdType, int value)
    {
        // The call only queues the command. The caller returns before the engine acts, and
        // CmdService logs any failure in run instead of reporting it here.
        CmdService.getInstance().postCmd(new CmdImpl.ManageTaskCmd(this, cmdType, value));
    }

    /**
     * A download can start when it has not finished and is not already queued or running. Without
     * the user, only tasks the program paused start again; a task the user paused waits for the
     * user.
     */
    public boolean canStart(boolean userStart)
    {
        // A task held only for playing never starts as a download.
        if (!isDownload())
        {
            return false;
        }
        switch (status)
        {
        case INIT:
        case NO_USER_PAUSE:
        case PAUSEONSPEED:
            return true;
        // A PAUSE task stays paused under start(false) and resumes under start(true).
        case PAUSE:
            return userStart;
        // WAITING, DOWNLOADING and every other state are refused.
        default:
            return false;
        }
    }

    public boolean canStop()
    {
        // Only INIT, WAITING and DOWNLOADING can stop; any paused or other state returns false.
        return status == TransferConstants.TaskState.INIT || status == TransferConstants.TaskState.WAITING
                || status == TransferConstants.TaskState.DOWNLOADING;
    }

    public boolean isPlay()
    {
        return (playDownloadState & STATE_PLAY) != 0;
    }

    public boolean isDownload()
    {
        return (playDownloadState & STATE_DOWNLOAD) != 0;
    }

    public boolean isNone()
    {
        // True once both bits are cleared. For example, 17 with 16 unset leaves 1, and unsetting 1
        // then leaves 0.
        return playDownloadState == 0;
    }

    /** Adds the given side (1 play, 16 download) to the task. */
    public void setPlayDownloadState(int state)
    {
        // OR keeps bits already set: 1 then 16 gives 17, and setting 1 twice leaves 1.
        playDownloadState |= state;
    }

    public void unsetPlayDownloadState(int state)
    {
        // Clears only the given bits; clearing a bit that is not set changes nothing.
        playDownloadState &= ~state;
    }

    public int getPlayDownloadState()
    {
        return playDownloadState;
    }

    public String getHashid()
    {
        return hashid;
    }

    public void setHashid(String hashid)
    {
        this.hashid = hashid;
    }

    public String getTaskname()
    {
        return taskname;
    }

    public void setTaskname(String taskname)
    {
        this.taskname = taskname;
    }

    public String getMedianame()
    {
        return medianame;
    }

    public void setMedianame(String medianame)
    {
        this.medianame = medianame;
    }

    public String getMid()
    {
        return mid;
    }

    public void setMid(String mid)
    {
        this.mid = mid;
    }

    public String getClarityName()
    {
        return clarityName;
    }

    public void setClarityName(String clarityName)
    {
        this.clarityName = clarityName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize()
    {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize)
    {
        this.downloadedSize = downloadedSize;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public int getRate()
    {
        return rate;
    }

    public void setRate(int rate)
    {
        this.rate = rate;
    }

    public void setTaskBitrate(int bitrate)
    {
        // Unlike the other setters, this stores nothing on the task; it queues a SET_BITRATE
        // command for the engine.
        postManageCmd(TransferConstants.ManageTaskCmdType.SET_BITRATE, bitrate);
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isPlayStart()
    {
        return playStart;
    }

    public void setPlayStart(boolean playStart)
    {
        this.playStart = playStart;
    }

    public boolean isDownloadStart()
    {
        return downloadStart;
    }

    public void setDownloadStart(boolean downloadStart)
    {
        this.downloadStart = downloadStart;
    }

    public TransferConstants.TaskState getStatus()
    {
        return status;
    }

    public void setStatus(TransferConstants.TaskState status)
    {
        this.status = status;
    }

    public TransferCallBack.PlayCallback getPlayCallback()
    {
        return playCallback;
    }

    /**
     * Stored for the holder to call with the play URL; this class never calls it.
     */
    public void setPlayCallback(TransferCallBack.PlayCallback playCallback)
    {
        this.playCallback = playCallback;
    }
}
