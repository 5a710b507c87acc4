package com.obrilor.nplayer.iplay;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Callbacks from the player into its display. updateProgress and savePlayHistory receive the
 * position and the total duration as a pair.
 */
public interface IPlayView {

    /**
     * 通知View播放器正在进行缓冲
     * 
     * @param percent 缓冲百分比
     */
    void onBufferingUpdate(int percent);

    /**
     * 完成播放
     */
    void onCompletion();

    /**
     * 通知播放view出错
     * 
     * @param what
     * @param extra
     */
    void onError(int what, int extra);

    /**
     * 通知View开始数据读取
     */
    void onLoadingBegin();

    /**
     * 通知View数据读取结束
     */
    void onLoadingEnd();

    /**
     * seek操作完成
     */
    void onSeekComplete();

    /**
     * 创建SurfaceView后通知
     */
    void onSurfaceViewCreate();

    /**
     * 通知View进行更新
     * 
     * @param position 当前播放时间
     * @param duration 总长度
     */
    void updateProgress(int position, int duration);

    /**
     * 通知view记录播放历史
     * 
     * @param position 当前播放时间
     * @param duration 总长度
     */
    void savePlayHistory(int position, int duration);

    /**
     * 通知view解除SurfaceView
     */
    void onSurfaceViewDestory();

    /**
     * 获取对应的播放View
     */
    View getPlayView();

    /**
     * 获取SurfaceView的container
     */
    FrameLayout getSurfaceViewContainer();

}
