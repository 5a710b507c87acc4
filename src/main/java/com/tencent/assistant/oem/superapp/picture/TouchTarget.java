package com.tencent.assistant.oem.superapp.picture;

/**
 * 
 * 手势某个位置判断
 */
public interface TouchTarget {

    /**
     * @param gestureType 手势类型
     * @param x X坐标
     * @param y Y坐标
     */
    public abstract boolean hitTest(GestureDetector.GestureType gestureType,
            float x, float y, int phase);
}
