/*
 * Callbacks a ThumbnailRequest uses to report success or failure to listeners.
 */
package com.tencent.assistant.thumbnail;

public interface ThumbnailRequestListener {
    void onCompleted(ThumbnailRequests.ThumbnailRequest thumbnailRequest);

    void onFailed(ThumbnailRequests.ThumbnailRequest thumbnailRequest);
}
