package com.tencent.assistant.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main thread, for posting work to the UI thread.
 */
public class MainThreadHandler {
    private static Handler handler;

    public static synchronized Handler getInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static Handler getHandler() {
        return getInstance();
    }
}
