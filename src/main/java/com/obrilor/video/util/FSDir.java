package com.obrilor.video.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 目录工具
 */
public class FSDir {

    public static boolean exist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * Creates the directory and its missing parents. True when it exists afterwards.
     */
    public static boolean createDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes what the directory holds (sub-directories with their contents) and keeps the
     * directory itself. With a filter only the entries it accepts go; null takes all.
     */
    public static void clear(String path, FilenameFilter filter) {
        if (!exist(path)) {
            return;
        }
        File dir = new File(path);
        File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f);
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
