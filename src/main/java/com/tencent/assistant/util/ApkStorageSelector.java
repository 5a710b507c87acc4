/*
 * Chooses the directory where downloaded APKs are stored and keeps the candidate directories and
 * storage roots it considered. Loading the class seeds the default directory, starts a background
 * refresh and registers a listener that refreshes again on every mount or unmount. refreshPaths
 * builds its new values in locals and only then writes them to the volatile fields, so each field
 * holds either an old or a new value. A directory qualifies only if it holds a writable ".bao"
 * marker file, and 100 MB (104857600 bytes) of free space decides between candidates.
 */
package com.tencent.assistant.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.manager.ManagerRegistry;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApkStorageSelector {
    /**
     * Sibling "file" directory of the chosen APK directory, or null when that directory lacks the
     * marker; null until the first refresh finishes.
     */
    private static volatile String fileDir;
    private static volatile String apkStorageDir = FileUtils.getDefaultStorageDir();
    /**
     * Starts with only the default directory and is replaced as a whole by each refresh.
     */
    private static volatile List<String> apkSaveRootList = new ArrayList(1);
    private static volatile Set<String> storageRootSet;

    static {
        apkSaveRootList.add(apkStorageDir);
        storageRootSet = new HashSet(0);
        refreshPathAsync();
        ManagerRegistry.getInstance().addSdCardListener(new StorageChangeListener());
    }

    public static void refreshPathAsync() {
        if (SuperAppInfo.isEnabled()) {
            Logger.log("ApkStorageSelectorUtil", "refreshPathAsync", "storage.txt");
        }
        TaskExecutor.getInstance().execute(new StorageRefreshTask());
    }

    /**
     * Being static synchronized, two refreshes cannot interleave their writes to the shared
     * fields.
     */
    public static synchronized void refreshPaths() {
        // Set only when the external storage path is writable and has more than 100 MB free
        String bestDir = null;
        List<String> tempPathList = new ArrayList<>(4);
        Set<String> tempStorageRootSet = new HashSet<>(4);
        String tempPath;
        try {
            long sdcardAvailSize;
            if (FileUtils.isSdCardAvailable()) {
                String storageRoot = Environment.getExternalStorageDirectory().getPath();
                tempStorageRootSet.add(storageRoot);
                tempPath = storageRoot + "/tencent/superapp/apk";
                sdcardAvailSize = AppPackageUtils.getAvailableExternalStorage();
                tempPathList.add(tempPath);
                // A primary path that is writable but small stays in tempPath as a fallback
                // without becoming bestDir.
                if (isWritableDir(tempPath)) {
                    if (sdcardAvailSize > 104857600L) {
                        bestDir = tempPath;
                    }
                } else if (sdcardAvailSize <= 0) {
                    tempPath = null;
                } else {
                    tempPath = storageRoot + "/BaoDownload";
                    if (!isWritableDir(tempPath)) {
                        tempPath = null;
                    } else if (sdcardAvailSize > 104857600L) {
                        bestDir = tempPath;
                    }
                }
                // Both SD paths are listed whatever the checks above decided.
                tempPathList.add(storageRoot + "/BaoDownload");
            } else {
                sdcardAvailSize = 0;
                tempPath = null;
            }
            Pair<String, Long> pair = pickBestApkDir(tempPath, tempPathList, tempStorageRootSet);
            // Example: the SD path is writable with 50 MB, there is no other external root, and
            // internal storage has 30 MB. pickBestApkDir returns internal at 30 MB, which is below
            // 50 MB, so the SD path is kept. When pickBestApkDir finds nothing, bestDir is used
            // even if it is null, which drops a small SD path.
            if (bestDir == null && pair.first != null) {
                if (tempPath == null || pair.second.longValue() >= sdcardAvailSize) {
                    tempPath = pair.first;
                }
            } else {
                tempPath = bestDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure only a directory already judged good survives, and the partly filled
            // lists are still written out.
            tempPath = bestDir;
        }
        if (tempPath == null) {
            tempPath = FileUtils.getDefaultStorageDir();
        }
        // Order matters: buildFileDir reads apkStorageDir, so fileDir must be computed after that
        // assignment.
        storageRootSet = tempStorageRootSet;
        apkSaveRootList = tempPathList;
        apkStorageDir = tempPath;
        fileDir = buildFileDir();
        if (SuperAppInfo.isEnabled()) {
            Logger.log("ApkStorageSelectorUtil", "apkStorageDir:" + apkStorageDir + ",apkSaveRootList:" + apkSaveRootList + ",storageRootSet:" + storageRootSet, "storage.txt");
        }
    }

    /**
     * Returns the writable external root with the most free bytes, keeping the first on a tie. It
     * returns the internal files directory instead when the best external root offers under 100
     * MB, internal has more space and its marker is writable; otherwise (null, 0). Roots already
     * in the set, such as the primary SD root, are skipped, and each path and root considered is
     * added to the caller's collections.
     */
    private static Pair<String, Long> pickBestApkDir(String currentPath, List<String> tempPathList, Set<String> tempStorageRootSet) {
        long availSize = 0;
        String bestPath = null;
        List<String> roots = ExternalStorageRoots.getRoots();
        if (roots != null && roots.size() > 0) {
            for (String storageRoot : roots) {
                if (tempStorageRootSet.add(storageRoot)) {
                    String tempPath = storageRoot + "/BaoDownload";
                    tempPathList.add(tempPath);
                    if (isWritableDir(tempPath)) {
                        long tmp = getAvailableBytes(storageRoot);
                        if (tmp > availSize) {
                            availSize = tmp;
                            bestPath = tempPath;
                        }
                    }
                }
            }
        }
        // Fall back to internal storage when no external root offers 100 MB
        String internalPath = SdkContext.getInstance().getContext2().getFilesDir().getAbsolutePath() + "/superapp/apk";
        if (!TextUtils.isEmpty(internalPath)) {
            tempStorageRootSet.add(Environment.getDataDirectory().getPath());
            long dataAvailable = DeviceInfo2.getDataFreeBytes();
            tempPathList.add(internalPath);
            // Example: a best external root at 80 MB and a data partition at 2 GB choose internal,
            // while an external root at 150 MB is kept whatever the internal space.
            if (availSize < 104857600L && dataAvailable > availSize && isWritableDir(internalPath)) {
                return Pair.create(internalPath, Long.valueOf(dataAvailable));
            }
        }
        return Pair.create(bestPath, Long.valueOf(availSize));
    }

    public static String getApkStorageDir() {
        return apkStorageDir;
    }

    public static long getAvailableBytes(String path) {
        File dir = new File(path);
        StatFs statfs = new StatFs(dir.getPath());
        // Keeps 4 blocks in reserve and clamps at 0; for example, 3 free blocks of 4096 bytes give
        // -4096, which is returned as 0.
        long blocks = statfs.getAvailableBlocks() - 4;
        long rlt = statfs.getBlockSize() * blocks;
        return rlt >= 0 ? rlt : 0;
    }

    /**
     * Turns a trailing "/apk" into "/file" and otherwise appends "/file". For example,
     * "/x/tencent/superapp/apk" gives "/x/tencent/superapp/file" and "/x/BaoDownload" gives
     * "/x/BaoDownload/file".
     */
    private static String buildFileDir() {
        String tmp = getApkStorageDir();
        if (tmp.endsWith("/apk")) {
            tmp = tmp.substring(0, tmp.lastIndexOf("/apk")) + "/file";
        } else {
            tmp = tmp + "/file";
        }
        if (isWritableDir(tmp)) {
            return tmp;
        }
        return null;
    }

    // A directory counts as usable when it holds a writable ".bao" marker file
    public static boolean isWritableDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Nothing here creates the marker, so a directory without it never qualifies, even when it
        // is writable.
        File file = new File(path + File.separator + ".bao");
        if (file.exists()) {
            return file.canWrite();
        }
        return false;
    }
}
