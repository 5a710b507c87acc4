/*
 * Strong-reference LRU map of bitmaps keyed by cache path, whose eviction hook keeps the owning
 * ThumbnailCache's byte total and soft-reference cache in step. LinkedHashMap calls the hook after
 * each put, and with access order each get moves an entry to the youngest end.
 */
package com.tencent.assistant.thumbnail;

import android.graphics.Bitmap;

import com.tencent.assistant.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

class BitmapLruMap extends LinkedHashMap<String, Bitmap>
{
  final ThumbnailCache cache;

  BitmapLruMap(ThumbnailCache cache, int initialCapacity, float loadFactor, boolean accessOrder)
  {
    super(initialCapacity, loadFactor, accessOrder);
    this.cache = cache;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<String, Bitmap> entry)
  {
    boolean flag = false;
    // The kilobyte budget is checked first: over it, the eldest bitmap is dropped outright rather
    // than moved to the soft cache, and only the count limit below moves it there. At most one
    // entry leaves per put.
    if (cache.totalBytes / 1024L > cache.maxMemoryKb)
    {
      if (entry != null && entry.getValue() != null)
      {
        ThumbnailCache thumbnailcache = cache;
        // Bytes are rowBytes times height, so a 100x100 ARGB_8888 bitmap subtracts 400*100 =
        // 40000.
        thumbnailcache.totalBytes = thumbnailcache.totalBytes - (long)(entry.getValue().getRowBytes() * entry.getValue().getHeight());
      }
      flag = true;
    } else
    if (size() > cache.maxMemoryCount)
    {
      // Evicted bitmaps move to the soft-reference cache, under its lock; put holds only the
      // memory cache lock.
      KeyedBitmapReference keyedbitmapreference = new KeyedBitmapReference(entry.getKey(), entry.getValue(), cache.referenceQueue);
      synchronized (cache.softCache)
      {
        cache.softCache.put(entry.getKey(), keyedbitmapreference);
      }
      if (entry.getValue() != null)
      {
        cache.totalBytes = cache.totalBytes - (long)(entry.getValue().getRowBytes() * entry.getValue().getHeight());
      }
      Logger.debug("GodFather", (new StringBuilder()).append("ThumbnailCache mBitmapLinkedHashMap removeEldestEntry key is ").append(entry.getKey()).append(" add to mBitmapSoftReferenceLinkedHashMap").toString());
      flag = true;
    }
    return flag;
  }
}
