/*
 * Loops forever taking InstallRecords from the manager's pending queue and launching the Android
 * package installer for each file path through an ACTION_VIEW intent.
 */
package com.tencent.assistant.oem.superapp.install2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;

class InstallWorker implements Runnable
{
    final InstallManager owner;

    InstallWorker(InstallManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        while (true)
        {
            synchronized (owner.lock)
            {
                // Waits only while the queue is empty; after an interrupt or spurious wakeup peek
                // may return null, which the check below handles.
                if( owner.pending.size() == 0)
                    try
                    {
                        owner.lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }  
                
                InstallRecord task = owner.pending.peek();
                // 发起安装
                if (null != task && !TextUtils.isEmpty(task.filePath))
                { //安装文件路径
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri path = Uri.parse("file://" + task.filePath);
                    intent.setDataAndType(path, "application/vnd.android.package-archive");
                    // NEW_TASK is required when an activity is started from a context that is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try
                    {
                        // The launch happens while lock is held, so processTask blocks until
                        // startActivity returns.
                        SdkContext.getInstance().getContext2().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // 没有可处理安装的Activity时忽略
                    }
                }
                // The record is removed after one attempt whether or not an installer activity was
                // found.
                owner.pending.remove(task);
            }
        }  
    }
}
