/*
 * Represents one thumbnail download, identified by its URL, and sends its outcome to registered
 * listeners. Listeners are held through weak references tied to a reference queue, so a listener
 * nothing else holds can be collected. addListener drains that queue to drop such entries and
 * refuses a listener already present. finish records the status, calls onCompleted for 0 or
 * onFailed for 2, then clears the list, so each registration hears at most one outcome. No method
 * here synchronizes.
 */
package com.tencent.assistant.thumbnail;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.assistant.SuperAppInfo;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ThumbnailRequests {

    public static class ThumbnailRequest {
        public Bitmap bitmap;
        public long createTime;
        public int loadState;
        /**
         * Receives the weak references once the collector clears them; it is drained only in
         * addListener.
         */
        protected ReferenceQueue<ThumbnailRequestListener> listenerQueue;
        protected ArrayList<WeakReference<ThumbnailRequestListener>> listeners;
        public int repeatCount;
        /**
         * -1 until setStatus or finish changes it, and always kept within -1 to 3.
         */
        private int status = -1;
        private int type;
        private String url;

        public ThumbnailRequest(String url, int type) {
            this.url = url;
            // Unknown types collapse to 1.
            this.type = normalizeType(type);
            this.listenerQueue = new ReferenceQueue<>();
            this.listeners = new ArrayList<>();
            // Creation time in wall-clock milliseconds.
            this.createTime = System.currentTimeMillis();
            this.loadState = 0;
            this.repeatCount = 0;
            this.bitmap = null;
        }

        public void addListener(ThumbnailRequestListener listener) {
            if (listener != null) {
                // Drop references whose listeners have been garbage collected
                while (true) {
                    // poll returns the very reference object stored in the list, and Reference
                    // does not override equals, so this remove matches it by identity.
                    Reference<? extends ThumbnailRequestListener> pollingRef = this.listenerQueue.poll();
                    if (pollingRef == null) {
                        break;
                    }
                    this.listeners.remove(pollingRef);
                }
                Iterator<WeakReference<ThumbnailRequestListener>> it = this.listeners.iterator();
                while (it.hasNext()) {
                    // Listeners are compared by identity; a reference whose listener was collected
                    // yields null and never matches the non-null argument.
                    if (it.next().get() == listener) {
                        if (SuperAppInfo.isEnabled()) {
                            Log.d("GodFather", "ThumbnailRequest addRequestListener for url " + this.url + " listener is " + listener.getClass().getName() + " repeated.");
                            return;
                        }
                        return;
                    }
                }
                if (SuperAppInfo.isEnabled()) {
                    Log.d("GodFather", "ThumbnailRequest addRequestListener for url " + this.url + " listener is " + listener.getClass().getName());
                }
                // Registering with the queue lets the collector enqueue this reference later, so
                // the purge above can drop it.
                this.listeners.add(new WeakReference(listener, this.listenerQueue));
            }
        }

        public void removeListener(ThumbnailRequestListener listener) {
            if (listener != null) {
                Iterator<WeakReference<ThumbnailRequestListener>> it = this.listeners.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    WeakReference<ThumbnailRequestListener> ref = it.next();
                    // Removes only the first identity match and breaks at once, so the iterator is
                    // not advanced after the list has changed.
                    if (ref.get() == listener) {
                        this.listeners.remove(ref);
                        break;
                    }
                }
            }
        }

        /**
         * Copies the other request's live listeners into this one and returns false only for a
         * null request. Collected entries yield null and are skipped by addListener's null check,
         * and listeners already present are not added twice.
         */
        public boolean mergeListeners(ThumbnailRequest request) {
            if (request == null) {
                return false;
            }
            for (WeakReference<ThumbnailRequestListener> weakRef : request.getListeners()) {
                ThumbnailRequestListener listener = weakRef.get();
                addListener(listener);
                if (listener != null && SuperAppInfo.isEnabled()) {
                    Log.d("GodFather", "ThumbnailRequest mergeRequestListener for url " + this.url + " listener is" + listener.getClass().getName());
                }
            }
            return true;
        }

        public int getListenerCount() {
            return this.listeners.size();
        }

        private void clearListeners() {
            if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather", "ThumbnailRequest clearRequestListeners for url " + this.url);
            }
            // After this the request holds no listeners, so a later finish reaches no one.
            this.listeners.clear();
        }

        private void notifyCompleted() {
            // Calls listeners in list order; entries whose listener was collected are skipped but
            // stay in the list.
            Iterator<WeakReference<ThumbnailRequestListener>> it = this.listeners.iterator();
            while (it.hasNext()) {
                ThumbnailRequestListener listener = it.next().get();
                if (listener != null) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailRequest doRequestCompletedForListeners for url " + this.url + " listener is " + listener.getClass().getName());
                    }
                    listener.onCompleted(this);
                }
            }
        }

        private void notifyFailed() {
            Iterator<WeakReference<ThumbnailRequestListener>> it = this.listeners.iterator();
            while (it.hasNext()) {
                ThumbnailRequestListener listener = it.next().get();
                if (listener != null) {
                    if (SuperAppInfo.isEnabled()) {
                        Log.d("GodFather", "ThumbnailRequest doRequestFailedForListeners for url " + this.url + " listener is " + listener.getClass().getName());
                    }
                    listener.onFailed(this);
                }
            }
        }

        public void setStatus(int status) {
            // Values -1 through 3 are stored as given; any other value is stored as 2, so
            // setStatus(9) stores 2.
            switch (status) {
                case -1:
                case 0:
                case 1:
                case 2:
                case 3:
                    this.status = status;
                    return;
                default:
                    this.status = 2;
                    return;
            }
        }

        public void finish(int status) {
            if (SuperAppInfo.isEnabled()) {
                Log.d("GodFather", "ThumbnailRequest doRequestDoneForListeners for url " + this.url + " request stat is " + status);
            }
            setStatus(status);
            // Dispatch uses the raw argument, not the stored value. finish(9) stores 2 but calls
            // no listener, 1 and 3 also notify nobody, and the list is cleared in every case.
            switch (status) {
                case 0:
                    notifyCompleted();
                    break;
                case 2:
                    notifyFailed();
                    break;
            }
            clearListeners();
        }

        /**
         * Types 2 through 10 are kept; everything else, including 0, negatives and 11, becomes 1.
         */
        public static int normalizeType(int type) {
            switch (type) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    return type;
                default:
                    return 1;
            }
        }

        /**
         * Returns the live list, so changes made by the caller affect this request.
         */
        public ArrayList<WeakReference<ThumbnailRequestListener>> getListeners() {
            return this.listeners;
        }

        /**
         * Equality and hash use only the URL, so two requests for one URL with different types
         * count as equal, for example as map keys.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            return this.url.equals(((ThumbnailRequest) obj).url);
        }

        @Override
        public int hashCode() {
            return this.url.hashCode();
        }

        public String getUrl() {
            return this.url;
        }

        public int getType() {
            return this.type;
        }
    }
}
