/*
 * Shows the playback error screen, with a back button, a retry text and a logo, inflated into the
 * player's parent layout. Taps are forwarded through the callback: back as code 0 and retry as
 * code 3, both with payload 0. The control itself does not hide or change state on either tap.
 */
package com.obrilor.playview.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;

public class PlayErrorControl extends BaseViewControl {
    private ImageView mErrorLogo;
    private TextView fp_error_text;
    /**
     * 构造
     */
    public PlayErrorControl(BasePlayView.ControlCallBack control) {
        mControlCallBack = control;
    }

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        View view = inflater.inflate(R.layout.play_error_view, parent);
        mView = view.findViewById(R.id.play_error_layout);
        ImageView play_error_back_btn = (ImageView)view.findViewById(R.id.play_error_back_btn);
        fp_error_text = (TextView)view.findViewById(R.id.fp_error_text);
        TextView fp_retry_text = (TextView)view.findViewById(R.id.fp_retry_text);
        play_error_back_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mControlCallBack.callBack(0, 0);
            }
        });
        fp_retry_text.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mControlCallBack.callBack(3, 0);
            }
        });
        // Kept as a field so hideFunLogo can remove it later. initView must run before that call.
        mErrorLogo = (ImageView)view.findViewById(R.id.fp_error_logo);
    }

    @Override
    public void onEventMonitor(EventType event) {
    }
    
    /**
     * 隐藏logo
     */
    public void hideFunLogo(){
        // GONE frees the logo's space in the error layout.
        mErrorLogo.setVisibility(View.GONE);
    }
}
