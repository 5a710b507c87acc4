/*
 * Shows a startup splash ad inside a container view that the caller passes in. show stores the
 * container and asks the inherited requestDeliver for ads, optionally with a channel parameter.
 * The callback takes the first ad item and, by its ad type, either builds an FSStartup widget or
 * hands the container to one of two third-party splash SDK classes. These paths report READY,
 * ERROR or CLOSE to the inherited mStateChangeListener and report exposures through FSAdCommon.
 * onPause, onRestart and destroy only reach the FSStartup widget, which exists only after the
 * OBRILOR path runs.
 */
package com.obrilor.ad.bll;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.callback.FSOnTimerListener;
import com.obrilor.ad.widget.FSStartup;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.util.List;

public class FSAdStartUp extends FSAdBllWithParams {
    public static String TAG = FSAdStartUp.class.getSimpleName();
    /**
     * The Activity handed to the widget and to the SDK constructors; destroy clears it.
     */
    private Activity mContext;
    /**
     * Set by each show call and read later by the load methods, so show must run before any ad is
     * placed.
     */
    private ViewGroup mViewGroup;
    /**
     * Non-null only after loadFUN has built the widget; while null, pause, resume and destroy skip
     * the widget.
     */
    private FSStartup mFSStartUp;
    public FSAdStartUp(Activity context) {
        mContext = context;
    }
    public void show(final FSAd.Ad ad, final ViewGroup homeView) {
        mViewGroup =homeView;
        requestDeliver(ad, getDeliverCallBack());
    }

    /**
     * Same as the two-argument show, but the request carries the channel id through
     * FSAdParams.putChannel.
     */
    public void show(FSAd.Ad ad, final ViewGroup homeView, final String cid) {
        mViewGroup =homeView;
        FSAdParams fsAdParams = new FSAdParams();
        fsAdParams.putChannel(cid);
        requestDeliver(ad, fsAdParams, getDeliverCallBack());
    }

