package com.tencent.assistant.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.assistant.SdkContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's directories and small file helpers. The base directory is "tencent/superapp" on the
 * external storage when it is mounted, else "superapp" in the app's files directory.
 */
public class FileUtils {

    private static Context context() {
        return SdkContext.getInstance().getContext2();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external storage root, ending with a separator. */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /** The app's files directory. */
    public static String getInternalStoragePath() {
        return context().getFilesDir().getPath();
    }

    public static String getBaseDir() {
        String dir = isSdCardAvailable() ? getExternalStoragePath() + "tencent/superapp"
                : getInternalStoragePath() + "/superapp";
        return getDirectoryPath(dir, true);
    }

    /** Web view storage (app cache, databases, geolocation). */
    public static String getAppDataDir() {
        return context().getDir("superapp_webview", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Where APKs go when no storage with a ".bao" marker is found. */
    public static String getDefaultStorageDir() {
        return getInternalStoragePath() + "/superapp/apk";
    }

    /** The path itself; with create, the directory is made first (null when that fails). */
    public static String getDirectoryPath(String path, boolean create) {
        File dir = new File(path);
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** Free space of the external storage in MB (0 when it is not mounted). */
    public static long getSdCardFreeSpace() {
        if (!isSdCardAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Copies the file into the stream; false when it can't be read. */
    public static boolean readFile(String path, OutputStream out) {
        if (path == null || out == null || !new File(path).isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean readToStream(String path, OutputStream out) {
        return readFile(path, out);
    }

    /** The file's text, "" when it can't be read. */
    public static String readTextFile(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return readFile(path, out) ? new String(out.toByteArray()).trim() : "";
    }

    public static boolean writeFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** Writes text to a file of that name in the base directory; mode 0 replaces it. */
    public static boolean writeFile(String name, String text, int mode) {
        String dir = getBaseDir();
        if (dir == null || text == null) {
            return false;
        }
        File file = new File(dir, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, mode != 0);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
