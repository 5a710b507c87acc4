/*
 * Stand-in for the Weibo share SDK (not to be had here): a message of text, image and media.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoObject mediaObject;
}
