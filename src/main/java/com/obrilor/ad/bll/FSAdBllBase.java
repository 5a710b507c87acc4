/*
 * Base for ad business objects. requestDeliver registers a callback and asks FSAd.loadStrategy for
 * the slot. On reply it hands over the first ad plus the full list, or a failure message when
 * nothing usable was delivered. Callbacks still waiting for a reply are kept in mDeliverCallBacks.
 * destroy marks the object and every waiting callback as cancelled under that list's lock. A reply
 * that arrives later is then dropped in finish, and state changes stop reaching the listener.
 * Subclasses raise states through onStateChanged and read mClickListener.
 */
package com.obrilor.ad.bll;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告业务的基类：向投放接口请求一个广告位的广告（FSAd.loadStrategy），
 * 把投放的广告列表交给 RequestDeliverCallBack；destroy 之后的请求结果不再交出。
 */
public class FSAdBllBase {

    private static final String TAG = "FSAdBll";

    protected OnStateChangeListener mStateChangeListener = null;
    protected OnAdClickListener mClickListener = null;

    /**
     * Object-level cancel flag. It is set by destroy and never cleared, so a destroyed object
     * turns away every later request.
     */
    private volatile boolean isCancel = false;
    /**
     * Holds the callbacks awaiting a reply. The list also serves as the lock shared by
     * requestDeliver, finish and destroy.
     */
    private final List<RequestDeliverCallBack> mDeliverCallBacks = new ArrayList<RequestDeliverCallBack>();

    /**
     * 广告业务的状态：READY 广告开始展示，ERROR 失败，CLOSE 展示结束或关闭，LOADED 广告已加载（尚未展示）
     */
    public enum State {
        READY, ERROR, CLOSE, LOADED
    }

    public interface OnStateChangeListener {
        void onStateChanged(State state);
    }

    public interface OnAdClickListener {
        void onClick(FSAdEntity.AD ad);
    }

    /**
     * 投放请求的结果，在主线程上回调。onSuccess 给出第一个广告和全部广告（按投放的顺序）；
     * 没有投放广告时回调 onFailed。isCancel 在请求所属的业务对象销毁后为 true。
     */
    public static abstract class RequestDeliverCallBack {
        /**
         * Per-request flag, kept apart from the object's flag, so finish can tell whether this
         * particular request was cancelled.
         */
        private volatile boolean isCancel = false;

        public abstract void onSuccess(FSAdEntity.AD firstAd, List<FSAdEntity.AD> ads);

        public abstract void onFailed(String errMsg);

        public boolean isCancel() {
            return isCancel;
        }

        /**
         * Package-private, so outside code cannot cancel a callback directly.
         */
        void cancel() {
            isCancel = true;
        }
    }

    public void requestDeliver(FSAd.Ad ad, RequestDeliverCallBack deliverCallBack) {
        requestDeliver(ad, null, deliverCallBack);
    }

    public void requestDeliver(FSAd.Ad ad, FSHttpParams params, final RequestDeliverCallBack deliverCallBack) {
        // The cancel check and the add sit under the same lock as destroy, so a request either
        // sees the flag or is already in the list when destroy sweeps it. A request made after
        // destroy is cancelled at once and gets neither onSuccess nor onFailed.
        synchronized (mDeliverCallBacks) {
            if (isCancel) {
                deliverCallBack.cancel();
                return;
            }
            mDeliverCallBacks.add(deliverCallBack);
        }
        FSAd.getInstance().loadStrategy(ad, params, new FSAdCallBack.OnLoadStrategy() {
            @Override
            public void onSuccess(FSAdEntity entity) {
                // finish runs first in both branches, so the callback leaves the waiting list even
                // when its answer is dropped.
                if (!finish(deliverCallBack)) {
                    return;
                }
                List<FSAdEntity.AD> ads = entity == null ? null : entity.getAd_list();
                // A null entity, a null or empty list, or a null first element all count as no
                // delivery. For example, the list [null, adB] fails even though adB exists.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                    deliverCallBack.onFailed("no ad delivered");
                    return;
                }
                deliverCallBack.onSuccess(ads.get(0), ads);
            }

            @Override
            public void onFailed(String errMsg) {
                if (finish(deliverCallBack)) {
                    deliverCallBack.onFailed(errMsg);
                }
            }
        });
    }

    /**
     * 请求已应答：不再等待它；已取消的请求返回 false
     */
    private boolean finish(RequestDeliverCallBack deliverCallBack) {
        synchronized (mDeliverCallBacks) {
            // The callback is removed before the cancel check, so answered callbacks do not stay
            // in the list. The removal does nothing if destroy has already cleared the list.
            mDeliverCallBacks.remove(deliverCallBack);
        }
        if (deliverCallBack.isCancel()) {
            FSLogcat.d(TAG, "deliver answered after cancel");
            return false;
        }
        return true;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * 通知状态的监听者；销毁后不再通知
     */
    protected void onStateChanged(State state) {
        // After destroy the state is swallowed here, so subclasses can keep calling this without
        // checking first.
        if (!isCancel && mStateChangeListener != null) {
            mStateChangeListener.onStateChanged(state);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        mStateChangeListener = l;
    }

    public void setOnClickListener(OnAdClickListener l) {
        mClickListener = l;
    }

    /**
     * 取消尚未应答的请求，之后的应答与状态不再交出
     */
    public void destroy() {
        synchronized (mDeliverCallBacks) {
            // The flag is set inside the lock, so any concurrent requestDeliver either sees it or
            // has already registered its callback for the sweep below.
            isCancel = true;
            for (RequestDeliverCallBack callBack : mDeliverCallBacks) {
                callBack.cancel();
            }
            mDeliverCallBacks.clear();
        }
    }
}
