/*
 * Runnable that holds one fixed clipboard request (uri, mode, text, label) and, when run, passes
 * it unchanged to JsBridge.getClipboardUiThread.
 */
package com.tencent.assistant.oem.superapp.jsbridge;

import android.net.Uri;

//获取剪切板内容的任务
class GetClipboardTask implements Runnable {
    final JsBridge bridge;
    final Uri uri;
    final int mode;
    final String text;
    final String label;
    
    GetClipboardTask(JsBridge bridge, Uri uri, int mode, String text,String label){
        this.bridge=bridge;
        this.uri=uri;
        this.mode=mode;
        this.text=text;
        this.label=label;
    }

    @Override
    public void run() {
        bridge.getClipboardUiThread(uri, mode, text,label);
    }

}
