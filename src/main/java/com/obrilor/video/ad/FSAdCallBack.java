/*
 * Carries ad loading results from whichever thread produced them to the main thread. Each notify
 * method wraps the matching abstract callback in a Runnable and hands it to runOnMain, so
 * subclasses implement onSuccess and onFailed and can touch views there. OnLoadStrategy reports a
 * placement entity or an error message. OnLoadMaterial reports an SLMResp or ELMResp and carries
 * the start time set through setLastTime.
 */
package com.obrilor.video.ad;

import android.os.Handler;
import android.os.Looper;

import com.obrilor.video.entity.FSAdEntity;

/**
 * 广告加载的回调。FSAd 在任意线程上调用 notifySuccess / notifyFailed，
 * 回调方法 onSuccess / onFailed 在主线程上执行。
 */
public class FSAdCallBack {

    /**
     * Created with the main looper when the class loads, so a Runnable posted from any thread runs
     * on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static void runOnMain(Runnable r) {
        // On the main thread the callback runs at once, inside the notify call. From any other
        // thread it is queued, runs after notify has returned, and keeps the order in which calls
        // were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    /**
     * 广告投放策略的加载结果；entity 为空表示没有投放
     */
    public static abstract class OnLoadStrategy {

        public void notifySuccess(final FSAdEntity entity) {
            // The final entity is captured by the Runnable, so a null entity, meaning nothing is
            // placed, reaches onSuccess as null.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onSuccess(entity);
                }
            });
        }

        public void notifyFailed(final String errMsg) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onFailed(errMsg);
                }
            });
        }

        public abstract void onSuccess(FSAdEntity entity);

        public abstract void onFailed(String errMsg);
    }

    /**
     * 广告素材的加载结果；lastTime 为发起加载的时刻，供耗时的统计使用
     */
    public static abstract class OnLoadMaterial {

        /**
         * Stays 0 until setLastTime is called. Subclasses read it when a result arrives.
         */
        protected long lastTime = 0;

        /**
         * Returns this so the call can be chained right after creating the callback, for example
         * new OnLoadMaterial(){...}.setLastTime(System.currentTimeMillis()).
         */
        public OnLoadMaterial setLastTime(long lastTime) {
            this.lastTime = lastTime;
            return this;
        }

        public void notifySuccess(final SLMResp resp) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onSuccess(resp);
                }
            });
        }

        public void notifyFailed(final ELMResp resp) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onFailed(resp);
                }
            });
        }

        public abstract void onSuccess(SLMResp resp);

        public abstract void onFailed(ELMResp resp);

        /**
         * 加载成功：素材地址、本地文件路径、耗时（毫秒，取自缓存时为 0）
         */
        public static class SLMResp {
            private final String url;
            private final String localPath;
            private final long timeUsed;

            public SLMResp(String url, String localPath, long timeUsed) {
                this.url = url;
                this.localPath = localPath;
                this.timeUsed = timeUsed;
            }

            public String getUrl() {
                return url;
            }

            public String getLocalPath() {
                return localPath;
            }

            public long getTimeUsed() {
                return timeUsed;
            }
        }

        /**
         * 加载失败：素材地址、错误信息、耗时（毫秒，未发出请求时为 -1）
         */
        public static class ELMResp {
            private final String url;
            private final String errMsg;
            private final long timeUsed;

            public ELMResp(String url, String errMsg, long timeUsed) {
                this.url = url;
                this.errMsg = errMsg;
                this.timeUsed = timeUsed;
            }

            public String getUrl() {
                return url;
            }

            public String getErrMsg() {
                return errMsg;
            }

            public long getTimeUsed() {
                return timeUsed;
            }
        }
    }
}