    /**
     * A new callback is built for each request; its load helpers share the outer fields mContext
     * and mViewGroup.
     */
    private RequestDeliverCallBack getDeliverCallBack() {
        return new RequestDeliverCallBack() {
            @Override
            public void onSuccess(final FSAdEntity.AD firstItem, final List<FSAdEntity.AD> all) {
                try {
                    switch (firstItem.getAdType()) {
                        case OBRILOR:
                            loadFUN(firstItem);
                            break;
                        case TENCENT:
                            loadGDT(firstItem);
                            break;
                        case BAIDU:
                            loadBD(firstItem);
                            break;
                        // An ad type other than the three handled above is reported as ERROR and
                        // nothing is loaded.
                        default:
                            onStateChanged(State.ERROR);
                            break;
                    }

                } catch (Exception e) {
                    FSLogcat.e(TAG, "error:", e);
                    onStateChanged(State.ERROR);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                FSLogcat.e(TAG, errMsg);
                onStateChanged(State.ERROR);
            }

            private void loadFUN(final FSAdEntity.AD ad) {
                // A cancelled request returns here, so no widget is added to the container.
                if (isCancel()) {
                    return;
                }
                mFSStartUp = new FSStartup(mContext);
                mFSStartUp.setOnClickListener(FSAdCommon.getOnClickListener(mClickListener));
                mFSStartUp.setOnStateChangeListener(getOnStateChangeListener());
                mFSStartUp.setOnTimerListener(getOnTimerListener());
                // The widget's total display time comes from the ad entity itself.
                mFSStartUp.setTimeTotal(ad.getTime());
                // The widget is attached and all its listeners are set before addTask hands it the
                // ad.
                mViewGroup.addView(mFSStartUp);
                mFSStartUp.addTask(ad);

            }

            private void loadGDT(final FSAdEntity.AD ad) {
                if (isCancel()) {
                    return;
                }
                // The SDK object is given the container and the two third-party ids. Only its
                // callbacks feed this class: present reports an exposure with time 0 and READY, no
                // ad gives ERROR, dismissal gives CLOSE. No click report is made on this path.
                new SplashAD(mContext, mViewGroup, ad.getPublisher_id_thirdpart(),
                        ad.getAd_id_thirdpart(), new SplashADListener() {
                    @Override
                    public void onADPresent() {
                        // A present callback that arrives after cancellation reports neither an
                        // exposure nor READY.
                        if (isCancel()) {
                            return;
                        }
                        FSAdCommon.reportExposes(ad, 0);
                        FSAdCommon.onStateChanged(mStateChangeListener, FSOnStateChangeListener.State.READY);
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        FSAdCommon.onStateChanged(mStateChangeListener, FSOnStateChangeListener.State.ERROR);
                    }

                    @Override
                    public void onADDismissed() {
                        FSAdCommon.onStateChanged(mStateChangeListener, FSOnStateChangeListener.State.CLOSE);
                    }
                });
            }

            // Unlike loadGDT, this path does not check isCancel before creating the SDK object. It
            // is also the one third-party path that reports clicks, through onAdClick.
            private void loadBD(final FSAdEntity.AD ad) {
                new SplashAd(mContext, mViewGroup, new SplashAdListener() {
                    @Override
                    public void onAdPresent() {
                        if (isCancel()) {
                            return;
                        }
                        FSAdCommon.reportExposes(ad, 0);
                        FSAdCommon.onStateChanged(mStateChangeListener, FSOnStateChangeListener.State.READY);
                    }

                    @Override
                    public void onAdClick() {
                        FSAdCommon.reportClicks(ad);
                    }

                    @Override
                    public void onAdFailed(String s) {
                        FSAdCommon.onStateChanged(mStateChangeListener,FSOnStateChangeListener.State.ERROR);
                    }

                    @Override
                    public void onAdDismissed() {
                        FSAdCommon.onStateChanged(mStateChangeListener, FSOnStateChangeListener.State.CLOSE);
                    }
                }, ad.getAd_id_thirdpart(), true, SplashAd.SplashType.REAL_TIME);
            }
        };
    }

    /**
     * Forwards each state of the FSStartup widget to the outer mStateChangeListener and drops the
     * entity argument.
     */
    private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
        return new FSOnStateChangeListener<FSAdEntity.AD>() {
            @Override
            public void onStateChanged(final FSAdEntity.AD entity, State state) {
                FSAdCommon.onStateChanged(mStateChangeListener, state);
            }

        };
    }

    /**
     * Turns widget timing into exposure reports: start reports time 0, each tick reports the
     * current time, and the end reports the final time through reportExposesEnd.
     */
    private FSOnTimerListener<FSAdEntity.AD> getOnTimerListener() {
        return new FSOnTimerListener<FSAdEntity.AD>() {
            @Override
            public void onTime(final FSAdEntity.AD entity, int time) {
                FSLogcat.d(TAG, "onTime--time=" + time);
                FSAdCommon.reportExposes(entity, time);
            }

            @Override
            public void onStart(final FSAdEntity.AD entity) {
                FSAdCommon.reportExposes(entity, 0);
            }

            @Override
            public void onEnd(FSAdEntity.AD entity, int time) {
                FSAdCommon.reportExposesEnd(entity, time);
            }
        };
    }

    /**
     * Has no effect on the third-party paths, because mFSStartUp is only set by loadFUN.
     */
    public void onPause() {
        if (mFSStartUp != null) {
            mFSStartUp.onPause();
        }
    }

    /**
     * Resumes the widget through its onResume.
     */
    public void onRestart() {
        if (mFSStartUp != null) {
            mFSStartUp.onResume();
        }
    }

    /**
     * The parent cleanup runs first. The widget is then destroyed, removed from the container and
     * dropped. The container is made INVISIBLE, not GONE, so it keeps its layout space.
     */
    @Override
    public void destroy() {
        super.destroy();
        try {
            if (mFSStartUp != null) {
                mFSStartUp.destroy();
                mViewGroup.removeView(mFSStartUp);
                mFSStartUp = null;
            }
            // When destroy runs a second time, or before any show, mViewGroup is null here; the
            // exception is caught and logged below.
            mViewGroup.setVisibility(View.INVISIBLE);
            mViewGroup = null;
            mContext = null;
        } catch (Exception e) {
            FSLogcat.e(TAG, "errpr:", e);
        }
    }

}
