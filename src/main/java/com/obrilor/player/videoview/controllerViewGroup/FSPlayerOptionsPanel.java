/*
 * Builds a small panel with a resolution row and a download row, pinned to the right edge and
 * vertically centred over the video view. init inflates and adds the panel hidden and wires both
 * rows. setResolutions then creates a resolution panel, registers it with the video view and shows
 * the label of the selected format. A row click hides and pauses the auto touch manager and sends
 * a numbered event, and message 102 refreshes the resolution label once the player is marked
 * prepared.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.controllerView.FSControllerBase;
import com.obrilor.player.videoview.controllerView.FSPlayerResolutionPanel;
import com.obrilor.player.videoview.utils.CommonUtils;

import java.util.List;

/**
 * 该类用于显示多清晰度和下载等辅助设置选项
 */
public class FSPlayerOptionsPanel implements FSControllerBase, View.OnClickListener {

    private View mRootView;
    private FSVideoView mVideoView;
    private FSPlayerResolutionPanel mResPanel;
    private Context mContext;
    private boolean mIsPrepared = false;
    private TextView mResolution;
    private ImageView mDownload;
    private LinearLayout mRootDownload;
    private LinearLayout mRootResolution;

    /**
     * 设置多清晰度
     */
    public void setResolutions(final List<String> format, final int sel, final FSPlayerResolutionPanel.ResolutionChanged callback) {
        // Needs init first, because mVideoView and mResolution are set there, and sel must be a
        // valid index into format. Each call builds and registers a new panel rather than updating
        // the previous one.
        mResPanel = new FSPlayerResolutionPanel(format, sel);
        mResPanel.setChangeResolutionListener(callback);
        mVideoView.addMediaController(mResPanel, false);
        mResolution.setText(CommonUtils.converFormatEnToCH(format.get(sel)));
    }

    @Override
    public void init(final Context context, final FSVideoView videoView, final boolean isFullScreen) {
        mContext = context;
        mVideoView = videoView;

        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.view_auxiliary_setting_panel, null);
        mDownload = (ImageView) mRootView.findViewById(R.id.aux_download);
        mRootDownload = (LinearLayout) mRootView.findViewById(R.id.download_root);
        mRootDownload.setOnClickListener(this);
        mResolution = (TextView) mRootView.findViewById(R.id.aux_resolution);
        mRootResolution = (LinearLayout) mRootView.findViewById(R.id.resolution_root);
        mRootResolution.setOnClickListener(this);

        int height = mContext.getResources().getDimensionPixelSize(R.dimen.agg_auxiliary_panel_height);
        mVideoView.addView(mRootView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        mRootView.setVisibility(View.GONE);
        // The root also gets this listener, but onClick acts only on the two row ids.
        mRootView.setOnClickListener(this);
    }

    @Override
    public void reset(final boolean resetView) {
        // Must not run before init, because mRootView is dereferenced without a null check.
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void schedule() {
    }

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

        // msg.obj is cast to String, so a 102 message must carry the format name as its object.
        if (what == 102) {
            mResolution.setText(CommonUtils.converFormatEnToCH((String) msg.obj));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both rows hide and pause the auto touch manager before sending their event. They differ
        // only in the code: 100 for download and 101 for resolution.
        if (id == R.id.download_root) {
            mVideoView.getAutoTouchManger().setVisible(false);
            mVideoView.setPauseAutoTouchManager(true);
            mVideoView.notifyControllerViewEvent(100, null);
        } else if (id == R.id.resolution_root) {
            mVideoView.getAutoTouchManger().setVisible(false);
            mVideoView.setPauseAutoTouchManager(true);
            mVideoView.notifyControllerViewEvent(101, null);
        }
    }
}
