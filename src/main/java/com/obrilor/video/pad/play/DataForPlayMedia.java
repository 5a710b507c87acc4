/*
 * Play request data for one episode of a long media item, checked by isLegal and logged by
 * printSelf.
 */
package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

public class DataForPlayMedia extends DataForPlay {
    private final String TAG = "DataForPlayMedia";
    public String mediaId;
    public String episodeId;
    public String mediaName;
    public String episodeName;
    public String episodeNum;

    @Override
    public boolean isLegal() {
        boolean ret = false;
        // Besides the parent's checks, mediaId, episodeId and episodeNum must be non-empty; only a
        // passing object has null names replaced by "", so a true result leaves both names
        // non-null.
        if (super.isLegal() && !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(episodeId) && !TextUtils.isEmpty(episodeNum)) {
            ret = true;
            if (mediaName == null) {
                mediaName = "";
            }
            if (episodeName == null) {
                episodeName = "";
            }
        }
        return ret;
    }
    
    public void printSelf() {
        FSLogcat.d(TAG, "mediaId=" + mediaId + ",episodeId=" + episodeId + ",mediaName=" + mediaName +
                ", episodeName=" + episodeName + ", episodeNum=" + episodeNum);
    }
}
