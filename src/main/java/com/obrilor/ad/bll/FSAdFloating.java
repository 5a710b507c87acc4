/*
 * Shows one floating ad inside a ViewGroup supplied by the caller. show requests a delivery. On
 * success the group is cleared and a view is added for the delivered type: an FSFloating for
 * OBRILOR, the same view for YINGYONGBAO once its SDK finishes initializing, or an inflated layout
 * driven by an ExchangeViewManager for TAOBAO. Either the READY state of the FSFloating or the
 * exchange handler's show event sets isShow, reports exposure and signals READY to
 * mStateChangeListener. isDeliverCallBack blocks a second request while one is pending. destroy
 * hides and drops the views, tears down the exchange manager and clears the context and group
 * references.
 */
package com.obrilor.ad.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.widget.FSFloating;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.XpListenersCenter;
import com.taobao.newxp.view.ExchangeViewManager;
import com.tencent.assistant.supersdk.PrizeInfo;
import com.tencent.assistant.supersdk.SDKInitCallback;
import com.tencent.assistant.supersdk.TADownloadSdkManager;

import java.util.ArrayList;
import java.util.List;

public class FSAdFloating extends FSAdBllWithParams {
    public static final String TAG = "FSAdFloating";
    /**
     * Host group, replaced on every accepted show call; the delivery callback reads this field
     * rather than a captured parameter.
     */
    private ViewGroup mViewGroup;
    private Context mContext;
    /**
     * Kept so destroy can hide the last FSFloating created; each showObrilor call replaces it.
     */
    private FSFloating mObrilorIcon;
    /**
     * At most one manager is kept; showTaoBao detaches and destroys the previous one before
     * creating another.
     */
    private ExchangeViewManager mExchangeViewManager;
    private View mTaoBaoIcon;

    /**
     * Set true once the shown ad reports READY or the exchange handler reports a show. Nothing
     * here resets it, so after that every later show call returns at once.
     */
    private boolean isShow = false;
    /**
     * True from the delivery request until onSuccess or onFailed runs, so overlapping show calls
     * are ignored meanwhile.
     */
    private boolean isDeliverCallBack = false;

    public FSAdFloating(Context context) {
        this.mContext = context;
    }

    public void show(FSAd.Ad adType, ViewGroup viewGroup) {
        // Delegates with null parameters, which go unchanged to requestDeliver.
        show(adType, viewGroup, null);
    }

    public void show(FSAd.Ad adType, final ViewGroup viewGroup, FSAdParams fsAdParams) {
        // Either flag stops the call without requesting anything: an ad is already shown, or a
        // delivery is still pending.
        if (isShow || isDeliverCallBack) {
            return;
        }

        // Stored before the request because the callback adds its view to this field, not to the
        // argument.
        mViewGroup = viewGroup;
        requestDeliver(adType, fsAdParams, getDeliverCallBack());
        isDeliverCallBack = true;
    }

