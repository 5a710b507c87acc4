package com.obrilor.video.local;

import com.obrilor.video.entity.FSBaseEntity;

/**
 * Callbacks of FSLocal's asynchronous work.
 */
public class FSLocalCallback {

    /**
     * Told the file the server offers for a download task, or why there is none.
     */
    public static abstract class AddDTaskCallBack {
        public abstract void onSuccess(FSLocalType.DTask task, FSBaseEntity.Download download);

        public abstract void onFailed(FSLocalType.DTask task, int errCode, String errMsg);
    }
}
