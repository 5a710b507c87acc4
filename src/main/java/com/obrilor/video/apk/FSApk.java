package com.obrilor.video.apk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用下载安装: downloads the APK an ad points to with the system DownloadManager into the ad APK
 * folder and opens the installer when it is complete.
 */
public class FSApk {
    private static final String TAG = "FSApk";
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static FSApk instance = null;

    private Context mContext = null;
    private String mDir = null;
    /**
     * Downloads still running: DownloadManager id to the file they fill.
     */
    private final Map<Long, File> mDownloads = new HashMap<Long, File>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            File file;
            synchronized (FSApk.this) {
                file = mDownloads.remove(id);
            }
            if (file != null && isSuccessful(id)) {
                install(file);
            }
        }
    };

    private FSApk() {
    }

    public static synchronized FSApk getInstance() {
        if (instance == null) {
            instance = new FSApk();
        }
        return instance;
    }

    /**
     * @param apkDir the folder the APKs are saved in (FSDirMgmt WorkDir.AD_APK)
     */
    public synchronized void init(Context context, String apkDir) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDir = apkDir;
        new File(mDir).mkdirs();
        mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public synchronized void destroy() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                FSLogcat.e(TAG, "unregister failed", e);
            }
            mContext = null;
        }
        mDownloads.clear();
    }

    /**
     * Starts the download of the APK at url, shown with title in the download notification. An
     * APK downloaded before goes to the installer at once; one being downloaded is not fetched a
     * second time.
     *
     * @param allowedMeteredNetwork whether it may be fetched over mobile data
     */
    public synchronized void download(String url, String title, boolean allowedMeteredNetwork) {
        File file = new File(mDir, FSDigest.sha1(url) + ".apk");
        if (mDownloads.containsValue(file)) {
            return;
        }
        if (file.isFile() && file.length() > 0) {
            install(file);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType(APK_MIME_TYPE);
        request.setAllowedOverMetered(allowedMeteredNetwork);
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = getDownloadManager().enqueue(request);
        mDownloads.put(id, file);
        FSLogcat.d(TAG, "download " + url + " as " + id);
    }

    private DownloadManager getDownloadManager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private boolean isSuccessful(long id) {
        Cursor cursor = null;
        try {
            cursor = getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } catch (Exception e) {
            FSLogcat.e(TAG, "query " + id + " failed", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void install(File file) {
        Context context = mContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FSLogcat.e(TAG, "install " + file + " failed", e);
        }
    }
}
