/*
 * Plain public fields describing one ad to play: its format, media path and timing values.
 */
package com.obrilor.video.pad.play;

public class FSAdPlayInfo {
    public enum FSAdFormat {
        AD_FMT_VIDEO, //视频短广告
        AD_FMT_COM_IMG, //通栏图片长广告
        AD_FMT_THIRD, //网页第三方广告
    }
    public int totalTime;
    public int during;
    public FSAdFormat format;
    public String path;
}
