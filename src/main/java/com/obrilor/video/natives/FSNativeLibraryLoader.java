package com.obrilor.video.natives;

import android.content.Context;

import com.obrilor.video.logger.FSLogcat;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 本地库加载: loads the native libraries the app ships, from the folder the system installed
 * them in, once per process.
 */
public class FSNativeLibraryLoader {
    private static final String TAG = "FSNativeLibraryLoader";
    private static boolean loaded = false;

    /**
     * A library that fails to load is logged and the others are still loaded.
     */
    public static synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        String dir = context.getApplicationInfo().nativeLibraryDir;
        File[] libs = dir == null ? null : new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith(".so");
            }
        });
        if (libs == null) {
            return;
        }
        for (File lib : libs) {
            try {
                System.load(lib.getAbsolutePath());
            } catch (Throwable e) {
                FSLogcat.e(TAG, "load " + lib.getName() + " failed", e);
            }
        }
    }
}
