/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): the downloader. Queued tasks
 * run on a pool of as many threads as the configuration allows at once; the rest wait their turn.
 */
package com.tencent.halley.downloader;

import com.tencent.halley.DownloaderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DownloaderImpl implements a_2 {
    private final List<b_2> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService pool;
    private int maxTasks = 1000;

    DownloaderImpl(DownloaderConfig config) {
        pool = Executors.newFixedThreadPool(config.maxRunning, r -> {
            Thread t = new Thread(r, "halley-download");
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public void a(int maxTasks) {
        this.maxTasks = maxTasks;
    }

    @Override
    public b_2 a(int type, String key, String url, String dir, String fileName, c_2 listener, boolean silent,
            long knownLength) throws com.tencent.halley.downloader.e.a_2 {
        if (url == null || dir == null || fileName == null || listener == null) {
            throw new com.tencent.halley.downloader.e.a_2("halley: url, directory, file and listener are needed");
        }
        if (tasks.size() >= maxTasks) {
            throw new com.tencent.halley.downloader.e.a_2("halley: too many tasks");
        }
        return new b_2(this, key, url, dir, fileName, listener, knownLength);
    }

    @Override
    public void a(b_2 task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        task.state = b_2.WAITING;
        pool.execute(task);
    }

    @Override
    public void a(String taskId, boolean deleteFile) {
        for (b_2 t : tasks) {
            if (t.id.equals(taskId)) {
                a(t, deleteFile);
            }
        }
    }

    @Override
    public void a(b_2 task, boolean deleteFile) {
        task.state = b_2.DELETED;
        tasks.remove(task);
        if (deleteFile) {
            task.partial().delete();
            task.target().delete();
        }
    }

    private List<b_2> inState(int state) {
        List<b_2> list = new ArrayList<>();
        for (b_2 t : tasks) {
            if (t.state == state) {
                list.add(t);
            }
        }
        return list;
    }

    @Override
    public List<b_2> a() {
        return inState(b_2.RUNNING);
    }

    @Override
    public List<b_2> b() {
        return inState(b_2.WAITING);
    }

    @Override
    public List<b_2> c() {
        return inState(b_2.PAUSED);
    }

    @Override
    public List<b_2> d() {
        return new ArrayList<>(tasks);
    }

    void pause(b_2 task) {
        synchronized (task) {
            if (task.state == b_2.WAITING) {
                task.state = b_2.PAUSED;
                task.listener.d(task);
            } else if (task.state == b_2.RUNNING) {
                // the running download stops at its next chunk and reports the pause
                task.state = b_2.PAUSED;
            }
        }
    }

    boolean resume(b_2 task) {
        synchronized (task) {
            if (task.state != b_2.PAUSED) {
                return false;
            }
            task.state = b_2.WAITING;
        }
        pool.execute(task);
        return true;
    }
}
