/*
 * Shows a prompt screen with a back button, a play button and a logo, inflated into the player's
 * parent layout. Back sends callback code 0. Play sends code 4 and then hides this screen itself,
 * so the owner does not need to hide it.
 */
package com.obrilor.playview.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;

public class PlayMobileControl extends BaseViewControl {
    private ImageView mMobileLogo;
    public PlayMobileControl(BasePlayView.ControlCallBack control) {
        mControlCallBack = control;
    }

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        View view = inflater.inflate(R.layout.play_mobile_view, parent);
        mView = view.findViewById(R.id.play_mobile_layout);
        ImageView play_mobile_back_btn = (ImageView)view.findViewById(R.id.play_mobile_back_btn);
        Button mobile_play_btn = (Button)view.findViewById(R.id.mobile_play_btn);
        
        play_mobile_back_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mControlCallBack.callBack(0, 0);
            }
        });
        mobile_play_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mControlCallBack.callBack(4, 0);
                // Hidden after the callback, so the prompt closes once the owner has been told.
                hide();
            }
        });
        mMobileLogo = (ImageView)view.findViewById(R.id.fp_mobile_logo);
    }

    @Override
    public void onEventMonitor(EventType event) {

    }
    
    /**
     * 隐藏logo
     */
    public void hideFunLogo(){
        // Needs initView first, since mMobileLogo is set there.
        mMobileLogo.setVisibility(View.GONE);
    }
}
