/*
 * Keeps a thumbnail directory bounded by recording a last-use time for each file and deleting
 * about the oldest half of the entries once their count reaches a limit. The constructor runs
 * initialize, which clears state, loads saved usage records from .dirinfo, scans the directory for
 * files the records lack, re-sorts, evicts, marks the cache ready and writes the records back.
 * After that, recordAccess moves a path to the front of usageOrder, and persistLastUsage rewrites
 * .dirinfo through a .dirinfo_bak temporary file. lastUsageMap and usageOrder are shared state,
 * and compound updates lock lastUsageMap, which also guards the plain ArrayList.
 */
package com.tencent.assistant.thumbnail;

import android.util.Log;

import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ThumbnailLruDiskCache {
    /**
     * Running total of sizeOf over tracked files; since sizeOf returns 1 here, it counts files
     * unless a subclass overrides sizeOf.
     */
    private final AtomicLong cacheSize;
    /**
     * Compared with usageOrder.size(), so it limits the number of entries, not bytes.
     */
    private final int sizeLimit;
    /**
     * Maps a file path to its last-use time in milliseconds; this is the source of truth for which
     * paths are tracked.
     */
    private Map<String, Long> lastUsageMap = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Paths ordered most recently used first, so eviction takes from the tail; it is only changed
     * while holding the lastUsageMap lock.
     */
    private ArrayList<String> usageOrder = new ArrayList<String>();
    protected File directory;
    private boolean ready = false;// thumbnail cache directory scan is finished

    /**
     * All disk work (loading, scanning, evicting, persisting) runs synchronously inside the
     * constructor.
     */
    public ThumbnailLruDiskCache(File cacheDir, int sizeLimit) {
        this.directory = cacheDir;
        this.sizeLimit = sizeLimit;
        cacheSize = new AtomicLong();
        initialize();
    }

    /**
     * initialize the LRU with scanning file system
     */
    public void initialize() {
        // The order matters: the load has to come before the scan, so that only paths absent from
        // .dirinfo count as new and get their file modification time instead of the saved last-use
        // time.
        reset();
        // get the last used data from the persistence data file
        this.loadLastUsageData();
        // scan all the data files and synchronize the data with data files
        scanAndMergeUsage();
    }

    /**
     * scan and fill the data into the "lastUsageMap" data structure with the new image files and their "LastModifiedTime"
     */
    boolean scanDirectory() {
        // Returns true only if some file on disk had no entry yet; the caller uses this to decide
        // whether usageOrder must be rebuilt.
        boolean foundNewFile = false;
        long _cacheSize = 0;
        // listFiles returns null when the directory is missing or unreadable; in that case
        // cacheSize is left unchanged and false is returned.
        File files[] = this.directory.listFiles();
        if (files != null) {
            for (File imageFile : files) {
                // Metadata files are skipped so the usage records never track or count themselves.
                if (imageFile.getPath().endsWith(".nomedia") || imageFile.getName().equals(".dirinfo")
                        || imageFile.getName().equals(".dirinfo_bak")) {// ignore .nomedia and usage data files
                    continue;
                }
                // Every data file is summed, including files already known, because the total
                // replaces cacheSize at the end rather than adding to it.
                _cacheSize += sizeOf(imageFile.getPath());
                // A path that is already known keeps its recorded time. New paths go only into
                // lastUsageMap and are placed in usageOrder only when scanAndMergeUsage rebuilds
                // it.
                if (lastUsageMap.get(imageFile.getPath()) == null) {// LRU and diskcache data not sync
                    lastUsageMap.put(imageFile.getPath(), imageFile.lastModified());
                    foundNewFile = true;
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                + "do scanDirFillLastUsageData have new file add "
                                + imageFile.getPath() + " lastModified is " + imageFile.lastModified() + " to mLastUsageDataMap.size is " + lastUsageMap.size());
                    }
                }
            }
            cacheSize.set(_cacheSize);
            if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                        + "do scanDirFillLastUsageData mCacheSize is " + cacheSize.get());
            }
        }
        return foundNewFile;
    }
    
    
    /**
     * load the data from the persistence data file managed by .dirinfo:
     * fill the "lastUsageMap" data structure with the records whose files still exist
     */
    private boolean loadLastUsageData() {
        // Reads a file made of an int record count followed, per record, by two units, each as int
        // key, int length and payload. Key 0 holds path bytes of that length and key 1 holds a
        // long time. Returns false on any exception, including a missing .dirinfo or an early end
        // of file.
        long _cacheSize = 0;
        boolean initializeOK = true;
        String dirInfoFile = directory + "/.dirinfo";
        long lastModified = 0;
        int recordNum;
        int unitKey;
        String filePath = null;
        int unitLen;
        DataInputStream diStream = null;
        // Entries are added in file order, and persistLastUsage writes them most recent first, so
        // usageOrder comes back already in LRU order.
        synchronized(lastUsageMap) {
            try {
                diStream = new DataInputStream(new BufferedInputStream(new FileInputStream(dirInfoFile)));
                // read the "lastusage record number"
                recordNum = diStream.readInt();
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                            + "do lastUsageLoad for " + directory + " recordNum is " + recordNum);
                }
                // read the sub field(key,lastmodified) data of each record 
                while (recordNum != 0 && initializeOK) {
                    // Each record must have exactly two units. Because both keys only set local
                    // variables, their order inside a record does not matter.
                    int subRecordNum = 2;
                    while (subRecordNum != 0 && initializeOK) {
                        unitKey = diStream.readInt();
                        unitLen = diStream.readInt();
                        // A length of zero or less marks the data as corrupt and ends the whole
                        // load.
                        if (unitLen > 0) {
                            switch(unitKey) {
                            case 0:
                                byte dirInfoUri[] = new byte[unitLen];
                                // read may return fewer bytes than asked for; any shortfall is
                                // treated as corruption rather than retried.
                                int unitLenByRead = diStream.read(dirInfoUri);
                                if (unitLen == unitLenByRead) {
                                    filePath = new String(dirInfoUri);
                                } else {
                                    if (SuperAppInfo.isEnabled()) {
                                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                                + "do lastUsageLoad for " + directory + " have problem when recordNum is " + recordNum 
                                                + " unitKey is " + unitKey + " unitLen is " + unitLen + " mismatch unitLenByRead" + unitLenByRead);
                                    }
                                    initializeOK = false;
                                }
                                break;
                            case 1:
                                // The unit length for key 1 is only checked to be positive;
                                // exactly eight bytes are always read for the long.
                                lastModified = diStream.readLong();
                                break;
                            default:
                                if (SuperAppInfo.isEnabled()) {
                                    Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                            + "do lastUsageLoad for " + directory + " have problem when recordNum is " + recordNum 
                                            + " invalid unitKey is " + unitKey);
                                }
                                initializeOK = false;
                                break;
                            }
                        } else { // something wrong
                            if (SuperAppInfo.isEnabled()) {
                                Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                        + "do lastUsageLoad for " + directory + " have problem when recordNum is " + recordNum 
                                        + " unitKey is " + unitKey + " invalid unitLen is " + unitLen);
                            }
                            initializeOK = false;
                        }
                        subRecordNum--;
                    }
                    // Any record read before corruption is found stays in the map. Records after
                    // it are not read, because both loops stop once initializeOK is false.
                    recordNum--;
                    // lastUsageMap refresh only when all the fields of the persistence date unit is OK
                    // lastUsageMap do not refresh when there is problem in reading the data
                    if (initializeOK && FileUtils.getFileSize(filePath) != 0 // confirm the file exist
                            && !filePath.equals(dirInfoFile) && !filePath.equals(dirInfoFile + "_bak")) {// earlier files may list the usage data files
                        lastUsageMap.put(filePath, lastModified);
                        usageOrder.add(filePath);
                        _cacheSize = _cacheSize + sizeOf(filePath);
                        if (SuperAppInfo.isEnabled()) {
                            Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                    + "do lastUsageLoad add " + filePath
                                    + " last access timestamp is " + lastModified + " to mLastUsageDataMap.size is " + lastUsageMap.size());
                        }
                    }
                }// while (recordNum != 0)
            } catch (Exception e) {
                if (SuperAppInfo.isEnabled()) {
                    e.printStackTrace();
                }
                initializeOK = false;
            } finally {
                try {
                    if (diStream != null) {
                        diStream.close();
                    }
                } catch(IOException e) {
                    if (SuperAppInfo.isEnabled()) {
                        e.printStackTrace();
                    }
                }
                // cacheSize is set only on a clean load; after a failure, scanDirectory later
                // recomputes it from the directory anyway.
                if (initializeOK) {
                    this.cacheSize.set(_cacheSize);
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                + "do lastUsageLoad mCacheSize is " + cacheSize.get());
                    }
                }
            }
        }
        return initializeOK;
    }
    
    /**
     * record the access of the image file to the LRU data structure
     */
    public void recordAccess(String path) {
        // Before initialize finishes, accesses are dropped and not queued, so they leave no trace
        // in the order.
        if (ready) {
            long usageTime = System.currentTimeMillis();
            synchronized (lastUsageMap) {
                // Removing first keeps a path from appearing twice in usageOrder. Without it, a
                // repeat access would leave a stale copy near the tail.
                if (lastUsageMap.get(path) != null) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                + "do get for " + directory + " remove uri " + path  + " lastmodified is " + lastUsageMap.get(path));
                    }
                    lastUsageMap.remove(path);
                    usageOrder.remove(path);
                }
                // Index 0 is the most recent slot. For example, with an order of [a, b, c],
                // accessing c gives [c, a, b]. Neither the file nor cacheSize is checked here.
                usageOrder.add(0, path);
                lastUsageMap.put(path, usageTime);
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                            + "do get for " + directory + " set uri " + path + " lastmodified to " + usageTime);
                }
            }
        } else {
            if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                        + "do get for " + directory + " uri " + path + " for " + directory + " LRU not ready");
            }
        }
        return;
    }
    
    /**
     * empty the LRU data structure
     */
    private void reset() {
        // Also clears ready, so recordAccess and persistLastUsage do nothing until
        // scanAndMergeUsage sets it again.
        synchronized (this.lastUsageMap) {
            this.lastUsageMap.clear();
            this.usageOrder.clear();
            this.cacheSize.set(0);
            this.ready = false;
        }
        return;
    }
    
    /**
     * Unit cost per entry; subclasses may override it to weigh entries differently.
     */
    protected int sizeOf(String key) {
        return 1;
    }
    
    /**
     * to merge the data from the persistence data file with the data from the scanning image files.
     * recycle by  LRU algorithm
     */
    private void scanAndMergeUsage() {
        // Holds the lastUsageMap lock for the whole scan, sort and eviction, so recordAccess
        // cannot reorder the list while indices are being removed.
        int i;
        int delTotalNum;
        int delBorder;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // when new files were found, sort all the usage data by last access time
        synchronized (this.lastUsageMap) {// prepare sorting date
            boolean foundNewFile = scanDirectory();
            // When no new file is found, the order loaded from .dirinfo is kept as it is and no
            // sort is done.
            if (foundNewFile) {
                ArrayList<FileUsageInfo> fileInfoList = new ArrayList<FileUsageInfo>();
                for (String file : this.lastUsageMap.keySet()) {
                    long lastModified = this.lastUsageMap.get(file);
                    fileInfoList.add(new FileUsageInfo(file, lastModified));
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                + "doScanDirAndMergeLastUsageData for " + directory + " file is " + file 
                                            + " lastModified is " + lastModified + " date is " + sdf.format(lastModified));
                    }
                }
                this.usageOrder.clear();
                // order the usageOrder list
                Collections.sort(fileInfoList); 
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                            + "doScanDirAndMergeLastUsageData for " + directory 
                            + " do Collections.sort (fileInfoList) size is " + fileInfoList.size());
                }
                for (FileUsageInfo fileUsageInfo : fileInfoList) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                + "doScanDirAndMergeLastUsageData for " + directory + " after orded file is " 
                                + fileUsageInfo.path + " lastModified is " + fileUsageInfo.lastModified + " date is " + sdf.format(fileUsageInfo.lastModified));
                    }
                    this.usageOrder.add(fileUsageInfo.path);// add the path to the arraylist after sorted
                }
                fileInfoList.clear();
            }
            if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                        + "doScanDirAndMergeLastUsageData for " + directory + " mLastUsageDataArrayList.size is " 
                + usageOrder.size() + " mSizeLimit is " + sizeLimit);
            }
            // if usageOrder.size >= sizeLimit do clear
            if (sizeLimit <= usageOrder.size()) {// need delete
                // About half the entries are removed, from the tail. For example, with 10 entries
                // and a limit of 10, delTotalNum is 5 and indices 9, 8, 7, 6 and 5 are deleted,
                // leaving 5. With 1 entry, delTotalNum is 0 and nothing is deleted.
                delTotalNum = usageOrder.size() / 2;
                delBorder = usageOrder.size() - 1;
                // Walking from the end keeps the lower indices valid after each remove(i). The
                // condition i > 0 means index 0, the newest entry, is never removed.
                for (i = delBorder; i > 0; i--, delTotalNum--) {
                    if (delTotalNum > 0) {
                        if (SuperAppInfo.isEnabled()) {
                            Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                    + "doScanDirAndMergeLastUsageData for " + directory + " delete file is " + usageOrder.get(i) + " lastModified is " + lastUsageMap.get(usageOrder.get(i)) 
                                    + " date is " + sdf.format(lastUsageMap.get(usageOrder.get(i))));
                        }
                        // The file, the map entry and the size are all updated before remove(i),
                        // because usageOrder.get(i) is still needed to find the path.
                        FileUtils.deleteFile(usageOrder.get(i));
                        lastUsageMap.remove(usageOrder.get(i));
                        cacheSize.set(cacheSize.get() - sizeOf(usageOrder.get(i)));
                        if (SuperAppInfo.isEnabled()) {
                            Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                            + "doScanDirAndMergeLastUsageData after remove file " + usageOrder.get(i) + " mCacheSize is " + cacheSize.get());
                        }
                        usageOrder.remove(i);
                    } else 
                        break;
                }
            }
            // initialize finished
            this.ready = true;
        }
        // Called after the synchronized block; persistLastUsage takes the same lock itself.
        persistLastUsage();
        return;
    }

    /**
     * persist the data in LRU's data structure into the persistence data file managed by .dirinfo
     */
    public void persistLastUsage() {
        //synchronize the LRU data to lastData
        String dirInfoFile = directory + "/.dirinfo";
        DataOutputStream diStream = null;
        String lastDirFile = directory + "/.dirinfo_bak";
        // Skipped until initialization ends, so a half-loaded state never overwrites .dirinfo.
        if (!this.ready) {
            if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                + "lastUsageDataPersistance for " + directory + " LRU not ready");
            }
            return;
        }
        synchronized (this.lastUsageMap) {
            // With no entries, nothing is written and any existing .dirinfo is left in place.
            if (this.lastUsageMap.size() == 0) {
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                    + "lastUsageDataPersistance for " + directory + " have no file");
                }
                return;
            }
            boolean writeFailed = false;
            try {
                // Writes to .dirinfo_bak first, so a failure partway leaves the previous .dirinfo
                // untouched.
                diStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lastDirFile)));
                // write record number
                diStream.writeInt(this.lastUsageMap.size());
                // get all data
                for (int i = 0; i < this.usageOrder.size(); i++) {
                    if (this.lastUsageMap.get(this.usageOrder.get(i)) == null) {
                        continue;// not write the file not existed
                    }
                    String file = this.usageOrder.get(i);// uri
                    long lastModified = this.lastUsageMap.get(file);// lastModified

                    // write record format data
                    diStream.writeInt(0);
                    // getBytes and the reader's new String both use the platform default charset,
                    // so the path bytes round-trip on the same device.
                    byte fileBytes[] = file.getBytes();
                    diStream.writeInt(fileBytes.length);
                    diStream.write(fileBytes);

                    diStream.writeInt(1);
                    diStream.writeInt(64);
                    diStream.writeLong(lastModified);
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                        + "lastUsageDataPersistance for " + directory + " write to " + lastDirFile + " uri is " + file + " timestamp is " + lastModified);
                    }
                }
                diStream.flush();
            } catch (Exception e) {
                if (SuperAppInfo.isEnabled()) {
                    e.printStackTrace();
                }
                writeFailed = true;
            } finally {
                // rename lastDirFile to dirInfoFile unless writing failed with an exception
                if (!writeFailed) {
                    // Deleting first lets renameTo move .dirinfo_bak into the .dirinfo name.
                    FileUtils.deleteFile(dirInfoFile);
                    new File(lastDirFile).renameTo(new File(dirInfoFile));
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather","ThumbnailCountLimitedDiskCacheLRU "
                                + "lastUsageDataPersistance for " + directory + " rename " 
                                + lastDirFile + " to " + dirInfoFile);
                    }
                }
                try {
                    if (diStream != null) {
                        diStream.close();
                    }
                } catch(IOException e) {
                    if (SuperAppInfo.isEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }// synchronized
        return;
    }
    
    // class FileUsageInfo for sorting of the usage order of the cache file
    private class FileUsageInfo implements Comparable {
        /**
         * Sort record pairing a path with its last-use time, used only by scanAndMergeUsage.
         */
        public String path;
        public Long lastModified;
        public FileUsageInfo(String path, Long lastModified) {
            this.path = path;
            this.lastModified = lastModified;
        }
        public int compareTo(Object another) {
            return compareByTimeDesc((FileUsageInfo)another);
        }
        /**
         * Negating the ascending comparison puts newer times first. For example, times 200 and 100
         * sort as 200, 100.
         */
        public int compareByTimeDesc(FileUsageInfo another) {
            return this.lastModified.compareTo(another.lastModified) * -1;
        }
    }
}
