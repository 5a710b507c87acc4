/*
 * Two-level in-memory bitmap cache plus an optional count-limited disk store, keyed by the MD5 hex
 * of each key joined to a cache directory. Bitmaps go first into a strong LRU map bounded by entry
 * count and a kilobyte budget. Count evictions fall into a soft-reference LRU map, whose cleared
 * references come back through a queue and are purged on each put. Reads check the strong map,
 * then the soft map. Disk byte I/O runs under one instance lock, and the disk LRU exists only
 * after enableDiskLimit.
 */
package com.tencent.assistant.thumbnail;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.util.DeviceInfo2;
import com.tencent.assistant.util.FileUtils;
import com.tencent.assistant.oem.superapp.utils.HexDigestUtils;
import com.tencent.assistant.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;

public class ThumbnailCache
{
  /**
   * Keys in both maps are full cache paths from getCachePath, not the raw keys.
   */
  protected LinkedHashMap<String, Bitmap> memoryCache;
  protected ThumbnailLruDiskCache diskCache;
  protected int maxMemoryCount = 0;
  protected int maxDiskCount = 0;
  private Object ioLock = new Object();
  private boolean useSdCard = false;
  private String internalDir;
  private String externalDir;
  String cacheName;
  /**
   * Where both locks are held, the order is memoryCache then softCache, as in clearMemory and in
   * put's eviction hook.
   */
  protected LinkedHashMap<String, KeyedBitmapReference> softCache;
  protected ReferenceQueue<Bitmap> referenceQueue;
  protected int cacheMode;
  /**
   * Sum of rowBytes*height over bitmaps in memoryCache: added in putThumbnail, subtracted by
   * BitmapLruMap eviction, zeroed by clearMemory.
   */
  long totalBytes;
  long maxMemoryKb = 4096L;
  private float memoryRatio = 0.05F;

  public ThumbnailCache(String cacheName, String dirName, int maxMemoryCount, int maxDiskCount, int cacheMode, boolean useSdCard)
  {
    // The budget is memoryRatio of getMaxMemoryMb in KB: with 256 this is 256*1024*0.05 = 13107 KB
    // after truncation.
    this.maxMemoryKb = (long)(DeviceInfo2.getMaxMemoryMb() * 1024 * this.memoryRatio);
    this.cacheMode = cacheMode;
    // The maps read maxMemoryCount from this object only when evicting, so setting the field
    // below, after creating them, still takes effect.
    this.memoryCache = new BitmapLruMap(this, maxMemoryCount, 0.75F, true);
    // Doubling only sizes the initial table; the soft map's entry limit is still maxMemoryCount.
    this.softCache = new SoftRefLruMap(this, maxMemoryCount * 2, 0.75F, true);
    this.referenceQueue = new ReferenceQueue<>();
    this.maxMemoryCount = maxMemoryCount;
    this.maxDiskCount = maxDiskCount;
    this.useSdCard = useSdCard;
    this.cacheName = cacheName;
    if (this.useSdCard)
    {
      String root = FileUtils.getExternalStoragePath();
      String dir = root + "ThumbnailCache" + File.separator + dirName;
      this.externalDir = FileUtils.getDirectoryPath(dir, true);
    }
    else
    {
      String root = FileUtils.getInternalStoragePath();
      String dir = root + File.separator + "ThumbnailCache" + File.separator + dirName;
      this.internalDir = FileUtils.getDirectoryPath(dir, true);
    }
  }

