/*
 * Runnable that holds one fixed clipboard request (uri, mode, text, label) and, when run, passes
 * it unchanged to JsBridge.setClipboardUiThread.
 */
package com.tencent.assistant.oem.superapp.jsbridge;

import android.net.Uri;

class SetClipboardTask implements Runnable {
    final JsBridge bridge;
    final Uri uri;
    final int mode;
    final String text;
    final String label;
    
    SetClipboardTask(JsBridge bridge, Uri uri, int mode, String text,String label){
        this.bridge=bridge;
        this.uri=uri;
        this.mode=mode;
        this.text=text;
        this.label=label;
    }

    @Override
    public void run() {
        bridge.setClipboardUiThread(uri, mode, text,label);
    }

}
