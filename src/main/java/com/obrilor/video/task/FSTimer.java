package com.obrilor.video.task;

import com.obrilor.video.logger.FSLogcat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The process's one timer thread. It only keeps time: FSExecutor hands it the delayed work, and
 * the work itself runs on the executor's threads.
 */
public class FSTimer {
    private static final String TAG = "FSTimer";
    private static FSTimer instance = null;

    /**
     * Null until init, so scheduling before init throws.
     */
    private Timer timer = null;

    private FSTimer() {
    }

    public static synchronized FSTimer getInstance() {
        if (instance == null) {
            instance = new FSTimer();
        }
        return instance;
    }

    /**
     * Starts the timer thread (a daemon). Calling it again keeps the running timer.
     */
    public synchronized void init() {
        if (timer == null) {
            timer = new Timer(TAG, true);
        }
    }

    /**
     * Runs action once after delayMillis on the timer thread; an exception from it is logged, so
     * the timer keeps running for the others.
     */
    public void schedule(final Runnable action, long delayMillis) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Throwable e) {
                    FSLogcat.e(TAG, "timer action failed", e);
                }
            }
        }, Math.max(0, delayMillis));
    }
}