  /**
   * Returns null for a null key or a miss in both maps; a soft entry whose bitmap was already
   * collected is removed on the spot.
   */
  public Bitmap getThumbnail(String key)
  {
    if (key == null)
      return null;
    String path = getCachePath(key);
    Logger.debug("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path);
    Bitmap bitmap = null;
    try
    {
      // Strong references are looked up first, then the soft-reference cache.
      if (this.memoryCache != null)
      {
        synchronized (this.memoryCache)
        {
          bitmap = this.memoryCache.get(path);
          Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapLinkedHashMap " + (bitmap == null ? "missing" : "get it"));
        }
      }
      if (bitmap == null)
      {
        synchronized (this.softCache)
        {
          if (this.softCache.containsKey(path))
          {
            bitmap = this.softCache.get(path).get();
            if (bitmap == null)
            {
              if (SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapSoftReferenceLinkedHashMap Bitmap already released.");
              this.softCache.remove(path);
            }
            else if (SuperAppInfo.isEnabled())
            {
              Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapSoftReferenceLinkedHashMap Bitmap get it");
            }
          }
          else if (SuperAppInfo.isEnabled())
          {
            Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapSoftReferenceLinkedHashMap missing");
          }
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    finally
    {
      // Disk recency is touched only on a hit, and only once enableDiskLimit has created the disk
      // LRU.
      if (bitmap != null && this.diskCache != null)
        this.diskCache.recordAccess(path);
    }
    return bitmap;
  }

  /**
   * Null bitmaps are ignored, and the key must be non-null because getCachePath calls toString on
   * it. An existing path keeps its first bitmap, and bytes are counted only for a new entry.
   */
  public void putThumbnail(String key, Bitmap bitmap)
  {
    if (bitmap != null)
    {
      String path = getCachePath(key);
      if (SuperAppInfo.isEnabled())
        Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + path);
      if (this.diskCache != null)
        this.diskCache.recordAccess(path);
      try
      {
        // Purging first drops soft entries whose bitmaps the collector has already cleared.
        cleanReferenceQueue();
        if (this.memoryCache != null)
        {
          synchronized (this.memoryCache)
          {
            if (!this.memoryCache.containsKey(path))
            {
              // This put can trigger BitmapLruMap eviction, which runs before the new bitmap's
              // bytes are added on the next line.
              this.memoryCache.put(path, bitmap);
              if (SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + path + " add to mBitmapLinkedHashMap");
              this.totalBytes += (long)(bitmap.getRowBytes() * bitmap.getHeight());
            }
          }
        }
        else
        {
          // Without a strong map, bitmaps go straight into the soft map.
          synchronized (this.softCache)
          {
            if (!this.softCache.containsKey(path))
            {
              KeyedBitmapReference reference = new KeyedBitmapReference(path, bitmap, this.referenceQueue);
              this.softCache.put(path, reference);
              if (SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + path + " add to mBitmapSoftReferenceLinkedHashMap");
            }
          }
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Drains every enqueued reference without blocking; poll returns null once the queue is empty.
   */
  private void cleanReferenceQueue()
  {
    synchronized (this.softCache)
    {
      while (true)
      {
        Reference reference = this.referenceQueue.poll();
        if (reference == null)
          break;
        if (SuperAppInfo.isEnabled())
          Log.d("GodFather", "ThumbnailCache cleanReferenceQueue uri is " + ((KeyedBitmapReference)reference).key + " remove from mBitmapSoftReferenceLinkedHashMap");
        this.softCache.remove(((KeyedBitmapReference)reference).key);
      }
    }
  }

  /**
   * Takes both locks in the same order as put's eviction path, so the two maps and totalBytes are
   * reset together. It also lowers memoryRatio by 0.0002 on each call, e.g. 0.05 becomes 0.0498.
   */
  public void clearMemory()
  {
    synchronized (this.memoryCache)
    {
    synchronized (this.softCache)
    {
      this.memoryCache.clear();
      this.softCache.clear();
      this.totalBytes = 0L;
      this.memoryRatio = (float)(this.memoryRatio - 0.0002D);
      return;
    }
    }
  }

  /**
   * Does nothing while maxDiskCount is 0 or less. The first call builds the disk LRU over the
   * active directory, and later calls reinitialize it.
   */
  public void enableDiskLimit()
  {
    if (this.maxDiskCount > 0)
    {
      if (this.diskCache == null)
      {
        File dir = new File(this.useSdCard ? this.externalDir : this.internalDir);
        if (SuperAppInfo.isEnabled())
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU for " + dir.getPath());
        this.diskCache = new ThumbnailLruDiskCache(dir, this.maxDiskCount);
      }
      else
      {
        this.diskCache.initialize();
        if (SuperAppInfo.isEnabled())
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU.reload for " + (this.useSdCard ? this.externalDir : this.internalDir));
      }
    }
  }

  /**
   * Adds files that appeared in the directory to the disk LRU (see ThumbnailLruDiskCache).
   */
  public void scanDirectory()
  {
    if (this.diskCache != null)
      this.diskCache.scanDirectory();
  }

  /**
   * No-op before enableDiskLimit; otherwise asks the disk LRU to persist its usage record.
   */
  public void flushDiskCache()
  {
    if (this.diskCache != null)
      this.diskCache.persistLastUsage();
  }

  /**
   * Maps a key to directory, separator and MD5 hex of the key, recreating the directory if it is
   * gone, so the same key always gives the same path.
   */
  public String getCachePath(String key)
  {
    String path;
    if (this.useSdCard)
    {
      path = this.externalDir + File.separator + hashKey(key.toString());
      File dir = new File(this.externalDir);
      if (!dir.exists())
        dir.mkdirs();
    }
    else
    {
      path = this.internalDir + File.separator + hashKey(key.toString());
      File dir = new File(this.internalDir);
      if (!dir.exists())
        dir.mkdirs();
    }
    if (SuperAppInfo.isEnabled())
      Log.d("GodFather", "ThumbnailCache getCachePath path is " + path);
    return path;
  }

  private String hashKey(String key)
  {
    return HexDigestUtils.digestHex("MD5", key);
  }

  /**
   * Returns 0 when the disk store is disabled, meaning maxDiskCount is 0 or less.
   */
  public long getFileSize(String key)
  {
    long fileSize = 0L;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      synchronized (this.ioLock)
      {
        fileSize = FileUtils.getFileSize(path);
      }
      if (SuperAppInfo.isEnabled())
        Log.d("GodFather", "ThumbnailCache getFileSizeForKey key is " + key + " path is " + path + " fileSize is " + fileSize);
    }
    return fileSize;
  }

  /**
   * Returns null when disk is disabled or the read fails. The read runs under ioLock, so it cannot
   * interleave with this instance's writes or deletes.
   */
  public byte[] readDataForKey(String key)
  {
    byte[] data = null;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      synchronized (this.ioLock)
      {
        if ((stream != null) && (FileUtils.readToStream(path, stream)))
        {
          data = stream.toByteArray();
          if (SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailCache readeDataForPath is " + path + (data != null ? " successful." : " failure."));
        }
        try
        {
          stream.close();
        }
        catch (IOException exception)
        {
          exception.printStackTrace();
        }
      }
    }
    return data;
  }

  /**
   * Unlike readDataForKey, this takes a full path and ignores maxDiskCount.
   */
  public byte[] readDataForPath(String path)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    byte[] data = null;
    synchronized (this.ioLock)
    {
      if ((stream != null) && (FileUtils.readToStream(path, stream)))
      {
        data = stream.toByteArray();
        if (SuperAppInfo.isEnabled())
          Log.d("GodFather", "ThumbnailCache readeDataForPath is " + path + (data != null ? " successful." : " failure."));
      }
      try
      {
        stream.close();
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
      }
      return data;
    }
  }

  /**
   * The free-space check only logs, and the write still proceeds. Returns false when disk is
   * disabled, data is null or the write fails.
   */
  public boolean writeDataForKey(String key, byte[] data)
  {
    boolean success = false;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      if (FileUtils.getSdCardFreeSpace() < 30 && SuperAppInfo.isEnabled())
        Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + key + " path is " + path + " SD Low Space : " + FileUtils.getSdCardFreeSpace());
      if (data != null)
        synchronized (this.ioLock)
        {
          success = FileUtils.writeFile(data, path);
          if (SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + key + " path is " + path + (success ? " successful." : " failure."));
        }
    }
    return success;
  }

  /**
   * Returns false when disk is disabled or FileUtils reports failure.
   */
  public boolean deleteDataForKey(String key)
  {
    boolean success = false;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      synchronized (this.ioLock)
      {
        success = FileUtils.deleteFile(path);
        if (SuperAppInfo.isEnabled())
          Log.d("GodFather", "ThumbnailCache deleteFileForkey key is " + key + " path is " + path + (success ? " successful." : " failure."));
      }
    }
    return success;
  }
}
