/*
 * Loads thumbnails and raw image bytes for requests keyed by an integer type, with one
 * ThumbnailCache per entry of the config table. Requests enter through submit, are wrapped in a
 * ThumbnailLoadTask and run on a fixed thread pool. loadThumbnail builds bitmaps from local
 * sources: installed apps, cache files, APK archives, image and video files, and media-store album
 * art. downloadResuming fetches bytes over HTTP with a Range header and keeps unfinished data in
 * cache index 0 between attempts. The request type, the configs index and the caches index line
 * up, and the network and memory callbacks reset the HTTP client or drop in-memory bitmaps.
 */
package com.tencent.assistant.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.net.NetworkType;
import com.tencent.assistant.thumbnail.ThumbnailRequests.ThumbnailRequest;
import com.tencent.assistant.util.BitmapProcessor;
import com.tencent.assistant.util.DeviceInfo2;
import com.tencent.assistant.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds the per-type caches, the worker pool and the shared HTTP client. Every decoder below
 * indexes caches by the request type, so the types must stay within the range of configs.
 */
public class ThumbnailDownloader {

    /**
     * Position in this table is the type index and must match the caches array, whose constructor
     * loop reads configs[i] for each cache slot. Index 0 is the store that decodeResumingResponse
     * uses for partial downloads.
     */
    static final ThumbnailConfig[] configs = new ThumbnailConfig[]{
            //resuming
            new ThumbnailConfig("resuming", 0, 100, 0),
            new ThumbnailConfig("icon", 80, 600, 0),
            new ThumbnailConfig("middle", 10, 200, 0),
            new ThumbnailConfig("iconlocal", 80, 0, 0),
            new ThumbnailConfig("middlelocal", 20, 0, 0),
            new ThumbnailConfig("iconbyapk", 80, 600, 0),
            new ThumbnailConfig("middlebyorig", 10, 200, 0),
            new ThumbnailConfig("middlebyvideo", 10, 200, 0),
            new ThumbnailConfig("smallbymp3", 40, 400, 0),
            new ThumbnailConfig("tjdata", 0, 100, 0),
            //round
            new ThumbnailConfig("round", 30, 500, 128)
    };

    /**
     * Base content URI for album art; the album ID is appended to it with
     * ContentUris.withAppendedId.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Floor for the pool size. The constructor raises it when the processor count times the device
     * multiplier is larger.
     */
    private int threadCount = 4;

    private ExecutorService executor;

    /**
     * Eleven slots, one for each configs entry. The constructor fills every slot, so later
     * indexing by type never sees null.
     */
    ThumbnailCache[] caches = new ThumbnailCache[11];

    /**
     * Shared holder for the HttpClient used by downloadResuming. onNetworkChanged asks it to reset
     * the client.
     */
    private HttpClientHolder httpClientHolder = new HttpClientHolder();

