/*
 * Drives the player overlay for an aggregate item. setData and setPlayView keep the AggregateInfo
 * and the AggregatePlayView. initUI then configures the inherited top and foot bars from that info
 * and broadcasts the episode number. processMessage handles retry, progress saving and playback
 * end, and passes every other code to PlayBusiness. setData and the control setters must run
 * before initUI, because initUI reads mInfo without a null check.
 */
package com.obrilor.playview.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilor.playview.AggregatePlayView;
import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.control.BaseViewControl;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;

public class AggregatePlayerBusiness extends PlayBusiness {
    private final static String TAG = "AggregatePlayerBusiness";
    private AggregateInfo mInfo;
    private AggregatePlayView mPlayView;

    public AggregatePlayerBusiness(Activity activity) {
        super(activity);
    }

    /**
     * Runs the base cleanup first, which cancels and drops the auto-hide handler, then stops the
     * top bar's battery clock if a top bar was attached.
     */
    @Override
    public void close() {
        super.close();
        if (mTop != null) {
            mTop.startBatteryTime(false);
        }
    }

    @Override
    public void setData(Object data) {
        // Any other type is ignored, and the previously stored info stays in place.
        if (data instanceof AggregateInfo) {
            mInfo = (AggregateInfo) data;
        }
    }

    @Override
    public void setPlayView(BasePlayView playView) {
        if (playView instanceof AggregatePlayView) {
            mPlayView = (AggregatePlayView) playView;
        }
    }

    @Override
    public void setCenterControl(BaseViewControl center) {

    }

    @Override
    public void initUI() {
        // Reduces the foot bar to its settings button; every other foot button is hidden.
        if (mFoot != null) {
            mFoot.showPreButton(false);
            mFoot.showNextButton(false);
            mFoot.showDefinition(false);
            mFoot.showLock(false);
            mFoot.showFullScreen(false);
            mFoot.showSetting(true);
        }
        if (mTop != null) {
            mTop.showTitleWithSourceUrl(true);
            mTop.showTitleOnly(false);
            mTop.showRelative(false);
            mTop.showEpisode(false);
            // The source site, title and source URL all come from mInfo.
            mTop.setSourceSite(mInfo.getSite().getName());
            mTop.setTitle(CommonUtils.getDisplayName(mInfo));
            mTop.setSourceUrl(mInfo.getPlayEntity().getUrl());
        }

        if (mRight != null) {
            mRight.hide();
        }

        if (mMobile != null) {
            mMobile.hideFunLogo();
        }

        if (mError != null) {
            mError.hideFunLogo();
        }

        sendEpisodeBroadCast(mInfo.getEpisode());
    }

    @Override
    public void processMessage(int msg, Object data) {
        switch (msg) {
            case 3:
                mPlayView.reTry();
                break;
            case 21:
                if (mInfo != null) {
                    // Expects a Bundle with int extras current_pos and total_duration; getInt
                    // returns 0 for a missing key, so history is then saved with a zero value.
                    Bundle bd = (Bundle) data;
                    int currentPosition = bd.getInt("current_pos");
                    int duration = bd.getInt("total_duration");
                    CommonUtils.saveAggregateHistory(mInfo, duration, currentPosition);
                }
                break;
            // The end of playback finishes the hosting activity.
            case MSG_PLAY_COMPLETE:
                mActivity.finish();
                break;
            default:
                super.processMessage(msg, data);
                break;
        }
    }

    /**
     * Ignores the argument and clears mRight, so every right-bar branch in the base updateUIState
     * is skipped.
     */
    @Override
    public void setRightBarControl(BaseViewControl right) {
        mRight = null;
    }

    /**
     * Sends the current episode number through LocalBroadcastManager, so only receivers registered
     * in this app process get it.
     */
    private void sendEpisodeBroadCast(FSAggregateEpisodeEntity.Episode episode) {
        Intent intent = new Intent("com.obrilor.video.mobile.aggregate.changeepisode");
        intent.putExtra("episode number", episode.getNum());
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
