/*
 * Turns downloaded-file info into queued install jobs and hands them to a background worker
 * thread, which start2 starts and which shares this object's pending queue and lock. Jobs arrive
 * directly through addTask or as event 1010 messages carrying a DownloadInfo that has a channel.
 * processTask copies each DownloadInfo into an InstallRecord, queues it under the lock unless its
 * path is empty or already pending, and wakes the worker. A notifier is then posted to the main
 * thread to announce event 1024 whether or not the job was queued.
 */
package com.tencent.assistant.oem.superapp.install2;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.util.MainThreadHandler;

import java.util.concurrent.ConcurrentLinkedQueue;

public class InstallManager implements UiEventListener
{
    private static InstallManager   instance = null;

    /**
     * FIFO queue shared with InstallWorker, which peeks and removes entries while holding lock.
     */
    ConcurrentLinkedQueue<InstallRecord>  pending = new ConcurrentLinkedQueue<InstallRecord>();

    /**
     * Monitor shared with the worker: processTask notifies on it and the worker waits on it when
     * the queue is empty.
     */
    Object lock = new Object();
    
    private InstallManager()
    {
        registerListener();
    }

    public synchronized static InstallManager getInstance()
    {
        if (instance == null)
        {
            instance = new InstallManager();
        }
        return instance;
    }
    
    /**
     * Each call starts another worker thread, and all of them consume the same queue.
     */
    public void start2()
    {    // 启动安装线程，等待队列中的任务
        InstallWorker worker = new InstallWorker(this);
        Thread thread = new Thread(worker);
        thread.start();
        
    }
    /**
     * 注册1010消息的监听
     */
    private void registerListener()
    {
        SdkContext.getInstance().getSuperApp().addListener(1010, this);
    }

    public void addTask(DownloadInfo downInfo)
    {
        if (null != downInfo)
        {
           processTask(downInfo); 
        }
    }

    /**
     * Linear scan by file path; called with lock held and only after filePath is known non-empty,
     * so equals is never called on null.
     */
    private boolean isDuplicate(InstallRecord task)
    {
        for (InstallRecord rt : pending)
        {
            if (task.filePath.equals(rt.filePath) )
                return true;
        }
        return false;
    }
    
    @Override
    public void handleUIEvent(Message msg)
    {
        
        switch (msg.what)
        {
            case 1010:
                DownloadInfo downloaded = (DownloadInfo)msg.obj;
                // Messages with no object or without a channel are ignored.
                if (null == downloaded || !downloaded.hasChannel())
                    break;
                processTask(downloaded);
                break;
            default:
                break;
        }
    }

    private void processTask(DownloadInfo downInfo)
    {
        // 存入队列
        InstallRecord task = new InstallRecord();
        task.appId = downInfo.apkId;
        task.taskId = downInfo.appId;
        task.status = downInfo.versionCode;
        task.appName = downInfo.packageName;
        task.filePath = downInfo.getSavePath();
        
        // 合并相同的task
        synchronized (lock)
        {
            // A job with an empty path or a path already pending is not queued, but the notifier
            // below is still posted for it.
            if (null != task 
                    && !TextUtils.isEmpty(task.filePath)
                    && !isDuplicate(task) )
            {
                pending.add(task); 
                // Wakes one worker blocked in wait on the same lock.
                lock.notify();
            }
        }
        
        // 通知监听者
        postToMain(new InstallNotifier(this, downInfo));
    }

    private void postToMain(Runnable runnable)
    {
        MainThreadHandler.getInstance().post(runnable);
    }


}
