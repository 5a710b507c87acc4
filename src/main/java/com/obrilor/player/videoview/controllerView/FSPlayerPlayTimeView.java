/*
 * A TextView that shows the current playback position and the total duration as
 * "position/duration". schedule reads both values from the video view, which init attaches, and
 * formats them through CommonUtils, using either the default format or one set with setFormat.
 * reset and init clear the text.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.utils.CommonUtils;
import com.obrilor.video.logger.FSLogcat;

/**
 * 播放过程中的当前播放位置显示模块
 */
public class FSPlayerPlayTimeView extends TextView implements FSControllerBase {
    private FSVideoView mVideoView;
    private String      format;

    public FSPlayerPlayTimeView(Context context) {
        super(context);
    }

    public FSPlayerPlayTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FSPlayerPlayTimeView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context, FSVideoView videoView, boolean isFullScreen) {
        mVideoView = videoView;
        setText("");
    }

    @Override
    public View getRootView() {
        return this;
    }

    @Override
    public void reset(boolean isFullScreen) {
        setText("");
    }

    @Override
    public void schedule() {
        int duration = mVideoView.getDuration();
        int pos = mVideoView.getCurrentPosition();

        FSLogcat.d("FSPlayerPlayTimeView", String.format("time pos:%d", pos));
        // While the duration is 0 the text is left as it was, for example empty after reset or the
        // value given to setDuration.
        if (duration != 0) {
            // A null or empty format uses CommonUtils' default conversion; any other string is
            // passed as the pattern for both values.
            if (format == null || format.equals("")) {
                setText(CommonUtils.convertTime(pos) + "/"
                        + CommonUtils.convertTime(duration));
            } else {
                setText(CommonUtils.convertTime(pos, format) + "/"
                        + CommonUtils.convertTime(duration, format));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * 设置文本
     * 
     * @param text
     *            文本格式：0:14/5:33
     */
    public void setDuration(String text) {
        // The next schedule call with a non-zero duration overwrites this text.
        setText(text);
    }

    /**
     * 设置文本的格式化, 格式化时间格式使用
     * 
     * @param format
     *            比如：mm:ss格式的时间格式
     */
    public FSPlayerPlayTimeView setFormat(String format) {
        // Returns this so the call can be chained after construction.
        this.format = format;
        return this;
    }
}
