/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): the downloader as its callers
 * use it.
 */
package com.tencent.halley.downloader;

import java.util.List;

public interface a_2 {
    /** Sets how many tasks are kept at most. */
    void a(int maxTasks);

    /** Creates a task (type, key, url, directory, file name, listener, silent, known length). */
    b_2 a(int type, String key, String url, String dir, String fileName, c_2 listener, boolean silent,
            long knownLength) throws com.tencent.halley.downloader.e.a_2;

    /** Queues a created task; it starts as soon as a download slot is free. */
    void a(b_2 task);

    /** Deletes the task with this id, and its file if asked. */
    void a(String taskId, boolean deleteFile);

    /** Deletes the task, and its file if asked. */
    void a(b_2 task, boolean deleteFile);

    /** The running tasks. */
    List<b_2> a();

    /** The waiting tasks. */
    List<b_2> b();

    /** The paused tasks. */
    List<b_2> c();

    /** All tasks. */
    List<b_2> d();
}
