package com.tencent.assistant.oem.superapp.picture;

/**
 * 
 * 手势某个位置判断
 */
public interface TouchTarget {

    /**
     * @param gestureType 手势类型
     * @param paramFloat1 X坐标
     * @param paramFloat2 Y坐标
     */
    public abstract boolean hitTest(GestureDetector.GestureType gestureType,
            float paramFloat1, float paramFloat2, int source);
}
