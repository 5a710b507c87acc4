package com.obrilor.video.cache;

import android.content.Context;

import com.obrilor.video.config.FSDirMgmt;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 接口数据缓存: the folder (WorkDir.CACHE_DAS) where FSDas keeps the last answer of each cached
 * request. Its init prepares the folder before FSDas is initialised; FSDirMgmt comes first.
 */
public class FSCache {
    /**
     * An answer is written to "<name>.tmp" and then renamed; such a file left over was cut off
     * by the process ending.
     */
    private static final String TMP_SUFFIX = ".tmp";
    private static FSCache instance = null;

    private FSCache() {
    }

    public static synchronized FSCache getInstance() {
        if (instance == null) {
            instance = new FSCache();
        }
        return instance;
    }

    /**
     * Creates the cache folder and deletes half-written answers; the complete ones stay.
     */
    public synchronized void init(Context context) {
        String path = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS);
        if (path == null) {
            return;
        }
        File dir = new File(path);
        dir.mkdirs();
        File[] unfinished = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith(TMP_SUFFIX);
            }
        });
        if (unfinished != null) {
            for (File f : unfinished) {
                f.delete();
            }
        }
    }
}
