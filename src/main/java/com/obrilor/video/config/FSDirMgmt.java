package com.obrilor.video.config;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 目录管理: the app's working folders under one root (logs, config, caches, ads, updates ...)
 * and the media folder for downloads on a chosen storage volume. Both choices are kept in
 * FSPreference (PREF_WORK_DIR, PREF_MEDIA_DIR), so FSPreference is initialised first.
 */
public class FSDirMgmt {
    private static final String TAG = "FSDirMgmt";
    /**
     * clean() removes cached files older than this.
     */
    static final long CLEAN_EXPIRE_MILLIS = 7L * 24 * 3600 * 1000;
    private static final String APP_DIR = "obrilor";

    private static FSDirMgmt instance = null;

    /**
     * 工作目录, relative to the root.
     */
    public enum WorkDir {
        ROOT(""),
        LOG("log"),
        CONFIG("config"),
        CACHE_IMG("cache/img"),
        CACHE_DAS("cache/das"),
        CACHE_COOKIE("cache/cookie"),
        UPDATE("update"),
        THUMBNAILS("thumbnails"),
        AGGREGATE("aggregate"),
        DUMP_FFMPEG("dump/ffmpeg"),
        AD_APK("ad/apk"),
        AD_IMG("ad/img"),
        AD_VIDEO("ad/video"),
        AD_OTHER("ad/other");

        private final String path;

        private WorkDir(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * 资源目录, relative to the root of the storage volume chosen for media.
     */
    public enum MediaDir {
        MEDIA("/" + APP_DIR + "/media");

        private final String path;

        private MediaDir(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * The cache folders clean() keeps short.
     */
    private static final List<WorkDir> CLEANED_DIRS = Arrays.asList(WorkDir.CACHE_DAS,
            WorkDir.CACHE_COOKIE, WorkDir.DUMP_FFMPEG);

    private String rootDir = null;
    private String mediaVolume = null;

    private FSDirMgmt() {
    }

    public static synchronized FSDirMgmt getInstance() {
        if (instance == null) {
            instance = new FSDirMgmt();
        }
        return instance;
    }

    /**
     * Chooses the root (the one kept from before if still writable, else <external storage>/
     * obrilor/<app type>, else the app's own files folder) and the media volume (the kept one if
     * still writable, else the first writable volume), keeps both and creates every folder.
     */
    public synchronized void init(Context context, FSAppType type) {
        String typeName = type == null ? FSAppType.APAD.getName() : type.getName();

        String root = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR);
        if (TextUtils.isEmpty(root) || !FSDevice.FileSystem.isWritable(root)) {
            root = null;
            String external = FSDevice.FileSystem.getExternalStorageDir();
            if (external != null) {
                String candidate = external + "/" + APP_DIR + "/" + typeName;
                if (FSDevice.FileSystem.isWritable(candidate)) {
                    root = candidate;
                }
            }
            if (root == null) {
                root = FSDevice.FileSystem.getDefaultAppFilesDir(context) + "/" + typeName;
            }
        }
        rootDir = root;
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_WORK_DIR, rootDir);
        for (WorkDir dir : WorkDir.values()) {
            FSDevice.FileSystem.mkdir(getPath(dir));
        }

        String volume = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MEDIA_DIR);
        if (TextUtils.isEmpty(volume) || !FSDevice.FileSystem.isWritable(volume + MediaDir.MEDIA.getPath())) {
            volume = null;
            for (FSDevice.FileSystem.Volume v : getValidVolumes(context)) {
                if (FSDevice.FileSystem.isWritable(v.getPath() + MediaDir.MEDIA.getPath())) {
                    volume = v.getPath();
                    break;
                }
            }
            if (volume == null) {
                // No volume to write to: the media go below the root's own storage.
                volume = new File(rootDir).getParentFile().getParent();
            }
        }
        mediaVolume = volume;
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR, mediaVolume);
        FSDevice.FileSystem.mkdir(getPath(MediaDir.MEDIA));
        FSLogcat.d(TAG, "root: " + rootDir + ", media: " + getPath(MediaDir.MEDIA));
    }

    /**
     * For modules that may run before (or without) the app's own init: initialises once, with
     * the app type FSApp was given, and does nothing when init already ran.
     */
    public synchronized void initi(Context context) {
        if (rootDir != null) {
            return;
        }
        FSAppType type = FSAppType.APAD;
        for (FSAppType t : FSAppType.values()) {
            if (t.getName().equals(FSApp.getInstance().getType())) {
                type = t;
            }
        }
        init(context, type);
    }

    /**
     * Absolute path of a working folder, or null before init.
     */
    public synchronized String getPath(WorkDir dir) {
        if (rootDir == null) {
            return null;
        }
        return dir.getPath().length() == 0 ? rootDir : rootDir + "/" + dir.getPath();
    }

    /**
     * Absolute path of the media folder, or null before init.
     */
    public synchronized String getPath(MediaDir dir) {
        if (mediaVolume == null) {
            return null;
        }
        return mediaVolume + dir.getPath();
    }

    /**
     * The root of the storage volume that holds the media folder.
     */
    public synchronized String getMediaDirVolume() {
        return mediaVolume;
    }

    /**
     * The storage volumes downloads can go to; empty when none is found.
     */
    public List<FSDevice.FileSystem.Volume> getValidVolumes(Context context) {
        List<FSDevice.FileSystem.Volume> ret = new ArrayList<FSDevice.FileSystem.Volume>();
        FSDevice.FileSystem.Volume[] volumes = FSDevice.FileSystem.getValidVolumes(context);
        if (volumes != null) {
            ret.addAll(Arrays.asList(volumes));
        }
        return ret;
    }

    /**
     * Moves the media folder to the volume at volumePath. Only a volume whose media folder can
     * be written is taken (and kept); otherwise nothing changes and false is returned.
     */
    public synchronized boolean saveMediaDir(String volumePath) {
        if (TextUtils.isEmpty(volumePath) || !FSDevice.FileSystem.isWritable(volumePath + MediaDir.MEDIA.getPath())) {
            return false;
        }
        mediaVolume = volumePath;
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR, mediaVolume);
        return true;
    }

    /**
     * Deletes cached files older than CLEAN_EXPIRE_MILLIS from the cache folders; the folders
     * stay.
     */
    public void clean() {
        long expire = System.currentTimeMillis() - CLEAN_EXPIRE_MILLIS;
        for (WorkDir dir : CLEANED_DIRS) {
            String path = getPath(dir);
            if (path != null) {
                cleanExpired(new File(path), expire);
            }
        }
    }

    private void cleanExpired(File dir, long expire) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                cleanExpired(f, expire);
            } else if (f.lastModified() < expire) {
                f.delete();
            }
        }
    }
}
