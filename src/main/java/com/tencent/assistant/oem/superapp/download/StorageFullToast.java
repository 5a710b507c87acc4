/*
 * Runnable that DownloadProxy's failure callback posts to the main thread for codes -40 and -12;
 * it shows a short toast.
 */
package com.tencent.assistant.oem.superapp.download;

import android.widget.Toast;

import com.tencent.assistant.SdkContext;

class StorageFullToast
        implements Runnable {

    final DownloadProxy owner;

    StorageFullToast(DownloadProxy dispatcher) {
        owner = dispatcher;
    }

    public void run() {
        Toast.makeText(SdkContext.getInstance().getContext2(), "存储空间不足", Toast.LENGTH_SHORT).show();
    }
}
