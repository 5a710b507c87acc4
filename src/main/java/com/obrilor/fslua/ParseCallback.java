/*
 * Receives each finished task from FSLuaParser. Success is decided by the result's retcode being
 * "200".
 */
package com.obrilor.fslua;

import com.obrilor.video.entity.FSCrackResultEntity;

/**
 * 解析任务的结果，在主线程上回调；reqParam 为提交任务时的请求（FSCrackEntity）
 */
public interface ParseCallback {

    void parseComplete(FSCrackResultEntity result, Object reqParam);

    void parseFailed(FSCrackResultEntity result, Object reqParam);
}
