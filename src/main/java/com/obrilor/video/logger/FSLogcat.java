/*
 * Routes the app's log calls to Android logcat and, while file logging is on, also to a debug log
 * file, then uploads and prunes those files. Every log method is silent unless DEBUG is set; a
 * file line also needs mLogToFile, a whitelisted tag (or the wildcard tag) and a level at or above
 * mFileLogAllowedLevel. trackIssue looks up a title in the list built by getIssuesHardcode,
 * switches on debug and file logging with that issue's tags and level, schedules an upload, and
 * later a task switches both off. All of this is static state shared by every caller.
 */
package com.obrilor.video.logger;

import android.util.Log;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTask;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Logcat
 */
public class FSLogcat {
    private static final String TAG = "FSLogcat";
    /**
     * Master switch checked first by every log method and by the file-log setters; it starts true
     * and is turned off by the delayed disable task after tracking.
     */
    private static boolean DEBUG = true;
    private static boolean mLogToFile = false;
    /**
     * Tags whose messages may go to the file; null until the first enableFileLogTag call and set
     * back to null when file logging is closed, which blocks all file output.
     */
    private static ArrayList<String> mFileLogWhitelist = null;
    /**
     * Lowest Android log priority that reaches the file; reset to ERROR whenever file logging is
     * opened or closed.
     */
    private static int mFileLogAllowedLevel = Log.ERROR;
    
    /**
     * Acts as a wildcard: if this string is in the whitelist, isLogToFile(tag) accepts any
     * non-null tag.
     */
    private static final String TAG_ENABLE_ALL = "AEFUDWYN";
    private static final String DEFAULT_TAG = "obrilor";
    private static final int DEFAULT_LOG_LEVEL = Log.ERROR;
    /**
     * Name prefix shared by the file logger and by the filter that picks files to clean and
     * upload.
     */
    private static final String FILE_PREFIX = "fslog";
    private static final long LOG_EXPIRE_DAYS = 3;
    /**
     * Size limit in bytes for uploading over a mobile network; Wi-Fi uploads have no limit.
     */
    private static final long CELLULAR_UPLOAD_MAX_FILESIZE = 8192;
    private static final String ISSUE_TITLE_ENCODING = "UTF-8";
    private static final int MAX_ISSUE_NUM = 2;
    private static final int MAX_WHITELIST_SIZE = 20;
    
    /**
     * Issue definitions built lazily by getIssuesHardcode; trackIssue does nothing while this is
     * null.
     */
    private static ArrayList<_Issue> mIssues = null;

    /*
     * available methods with tag
     * v d i w e
     */

    public static void init() {
        // Prunes old log files before scheduling the upload, so stale files are not picked as the
        // upload candidate.
        cleanExpiredLog(); // clean expired log when init

        // always upload if there is log
        upload(35);
    }
    
    /**
     * Turning on reopens the file log and clears the tag list and level, so callers must add tags
     * and set the level after this call. The method is a no-op when DEBUG is false, so debug must
     * be enabled first and disabled last.
     */
    public static void setLogToFile(boolean set) {
        if (DEBUG == false) {
            return;
        }
        
        if (set) {
            initFileLog();
            mLogToFile = true;
        } else {
            mLogToFile = false;
            closeFileLog();
        }
    }


    /**
     * Ignored unless debug and file logging are both on; a duplicate tag is skipped, and once 20
     * tags are held further tags are silently dropped.
     */
    public static void enableFileLogTag(String tag) {
        if (isLogToFile() == false) {
            return;
        }
        
        try {
            if (mFileLogWhitelist == null) {
                mFileLogWhitelist = new ArrayList<String>();
            }
            if (!mFileLogWhitelist.contains(tag) && mFileLogWhitelist.size() < MAX_WHITELIST_SIZE) {
                mFileLogWhitelist.add(tag);
            }
        } catch (Exception e) {}
    }

