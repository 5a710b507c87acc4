/*
 * Android Handler, created once, that passes every message it handles to a single MessageReceiver
 * fixed when it is first created.
 */
package com.tencent.assistant.oem.superapp.event;

import android.os.Handler;
import android.os.Message;

/**
 * 消息中心，把收到的消息转交给接收者
 */
public class UiEventHandler extends Handler
{
    private static UiEventHandler instance = null;
    private MessageReceiver receiver = null;

    private UiEventHandler(MessageReceiver reciver)
    {
        this.receiver = reciver;
    }

    /**
     * Only the first call's receiver is kept; later arguments are ignored, and the null check is
     * not synchronized.
     */
    public static UiEventHandler getInstance(MessageReceiver reciver)
    {
        if (instance == null)
        {
            instance = new UiEventHandler(reciver);
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg)
    {

        // With a null receiver, messages only reach the base Handler.
        if (receiver != null)
        {
            receiver.onMessage(msg);
        }
        super.handleMessage(msg);
    }

}
