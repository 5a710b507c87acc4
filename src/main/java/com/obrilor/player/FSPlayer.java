package com.obrilor.player;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Common player contract. Positions and durations are in milliseconds.
 */
public abstract class FSPlayer
{
    /**
     * TYPE_SYSTEM is the platform MediaPlayer. TYPE_SOFT is the software decoder.
     */
    public static enum Type
    {
        TYPE_SYSTEM, TYPE_SOFT
    }

    /**
     * 构造播放器
     * 
     * @param callback
     *            消息处理器
     * @param holder
     *            surfaceView对象
     * @return 播放器对象
     * @throws Exception
     */
    public static FSPlayer create(FSPlayerCallback callback, SurfaceHolder holder, Context context)
            throws Exception
    {
        // Both factories pass TYPE_SYSTEM. create returns FSPlayerImpl and createPad returns
        // FSPadPlayerImpl.
        return new FSPlayerImpl(callback, holder, Type.TYPE_SYSTEM, context);
    }

    public static FSPlayer createPad(FSPlayerCallback callback, SurfaceHolder holder,
            Context context) throws Exception
    {
        return new FSPadPlayerImpl(callback, holder, Type.TYPE_SYSTEM, context);
    }

    /**
     * 释放播放器资源
     */
    public abstract void destroy();

    /**
     * 播放文件
     * 
     * @param url
     *            文件地址
     * @param pos
     *            开始位置
     * @throws Exception
     */
    public abstract void play(String url, int pos) throws Exception;

    /**
     * 重置播放器资源,重置后需要再次设置数据源才可进行播放
     */
    public abstract void reset();

    /**
     * 释放播放器资源
     */
    public abstract void release();

    /**
     * 开始播放
     */
    public abstract void start();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 快进
     * 
     * @param pos
     *            单位为毫秒
     */
    public abstract void seek(int pos);

    /**
     * 判断播放器是否可用
     * 
     * @return true 可以播放，false 无法播放
     */
    public abstract boolean isAvailable();

    /**
     * 播放器是否正在播放
     * 
     * @return true 正在播放 false 播放暂停
     */
    public abstract boolean isPlaying();

    /**
     * 获取当前视频宽度
     * 
     * @return -1 当前不可获取 其他 宽度值
     */
    public abstract int getVideoWidth();

    /**
     * 获取当前视频高度
     * 
     * @return -1 当前不可获取 其他 高度值
     */
    public abstract int getVideoHeight();

    /**
     * 获取视频时长
     * 
     * @return 0 当前不可获取 其他 时长值 单位为毫秒
     */
    public abstract int getDuration();

    /**
     * 获取视频当前位置
     * 
     * @return 0 当前不可获取 其他 时长值 单位为毫秒
     */
    public abstract int getCurrentPosition();

    /**
     * @return true 软解码 false系统解码
     */
    public abstract boolean isSoftPlayer();

    /**
     * 获取已缓存的时间
     * 
     * @return int
     */
    public abstract int getBuffedPositon();
}
