package com.obrilor.video.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具
 */
public class FSFile {

    /**
     * Reads a text file from the APK assets as UTF-8. A missing or unreadable file gives null.
     */
    public static String readAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Packs the file src as the single entry of the zip archive dst. On failure dst is removed
     * and false is returned.
     */
    public static boolean zip(File src, File dst) {
        FileInputStream in = null;
        ZipOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new ZipOutputStream(new FileOutputStream(dst));
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            out.close();
            out = null;
            return true;
        } catch (Exception e) {
            close(out);
            out = null;
            dst.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
