/*
 * Play request data for a single short video, checked by isLegal and logged by printSelf.
 */
package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

public class DataForPlayVideo extends DataForPlay {
    private final String TAG = "DataForPlayVideo";
    public String videoId;
    public String videoName;

    @Override
    public boolean isLegal() {
        boolean ret = false;
        // Requires the parent's checks and a non-empty videoId; a null videoName becomes "" only
        // when the check passes.
        if (super.isLegal() && !TextUtils.isEmpty(videoId)) {
            ret = true;
            if (videoName == null) {
                videoName = "";
            }
        }
        return ret;
    }
    
    public void printSelf() {
        FSLogcat.d(TAG, "videoId=" + videoId + ", videoName=" + videoName);
    }
}
