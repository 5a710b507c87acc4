/*
 * Shows a "play next" notice near the bottom of the video during a time window counted back from
 * the end of the video. The constructor turns the window bounds from seconds to milliseconds, and
 * message 1 stores the video duration. Each schedule call checks the current position against the
 * window and asks an internal Handler to show or hide the view. Nothing shows until a
 * NoticeContentCallback is set and returns non-empty text. reset clears the duration and any
 * pending messages, so the notice stays off until message 1 arrives again.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;

/**
 * 在视频结束前的指定时间段内显示即将连播的提示
 */
public class FSPlayerRelatePlayNotify implements FSControllerBase {
    /**
     * what codes for the internal mTipShowHandler only, separate from the controller messages that
     * handleMessage receives.
     */
    private static final int SHOW_NOTICE = 1;
    private static final int HIDE_NOTICE = 2;

    private TextView mNoticeText;
    private View mRootView;
    /**
     * Both bounds stay 0 unless the constructor accepts them; with both at 0 the window in
     * schedule is empty and the notice never shows.
     */
    private int mStartTime = 0;
    private int mEndTime = 0;
    private int mVideoDuration = 0;
    private Context mContext;

    private FSVideoView mVideoView;
    private NoticeContentCallback mNoticeCallback;

    public interface NoticeContentCallback {
        String getContent();
    }

    /**
     * 初始化通知的起始时间，结束时间
     * 
     * @param start 开始时间，从结尾算起, 单位：s
     * @param end 结束时间，从结尾算起， 单位：s
     */
    public FSPlayerRelatePlayNotify(int start, int end) {
        // Accepted only if start is positive and greater than end; for example, start 10 and end 2
        // become 10000 and 2000.
        if (start > 0 && start > end) {
            mStartTime = start * 1000;
            mEndTime = end * 1000;
        }
    }

    public void setNoticeContentCallback(NoticeContentCallback callback) {
        mNoticeCallback = callback;
    }

    @Override
    public void init(Context context, FSVideoView videoView, boolean isFullScreen) {
        this.mContext = context;
        this.mVideoView = videoView;

        mRootView = LayoutInflater.from(context).inflate(R.layout.fp_player_relate_notify_view,
                null);
        mNoticeText = (TextView) mRootView.findViewById(R.id.notify_text);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Raises the notice above the bottom edge by a dimension resource.
        lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.fp_relate_notice_bottom_margin));
        mVideoView.addView(mRootView, lp);
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void reset(boolean isFullScreen) {
        mVideoDuration = 0;
        // Drops show and hide messages that are already queued, so a stale one cannot show the
        // view again after reset.
        mTipShowHandler.removeCallbacksAndMessages(null);
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void schedule() {
        // Skips until message 1 has set the duration, init has run and a content callback is set.
        if (mVideoDuration == 0 || mVideoView == null || mRootView == null
                || mNoticeCallback == null) {
            return;
        }

        // The window is [duration - start, duration - end). Example: duration 100000, start 10000
        // and end 2000 show the notice for positions 90000 to 99999 minus 2000, that is 90000 to
        // 97999, and hide it elsewhere.
        if (mVideoView.getCurrentPosition() >= (mVideoDuration - mStartTime)
                && mVideoView.getCurrentPosition() < (mVideoDuration - mEndTime)
                && !TextUtils.isEmpty(mNoticeCallback.getContent())
                ) {
            // The text is rebuilt on every tick inside the window, so new callback content appears
            // on the next tick.
            String prefex = mContext.getResources().getString(R.string.notice_play_next);
            mNoticeText.setText(prefex + mNoticeCallback.getContent());
            mTipShowHandler.sendEmptyMessage(SHOW_NOTICE);
        } else {
            mTipShowHandler.sendEmptyMessage(HIDE_NOTICE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (mVideoView != null) {
            switch (what) {
                case 1:
                    // Read once here; schedule relies on this value until reset clears it.
                    mVideoDuration = mVideoView.getDuration();
                    break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs this object.
     */
    private Handler mTipShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRootView != null) {
                switch (msg.what) {
                    case SHOW_NOTICE:
                        // Checks the current visibility first, so the per-tick messages change the
                        // view only on a transition.
                        if (mRootView.getVisibility() != View.VISIBLE) {
                            mRootView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case HIDE_NOTICE:
                        if (mRootView.getVisibility() == View.VISIBLE) {
                            mRootView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    };
}
