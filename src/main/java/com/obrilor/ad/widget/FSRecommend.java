package com.obrilor.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSOnClickListener2;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.video.entity.FSAdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明:推荐应用广告；每个应用一行（勾选框、名称、说明），按钮把勾选的应用交给点击监听。
 * 一行加入后通知 CREADY。
 */
public class FSRecommend extends LinearLayout {

    private LinearLayout mAdHome = null;
    private final List<FSAdEntity.AD> mCheckedAds = new ArrayList<FSAdEntity.AD>();
    private FSOnClickListener2<FSAdEntity.AD> mOnClickListener = null;
    private FSOnStateChangeListener<FSAdEntity.AD> mOnStateChangeListener = null;

    public FSRecommend(Context context) {
        super(context);
        initView();
    }

    public FSRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_recommend, this, true);
        mAdHome = (LinearLayout) findViewById(R.id.recommend_adhome);
        findViewById(R.id.recommend_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null && !mCheckedAds.isEmpty()) {
                    mOnClickListener.onClick(new ArrayList<FSAdEntity.AD>(mCheckedAds));
                }
            }
        });
    }

    public void setOnClickListener(FSOnClickListener2<FSAdEntity.AD> listener) {
        mOnClickListener = listener;
    }

    public void setOnStateChangeListener(FSOnStateChangeListener<FSAdEntity.AD> listener) {
        mOnStateChangeListener = listener;
    }

    /**
     * 应用默认勾选
     */
    public boolean addTask(final FSAdEntity.AD ad) {
        if (ad == null) {
            return false;
        }
        View row = LayoutInflater.from(getContext()).inflate(R.layout.view_recommend, mAdHome, false);
        ((TextView) row.findViewById(R.id.recommend_name)).setText(ad.getTitle());
        ((TextView) row.findViewById(R.id.recommend_desc)).setText(ad.getDesc());
        CheckBox box = (CheckBox) row.findViewById(R.id.recommend_checkbox);
        box.setChecked(true);
        mCheckedAds.add(ad);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckedAds.remove(ad);
                if (isChecked) {
                    mCheckedAds.add(ad);
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(ad);
                }
            }
        });
        mAdHome.addView(row);
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(ad, FSOnStateChangeListener.State.CREADY);
        }
        return true;
    }
}
