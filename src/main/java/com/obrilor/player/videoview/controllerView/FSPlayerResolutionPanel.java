/*
 * Shows a resolution picker panel over the video view and turns a pick into a saved preference, a
 * controller event and a callback. init must run first. It inflates the panel, points the list's
 * clicks back to this object, highlights the resolution that CommonUtils picks from the format
 * list, and adds the panel, hidden, at the right edge of the video view. handleMessage acts only
 * after a message with what 1 has arrived and until a 0 clears it. Message 101 then shows the
 * panel, and message 3 hides a visible one and passes false to setPauseAutoTouchManager.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilor.player.videoview.FSVideoView;
import com.obrilor.player.videoview.R;
import com.obrilor.player.videoview.utils.CommonUtils;
import com.obrilor.video.config.FSPreference;

import java.util.List;

public class FSPlayerResolutionPanel implements FSControllerBase,
        FSResolutionsList.ResolutionClickListener {
    private View mRootView;
    private FSResolutionsList mResolutionList;
    private FSVideoView mVideoView;
    private ResolutionChanged mCallback;
    private boolean mIsPrepared = false;
    /**
     * Format names offered to the list; FSResolutionsList gives a row only to fluent, normal, high
     * and super.
     */
    private List<String> mFormat = null;
    /**
     * Last resolution applied; selectResolution compares each pick against it, so choosing the
     * current one changes nothing. Null until init runs.
     */
    private String mCurrentResolution = null;

    public void setChangeResolutionListener(ResolutionChanged callback) {
        mCallback = callback;
    }

    public FSPlayerResolutionPanel(List<String> format, int index) {
        mFormat = format;
    }

    @Override
    public void init(Context context, FSVideoView view, boolean isFullScreen) {
        mVideoView = view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the FrameLayout.LayoutParams passed to addView below
        // decide its size and placement.
        mRootView = inflater.inflate(R.layout.view_auxiliary_resolution_panel,
                null);
        mResolutionList = (FSResolutionsList) mRootView
                .findViewById(R.id.resolutions_list);
        mResolutionList.setResolutionClickListener(this);
        mResolutionList.setResolutions(mFormat,
                CommonUtils.getSelResolutions(mFormat));
        // Same value that was highlighted above, kept so that a later pick of the same resolution
        // can be recognised.
        mCurrentResolution = CommonUtils.getSelResolutions(mFormat);
        mVideoView.addView(mRootView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Starts hidden; message 101 makes it visible once the prepared flag is set.
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void reset(boolean isFullScreen) {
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
    public void handleMessage(Message msg) {
        int type = msg.what;
        // Message 0 clears the prepared flag and message 1 sets it; other messages leave it alone,
        // so show and hide requests are ignored until a 1 arrives.
        if (type == 0) {
            mIsPrepared = false;
        } else if (type == 1) {
            mIsPrepared = true;
        }
        if (mIsPrepared) {
            if (type == 3) {
                // Only a visible panel is hidden, so a 3 while it is gone leaves the touch manager
                // untouched.
                if (mRootView.getVisibility() == View.VISIBLE) {
                    resotreAutoManager();
                    mRootView.setVisibility(View.GONE);
                }
            } else if (type == 101) {
                mRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resotreAutoManager() {
        mVideoView
                .setPauseAutoTouchManager(false);
    }

    /**
     * Called by FSResolutionsList when a row is tapped. The preference is written before the
     * comparison, so even a repeat pick stores it. Example: the current value is normal and the
     * user taps high. The preference becomes high, event 102 carries high to the video view, the
     * panel hides and the callback gets high. Tapping normal again returns early, which skips the
     * touch manager call and leaves the panel open. Strings other than the four names store
     * nothing and only reach resotreAutoManager.
     */
    @Override
    public void selectResolution(String res) {
        String type = null;
        if (res.equals("fluent")) {
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION,
                    "fluent");
            type = "fluent";
        } else if (res.equals("normal")) {
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION,
                    "normal");
            type = "normal";
        } else if (res.equals("high")) {
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION,
                    "high");
            type = "high";
        } else if (res.equals("super")) {
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION,
                    "super");
            type = "super";
        }

        if (type != null) {
            if (mCurrentResolution.equals(type)) {
                return;
            } else {
                mCurrentResolution = type;
                mVideoView.notifyControllerViewEvent(
                        102, type);
                mRootView.setVisibility(View.GONE);
                if (mCallback != null) {
                    mCallback.changeResolution(type);
                }
            }
        }
        resotreAutoManager();
    }

    public interface ResolutionChanged {
        void changeResolution(String resolution);
    }
}
