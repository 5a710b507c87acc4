package com.tencent.assistant.oem.superapp.event;

import android.os.Message;

/**
 * 统一消息的接收类
 */
public interface MessageReceiver
{
    /**
     * 消息处理
     */
    public void onMessage(Message msg);
}
