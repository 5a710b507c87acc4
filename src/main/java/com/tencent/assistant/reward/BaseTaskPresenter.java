/*
 * Adds listener and callback queuing to the request handler. Subclasses turn results into
 * QueueCallback objects and pass them to enqueue, or to enqueueDelayed, which posts a
 * DelayedCallback to the main-thread handler that calls enqueue once the delay has passed.
 * CallbackQueue decides how queued callbacks reach listeners.
 */
package com.tencent.assistant.reward;

import com.tencent.assistant.reward.callback.CallbackQueue;
import com.tencent.assistant.reward.callback.ProtocolListener;
import com.tencent.assistant.util.MainThreadHandler;

/**
 * 用于处理游戏任务的presenter类，定义了通用的函数，可以直接调用。
 * 
 * @param <T>
 *            回调接口
 */
public abstract class BaseTaskPresenter<T extends ProtocolListener> extends BaseRequestHandler {

    protected CallbackQueue<T> queue = new CallbackQueue<T>();

    /**
     * 增加一个回调监听器
     * 
     * @param listener 回调接口
     */
    public void enqueueListener(T listener) {
        queue.add(listener);
    }

    /**
     * 调用回调函数，同时指定延迟把返回信息在指定主线程中抛出。
     * 
     * @param callback 回调函数
     * @param delay 延迟时间
     */
    protected void enqueueDelayed(CallbackQueue.QueueCallback<T> callback, long delay) {
        MainThreadHandler.getInstance().postDelayed(new DelayedCallback(this, callback), delay);
    }

    /**
     * 调用回调函数，并把返回信息在主线程中抛出。
     * 
     * @param callback 回调函数
     */
    protected void enqueue(CallbackQueue.QueueCallback<T> callback) {
        queue.add(callback);
    }

    /**
     * 直接在主线程中执行
     * 
     * @param runnable
     */
    protected void postToMain(Runnable runnable) {
        MainThreadHandler.getInstance().post(runnable);
    }
}
