/*
 * Handles the end of a thumbnail download for ThumbnailManager. It removes the URL from the
 * manager's running-request map and passes the outcome to any queued duplicate request for the
 * same URL. It then wakes one thread waiting on that map when fewer requests run than the
 * downloader has threads. All of this happens while holding the running-request map's monitor,
 * which guards both maps and is also the object that waiters block on. On completion only, it also
 * moves the manager's expiry time forward and resets the downloader once that time has passed.
 */
package com.tencent.assistant.thumbnail;

import android.util.Log;

import com.tencent.assistant.SuperAppInfo;

class ThumbnailManagerListener implements ThumbnailRequestListener {
    /**
     * Shared owner whose two maps, downloader and expiry time are read and changed here.
     */
    final ThumbnailManager manager;

    ThumbnailManagerListener(ThumbnailManager thumbnailManager) {
        this.manager = thumbnailManager;
    }

    @Override
    public void onCompleted(ThumbnailRequests.ThumbnailRequest request) {
        // Holding this monitor is required for the notify() call further down; calling notify
        // without it throws IllegalMonitorStateException.
        synchronized (this.manager.runningRequestMap) {
            // A null result means this URL was already handled or never registered, so nothing
            // else runs and a repeated callback for one URL is harmless.
            if (this.manager.runningRequestMap.remove(request.getUrl()) != null) {
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted url is " + request.getUrl());
                }
                // The repeat map holds at most one waiting request per URL, and removing it here
                // means it is finished only once.
                ThumbnailRequests.ThumbnailRequest duplicate = this.manager.runningRepeatMap.remove(request.getUrl());
                if (duplicate != null) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted url is " + request.getUrl() + " type is " + request.getType() + " do repeate request callback. mThumbnailRunningRequestRepeateMap.size is " + this.manager.runningRepeatMap.size());
                    }
                    // The duplicate reuses the bitmap already downloaded instead of fetching it
                    // again. If this listener is also registered on the duplicate, the reentrant
                    // call from finish(0) finds the URL already removed and only logs.
                    duplicate.bitmap = request.bitmap;
                    duplicate.finish(0);
                }
                // A slot is free when the running count drops below the downloader's thread count;
                // notify() then wakes a single waiter.
                if (this.manager.runningRequestMap.size() < this.manager.downloader.getThreadCount()) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted mThumbnailRunningRequestMap.size () is " + this.manager.runningRequestMap.size() + " do mThumbnailRunningRequests.notify");
                    }
                    this.manager.runningRequestMap.notify();
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (this.manager.expireTime < currentTimeMillis) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted doThumbnailCacheLimitDataPersistance for currentTime " + currentTimeMillis + " bigger than mThumbnailCacheLRUPersistanceTimer " + this.manager.expireTime);
                    }
                    // One minute is added to the old deadline rather than to the current time. For
                    // example, deadline T at time T+5000 becomes T+60000, but at time T+200000 the
                    // new deadline is still past and fires again on the next completion.
                    this.manager.expireTime += 60000L;
                    this.manager.resetDownloader();
                }
            } else if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted url is " + request.getUrl() + " not existed in mThumbnailRunningRequests.");
            }
        }
    }

    @Override
    public void onFailed(ThumbnailRequests.ThumbnailRequest request) {
        synchronized (this.manager.runningRequestMap) {
            if (this.manager.runningRequestMap.remove(request.getUrl()) != null) {
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed url is " + request.getUrl());
                }
                ThumbnailRequests.ThumbnailRequest duplicate = this.manager.runningRepeatMap.remove(request.getUrl());
                if (duplicate != null) {
                    // A failure carries no bitmap; finish(2) calls onFailed on each listener of
                    // the duplicate.
                    duplicate.finish(2);
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed url is " + request.getUrl() + " type is " + request.getType() + "  mThumbnailRunningRequestRepeateMap.size is " + this.manager.runningRepeatMap.size());
                    }
                }
                if (this.manager.runningRequestMap.size() < this.manager.downloader.getThreadCount()) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed mThumbnailRunningRequests.size () is " + this.manager.runningRequestMap.size() + " do mThumbnailRunningRequests.notify");
                    }
                    this.manager.runningRequestMap.notify();
                }
            } else if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed url is " + request.getUrl() + " not existed in mThumbnailRunningRequests.");
            }
        }
    }
}
