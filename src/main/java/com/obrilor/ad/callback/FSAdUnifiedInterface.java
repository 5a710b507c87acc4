/*
 * Common contract for ad widgets of item type T. Business code can feed items in and receive
 * clicks and state changes without knowing which widget it holds.
 */
package com.obrilor.ad.callback;

import java.util.List;

/**
 * 广告控件的统一接口：加入待展示的广告，设置点击与状态的监听，销毁
 */
public interface FSAdUnifiedInterface<T> {

    boolean addTask(T t);

    boolean addTasks(List<T> ts);

    void setOnClickListener(FSOnClickListener<T> l);

    void setOnStateChangeListener(FSOnStateChangeListener<T> l);

    void destroy();
}
