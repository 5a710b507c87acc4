/*
 * Defines how ad data is fetched. A request names either an FSDasReq type with FSHttpParams, or a
 * full path together with the entity class the answer is parsed into, optionally with a retry
 * count and cache flag. Parsed results are delivered to the FSHandler, and errors raised before
 * that surface as FSDasException.
 */
package com.obrilor.video.ad;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.exception.FSDasException;

/**
 * 广告接口的数据访问：地址由调用方给出（各广告位的投放地址）或取自 FSDasReq，
 * 应答解析为实体后交给 FSHandler。实例为 FSAdDasImpl。
 */
public abstract class FSAdDas {

    private static FSAdDas instance = null;

    /**
     * The whole method holds the class lock, so the null check and the creation can't interleave
     * between threads and only one FSAdDasImpl is made.
     */
    public static synchronized FSAdDas getInstance() {
        if (instance == null) {
            instance = new FSAdDasImpl();
        }
        return instance;
    }

    public abstract void init(Context context);

    public abstract String get(FSDasReq type, FSHttpParams params, FSHandler handler) throws FSDasException;

    public abstract String get(FSDasReq type, FSHttpParams params, FSHandler handler, boolean isCache) throws FSDasException;

    /**
     * The shorter path overloads leave out the retry count and cache flag. FSAdDasImpl decides the
     * values used in their place.
     */
    public abstract String get(String path, Class<?> entityClass, FSHandler handler) throws FSDasException;

    public abstract String get(String path, Class<?> entityClass, int maxRetryCount, FSHandler handler) throws FSDasException;

    public abstract String get(String path, Class<?> entityClass, int maxRetryCount, FSHandler handler, boolean isCache) throws FSDasException;

    public abstract String post(FSDasReq type, FSHttpParams params, FSHandler handler) throws FSDasException;
}
