/*
 * Static wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * rather than failing. The pairs d and debug, and i and info, behave identically.
 */
package com.tencent.assistant.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK log: goes to logcat; the three-argument log also appends the line to a file under
 * FileUtils.getBaseDir().
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs to logcat first, so the line is kept even when there is no base directory or the file
     * write fails.
     */
    public static void log(String tag, String msg, String fileName) {
        log(tag, msg);
        String dir = FileUtils.getBaseDir();
        if (dir == null) {
            return;
        }
        FileWriter writer = null;
        try {
            // The mkdirs result is ignored; if the directory is still missing, the FileWriter
            // constructor throws and the warning below is logged.
            new File(dir).mkdirs();
            // Append mode keeps earlier lines. Each call opens the file and closes it once.
            writer = new FileWriter(new File(dir, fileName), true);
            // Each line is milliseconds since the epoch, the tag and the message, separated by
            // single spaces.
            writer.write(System.currentTimeMillis() + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            // Write failures are only reported to logcat; the caller never sees them.
            Log.w(tag, "log file " + fileName + ": " + e);
        } finally {
            // The writer is still null here when the FileWriter constructor threw, and
            // closeQuietly accepts that.
            IoUtils.closeQuietly(writer);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
