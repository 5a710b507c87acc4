/*
 * Timing callbacks, each of which carries the ad item it concerns.
 */
package com.obrilor.ad.callback;

/**
 * 广告计时：开始展示、每走一秒、展示结束（time 为已展示的秒数）
 */
public interface FSOnTimerListener<T> {
    void onStart(T t);

    void onTime(T t, int time);

    void onEnd(T t, int time);
}
