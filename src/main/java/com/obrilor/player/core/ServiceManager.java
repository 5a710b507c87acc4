/*
 * Keeps one process-wide instance, built from the first context given, that starts
 * NotificationService with the app type in extra "fs_push_app_type"; start failures are logged,
 * not thrown.
 */
package com.obrilor.player.core;

import android.content.Context;
import android.content.Intent;

import com.obrilor.video.logger.FSLogcat;

/**
 * Starts the resident push service for the app type given (1: apad, other: aphone).
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";
    private static ServiceManager mInstance;
    private Context mContext;

    private ServiceManager(Context context) {
        // Keeps the application context when there is one, so the singleton holds no activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (mInstance == null) {
            // Contexts passed after the first are ignored.
            mInstance = new ServiceManager(context);
        }
        return mInstance;
    }

    public void startService(int appType) {
        try {
            Intent intent = new Intent(mContext, NotificationService.class);
            intent.putExtra("fs_push_app_type", appType);
            mContext.startService(intent);
        } catch (Exception e) {
            FSLogcat.e(TAG, "startService", e);
        }
    }
}
