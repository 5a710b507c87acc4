/*
 * Ad subclass of the fwidget recommend widget, typed to FSAdEntity.AD. It adds a state listener
 * and adapts the widget's list click to FSOnClickListener2.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obrilor.ad.callback.FSOnClickListener2;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.video.entity.FSAdEntity;

import java.util.List;

/**
 * 类说明:推荐应用广告，即 fwidget 的推荐控件：每个应用一行（默认勾选），按钮把勾选的应用交给点击监听。
 * 一行加入后通知 CREADY。
 */
public class FSRecommend extends com.obrilor.fwidget.widget.FSRecommend<FSAdEntity.AD> {

    private FSOnStateChangeListener<FSAdEntity.AD> mOnStateChangeListener = null;

    public FSRecommend(Context context) {
        super(context);
    }

    public FSRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is captured when it is set, and the adapter below filters out empty selections.
     */
    public void setOnClickListener(final FSOnClickListener2<FSAdEntity.AD> listener) {
        setOnRecommendClickListener(new OnRecommendClickListener<FSAdEntity.AD>() {
            @Override
            public void onClick(List<FSAdEntity.AD> list) {
                // Pressing the button with nothing checked reaches no listener.
                if (!list.isEmpty()) {
                    listener.onClick(list);
                }
            }
        });
    }

    public void setOnStateChangeListener(FSOnStateChangeListener<FSAdEntity.AD> listener) {
        mOnStateChangeListener = listener;
    }

    public boolean addTask(FSAdEntity.AD ad) {
        if (ad == null) {
            return false;
        }
        // init receives the ad and a loader that checks every row and takes each row's name and
        // description from the ad's title and desc.
        init(ad, new OnRecommendLoadCallBack<FSAdEntity.AD>() {
            @Override
            public boolean checked(FSAdEntity.AD entity) {
                return true;
            }

            @Override
            public String getName(FSAdEntity.AD entity) {
                return entity.getTitle();
            }

            @Override
            public String getDesc(FSAdEntity.AD entity) {
                return entity.getDesc();
            }
        });
        // CREADY is sent as soon as init returns. With no listener set, nothing is signalled.
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(ad, FSOnStateChangeListener.State.CREADY);
        }
        return true;
    }
}
