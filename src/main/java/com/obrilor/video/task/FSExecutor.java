package com.obrilor.video.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务执行器: a small pool of daemon threads for the app's background work. Delayed work waits
 * on FSTimer and is then handed to the pool.
 */
public class FSExecutor {
    private static final int THREAD_COUNT = 4;
    private static FSExecutor instance = null;

    /**
     * Null until init, so a submit before init throws and the caller's catch handles it.
     */
    private ExecutorService executor = null;

    private FSExecutor() {
    }

    public static synchronized FSExecutor getInstance() {
        if (instance == null) {
            instance = new FSExecutor();
        }
        return instance;
    }

    /**
     * Starts the pool. Calling it again keeps the running pool.
     */
    public synchronized void init() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "FSExecutor-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    /**
     * Runs the task as soon as a thread is free.
     */
    public void submit(FSTask task) {
        executor.execute(task);
    }

    /**
     * Runs the task after delaySeconds seconds; 0 or less runs it now.
     */
    public void submit(final FSTask task, long delaySeconds) {
        submitDelay(task, delaySeconds * 1000);
    }

    /**
     * Runs the runnable on the pool after delayMillis milliseconds.
     */
    public void submitDelay(final Runnable runnable, long delayMillis) {
        if (delayMillis <= 0) {
            executor.execute(runnable);
            return;
        }
        final ExecutorService pool = executor;
        if (pool == null) {
            throw new IllegalStateException("FSExecutor is not initialized");
        }
        FSTimer.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                pool.execute(runnable);
            }
        }, delayMillis);
    }
}
