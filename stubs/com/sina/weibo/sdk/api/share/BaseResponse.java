/*
 * Stand-in for the Weibo share SDK (not to be had here): the Weibo app's answer to a request.
 * errCode 0 = sent, 1 = canceled, 2 = failed.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public String transaction;
    public int errCode;
    public String errMsg;
}
