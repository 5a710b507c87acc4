/*
 * Runnable that DownloadProxy.dispatchMessage posts to the main thread; when run, it hands the
 * stored message to the proxy's handler through sendMessage.
 */
package com.tencent.assistant.oem.superapp.download;

import android.os.Message;

class MessagePoster
        implements Runnable {

    final DownloadProxy owner;
    final Message message;

    MessagePoster(DownloadProxy dispatcher, Message targetMessage) {
        owner = dispatcher;
        this.message = targetMessage;
    }

    public void run() {
        owner.handler.sendMessage(message);
    }
}
