/*
 * Turns drags on the video view into seeking, volume or brightness changes, showing a tip popup
 * while the finger moves and applying the final value when it lifts. Touch events arrive as
 * message 3 with the MotionEvent in obj. They are handled only after a message 1 has set the
 * prepared flag, which reset clears. A down event records the start point and the current music
 * volume. Each move classifies the drag by comparing horizontal and vertical travel, and the up
 * event applies the chosen action once more. Vertical drags on the right half change volume and on
 * the left half brightness; horizontal drags seek.
 */
package com.obrilor.player.videoview.controllerView;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSVideoTipView;
import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.utils.BrightnessUtil;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSTime;

public class FSPlayerSlideGesture implements FSControllerBase {
    public static final String TAG = "FSPlayerSlideGesture";
    /**
     * Direction of the current drag, set by processSliding on moves and read by processSlideResult
     * on release.
     */
    enum SlideOrientation {
        UNKNOWN,
        HORIZONTAL,
        VERTICAL
    }

    public interface TouchTriggerFullScreen {
        public void onTrigger();
    }

    private Context mContext;
    private FSVideoView mVideoView;
    private FSVideoTipView mVideoTipView;
    private SlideOrientation mCurrentSlide = SlideOrientation.UNKNOWN;
    private boolean mPrepared = false;
    private float mStartX;
    private float mStartY;
    /**
     * Y of the previous move event. Brightness steps are measured from it, whereas volume and seek
     * are measured from the down point.
     */
    private float mMoveY;
    /**
     * Music stream volume at touch down, as a fraction from 0 to 1.
     */
    private float mCurrentVolume;
    private int mTipViewWidth;
    private int mTipViewHeight;
    /**
     * When this is set and a listener exists, a release within 5 pixels of the down point on both
     * axes calls the listener instead of applying a slide.
     */
    private boolean mUseSingleTouchFullscreen = false;
    private TouchTriggerFullScreen mFullListener = null;

    public FSPlayerSlideGesture(int tipViewWidth, int tipViewHeight) {
        mTipViewWidth = tipViewWidth;
        mTipViewHeight = tipViewHeight;
    }

    public void setUseTouchFullScreen(boolean useFull) {
        mUseSingleTouchFullscreen = useFull;
    }

    public void setTouchFullScreenListener(TouchTriggerFullScreen listener) {
        mFullListener = listener;
    }

    @Override
    public void init(Context context, FSVideoView view,
            boolean isFullScreen) {
        mContext = context;
        mVideoView = view;
        mVideoTipView = new FSVideoTipView();
        mVideoTipView.init(R.layout.slide_seek_tip, context, mTipViewWidth,
                mTipViewHeight);
        BrightnessUtil.init(context);
        // Reapplies the stored brightness to the hosting activity; a stored value of 0 skips this.
        initBrightness();
    }

    private void initBrightness() {
        float val = BrightnessUtil.getBrightnessFromStorage();
        if (val != 0) {
            try {
                // The cast throws if the view's context is not an Activity, and the catch only
                // logs it.
                Activity act = (Activity) mVideoView.getContext();
                if (act != null) {
                    float current = BrightnessUtil.getBrightnessValue(act);
                    if (current != val) {
                        BrightnessUtil.setBrightness(val, act);
                    }
                }
            } catch (Exception e) {
                FSLogcat.e("FSPlayerSlideGesture", e.getMessage());
            }
        }
    }

    @Override
    public void reset(boolean isFullScreen) {
        mCurrentSlide = SlideOrientation.UNKNOWN;
        mPrepared = false;
    }

    @Override
    public View getRootView() {
        return null;
    }

    @Override
    public void schedule() {

    }

