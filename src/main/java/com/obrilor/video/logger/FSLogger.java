package com.obrilor.video.logger;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务日志: user actions, ad loading and download events. Each line goes to logcat, to every
 * registered LogTransmit, and to a buffer that flush appends to the log file in WorkDir.LOG;
 * upload posts the file to the log upload URL.
 */
public class FSLogger {
    private static final String TAG = "FSLogger";
    /**
     * File names start with "logger", never with FSLogcat's "fslog" prefix, so each logger uploads
     * only its own files.
     */
    static final String FILE_PREFIX = "logger";
    static final String FILE_CURRENT = FILE_PREFIX + ".log";
    /**
     * The buffer is written to the file once it holds this many lines.
     */
    private static final int FLUSH_LINES = 20;
    /**
     * Before init (no directory yet) lines wait in the buffer; past this count the oldest go.
     */
    private static final int MAX_BUFFERED_LINES = 500;

    private static FSLogger instance = null;

    /**
     * 日志类型
     */
    public enum LT {
        ACTION, AD_LOAD_MATERIAL, AD_LOAD_PRELOAD, AD_LOAD_STRATEGY, AD_REPORT, DOWNLOAD_DISAPPEAR
    }

    /**
     * Receives every logged line, for example to hand it on to another reporting channel.
     */
    public interface LogTransmit {
        void transmit(String msg);
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final List<String> buffer = new ArrayList<String>();
    private final List<LogTransmit> transmits = new CopyOnWriteArrayList<LogTransmit>();
    private String logDir = null;

    private FSLogger() {
    }

    public static synchronized FSLogger getInstance() {
        if (instance == null) {
            instance = new FSLogger();
        }
        return instance;
    }

    /**
     * Takes the log directory from FSDirMgmt (so FSDirMgmt.init comes first) and writes what was
     * logged before.
     */
    public void init() {
        String dir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG);
        new File(dir).mkdirs();
        synchronized (this) {
            logDir = dir;
        }
        flush();
    }

    public void addLogTransmit(LogTransmit transmit) {
        if (transmit != null && !transmits.contains(transmit)) {
            transmits.add(transmit);
        }
    }

    /**
     * 信息
     */
    public void logi(LT type, String msg) {
        log("I", type, msg);
    }

    /**
     * 错误
     */
    public void loge(LT type, String msg) {
        log("E", type, msg);
    }

    /**
     * 成功
     */
    public void logs(LT type, String msg) {
        log("S", type, msg);
    }

    /**
     * 失败
     */
    public void logf(LT type, String msg) {
        log("F", type, msg);
    }

    private void log(String level, LT type, String msg) {
        String line;
        boolean full;
        synchronized (this) {
            line = dateFormat.format(new Date()) + "|" + level + "|" + type + "|" + msg;
            buffer.add(line);
            if (buffer.size() > MAX_BUFFERED_LINES) {
                buffer.remove(0);
            }
            full = buffer.size() >= FLUSH_LINES;
        }
        FSLogcat.i(TAG, line);
        for (LogTransmit transmit : transmits) {
            try {
                transmit.transmit(line);
            } catch (Exception e) {
                FSLogcat.e(TAG, "transmit failed", e);
            }
        }
        if (full) {
            flush();
        }
    }

    /**
     * Appends the buffered lines to the log file. Before init, or when the file cannot be
     * written, they stay in the buffer.
     */
    public synchronized void flush() {
        if (logDir == null || buffer.isEmpty()) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(logDir, FILE_CURRENT), true), "UTF-8");
            for (String line : buffer) {
                writer.write(line);
                writer.write('\n');
            }
            writer.flush();
            buffer.clear();
        } catch (Exception e) {
            FSLogcat.e(TAG, "flush failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Closes the current log file under a time-stamped name and posts every closed file to
     * FSConfig's URL_POST_LOG_FILE. A file is deleted once the server took it and stays for the
     * next upload otherwise.
     */
    public void upload() {
        File[] files;
        synchronized (this) {
            flush();
            if (logDir == null) {
                return;
            }
            File current = new File(logDir, FILE_CURRENT);
            if (current.length() > 0) {
                String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
                current.renameTo(new File(logDir, FILE_PREFIX + "_" + stamp + ".log"));
            }
            files = new File(logDir).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(FILE_PREFIX + "_");
                }
            });
        }
        if (files == null) {
            return;
        }
        String url = FSConfig.getInstance().getString(FSConfig.ConfigID.URL_POST_LOG_FILE);
        for (File file : files) {
            try {
                FSHttp.defaultHttpClient().post(url, file.getAbsolutePath(), new FSHttpHandler(file) {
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
                FSLogcat.e(TAG, "upload " + file + " failed", e);
            }
        }
    }
}
