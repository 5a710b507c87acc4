/*
 * A Runnable that enqueueDelayed posts to the main-thread handler; when it runs, it passes the
 * stored callback to its owner's enqueue.
 */
package com.tencent.assistant.reward;

import com.tencent.assistant.reward.callback.CallbackQueue;

class DelayedCallback implements Runnable {

    final BaseTaskPresenter owner;
    final CallbackQueue.QueueCallback callback;

    DelayedCallback(BaseTaskPresenter owner, CallbackQueue.QueueCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.enqueue(callback);
    }
}