    public ThumbnailDownloader() {
        // Scales both cache sizes of each entry by the device memory factor and truncates to int.
        // For example, a value of 600 with factor 0.5 gives 300.
        float factor = DeviceInfo2.getMemoryScale();
        for (byte i = 0; i < caches.length; i++) {
            caches[i] = new ThumbnailCache(
                    configs[i].name, configs[i].name,
                    (int) (configs[i].memoryKb * factor),
                    (int) (configs[i].diskCount * factor),
                    configs[i].memoryRatio, false);
        }
        // Runs after the loop so that the PersistTask handed to the background executor gets a
        // downloader whose caches are already built.
        registerConfigListener();

        // Pool size is the larger of 4 and cores times multiplier. For example, 4 cores with
        // multiplier 2 gives 8 threads, while 1 core with multiplier 2 keeps 4.
        int multiplier = DeviceInfo2.getSampleSize();
        if (threadCount < Runtime.getRuntime().availableProcessors() * multiplier)
            threadCount = Runtime.getRuntime().availableProcessors() * multiplier;
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public Bitmap getThumbnail(String url, int type) {
        // The type is normalized before it is used as an array index, so callers may pass raw type
        // values.
        type = ThumbnailRequest.normalizeType(type);
        return caches[type].getThumbnail(url);
    }

    /**
     * Hands a PersistTask bound to this downloader to the shared TaskExecutor, so the work runs
     * off the calling thread.
     */
    public void registerConfigListener() {
        TaskExecutor.getInstance().execute(new PersistTask(this));
    }

    /**
     * Like registerConfigListener, this queues a ScanTask bound to this downloader on the shared
     * TaskExecutor. The constructor does not call it, so callers must invoke it themselves.
     */
    public void registerMediaListener() {
        TaskExecutor.getInstance().execute(new ScanTask(this));
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * Returns null only when createTask yields null. As written, createTask always builds a
     * ThumbnailLoadTask, so every request is queued on the fixed pool and the caller gets its
     * Future.
     */
    public Future<ThumbnailRequest> submit(ThumbnailRequest r) {
        Future<ThumbnailRequest> future = null;
        final Callable<ThumbnailRequest> task = this.createTask(r);
        if (task != null) {
            if(SuperAppInfo.isEnabled()) {
                Log.d("GodFather", "ThumbnailDownloader fetch request.url is " + r.getUrl() + " request.type is " + r.getType() + " do mDownloaderTaskExecutor.submit");
            }

            future = executor.submit(task);
        }
        return future;
    }

    /**
     * Only results 0 and 2 complete the request through finish. Any other value is ignored here
     * and leaves the request unfinished.
     */
    void dispatchResult(ThumbnailRequest r, int result) {
        switch (result) {
            case 0:
            case 2: {
                r.finish(result);
                break;
            }
            default: {
                break;
            }
        }
    }

    private Callable<ThumbnailRequest> createTask(ThumbnailRequest r) {
        return new ThumbnailLoadTask(this, r);
    }

    /**
     * Downloads the bytes for url from onlyUrl and resumes from whatever partial data cache 0
     * already holds for url. It returns either the full payload or a one-byte array whose value
     * tells which failure path was taken.
     */
    byte[] downloadResuming(String url, String onlyUrl, int type) {
        byte[] downloadResumingResult = null;
        HttpClient httpClient = httpClientHolder.getClient();
        HttpGet request = new HttpGet(onlyUrl);
        request.addHeader("Accept-Language", "zh-cn");
        request.addHeader("User-Agent", "SA/2.0.1");
        // The size of the partial file becomes the resume offset. For example, 500 cached bytes
        // produce the header "Range: bytes=500-", and an offset of 0 asks for the whole resource.
        long downloadResumingSize = caches[0].getFileSize(url);
        request.addHeader("Range", "bytes=" + downloadResumingSize + "-");
        if(SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailDownloader downloadResuming for url is " + url + " type is " + type + " downloadResumingSize is " + downloadResumingSize);
        // single-byte results are error codes
        try {
            // The IOException branch below checks the timeout subclasses first. Connect timeouts
            // give 102, socket timeouts give 103 and other IO errors give 104, while protocol
            // errors give 105 and any other exception gives 106.
            HttpResponse response = httpClient.execute(request);
            downloadResumingResult = decodeResumingResponse(url, type, response);

        } catch (ClientProtocolException e) {
            downloadResumingResult = new byte[]{105};
        } catch (IOException e) {
        	if(e instanceof ConnectTimeoutException)
        		downloadResumingResult = new byte[]{102};
        	else if(e instanceof SocketTimeoutException)
        		downloadResumingResult = new byte[]{103};
        	else
        		downloadResumingResult = new byte[]{104};
		} catch (Exception e) {
			e.printStackTrace();
            downloadResumingResult = new byte[]{106};
		}
        return downloadResumingResult;
    }

    /**
     * Turns the HTTP response into bytes. A null response gives 111, and a status other than 200
     * or 206 gives 112. On success the full payload is written to caches[type] and the partial
     * entry in cache 0 is deleted. An incomplete body is stored back into cache 0 so the next call
     * resumes from it.
     */
    private byte[] decodeResumingResponse(String url, int type, HttpResponse response) {
        byte[] downloadResumingResult = null;
        if (response == null) {
            downloadResumingResult = new byte[]{111};
        }
        else {
            int statusCode = response.getStatusLine().getStatusCode();
            // Reads the partial size from cache 0 again, because the Content-Range check below
            // compares the server's start offset against it.
            long downloadResumingSize = caches[0].getFileSize(url);
            if(SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse StatusCode is " + statusCode + " downloadResumingSize is " + downloadResumingSize);

            if (HttpStatus.SC_OK != statusCode && HttpStatus.SC_PARTIAL_CONTENT != statusCode) {
                downloadResumingResult = new byte[]{112};
            } else {
                boolean isRangeSupported = false;
                int rangeDownloadSize = 0;
                int contentSize = 0;
                // Only Content-Range and Content-Length are used. Content-Range marks that the
                // server honoured the Range request, and Content-Length gives the size of this
                // response body alone.
                for (Header head : response.getAllHeaders()) {
                    if ("Content-Range".equalsIgnoreCase(head.getName())) {
                        if(SuperAppInfo.isEnabled())
                            Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize + " & server response Content-Range is " + head.getValue());
                        isRangeSupported = true;
                        // Takes the start offset between "bytes " and the first dash. For "bytes
                        // 500-999/1000" this extracts "500", which becomes 500.
                        int begin = head.getValue().indexOf("bytes ") + 6;
                        int end = head.getValue().indexOf("-");
                        rangeDownloadSize = Integer.valueOf(head.getValue().substring(begin, end));
                        if(SuperAppInfo.isEnabled())
                        	Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize + " & server response Content-Range is " + rangeDownloadSize);
                        // If the server resumes at a different offset than the local partial size,
                        // the two pieces cannot be joined. The partial data is dropped and the
                        // body is drained before returning 112, and the next attempt starts from
                        // zero.
                        if (rangeDownloadSize != downloadResumingSize) {
                        	if(SuperAppInfo.isEnabled())
                        		Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize + " & server response Content-Range is " + rangeDownloadSize + " not match");
                            caches[0].deleteDataForKey(url);
                            HttpEntity skippedEntity = response.getEntity();
                            if (skippedEntity != null) {
                                try {
                                    skippedEntity.consumeContent();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return new byte[]{112};
                        }
                    }
                    // For a 206 reply this is only the remaining part. The completeness check adds
                    // rangeDownloadSize back to it.
                    if ("Content-Length".equalsIgnoreCase(head.getName())) {
                        contentSize = Integer.valueOf(head.getValue());
                        if(SuperAppInfo.isEnabled())
                        	Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize + " & server response Content-Lengt is " + contentSize);
                    }
                }

                HttpEntity entity = null;
                InputStream in = null;
                ByteArrayOutputStream baos = null;
                try {
                    entity = response.getEntity();
                    in = entity.getContent();
                    baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // With partial data on disk, the new body is only usable when it is a
                    // continuation. The cached prefix is written into baos first so that the
                    // appended stream forms the whole file.
                    if(0 != downloadResumingSize) {
                        // A 200 reply without Content-Range starts again from byte 0, so appending
                        // it to the cached prefix would corrupt the file. The partial entry is
                        // discarded and 112 tells the caller to retry from scratch.
                        if(!isRangeSupported) {
                            //server not support download resuming must reloading
                        	if(SuperAppInfo.isEnabled())
                        		Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse server not support download resuming " + url + " must reloading");
                        	caches[0].deleteDataForKey(url);
                        	downloadResumingResult = new byte[]{112};
                        	return downloadResumingResult;
                        }
                        else {
                            // If the partial file cannot be read even though its size was
                            // non-zero, the prefix is lost, so the entry is removed and the method
                            // returns 112.
                            byte[] downloadResumingBuf = caches[0].readDataForKey(url);
                            if(null != downloadResumingBuf) {
                            	if(SuperAppInfo.isEnabled())
                            		Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse readDataFromCache for " + url + " downloadResumingBuf.length is " + downloadResumingBuf.length);
                                baos.write(downloadResumingBuf, 0, downloadResumingBuf.length);
                            }
                            else {
                            	if(SuperAppInfo.isEnabled())
                            		Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse readFromCacheFile fail");
                            	caches[0].deleteDataForKey(url);
                            	downloadResumingResult = new byte[]{112};
                            	return downloadResumingResult;
                            }
                        }
                    }
                    else
                        downloadResumingSize = 0;

                    // Copies the body in 1 KB chunks after any cached prefix already in baos.
                    while (-1 != (len = in.read(buf, 0, buf.length))) {
                        downloadResumingSize += len;
                        baos.write(buf, 0, len);
                    }
                    baos.flush();
                    // For example, a 500-byte prefix with Content-Range "bytes 500-..." and a
                    // Content-Length of 500 needs baos to hold 1000 bytes. A fresh 200 reply has
                    // rangeDownloadSize 0, so only the full Content-Length must match.
                    if ((rangeDownloadSize + contentSize) == baos.size()) {
                        downloadResumingResult = baos.toByteArray();
                        caches[type].writeDataForKey(url, downloadResumingResult);
                        caches[0].deleteDataForKey(url);
                    } else {
                    	if(SuperAppInfo.isEnabled())
                    		Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse serverContentLength " + contentSize + " not match baos.size " + baos.size());
                        // An incomplete transfer is saved as the new partial file. The next
                        // downloadResuming call then sends its length as the Range offset.
                        caches[0].writeDataForKey(url, baos.toByteArray());
                        downloadResumingResult = new byte[]{112};
                    }
                } catch (Exception ex) {
                    // If reading fails midway, whatever bytes were collected, including the cached
                    // prefix, are kept in cache 0 for a later resume, and the method returns 113.
                    if (null != baos) {
                        caches[0].writeDataForKey(url, baos.toByteArray());
                    }
                    downloadResumingResult = new byte[]{113};
                } finally {
                    if (null != in)
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (null != baos) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Consuming the entity releases the connection back to the shared client even
                    // on error paths.
                    if (entity != null) {
                        try {
                            entity.consumeContent();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return downloadResumingResult;
    }

    /**
     * Handles only the local source types 3 to 8, each with its own decoder. Any other type
     * returns null here.
     */
    final Bitmap loadThumbnail(ThumbnailRequest r) {
        Bitmap bitmap = null;
        switch (r.getType()) {
            case 3: {
                bitmap = getAppIconThumbnail(r.getUrl(), r.getType());
                break;
            }
            case 4: {
                bitmap = getCachedThumbnail(r.getUrl(), r.getType());
                break;
            }
            case 5: {
                bitmap = getApkIconThumbnail(r.getUrl(), r.getType());
                break;
            }
            case 6: {
                bitmap = getImageThumbnail(r.getUrl(), r.getType(), 120, 120);
                break;
            }
            case 7: {
                bitmap = getVideoThumbnail(r.getUrl(), r.getType(), 150, 150, 1);
                break;
            }
            case 8: {
                bitmap = getMp3Thumbnail(r.getUrl(), r.getType());
                break;
            }
        }
        return bitmap;
    }

    /**
     * Looks up the installed app's icon by package name through PackageManager and converts it to
     * a Bitmap. A successful result is also stored in the cache for that type under the package
     * name. An unknown package is caught and gives null.
     */
    private Bitmap getAppIconThumbnail(String pkgName, int type) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = SdkContext.getInstance().getContext2().getPackageManager();
            if (pm != null) {
                bitmap = BitmapProcessor.drawableToBitmap(pm.getApplicationIcon(pkgName));
                if (bitmap != null) {
                	if(SuperAppInfo.isEnabled())
                		Log.d("GodFather", "ThumbnailDownloader getThumbnailAtPKMG url is " + pkgName + " from PackageManager successful");
                    caches[type].putThumbnail(pkgName, bitmap);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the bytes stored under id in the cache for this type and decodes them into a bitmap.
     */
    private Bitmap getCachedThumbnail(String id, int type) {
        return BitmapProcessor.decodeBitmap(caches[type].readDataForPath(id));
    }

    /**
     * Parses an APK file on disk, without installing it, to get its icon. Any exception while
     * parsing gives a null bitmap instead of an error.
     */
    private Bitmap getApkIconThumbnail(String path, int type) {
        Bitmap bitmap = null;
        PackageInfo info = null;
        try {
            info = SdkContext.getInstance().getContext2().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            // an unreadable archive simply yields no icon
        }
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Setting both source paths to the archive lets loadIcon resolve the icon resources
            // from that file, since the package is not installed.
            if (Build.VERSION.SDK_INT >= 8) {
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
            }
            Drawable drawable = appInfo.loadIcon(SdkContext.getInstance().getContext2().getPackageManager());
            if (drawable != null) {
                // A plain BitmapDrawable is used directly. A StateListDrawable is unwrapped to its
                // current state drawable. Any other drawable type gives null.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof StateListDrawable) {
                    bitmap = ((BitmapDrawable) (((StateListDrawable) drawable).getCurrent())).getBitmap();
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes in two passes: first only the bounds, then a subsampled decode. The result is
     * center-cropped to exactly width by height.
     */
    private Bitmap getImageThumbnail(String path, int type, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int h = options.outHeight;
        int w = options.outWidth;
        // The smaller ratio is chosen so that neither side falls below the target. For a 1000x800
        // image and a 120x120 target, the ratios are 8 and 6, so the sample size is 6 and the
        // decoded image is about 166x133.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // An image smaller than the target in either dimension gives a ratio of 0, which is raised
        // to 1 so the file is decoded at full size.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        // extractThumbnail scales and center-crops to the exact size and, with
        // OPTIONS_RECYCLE_INPUT, recycles the intermediate bitmap when it makes a new one.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Asks the platform for a MINI_KIND frame from the video file, then crops it to width by
     * height and recycles the intermediate frame.
     */
    private Bitmap getVideoThumbnail(String path, int type, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Expects path in the form "songID|albumID". Without a "|" separator no lookup happens and the
     * method returns null. Parts that are not numbers make parseLong throw NumberFormatException,
     * which this method does not catch.
     */
    private Bitmap getMp3Thumbnail(String path, int type) {
        Bitmap bitmap = null;
        int separatorIndex = path.indexOf("|");
        long songID = -1;
        long albumID = -1;

        if (-1 != separatorIndex) {
            songID = Long.parseLong(path.substring(0, separatorIndex));
            albumID = Long.parseLong(path.substring(separatorIndex + 1,
                    path.length()));

            if(SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + path + " songID : " + songID + " albumID : " + albumID);

            // A negative album ID switches to the per-song artwork URI, and only when the song ID
            // is non-negative. For example, "42|-1" asks for the art of song 42.
            if (albumID < 0) {
                if (songID >= 0) {
                    bitmap = getArtworkFromFile(songID, -1);
                }
            } else {
                final ContentResolver res = SdkContext.getInstance().getContext2().getContentResolver();
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumID);

                if(SuperAppInfo.isEnabled())
                    Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + path + " Uri is " + sArtworkUri + "/" + albumID);

                if (uri != null) {
                    InputStream in = null;
                    try {
                        in = res.openInputStream(uri);
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // First pass: only the bounds are read, so a sample size can be chosen
                        // that brings the art near 30 pixels with computeSampleSize.
                        options.inSampleSize = 1;

                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeStream(in, null, options);

                        options.inSampleSize = computeSampleSize(options, 30);

                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The bounds pass consumed the stream, so it is closed here and the same
                        // URI is opened again for the real decode.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        in = res.openInputStream(uri);
                        // Decodes with the sample size from the bounds pass as an ARGB_8888
                        // bitmap.
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } catch (FileNotFoundException ex) {
                        if(SuperAppInfo.isEnabled()) {
                            Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + path + " Uri is " + sArtworkUri + "/" + albumID + " FileNotFoundException.");
                            ex.printStackTrace();
                        }

                        // When the album art URI has no file, the method falls back to the
                        // file-descriptor path in getArtworkFromFile with the same IDs.
                        bitmap = getArtworkFromFile(songID, albumID);

                        // A bitmap whose config is null is copied into RGB_565 so that callers get
                        // a bitmap with a known pixel format.
                        if (bitmap != null && bitmap.getConfig() == null) {
                            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + path + (bitmap != null ? " successful" : " failure"));
        return bitmap;
    }

    /**
     * Opens album art through a file descriptor, using the album URI when albumID is non-negative
     * and the per-song URI otherwise. It then decodes in two passes, capped near 500 pixels. When
     * both IDs are negative nothing is opened and the method returns null.
     */
    private static Bitmap getArtworkFromFile(long songID, long albumID) {
        Bitmap bitmap = null;
        if (albumID < 0 && songID < 0) {
            if (SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile Must specify an album or a song ID");
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                FileDescriptor fd = null;
                ParcelFileDescriptor pfd = null;
                if (albumID < 0) {
                    Uri uri = Uri.parse("content://media/external/audio/media/" + songID + "/albumart");

                    if (SuperAppInfo.isEnabled())
                        Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songID + " albumID is " + albumID + " Uri is content://media/external/audio/media/" + songID + "/albumart");

                    pfd = SdkContext.getInstance().getContext2().getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        fd = pfd.getFileDescriptor();
                    }
                } else {
                    Uri uri = ContentUris.withAppendedId(sArtworkUri, albumID);

                    if (SuperAppInfo.isEnabled())
                        Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songID + " albumID is " + albumID + " Uri is " + sArtworkUri + "/" + albumID);

                    pfd = SdkContext.getInstance().getContext2().getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        fd = pfd.getFileDescriptor();
                    }
                }

                options.inSampleSize = 1;
                // Only partially decode the image file, just to determine
                // the image size (returned in options)
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);

                final int MAX_WIDTH = 500;
                final int MAX_HEIGHT = 500;
                final int maxSize = MAX_WIDTH > MAX_HEIGHT ? MAX_WIDTH
                        : MAX_HEIGHT;
                // maxSize is 500, because both limits are 500. The sample size is chosen so that
                // the longer side stays at or above that size when possible.
                options.inSampleSize = computeSampleSize(options, maxSize);
                // Now we are ready to load in the scaled image
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException ex) {
                if (SuperAppInfo.isEnabled()) {
                    Log.i("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songID + " albumID is " + albumID + " FileNotFoundException.");
                    ex.printStackTrace();
                }
            }
        }
        if (SuperAppInfo.isEnabled())
            Log.i("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songID + " albumID is " + albumID + (bitmap != null ? " successful" : " failure"));
        return bitmap;
    }

    /**
     * Returns a sample size for the longer side relative to target. The result is lowered by one
     * for each side that is larger than target but would otherwise drop below it. The result is at
     * least 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        // For example, w=100, h=60 and target=30 give the candidates 3 and 2, so the start is 3.
        // The width check keeps 3 because 100/3 = 33 ≥ 30. The height check lowers it to 2 because
        // 60 > 30 and 60/3 = 20 < 30.
        int candidate = Math.max(candidateW, candidateH);

        if (candidate == 0) {
            candidate = 1;
        }
        else {
            // Each check runs only while the candidate is above 1, so these decrements can never
            // push it to 0.
            if (candidate > 1) {
                if ((w > target) && (w / candidate) < target) {
                    candidate -= 1;
                }
            }
            if (candidate > 1) {
                if ((h > target) && (h / candidate) < target) {
                    candidate -= 1;
                }
            }
            if (SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailDownloader computeSampleSize candidate is " + candidate);
        }
        return candidate;
    }

    /**
     * The network type is ignored. Any change discards the held HTTP client, and the next
     * downloadResuming gets a fresh one.
     */
    public void onNetworkChanged(NetworkType type) {
        httpClientHolder.resetClient();
    }

    /**
     * Only the memory layers of caches 10, 2, 4, 6 and 7 are cleared, and only memory, not disk.
     * The other caches keep their in-memory entries.
     */
    public void onMemoryWarning() {
        caches[10].clearMemory();
        caches[2].clearMemory();
        caches[4].clearMemory();
        caches[6].clearMemory();
        caches[7].clearMemory();
        if(SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailDownloader onMemoryWarning");
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect. The
     * stream is flushed and closed before toByteArray, and an IOException is caught and gives
     * null.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = null;
        if (baos != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                bytes = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailDownloader getBitmapToByte " + (bytes != null ? "successful" : "failure"));
        return bytes;
    }
}
