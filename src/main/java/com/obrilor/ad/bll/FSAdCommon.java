/*
 * Static helpers shared by the ad business classes. They order delivered ads by location, clamp
 * insertion indexes, and send exposure and click monitors through FSAdReport. They also adapt
 * widget callbacks to the FSAdBllBase listeners. The click adapter reports the click before
 * forwarding it, and the state adapter maps widget states onto the smaller business state set. The
 * report helpers catch and log any exception, so a failing report does not propagate to the
 * caller.
 */
package com.obrilor.ad.bll;

import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSAdReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 各广告业务共用的处理：排序、插入位置、曝光与点击的上报、点击与状态的转交
 */
public class FSAdCommon {

    private static final String TAG = "FSAdCommon";

    /**
     * 按投放位置（location）从小到大排序，位置相同的保持投放的顺序
     */
    public static void sortAdList(List<FSAdEntity.AD> ads) {
        if (ads == null || ads.size() < 2) {
            return;
        }
        // Collections.sort is a stable merge sort, so ads with equal locations keep their delivery
        // order. For example, locations [3, 1, 3'] become [1, 3, 3'].
        Collections.sort(ads, new Comparator<FSAdEntity.AD>() {
            @Override
            public int compare(FSAdEntity.AD a, FSAdEntity.AD b) {
                // The three-way comparison is written out rather than done by subtracting, which
                // avoids the overflow subtraction could give for far-apart values.
                return a.getLocation() < b.getLocation() ? -1 : (a.getLocation() == b.getLocation() ? 0 : 1);
            }
        });
    }

    /**
     * 在有 childCount 个子控件的容器中插入到下标 index：小于 0 时插在最前，超出时插在最后
     */
    public static int getAdPosition(int childCount, int index) {
        if (index < 0) {
            return 0;
        }
        // With 4 children, index 7 gives 4 (append), index 2 gives 2 and index -1 gives 0. The
        // result always lies within 0..childCount.
        return index > childCount ? childCount : index;
    }

    /**
     * 上报广告在展示到第 time 秒时的曝光
     */
    public static void reportExposes(FSAdEntity.AD ad, int time) {
        try {
            // Each link of ad.monitor.view is checked, so an ad without exposure monitoring is
            // skipped silently.
            if (ad != null && ad.getMonitor() != null && ad.getMonitor().getView() != null) {
                FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), time);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "reportExposes", e);
        }
    }

    /**
     * 上报广告展示结束时的曝光（point 小于 0 的监测）
     */
    public static void reportExposesEnd(FSAdEntity.AD ad, int time) {
        try {
            if (ad != null && ad.getMonitor() != null && ad.getMonitor().getView() != null) {
                FSAdReport.getInstance().reportExposesEnd(ad.getMonitor().getView(), time);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "reportExposesEnd", e);
        }
    }

    public static void reportClicks(FSAdEntity.AD ad) {
        try {
            // Clicks use the monitor's click entry rather than its view entry.
            if (ad != null && ad.getMonitor() != null && ad.getMonitor().getClick() != null) {
                FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "reportClicks", e);
        }
    }

    /**
     * 广告控件上的点击：上报点击，再交给业务的点击监听
     */
    public static FSOnClickListener<FSAdEntity.AD> getOnClickListener(final FSAdBllBase.OnAdClickListener l) {
        return new FSOnClickListener<FSAdEntity.AD>() {
            @Override
            public void onClick(FSAdEntity.AD ad) {
                // A null ad is neither reported nor forwarded.
                if (ad == null) {
                    return;
                }
                // The click is reported before it is forwarded, so it is recorded even if the
                // business listener throws.
                reportClicks(ad);
                if (l != null) {
                    l.onClick(ad);
                }
            }
        };
    }

    /**
     * 控件的状态转为业务的状态：READY、ERROR、CLOSE 照转，内容就绪（CREADY）为 LOADED，
     * 暂停与恢复（STOP、RESTART）不转
     */
    public static void onStateChanged(FSAdBllBase.OnStateChangeListener l, FSOnStateChangeListener.State state) {
        // A null listener or null state is ignored, so callers can pass on whatever the widget
        // gave them.
        if (l == null || state == null) {
            return;
        }
        switch (state) {
            case READY:
                l.onStateChanged(FSAdBllBase.State.READY);
                break;
            case ERROR:
                l.onStateChanged(FSAdBllBase.State.ERROR);
                break;
            case CLOSE:
                l.onStateChanged(FSAdBllBase.State.CLOSE);
                break;
            case CREADY:
                l.onStateChanged(FSAdBllBase.State.LOADED);
                break;
            default:
                break;
        }
    }
}
