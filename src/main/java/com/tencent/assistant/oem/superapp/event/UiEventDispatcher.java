/*
 * Keeps, for each integer event code, a list of weakly held listeners and forwards each message
 * whose code lies strictly between 1000 and 2000 to every listener still alive for that code.
 * addListener and removeListener lock on the map so their check-then-change steps do not
 * interleave, while dispatch reads without that lock and works on a copy of the list. Each weak
 * reference is registered with one shared ReferenceQueue, and addListener drains that queue to
 * prune listeners the garbage collector has already cleared.
 */
package com.tencent.assistant.oem.superapp.event;

import android.os.Message;

import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI消息分发中心
 */
public class UiEventDispatcher implements MessageReceiver
{
    /**
     * Created lazily by the synchronized getInstance, so only one dispatcher exists per class
     * loader.
     */
    private static UiEventDispatcher instance = null;
    // 队列中注册的监听器
    private ConcurrentHashMap<Integer, List<WeakReference<UiEventListener>>> listeners = null;
    // 被GC回收的弱引用会进入此引用队列
    protected ReferenceQueue<UiEventListener> refQueue;

    private UiEventDispatcher()
    {
        listeners = new ConcurrentHashMap<Integer, List<WeakReference<UiEventListener>>>();
        refQueue = new ReferenceQueue<UiEventListener>();
    }

    public synchronized static UiEventDispatcher getInstance()
    {
        if (instance == null)
        {
            instance = new UiEventDispatcher();
        }
        return instance;
    }

    /**
     * 添加消息的监听器
     * 
     * @param event 消息类型
     * @param listener 监听器
     */
    public void addListener(int event, UiEventListener listener)
    {
        if (listener == null)
        {
            return;
        }
        // Locking on the map keeps a concurrent add and remove from both creating or dropping the
        // same event's list.
        synchronized (listeners)
        {

            List<WeakReference<UiEventListener>> list = listeners.get(event);
            if (list != null)
            {
                // 遍历出队列中所有的元素，这些引用就是被GC回收了的引用，否则一直会识别为有元素
                while (true)
                {
                    // poll returns references cleared by GC; the queue is shared by all events, so
                    // each reference drained here is removed only from this event's list.
                    Reference<? extends UiEventListener> obj = refQueue.poll();
                    if (obj == null)
                    {
                        break;
                    }
                    // 移除已被回收的引用
                    list.remove(obj);
                }
            }

            if (list == null)
            {
                list = new ArrayList<WeakReference<UiEventListener>>();
                listeners.put(event, list);
            }
            else
            {
                for (int i = 0; i < list.size(); i++)
                {
                    UiEventListener temp = list.get(i).get();
                    // Identity comparison: registering the same object twice for event 1010 leaves
                    // a single entry.
                    if (temp == listener)
                    {
                        return;
                    }
                }
            }

            // Passing refQueue means this reference is enqueued once its listener is collected,
            // which the drain loop above relies on.
            list.add(new WeakReference<UiEventListener>(listener, refQueue));
        }
    }

    /**
     * 移除队列的监听器
     * 
     * @param event 消息类型
     * @param listener 监听器
     */
    public void removeListener(int event, UiEventListener listener)
    {
        if (listener == null)
        {
            return;
        }
        synchronized (listeners)
        {
            List<WeakReference<UiEventListener>> list = listeners.get(event);
            if (list != null)
            {
                boolean isDelete = false;
                Iterator<WeakReference<UiEventListener>> iter = list.iterator();
                while (iter.hasNext()) 
                {
                	WeakReference<UiEventListener> obj = iter.next();
                	// Only the first identity match is removed; the break is needed because
                	// list.remove changes the list under the iterator, and advancing it again
                	// would throw ConcurrentModificationException.
                	if(obj.get() == listener)
                	{
                		list.remove(obj);
                        isDelete = true;
                        break;
                	}
                }
                // Dropping the empty list lets a later addListener start a fresh one for this
                // event.
                if(isDelete && list.isEmpty())
                {
                    listeners.remove(event);
                }
            }
        }
    }

    /**
     * 分发消息
     */
    private void dispatch(Message msg)
    {
        List<WeakReference<UiEventListener>> list = listeners.get(msg.what);
        if (list != null)
        {
            // The copy lets a listener add or remove listeners from inside handleUIEvent without
            // disturbing this loop.
            list = new ArrayList<WeakReference<UiEventListener>>(list);
        }
        if (list != null)
        {
            for (WeakReference<UiEventListener> ref : list)
            {
                UiEventListener listener = ref.get();
                // References cleared by GC but not yet pruned yield null and are skipped.
                if (listener != null)
                {
                    listener.handleUIEvent(msg);
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg)
    {
        // Only codes 1001 to 1999 are dispatched, e.g. 1010, 1012 and 1024 pass, while 1000 and
        // 2000 are dropped.
        if ((msg.what > 1000) && (msg.what < 2000))
        {
            dispatch(msg);
        }
    }
}
