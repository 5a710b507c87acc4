/*
 * Empty-state view that inflates the no_data layout into itself and lets callers set its image and
 * text and show or hide it.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.pad.R;

public class DownloadEmpty extends LinearLayout {

    private ImageView defaultImage;
    private TextView defaultText;
    
    public DownloadEmpty(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.no_data, this, true);
        // initView must run after inflation, because the image and text views are found only once
        // the layout is attached as children.
        initView();
    }
    
    public DownloadEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.no_data, this, true);
        initView();
    }
    
    private void initView() {
        defaultImage = (ImageView) findViewById(R.id.default_image);
        defaultText = (TextView) findViewById(R.id.default_text);
    }
    
    public void setImage(int resid) {
        defaultImage.setImageResource(resid);
    }
    
    public void setText(String text) {
        defaultText.setText(text);
    }
    
    public void show(boolean isShow) {
        if (isShow) {
            setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            setVisibility(View.GONE);
        }
    }
}
