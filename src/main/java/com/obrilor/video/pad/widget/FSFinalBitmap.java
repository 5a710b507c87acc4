/*
 * Holds one shared FinalBitmap loader with a given disk cache path and fixed cache limits;
 * getInstance returns null until init runs, and clearCache and destroy do nothing before then.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

public class FSFinalBitmap {
    
    private static FinalBitmap instance = null;

    public static void init(Context context, String path) {
        instance = FinalBitmap.create(context);
        instance.configDiskCachePath(path);
        // 8 * 1024 * 1024 bytes is 8 MiB of memory cache; the disk cache below allows 32 MiB.
        instance.configMemoryCacheSize(8 * 1024 * 1024);
        instance.configDiskCacheSize(32 * 1024 * 1024);
    }
    
    public static FinalBitmap getInstance() {
        return instance;    
    }
    
    public static void clearCache() {
        if (instance != null) {
            instance.clearCache();
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.closeCache();
        }
    }

}
