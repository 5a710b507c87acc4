/*
 * Stand-in for the native P2P engine, whose library can't be had here. It keeps tasks by
 * infohash and gets their data piece by piece over HTTP from the backend stand-in (host
 * media.videoapp.example, reached through the JVM's HTTP proxy settings): /<hash>?meta gives the
 * size and piece length, /<hash>?index=<i> one piece. A download is written to
 * "<file>.fc!" and renamed to <file> when complete; a stopped one goes on from the pieces it has.
 * Answers and task reports go to the listeners of CallBackManager, on a thread of the engine.
 * Tasks are served to the player from a small HTTP server on 127.0.0.1 (the port is global
 * parameter 6): /movie/<hash>[.mp4] and /livestream/<hash>, from the file when it is complete,
 * else from the peers.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FSP2P {
    private static final String TAG = "FSP2P";

    /** Where the peers are: the backend stand-in. */
    static final String PEER_URL = "http://media.videoapp.example";

    /** Global parameters: the ordinals of TransferConstants.SetGlobalParamType, and the player port. */
    public static final int PARAM_MAX_DOWNLOAD_RATE = 0;
    public static final int PARAM_LOCAL_PORT = 6;

    /** Task commands: the ordinals of TransferConstants.ManageTaskCmdType. */
    public static final int CMD_START = 0;
    public static final int CMD_STOP = 1;
    public static final int CMD_DELETE = 2;

    /** Answer codes: 0 added, 1 already there; task errors: 1 network (retried), 3 no space, 4 unknown to the peers. */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_EXISTS = 1;
    public static final int ERROR_NET = 1;
    public static final int ERROR_BAD_TASK = 2;
    public static final int ERROR_NO_SPACE = 3;
    public static final int ERROR_NOT_FOUND = 4;

    private static final long RETRY_DELAY = 2000;

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "p2p-engine");
            t.setDaemon(true);
            return t;
        }
    };

    private static FSP2P sInstance;

    private final Map<String, EngineTask> mTasks = new LinkedHashMap<String, EngineTask>();
    private final int[] mParams = new int[8];
    private volatile boolean mServiceOk;
    private ExecutorService mCallbacks;
    private ExecutorService mWorkers;
    private HttpServer mServer;

    public static synchronized FSP2P getInstance() {
        if (sInstance == null) {
            sInstance = new FSP2P();
        }
        return sInstance;
    }

    /** One task of the engine. */
    static class EngineTask {
        final String hash;
        /** The infohash the peers know the data by. */
        String source;
        final boolean live;
        final String dir;
        final String fileName;
        volatile long size = -1;
        volatile int pieceLength;
        volatile long received;
        volatile int errorCode;
        volatile boolean running;
        volatile boolean memory;
        volatile boolean begun;
        long reportedBytes;
        long reportedTime;

        EngineTask(String hash, boolean live, String dir, String fileName) {
            this.hash = hash;
            this.source = hash;
            this.live = live;
            this.dir = dir;
            this.fileName = fileName;
        }

        File file() {
            return new File(dir, fileName);
        }

        File partFile() {
            return new File(dir, fileName + ".fc!");
        }

        boolean complete() {
            return size >= 0 && received >= size;
        }
    }

    public synchronized void init(String ip, String mac, String version, int appType, String searchPath,
                                  Context context) {
        if (mServiceOk) {
            return;
        }
        mCallbacks = Executors.newSingleThreadExecutor(DAEMON);
        mWorkers = Executors.newCachedThreadPool(DAEMON);
        try {
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
            mServer.setExecutor(Executors.newCachedThreadPool(DAEMON));
            mServer.createContext("/", this::serve);
            mServer.start();
            mParams[PARAM_LOCAL_PORT] = mServer.getAddress().getPort();
            mServiceOk = true;
        } catch (IOException e) {
            Log.e(TAG, "no local server: " + e);
        }
    }

    public synchronized void exitP2P() {
        mServiceOk = false;
        for (EngineTask t : mTasks.values()) {
            t.running = false;
        }
        mTasks.clear();
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mWorkers != null) {
            mWorkers.shutdownNow();
            mCallbacks.shutdown();
        }
    }

    public boolean isServiceOk() {
        return mServiceOk;
    }

    /** The engine's reports go to its own server, which the stand-in has not: they are logged. */
    public void p2pReport(String report) {
        Log.d(TAG, "report " + report);
    }

    /** A media task: url "fsp://<hash>|...|sz=<size>|mn=<name>", its file <path>/<hash>.mp4. */
    public int p2pAddVirtualTask(String url, String path, int flag, int memoryMode, long memorySize) {
        final String hash = parseHash(url);
        final int code = hash == null ? ERROR_BAD_TASK : addTask(hash, false, path, hash + ".mp4", memoryMode == 1);
        post(new Runnable() {
            public void run() {
                CallBackManager.getIntance().onAddVirtualTask(code, hash);
            }
        });
        return code;
    }

    /**
     * A single video under its own hash, whose data the peers know by fHash (the file's infohash):
     * its file <path>/<HASH>.MP4. The answer carries the player port.
     */
    public int p2pAddHttpTask(final String hash, String taskName, String fHash, String path, int memoryMode,
                              long memorySize) {
        final int code = hash == null ? ERROR_BAD_TASK
                : addTask(hash, false, path, hash.toUpperCase(Locale.US) + ".MP4", memoryMode == 1);
        EngineTask t = task(hash);
        if (code == ERROR_NONE && fHash != null && !fHash.isEmpty()) {
            t.source = fHash;
        }
        post(new Runnable() {
            public void run() {
                CallBackManager.getIntance().onAddHttpTask(code, hash, mParams[PARAM_LOCAL_PORT]);
            }
        });
        return code;
    }

    /** A live channel: url "fsp://<hash>|vt=2|mn=<name>", played only. */
    public int p2pAddLiveTask(String url, String path, int memoryMode, long memorySize) {
        String hash = parseHash(url);
        final int code = hash == null ? ERROR_BAD_TASK : addTask(hash, true, path, hash + ".ts", true);
        post(new Runnable() {
            public void run() {
                CallBackManager.getIntance().onAddTask(code);
            }
        });
        return code;
    }

    /** The task may be served to the player from now on. */
    public void p2pBeginTask(String hash) {
        EngineTask t = task(hash);
        if (t != null) {
            t.begun = true;
        }
    }

    /** 1: the task is played, 0: it is downloaded; the stand-in gives neither priority. */
    public void p2pSetTaskState(String hash, int state) {
    }

    public void p2pManageTask(String hash, int cmd, int value, boolean sync) {
        EngineTask t = task(hash);
        if (t == null) {
            return;
        }
        switch (cmd) {
            case CMD_START:
                startTransfer(t);
                break;
            case CMD_STOP:
                t.running = false;
                break;
            case CMD_DELETE:
                t.running = false;
                synchronized (this) {
                    mTasks.remove(t.hash);
                }
                if (value == 1) {
                    deleteFiles(t);
                }
                break;
            default:
                break;
        }
    }

    /** The player's position in a task: the stand-in serves whole files, so it is only noted. */
    public void p2pSetDownloadPosition(String hash, int type, int position) {
        Log.d(TAG, "position " + hash + " " + position);
    }

    /** The stand-in's peers are reached through the proxy whatever the network type. */
    public void p2pSetNetType(int type) {
    }

    public void p2pSetGlobeParam(int type, int value) {
        if (type >= 0 && type < mParams.length && type != PARAM_LOCAL_PORT) {
            mParams[type] = value;
        }
    }

    public void p2pGetGlobeParam(final int type) {
        final int value = type >= 0 && type < mParams.length ? mParams[type] : -1;
        post(new Runnable() {
            public void run() {
                CallBackManager.getIntance().onGetGlobleParam(type, value);
            }
        });
    }

    /** Reports every task's state to CallBackManager. */
    public void p2pGetTaskSimpleInfo() {
        final ArrayList<P2PTaskSimpleInfo> infos = new ArrayList<P2PTaskSimpleInfo>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (EngineTask t : mTasks.values()) {
                long bytes = t.received;
                int speed = 0;
                if (t.reportedTime > 0 && now > t.reportedTime && bytes > t.reportedBytes) {
                    speed = (int) ((bytes - t.reportedBytes) * 1000 / (now - t.reportedTime));
                }
                t.reportedBytes = bytes;
                t.reportedTime = now;
                int progress = t.complete() ? 1000 : t.size > 0 ? (int) (bytes * 1000 / t.size) : 0;
                infos.add(new P2PTaskSimpleInfo(t.hash, progress, speed, t.errorCode, t.dir, t.fileName));
            }
        }
        post(new Runnable() {
            public void run() {
                CallBackManager.getIntance().onGetTaskSimpleInfo(infos);
            }
        });
    }

    private synchronized int addTask(String hash, boolean live, String dir, String fileName, boolean memory) {
        if (mTasks.containsKey(hash.toLowerCase(Locale.US))) {
            return ERROR_EXISTS;
        }
        EngineTask t = new EngineTask(hash, live, dir, fileName);
        t.memory = memory;
        File done = t.file();
        if (done.isFile()) {
            // a download finished earlier
            t.size = done.length();
            t.received = t.size;
        } else if (t.partFile().isFile()) {
            t.received = t.partFile().length();
        }
        mTasks.put(hash.toLowerCase(Locale.US), t);
        return ERROR_NONE;
    }

    private synchronized EngineTask task(String hash) {
        return hash == null ? null : mTasks.get(hash.toLowerCase(Locale.US));
    }

    private void post(Runnable r) {
        if (mCallbacks != null && !mCallbacks.isShutdown()) {
            mCallbacks.execute(r);
        }
    }

    private static String parseHash(String url) {
        if (url == null || !url.startsWith("fsp://")) {
            return null;
        }
        int end = url.indexOf('|');
        String hash = end < 0 ? url.substring(6) : url.substring(6, end);
        return hash.isEmpty() ? null : hash;
    }

    /** Tasks kept in memory (live ones, play ones without disk space) are served from the peers. */
    private synchronized void startTransfer(final EngineTask t) {
        if (t.running || t.complete() || t.memory || mWorkers == null) {
            return;
        }
        t.running = true;
        t.errorCode = ERROR_NONE;
        mWorkers.execute(new Runnable() {
            public void run() {
                download(t);
            }
        });
    }

    /** Fetches the missing pieces into the part file, then renames it. */
    private void download(EngineTask t) {
        while (t.running) {
            try {
                if (t.size < 0 && !readMeta(t)) {
                    t.errorCode = ERROR_NOT_FOUND;
                    break;
                }
                File dir = new File(t.dir);
                dir.mkdirs();
                File part = t.partFile();
                long have = part.isFile() ? part.length() / t.pieceLength * t.pieceLength : 0;
                if (!P2PUtils.isSpaceAvailable(t.dir, t.size - have)) {
                    t.errorCode = ERROR_NO_SPACE;
                    break;
                }
                RandomAccessFile out = new RandomAccessFile(part, "rw");
                try {
                    out.setLength(have);
                    out.seek(have);
                    t.received = have;
                    long started = System.currentTimeMillis();
                    long fetched = 0;
                    while (t.running && t.received < t.size) {
                        byte[] piece = fetchPiece(t, (int) (t.received / t.pieceLength));
                        if (!t.running) {
                            break; // stopped while the piece was on its way: it is not kept
                        }
                        out.write(piece);
                        t.received += piece.length;
                        fetched += piece.length;
                        t.errorCode = ERROR_NONE;
                        throttle(started, fetched);
                    }
                } finally {
                    out.close();
                }
                if (t.received >= t.size) {
                    part.renameTo(t.file());
                    break;
                }
            } catch (IOException e) {
                Log.d(TAG, "transfer " + t.hash + ": " + e);
                t.errorCode = ERROR_NET;
                sleep(RETRY_DELAY);
            }
        }
        t.running = false;
    }

    /** Keeps the transfer under the maximum download rate (KB/s, 0 for none). */
    private void throttle(long started, long fetched) {
        int rate = mParams[PARAM_MAX_DOWNLOAD_RATE];
        if (rate > 0) {
            long due = started + fetched * 1000 / (rate * 1024L);
            sleep(due - System.currentTimeMillis());
        }
    }

    private static void sleep(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean readMeta(EngineTask t) throws IOException {
        byte[] body = get(PEER_URL + "/" + t.source + "?meta");
        if (body == null) {
            return false;
        }
        try {
            JSONObject meta = new JSONObject(new String(body, "UTF-8"));
            t.pieceLength = meta.getInt("piece");
            t.size = meta.getLong("size");
            return true;
        } catch (Exception e) {
            throw new IOException("bad meta for " + t.hash);
        }
    }

    private byte[] fetchPiece(EngineTask t, int index) throws IOException {
        byte[] body = get(PEER_URL + "/" + t.source + "?index=" + index);
        if (body == null) {
            throw new IOException("piece " + index + " of " + t.hash + " not found");
        }
        return body;
    }

    /** The body of a GET, or null for a 404. */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bos.toByteArray();
    }

    private static void deleteFiles(EngineTask t) {
        t.file().delete();
        t.partFile().delete();
        File dir = new File(t.dir);
        String[] left = dir.list();
        if (left != null && left.length == 0) {
            dir.delete();
        }
    }

    /** The player's requests: /movie/<hash>[.mp4][?...] and /livestream/<hash>[?...]. */
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String hash = null;
            if (path.startsWith("/movie/")) {
                hash = path.substring("/movie/".length());
                if (hash.toLowerCase(Locale.US).endsWith(".mp4")) {
                    hash = hash.substring(0, hash.length() - 4);
                }
            } else if (path.startsWith("/livestream/")) {
                hash = path.substring("/livestream/".length());
            }
            EngineTask t = task(hash);
            if (t == null || !t.begun || (t.size < 0 && !readMeta(t))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", t.live ? "video/mp2t" : "video/mp4");
            ex.sendResponseHeaders(200, t.size);
            OutputStream os = ex.getResponseBody();
            if (t.file().isFile()) {
                copy(new FileInputStream(t.file()), os);
            } else {
                for (int i = 0; (long) i * t.pieceLength < t.size; i++) {
                    os.write(pieceForPlay(t, i));
                }
            }
            os.close();
        } finally {
            ex.close();
        }
    }

    /** A piece from the part file when the download has it, else from the peers. */
    private byte[] pieceForPlay(EngineTask t, int index) throws IOException {
        long from = (long) index * t.pieceLength;
        int len = (int) Math.min(t.pieceLength, t.size - from);
        if (from + len <= t.received && t.partFile().isFile()) {
            RandomAccessFile in = new RandomAccessFile(t.partFile(), "r");
            try {
                byte[] piece = new byte[len];
                in.seek(from);
                in.readFully(piece);
                return piece;
            } catch (IOException e) {
                // the download moved on or was renamed meanwhile: ask the peers
            } finally {
                in.close();
            }
        }
        return fetchPiece(t, index);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
