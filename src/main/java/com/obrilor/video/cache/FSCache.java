package com.obrilor.video.cache;

import android.content.Context;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDigest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 接口数据缓存: the last answer of a backend request is kept as a file in WorkDir.CACHE_DAS named
 * by the SHA-1 of its key (the request URL), so a screen can show it before the fresh answer
 * arrives. FSDirMgmt is initialised first.
 */
public class FSCache {
    private static final String TAG = "FSCache";
    private static FSCache instance = null;

    private String mDir = null;

    /**
     * A cached answer and when it was stored.
     */
    public static class Entry {
        private final String content;
        private final long time;

        Entry(String content, long time) {
            this.content = content;
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        /**
         * When the answer was stored (System.currentTimeMillis()).
         */
        public long getTime() {
            return time;
        }

        /**
         * True when the answer is older than maxAgeMillis.
         */
        public boolean isExpired(long maxAgeMillis) {
            return System.currentTimeMillis() - time > maxAgeMillis;
        }
    }

    private FSCache() {
    }

    public static synchronized FSCache getInstance() {
        if (instance == null) {
            instance = new FSCache();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        mDir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS);
        if (mDir != null) {
            new File(mDir).mkdirs();
        }
    }

    /**
     * The file the answer for key is kept in (written whole by the request's handler), or null
     * before init.
     */
    public synchronized File getFile(String key) {
        return mDir == null ? null : new File(mDir, FSDigest.sha1(key));
    }

    /**
     * The answer stored for key, or null when there is none (or no cache before init).
     */
    public synchronized Entry get(String key) {
        File file = getFile(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return new Entry(new String(bos.toByteArray(), "UTF-8"), file.lastModified());
        } catch (Exception e) {
            FSLogcat.e(TAG, "read " + key + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