    @Override
    public void handleMessage(Message msg) {
        // Once set, the flag stays set until reset; no other message clears it here.
        if (msg.what == 1) {
            mPrepared = true;
        }
        if (mPrepared) {
            if (msg.what == 3) {
                MotionEvent motionEvent = (MotionEvent) msg.obj;
                if (motionEvent != null) {
                    switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The direction is forgotten on each new touch, so a tap without
                        // qualifying moves leaves UNKNOWN and processSlideResult does nothing.
                        mCurrentSlide = SlideOrientation.UNKNOWN;
                        mStartX = motionEvent.getX();
                        mStartY = motionEvent.getY();
                        mMoveY = motionEvent.getY();
                        calCurrentVolume();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        try {
                            // a tap that barely moved toggles fullscreen instead of finishing a slide
                            if (mUseSingleTouchFullscreen && mFullListener != null &&
                                    (Math.abs(mStartX - motionEvent.getX()) < 5.0) &&
                                    (Math.abs(mStartY - motionEvent.getY()) < 5.0)) {
                                mFullListener.onTrigger();
                            } else {
                                processSlideResult(motionEvent);
                            }
                        } catch (Exception e) {
                            FSLogcat.d(TAG, "action up, err:" + e.getMessage());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            // slide
                            processSliding(motionEvent);
                            // Updated after processing, so the brightness step of this move is
                            // measured from the previous move.
                            mMoveY = motionEvent.getY();
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "action move, err:" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    private void processSliding(MotionEvent motionEvent) {
        int xGap = Math.abs((int) (motionEvent.getX() - mStartX));
        int yGap = Math.abs((int) (motionEvent.getY() - mStartY));
        // Moves within 14 pixels of the down point on both axes keep the earlier direction; on a
        // fresh touch that is UNKNOWN.
        if (xGap < 14
                && yGap < 14) {
            FSLogcat.d(TAG, "slided gap is too short !");
            return;
        } else if (xGap < yGap) {
            mCurrentSlide = SlideOrientation.VERTICAL;
            // The side is judged from the current finger x, not from the down point.
            if (motionEvent.getX() > (mVideoView.getWidth() / 2)) {
                processSlideVolume(motionEvent);
            } else {
                processSlideBrightness(motionEvent);
            }
        } else {
            mCurrentSlide = SlideOrientation.HORIZONTAL;
            processSlideSeek(motionEvent);
        }
    }

    private int slidePlayPos(MotionEvent motionEvent, int duration) {
        // a slide across the full view width moves 120 seconds
        int tempGap = (int) (((motionEvent.getX() - mStartX) / mVideoView
                .getWidth())
                * 120000.0F);
        // Example: dragging right by half the width adds 60000 ms to the position read now, and
        // the result is clamped to 0 through duration.
        int pPos = mVideoView.getCurrentPosition() + tempGap;
        if (pPos < 0)
            pPos = 0;
        if (pPos > duration)
            pPos = duration;
        return pPos;
    }

    private void processSlideResult(MotionEvent motionEvent) {
        // On release the last action is applied again with the final event. Seeking happens only
        // here, while volume and brightness were already set during the moves.
        if (mCurrentSlide != SlideOrientation.UNKNOWN) {
            if (mCurrentSlide == SlideOrientation.HORIZONTAL) {
                int duration = mVideoView.getDuration();
                int pos = slidePlayPos(motionEvent, duration);
                mVideoView.seekTo(pos);
            } else if (mCurrentSlide == SlideOrientation.VERTICAL) {
                if (motionEvent.getX() > (mVideoView.getWidth() / 2)) {
                    // Brightness uses mMoveY, so the release adds only the travel since the last
                    // move.
                    changeVolume(motionEvent);
                } else {
                    changeBrightness(motionEvent);
                }
            }
        }
    }

    private void processSlideSeek(MotionEvent motionEvent) {
        View tempView = mVideoTipView.getContentView();
        ImageView slideImgTip = (ImageView) tempView
                .findViewById(R.id.fp_player_slide_tip);
        TextView playInfoView = (TextView) tempView
                .findViewById(R.id.fp_player_prg_text);
        int duration = mVideoView.getDuration();
        int pPos = slidePlayPos(motionEvent, duration);
        String text = FSTime.getFormatTimeStr(pPos) + "/"
                + FSTime.getFormatTimeStr(duration);
        playInfoView.setText(text);
        // The icon follows the drag direction; zero travel shows forward.
        if ((motionEvent.getX() - mStartX) >= 0) {
            slideImgTip.setImageResource(R.drawable.fp_icon_player_gesture_forward);
        } else {
            slideImgTip.setImageResource(R.drawable.fp_icon_player_gesture_backward);
        }
        // A failure to show the popup is printed and does not stop the gesture.
        try {
            mVideoTipView.show(mVideoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processSlideVolume(MotionEvent motionEvent) {
        View tempView = mVideoTipView.getContentView();
        int percent = changeVolume(motionEvent);
        TextView volView = (TextView) tempView
                .findViewById(R.id.fp_player_prg_text);
        volView.setText(percent + "%");
        ImageView img = (ImageView) tempView
                .findViewById(R.id.fp_player_slide_tip);
        // Zero percent shows the silent icon.
        if (percent == 0) { // mute
            img.setImageResource(R.drawable.fp_icon_player_gesture_silent);
        } else {
            img.setImageResource(R.drawable.fp_icon_player_gesture_volume);
        }
        try {
            mVideoTipView.show(mVideoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processSlideBrightness(MotionEvent motionEvent) {
        View tempView = mVideoTipView.getContentView();
        int percent = changeBrightness(motionEvent);
        TextView volView = (TextView) tempView
                .findViewById(R.id.fp_player_prg_text);
        volView.setText(percent + "%");
        ImageView img = (ImageView) tempView
                .findViewById(R.id.fp_player_slide_tip);
        img.setImageResource(R.drawable.fp_icon_player_lightness);
        try {
            mVideoTipView.show(mVideoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int changeVolume(MotionEvent motionEvent) {
        // Volume is absolute from the down point: dragging up the full view height adds the whole
        // range. Example: start at 0.5 and drag up a quarter of the height, giving percent 0.75.
        // With a max of 15 the stream is set to 11 and 75 is returned.
        float tempGap = (motionEvent.getY() - mStartY) * 1.0f;
        int maxHeight = mVideoView.getHeight();
        float gap = -tempGap / maxHeight;
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC);
        float percent = mCurrentVolume + gap;
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 1) {
            percent = 1;
        }
        int targetVol = (int) (streamMaxVolume * percent);
        try {
            // Flag 0 sets the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    targetVol, 0);
        } catch (Exception e) {
            FSLogcat.d(TAG, "changeVolume, err:" + e.getMessage());
        }

        int curPercent = (int) (percent * 100);
        return curPercent;
    }

    private void calCurrentVolume() {
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Multiplying by 1.0f makes this a float division; for example, 7 of 15 gives about 0.47.
        mCurrentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / maxVolume;
    }

    private int changeBrightness(MotionEvent motionEvent) {
        Activity act = null;
        try {
            act = (Activity) mVideoView.getContext();
            if (act == null) {
                return 0;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
            return 0;
        }
        boolean isAutoBrightness = BrightnessUtil.isAutoBrightness(mVideoView.getContext());
        // Auto brightness, when on, is stopped before the manual change and started again
        // afterwards.
        if (isAutoBrightness) {
            BrightnessUtil.stopAutoBrightness(mVideoView.getContext());
        }

        // Each step adds to the window's current brightness. Example: at 0.40, moving up 10% of
        // the height since the last move gives 0.50, which is saved, and 50 is returned.
        float tempGap = (motionEvent.getY() - mMoveY) * 1.0f;
        int maxHeight = mVideoView.getHeight();
        float gap = -tempGap / maxHeight;
        float current = BrightnessUtil.getBrightnessValue(act);
        current += gap;
        // Clamped to 0.01 through 1, so the value never reaches 0.
        if (current < 0.01f) {
            current = 0.01f;
        }
        if (current > 1) {
            current = 1;
        }
        BrightnessUtil.setBrightness(current, act);
        // Saved so that initBrightness can reapply it the next time init runs.
        BrightnessUtil.saveBrightness(current);
        if (isAutoBrightness) {
            BrightnessUtil
                    .startAutoBrightness(mVideoView.getContext());
        }
        int curPercent = (int) (current * 100);
        return curPercent;
    }
}
