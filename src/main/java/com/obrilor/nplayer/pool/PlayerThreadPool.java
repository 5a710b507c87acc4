package com.obrilor.nplayer.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs the player commands in the order they were given. clearQueue drops
 * the commands not started yet.
 */
public class PlayerThreadPool {

    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public void executeTask(Runnable task) {
        mExecutor.execute(task);
    }

    public void clearQueue() {
        mExecutor.getQueue().clear();
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    public boolean isShutdown() {
        return mExecutor.isShutdown();
    }
}
