/*
 * Loads one thumbnail on an executor thread by trying three sources in order: the in-memory cache,
 * the persistent cache, then a fresh source. Types 3 through 8 come from the downloader's local
 * loader, and any other type is downloaded only when its URL starts with "http". The
 * ThumbnailDownloader supplies the per-type caches (indexed by request.getType()), the loaders and
 * dispatchResult, so a newly obtained bitmap is written back to both cache layers. The finally
 * block always reports the outcome: status 0 with the bitmap set, or status 2 after the URL's
 * persisted data is deleted. The request object itself is returned, so a Future over call() yields
 * it.
 */
package com.tencent.assistant.thumbnail;

import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;

import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.thumbnail.ThumbnailRequests.ThumbnailRequest;
import com.tencent.assistant.util.BitmapDecoder;
import com.tencent.assistant.util.BitmapProcessor;

import java.util.concurrent.Callable;

class ThumbnailLoadTask implements Callable {
    final ThumbnailDownloader downloader;
    final ThumbnailRequest request;

    ThumbnailLoadTask(ThumbnailDownloader thumbnaildownloader, ThumbnailRequest thumbnailrequest) {
        downloader = thumbnaildownloader;
        request = thumbnailrequest;
    }

    @Override
    public Object call() {
        return loadThumbnail();
    }

    public ThumbnailRequest loadThumbnail() {
        // A higher value means a lower scheduling priority, so decoding and downloading yield to
        // more urgent threads.
        Process.setThreadPriority(10);
        request.loadState = (int) (System.currentTimeMillis() - request.createTime);
        Bitmap bitmapObject = null;
        try {
            // A recycled bitmap counts as a miss, because its pixels can no longer be drawn.
            bitmapObject = downloader.caches[request.getType()].getThumbnail(request.getUrl());
            if (bitmapObject == null || bitmapObject.isRecycled()) {
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" memory missing.").toString());
                }
                // Memory miss: decode whatever the persistent side of the same type's cache holds
                // for this URL.
                bitmapObject = BitmapDecoder.decodeBytes(downloader.caches[request.getType()].readDataForKey(request.getUrl()), downloader.caches[request.getType()].cacheMode, downloader.caches[request.getType()].cacheMode);
                if (bitmapObject == null) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" persistance missing.").toString());
                    }
                    // Types 3 to 8 are produced by the downloader itself, which the log calls
                    // local resources, and are re-encoded before being persisted. Any other type
                    // whose URL lacks an "http" prefix leaves the bitmap null and so ends as a
                    // failure.
                    switch (request.getType()) {
                        case 3: 
                        case 4: 
                        case 5: 
                        case 6: 
                        case 7: 
                        case 8: 
                            bitmapObject = downloader.loadThumbnail(request);
                            if (bitmapObject != null) {
                                downloader.caches[request.getType()].writeDataForKey(request.getUrl(), downloader.bitmapToBytes(bitmapObject));
                            }
                            if (SuperAppInfo.isEnabled()) {
                                Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" from local resouces ").append(bitmapObject != null ? "successful." : "failure.").toString());
                                break;
                            }
                            break;
                            
                        default:
                            if (request.getUrl().startsWith("http") || request.getUrl().startsWith("https")) {
                            	// A returned array of length 1 carries an error code in bytes[0]
                            	// rather than image data, so it is checked before any decoding.
                            	byte bytes[] = downloader.downloadResuming(request.getUrl(), request.getUrl(), request.getType());
                                if (SuperAppInfo.isEnabled()) {
                                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" server return buff length is ").append(bytes.length).append(" LoadingDelay is ").append((System.currentTimeMillis() - request.createTime - (long)request.loadState)).append(" ms").toString());
                                }
                                if (1 != bytes.length) {
                                    // Prefers whatever the persistent cache now holds for the URL
                                    // and decodes the raw buffer only if that yields nothing.
                                    bitmapObject = BitmapDecoder.decodeBytes(downloader.caches[request.getType()].readDataForKey(request.getUrl()), downloader.caches[request.getType()].cacheMode, downloader.caches[request.getType()].cacheMode);
                                    if (bitmapObject == null) {
                                        bitmapObject = BitmapDecoder.decodeBytes(bytes, downloader.caches[request.getType()].cacheMode, downloader.caches[request.getType()].cacheMode);
                                    }
                                    if (bitmapObject != null) {
                                        // Raw bytes are persisted only after they have decoded, so
                                        // undecodable responses are never stored.
                                        downloader.caches[request.getType()].writeDataForKey(request.getUrl(), bytes);
                                    } else if (SuperAppInfo.isEnabled()) {
                                        Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" server return buff convert to Bitmap failure.").toString());
                                    }
                                } else if (SuperAppInfo.isEnabled()) {
                                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" server return error code is ").append(bytes[0]).toString());
                                }
                            }
                            break;
                    }
                }
                // This point is reached only after a memory miss; a memory hit skips it and goes
                // straight to the finally block.
                if (bitmapObject != null) {
                    // Type 10 is scaled to a square whose side is the shorter edge, so 120x80
                    // becomes 80x80 in ARGB_4444. The source is recycled only when resize returned
                    // a different object, since recycling the result itself would leave nothing to
                    // show.
                    if (request.getType() == 10) {
                        int resizedSize = Math.min(bitmapObject.getWidth(), bitmapObject.getHeight());
                        Bitmap bitmapObjectBak = bitmapObject;
                        bitmapObject = BitmapProcessor.resize(bitmapObject, resizedSize, resizedSize, android.graphics.Bitmap.Config.ARGB_4444);
                        if (bitmapObject != bitmapObjectBak)
                            bitmapObjectBak.recycle();
                    }
                    // Puts the bitmap into the memory cache so later ThumbnailManager.getThumbnail
                    // calls get it synchronously.
                    downloader.caches[request.getType()].putThumbnail(request.getUrl(), bitmapObject);
                }
            }
        } catch (Exception e) {
            bitmapObject = null;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            bitmapObject = null;
            downloader.onMemoryWarning();
            e.printStackTrace();
        } finally {
            // Runs on every path, including memory hits and caught failures. On failure the
            // persisted entry for the URL is deleted, so bad data is not decoded again on the next
            // request.
            if (bitmapObject != null) {
                request.repeatCount = (int) (System.currentTimeMillis() - request.createTime) - request.loadState;
                request.bitmap = bitmapObject;
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" successful. LoadingDelay is ").append(request.repeatCount).append(" ms").toString());
                }
                downloader.dispatchResult(request, 0);
            } else {
                if (SuperAppInfo.isEnabled())
                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailDownloader newRequestCall do load resources ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" failure.").toString());
                downloader.caches[request.getType()].deleteDataForKey(request.getUrl());
                downloader.dispatchResult(request, 2);
            }
        }
        return request;
    }
}
