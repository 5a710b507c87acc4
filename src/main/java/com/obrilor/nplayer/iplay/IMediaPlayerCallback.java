package com.obrilor.nplayer.iplay;

import android.media.MediaPlayer;

/**
 * Mirrors the android.media.MediaPlayer listener callbacks, each receiving the framework
 * MediaPlayer. onInfo and onError return a boolean like the framework listeners, where true means
 * the event was handled.
 */
public interface IMediaPlayerCallback {

    /**
     * MediaPlayer ready
     * 
     * @param mediaplayer
     */
    public abstract void onPrepared(MediaPlayer mediaplayer);

    /**
     * 缓冲进度更新
     * 
     * @param mp
     * @param percent
     */
    public abstract void onBufferingUpdate(MediaPlayer mp, int percent);

    /**
     * seekTo 播放指定位置完成时调用
     * 
     * @param mp
     */
    public abstract void onSeekComplete(MediaPlayer mp);

    /**
     * 播放过程中视频的宽和高发生变化所调用方法
     * 
     * @param mp
     * @param width
     * @param height
     */

    public abstract void onVideoSizeChanged(MediaPlayer mp, int width,
            int height);

    /**
     * 播放完毕时的回调
     * 
     * @param mp
     */
    public abstract void onCompletion(MediaPlayer mp);

    /**
     * 播放信息回调
     * 
     * @param mp
     * @param what
     * @param extra
     */
    public abstract boolean onInfo(MediaPlayer mp, int what, int extra);

    /**
     * 播放出错时的回调
     * 
     * @param mp
     * @param what
     * @param extra
     */
    public abstract boolean onError(MediaPlayer mp, int what, int extra);

}
