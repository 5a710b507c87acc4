/*
 * Callback interface receiving a success flag and a result string.
 */
package com.tencent.assistant.oem.superapp.jsbridge;

public interface ResultCallback {
    void onResult(boolean isSuccess, String resultJson);
}
