package com.obrilor.ad.callback;

/**
 * 广告控件的状态变化
 */
public interface FSOnStateChangeListener<T> {

    enum State {
        READY,   // 广告开始展示
        ERROR,   // 加载或展示失败
        CLOSE,   // 广告展示完毕或被关闭
        STOP,    // 暂停展示
        RESTART, // 恢复展示
        CREADY   // 内容（素材）就绪
    }

    void onStateChanged(T t, State state);
}
