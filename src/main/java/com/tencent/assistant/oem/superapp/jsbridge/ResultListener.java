/*
 * Listener interface receiving a boolean result and a message string.
 */
package com.tencent.assistant.oem.superapp.jsbridge;

public interface ResultListener {
    public void onResult(boolean result, String message);
}
