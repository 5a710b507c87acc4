/*
 * Callback that receives the Message dispatched for an event code.
 */
package com.tencent.assistant.oem.superapp.event.listener;

import android.os.Message;

public interface UiEventListener
{
    public void handleUIEvent(Message msg);
}