    /**
     * Removes only the first matching entry; does nothing when file logging is off or no list
     * exists yet.
     */
    public static void disableFilelogTag(String tag) {
        if (isLogToFile() == false || mFileLogWhitelist == null) {
            return;
        }
        
        try {
            int index = mFileLogWhitelist.indexOf(tag);
            if (-1 != index) {
                mFileLogWhitelist.remove(index);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Values outside VERBOSE..ASSERT fall back to ERROR: for example 0 becomes 6, while
     * Log.VERBOSE (2) is kept and lets every level through.
     */
    public static void setFileLogLevel(int allowedLoglevel) {
        if (isLogToFile() == false) {
            return;
        }
        if (allowedLoglevel < Log.VERBOSE || allowedLoglevel > Log.ASSERT) {
            mFileLogAllowedLevel = DEFAULT_LOG_LEVEL;
        } else {
            mFileLogAllowedLevel = allowedLoglevel;
        }
    }
    

    /**
     * Public view of an issue offered to the user: only its title and reproduce prompt, with null
     * inputs replaced by empty strings.
     */
    public static class Issue {
        private String mTitle = "";
        private String mReproducePrompt = "";
        
        public Issue(String title, String reprPrompt) {
            if (title != null) {
                mTitle = title;
            }
            if (reprPrompt != null) {
                mReproducePrompt = reprPrompt;
            }
        }

        public String getReproducePrompt() {
            return mReproducePrompt;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Internal issue record that also carries the tags and log level to switch on when the user
     * reports this issue.
     */
    private static class _Issue {
        private String mTitle = "";
        private ArrayList<String> mTagWhitelist = null;
        private int mAllowedLevel = DEFAULT_LOG_LEVEL;
        private String mReproducePrompt = "";
        private _Issue(String title, ArrayList<String>tags, int loglevel, String reproducePropmt) {
            if (title != null) {
                mTitle = title;
            }
            // Keeps the caller's list itself, so trimming in getTagWhitelist changes that list.
            mTagWhitelist = tags;
            mAllowedLevel = loglevel;
            if (reproducePropmt != null) {
                mReproducePrompt = reproducePropmt;
            }
        }

        private String getTitle() {
            return mTitle;
        }

        private String getReproducePrompt() {
            return mReproducePrompt;
        }

        /**
         * Trims the stored list from the end down to 20 entries before returning it; if trimming
         * throws, the whitelist becomes null, which makes trackIssue give up.
         */
        private ArrayList<String> getTagWhitelist() {
            if (mTagWhitelist != null && mTagWhitelist.size() > MAX_WHITELIST_SIZE) {
                try {
                    while (mTagWhitelist.size() > MAX_WHITELIST_SIZE) {
                        mTagWhitelist.remove(mTagWhitelist.size() -1);
                    }
                } catch (Exception e) {
                    mTagWhitelist = null;
                }
            }
            return mTagWhitelist;
        }

        private int getAllowedLevel() {
            return mAllowedLevel;
        }
    }
    
    public interface IssuesCallback {
        public void onSuccess(ArrayList<Issue> issueList);
        public void onFailed(String errmsg);
    }

    /**
     * Builds the fixed issue list on first call and caches it; later calls hand the cached list to
     * the callback. onFailed is not called on any path here.
     */
    public static void getIssuesHardcode(IssuesCallback icb) {
        if (mIssues != null) {
            try {
                icb.onSuccess(getIssues(mIssues));
            } catch (Exception e) {}
            return;
        }

        try {
            // Assigned before the entries are added, so if building throws, a partial list stays
            // cached and is what later calls return.
            mIssues = new ArrayList<_Issue>();
            ArrayList<String> tagWhitelist = new ArrayList<String>();
            
            tagWhitelist.add("FSDevice");
            tagWhitelist.add("action");
            tagWhitelist.add("FeedbackActivity");
            tagWhitelist.add("sdcard");
            tagWhitelist.add("SettingActivity");
            // The first issue records DEBUG and above for the device, settings, feedback and
            // storage related tags.
            mIssues.add(new _Issue("没法缓存到SD卡", tagWhitelist, Log.DEBUG, "请您填写问题描述后提交，小风会努力解决"));

            tagWhitelist = new ArrayList<String>();
            tagWhitelist.add(TAG_ENABLE_ALL);
            // The second issue uses the wildcard tag, so every tag is written at DEBUG and above.
            mIssues.add(new _Issue("已经缓存的视频看不了", tagWhitelist, Log.DEBUG, null));

            icb.onSuccess(getIssues(mIssues));
        } catch (Exception e) {
        }
    }
    
    /**
     * Matches the title exactly against the cached issues; without a prior getIssuesHardcode call,
     * mIssues is null and nothing happens.
     */
    public static void trackIssue(String title, String description, String contact) {
        if (title == null || title.isEmpty()) {
            return;
        }

        description = wrapMsg(description);
        contact = wrapMsg(contact);
        
        if (mIssues == null) {
            return;
        }

        int index = -1;
        try {
            for (int i = 0; i < mIssues.size(); ++i) {
               if (mIssues.get(i).getTitle().equals(title)) {
                   index = i;
                   break;
               }
            }
        } catch (Exception e) {}
        // An unknown title, or an issue with no tags, leaves logging state untouched.
        if (-1 != index) {
            ArrayList<String> tagWhitelist = mIssues.get(index).getTagWhitelist();
            int allowedLevel = mIssues.get(index).getAllowedLevel();
            if (tagWhitelist == null || tagWhitelist.isEmpty()) {
                return;
            }
            // Order matters: setLogToFile is ignored unless DEBUG is already true, and it clears
            // the whitelist and level, so tags and level are applied only after it.
            setDebug(true);
            setLogToFile(true);
            
            for (String tag: tagWhitelist) {
                enableFileLogTag(tag);
            }
            setFileLogLevel(allowedLevel);
            try {
                String sid = FSApp.getInstance().getSid();
                String brandModel = FSDevice.OS.getBrand() + "_" + FSDevice.OS.getModel();
                String sdkVer = FSDevice.OS.getVersion();
                // First line written to the new file log, recording the report and device context
                // so the uploaded file can be matched to it.
                String log = String.format(
                        "START TRACKING issue:%s, desc:%s, contact:%s, sid:%s, device:%s, " +
                                "sdkver:%s, tags:%s, loglevel:%d",
                        title, description, contact, sid, brandModel, sdkVer, tagWhitelist.toString(), allowedLevel);
                FsDebugFileLog.logMessage(log);
            } catch (Exception e) {}
            // Schedules an upload for 120; the disable task below is given 117, so file logging is
            // switched off before this upload runs.
            upload(120);

            try {
                // Delayed switch-off of tracking; a delay of 117 is passed to the executor.
                FSExecutor.getInstance().submit(new disableFileLogTask(), 117L);
            } catch (Exception e) {
                // just disable immediately if failed to handle the task
                setLogToFile(false);
                // File logging is closed before DEBUG is cleared because setLogToFile returns
                // early once DEBUG is false.
                setDebug(false);
            }
        }
    }

    /**
     * Queues an UploadTask with the given delay; scheduling errors are swallowed, so a failure
     * just means no upload.
     */
    public static void upload(int delaySec) {
        try {
            FSExecutor.getInstance().submit(new UploadTask(), delaySec);
        } catch (Exception e) {}
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    /**
     * Always goes to logcat when DEBUG is on; the file gets "I,tag,msg" only if the tag and INFO
     * pass the file-log checks. The other level methods follow the same pattern with their own
     * letter and level.
     */
    public static void i(String tag, String msg) {
        if (DEBUG == true) {
            Log.i(tag, wrapMsg(msg));
            if (isLogToFile(tag, Log.INFO)) {
                FsDebugFileLog.logMessage("I,"+tag+","+wrapMsg(msg));
            }
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG == true) {
            Log.i(tag, wrapMsg(msg), tr);
            if (isLogToFile(tag, Log.INFO)) {
                // The stack trace goes on the lines after the message, so one file entry can span
                // several lines.
                FsDebugFileLog.logMessage("I,"+tag+","+wrapMsg(msg)+"\n"+Log.getStackTraceString(tr));
            }
        }
    }
    
    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG == true) {
            Log.d(tag, wrapMsg(msg));
            if (isLogToFile(tag, Log.DEBUG)) {
                FsDebugFileLog.logMessage("D,"+tag+","+wrapMsg(msg));
            }
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG == true) {
            Log.d(tag, wrapMsg(msg), tr);
            if (isLogToFile(tag, Log.DEBUG)) {
                FsDebugFileLog.logMessage("D,"+tag+","+wrapMsg(msg)+"\n"+Log.getStackTraceString(tr));
            }
        }
    }
    
    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG == true) {
            Log.v(tag, wrapMsg(msg));
            if (isLogToFile(tag, Log.VERBOSE)) {
                FsDebugFileLog.logMessage("V,"+tag+","+wrapMsg(msg));
            }
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG == true) {
            Log.v(tag, wrapMsg(msg), tr);
            if (isLogToFile(tag, Log.VERBOSE)) {
                FsDebugFileLog.logMessage("V,"+tag+","+wrapMsg(msg)+"\n"+Log.getStackTraceString(tr));
            }
        }
    }
    
    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG == true) {
            Log.e(tag, wrapMsg(msg));
            // With the default ERROR threshold (6), this is the lowest level that reaches the file
            // without setFileLogLevel; i() at INFO (4) fails 6 <= 4.
            if (isLogToFile(tag, Log.ERROR)) {
                FsDebugFileLog.logMessage("E,"+tag+","+wrapMsg(msg));
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG == true) {
            Log.e(tag, wrapMsg(msg), tr);
            if (isLogToFile(tag, Log.ERROR)) {
                FsDebugFileLog.logMessage("E,"+tag+","+wrapMsg(msg)+"\n"+Log.getStackTraceString(tr));
            }
        }
    }


    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG == true) {
            Log.w(tag, wrapMsg(msg));
            if (isLogToFile(tag, Log.WARN)) {
                FsDebugFileLog.logMessage("W,"+tag+","+wrapMsg(msg));
            }
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG == true) {
            Log.w(tag, wrapMsg(msg), tr);
            if (isLogToFile(tag, Log.WARN)) {
                FsDebugFileLog.logMessage("W,"+tag+","+wrapMsg(msg)+"\n"+Log.getStackTraceString(tr));
            }
        }
    }


    /**
     * Suggest call this function instead of Log.e when debugging
     * @param msg
     */
    public static void Logger(String msg) {
        if (DEBUG == true) {
            Log.e(DEFAULT_TAG, wrapMsg(msg));
        }
    }

    /**
     * Replaces null with the text "null" so the logcat calls and string concatenation always get a
     * message.
     */
    private static String wrapMsg(String msg) {
        if (msg == null) {
            msg = "null";
        }
        return msg;
    }

    /**
     * Anything that is not a regular file, or that throws while being checked, counts as expired.
     * The limit is 3 * 24 * 3600 * 1000 = 259,200,000 ms, computed as long because the day count
     * is long.
     */
    private static boolean isExpired(File file) {
        boolean isExpired = true;
        long expiremill = LOG_EXPIRE_DAYS * 24 * 3600 * 1000;
        try {
            if (file.isFile()) {
                if ((System.currentTimeMillis() - file.lastModified() <= expiremill)) {
                    isExpired = false;
                }
            }
        } catch (Exception e) {}
        return isExpired;
    }

    /**
     * Deletes every prefixed file in the log directory older than three days; a missing directory
     * or any error skips cleanup quietly.
     */
    private static void cleanExpiredLog() {
        try {
            File logdir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG));
            if (logdir.exists()) {
                File [] filelist = logdir.listFiles(new LogFileNameFilter());
                if (filelist != null) {
                    for (File f : filelist) {
                        if (isExpired(f)) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Accepts any name starting with the prefix, so both raw logs and their zipped copies match.
     */
    private static class LogFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return (filename != null && filename.startsWith(FILE_PREFIX));
        }
    }

    /**
     * Switches file logging off before clearing DEBUG, in the order setLogToFile needs.
     */
    private static class disableFileLogTask extends FSTask {
        @Override
        public void proc() {
            FSLogcat.setLogToFile(false);
            FSLogcat.setDebug(false);
        }
    }
    
    /**
     * Uploads at most one file per run: the most recently modified prefixed file. If that file is
     * expired, nothing is uploaded, even if older files exist.
     */
    private static class UploadTask extends FSTask {
        @Override
        public void proc() {
            // upload log according to current condition
            try {
                File logdir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG));
                if (logdir.exists()) {
                    File [] filelist = logdir.listFiles(new LogFileNameFilter());
                    if (filelist != null) {
                        File candidate = null;
                        for (File f : filelist) {
                            if (f.isFile()) {
                                if (candidate == null) {
                                    candidate = f;
                                } else {
                                    if (f.lastModified() > candidate.lastModified()) {
                                        candidate = f;
                                    }
                                }
                            }
                        }

                        if (candidate == null) {
                            return;
                        }

                        File f;
                        if (!isExpired(candidate)) {
                            // compress if is not zip
                            if (!candidate.getName().endsWith(".zip")) {
                                // Appends .zip to the full path, so fslog123 becomes fslog123.zip
                                // in the same directory; the original is deleted after zipping, so
                                // a later run finds only the zip.
                                String path = candidate.getAbsoluteFile() + ".zip";
                                File zipFile = new File(path);
                                FSFile.zip(candidate, zipFile);
                                candidate.delete();
                                f = zipFile;
                            } else {
                                f = candidate;
                            }
                            // Stops here if zipping did not produce a file.
                            if (!f.exists()) {
                                return;
                            }
                        } else {
                            return;
                        }

                        FSApp.NetType type = FSApp.getInstance().getCurrentNetType();
                        long filesize = f.length();
                        // Sends the file over Wi-Fi at any size, or over mobile data only up to
                        // 8192 bytes; any other network type keeps the file for a later run.
                        if ((type == FSApp.NetType.MOBILE && filesize <= CELLULAR_UPLOAD_MAX_FILESIZE)
                                || type == FSApp.NetType.WIFI) {
                            // upload
                            String urlPostLogFile = FSConfig.getInstance().getString(FSConfig.ConfigID.URL_POST_LOG_FILE);
                            String localfile = f.getAbsolutePath();
                            // The handler is built with the file, and onSuccess casts obj back to
                            // File to delete it; on error, failure or retry the file stays for the
                            // next upload.
                            FSHttp.defaultHttpClient().post(urlPostLogFile, localfile, new FSHttpHandler(f) {
                                @Override
                                public void onError(FSHttpRequest req, String msg) {
                                }

                                @Override
                                public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                                }

                                @Override
                                public void onRetry(FSHttpRequest req, String msg) {
                                }

                                @Override
                                public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                                    try {
                                        File logfile = (File) obj;
                                        logfile.delete();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
            }
        }
    }
    
    
    /**
     * Only changes the flag; callers that also toggle file logging must order the calls around it.
     */
    private static void setDebug(boolean set) {
        DEBUG = set;
    }
    
    /**
     * Resets the level and empties the whitelist before opening the file log in the log directory
     * with the shared prefix.
     */
    private static void initFileLog() {
        mFileLogAllowedLevel = DEFAULT_LOG_LEVEL;
        try {
            if (mFileLogWhitelist != null) {
                mFileLogWhitelist.clear();
            }
            FsDebugFileLog.init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG), FILE_PREFIX);
        } catch (Exception e) {}
    }

    /**
     * Also drops the whitelist to null, so isLogToFile(tag) stays false until tags are enabled
     * again.
     */
    private static void closeFileLog() {
        mFileLogAllowedLevel = DEFAULT_LOG_LEVEL;
        try {
            if (mFileLogWhitelist != null) {
                mFileLogWhitelist.clear();
                mFileLogWhitelist = null;
            }
            FsDebugFileLog.close();
        } catch (Exception e) {}
    }
    
    /**
     * Base condition for every file write and for the public file-log setters.
     */
    private static boolean isLogToFile() {
        return (DEBUG == true && mLogToFile == true);
    }

    /**
     * check the conditions of tag
     */
    private static boolean isLogToFile(String tag) {
        // A tag passes if it is listed itself or if the wildcard is listed; a null tag never
        // passes.
        boolean result = false;
        if (isLogToFile() == false || mFileLogWhitelist == null || tag == null) {
            return result;
        }
        try {
            if (mFileLogWhitelist.contains(tag) || mFileLogWhitelist.contains(TAG_ENABLE_ALL)) {
                result = true;
            }
        } catch (Exception e) {}

        return result;
    }
    
    /**
     * check the conditions of log level
     */
    private static boolean isLogToFile(int loglevel) {
        if (isLogToFile() == false) {
            return false;
        }
        
        // Example with the level set to DEBUG (3): WARN (5) passes since 3 <= 5, VERBOSE (2) does
        // not; values outside 2..7 always fail.
        return (loglevel >= Log.VERBOSE && loglevel <= Log.ASSERT) && (mFileLogAllowedLevel <= loglevel);
    }
    
    /**
     * check the conditions of file, tag and log level
     */
    private static boolean isLogToFile(String tag, int loglevel) {
        // Both checks repeat the base condition, so the file write also needs DEBUG and
        // mLogToFile.
        return (isLogToFile(tag) && isLogToFile(loglevel));
    }
    
    /**
     * Copies only titles and prompts, keeping tag lists and levels internal; returns an empty list
     * for null input.
     */
    private static ArrayList<Issue> getIssues(ArrayList<_Issue> _issues) {
        ArrayList<Issue> result = new ArrayList<Issue>();
        if (_issues != null) {
            try {
                for (_Issue i : _issues) {
                    result.add(new Issue(i.getTitle(), i.getReproducePrompt()));
                }
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Exercises the gating: the first half expects only whitelisted tags at allowed levels in the
     * file. After DEBUG is cleared, setLogToFile, enableFileLogTag and setFileLogLevel all return
     * early and every log call is skipped, so nothing from the second half should appear anywhere.
     */
    public static void test() {
        setLogToFile(true);
        enableFileLogTag("test");
        i("info,default tag, should NOT see it");
        e("info,default tag, should NOT see it");
        e("test", "info, test tag, should see it");
        e("test2", "info, test2 tag, should NOT see it");
        enableFileLogTag("test2");
        e("test2", "error, test2 tag, should see it");
        setFileLogLevel(Log.VERBOSE);
        v("test2", "verbose, test2 tag you should see it");
        DEBUG = false;
        setLogToFile(true);
        enableFileLogTag("test");
        i("info,default tag you should NOT see it");
        i("test", "info, test tag you should NOT see it");
        i("testt", "info, testt tag you should NOT see it");
        e("test2", "error, test2 tag you should NOT see it");
        setFileLogLevel(Log.VERBOSE);
        v("test3", "verbose, test3 tag you should NOT see it");
    }
}
