/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): one download task. It fetches
 * its URL over HTTP into "<dir>/<file>.tmp", resuming with a Range request after a pause, and
 * renames the file when complete. Fail codes: -18 the directory can't be written, -12 writing the
 * file failed, -15 the server answered an error status, -16 the network failed.
 */
package com.tencent.halley.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class b_2 implements Runnable {
    static final int WAITING = 0;
    static final int RUNNING = 1;
    static final int PAUSED = 2;
    static final int COMPLETE = 3;
    static final int FAILED = 4;
    static final int DELETED = 5;

    final DownloaderImpl owner;
    final String id = UUID.randomUUID().toString();
    final String key;
    final String url;
    final String dir;
    final String fileName;
    final c_2 listener;
    volatile int state = WAITING;
    volatile long total;
    volatile long received;
    volatile long speed;
    volatile int failCode;
    volatile String failMessage = "";

    b_2(DownloaderImpl owner, String key, String url, String dir, String fileName, c_2 listener, long knownLength) {
        this.owner = owner;
        this.key = key;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
        this.total = knownLength > 0 ? knownLength : 0;
    }

    File target() {
        return new File(dir, fileName);
    }

    File partial() {
        return new File(dir, fileName + ".tmp");
    }

    /** Task id. */
    public String b() {
        return id;
    }

    /** Key given by the caller. */
    public String c() {
        return key;
    }

    /** Total length in bytes (0 while unknown). */
    public long e() {
        return total;
    }

    /** Bytes received. */
    public long f() {
        return received;
    }

    /** Percent done. */
    public int g() {
        return total > 0 ? (int) (received * 100 / total) : 0;
    }

    /** Pauses the task. */
    public void k() {
        owner.pause(this);
    }

    /** Resumes a paused task; false when it is not paused. */
    public boolean l() throws com.tencent.halley.downloader.e.a_2 {
        if (state == DELETED) {
            throw new com.tencent.halley.downloader.e.a_2("halley: task deleted");
        }
        return owner.resume(this);
    }

    /** Running. */
    public boolean m() {
        return state == RUNNING;
    }

    /** Waiting for a free slot. */
    public boolean n() {
        return state == WAITING;
    }

    /** Finished (complete or failed): it can't be resumed. */
    public boolean o() {
        return state == COMPLETE || state == FAILED;
    }

    /** Fail code. */
    public int p() {
        return failCode;
    }

    /** Fail message. */
    public String q() {
        return failMessage;
    }

    /** Speed in bytes per second. */
    public long r() {
        return speed;
    }

    private final Object runLock = new Object();

    @Override
    public void run() {
        // a resumed task waits here until its earlier run has stopped
        synchronized (runLock) {
            download();
        }
    }

    private void download() {
        synchronized (this) {
            if (state != WAITING) {
                return;
            }
            state = RUNNING;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            fail(-18, "cannot create " + dir);
            return;
        }
        File part = partial();
        received = part.length();
        listener.f(this);
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (received > 0) {
                conn.setRequestProperty("Range", "bytes=" + received + "-");
            }
            int status = conn.getResponseCode();
            if (status != 200 && status != 206) {
                fail(-15, "http status " + status);
                return;
            }
            if (status == 200) {
                received = 0;
            }
            long length = conn.getContentLength();
            if (length > 0) {
                total = received + length;
                listener.b(this);
            }
            in = conn.getInputStream();
            try {
                out = new FileOutputStream(part, received > 0);
            } catch (IOException e) {
                fail(-18, String.valueOf(e.getMessage()));
                return;
            }
            byte[] buf = new byte[8192];
            long start = System.currentTimeMillis();
            long startBytes = received;
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                try {
                    out.write(buf, 0, n);
                } catch (IOException e) {
                    fail(-12, String.valueOf(e.getMessage()));
                    return;
                }
                received += n;
                long now = System.currentTimeMillis();
                speed = (received - startBytes) * 1000 / Math.max(1, now - start);
                if (state != RUNNING) {
                    break;
                }
                if (now - lastReport >= 200) {
                    lastReport = now;
                    listener.e(this);
                }
            }
            out.close();
            out = null;
            if (state != RUNNING) {
                if (state == PAUSED) {
                    listener.d(this);
                }
                return;
            }
            if (total <= 0) {
                total = received;
            }
            listener.e(this);
            if (!part.renameTo(target())) {
                fail(-12, "cannot rename to " + target());
                return;
            }
            state = COMPLETE;
            listener.a(this);
        } catch (IOException e) {
            if (state == RUNNING) {
                fail(-16, String.valueOf(e.getMessage()));
            }
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int code, String message) {
        failCode = code;
        failMessage = message;
        state = FAILED;
        listener.c(this);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
