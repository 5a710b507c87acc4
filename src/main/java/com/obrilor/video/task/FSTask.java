package com.obrilor.video.task;

import com.obrilor.video.logger.FSLogcat;

/**
 * A unit of background work for FSExecutor. obj carries the task's arguments (one object, or an
 * Object[] whose order the subclass reads back by index).
 */
public abstract class FSTask implements Runnable {
    private static final String TAG = "FSTask";

    protected Object obj = null;

    public FSTask() {
    }

    public FSTask(Object obj) {
        this.obj = obj;
    }

    /**
     * The work itself, run on one of the executor's threads.
     */
    public abstract void proc();

    /**
     * An exception from proc ends only this task; it is logged and the thread goes on.
     */
    @Override
    public final void run() {
        try {
            proc();
        } catch (Throwable e) {
            FSLogcat.e(TAG, "task " + getClass().getName() + " failed", e);
        }
    }
}
