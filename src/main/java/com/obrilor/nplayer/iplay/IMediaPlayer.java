package com.obrilor.nplayer.iplay;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Player abstraction with a state machine of STATE_* codes. PlayControl compares
 * getCurrentPosition, getDuration and getBufferProgress with each other and with seekTo's
 * milliseconds, so an implementation must report all of them in that unit. A duration of 0 makes
 * the buffer percentage 0.
 */
public interface IMediaPlayer {

    /* 播放器状态 */
    public static final int STATE_UNDEF = -1; // 未定义状态
    /**
     * Codes run in lifecycle order from IDLE through END. UNDEF and ERROR sit outside that
     * sequence. getCurrentState() returns these plain ints.
     */
    public static final int STATE_IDLE = 0; // 初始化状态
    public static final int STATE_INITIALIZED = 1; // 已经设置播放源
    public static final int STATE_PREPARING = 2; // 正在准备中
    public static final int STATE_PREPARED = 3; // 已经准备好
    public static final int STATE_STARTED = 4; // 已启动
    public static final int STATE_PAUSED = 5; // 暂停
    public static final int STATE_STOPED = 6; // 已停止
    public static final int STATE_PLAYBACK_COMPLETE = 7; // 已结束播放
    public static final int STATE_END = 8; // 播放器已释放
    public static final int STATE_ERROR = 9; // 播放器出错

    /**
     * MP开始播放暂停等操作
     * 
     */
    void start() ;

    void pause();

    void stop();

    /**
     * 改变当前MP播放的状态
     */
    void reSetState();

    /**
     * 改变当前MP播放的进度
     * 
     * @param msec 单位毫秒
     */
    void seekTo(int msec) ;

    /**
     * 获得当前是否是播放状态
     * 
     * @return 正在播放返回true,不在播放返回false
     */
    boolean isPlaying();

    /**
     * 获得当前是否是暂停状态
     * 
     * @return 如果是暂停中则返回true
     */
    boolean isPause();

    /**
     * 获得播放器的状态.
     */
    int getCurrentState();

    /**
     * 获得播放器现在的播放进度
     * 
     * @return 正在播放中的进度
     */
    int getCurrentPosition();

    /**
     * 获得播放器要播放资源的总长度
     * 
     * @return 总进度
     */
    int getDuration();

    /**
     * 释放掉播放器
     */
    void release();

    /**
     * 设置当前MP的输出流
     * 
     * @param streamtype 形如AudioManager.STREAM_MUSIC
     */
    void setAudioStreamType(int streamtype);

    /**
     * 设置播放过程中屏幕是否处于激活状态
     * 
     * @param screenOn 选择是否保持屏幕的唤醒
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * 设置要播放的video或者audio文件的地址
     * 
     * @param context 上下文环境
     * @param uri 播放的地址
     */
    void setDataSource(Context context, Uri uri);

    /**
     * 设置要播放的video或者audio文件的地址
     * 
     * @param path
     */
    void setDataSource(String path);

    /**
     * 设置video播放所显示的界面
     * 
     * @param holder 界面的holder
     */
    void setDisplay(SurfaceHolder holder);

    /**
     * 设置包含了surface holder的surfaceview
     * 
     * @param holder 界面的surfaceview
     */
    void setSurfaceType(SurfaceView holder);

    /**
     * 进行播放源的装载播放不开始(同步方式)
     */
    void prepare();

    /**
     * 进行播放源的装载播放不开始(异步方式)
     */
    void prepareAsync();

    /**
     * 获得当前播放视频信息的宽度
     */
    int getVideoWidth();

    /**
     * 获得当前播放视频信息的高度
     */
    int getVideoHeight();

    /**
     * 获得当前缓冲的进度
     */
    int getBufferProgress();

    /**
     * 重新设置播放器的状态
     */
    void reset();
}
