/*
 * Stand-in for the Weibo share SDK (not to be had here): a message of one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public VideoObject mediaObject;
}
