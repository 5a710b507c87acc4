/*
 * Builds the bottom bar of the aggregate player and links its playback widgets to the video view.
 * init inflates the bar and anchors it to the bottom at full width and a fixed height. It then
 * registers the seek bar, play button and play-time view through addMediaController, wires the
 * previous and next episode buttons, and leaves the bar hidden. Those two buttons only report
 * numbered events to the video view, and handleMessage does nothing but track the prepared state.
 */
package com.obrilor.player.videoview.controllerViewGroup;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.controllerView.FSControllerBase;
import com.obrilor.player.videoview.controllerView.FSPlayerPlayButton;
import com.obrilor.player.videoview.controllerView.FSPlayerPlayTimeView;
import com.obrilor.player.videoview.controllerView.FSPlayerSeekBar;

public class FSAggregationBottomControlBar implements FSControllerBase, View.OnClickListener {

    private FSPlayerSeekBar mSeekBar;
    private FSPlayerPlayButton mPlayBtn;
    private FSPlayerPlayTimeView mPlayTime;
    private ImageView mPreBtn;
    private ImageView mNextBtn;
    private View mRootView;
    private FSVideoView mVideoView;
    private Context mContext;
    private boolean mIsPrepared = false;

    @Override
    public void init(final Context context, final FSVideoView videoView, final boolean isFullScreen) {
        mContext = context;
        mVideoView = videoView;
        final LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the FrameLayout parameters passed to addView supply the full
        // width, the height from the dimension resource and the bottom gravity.
        mRootView = mInflater.inflate(R.layout.aggregation_bottom_bar_s, null);
        mVideoView.addView(mRootView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mContext.getResources()
                        .getDimensionPixelSize(R.dimen.fp_aggregate_bottom_bar_height),
                        Gravity.BOTTOM));

        // After these three widgets are registered, nothing else in this class reads or changes
        // them.
        mSeekBar = (FSPlayerSeekBar) mRootView.findViewById(R.id.fp_player_seekbar);
        mVideoView.addMediaController(mSeekBar, false);
        mPlayBtn = (FSPlayerPlayButton) mRootView.findViewById(R.id.fp_player_play_btn);
        mVideoView.addMediaController(mPlayBtn, false);

        mPlayTime = (FSPlayerPlayTimeView) mRootView.findViewById(R.id.fp_play_playtime);
        mVideoView.addMediaController(mPlayTime, false);
        mPreBtn = (ImageView) mRootView.findViewById(R.id.fp_pre_epi_btn);
        mPreBtn.setOnClickListener(this);
        mNextBtn = (ImageView) mRootView.findViewById(R.id.fp_next_epi_btn);
        mNextBtn.setOnClickListener(this);
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void reset(final boolean resetView) {
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void schedule() {
    }

    /**
     * Message 0 clears mIsPrepared and message 1 sets it. Nothing follows the prepared check, so
     * the flag is recorded but no message changes the bar.
     */
    @Override
    public void handleMessage(final Message msg) {
        int what = msg.what;
        if (what == 0) {
            mIsPrepared = false;
        } else if (what == 1) {
            mIsPrepared = true;
        }
        if (!mIsPrepared) {
            return;
        }
    }

    /**
     * Must run after init, which assigns mPreBtn; the same holds for mNextBtn below.
     */
    public void setPreEpisodeVisible(final boolean visible) {
        if (visible) {
            mPreBtn.setVisibility(View.VISIBLE);
        } else {
            mPreBtn.setVisibility(View.GONE);
        }
    }

    public void setNextEpisodeVisible(final boolean visible) {
        if (visible) {
            mNextBtn.setVisibility(View.VISIBLE);
        } else {
            mNextBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The previous button reports event 105 and the next button reports 106. No episode change
     * happens in this class itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fp_pre_epi_btn) {
            mVideoView.notifyControllerViewEvent(105, null);
        } else if (id == R.id.fp_next_epi_btn) {
            mVideoView.notifyControllerViewEvent(106, null);
        }
    }
}