    private RequestDeliverCallBack getDeliverCallBack() {
        return new RequestDeliverCallBack() {
            @Override
            public void onSuccess(final FSAdEntity.AD ad, final List<FSAdEntity.AD> adList) {
                // Errors from loadIcon are logged and swallowed so the pending flag below is still
                // cleared.
                try {
                    loadIcon(ad);
                } catch (Exception e) {
                    FSLogcat.e(TAG, "error:", e);
                }
                // Clearing the flag lets a later show call request again, unless isShow has been
                // set in the meantime.
                isDeliverCallBack = false;
            }

            @Override
            public void onFailed(String msg) {
                isDeliverCallBack = false;
                // A failed delivery clears the pending flag and reports CLOSE through the base
                // class's onStateChanged.
                onStateChanged(State.CLOSE);
            }

            private void loadIcon(FSAdEntity.AD ad) {
                // When isCancel reports true, nothing is removed or added.
                if (isCancel()) {
                    return;
                }
                // The old contents are removed before the switch, so an ad type with no case below
                // leaves the group empty.
                mViewGroup.removeAllViews();

                // Each branch catches Throwable on its own, so a failing SDK cannot escape into
                // onSuccess.
                switch (ad.getAdType()) {
                    case OBRILOR:
                        try {
                            showObrilor(ad);
                        } catch (Throwable throwable) {
                            FSLogcat.e(TAG, "showObrilor", throwable);
                        }
                        break;
                    case TAOBAO:
                        try {
                            showTaoBao(ad);
                        } catch (Throwable throwable) {
                            FSLogcat.e(TAG, "showTaoBao", throwable);
                        }
                        break;
                    case YINGYONGBAO:
                        try {
                            showYYB(ad);
                        } catch (Throwable throwable) {
                            FSLogcat.e(TAG, "showTaoBao", throwable);
                        }
                        break;
                }
            }

            private void showTaoBao(FSAdEntity.AD ad) throws Throwable {
                // The SDK context is initialized with mContext before the layout is inflated and
                // the manager is built.
                AlimmContext.getAliContext().init(mContext);
                // Inflated with no parent, so the view is attached only later and only if the work
                // has not been cancelled.
                mTaoBaoIcon = LayoutInflater.from(mContext).inflate(R.layout.taobao_xp_hl_tbwall_layout, null, false);
                mTaoBaoIcon.setVisibility(View.VISIBLE);
                ExchangeDataService dateService = new ExchangeDataService(ad.getAd_id_thirdpart());
                // The old listener is detached before destroy so events from the discarded manager
                // cannot reach this object.
                if (mExchangeViewManager != null) {
                    mExchangeViewManager.setHandlerEventListener(null);
                    mExchangeViewManager.destroy();
                }
                mExchangeViewManager = new ExchangeViewManager(mContext, dateService);
                mExchangeViewManager.setHandlerEventListener(getHandlerEventListener(ad));
                // The inflated view is handed to the manager before it is added to the host group.
                mExchangeViewManager.addView(7, mTaoBaoIcon);
                // Cancellation is checked again because the SDK setup above may take place after
                // the earlier check.
                if (!isCancel()) {
                    mViewGroup.addView(mTaoBaoIcon);
                }
            }

            private void showYYB(final FSAdEntity.AD ad) throws Throwable {
                // The single scene value 0 is the same value that the open command passes to
                // showSDKView.
                ArrayList<Integer> sceneList = new ArrayList<>();
                sceneList.add(0);
                // Initialization takes the application context and returns its result through the
                // callback. The view is built only in onInitFinished, so nothing is added before
                // then.
                TADownloadSdkManager.getInstance().initSDK(mContext.getApplicationContext(), ad.getPublisher_id_thirdpart(), ad.getAd_id_thirdpart(), "", sceneList, new SDKInitCallback() {

                    @Override
                    public void onUserTaskCompleted(PrizeInfo prizeInfo) {
                        // Task completion is only logged; no state or report follows from it.
                        FSLogcat.d(TAG, prizeInfo.appId + "");
                    }

                    @Override
                    public void onInitFinished(boolean success) {
                        // This may run after onSuccess has already cleared the pending flag.
                        // showObrilor checks cancellation again at that time.
                        if (success) {
                            try {
                                // The open command calls showSDKView(0) and returns false.
                                ad.addCommand("open", new FSAdEntity.FSAdCommand<FSAdEntity.AD>(ad) {
                                    @Override
                                    public boolean execute(View v) {
                                        TADownloadSdkManager.getInstance().showSDKView(0);
                                        return false;
                                    }
                                });
                                // If initialization fails, or any step here throws, no view is
                                // added and no state is reported.
                                showObrilor(ad);
                            } catch (Throwable e) {
                            }
                        }
                    }
                });
            }

            private void showObrilor(final FSAdEntity.AD ad) throws Throwable {
                // A new FSFloating is created on each call; it fills the host group through
                // MATCH_PARENT params.
                mObrilorIcon = new FSFloating(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mObrilorIcon.setLayoutParams(params);
                // Clicks go through FSAdCommon, which wraps the base class's mClickListener.
                mObrilorIcon.setOnClickListener(FSAdCommon.getOnClickListener(mClickListener));
                mObrilorIcon.setOnStateChangeListener(getOnStateChangeListener());
                // The ad is handed to the view, which later reports its progress, including READY,
                // through the listener set just above.
                mObrilorIcon.addTask(ad);

                if (!isCancel()) {
                    mViewGroup.addView(mObrilorIcon);
                }
            }
        };
    }

    private FSOnStateChangeListener<FSAdEntity.AD> getOnStateChangeListener() {
        return new FSOnStateChangeListener<FSAdEntity.AD>() {
            @Override
            public void onStateChanged(FSAdEntity.AD adEntity, FSOnStateChangeListener.State state) {
                // Every state is forwarded to the outer listener first. Only READY also marks the
                // ad shown and reports its view monitor with 0.
                FSAdCommon.onStateChanged(mStateChangeListener, state);
                switch (state) {
                    case READY:
                        try {
                            isShow = true;
                            FSAdReport.getInstance().reportExposes(adEntity.getMonitor().getView(), 0);
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "onStateChanged", e);
                        }
                        break;
                }
            }
        };
    }
    /*********************************************** 淘宝推乎 ******************************************************/

    private XpListenersCenter.HandlerEventListener getHandlerEventListener(final FSAdEntity.AD ad) {
        // The handler holds the ad so that show and click events can report to that ad's monitor
        // URLs.
        return new XpListenersCenter.HandlerEventListener() {

            @Override
            public void onHandlerShow() {
                FSLogcat.d(TAG, "onHandlerShow");
                // Follows the READY path of the FSFloating view: mark the ad shown, report
                // exposure, then notify the outer listener.
                isShow = true;
                FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
                if (mStateChangeListener != null) {
                    mStateChangeListener.onStateChanged(State.READY);
                }
            }

            @Override
            public void onClick() {
                FSLogcat.d(TAG, "onClick");
                // Clicks are reported here only; no state change is sent.
                FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
            }

            @Override
            public void onAdShow() {
                // Only logged; exposure is reported from onHandlerShow.
                FSLogcat.d(TAG, "onAdShow");
            }

        };
    }

    /**
     * On the onDestroy function, destroy FSAdBllWithParams
     */
    @Override
    public void destroy() {
        // The base class is torn down first, then this class's views and references.
        super.destroy();

        if (mObrilorIcon != null) {
            // The view is hidden but not removed from the host group; only the reference is
            // dropped.
            mObrilorIcon.setVisibility(View.GONE);
            mObrilorIcon = null;
        }

        if (mTaoBaoIcon != null) {
            mTaoBaoIcon.setVisibility(View.GONE);
            mTaoBaoIcon = null;
        }

        if (mExchangeViewManager != null) {
            // The listener is detached before destroy so no handler callback runs on this cleared
            // object.
            mExchangeViewManager.setHandlerEventListener(null);
            mExchangeViewManager.destroy();
            mExchangeViewManager = null;
        }

        // Clearing these references means callbacks that arrive later cannot add views through
        // this object.
        mContext = null;
        mViewGroup = null;
    }
}
