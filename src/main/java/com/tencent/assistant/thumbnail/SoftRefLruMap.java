/*
 * Access-ordered map of soft bitmap references that drops its eldest entry once it holds more than
 * the owner's maxMemoryCount entries; dropped references are discarded with no byte bookkeeping.
 */
package com.tencent.assistant.thumbnail;

import java.util.LinkedHashMap;
import java.util.Map;

class SoftRefLruMap extends LinkedHashMap<String, KeyedBitmapReference>
{
  final ThumbnailCache cache;

  SoftRefLruMap(ThumbnailCache cache, int initialCapacity, float loadFactor, boolean accessOrder)
  {
    super(initialCapacity, loadFactor, accessOrder);
    this.cache = cache;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<String, KeyedBitmapReference> entry)
  {
    boolean flag;
    if (size() > cache.maxMemoryCount)
      flag = true;
    else
      flag = false;
    return flag;
  }
}
