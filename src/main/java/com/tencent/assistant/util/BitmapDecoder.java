/*
 * Decodes image bytes into a Bitmap limited to a requested size. A bounds-only pass reads the
 * dimensions, a sample size is derived from them, and the real decode follows. On screens with
 * density below 2 the result is then scaled by density/2. An out-of-memory failure while decoding
 * or scaling calls releaseMemory and retries once.
 */
package com.tencent.assistant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.assistant.manager.ManagerRegistry;

public class BitmapDecoder {
    public static BitmapFactory.Options newDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only mode makes the first decode fill outWidth and outHeight without allocating
        // pixels; calculateSampleSize switches it off.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        try {
            // Set by reflection because the field may not exist; any failure is ignored and the
            // options stay usable.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        return options;
    }

    public static Bitmap decodeBytes(byte[] data, int maxWidth, int maxHeight) {
        Bitmap result = null;
        if (data != null) {
            BitmapFactory.Options dummyOption = newDecodeOptions();
            BitmapFactory.decodeByteArray(data, 0, data.length + 0, dummyOption);
            // A zero limit means the image's own size, which leads to sample size 1.
            if (maxWidth == 0) {
                maxWidth = dummyOption.outWidth;
            }
            if (maxHeight == 0) {
                maxHeight = dummyOption.outHeight;
            }
            // Data that cannot be read leaves the bounds at zero or below, and null is returned.
            if (dummyOption.outHeight > 0 && dummyOption.outWidth > 0) {
                BitmapFactory.Options option = calculateSampleSize(dummyOption, maxWidth, maxHeight);
                Bitmap src;
                try {
                    src = BitmapFactory.decodeByteArray(data, 0, data.length + 0, option);
                } catch (OutOfMemoryError e) {
                    ManagerRegistry.getInstance().releaseMemory();
                    // One retry at a coarser sample; a second OutOfMemoryError reaches the caller.
                    option.inSampleSize++;
                    src = BitmapFactory.decodeByteArray(data, 0, data.length + 0, option);
                }
                if (src != null) {
                    // Density stays 0 until DeviceInfo2.initScreenInfo runs, and then no scaling
                    // happens.
                    float density = DeviceInfo2.density;
                    // Scale down on screens with density below 2
                    if (density > 0.0f && density - 2.0f < 0.0f) {
                        // For example, density 1.5 with a 480x800 decode gives 360x600. The
                        // decoded (sampled) dimensions are used, not the original ones.
                        int dstHeight = (int) (src.getHeight() * density / 2.0f);
                        int dstWidth = (int) (density * src.getWidth() / 2.0f);
                        try {
                            result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
                        } catch (Throwable th) {
                            ManagerRegistry.getInstance().releaseMemory();
                            // Retried once after releasing memory; a second failure reaches the
                            // caller.
                            result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
                        }
                        // createScaledBitmap returns the source itself when the sizes already
                        // match, and recycling it then would destroy the result.
                        if (result != src) {
                            src.recycle();
                        }
                    } else {
                        result = src;
                    }
                }
            }
        }
        return result;
    }

    public static BitmapFactory.Options calculateSampleSize(BitmapFactory.Options option, int width, int height) {
        return calculateSampleSizeWithMode(option, width, height, false);
    }

    /**
     * Picks the largest sample n, at least 1, for which both scaled sides stay at or above the
     * limits. For example, 1000x800 with limits 300x300: n=2 gives 500x400, n=3 gives 333x266 and
     * stops, so the result is 2. The other mode stops only when both sides fall below the limits,
     * then steps back one.
     */
    private static BitmapFactory.Options calculateSampleSizeWithMode(BitmapFactory.Options option, int width, int height, boolean calculateSmallerOne) {
        // The same options object is reused for the full decode, so bounds-only mode must be
        // turned off here.
        option.inJustDecodeBounds = false;
        option.inSampleSize = 2;
        if (calculateSmallerOne) {
            while (true) {
                if (option.outWidth / option.inSampleSize < width && option.outHeight / option.inSampleSize < height) {
                    break;
                }
                option.inSampleSize++;
            }
        } else {
            while (true) {
                if (option.outWidth / option.inSampleSize < width || option.outHeight / option.inSampleSize < height) {
                    break;
                }
                option.inSampleSize++;
            }
        }
        option.inSampleSize--;
        return option;
    }
}
