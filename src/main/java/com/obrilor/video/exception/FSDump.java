package com.obrilor.video.exception;

import android.content.Context;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃转储: an uncaught exception is written, with what identifies the app and device, to a dump
 * file in WorkDir.LOG before the process goes down; upload() posts the dumps to the log upload
 * URL and deletes each one the server took.
 */
public class FSDump {
    private static final String TAG = "FSDump";
    static final String FILE_PREFIX = "dump_";

    private static FSDump instance = null;

    private String mDir = null;

    private FSDump() {
    }

    public static synchronized FSDump getInstance() {
        if (instance == null) {
            instance = new FSDump();
        }
        return instance;
    }

    /**
     * Catches the uncaught exceptions of every thread; after the dump is written the handler
     * that was there before runs as usual. FSDirMgmt is initialised first.
     */
    public synchronized void init(Context context) {
        mDir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof DumpHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new DumpHandler(current));
        }
    }

    private class DumpHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        DumpHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                dump(thread, ex);
                FSLogger.getInstance().flush();
            } catch (Throwable e) {
                // the dump must never hide the crash itself
            }
            if (next != null) {
                next.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Writes one dump file for the exception; null when there is no dump folder.
     */
    synchronized File dump(Thread thread, Throwable ex) {
        if (mDir == null) {
            return null;
        }
        Date now = new Date();
        File file = new File(mDir, FILE_PREFIX
                + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now) + ".txt");
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        FSApp app = FSApp.getInstance();
        String text = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "\n"
                + "app: " + app.getType() + " " + app.getVersion() + "\n"
                + "fudid: " + app.getFudid() + "\n"
                + "device: " + FSDevice.OS.getBrand() + " " + FSDevice.OS.getModel()
                + ", android " + FSDevice.OS.getVersion() + "\n"
                + "thread: " + thread.getName() + "\n\n"
                + stack;
        OutputStreamWriter writer = null;
        try {
            new File(mDir).mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text);
        } catch (Exception e) {
            FSLogcat.e(TAG, "dump failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return file;
    }

    /**
     * Posts each dump file to FSConfig's URL_POST_LOG_FILE; a dump is deleted once the server
     * took it and stays for the next start otherwise.
     */
    public void upload() {
        File[] dumps = mDir == null ? null : new File(mDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(FILE_PREFIX);
            }
        });
        if (dumps == null) {
            return;
        }
        String url = FSConfig.getInstance().getString(FSConfig.ConfigID.URL_POST_LOG_FILE);
        for (File dump : dumps) {
            try {
                FSHttp.defaultHttpClient().post(url, dump.getAbsolutePath(), new FSHttpHandler(dump) {
                    @Override
                    public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                        ((File) obj).delete();
                    }

                    @Override
                    public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                        FSLogcat.e(TAG, "upload " + ((File) obj).getName() + " failed: " + resp.getMsg());
                    }

                    @Override
                    public void onError(FSHttpRequest req, String errMsg) {
                        FSLogcat.e(TAG, "upload failed: " + errMsg);
                    }

                    @Override
                    public void onRetry(FSHttpRequest req, String reason) {
                    }
                });
            } catch (Exception e) {
                FSLogcat.e(TAG, "upload " + dump + " failed", e);
            }
        }
    }
}
