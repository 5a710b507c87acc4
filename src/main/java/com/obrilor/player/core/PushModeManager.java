package com.obrilor.player.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Pulls push messages from the push server: once when the service starts, then every half hour.
 * Each pull goes through NotificationService.sendPushRequest, which drops messages already shown.
 */
public class PushModeManager {

    private static final long PULL_INTERVAL = 30 * 60 * 1000;
    /* 拉取模式的命令 */
    private static final int CMD_PULL = 1;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mPullTask = new Runnable() {
        @Override
        public void run() {
            NotificationService service = NotificationService.getInstance();
            if (service != null) {
                service.sendPushRequest(CMD_PULL, null);
            }
            mHandler.postDelayed(this, PULL_INTERVAL);
        }
    };

    public void startPushMode() {
        mHandler.removeCallbacks(mPullTask);
        mHandler.post(mPullTask);
    }
}
