/*
 * A SeekBar on a fixed 0 to 100 scale that mirrors playback progress as a percentage and seeks the
 * video view when the user releases the thumb. While the tracking flag is set, schedule sets
 * progress to current position times 100 over duration, or to 0 while the duration is 0. A user
 * seek clears the flag, so periodic updates stop overwriting the thumb until message 2 or reset
 * sets it again. init must supply the video view before any drag or schedule call.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.video.logger.FSLogcat;

public class FSPlayerSeekBar extends SeekBar implements FSControllerBase {
    /**
     * When true, schedule copies the playback position into the bar; it is cleared after a user
     * seek.
     */
    private boolean mNeedGetDuration = true;
    private FSVideoView mVideoView;

    public FSPlayerSeekBar(Context context) {
        super(context, null);
        initView();
    }

    public FSPlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FSPlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Progress is a percentage of duration, so the update path multiplies by 100 and the seek
        // path divides by 100.
        setMax(100);
        setOnSeekBarChangeListener(mSeekBarChangeListener);
    }

    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new
            OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int duration = mVideoView.getDuration();
                    // With a zero duration nothing is seeked and the flag stays set.
                    if (duration != 0) {
                        int pos = seekBar.getProgress();
                        // Example: progress 25 of a 200000 ms video gives 25 * 200000 / 100 =
                        // 50000 ms.
                        pos = pos * duration / 100;
                        mVideoView.seekTo(pos);
                        mNeedGetDuration = false;
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {

                }
            };

    @Override
    public void init(Context context, FSVideoView videoView,
            boolean isFullScreen) {
        mVideoView = videoView;
    }

    @Override
    public View getRootView() {
        return this;
    }

    @Override
    public void reset(boolean isFullScreen) {
        setProgress(0);
        mNeedGetDuration = true;
    }

    @Override
    public void schedule() {
        if (mNeedGetDuration) {
            FSLogcat.d("FSPlayerSeekBar", String.format("seek pos:%d", mVideoView.getCurrentPosition()));
            int dur = mVideoView.getDuration();
            if (dur != 0) {
                // Example: position 30000 of 120000 ms gives progress 25.
                setProgress(mVideoView.getCurrentPosition() * 100 / mVideoView.getDuration());
            } else {
                setProgress(0);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            mNeedGetDuration = true;
        }
    }
}
