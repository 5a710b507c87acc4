/*
 * Contract for an ad source: callers request an ad path or the next ad and get the result through
 * FSAdReqCallback.
 */
package com.obrilor.video.pad.play;

public abstract class FSAdManagerAbstract {
    /**
     * 请求下一个广告
     */
    public abstract void reqNextAd(FSAdReqCallback callback);

    /**
     * 请求广告路径，request a ad path
     */
    public abstract void reqLocalAdPath(PlayNetReqData netReqData, FSAdReqCallback callback) throws Exception;

    public abstract int getAdTotalTime();
}
