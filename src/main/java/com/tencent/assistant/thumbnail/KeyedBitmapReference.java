/*
 * Soft bitmap reference that carries its cache key, so a cleared, enqueued reference can be
 * removed from the soft map by key.
 */
package com.tencent.assistant.thumbnail;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class KeyedBitmapReference extends SoftReference<Bitmap>
{
  public String key = null;

  public KeyedBitmapReference(String key, Bitmap bitmap, ReferenceQueue<Bitmap> queue)
  {
    super(bitmap, queue);
    this.key = key;
  }
}
