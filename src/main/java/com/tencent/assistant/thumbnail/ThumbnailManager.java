/*
 * Serves thumbnails as a singleton: getThumbnail answers from the downloader's cache at once, and
 * on a miss queues a request whose result later reaches the caller's listener. The waiting list
 * and its URL map, guarded together by the list's monitor, merge repeated URLs into one request.
 * One daemon DispatchThread moves requests from the waiting list into runningRequestMap and
 * submits them to the downloader, with no more in flight than downloader.getThreadCount(). A
 * request whose URL is already running is parked in runningRepeatMap. Network and low-memory
 * events are forwarded to the downloader.
 */
package com.tencent.assistant.thumbnail;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.manager.ManagerRegistry;
import com.tencent.assistant.manager.MemoryMonitor.MemoryListener;
import com.tencent.assistant.manager.NetworkMonitor.NetworkChangeListener;
import com.tencent.assistant.net.NetworkType;
import com.tencent.assistant.thumbnail.ThumbnailRequests.ThumbnailRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ThumbnailManager
    implements NetworkChangeListener, MemoryListener
{
    /**
     * The loop has three phases: wait for queued work, wait for a free slot, then drain waiting
     * requests until the queue empties or the slots run out.
     */
    private class DispatchThread extends Thread
    {

        @Override
        public void run()
        {
            while (running)
            {
                // Wait until requests are queued and a download slot is free.
                synchronized (waitingRequests)
                {
                    // Woken by the notify in putRequestToWaiting; the loop re-checks the size
                    // because a wakeup does not guarantee the list is non-empty.
                    while (waitingRequests.size() == 0)
                        try
                        {
                            if (SuperAppInfo.isEnabled())
                                Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager asyncTaskDispatchThread call wait for mThumbnailWaitingRequests.size is ").append(waitingRequests.size()).toString());
                            waitingRequests.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                }
                boolean requeue;
                synchronized (runningRequestMap)
                {
                    // This wait ends only when runningRequestMap is notified, which happens
                    // outside this class, presumably after a running entry finishes.
                    while (runningRequestMap.size() >= downloader.getThreadCount())
                        try
                        {
                            if (SuperAppInfo.isEnabled())
                                Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager asyncTaskDispatchThread call wait for mThumbnailRunningRequestMap.size is ").append(runningRequestMap.size()).append(" & mThumbnailDownloader.getThumbnailTaskExecutorNumber is ").append(downloader.getThreadCount()).toString());
                            runningRequestMap.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    // Reset on every pass, so a request is put back only when the inner loop finds
                    // no free slot.
                    requeue = false;
                }
                ThumbnailRequest request;
                while (true) 
                {

                    // Returns null once the list is drained, including when every remaining entry
                    // was skipped as canceled; the inner loop then ends.
                    request = takeNextWaiting();
                    if (request == null)
                    {
                        if (SuperAppInfo.isEnabled())
                            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager asyncTaskDispatchThread run fetch request is null, mThumbnailWaitingRequestsMap.size is ").append(waitingRequests.size()).append(" mThumbnailRunningRequestMap.size is ").append(runningRequestMap.size()).toString());
                        break;
                    }
                    synchronized (runningRequestMap)
                    {
                        if (runningRequestMap.size() < downloader.getThreadCount())
                        {
                            // One download per URL: a new URL is marked with status 1, submitted
                            // and recorded under the same lock used by the slot check.
                            if (runningRequestMap.get(request.getUrl()) == null)
                            {
                                request.setStatus(1);
                                downloader.submit(request);
                                runningRequestMap.put(request.getUrl(), request);
                                if (SuperAppInfo.isEnabled())
                                    continue;
                            } else
                            {
                                if (SuperAppInfo.isEnabled())
                                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager asyncTaskDispatchThread url is ").append(request.getUrl()).append(" type is ").append(request.getType()).append(" already on the way.").toString());
                                // A second request for an in-flight URL is not submitted. It is
                                // kept in runningRepeatMap under this lock, with its listeners
                                // merged into any earlier duplicate.
                                putRequestToRunningRepeat(request);
                            }
                            continue;
                        }
                        if (SuperAppInfo.isEnabled())
                            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager asyncTaskDispatchThread go waiting for mThumbnailRunningRequestMap.size is ").append(runningRequestMap.size()).append(" getThumbnailTaskExecutorNumber is ").append(downloader.getThreadCount()).toString());
                        // takeNextWaiting already removed this request from the waiting list, so
                        // without the requeue it would be lost. It is put back after the lock is
                        // released, which appends it to the tail or merges it into a newer entry
                        // for the same URL.
                        requeue = true;
                    }
                    break;
                }
                if (requeue)
                    putRequestToWaiting(request);
            }
        }

        public DispatchThread()
        {
            super("Thunmbnail-thread");
        }
    }


    private boolean running;
    private static ThumbnailManager instance = null;
    ThumbnailDownloader downloader;
    /**
     * Holds waiting requests in FIFO order; it is also the monitor that guards waitingRequestMap
     * and wakes the dispatch thread.
     */
    private ArrayList<ThumbnailRequest> waitingRequests;
    private ThumbnailRequestListener loadListener;
    /**
     * Maps each URL to its entry in waitingRequests; both must change together under the
     * waitingRequests lock so duplicates are merged, not queued twice.
     */
    private Map<String, ThumbnailRequest> waitingRequestMap;
    /**
     * Maps each submitted URL to its request; its size is the number of busy slots, and it is also
     * the monitor for slot waits.
     */
    Map<String, ThumbnailRequest> runningRequestMap;
    /**
     * Holds duplicates of in-flight URLs, keyed by URL; the dispatch thread only changes it while
     * holding runningRequestMap.
     */
    Map<String, ThumbnailRequest> runningRepeatMap;
    /**
     * Set to 60000 ms after construction.
     */
    long expireTime;

    /**
     * The first call builds the instance, which also starts the dispatch thread and registers the
     * event listeners.
     */
    public static ThumbnailManager getInstance()
    {
        if (instance == null)
            instance = new ThumbnailManager();
        return instance;
    }

    /**
     * The collections are created before the thread starts, because the thread reads them at once;
     * as a daemon it does not keep the process alive.
     */
    private ThumbnailManager()
    {
        downloader = new ThumbnailDownloader();
        waitingRequests = new ArrayList<>();
        waitingRequestMap = new LinkedHashMap<>();
        runningRequestMap = new LinkedHashMap<>();
        runningRepeatMap = new LinkedHashMap<>();
        running = true;
        loadListener = new ThumbnailManagerListener(this);
        DispatchThread dispatchThread = new DispatchThread();
        dispatchThread.setDaemon(true);
        dispatchThread.start();
        ManagerRegistry.getInstance().registerMemoryListener(this);
        ManagerRegistry.getInstance().registerNetworkListener(this);
        expireTime = System.currentTimeMillis() + 60000L;
    }

    /**
     * The manager's own listener is always added first, so a request whose listener count has
     * fallen to 1 is treated as canceled by takeNextWaiting.
     */
    private void enqueueRequest(String url, int type, ThumbnailRequestListener thumbnailrequestlistener)
    {
        ThumbnailRequest thumbnailrequest = new ThumbnailRequest(url, type);
        thumbnailrequest.addListener(loadListener);
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager putRequestToLoading url is ").append(url).append(" add listener ").append(loadListener.getClass().getName()).toString());
        thumbnailrequest.addListener(thumbnailrequestlistener);
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager putRequestToLoading url is ").append(url).append(" add listener ").append(thumbnailrequestlistener != null ? thumbnailrequestlistener.getClass().getName() : "null").toString());
        putRequestToWaiting(thumbnailrequest);
    }

    /**
     * A URL that is already waiting keeps its original place in the queue and gains the new
     * request's listeners; only a new URL is appended and wakes the dispatch thread.
     */
    private void putRequestToWaiting(ThumbnailRequest thumbnailrequest)
    {
        if (thumbnailrequest == null)
            return;
        synchronized (waitingRequests)
        {
            ThumbnailRequest request = waitingRequestMap.get(thumbnailrequest.getUrl());
            if (request != null)
            {
                request.mergeListeners(thumbnailrequest);
                if (SuperAppInfo.isEnabled())
                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager doPutRequestToWaitingQueue url is ").append(thumbnailrequest.getUrl()).append(" type is ").append(thumbnailrequest.getType()).append(" mergeRequestListener to mThumbnailWaitingRequestsMap.size is ").append(waitingRequestMap.size()).toString());
            } else
            {
                waitingRequests.add(thumbnailrequest);
                waitingRequestMap.put(thumbnailrequest.getUrl(), thumbnailrequest);
                waitingRequests.notify();
                if (SuperAppInfo.isEnabled())
                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager doPutRequestToWaitingQueue url is ").append(thumbnailrequest.getUrl()).append(" type is ").append(thumbnailrequest.getType()).append(" add to mThumbnailWaitingRequests.size is ").append(waitingRequests.size()).toString());
            }
        }
        return;
    }

    /**
     * Strips the manager's listener so only caller listeners remain. The method does no locking of
     * its own and relies on the caller holding runningRequestMap.
     */
    private void putRequestToRunningRepeat(ThumbnailRequest thumbnailrequest)
    {
        if (thumbnailrequest == null)
            return;
        thumbnailrequest.removeListener(loadListener);
        ThumbnailRequest request = runningRepeatMap.get(thumbnailrequest.getUrl());
        if (request != null)
        {
            request.mergeListeners(thumbnailrequest);
            if (SuperAppInfo.isEnabled())
                Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager doPutRequestToRunningRepeateQueue url is ").append(thumbnailrequest.getUrl()).append(" type is ").append(thumbnailrequest.getType()).append(" do mergeRequestListener to mThumbnailRunningRequestRepeateMap.size is ").append(runningRepeatMap.size()).toString());
        } else
        {
            runningRepeatMap.put(thumbnailrequest.getUrl(), thumbnailrequest);
            if (SuperAppInfo.isEnabled())
                Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager doPutRequestToRunningRepeateQueue url is ").append(thumbnailrequest.getUrl()).append(" type is ").append(thumbnailrequest.getType()).append(" do add to mThumbnailRunningRequestRepeateMap.size is ").append(runningRepeatMap.size()).toString());
        }
    }

    /**
     * Pops from the head and removes the URL from the map in the same step. Entries with only one
     * listener are dropped and the next one is tried: with a head A of 1 listener and then B with
     * 2, A is discarded and B is returned.
     */
    private ThumbnailRequest takeNextWaiting()
    {
        synchronized (waitingRequests)
        {
            while (waitingRequests.size() != 0)
            {
                ThumbnailRequest thumbnailrequest = waitingRequests.get(0);
                waitingRequests.remove(0);
                waitingRequestMap.remove(thumbnailrequest.getUrl());
                if (1 == thumbnailrequest.getListenerCount())
                {
                    if (SuperAppInfo.isEnabled())
                        Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager getRequestToRunning url is ").append(thumbnailrequest.getUrl()).append(" already canceled, mThumbnailWaitingRequests.size is ").append(waitingRequests.size()).toString());
                    continue;
                }
                if (SuperAppInfo.isEnabled())
                    Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager getRequestToRunning url is ").append(thumbnailrequest.getUrl()).append(" mThumbnailWaitingRequests.size is ").append(waitingRequests.size()).toString());
                return thumbnailrequest;
            }
        }
        return null;
    }

    /**
     * Returns a cached bitmap synchronously. A miss queues a load and returns null, and the bitmap
     * later arrives through the listener. An empty URL or a type that normalizes to 9 returns null
     * and queues nothing.
     */
    public Bitmap getThumbnail(String url, int type, ThumbnailRequestListener thumbnailrequestlistener)
    {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url))
        {
            if (SuperAppInfo.isEnabled())
                Log.d("GodFather", "ThumbnailManager getThumbnail url is null invalid");
            return null;
        }
        int normalizedType = ThumbnailRequest.normalizeType(type);
        switch (normalizedType)
        {
        default:
            bitmap = downloader.getThumbnail(url, normalizedType);
            break;

        case 9:
            return null;
        }
        if (bitmap == null)
        {
            if (SuperAppInfo.isEnabled())
                Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager getThumbnail url is ").append(url != null ? url : "url is null").append(" do putRequestToLoading").toString());
            enqueueRequest(url, normalizedType, thumbnailrequestlistener);
            return null;
        }
        if (SuperAppInfo.isEnabled())
        {
            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager getThumbnail url is ").append(url != null ? url : "url is null").append(" successful directly").toString());
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Only re-registers the downloader's media listener; queues and caches are left unchanged.
     */
    public void resetDownloader()
    {
        downloader.registerMediaListener();
    }

    @Override
    public void onConnected(NetworkType networkType)
    {
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager onConnected APN is ").append(networkType).toString());
        downloader.onNetworkChanged(networkType);
    }

    /**
     * Disconnection is ignored; only a new or changed connection is forwarded.
     */
    @Override
    public void onDisconnected(NetworkType networktype)
    {
    }

    /**
     * Only the destination network type matters to the downloader.
     */
    @Override
    public void onConnectivityChanged(NetworkType fromType, NetworkType toType)
    {
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", (new StringBuilder()).append("ThumbnailManager onConnectivityChanged APN 1 is ").append(fromType).append(" APN 2 is ").append(toType).toString());
        downloader.onNetworkChanged(toType);
    }

    /**
     * Uses the same downloader hook that ThumbnailLoadTask calls after an OutOfMemoryError.
     */
    @Override
    public void onLowMemory()
    {
        if (SuperAppInfo.isEnabled())
            Log.d("GodFather", "ThumbnailManager onLowMemory");
        downloader.onMemoryWarning();
    }

}
