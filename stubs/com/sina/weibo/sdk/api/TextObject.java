/*
 * Stand-in for the Weibo share SDK (not to be had here): the text part of a share message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
