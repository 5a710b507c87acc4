/*
 * Stand-in for the Weibo share SDK (not to be had here): the video part of a share message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class VideoObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public int duration;
    public Bitmap thumb;

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
