/*
 * Static helpers that turn bytes or a Drawable into a Bitmap and rescale a Bitmap. For null input
 * each returns null (resize returns its input) rather than throwing.
 */
package com.tencent.assistant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapProcessor {

    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own backing bitmap is returned, not a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
        // pixel; for example, a ColorDrawable yields a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The source scaled to width x height in the given config; the source itself when it fits. */
    public static Bitmap resize(Bitmap src, int width, int height, Bitmap.Config config) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        if (src.getWidth() == width && src.getHeight() == height && src.getConfig() == config) {
            return src;
        }
        Bitmap dst = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(dst);
        // The scaled copy is drawn onto a fresh bitmap so the result has the requested config. For
        // example, a 200x100 source resized to 100x50 gives a new 100x50 bitmap.
        canvas.drawBitmap(Bitmap.createScaledBitmap(src, width, height, true), 0, 0, null);
        return dst;
    }
}
