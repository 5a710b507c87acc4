package com.obrilor.nplayer.iplay;

import android.widget.FrameLayout;

/**
 * 面向上层的播放接口：播放源、进度、控制、播放器类型和播放View的访问。
 */
public interface IFSPlay {
    // ###### 播放资源相关 ######//

    /**
     * 播放指定url
     * 
     * @param playurl 用于播放的url
     */
    void play(String playurl);
    
    /**
     * 带position的重载与上面的同名方法对应，多一个位置参数。
     */
    void play(String playurl,int position);

    /**
     * 指定某个view作为播放的target
     * @param viewcontainer 指定播放的容器
     * @param playUrl 播放的url
     */
    void play(FrameLayout viewcontainer, String playUrl);
    
    void play(FrameLayout viewcontainer, String playUrl,int position);

    /**
     * 等待播放指定url
     * 
     * @param playurl 用于播放的url
     */
    void waitPlay(String playurl);
    
    /**
     * 与waitPlay(String)对应，多一个位置参数。
     */
    void waitPlay(String playurl,int position);

    /**
     * 重新播放当前播放资源.
     */
    void rePlay();
    
    /**
     * 重新尝试播放当前播放资源.
     */
    void reTryPlay();

    // ###### 播放进度相关 ######//
    /**
     * 获取当前播放位置
     */
    int getCurrentPosition();
    
    /**
     * 获取当前播放文件时长
     */
    int getDuration();

    boolean isPlaying();
    boolean isPause();
    /**
     * 查看当前状态是否是SEEKING
     */
    boolean isSeeking();

    /**
     * 设置播放的位置
     * @param position
     */
    void seekTo(int position);
    
    int getHistoryPosition();
 // ###### 播放控制相关 ######//
    

    /**
     * 播放停止
     */
    void stop();

    /**
     * 释放播放器
     */
    void release();
    // ###### 内核播放器接口 ######//
    /**
     * 开始播放
     */
    void start();

    
    /**
     * 该方法会判断播放器当前的状态，然后分别进行播放和暂停的状态切换
     */
    void playOrPause();
    
    /**
     * 暂停播放
     */
    void pause();
    
    /**
     * 返回播放器类型（系统播放器，内核播放器）
     * @return true-系统播放器  false-fsplay播放器
     */
    boolean isSystemPlayer();
    /**
     * 设置播放类型（本地视频或者在线视频）
     * @param isLocal
     */
    void setPlayType(boolean isLocal);
    
    
    /**
     * 是否允许在当前网络中播放
     * @param allowed
     */
    void allowPlayInThisNet(boolean allowed);
    
    // ###### 播放器UI接口 ######//

    /**
     * 获取当前的视频是否是本地视频
     */
    boolean isLocalVideo();
    
    /**
     * 返回播放地址
     */
    String getPlayUrl();

    // ###### 播放器状态机相关 ######//
    int getMPState();

    /**
     * 与getMPState()是两个独立的状态查询。
     */
    int getCurrentState();

    /**
     * 返回播放View
     */
    IPlayView getPlayView();

    /**
     * 返回播放容器view
     */
    public FrameLayout getPlayViewContainer();
    
    void setSurfaceViewSize(int width,int height);
    
    public void onSurfaceViewContainerSizeChanged(int width, int height);
    
}
