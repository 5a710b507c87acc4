/*
 * Base business that holds the overlay controls and runs a four-state UI machine. Each setter
 * stores a control only when it has the expected concrete type. processMessage maps integer codes
 * onto updateUIState, which shows or hides the top, right and foot bars for the chosen state. A
 * main-looper handler returns the UI to hidden five seconds after the normal state is entered.
 * close cancels that handler and discards it, so no state change may follow close.
 */
package com.obrilor.playview.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilor.playview.control.BaseViewControl;
import com.obrilor.playview.control.FootbarControl;
import com.obrilor.playview.control.LoadingControl;
import com.obrilor.playview.control.PlayErrorControl;
import com.obrilor.playview.control.PlayMobileControl;
import com.obrilor.playview.control.RightbarControl;
import com.obrilor.playview.control.TopbarControl;

public abstract class PlayBusiness implements IPlayBusiness {

    public final static int UI_STATE_HIDE = 1;
    public final static int UI_STATE_NORMAL = 2;
    public final static int UI_STATE_EPISODE = 3;
    public final static int UI_STATE_DOWNLOAD = 4;

    /**
     * HIDE_UI is the handler message that triggers the auto-hide, posted TIME_INTERVAL
     * milliseconds (5000, five seconds) after the normal state is entered.
     */
    public final static int HIDE_UI = 100;
    public final static int TIME_INTERVAL = 5000;

    public final static int MSG_PLAY_COMPLETE = 1001;
    public final static int MSG_ON_CLICK_PLAYER_VIEW = 1002;

    protected TopbarControl mTop;
    protected RightbarControl mRight;
    protected FootbarControl mFoot;
    protected PlayMobileControl mMobile;
    protected PlayErrorControl mError;
    protected LoadingControl mLoading;

    /**
     * Starts hidden, so the first toggle message (17) moves to the normal state.
     */
    protected int mUiState = UI_STATE_HIDE;
    protected Activity mActivity;

    /**
     * Bound to the main looper, so the hide runs on the UI thread.
     */
    protected Handler mUiAutoUpdater = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Clears any other pending messages before acting, so a leftover duplicate HIDE_UI
            // cannot fire later.
            removeCallbacksAndMessages(null);
            switch (msg.what) {
                case HIDE_UI:
                    updateUIState(UI_STATE_HIDE);
                    break;
            }
        }
    };

    protected PlayBusiness(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void close() {
        // Cancels the pending auto-hide before dropping the handler; updateUIState uses the
        // handler without a null check, so it must not run after this.
        mUiAutoUpdater.removeCallbacksAndMessages(null);
        mUiAutoUpdater = null;
    }

    @Override
    public void setTopBarControl(BaseViewControl top) {
        // A null or differently typed control is ignored and the earlier value is kept; the other
        // setters follow the same rule.
        if (top instanceof TopbarControl) {
            mTop = (TopbarControl) top;
        }
    }

    @Override
    public void setFootBarControl(BaseViewControl foot) {
        if (foot instanceof FootbarControl) {
            mFoot = (FootbarControl) foot;
        }
    }

    @Override
    public void setRightBarControl(BaseViewControl right) {
        if (right instanceof RightbarControl) {
            mRight = (RightbarControl) right;
        }
    }

    @Override
    public void setLoadingControl(BaseViewControl loading) {
        if (loading instanceof LoadingControl) {
            mLoading = (LoadingControl) loading;
        }
    }

    @Override
    public void setErrorControl(BaseViewControl error) {
        if (error instanceof PlayErrorControl) {
            mError = (PlayErrorControl) error;
        }
    }

    @Override
    public void setMobileControl(BaseViewControl mobile) {
        if (mobile instanceof PlayMobileControl) {
            mMobile = (PlayMobileControl) mobile;
        }
    }

    @Override
    public void processMessage(int msg, Object data) {
        // Codes not listed here have no effect.
        switch (msg) {
            case 0:
                // Closes the episode panel if it is open; otherwise the activity is finished.
                if (mRight != null && mRight.getEpisodePanel() != null && mRight.getEpisodePanel().isShowing()) {
                    updateUIState(UI_STATE_HIDE);
                } else {
                    mActivity.finish();
                }
                break;
            case 10:
                updateUIState(UI_STATE_EPISODE);
                break;
            case 17:
                // Toggles: the hidden state goes to normal, and any other state (normal, episode
                // or download) goes to hidden.
                if (mUiState == UI_STATE_HIDE) {
                    updateUIState(UI_STATE_NORMAL);
                } else {
                    updateUIState(UI_STATE_HIDE);
                }
                break;
            case 18:
                updateUIState(UI_STATE_NORMAL);
                break;
            case 19:
                updateUIState(UI_STATE_DOWNLOAD);
                break;
            case 20:
                updateUIState(UI_STATE_HIDE);
                break;
        }
    }

    protected void updateUIState(int state) {
        // Records the state and cancels any pending auto-hide. Only the normal state re-posts the
        // timer, so the episode and download panels stay open until another message arrives.
        mUiState = state;
        mUiAutoUpdater.removeCallbacksAndMessages(null);
        switch (state) {
            case UI_STATE_HIDE:
                if (mTop != null) {
                    mTop.hide();
                }
                if (mRight != null) {
                    mRight.hide();
                }
                if (mFoot != null) {
                    mFoot.hide();
                }
                break;
            case UI_STATE_NORMAL:
                if (mTop != null) {
                    mTop.show();
                    mTop.highlightEpisode(false);
                    mTop.highlightRelative(false);
                }
                if (mRight != null) {
                    mRight.show();
                    // The normal state shows the right-bar options and closes its episode panel.
                    mRight.showEpisodePanel(false, false);
                    mRight.showOptions(true);
                }
                if (mFoot != null) {
                    mFoot.show();
                }

                mUiAutoUpdater.sendEmptyMessageDelayed(HIDE_UI, TIME_INTERVAL);
                break;
            case UI_STATE_EPISODE:
                if (mTop != null) {
                    mTop.show();
                    mTop.highlightRelative(false);
                    mTop.highlightEpisode(true);
                }
                if (mRight != null) {
                    mRight.show();
                    mRight.showOptions(false);
                    // The episode state opens the panel with false as the second flag, while the
                    // download state passes true; the foot bar is hidden.
                    mRight.showEpisodePanel(true, false);
                }
                if (mFoot != null) {
                    mFoot.hide();
                }

                break;
            case UI_STATE_DOWNLOAD:
                if (mTop != null) {
                    // The download state hides both the top and foot bars.
                    mTop.hide();
                }
                if (mRight != null) {
                    mRight.show();
                    mRight.showOptions(false);
                    mRight.showEpisodePanel(true, true);
                }
                if (mFoot != null) {
                    mFoot.hide();
                }
                break;
        }
    }

}
