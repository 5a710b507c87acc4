/*
 * Banner ad view that inflates a fixed layout, fills its title, description and button from an ad
 * entity, and loads the entity's image asynchronously. The entity set by addTask is the object
 * passed to the click listener and the state listener. READY is sent when the image task returns,
 * and destroy detaches the drawable and clears the icon and entity so that late callbacks do
 * nothing.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.utils.ImageLoadTask;
import com.obrilor.video.entity.FSAdEntity;

import java.util.List;

/**
 * 类说明:Banner广告视图
 */
public class FSBanner extends LinearLayout implements FSAdUnifiedInterface<FSAdEntity.AD>, View.OnClickListener {
    
    private View mBase = null;
    private ImageView mIcon = null;
    private TextView mTitle = null;
    private TextView mDesc = null;
    private Button mBtn = null;
    private FSAdEntity.AD mEntity = null;
    private FSOnClickListener<FSAdEntity.AD> mClickListener = null;
    private FSOnStateChangeListener<FSAdEntity.AD> mStateChangeListener = null;
    
    public FSBanner(Context context) {
        super(context);
        init();
    }
    
    public FSBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public FSBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * initView must run first because the fields it assigns are null until the layout is inflated.
     */
    private void init() {
        initView();
        mBase.setOnClickListener(this);
        mBtn.setOnClickListener(this);
    }
    
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_banner, this, true);
        mBase = findViewById(R.id.banner_base);
        mIcon = (ImageView)findViewById(R.id.banner_icon);
        mTitle = (TextView)findViewById(R.id.banner_title);
        mDesc = (TextView)findViewById(R.id.banner_desc);
        mBtn = (Button)findViewById(R.id.banner_btn);
    }

    @Override
    public void onClick(View v) {
        // Both the whole banner and its button report the same click; before addTask, or after
        // destroy, the entity passed is null.
        if(mClickListener != null && (v == mBtn || v ==mBase)) {
            mClickListener.onClick(mEntity);
        }
    }
    
    /**
     * The null check on the entity stops state events after destroy, even if an image load
     * finishes later.
     */
    private final void onStateChanged(FSOnStateChangeListener.State state) {
        if (mStateChangeListener != null && mEntity !=null) {
            mStateChangeListener.onStateChanged(mEntity, state);
        }
    }

    @Override
    public boolean addTask(FSAdEntity.AD entity) {
        // The entity must be non-null because its getters are called straight away; a second call
        // replaces the entity that later clicks report.
        mEntity = entity;
        mTitle.setText(entity.getTitle());
        mDesc.setText(entity.getDesc());
        mBtn.setText(entity.getClick_text());
        
        new ImageLoadTask(entity.getMaterial()) {

            @Override
            public void onRecived(Drawable result) {
                // READY is sent before the drawable is set, and the null check on mIcon skips the
                // image when destroy has already run.
                onStateChanged(FSOnStateChangeListener.State.READY);
                if (mIcon != null) {
                    mIcon.setImageDrawable(result);
                }
            }
            
        }.execute();
        return true;
    }

    @Override
    public boolean addTasks(List<FSAdEntity.AD> entitys) {
        // Only one ad at a time is supported; batch input always throws.
        throw new UnsupportedOperationException("不支持");
    }

    @Override
    public void setOnClickListener(FSOnClickListener<FSAdEntity.AD> listener) {
        mClickListener = listener;
    }

    @Override
    public void setOnStateChangeListener(FSOnStateChangeListener<FSAdEntity.AD> listener) {
        mStateChangeListener = listener;
    }

    @Override
    public void destroy() {
        // Clearing the drawable callback stops the drawable from referring back to this view; the
        // catch also covers a repeat destroy, when mIcon is already null.
        try {
            Drawable drawable = mIcon.getDrawable();
            if(drawable != null) {
                mIcon.getDrawable().setCallback(null);
            }
        }catch (Exception e) {}
        mIcon = null;
        mEntity = null;
    }
    
}
