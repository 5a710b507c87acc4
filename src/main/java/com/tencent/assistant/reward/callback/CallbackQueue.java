package com.tencent.assistant.reward.callback;

import com.tencent.assistant.util.MainThreadHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A presenter's listeners. A callback added to the queue runs on the main thread against each
 * listener in the order they were added.
 */
public class CallbackQueue<T> {

    public interface QueueCallback<T> {
        void apply(T listener);
    }

    private final List<T> listeners = new CopyOnWriteArrayList<T>();

    public void add(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void add(final QueueCallback<T> callback) {
        if (callback == null) {
            return;
        }
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (T listener : listeners) {
                    callback.apply(listener);
                }
            }
        });
    }
}
