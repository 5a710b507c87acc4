/*
 * On the main thread, wraps the DownloadInfo in an event 1024 message from the SDK dispatcher and
 * hands it to that dispatcher.
 */
package com.tencent.assistant.oem.superapp.install2;

import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;

class InstallNotifier implements Runnable
{
    final InstallManager owner;
    final DownloadInfo task;
    
    InstallNotifier(InstallManager owner, DownloadInfo task)
    {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run()
    {
        Message msg = SdkContext.getInstance().getDispatcher().obtainMessage(1024, task);
        // Handler.dispatchMessage runs the handling immediately on this thread instead of queueing
        // the message.
        SdkContext.getInstance().getDispatcher().dispatchMessage(msg);
    }

    
}
