/*
 * Operations a player offers its callers: start playback from media, video or downloaded data,
 * adjust volume, query lock and small-screen state, return to small screen, attach an
 * FSPlayerMsger and pass the video size for aspect fitting.
 */
package com.obrilor.video.pad.play;

public interface FSCallPlayerInterface {
    public void playMedia(DataForPlayMedia d) throws Exception;
    public void playVideo(DataForPlayVideo d) throws Exception;
    public void playOther(PlayDownloadData d, boolean isSml, String roamVideoIdWhenErr) throws Exception;

    public void adjustVolume(boolean isPlus);
    public boolean isLockScreen();
    /**
     * 是否是小屏模式
     */
    public boolean isSmlScrnModel();
    /**
     * 切换回小屏
     */
    public void backToSmlScrn() throws Exception;
    /**
     * 设置播放器的消息获取接口
     */
    public void setMessager(FSPlayerMsger msger);
    
    /**
     * 设置视频大小，播放器需要根据此大小自适应画面比例
     * @param width 宽
     * @param height 高
     */
    public void setSize(int width, int height);
}
