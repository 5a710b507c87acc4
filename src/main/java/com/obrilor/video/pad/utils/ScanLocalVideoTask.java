/*
 * Rebuilds the stored list of local videos by walking external storage from its root. proc first
 * deletes the thumbnail directory's files and all stored videos, then recurses with this object as
 * the FilenameFilter, collects files whose media type maps to "v", hands the list to FSLocal and
 * notifies FsLocalVideo's observers. The constructor decides whether thumbnail work may run, based
 * on free space, and computes the work directory whose contents accept excludes. The static
 * mIsScaning flag is true only while proc runs.
 */
package com.obrilor.video.pad.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.task.FSTask;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ScanLocalVideoTask extends FSTask implements FilenameFilter {

    private final String TAG = "ScanLocalVideoTask";
    /**
     * Resolved once per instance, at construction; proc and accept use it without looking it up
     * again.
     */
    private final String SDCARD_PATH = FSDevice.FileSystem.getExternalStorage().getPath();
    private final String THUMBNAIL_PATH = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.THUMBNAILS);
    private static final int SDCARD_MIN_STORAGE_SIZE = 10;
    private MediaType m_MediaType;
    private ArrayList<FSDbLocalVideoEntity> mLocalVideoList;
    /**
     * Static, so it is shared by every instance and readable from outside; finally clears it even
     * when the scan throws.
     */
    public static boolean mIsScaning = false;
    private boolean mCanGenerateThumbnails = true;
    private String mFunWorkDir = null;

    public ScanLocalVideoTask(Context context) {
        m_MediaType = MediaType.getInstance(context);

        // When free space is below the threshold, getMediaInfoFromNative is skipped for every
        // file, but the files are still listed.
        if (FSDevice.FileSystem.getAvailableSize(SDCARD_PATH) < SDCARD_MIN_STORAGE_SIZE)
            mCanGenerateThumbnails = false;
        mFunWorkDir = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR);
        // A stored work dir ending in "pad" is cut back to its parent, e.g. "/a/b/pad" becomes
        // "/a/b". That whole tree is then excluded by accept. The match is on the raw string, so
        // "/a/notepad" is cut as well.
        if (mFunWorkDir != null && mFunWorkDir.endsWith("pad")) {
            int index = mFunWorkDir.lastIndexOf(File.separator);
            if (index != -1) {
                mFunWorkDir = mFunWorkDir.substring(0, index);
            }
        }
    }

    @Override
    public void proc() {
        try {
            mLocalVideoList = new ArrayList<FSDbLocalVideoEntity>();
            mIsScaning = true;
            // Runs before the scan. If the scan throws, addLocalVideos is skipped and the store
            // stays empty until the next run.
            delLocalFileData();
            doScanSDCardDir(SDCARD_PATH);
            FSLocal.getInstance().addLocalVideos(mLocalVideoList);
            FsLocalVideo.getInstance().notifyObservers();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mIsScaning = false;
        }
    }

    private void doScanSDCardDir(String path) throws Exception {
        File sdcardDir = new File(path);
        // Passing this routes every entry through accept below. A null result means the directory
        // could not be listed.
        File[] files = sdcardDir.listFiles(this);
        // unreadable directories are skipped
        if (files == null)
            return;
        int count = files.length;
        FSDbLocalVideoEntity item = null;
        for (int i = 0; i < count; i++) {
            File file = files[i];
            // accept lets hidden directories through, so this check is what stops recursion into
            // them.
            if (file.isDirectory() && !file.isHidden()) {
                doScanSDCardDir(file.getAbsolutePath());
            } else {
                // An empty media type from MediaType means the extension is not recognised.
                if (file.isHidden() || "".equals(m_MediaType.getMediaType(file.getName())))
                    continue;
                String mimeType = m_MediaType.getFileType(m_MediaType.getMediaType(file.getName()));
                item = new FSDbLocalVideoEntity();
                // Only the "v" category is kept; the item built for any other media file is
                // discarded.
                if ("v".equals(mimeType)) {
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    item.setSize(file.length());
                    // Each path is made unique only by the current time in milliseconds.
                    String path1 = THUMBNAIL_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                    if (mCanGenerateThumbnails)
                        getMediaInfoFromNative(item, path1);
                    mLocalVideoList.add(item);
                }
            }

        }

    }

    private void getMediaInfoFromNative(FSDbLocalVideoEntity item, String Video_thumbnail_path) {
    }

    private void delLocalFileData() {
        File thunmbPathFile = new File(THUMBNAIL_PATH);
        if (thunmbPathFile.exists()) {
            File[] childFile = thunmbPathFile.listFiles();
            if (childFile.length > 0) {
                // Deletes only direct children; subdirectories that still hold files are left in
                // place.
                for (int i = 0; i < childFile.length; i++)
                    childFile[i].delete();
            }
        }
        // Clears the stored videos so the addLocalVideos call in proc starts from nothing.
        FSLocal.getInstance().deleteAllVideos();
    }

    /* (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File dir, String filename) {
        // dir is the parent being listed, so filtering is decided by where an entry lives, not by
        // its own name.
        String path = dir.getAbsolutePath();
        if (TextUtils.isEmpty(mFunWorkDir)) {
            File file = new File(dir, filename);
            if (file.isDirectory())
                return true;
            else if (file.isHidden())
                return false;
            else {
                String type = m_MediaType.getMediaType(filename);
                if (!"".equals(type))
                    return true;
            }
        } else {
            // Everything listed inside the work dir, or any directory below it, is rejected.
            // Appending the separator keeps "/a/b2" from matching the prefix "/a/b". The work dir
            // itself still passes when its parent is listed, but it then yields nothing.
            if (path.equals(mFunWorkDir) || path.startsWith(mFunWorkDir.endsWith(File.separator) ? mFunWorkDir : mFunWorkDir + File.separator))
                return false;
            else {
                File file = new File(dir, filename);
                if (file.isDirectory())
                    return true;
                else if (file.isHidden())
                    return false;
                else {
                    String type = m_MediaType.getMediaType(filename);
                    if (!"".equals(type))
                        return true;
                }
            }
        }

        // Reached for non-hidden files whose media type is empty.
        return false;
    }

}
